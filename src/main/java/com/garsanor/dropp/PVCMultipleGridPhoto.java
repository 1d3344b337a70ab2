/*
 * Displays one picture read from the static picture field and reports the user's choice about it
 * back to the activity that started this one. onCreate loads the image with Picasso, either from a
 * local file or from a thumbnail URL derived from the picture's remote URL. It also reads the
 * picture's position from the pic_index extra. The delete and edit buttons send that position back
 * with RESULT_OK, cancel sends RESULT_CANCELED, and back or goBack close the screen without
 * setting a result.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Util.Utilities;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PVCMultipleGridPhoto extends BaseActivity {
    /**
     * Static, so it must be assigned before this activity is created; onCreate reads it once, and
     * when it is null only the empty layout is shown.
     */
    public static Picture picture;
    ImageView img_photo;
    /**
     * Position echoed back in the delete and edit results; it stays 0 when the starting intent has
     * no pic_index extra.
     */
    int pic_index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvc_activity_multiple_photo_grid);

        img_photo = (ImageView) findViewById(R.id.img_photo);

        if(picture != null) {
            String imageUrl = "";
            // A local picture loads from its file, or from a transparent drawable when no file is
            // attached, so the placeholder is replaced in both cases.
            if(picture.getIsFromFile()) {
                if(picture.getfile() != null) {
                    imageUrl = picture.getfile().getPath();
                    Picasso.with(this)
                            .load(new File(imageUrl))
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.placeholderimage)
                            .into(img_photo);
                }else{
                    Picasso.with(this)
                            .load(R.drawable.transparent_img)
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.placeholderimage)
                            .into(img_photo);
                }
            }else{
                imageUrl = picture.getPictureURL();
                // Drops the last four characters, taken to be the extension, and appends the
                // thumbnail suffix: for example ".../a.jpg" becomes ".../a_thumbnail.jpg".
                imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";
                Picasso.with(this)
                        .load(imageUrl)
                        .config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.placeholderimage)
                        .into(img_photo);
            }
        }

        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("pic_index")) {
            pic_index = extras.getInt("pic_index");
        }

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_detail, menu);
        // Returning false means the inflated menu is not shown.
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED and no data intent.
        finish();
    }

    public void goBack(View v){
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    public void btnClickDelete(View v) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SelectedOption","Delete");
        // The caller reads SelectedOption to pick the action and pic_index to know which picture
        // it applies to.
        returnIntent.putExtra("pic_index", pic_index);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    public void btnClickEdit(View v) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SelectedOption","Edit");
        returnIntent.putExtra("pic_index", pic_index);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    public void btnClickCancel(View v) {
        Intent returnIntent = new Intent();
        // Cancel carries only the option string, with no pic_index.
        returnIntent.putExtra("SelectedOption","Cancel");
        setResult(RESULT_CANCELED,returnIntent);
        finish();
    }
}
