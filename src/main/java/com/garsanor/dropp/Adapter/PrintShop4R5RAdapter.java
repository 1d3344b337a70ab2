/*
 * Fills a list or grid with one cell per MultipleImage, plus a trailing "Add More" cell that opens
 * the photo picker. Each photo cell works out an orientation from EXIF data and the image size,
 * picks one of two layouts, and loads the picture with Picasso into a zoomable TouchImageView
 * whose zoom is kept on the model. A single tap starts the picker with request code 103, and a
 * double tap starts the Adobe editor with request code 101; both first store the tapped position
 * in PrintShopCreate4R5RActivity.currentIndex. When isCopy is true, a successful load renders the
 * whole cell into a 650x700 bitmap with loadBitmapFromView and stores it through setImg_ref.
 * convertView is never reused, so every getView call inflates a new view.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;
import com.garsanor.dropp.Model.MultipleImage;
import com.garsanor.dropp.PrintShopCreate4R5RActivity;
import com.garsanor.dropp.R;
import com.garsanor.dropp.SelectPhotoWithResultActivity;
import com.ortiz.touch.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class PrintShop4R5RAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    Context context;
    List<MultipleImage> pictures;
    /**
     * When true, each successful image load also snapshots the finished cell into the model's
     * img_ref.
     */
    boolean isCopy=false;
    public PrintShop4R5RAdapter(Activity activity, List<MultipleImage> pictures, Context context, boolean isCopy) {
        this.activity = activity;
        this.pictures = pictures;
        this.context = context;
        this.isCopy=isCopy;
    }

    @Override
    public int getCount() {
        // One extra position holds the "Add More" cell, so an empty list still yields a count of
        // 1, showing just the button.
        return pictures.size() + 1;
    }

    @Override
    public Object getItem(int location) {
        // The trailing "Add More" position returns an empty String instead of a MultipleImage, so
        // callers must check the type before casting.
        return (location < pictures.size()) ? pictures.get(location) : "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView;

        // Only the last position, which equals pictures.size(), takes this branch; every smaller
        // position is a photo.
        if (pictures.size() == position) {


            if (inflater == null) {
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            itemView = inflater.inflate(R.layout.activity_add_badge_item, null);

            Button btn_add_new_badges = (Button) itemView.findViewById(R.id.btn_add_new_badges);
            btn_add_new_badges.setText("Add More");
            btn_add_new_badges.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(activity, SelectPhotoWithResultActivity.class);
                    // The picker is set up through static fields before launch: photo_quanity 10
                    // and isSelectAllPhotos false here, against 1 and true on the single-tap path,
                    // with request code 104 telling the two results apart.
                    SelectPhotoWithResultActivity.photo_quanity = 10;
                    SelectPhotoWithResultActivity.isSelectAllPhotos =false;
                    activity.startActivityForResult(intent, 104);
                }
            });
        } else {
            final MultipleImage picture = pictures.get(position);


            // getting file of image
            File imageFile = new File(picture.getPhotoPath());

            // Defaults to true, so EXIF values outside the four cases handled below (such as
            // mirrored orientations) and unreadable files are treated like ORIENTATION_NORMAL;
            // only 90 and 270 degree rotations give false.
            boolean isVertical = true;
            ExifInterface exif;

            try {
                exif = new ExifInterface(imageFile.getAbsolutePath());

                //exif interface get orientation
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        isVertical = true;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        isVertical = false;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        isVertical = true;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        isVertical = false;
                        break;
                }
            } catch (IOException e1) {
                // A failed EXIF read is only logged, and the cell still renders with isVertical
                // left at true.
                e1.printStackTrace();
            }


            int imageHeight = 600;
            int imageWidth = 600;

            if (!picture.getIsUrl()) {

                // Dimensions are cached on the model: the first call (both zero) reads the file
                // bounds and stores them, and later calls for the same picture reuse them. If
                // decoding fails, BitmapFactory reports -1 for both, so -1 is stored and the zero
                // check does not run again.
                if (picture.getImageHeight() == 0 && picture.getImageWidth() == 0) {

                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // Only read the image dimensions from the file, without decoding the pixels.
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(new File(picture.getPhotoPath()).getAbsolutePath(), options);


                    imageHeight = options.outHeight;
                    imageWidth = options.outWidth;

                    picture.setImageHeight(imageHeight);
                    picture.setImageWidth(imageWidth);

                    // For an unrotated image the larger side always ends up in imageHeight. For
                    // example, stored 4000 wide by 3000 high swaps to height 4000, width 3000 and
                    // keeps isVertical true, while 3000 wide by 4000 high keeps height 4000, width
                    // 3000 and sets isVertical false. Rotated images keep their stored sizes.
                    if (isVertical) {


                        if (picture.getImageWidth() < picture.getImageHeight()) {

                            imageHeight = picture.getImageHeight();
                            imageWidth = picture.getImageWidth();

                            isVertical = false;

                        } else {
                            imageHeight = picture.getImageWidth();
                            imageWidth = picture.getImageHeight();

                            isVertical = true;
                        }

                    } else if (!isVertical) {

                        imageHeight = picture.getImageHeight();
                        imageWidth = picture.getImageWidth();
                    }

                } else {
                    // Same orientation rule as the first-time branch above, applied to the cached
                    // dimensions.
                    if (isVertical) {

                        if (picture.getImageWidth() < picture.getImageHeight()) {

                            imageHeight = picture.getImageHeight();
                            imageWidth = picture.getImageWidth();

                            isVertical = false;

                        } else {

                            imageHeight = picture.getImageWidth();
                            imageWidth = picture.getImageHeight();

                            isVertical = true;

                        }

                    } else if (!isVertical) {

                        imageHeight = picture.getImageHeight();
                        imageWidth = picture.getImageWidth();

                    }
                }
            }

            if (inflater == null) {
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            itemView = inflater.inflate(R.layout.activity_4r_5r_item_vertical, null);

            // isVertical true inflates activity_4r_5r_item, and false inflates
            // activity_4r_5r_item_vertical, replacing the view inflated just above.
            if (isVertical) {
                itemView = inflater.inflate(R.layout.activity_4r_5r_item, null);
            } else if (!isVertical) {
                itemView = inflater.inflate(R.layout.activity_4r_5r_item_vertical, null);
            }

            final TouchImageView img_photo = (TouchImageView) itemView.findViewById(R.id.img_photo);
            img_photo.setMaxZoom(3f);
            img_photo.setMinZoom(0.5f);
            // Zoom is limited to 0.5x to 3x and restored from the model, and onMove below writes
            // it back, so a newly inflated cell for the same picture reopens at the user's last
            // zoom.
            img_photo.setZoom(picture.getCurrentZoomPostion());
            img_photo.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {

                    // The tapped position goes into the activity's static currentIndex before the
                    // single-photo picker starts with request code 103.
                    PrintShopCreate4R5RActivity.currentIndex = position;

                    Intent intent = new Intent(activity, SelectPhotoWithResultActivity.class);
                    SelectPhotoWithResultActivity.photo_quanity = 1;
                    SelectPhotoWithResultActivity.isSelectAllPhotos = true;
                    activity.startActivityForResult(intent, 103);

                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {

                    //Adobe Aviary
                    String _orignalImageUrl;

                    // Both branches use getPhotoPath, so local files and URLs are passed to
                    // Uri.parse the same way.
                    if (!picture.getIsUrl()) {
                        _orignalImageUrl = picture.getPhotoPath();
                    } else {
                        _orignalImageUrl = picture.getPhotoPath();
                    }

                    Uri imageUri = Uri.parse(_orignalImageUrl);
                    String ext = ".jpg";
                    Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
                    // The output format depends on whether ".png" appears anywhere in the path:
                    // "/a/b.png" gives PNG and a ".png" file, and anything else gives JPEG and
                    // ".jpg".
                    if (_orignalImageUrl.contains(".png")) {
                        extention = Bitmap.CompressFormat.PNG;
                        ext = ".png";
                    }

                    // A random UUID name makes each edit write a new file in the app's files
                    // directory instead of overwriting an earlier result; output is capped at the
                    // Mp5 size with quality 90.
                    String pic_name = UUID.randomUUID().toString();

                    Intent imageEditorIntent = new AdobeImageIntent.Builder(activity)
                            .setData(imageUri)
                            .withOutput(Uri.parse("file://" + activity.getFilesDir() + "/" + pic_name + ext))
                            .withOutputFormat(extention)
                            .withOutputSize(MegaPixels.Mp5)
                            .withOutputQuality(90)
                            .build();

                    // The position is recorded before the editor starts with request code 101, the
                    // same way as the single-tap path.
                    PrintShopCreate4R5RActivity.currentIndex = position;
                    activity.startActivityForResult(imageEditorIntent, 101);

                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            img_photo.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                @Override
                public void onMove() {
                    // Runs on every move, so the model always holds the view's latest zoom.
                    picture.setCurrentZoomPostion(img_photo.getCurrentZoom());
                }
            });

            if (!picture.getIsUrl()) {

                final View finalItemView = itemView;
                // Images under 600 on both sides decode at their recorded size, with Math.max
                // keeping a -1 or 0 dimension at 1 so resize gets a positive value. Larger images
                // are halved: 4000x3000 decodes at 2000x1500, and 1200x500 becomes 600x250 because
                // only one side is under 600.
                if (imageHeight < 600 && imageWidth < 600) {


                    Picasso.with(context)
                            .load(new File(picture.getPhotoPath()))
                            .resize(Math.max(imageWidth, 1), Math.max(imageHeight, 1))
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.bluebackground)
                            .centerInside()
                            .noFade()
                            .into(img_photo, new Callback() {
                                @Override
                                public void onSuccess() {

                                    // A snapshot is taken only when isCopy is set and the model
                                    // has none yet. Position 0 captures at once, and every other
                                    // position first sleeps 110 ms inside the load callback.
                                    if(isCopy)
                                    {
                                        if(picture.getImg_ref()==null) {

                                        if (position == 0) {
                                            try {
                                                Thread.sleep(0);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                Thread.sleep(110);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                            // loadBitmapFromView forces this cell to measure and
                                            // lay out at 650x700 before drawing, whatever size the
                                            // list gave it.
                                            Bitmap customImageBitMap = loadBitmapFromView(finalItemView);
                                            picture.setImg_ref(customImageBitMap);


                                           }
                                    }

                                }

                                @Override
                                public void onError() {

                                }
                            });
                } else {

                    Picasso.with(context)
                            .load(new File(picture.getPhotoPath()))
                            .resize((int) (imageWidth * 0.5), (int) (imageHeight * 0.5))
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.bluebackground)
                            .centerInside()
                            .noFade()
                            .into(img_photo, new Callback() {
                                @Override
                                public void onSuccess() {

                                    if(isCopy)
                                    {
                                        if(picture.getImg_ref()==null) {

                                            if (position == 0) {
                                                try {
                                                    Thread.sleep(0);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                try {
                                                    Thread.sleep(110);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            Bitmap customImageBitMap = loadBitmapFromView(finalItemView);
                                            picture.setImg_ref(customImageBitMap);
                                        }
                                    }
                                }

                                @Override
                                public void onError() {

                                }
                            });
                }
            } else {
                // URL pictures whose path contains "illustrations" in any case load the full URL.
                // Others replace the last four characters with "_thumbnail.jpg", so ".../abc.jpg"
                // becomes ".../abc_thumbnail.jpg".
                if (picture.getPhotoPath().toLowerCase().contains("illustrations")) {
                    String imageUrl = picture.getPhotoPath();

                    final View finalItemView1 = itemView;
                    Picasso.with(context).load(imageUrl).config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.bluebackground)
                            .noFade()
                            .into(img_photo, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Unlike the local-file branch, there is no img_ref null check
                                    // here, so each successful load replaces the stored snapshot.
                                    if (isCopy) {
                                        try {
                                            Thread.sleep(110);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Bitmap customImageBitMap = loadBitmapFromView(finalItemView1);
                                        picture.setImg_ref(customImageBitMap);

                                    }
                                }

                                @Override
                                public void onError() {

                                }
                            });

                } else {
                    String imageUrl = picture.getPhotoPath();
                    // This assumes a four-character extension; a path shorter than four characters
                    // makes substring throw StringIndexOutOfBoundsException.
                    imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";

                    final View finalItemView1 = itemView;
                    Picasso.with(context).load(imageUrl).config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.bluebackground)
                            .noFade()
                            .into(img_photo, new Callback() {
                                @Override
                                public void onSuccess() {
                                    if (isCopy) {
                                        try {
                                            Thread.sleep(110);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Bitmap customImageBitMap = loadBitmapFromView(finalItemView1);
                                        picture.setImg_ref(customImageBitMap);

                                    }
                                }

                                @Override
                                public void onError() {

                                }
                            });

                }
            }

        }
        return itemView;
    }
    /**
     * Measures and lays out the view exactly at 650x700 and then draws it, so calling it changes
     * the view's current bounds. ARGB_8888 uses 4 bytes per pixel, so each snapshot allocates 650
     * x 700 x 4 = 1,820,000 bytes.
     */
    public static Bitmap loadBitmapFromView(View v) {
        // Renders the view into a fixed-size bitmap
        v.setDrawingCacheEnabled(true);
        int measuredWidth = 650, measuredHeight = 700;

        Bitmap b = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        // The view is measured exactly at 650x700, matching the bounds given to layout below.
        v.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, measuredWidth, measuredHeight);

        v.draw(c);
        v.setDrawingCacheEnabled(false);
        return b;
    }
}
