/*
 * Shows a batch of chosen images as a swipeable zoomable pager with a thumbnail strip, collects a
 * caption for each image, optionally sends the current image to an external editor, and hands the
 * results back through AlbumDetailActivity.imageDetail. onCreate starts AsyncTaskLoadMultiImage,
 * which reads the static imagesUri list off the UI thread, saves a small thumbnail for each image
 * into a private per-album folder, and builds one map per image. Its onPostExecute merges those
 * results into the shared lists, then rebuilds the grid and pager. The caption box always shows
 * the entry at currentIndex, and every page change, exit or upload first writes its text back into
 * that entry. Upload keeps the list, while Back and goBack discard it and delete the thumbnail
 * folder.
 */
package com.garsanor.dropp;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;
import com.garsanor.dropp.Adapter.UploadPictureCaptionGridAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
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
import java.util.UUID;

public class UploadPictureWithCaptionGallery extends BaseActivity {


    public GridView gridView;
    public Album currentAlbum;
    /**
     * Page to show once loading finishes, read in onPostExecute. It is static, so its value must
     * be set before this activity's load task completes.
     */
    public static int pictureIndex;
    /**
     * Index of the imageDetail entry whose caption the text box is showing. Every caption save
     * writes to this index.
     */
    public int currentIndex;
    public TouchImageView mCurrentView;
    /**
     * Source images. The load loop and the pager's page count both read this list, so it must be
     * non-null before onCreate runs.
     */
    public static List<Uri> imagesUri;
    public static List<Picture> pictures;
    public static Bitmap bannerImage;
    /**
     * One map per image with the keys "image", "caption" and "thumbnil_path", in the same order as
     * imagesUri and _gallerypictures.
     */
    public ArrayList<HashMap<String, String>> imageDetail = new ArrayList<HashMap<String, String>>();
    ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
    UploadPictureCaptionGridAdapter pictureGalleryGridAdapter;
    ArrayList<Picture> _gallerypictures = new ArrayList<>();
    TouchImageAdapter touchImageAdapter;
    ExtendedViewPager mViewPager;
    User currentUser;
    EditText txtCaption;
    Utilities utility;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_pictures_gallery);
        currentAlbum = Global.currentAlbum;

        // This replaces the Global value. The album's PK names the thumbnail folder used by
        // SaveImage and RemoveTempImages.
        currentAlbum = Album.getAlbum(getApplicationContext());

        // onPostExecute runs on the main thread, so it cannot run before onCreate returns. The
        // views it uses below are therefore assigned by then. currentAlbum is set above because
        // doInBackground reads it.
        new AsyncTaskLoadMultiImage().execute("");

        currentUser = User.getUser(this);

        txtCaption = (EditText) findViewById(R.id.txtCaption);
        txtCaption.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The singleton must be initialised before instantiateItem calls loadImage on the same
        // instance held in imageLoader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);


        // Set up the ViewPager with the image adapter.
        mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);

        // With imageDetail still empty, any page created now stays blank. onPostExecute sets this
        // adapter again to rebuild the pages.
        touchImageAdapter = new TouchImageAdapter();
        mViewPager.setAdapter(touchImageAdapter);


        gridView = (GridView) findViewById(R.id.horizontal_gridView);
        // The list is still empty here because the task has not posted its result yet. The grid
        // adapter is normally created in onPostExecute.
        if (_gallerypictures.size() > 0) {
            _gallerypictures.get(0).setIsSelected(true);
            pictureGalleryGridAdapter = new UploadPictureCaptionGridAdapter(this, _gallerypictures, gridView);
            gridView.setAdapter(pictureGalleryGridAdapter);
            pictureGalleryGridAdapter.notifyDataSetChanged();
        }


        // Tapping a thumbnail moves the pager to that position, and setPrimaryItem then swaps the
        // caption. All flags are cleared first, so only one thumbnail stays highlighted.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mViewPager.setCurrentItem(position);
                for (Picture pic : _gallerypictures) {
                    pic.setIsSelected(false);
                }
                _gallerypictures.get(position).setIsSelected(true);
                pictureGalleryGridAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_picture_detail, menu);
        // A false return stops Android from showing the menu, even though it was inflated.
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Saves the current caption, then discards the whole result by nulling
     * AlbumDetailActivity.imageDetail and deleting the temporary thumbnails. The size check avoids
     * an index error while loading is still running.
     */
    public void goBack(View v) {

        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        if (currentIndex < imageDetail.size())
            imageDetail.get(currentIndex).put("caption", txtCaption.getText().toString());
        AlbumDetailActivity.imageDetail = null;
        RemoveTempImages();
        finish();

    }

    /**
     * Publishes the list, captions and thumbnail paths included. The thumbnail files are not
     * deleted here, so the paths stored in the list still exist.
     */
    public void btnUploadClick(View v) {

        if (currentIndex < imageDetail.size())
            imageDetail.get(currentIndex).put("caption", txtCaption.getText().toString());
        AlbumDetailActivity.imageDetail = imageDetail;
        finish();

    }

    public void btnEditPhoto(View v) {
        imageEditingSetup();
    }

    @Override
    public void onBackPressed() {
        System.gc();
        if (currentIndex < imageDetail.size())
            imageDetail.get(currentIndex).put("caption", txtCaption.getText().toString());
        AlbumDetailActivity.imageDetail = null;
        RemoveTempImages();
        finish();
    }


    /**
     * Creates one TouchImageView per position. The view itself serves as the page key.
     */
    class TouchImageAdapter extends PagerAdapter {

        public TouchImageAdapter() {

        }

        /**
         * ViewPager calls this each time it settles a page, sometimes repeatedly for the same
         * position. For example, on a swipe from 0 to 1, the typed text is saved into entry 0,
         * entry 1's caption fills the box, and currentIndex becomes 1.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentView = ((TouchImageView) object);
            // Store the caption of the page being left and show the caption of the new page
            if (position < imageDetail.size() && currentIndex < imageDetail.size()) {
                imageDetail.get(currentIndex).put("caption", txtCaption.getText().toString());
                txtCaption.setText(imageDetail.get(position).get("caption").toString());
                currentIndex = position;
            }
        }

        @Override
        public int getCount() {
            // The count comes from imagesUri, not imageDetail, so pages created before the load
            // task finishes are blank until the task rebuilds them.
            return imagesUri.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final TouchImageView img = new TouchImageView(container.getContext());
            img.setTag(position);
            if (position < imageDetail.size()) {
                ImageSize targetSize = new ImageSize(400, 400);
                imageLoader.loadImage("file:///" + imageDetail.get(position).get("image").toString(), targetSize, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        img.setImageBitmap(loadedImage);
                        // Resets the zoom so the new bitmap is shown whole.
                        img.setZoom(1);
                    }
                });
            }
            // The page must be added to the container and returned. isViewFromObject then matches
            // it by identity, and destroyItem removes that same view.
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

    /**
     * Files are deleted before the folder because File.delete only removes an empty directory.
     * listFiles returns null when the folder does not exist, which the null check covers.
     */
    private void RemoveTempImages() {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // path to the app's private camdy_photo directory
        File directory = cw.getDir("camdy_photo", Context.MODE_PRIVATE);
        File myDir = new File(directory.getPath() + "/thumbnils/" + currentAlbum.getAlbumPK());
        File[] files = myDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        myDir.delete();
    }


    /**
     * Writes the bitmap as a quality-90 JPEG named Image-<imageNumber>.jpg into the album's
     * thumbnail folder, replacing any file with that name. It returns the path whether or not the
     * write succeeded.
     */
    private String SaveImage(Bitmap finalBitmap, int imageNumber, String albumPk) {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // path to the app's private camdy_photo directory
        File directory = cw.getDir("camdy_photo", Context.MODE_PRIVATE);
        File myDir = new File(directory.getPath() + "/thumbnils/" + albumPk);
        myDir.mkdirs();

        String fname = "Image-" + imageNumber + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file.exists())
            return file.getPath();
        else
            return file.getPath();
    }


    public class AsyncTaskLoadMultiImage extends AsyncTask<String, String, String> {

        /**
         * Results are gathered here off the UI thread and only merged into the adapters' lists in
         * onPostExecute, on the main thread.
         */
        private final ArrayList<Picture> loadedPictures = new ArrayList<>();
        private final ArrayList<HashMap<String, String>> loadedDetail = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (utility == null) {
                utility = new Utilities();
            }

            // Shows a loading indicator, which onPostExecute removes.
            utility.addLoader(UploadPictureWithCaptionGallery.this);
        }


        @Override
        protected String doInBackground(String... params) {

            Random generator = new Random();
            int imageNumber = 100000;
            // Thumbnail names start from a random number in 0..99999 and go up by one per image.
            // For example, a start of 41 gives Image-41.jpg, then Image-42.jpg.
            int counter = generator.nextInt(imageNumber);
            for (int i = 0; i < imagesUri.size(); i++) {
                Uri currentPicture = imagesUri.get(i);

                // The decoded string is matched against MediaStore's _data column and later used
                // as a file path.
                String decodedUri = Uri.decode(currentPicture.toString());
                HashMap<String, String> img = new HashMap<String, String>();
                img.put("image", decodedUri);
                img.put("caption", "");

                Bitmap bmp = null;
                // Looks up the media row whose _data equals this path, then asks for its MINI_KIND
                // thumbnail. If no row matches, bmp stays null.
                Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        "_data=?",
                        new String[]{decodedUri},
                        null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        bmp = MediaStore.Images.Thumbnails.getThumbnail(
                                getContentResolver(), id,
                                MediaStore.Images.Thumbnails.MINI_KIND,
                                null);
                    }
                    cursor.close();
                }


                String thumbnil = SaveImage(bmp, counter, currentAlbum.getAlbumPK());
                counter++;
                // Frees the thumbnail's pixel memory once it is on disk.
                if (bmp != null)
                    bmp.recycle();
                img.put("thumbnil_path", thumbnil);

                loadedPictures.add(new Picture(new File(thumbnil), Boolean.FALSE, Boolean.TRUE));
                loadedDetail.add(img);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (utility != null) {
                utility.removeLoader();
            }

            _gallerypictures.addAll(loadedPictures);
            imageDetail.addAll(loadedDetail);

            if (_gallerypictures.size() > 0) {
                _gallerypictures.get(0).setIsSelected(true);
                pictureGalleryGridAdapter = new UploadPictureCaptionGridAdapter(UploadPictureWithCaptionGallery.this, _gallerypictures, gridView);
                gridView.setAdapter(pictureGalleryGridAdapter);
                pictureGalleryGridAdapter.notifyDataSetChanged();
            }

            // Setting the adapter again makes the pager discard its blank pages and build them
            // anew, now that imageDetail has entries.
            mViewPager.setAdapter(touchImageAdapter);
            mViewPager.setCurrentItem(pictureIndex);
            // Set directly so that the next caption save targets the page shown.
            currentIndex = pictureIndex;
        }
    }

    /**
     * Opens the editor on the current image, with request code 1 matched in onActivityResult. The
     * output goes to a new UUID-named file in the app's files directory, at 5 megapixels and
     * quality 90. If the path contains ".png" (for example "/x/a.png"), the output is
     * <filesDir>/<uuid>.png in PNG; otherwise it is .jpg in JPEG.
     */
    private void imageEditingSetup() {
        Uri imageUri = Uri.parse(imageDetail.get(currentIndex).get("image").toString());


        Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
        String ext = ".jpg";

        if (imageDetail.get(currentIndex).get("image").toString().contains(".png")) {
            extention = Bitmap.CompressFormat.PNG;
            ext = ".png";
        }

        String pic_name = UUID.randomUUID().toString();
        Intent imageEditorIntent = new AdobeImageIntent.Builder(UploadPictureWithCaptionGallery.this)
                .setData(imageUri)
                .withOutput(Uri.parse("file://" + getFilesDir() + "/" + pic_name + ext)).withOutputFormat(extention)
                .withOutputSize(MegaPixels.Mp5).withOutputQuality(90)
                .build();
        startActivityForResult(imageEditorIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit leaves every list unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                // The editor returned the edited image; refresh its thumbnail and the pager
                Uri editedImageUri = data.getData();
                // Points the entry at the edited file, so the rebuilt pager loads the edited
                // version.
                imageDetail.get(currentIndex).put("image", editedImageUri.getPath());

                final Uri thumbUri = editedImageUri;
                // onActivityResult already runs on the main thread, and runOnUiThread runs the
                // block at once in that case.
                runOnUiThread(new Runnable() {
                    public void run() {
                        File image = new File(thumbUri.getPath());
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);
                        // Scales to exactly 300x300, without keeping the aspect ratio.
                        bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true);
                        final String thumb_path = reSavePhoto(bitmap, imageDetail.get(currentIndex).get("thumbnil_path").toString());

                        imageDetail.get(currentIndex).put("thumbnil_path", thumb_path);

                        // Replaces only the current thumbnail, keeping the grid order aligned with
                        // imageDetail.
                        _gallerypictures.set(currentIndex, new Picture(new File(thumb_path), true, true));
                        pictureGalleryGridAdapter = new UploadPictureCaptionGridAdapter(UploadPictureWithCaptionGallery.this, _gallerypictures, gridView);
                        gridView.setAdapter(pictureGalleryGridAdapter);
                        pictureGalleryGridAdapter.notifyDataSetChanged();

                        // Copied now because setPrimaryItem may change currentIndex when the pager
                        // picks a page after its adapter is reset.
                        final int _current = currentIndex;
                        mViewPager.setAdapter(touchImageAdapter);
                        Handler handler = new Handler();
                        // After the reset, the pager is moved back to the edited page half a
                        // second later, without animation.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mViewPager.setCurrentItem(_current, false);
                            }
                        }, 500);
                    }
                });

                break;
            default:
                return;
        }
    }

    /**
     * Deletes the old thumbnail and writes the bitmap beside it under a new random name, as PNG if
     * the old path contained ".png" and JPEG otherwise, at quality 90. For example,
     * ".../thumbnils/7/Image-41.jpg" with counterId 950 becomes ".../thumbnils/7/Image-950.jpg".
     * The new path is returned whether or not the write succeeded.
     */
    private String reSavePhoto(Bitmap finalBitmap, String filePath) {
        File file = new File(filePath);
        if (file.exists())
            file.delete();

        Random generator = new Random();
        int imageNumber = 100000;
        int counterId = generator.nextInt(imageNumber);
        String fname;
        Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
        fname = "Image-" + counterId + ".jpg";

        if (filePath.contains(".png")) {
            fname = "Image-" + counterId + ".png";
            extention = Bitmap.CompressFormat.PNG;
        }


        // The new path is built by swapping the old file name for fname within the full path
        // string.
        File newFile = new File(filePath.replace(file.getName(), fname));
        try {
            newFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            FileOutputStream out = new FileOutputStream(newFile);
            finalBitmap.compress(extention, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (newFile.exists())
            return newFile.getPath();
        else
            return newFile.getPath();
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
