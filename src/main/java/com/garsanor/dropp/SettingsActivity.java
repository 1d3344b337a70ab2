/*
 * Shows three notification switches loaded from the private "prefs" SharedPreferences and writes
 * them back when the user saves. Each switch is keyed by the string form of a
 * Global.NotificationType value and starts on when nothing is stored yet. goBack closes the screen
 * without saving, so unsaved switch changes are lost; changePassword opens ChangePasswordActivity
 * on top.
 */
package com.garsanor.dropp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;

import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.kyleduo.switchbutton.SwitchButton;

public class SettingsActivity extends BaseActivity {

    /**
     * The first switch is a SwitchButton library widget and the other two are platform Switch
     * views; all three are read and written only through setChecked and isChecked.
     */
    SwitchButton newAlbumCreateNearBySwitch;
    Switch photoContributedSwitch, privateAlbumPermissionSwitch;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        newAlbumCreateNearBySwitch = (SwitchButton) findViewById(R.id.switch1);
        photoContributedSwitch = (Switch)findViewById(R.id.switch2);
        privateAlbumPermissionSwitch = (Switch)findViewById(R.id.switch3);

        // The true default means a first launch shows every notification type as enabled.
        newAlbumCreateNearBySwitch.setChecked(prefs.getBoolean(Global.NotificationType.NotificationShow.toString(), true));
        photoContributedSwitch.setChecked(prefs.getBoolean(Global.NotificationType.PhotoContributed.toString(), true));
        privateAlbumPermissionSwitch.setChecked(prefs.getBoolean(Global.NotificationType.PrivateAlbumPermission.toString(), true));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        // Returning false keeps the inflated menu from being displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes without writing, so switch changes since opening are discarded.
     */
    public void goBack(View v){
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    public void changePassword(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        Intent myIntent = new Intent(SettingsActivity.this, ChangePasswordActivity.class);
        SettingsActivity.this.startActivity(myIntent);
    }

    public void saveSettings(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);

        SharedPreferences.Editor edit = prefs.edit();
        // Keys must match those read in onCreate, otherwise saved values would not be shown next
        // time.
        edit.putBoolean(Global.NotificationType.NotificationShow.toString(), newAlbumCreateNearBySwitch.isChecked());
        edit.putBoolean(Global.NotificationType.PhotoContributed.toString(), photoContributedSwitch.isChecked());
        edit.putBoolean(Global.NotificationType.PrivateAlbumPermission.toString(), privateAlbumPermissionSwitch.isChecked());
        // commit writes synchronously, so the values are stored before the activity finishes
        // below; its boolean result is ignored.
        edit.commit();

        Global.ShowToast("Settings saved");
        // Saving also closes the settings screen after the confirmation toast.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
