/*
 * Shows a single picture taken from the static picture field and returns what the user chose to do
 * with it. onCreate loads the image through Picasso from a local file, a transparent fallback
 * drawable, or a thumbnail URL built from the remote picture URL. It then takes the picture's
 * position from the pic_index extra. The delete and edit buttons return that position with
 * RESULT_OK, cancel returns RESULT_CANCELED, and back or goBack simply finish.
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

public class PVCPhotoOptionActivity extends BaseActivity {
    /**
     * Static and read only in onCreate, so it has to be set before the activity starts; null
     * leaves the image view empty.
     */
    public static Picture picture;
    ImageView img_photo;
    /**
     * Sent back with delete and edit; defaults to 0 when the starting intent lacks a pic_index
     * extra.
     */
    int pic_index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvc_activity_photo_options);

        img_photo = (ImageView) findViewById(R.id.img_photo);

        if(picture != null) {
            String imageUrl = "";
            // File-backed pictures use their file, or a transparent drawable when the file is
            // missing, so the placeholder never stays on screen.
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
                // Removes the last four characters, assumed to be the extension, and adds the
                // thumbnail suffix: ".../b.jpg" becomes ".../b_thumbnail.jpg".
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
        // Returning false keeps the inflated menu from being displayed.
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
        // No result is set here, so the caller gets RESULT_CANCELED with a null data intent.
        finish();
    }

    public void goBack(View v){
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    public void btnClickDelete(View v) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SelectedOption","Delete");
        // SelectedOption tells the caller which action was chosen and pic_index which picture it
        // targets.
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
        // The cancel result holds only the option string, no picture position.
        returnIntent.putExtra("SelectedOption","Cancel");
        setResult(RESULT_CANCELED,returnIntent);
        finish();
    }
}
