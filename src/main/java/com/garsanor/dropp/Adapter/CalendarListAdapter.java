/*
 * Supplies the rows of a month-by-month calendar list, one per entry in the months array, each
 * showing a template image with a user photo placed inside it. On every bind the adapter reads one
 * size and colour variant from the merchandise detail, chosen by keyPostion and colorPostion, and
 * takes its frame geometry, text colour and template image from it. Each row binds the picture at
 * the same index, if there is one, into a zoomable image view, loading it with Picasso from a URL,
 * a thumbnail URL or a local file. Taps launch photo selection or the image editor after writing
 * the row index into a static field of PrintShopCalendarActivity. When isCopy is set, each loaded
 * row is also rendered into a bitmap that is stored on its picture.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.MultipleImage;
import com.garsanor.dropp.Model.SizesWithDetail;
import com.garsanor.dropp.Model.SizesWithDetailKey;
import com.garsanor.dropp.PrintShopCalendarActivity;
import com.garsanor.dropp.R;
import com.garsanor.dropp.SelectPhotoWithResultActivity;
import com.ortiz.touch.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Holds only the references passed to the constructor, so changes it makes to MultipleImage
 * objects (saved zoom, cached size, snapshot) are seen by whoever owns the pictures list.
 */
public class CalendarListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Obtained on the first getView call and reused by every later call in either orientation.
     */
    private LayoutInflater inflater;
    /**
     * Indexed by row position and may be shorter than months, in which case the extra rows show a
     * placeholder. Entries are changed in place by the gesture listeners and the load callbacks.
     */
    ArrayList<MultipleImage> pictures;
    Context context;
    MerchandDetail merchandDetail;

    /**
     * Index into getSizesWithDetailKey() and then into that entry's getSizesWithDetail(). Every
     * lookup of dimensions, text colour and template image goes through this pair, so both must be
     * in range or getView throws IndexOutOfBoundsException.
     */
    int keyPostion = 0, colorPostion = 0;
    /**
     * Labels for the rows; its length is the row count.
     */
    String[] months;
    /**
     * isCopy turns on row snapshots after image loads. isPortrait picks the layout and offset
     * constants, and nothing here changes it after construction.
     */
    boolean isCopy = false, isPortrait = true;


    /**
     * Stores every argument as given, with no checks. A null months array makes getCount throw; a
     * null merchandDetail or pictures fails only once getView runs.
     */
    public CalendarListAdapter(Activity activity, ArrayList<MultipleImage> pictures, Context context, MerchandDetail merchandDetail, int keyPostion, int colorPostion, String[] months, boolean isCopy, boolean isPortrait) {
        this.activity = activity;
        this.pictures = pictures;
        this.context = context;
        this.merchandDetail = merchandDetail;
        this.keyPostion = keyPostion;
        this.colorPostion = colorPostion;
        this.months = months;
        this.isCopy = isCopy;
        this.isPortrait = isPortrait;

    }

    @Override
    public int getCount() {
        // Row count comes from months, not pictures, so there is one row per month label even
        // before any photos are chosen.
        return months.length;
    }

    @Override
    public Object getItem(int location) {
        // Returns the month label, not the picture.
        return months[location];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The portrait and landscape branches run the same steps and differ only in the layout
        // resource, the dp offsets added to the photo frame and the zoom used for placeholders.
        if (isPortrait) {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses a recycled row when one is given. Every view inside is rebound below, so
            // nothing left unset here may carry over from an earlier position.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.canlendar_list_view_item, null);

            // Frame geometry arrives as strings and is parsed with Integer.parseInt below; a value
            // that is not a plain integer throws NumberFormatException during binding.
            String w = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getDimensions().getWidth();
            String h = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getDimensions().getHeight();
            String x = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getDimensions().getX();
            String y = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getDimensions().getY();

            // Density converts dp to px, for example 2.0 on a 320 dpi screen.
            float scale = activity.getResources().getDisplayMetrics().density;

            final ImageView img_template = (ImageView) convertView.findViewById(R.id.img_template);
            final TouchImageView img_selected = (TouchImageView) convertView.findViewById(R.id.img_selected);
            // Limits are set on every bind so that a recycled view starts from the same 1x to 3x
            // range.
            img_selected.setMaxZoom(3f);
            img_selected.setMinZoom(1.0f);
            // txt_years only gets the colour; its text is not set here.
            TextView txt_years = (TextView) convertView.findViewById(R.id.txt_years);
            TextView txt_month = (TextView) convertView.findViewById(R.id.txt_month);
            // The variant's description is used as the text colour. It must be a string
            // Color.parseColor accepts, such as #RRGGBB, or IllegalArgumentException is thrown;
            // trim strips surrounding spaces that parseColor would reject.
            String textColor = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getDescription().trim();


            // months[position] stays in range because getCount is months.length.
            txt_month.setText(months[position]);
            txt_month.setTextColor(Color.parseColor(textColor));
            txt_years.setTextColor(Color.parseColor(textColor));


            // Frame size is the template's width and height in dp plus fixed dp extras, all scaled
            // to px. With w=300, h=400 and density 2, the width is 300*2+49*2=698 px and the
            // height is 400*2+47*2=894 px. The left margin adds 40 dp to x; the top margin is y
            // alone.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale) + (49.f * scale)), (int) ((Integer.parseInt(h) * scale) + (((47.0f) * scale))));
            params.leftMargin = (int) ((Integer.parseInt(x) * scale) + (40 * scale));
            params.topMargin = (int) (Integer.parseInt(y) * scale);
            img_selected.setLayoutParams(params);

            // Template is drawn behind the photo. RGB_565 uses 2 bytes per pixel instead of 4 but
            // has no alpha channel.
            Picasso.with(activity).load(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getTemplate_image()).
                    config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_template);

            // Only positions that have a chosen picture get tap handlers and a real image; the
            // else branch below covers the rest.
            if (position < pictures.size()) {

                final MultipleImage picture = pictures.get(position);

                // Restores the zoom that onMove saved, so a row scrolled away and back returns at
                // the same zoom level.
                img_selected.setZoom(picture.getCurrentZoomPostion());
                img_selected.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Stores the row in a static field before leaving. The picker's result
                        // comes back to the hosting activity's onActivityResult with request code
                        // 103, and nothing in the intent itself carries the row.
                        PrintShopCalendarActivity.currentIndex = position;

                        Intent intent = new Intent(activity, SelectPhotoWithResultActivity.class);
                        // The picker is configured through its static fields rather than intent
                        // extras, so they must be written before startActivityForResult.
                        SelectPhotoWithResultActivity.photo_quanity = 1;
                        SelectPhotoWithResultActivity.isSelectAllPhotos = true;
                        activity.startActivityForResult(intent, 103);

                        // Returning false leaves the event unconsumed.
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {

                        // Double tap opens the photo in the Adobe image editor; a picture with no
                        // path does nothing.
                        if (picture.getPhotoPath() != null) {
                            String _orignalImageUrl = "";
                            if (!picture.getIsUrl()) {
                                _orignalImageUrl = picture.getPhotoPath();
                            } else {
                                _orignalImageUrl = picture.getPhotoPath();
                            }
                            final Uri imageUri = Uri.parse(_orignalImageUrl);
                            Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
                            String ext = ".jpg";
                            // Output format follows the source. Any path containing .png anywhere,
                            // such as photo.png or a.png.jpg, gives PNG; everything else gives
                            // JPEG.
                            if (_orignalImageUrl.contains(".png")) {
                                extention = Bitmap.CompressFormat.PNG;
                                ext = ".png";
                            }

                            // A random UUID name stops each edit from overwriting an earlier
                            // output in the app's files directory.
                            String pic_name = UUID.randomUUID().toString();
                            // The editor writes to that file, limits the result to 5 megapixels
                            // and uses quality 90.
                            Intent imageEditorIntent = new AdobeImageIntent.Builder(activity)
                                    .setData(imageUri)
                                    .withOutput(Uri.parse("file://" + activity.getFilesDir() + "/" + pic_name + ext))
                                    .withOutputFormat(extention)
                                    .withOutputSize(MegaPixels.Mp5)
                                    .withOutputQuality(90)
                                    .build();

                            // Index is written just before launch, as in the single-tap case; the
                            // result arrives with request code 101.
                            PrintShopCalendarActivity.currentIndex = position;
                            activity.startActivityForResult(imageEditorIntent, 101);


                        }
                        // Returns false whether or not the editor was launched.
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }
                });

                // Saves the zoom each time the user moves the image; getView reads it back through
                // setZoom on the next bind.
                img_selected.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        picture.setCurrentZoomPostion(img_selected.getCurrentZoom());
                    }
                });


                // Remote pictures: paths containing "illustrations" in any letter case are loaded
                // as they are; all others swap their last four characters for _thumbnail.jpg.
                if (picture.getIsUrl()) {
                    if (picture.getPhotoPath().toLowerCase().contains("illustrations")) {
                        String imageUrl = picture.getPhotoPath();
                        final View finalConvertView = convertView;
                        Picasso.with(activity).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.transparent_img).noFade().into(img_selected, new Callback() {
                            @Override
                            public void onSuccess() {

                                // When copying, the whole row is rendered into a bitmap after a
                                // 110 ms pause on the main thread, where Picasso delivers
                                // callbacks, and stored on the picture. For URL pictures this
                                // repeats on every successful load and replaces any earlier
                                // snapshot.
                                if (isCopy) {

                                    try {
                                        Thread.sleep(110);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    Bitmap customImageBitMap = loadBitmapFromView(finalConvertView);
                                    picture.setImg_ref(customImageBitMap);
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });

                    } else {
                        String imageUrl = picture.getPhotoPath();
                        // Drops the last four characters, so .../beach.png becomes
                        // .../beach_thumbnail.jpg. A path shorter than four characters throws
                        // StringIndexOutOfBoundsException.
                        imageUrl = imageUrl.substring(0, imageUrl.length() - 4);
                        imageUrl = imageUrl + "_thumbnail.jpg";

                        final View finalConvertView = convertView;
                        Picasso.with(activity).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.transparent_img).noFade().into(img_selected, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (isCopy) {

                                    try {
                                        Thread.sleep(110);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    Bitmap customImageBitMap = loadBitmapFromView(finalConvertView);
                                    picture.setImg_ref(customImageBitMap);
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                } else {

                    if (picture.getPhotoPath() != null) {

                        int imageHeight = 0, imageWidth = 0;

                        // Bounds are decoded only once per picture. The result is cached on the
                        // MultipleImage, with 0x0 meaning not yet measured, and inJustDecodeBounds
                        // reads only the header without allocating pixels.
                        if (picture.getImageHeight() == 0 && picture.getImageWidth() == 0) {

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(new File(picture.getPhotoPath()).getAbsolutePath(), options);
                            // A file that BitmapFactory cannot decode leaves outWidth and
                            // outHeight at -1. That is cached as well and falls into the
                            // small-image branch below.
                            imageHeight = options.outHeight;
                            imageWidth = options.outWidth;

                            picture.setImageHeight(imageHeight);
                            picture.setImageWidth(imageWidth);

                        } else {
                            imageHeight = picture.getImageHeight();
                            imageWidth = picture.getImageWidth();
                        }

                        // Images under 600 px on both sides load at their own size, and Math.max
                        // keeps each side at least 1. For example, a 400x300 image loads as
                        // 400x300 and a -1x-1 result loads as 1x1.
                        if (imageHeight < 600 && imageWidth < 600) {
                            final View finalConvertView = convertView;
                            Picasso.with(activity).load(new File(picture.getPhotoPath())).resize(Math.max(imageWidth, 1), Math.max(imageHeight, 1))
                                    .config(Bitmap.Config.RGB_565).placeholder(R.drawable.transparent_img).noFade().into(img_selected, new Callback() {
                                @Override
                                public void onSuccess() {
                                    if (isCopy) {

                                        // In the file branches the snapshot is taken only once per
                                        // picture. Position 0 skips the pause; other positions
                                        // wait 110 ms first.
                                        if (picture.getImg_ref() == null) {
                                            try {

                                                if (position == 0) {
                                                    Thread.sleep(0);
                                                } else {
                                                    Thread.sleep(110);
                                                }

                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            // Captures the row view as it is at this moment, with
                                            // whatever images have been drawn into it so far.
                                            Bitmap customImageBitMap = loadBitmapFromView(finalConvertView);
                                            picture.setImg_ref(customImageBitMap);
                                        }
                                    }
                                }

                                @Override
                                public void onError() {

                                }
                            });

                        } else {
                            // At 600 px or more on either side the image loads at half size:
                            // 1200x800 becomes 600x400 and 800x500 becomes 400x250, so one side
                            // may still be 600 or more.
                            final View finalConvertView1 = convertView;
                            Picasso.with(activity).load(new File(picture.getPhotoPath())).resize(imageWidth / 2, imageHeight / 2)
                                    .config(Bitmap.Config.RGB_565).placeholder(R.drawable.transparent_img).noFade().into(img_selected, new Callback() {
                                @Override
                                public void onSuccess() {
                                    if (isCopy) {

                                        if (picture.getImg_ref() == null) {
                                            try {

                                                if (position == 0) {
                                                    Thread.sleep(0);
                                                } else {
                                                    Thread.sleep(110);
                                                }

                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            Bitmap customImageBitMap = loadBitmapFromView(finalConvertView1);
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
                        // A picture with no path shows the placeholder drawable and keeps the tap
                        // handlers set above.
                        Picasso.with(activity).load(R.drawable.new_placeholder_printshop_honey)
                                .config(Bitmap.Config.RGB_565).placeholder(R.drawable.transparent_img).into(img_selected);
                    }
                }
            } else {
                // Clears listeners that a recycled view may still hold from an earlier row, which
                // would otherwise act on that row's picture and position.
                img_selected.setOnDoubleTapListener(null);
                img_selected.setOnTouchImageViewListener(null);
                Picasso.with(activity).load(R.drawable.new_placeholder_printshop_honey)
                        .config(Bitmap.Config.RGB_565).placeholder(R.drawable.transparent_img).into(img_selected);
            }

        } else {

            // Landscape rows repeat the portrait steps with their own layout and offsets.
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.canlendar_list_view_item_landscape, null);

            String w = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getDimensions().getWidth();
            String h = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getDimensions().getHeight();
            String x = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getDimensions().getX();
            String y = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getDimensions().getY();

            float scale = activity.getResources().getDisplayMetrics().density;

            final ImageView img_template = (ImageView) convertView.findViewById(R.id.img_template);
            final TouchImageView img_selected = (TouchImageView) convertView.findViewById(R.id.img_selected);
            // Minimum is reset to 1 on every bind because the placeholder paths below lower it to
            // 0.5, and a recycled view would otherwise keep that value.
            img_selected.setMaxZoom(3f);
            img_selected.setMinZoom(1.0f);
            TextView txt_years = (TextView) convertView.findViewById(R.id.txt_years);
            TextView txt_month = (TextView) convertView.findViewById(R.id.txt_month);
            String textColor = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getDescription().trim();


            txt_month.setText(months[position]);
            txt_month.setTextColor(Color.parseColor(textColor));
            txt_years.setTextColor(Color.parseColor(textColor));

            // Landscape frame uses different extras. With w=400, h=300, x=20, y=10 and density 2,
            // the size is 400*2+29*2=858 by 300*2+24*2=648 px, the left margin is 40 px and the
            // top margin is 10*2+41*2=102 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale) + (29.0f * scale)), (int) ((Integer.parseInt(h) * scale) + (24.0f * scale)));
            params.leftMargin = (int) ((Integer.parseInt(x) * scale) + (0 * scale));
            params.topMargin = (int) ((Integer.parseInt(y) * scale) + (41 * scale));

            img_selected.setLayoutParams(params);

            Picasso.with(activity).load(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getTemplate_image()).
                    config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_template);

            if (position < pictures.size()) {

                final MultipleImage picture = pictures.get(position);

                img_selected.setZoom(picture.getCurrentZoomPostion());
                img_selected.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        PrintShopCalendarActivity.currentIndex = position;

                        Intent intent = new Intent(activity, SelectPhotoWithResultActivity.class);
                        SelectPhotoWithResultActivity.photo_quanity = 1;
                        SelectPhotoWithResultActivity.isSelectAllPhotos = true;
                        activity.startActivityForResult(intent, 103);

                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (picture.getPhotoPath() != null) {
                            String _orignalImageUrl = "";
                            if (!picture.getIsUrl()) {
                                _orignalImageUrl = picture.getPhotoPath();
                            } else {
                                _orignalImageUrl = picture.getPhotoPath();
                            }
                            final Uri imageUri = Uri.parse(_orignalImageUrl);
                            Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
                            String ext = ".jpg";
                            if (_orignalImageUrl.contains(".png")) {
                                extention = Bitmap.CompressFormat.PNG;
                                ext = ".png";
                            }

                            String pic_name = UUID.randomUUID().toString();
                            Intent imageEditorIntent = new AdobeImageIntent.Builder(activity)
                                    .setData(imageUri)
                                    .withOutput(Uri.parse("file://" + activity.getFilesDir() + "/" + pic_name + ext))
                                    .withOutputFormat(extention)
                                    .withOutputSize(MegaPixels.Mp5)
                                    .withOutputQuality(90)
                                    .build();
                            PrintShopCalendarActivity.currentIndex = position;
                            activity.startActivityForResult(imageEditorIntent, 101);
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }
                });

                img_selected.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        picture.setCurrentZoomPostion(img_selected.getCurrentZoom());
                    }
                });

                // Loading mirrors portrait: remote pictures go through the illustrations check or
                // the thumbnail URL, and local files through the cached bounds and the 600 px
                // rule.
                if (picture.getIsUrl()) {
                    if (picture.getPhotoPath().toLowerCase().contains("illustrations")) {
                        String imageUrl = picture.getPhotoPath();
                        final View finalConvertView2 = convertView;
                        Picasso.with(activity).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.transparent_img).noFade().into(img_selected, new Callback() {
                            @Override
                            public void onSuccess() {


                                if (isCopy) {

                                    try {
                                        Thread.sleep(110);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    Bitmap customImageBitMap = loadBitmapFromView(finalConvertView2);
                                    picture.setImg_ref(customImageBitMap);
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });

                    } else {
                        String imageUrl = picture.getPhotoPath();
                        imageUrl = imageUrl.substring(0, imageUrl.length() - 4);
                        imageUrl = imageUrl + "_thumbnail.jpg";

                        final View finalConvertView2 = convertView;
                        Picasso.with(activity).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.transparent_img).noFade().into(img_selected, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (isCopy) {

                                    try {
                                        Thread.sleep(110);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    Bitmap customImageBitMap = loadBitmapFromView(finalConvertView2);
                                    picture.setImg_ref(customImageBitMap);
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                } else {

                    if (picture.getPhotoPath() != null) {

                        int imageHeight = 0, imageWidth = 0;

                        if (picture.getImageHeight() == 0 && picture.getImageWidth() == 0) {

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(new File(picture.getPhotoPath()).getAbsolutePath(), options);
                            imageHeight = options.outHeight;
                            imageWidth = options.outWidth;

                            picture.setImageHeight(imageHeight);
                            picture.setImageWidth(imageWidth);

                        } else {
                            imageHeight = picture.getImageHeight();
                            imageWidth = picture.getImageWidth();
                        }

                        // Same 600 px split as portrait: smaller images load at their own size (at
                        // least 1x1), larger ones at half size.
                        if (imageHeight < 600 && imageWidth < 600) {
                            final View finalConvertView = convertView;
                            Picasso.with(activity).load(new File(picture.getPhotoPath())).resize(Math.max(imageWidth, 1), Math.max(imageHeight, 1))
                                    .config(Bitmap.Config.RGB_565).placeholder(R.drawable.transparent_img).noFade().into(img_selected, new Callback() {
                                @Override
                                public void onSuccess() {
                                    if (isCopy) {

                                        if (picture.getImg_ref() == null) {
                                            try {

                                                if (position == 0) {
                                                    Thread.sleep(0);
                                                } else {
                                                    Thread.sleep(110);
                                                }

                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            Bitmap customImageBitMap = loadBitmapFromView(finalConvertView);
                                            picture.setImg_ref(customImageBitMap);
                                        }
                                    }
                                }

                                @Override
                                public void onError() {

                                }
                            });

                        } else {
                            final View finalConvertView1 = convertView;
                            Picasso.with(activity).load(new File(picture.getPhotoPath())).resize(imageWidth / 2, imageHeight / 2)
                                    .config(Bitmap.Config.RGB_565).placeholder(R.drawable.transparent_img).noFade().into(img_selected, new Callback() {
                                @Override
                                public void onSuccess() {
                                    if (isCopy) {

                                        if (picture.getImg_ref() == null) {
                                            try {

                                                if (position == 0) {
                                                    Thread.sleep(0);
                                                } else {
                                                    Thread.sleep(110);
                                                }

                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            Bitmap customImageBitMap = loadBitmapFromView(finalConvertView1);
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
                        // Placeholder is shown at half zoom here, so the minimum is lowered first
                        // to put 0.5 inside the allowed range.
                        img_selected.setMinZoom(0.5f);
                        img_selected.setZoom(0.5f);
                        Picasso.with(activity).load(R.drawable.new_placeholder_printshop_honey).config(Bitmap.Config.RGB_565).placeholder(R.drawable.transparent_img).into(img_selected);
                    }
                }
            } else {
                img_selected.setOnDoubleTapListener(null);
                img_selected.setOnTouchImageViewListener(null);
                // Clearing the listeners and lowering the zoom together leaves a recycled row with
                // no gesture actions and the placeholder at 0.5.
                img_selected.setMinZoom(0.5f);
                img_selected.setZoom(0.5f);
                Picasso.with(activity).load(R.drawable.new_placeholder_printshop_honey).config(Bitmap.Config.RGB_565).placeholder(R.drawable.transparent_img).into(img_selected);
            }
        }
        // Returns the recycled or newly inflated row, now fully bound.
        return convertView;
    }


    /**
     * Renders a view offscreen at a fixed 650x700 px. It measures and lays out the view at exactly
     * that size, then draws it onto a new ARGB_8888 bitmap of 650*700*4 = 1,820,000 bytes. Because
     * the layout is changed on the passed view itself, the row keeps 650x700 bounds until the list
     * lays it out again.
     */
    public static Bitmap loadBitmapFromView(View v) {
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(650, 700, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.measure(View.MeasureSpec.makeMeasureSpec(650, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 650,
                700);
        v.draw(c);
        v.setDrawingCacheEnabled(false);
        return b;
    }

}
