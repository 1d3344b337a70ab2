/*
 * Builds the rows of a badge or coaster order list. Every entry but the last shows a zoomable
 * picture with minus and plus quantity buttons, and the last entry is replaced by an "add" button
 * row. The constructor decides once, from the merchandise name, whether rows use the square layout
 * with a template overlay or the round layout with a circular crop. A single tap on a picture
 * starts photo selection with request code 100. When a picture is set, a double tap starts the
 * image editor with request code 101. Adds and deletes are signalled by local broadcasts on the
 * add_new_badge action, and each quantity change also moves the shared Global.total_badge_quanity
 * counter. Zoom and a rendered snapshot are written back into each Badges model, so a rebuilt row
 * can restore its zoom.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;
import com.garsanor.dropp.Model.Badges;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.SizesWithDetail;
import com.garsanor.dropp.Model.SizesWithDetailKey;
import com.garsanor.dropp.PrintShopBadgeActivity;
import com.garsanor.dropp.R;
import com.garsanor.dropp.SelectPhotoWithResultActivity;
import com.garsanor.dropp.Util.CircularImageTransformation;
import com.garsanor.dropp.Util.Global;
import com.ortiz.touch.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class PrintBadgeListAdapter extends ArrayAdapter<Badges> {

    private ListView listView_badge;
    /**
     * Quantity total handed in at construction; the buttons in getView update
     * Global.total_badge_quanity, not this field.
     */
    private int total_quantity=0;
    MerchandDetail merchandDetail;
    int merchantType;
    /**
     * True for the square layout with a template overlay; set once in the constructor and read by
     * every getView call.
     */
    boolean isSquare=true;
    /**
     * Same list given to the ArrayAdapter. Its last entry never renders as a badge, because
     * getView turns position size()-1 into the add button row, so a list of three entries shows
     * two badges and the button.
     */
    List<Badges> badges;

    public PrintBadgeListAdapter(Activity activity, List<Badges> badges, ListView listView_badge,int total_quantity,MerchandDetail merchandDetail,int merchantType) {
        super(activity, 0, badges);
        this.listView_badge = listView_badge;
        this.total_quantity=total_quantity;
        this.merchandDetail=merchandDetail;
        this.merchantType=merchantType;
        this.badges=badges;
        // Names are matched case-insensitively: "Round Coaster" or "Circle Mat" give round rows,
        // and so does "Square Badges", because it contains "badges"; a name like "Square Coaster"
        // keeps isSquare true.
        if(merchandDetail.getName().toLowerCase().contains("circle") ||merchandDetail.getName().toLowerCase().contains("round") || merchandDetail.getName().toLowerCase().contains("badges") )
        {
            isSquare=false;
        }
        else
        {
            isSquare=true;
        }
    }

    /**
     * Inflates a fresh row on every call and ignores convertView, so the listeners and the
     * captured position always belong to the row being returned. The last position gives the add
     * row; any other position gives a badge row in the form chosen by isSquare.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();

        View rowView;

        // Uses the field list; the branches below declare a local of the same name for the row's
        // model.
        if (position == badges.size()-1) {
            rowView = inflater.inflate(R.layout.activity_add_badge_item, null);
            Button btn_add_new_badges=(Button)rowView.findViewById(R.id.btn_add_new_badges);

            // Uses the same "badges" test as the constructor, so every other name, including
            // "circle" or "round" ones, reads "Add new coaster".
            if(merchandDetail.getName().toLowerCase().contains("badges")) {
                btn_add_new_badges.setText("Add new badges");
            }
            else
            {
                btn_add_new_badges.setText("Add new coaster");
            }
            btn_add_new_badges.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The minus buttons below send this same action with isDelete instead, so
                    // receivers tell the two apart by the extras.
                    Intent registrationComplete = new Intent("com.garsanor.dropp.add_new_badge");
                    registrationComplete.putExtra("isAdd", true);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(registrationComplete);
                }
            });

        }
        else
        {
            if(isSquare)//square badge
            {
                // Shadows the field list; from here on, badges is this row's model.
                final Badges badges = getItem(position);
                rowView = inflater.inflate(R.layout.activity_badge_item, null);
                final ImageView img_template = (ImageView) rowView.findViewById(R.id.img_template);
                final TouchImageView img_badge = (TouchImageView) rowView.findViewById(R.id.img_badge);
                final ImageView btn_minus=(ImageView)rowView.findViewById(R.id.btn_minus);
                final ImageView btn_add=(ImageView)rowView.findViewById(R.id.btn_add);
                final TextView txt_count=(TextView)rowView.findViewById(R.id.txt_count);
                // Square pictures may zoom from half size up to 1.5×, while the round branch caps
                // at 1×. Applying the stored zoom lets a rebuilt row keep the user's last zoom.
                img_badge.setMinZoom((float) 0.5);
                img_badge.setMaxZoom((float) 1.5);
                img_badge.setZoom(badges.getCurrentZoomPostion());
                // The template overlay comes from the first size's first detail entry; ARGB_4444
                // uses 2 bytes per pixel, half of ARGB_8888.
                Picasso.with(activity).load((merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getTemplate_image())).
                        config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.transparent_img).into(img_template);

                img_badge.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {

                    @Override
                    public void onMove() {

                        // Saves the zoom on every move, so the setZoom call above can restore it
                        // when getView rebuilds this row.
                        badges.setCurrentZoomPostion(img_badge.getCurrentZoom());
                    }
                });

                img_badge.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent event) {
                        // Asks for exactly one photo; the two statics are set on the activity
                        // class before it starts, and the row index travels in the pic_index
                        // extra.
                        Intent intent=new Intent(activity,SelectPhotoWithResultActivity.class);
                        SelectPhotoWithResultActivity.photo_quanity=1;
                        SelectPhotoWithResultActivity.isSelectAllPhotos=true;
                        intent.putExtra("pic_index",position);
                        activity.startActivityForResult(intent,100);
                        return false;
                    }
                    @Override
                    public boolean onDoubleTap(MotionEvent arg0) {

                        // A double tap only opens the editor when a picture is set; otherwise
                        // nothing starts.
                        if(badges.getIsPictureSelected())
                        {
                            String _orignalImageUrl;
                            if(badges.getIsFromFile())
                            {
                                // Edits the same source the picture was loaded from below, either
                                // the local file path or the remote URL.
                                _orignalImageUrl=badges.getFilePath();
                            }
                            else
                            {
                                _orignalImageUrl=badges.getPictureURL();
                            }
                            Uri imageUri = Uri.parse(_orignalImageUrl);
                            Bitmap.CompressFormat extention= Bitmap.CompressFormat.JPEG;
                            String ext=".jpg";
                            // The format is picked by a substring test: "a.png" and even
                            // "x.png.jpg" give PNG output, and anything else gives JPEG.
                            if(_orignalImageUrl.contains(".png")){
                                extention = Bitmap.CompressFormat.PNG;
                                ext=".png";
                            }
                            // A random UUID gives each edit its own file under the app's files
                            // directory, such as <uuid>.jpg, so earlier edits are not overwritten.
                            String pic_name = UUID.randomUUID().toString();

                            Intent imageEditorIntent = new AdobeImageIntent.Builder(activity)
                                    .setData(imageUri)
                                    .withOutput(Uri.parse("file://" + activity.getFilesDir() + "/"+pic_name+ext))
                                    .withOutputFormat(extention)
                                    .withOutputSize(MegaPixels.Mp5)
                                    .withOutputQuality(90)
                                    .build();
                            // The edited row is passed through this static rather than an extra,
                            // so it must be set before the editor starts, and a later double tap
                            // on another row replaces it.
                            PrintShopBadgeActivity._edit_photo_index=position;
                            activity.startActivityForResult(imageEditorIntent,101);
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent arg0) {
                        return false;
                    }
                });


                // Only rows with a picture get the snapshot callback; the transparent-image branch
                // sets no img_ref.
                if (badges.getIsPictureSelected()) {
                    if (badges.getIsFromFile())
                    {
                        String imageUrl=badges.getFilePath();
                        Picasso.with(activity).load(new File(imageUrl)).config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.transparent_img).noFade().into(img_badge, snapshotCallback(rowView, badges));
                    }
                    else
                    {
                        String imageUrl = badges.getPictureURL();
                        Picasso.with(activity).load(imageUrl).config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.transparent_img).noFade().into(img_badge, snapshotCallback(rowView, badges));
                    }
                    // The snapshot is taken once the picture load finishes. It is stored on the
                    // model as the image reference.
                }
                else
                {
                    Picasso.with(activity).load(R.drawable.transparent_img).config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.transparent_img).into(img_badge);
                }

                txt_count.setText("x"+String.valueOf(badges.getQuantity_count()));
                btn_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // At a count of one or below, the count is pinned to 1 and the row is
                        // deleted instead, except at position 0, which stays. For example, count 1
                        // at position 2 lowers the shared total by one and broadcasts a delete for
                        // index 2.
                        if(badges.getQuantity_count()<=1)
                        {
                            badges.setQuantity_count(1);
                            if(position==0)
                                return;

                            Global.total_badge_quanity--;
                            // Keeps the shared total at least 1: a total of 1 drops to 0 here and
                            // is set back to 1.
                            if(Global.total_badge_quanity==0)
                            {
                                Global.total_badge_quanity=1;
                            }
                            Intent registrationComplete = new Intent("com.garsanor.dropp.add_new_badge");
                            registrationComplete.putExtra("isDelete", true);
                            registrationComplete.putExtra("index", position);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(registrationComplete);
                        }
                        else
                        {
                            // For example, count 3 becomes 2, and the shared total drops by one
                            // with it.
                            badges.setQuantity_count(badges.getQuantity_count()-1);
                            Global.total_badge_quanity--;
                        }


                        // After a delete broadcast, this still shows x1, the pinned count.
                        txt_count.setText("x"+String.valueOf(badges.getQuantity_count()));
                    }
                });

                btn_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Raises the shared total and this row's count together, with no upper
                        // limit.
                        Global.total_badge_quanity++;
                        badges.setQuantity_count(badges.getQuantity_count()+1);
                        txt_count.setText("x"+String.valueOf(badges.getQuantity_count()));
                    }
                });

                txt_count.setText("x"+String.valueOf(badges.getQuantity_count()));


            }
            else
            {
                // Round rows use the same layout but load no template overlay. They clip the
                // picture with CircularImageTransformation and allow zoom only up to 1×.
                final Badges badges = getItem(position);
                rowView = inflater.inflate(R.layout.activity_badge_item, null);
                final TouchImageView img_badge = (TouchImageView) rowView.findViewById(R.id.img_badge);
                final ImageView btn_minus=(ImageView)rowView.findViewById(R.id.btn_minus);
                final ImageView btn_add=(ImageView)rowView.findViewById(R.id.btn_add);
                final TextView txt_count=(TextView)rowView.findViewById(R.id.txt_count);
                img_badge.setMinZoom((float) 0.5);
                img_badge.setMaxZoom((float) 1);
                img_badge.setZoom(badges.getCurrentZoomPostion());

                img_badge.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {

                    @Override
                    public void onMove() {

                        // Same zoom saving as in the square branch, so setZoom restores it on
                        // rebuild.
                        badges.setCurrentZoomPostion(img_badge.getCurrentZoom());
                    }
                });

                img_badge.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent event) {
                        // Same photo request as square rows: one photo, request code 100, and the
                        // row index in pic_index.
                        Intent intent=new Intent(activity,SelectPhotoWithResultActivity.class);
                        SelectPhotoWithResultActivity.photo_quanity=1;
                        SelectPhotoWithResultActivity.isSelectAllPhotos=true;
                        intent.putExtra("pic_index",position);
                        activity.startActivityForResult(intent,100);
                        return false;
                    }
                    @Override
                    public boolean onDoubleTap(MotionEvent arg0) {

                        // Behaves as in the square branch: it edits only a set picture, writes to
                        // a new UUID-named file, and records the row in
                        // PrintShopBadgeActivity._edit_photo_index before request 101.
                        if(badges.getIsPictureSelected())
                        {
                            String _orignalImageUrl;
                            if(badges.getIsFromFile())
                            {
                                _orignalImageUrl=badges.getFilePath();
                            }
                            else
                            {
                                _orignalImageUrl=badges.getPictureURL();
                            }
                            Uri imageUri = Uri.parse(_orignalImageUrl);
                            Bitmap.CompressFormat extention= Bitmap.CompressFormat.JPEG;
                            String ext=".jpg";
                            if(_orignalImageUrl.contains(".png")){
                                extention = Bitmap.CompressFormat.PNG;
                                ext=".png";
                            }
                            String pic_name = UUID.randomUUID().toString();

                            Intent imageEditorIntent = new AdobeImageIntent.Builder(activity)
                                    .setData(imageUri)
                                    .withOutput(Uri.parse("file://" + activity.getFilesDir() + "/"+pic_name+ext))
                                    .withOutputFormat(extention)
                                    .withOutputSize(MegaPixels.Mp5)
                                    .withOutputQuality(90)
                                    .build();
                            PrintShopBadgeActivity._edit_photo_index=position;
                            activity.startActivityForResult(imageEditorIntent,101);
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent arg0) {
                        return false;
                    }
                });


                if (badges.getIsPictureSelected()) {
                    if (badges.getIsFromFile())
                    {
                        String imageUrl=badges.getFilePath();
                        // The circular transform runs before the bitmap reaches the view, so the
                        // snapshot taken in the callback shows the cropped picture.
                        Picasso.with(activity).load(new File(imageUrl)).config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.transparent_img).transform(new CircularImageTransformation()).noFade().into(img_badge, snapshotCallback(rowView, badges));
                    }
                    else
                    {
                        String imageUrl = badges.getPictureURL();
                        Picasso.with(activity).load(imageUrl).config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.transparent_img).transform(new CircularImageTransformation()).noFade().into(img_badge, snapshotCallback(rowView, badges));
                    }
                }
                else
                {
                    Picasso.with(activity).load(R.drawable.transparent_img).config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.transparent_img).into(img_badge);
                }

                txt_count.setText("x"+String.valueOf(badges.getQuantity_count()));
                btn_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same quantity rules as square rows: position 0 never goes below 1, and
                        // any other row already at 1 is deleted by broadcast.
                        if(badges.getQuantity_count()<=1)
                        {
                            badges.setQuantity_count(1);
                            if(position==0)
                                return;

                            Global.total_badge_quanity--;
                            if(Global.total_badge_quanity==0)
                            {
                                Global.total_badge_quanity=1;
                            }
                            Intent registrationComplete = new Intent("com.garsanor.dropp.add_new_badge");
                            registrationComplete.putExtra("isDelete", true);
                            registrationComplete.putExtra("index", position);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(registrationComplete);
                        }
                        else
                        {
                            badges.setQuantity_count(badges.getQuantity_count()-1);
                            Global.total_badge_quanity--;
                        }


                        txt_count.setText("x"+String.valueOf(badges.getQuantity_count()));
                    }
                });

                btn_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Global.total_badge_quanity++;
                        badges.setQuantity_count(badges.getQuantity_count()+1);
                        txt_count.setText("x"+String.valueOf(badges.getQuantity_count()));
                    }
                });

                txt_count.setText("x"+String.valueOf(badges.getQuantity_count()));

            }
        }
        return rowView;
    }

    /**
     * Builds the Picasso callback that renders the finished row into the badge's img_ref. Success
     * and error do the same thing, so a failed load still stores a snapshot of whatever the row
     * shows at that moment.
     */
    private Callback snapshotCallback(final View row, final Badges badge) {
        return new Callback() {
            @Override
            public void onSuccess() {
                badge.setImg_ref(loadBitmapFromView(row));
                // loadBitmapFromView has just measured and laid out the row at 650×700;
                // requestLayout asks for a new layout pass so the row returns to the size its list
                // gives it.
                row.requestLayout();
            }

            @Override
            public void onError() {
                badge.setImg_ref(loadBitmapFromView(row));
                row.requestLayout();
            }
        };
    }

    /**
     * Reports both single tap up and double tap as handled by returning true.
     */
    class MyGesturesListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            return true;
        }
    }

    /**
     * Renders a view offscreen into a fixed 650×700 ARGB_8888 bitmap. That is 650·700·4 =
     * 1,820,000 bytes per snapshot. The view is measured exactly at 650×700, matching the bounds
     * given to layout.
     */
    public static Bitmap loadBitmapFromView(View v) {
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(650, 700, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Measure and layout must come before draw; without them, a row that was never laid out
        // would have zero size and leave the bitmap empty.
        v.measure(View.MeasureSpec.makeMeasureSpec(650, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 650,700);
        v.draw(c);
        v.setDrawingCacheEnabled(false);
        return b;
    }
}
