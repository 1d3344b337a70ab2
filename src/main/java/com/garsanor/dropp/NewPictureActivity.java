/*
 * Builds a captioning screen for a batch of picked images, with one swipeable, zoomable page per
 * image. onCreate turns the static imagesUri list into imageDetail entries. Each entry holds the
 * decoded path, an empty caption and the path of a saved thumbnail, and the pager then opens at
 * pictureIndex. The adapter's setPrimaryItem moves the single caption field's text in and out of
 * imageDetail as pages change. Each hand-off button stores the visible caption, then passes
 * imageDetail by reference to the next activity through that activity's static field. Both static
 * inputs must be set before this activity starts.
 */
package com.garsanor.dropp;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.ortiz.touch.ExtendedViewPager;
import com.ortiz.touch.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class NewPictureActivity extends BaseActivity {

    /**
     * Page to open first; onCreate reads it once to position the pager and to seed currentIndex.
     */
    public static int pictureIndex = 0;
    public static Bitmap bannerImage;
    /**
     * Source images; when this is null, onCreate adds no entries and the pager has no pages.
     */
    public static List<Uri> imagesUri;
    public Album currentAlbum;
    User currentUser;
    public TouchImageView mCurrentView;
    TouchImageAdapter touchImageAdapter;
    ExtendedViewPager mViewPager;
    Utilities utility;
    EditText txtCaption;
    /**
     * Index of the entry whose caption txtCaption currently shows; the field's text is written
     * back to imageDetail at this index.
     */
    public int currentIndex;
    /**
     * One map per image, in imagesUri order, with keys image, caption and thumbnil_path; the
     * adapter's count and page positions index into this list.
     */
    public ArrayList<HashMap<String, String>> imageDetail = new ArrayList<HashMap<String, String>>();
    ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_upload_photo);
        currentAlbum = Global.currentAlbum;
        // The album's primary key names the thumbnail folder used below; with no album the folder
        // is Upload_Thumbnil.
        currentAlbum = Album.getAlbum(getApplicationContext());
        Random generator = new Random();
        int n = 100000;
        // Random starting number for thumbnail files, in 0..99999, raised by one per image:
        // starting at 4210, three images are saved as Image-4210.jpg, Image-4211.jpg and
        // Image-4212.jpg.
        n = generator.nextInt(n);

        if (imagesUri != null) {
            for (int i = 0; i < imagesUri.size(); i++) {

                Uri currentPicture = imagesUri.get(i);
                String uri = currentPicture.toString();
                // Percent escapes are decoded so the string can be matched against the media store
                // DATA column, which holds plain file paths, and later loaded as a file path.
                String decodedUri = Uri.decode(uri);
                HashMap<String, String> img = new HashMap<>();
                img.put("image", decodedUri);
                img.put("caption", "");
                final String[] column = {MediaStore.Images.Media._ID};
                // Looks up the media store row whose file path equals the decoded string, to get
                // the _ID that the thumbnail lookup needs.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, MediaStore.Images.Media.DATA + "=?", new String[]{decodedUri}, null);


                int id = -1;
                Bitmap bmp = null;

                // Without a matching row, id stays -1 and bmp stays null, so no mini thumbnail is
                // fetched.
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    id = cursor.getInt(columnIndex);
                    cursor.close();
                    bmp = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                }
                if (cursor != null) {
                    cursor.close();
                }
                String path = "Upload_Thumbnil";
                if (currentAlbum != null) {
                    path = currentAlbum.getAlbumPK();
                }
                // When bmp is null, compress throws inside SaveImage's try block and the exception
                // is printed; the path of the empty file created just before is still returned.
                String thumbnil = SaveImage(bmp, n++, path);
                if (bmp != null) {
                    // The pixels are already written to the file, so the bitmap's memory is
                    // released right away.
                    bmp.recycle();
                }
                img.put("thumbnil_path", thumbnil);
                imageDetail.add(img);
            }
        }

        currentUser = User.getUser(this);
        txtCaption = (EditText) this.findViewById(R.id.txtCaption);
        txtCaption.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        // The loader singleton must be initialised before the adapter's instantiateItem calls
        // loadImage; the imageLoader field refers to this same instance.
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        touchImageAdapter = new TouchImageAdapter();
        mViewPager.setAdapter(touchImageAdapter);
        mViewPager.setCurrentItem(pictureIndex);
        // Aligns currentIndex with the starting page, so the first caption saved by setPrimaryItem
        // goes to the right entry.
        currentIndex = pictureIndex;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_picture_detail, menu);
        // Returning false keeps the inflated menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    public void createNewAlbum(View v) {
        // The visible caption is stored here because setPrimaryItem saves it only when the page
        // changes; with an empty imageDetail this get throws.
        imageDetail.get(currentIndex).put("caption", txtCaption.getText().toString());

        CreateNewAlbumActivity.editingAlbum = null;

        Intent i = new Intent(this, CreateNewAlbumActivity.class);
        CreateNewAlbumActivity.imageDetail = imageDetail;
        startActivity(i);
    }

    public void albumNearby(View v) {
        imageDetail.get(currentIndex).put("caption", txtCaption.getText().toString());
        Intent i = new Intent(this, AssignAlbumActivity.class);
        // This handler sets albumsType to 2, while myALbums and BtnDoneClick set 1; otherwise the
        // three hand-offs to AssignAlbumActivity are the same.
        AssignAlbumActivity.albumsType = 2;
        AssignAlbumActivity.imageDetail = imageDetail;
        startActivity(i);
    }

    public void myALbums(View v) {
        imageDetail.get(currentIndex).put("caption", txtCaption.getText().toString());
        Intent i = new Intent(this, AssignAlbumActivity.class);
        AssignAlbumActivity.albumsType = 1;
        AssignAlbumActivity.imageDetail = imageDetail;
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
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

    private void RemoveTempImages() {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("camdy_photo", Context.MODE_PRIVATE);
        // File.delete removes a directory only when it is empty, so this succeeds only once its
        // thumbnails are gone; it also requires currentAlbum to be non-null.
        File myDir = new File(directory.getPath() + "/thumbnils/" + currentAlbum.getAlbumPK());
        myDir.delete();
    }

    private String SaveImage(Bitmap finalBitmap, int n, String folderName) {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getDir returns the app-private directory for this name and creates it if needed;
        // thumbnails go to thumbnils/<folderName> beneath it.
        File directory = cw.getDir("camdy_photo", Context.MODE_PRIVATE);
        File myDir = new File(directory.getPath() + "/thumbnils/" + folderName);
        myDir.mkdirs();
        String fname = "Image-" + n + ".jpg";
        File file = new File(myDir, fname);
        // An existing file with the same number is replaced rather than written over in place.
        if (file.exists())
            file.delete();

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes JPEG at quality 90; try-with-resources closes the stream even when compress
            // throws.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the path whether or not the file exists; onCreate stores it as thumbnil_path.
        return file.exists() ? file.getPath() : file.getPath();
    }

    /**
     * Same hand-off as myALbums: stores the visible caption and opens AssignAlbumActivity with
     * albumsType 1.
     */
    public void BtnDoneClick(View v) {
        imageDetail.get(currentIndex).put("caption", txtCaption.getText().toString());
        Intent i = new Intent(this, AssignAlbumActivity.class);
        AssignAlbumActivity.albumsType = 1;
        AssignAlbumActivity.imageDetail = imageDetail;
        startActivity(i);
    }


    /**
     * Pages are TouchImageView instances created per position, and each view is its own page key:
     * isViewFromObject compares by identity and destroyItem removes the view.
     */
    class TouchImageAdapter extends PagerAdapter {

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // object is the TouchImageView returned by instantiateItem, kept as the visible page.
            mCurrentView = (TouchImageView) object;

            // Keep the caption of the page being left, then show the caption of the new page
            imageDetail.get(currentIndex).put("caption", txtCaption.getText().toString());
            txtCaption.setText(imageDetail.get(position).get("caption").toString());

            // Later caption saves go to the newly shown page.
            currentIndex = position;
        }

        @Override
        public int getCount() {
            // One page per imageDetail entry; onCreate builds one entry per image in imagesUri.
            return imageDetail.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final TouchImageView img = new TouchImageView(container.getContext());
            // The tag records the page position on the view.
            img.setTag(position);

            String decodedUri = imageDetail.get(position).get("image");
            imageLoader.loadImage("file://" + decodedUri, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    img.setImageBitmap(loadedImage);
                    // Resets zoom to 1 so each newly loaded picture starts unzoomed.
                    img.setZoom(1.f);
                }

            });

            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
