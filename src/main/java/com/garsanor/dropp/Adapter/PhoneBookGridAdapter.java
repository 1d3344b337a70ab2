/*
 * Shows pages of pictures in a drag-reorderable list, where each row of the item list is a pair of
 * a stable id and a string and is drawn from the layout passed in. Row 0 and row 37 show only a
 * background image, and are disabled. Any other row shows the picture at index position - 1 of the
 * pictures list, in the left slot for even positions and in the right slot for odd ones. A tap
 * starts an activity for a result, a double tap sends a local broadcast, and a drag moves the
 * entry in both the item list and the pictures list.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.PVCPhotoOptionActivity;
import com.garsanor.dropp.PrintShopPhotoBookActivity;
import com.garsanor.dropp.R;
import com.garsanor.dropp.SelectPhotoWithResultActivity;
import com.ortiz.touch.TouchImageView;
import com.squareup.picasso.Picasso;
import com.woxthebox.draglistview.DragItemAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two lists that must stay in step: the item list holds one entry per row, including row 0,
 * while pictures holds one entry per photo row, offset by one.
 */
public class PhoneBookGridAdapter extends DragItemAdapter<Pair<Long, String>, PhoneBookGridAdapter.ViewHolder> {

    /**
     * Layout resource that onCreateViewHolder inflates for every row.
     */
    private int mLayoutId;
    /**
     * View id handed to each ViewHolder as the handle the drag list uses to start a drag.
     */
    private int mGrabHandleId;
    /**
     * The caller's own list, kept by reference, so the reordering done in changeItemPosition and
     * the zoom values stored by the touch listeners are seen by whoever passed it in.
     */
    private List<Picture> pictures;
    /**
     * Used as the context for Picasso and for the Intents, and to start the result activities.
     */
    Activity activity;

    /**
     * The id in each pair's first field becomes the row's stable item id, and picture must hold an
     * entry for every row except 0 and 37, or onBindViewHolder will index past its end.
     */
    public PhoneBookGridAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId,
                                boolean dragOnLongPress, List<Picture> picture, Activity activity) {
        super(dragOnLongPress);
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        pictures = picture;
        this.activity = activity;
        // Set before setItemList so the adapter reports ids from getItemId from the start; the
        // drag list matches rows by these ids while they move.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still lets the layout's own layout params apply.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void changeItemPosition(int fromPosition, int toPosition) {
        // The item list is reordered by the base class first; the lines below then make the same
        // move in pictures.
        super.changeItemPosition(fromPosition, toPosition);
        // item 0 is the cover, so picture indexes are shifted by one
        if (toPosition != 0 && toPosition <= pictures.size() && fromPosition != 0) {
            // Example: a drag from row 3 to row 5 removes pictures[2] and inserts it at index 4.
            // Moves onto or away from row 0, or to a row past pictures.size(), leave pictures
            // untouched.
            pictures.add(toPosition - 1, pictures.remove(fromPosition - 1));
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Row 0 holds no picture: only the left background is shown, and nothing is read from
        // pictures.
        if (position == 0) {

            holder.txt_left_count.setVisibility(View.INVISIBLE);
            holder.photo_img_left.setVisibility(View.INVISIBLE);
            holder.backgroundImg_left.setVisibility(View.VISIBLE);
            holder.backgroundImg_left_plus.setVisibility(View.INVISIBLE);
            holder.txt_right_count.setVisibility(View.INVISIBLE);
            holder.photo_img_right.setVisibility(View.INVISIBLE);
            holder.backgroundImg_right.setVisibility(View.INVISIBLE);
            holder.backgroundImg_right_plus.setVisibility(View.INVISIBLE);
            holder.img_move_right.setVisibility(View.INVISIBLE);
            holder.img_move_left.setVisibility(View.INVISIBLE);
            // The tag is the bound position as text; onItemClicked parses it back to find the
            // picture.
            holder.itemView.setTag(position + "");
            // Disabling the row view keeps this row from acting like a photo row.
            holder.rowView.setEnabled(false);
        } else if (position == 37) {

            // Row 37 mirrors row 0, but only the right background is left visible.
            holder.txt_right_count.setVisibility(View.INVISIBLE);
            holder.photo_img_right.setVisibility(View.INVISIBLE);
            holder.backgroundImg_right.setVisibility(View.VISIBLE);
            holder.backgroundImg_right_plus.setVisibility(View.INVISIBLE);
            holder.txt_left_count.setVisibility(View.INVISIBLE);
            holder.photo_img_left.setVisibility(View.INVISIBLE);
            holder.backgroundImg_left.setVisibility(View.INVISIBLE);
            holder.backgroundImg_left_plus.setVisibility(View.INVISIBLE);
            holder.img_move_right.setVisibility(View.INVISIBLE);
            holder.img_move_left.setVisibility(View.INVISIBLE);
            holder.itemView.setTag(position + "");
            holder.rowView.setEnabled(false);
        } else {
            // Converts the row position to an index in pictures, which has no entry for row 0; row
            // 1 reads pictures[0].
            final int pos = position - 1;
            final Picture picture = pictures.get(pos);
            holder.rowView.setEnabled(true);

            // Even rows use the left slot and odd rows the right slot, so row 2 draws on the left
            // and row 3 on the right; the slot not used is hidden further down.
            if (position % 2 == 0) {
                if (picture.getIsFromFile()) {
                    // In the left slot, only the file must be non-null; otherwise a transparent
                    // image is loaded. The full file is used when the thumbnail file is null or
                    // does not exist on disk.
                    if (picture.getfile() != null) {
                        String thumbnilPath = picture.getfile().getPath();
                        if (picture.getThumbnil_File() != null && picture.getThumbnil_File().exists()) {
                            thumbnilPath = picture.getThumbnil_File().getPath();
                        }
                        Picasso.with(activity)
                                .load(new File(thumbnilPath))
                                .config(Bitmap.Config.RGB_565)
                                .placeholder(R.drawable.placeholderimage)
                                .into(holder.photo_img_left);
                    } else {
                        Picasso.with(activity)
                                .load(R.drawable.transparent_img)
                                .config(Bitmap.Config.RGB_565)
                                .placeholder(R.drawable.placeholderimage)
                                .into(holder.photo_img_left);
                    }
                } else {
                    String thumbnilPath = picture.getPictureURL();
                    // Remote pictures load a thumbnail made by cutting the last four characters of
                    // the URL and adding a suffix, so "x/p.jpg" becomes "x/p_thumbnail.jpg". This
                    // expects a four-character extension such as ".jpg" and a URL of at least four
                    // characters.
                    thumbnilPath = thumbnilPath.substring(0, thumbnilPath.length() - 4) + "_thumbnail.jpg";

                    Picasso.with(activity)
                            .load(thumbnilPath)
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.placeholderimage)
                            .into(holder.photo_img_left);
                }

                // Every view is given an explicit visibility on every bind, because recycled
                // holders keep whatever visibility their last row set.
                holder.txt_left_count.setVisibility(View.VISIBLE);
                holder.photo_img_left.setVisibility(View.VISIBLE);
                holder.backgroundImg_left.setVisibility(View.VISIBLE);
                holder.backgroundImg_left_plus.setVisibility(View.VISIBLE);
                holder.img_move_left.setVisibility(View.VISIBLE);
                holder.txt_right_count.setVisibility(View.INVISIBLE);
                holder.photo_img_right.setVisibility(View.INVISIBLE);
                holder.backgroundImg_right.setVisibility(View.INVISIBLE);
                holder.backgroundImg_right_plus.setVisibility(View.INVISIBLE);
                holder.img_move_right.setVisibility(View.INVISIBLE);

            } else {
                if (picture.getIsFromFile()) {
                    if (picture.getfile() != null) {
                        String thumbnilPath = picture.getfile().getPath();
                        if (picture.getThumbnil_File() != null && picture.getThumbnil_File().exists()) {
                            thumbnilPath = picture.getThumbnil_File().getPath();
                        }

                        Picasso.with(activity)
                                .load(new File(thumbnilPath))
                                .config(Bitmap.Config.RGB_565)
                                .placeholder(R.drawable.placeholderimage)
                                .into(holder.photo_img_right);

                    } else {
                        Picasso.with(activity)
                                .load(R.drawable.transparent_img)
                                .config(Bitmap.Config.RGB_565)
                                .placeholder(R.drawable.placeholderimage)
                                .into(holder.photo_img_right);
                    }
                } else {
                    String thumbnilPath = picture.getPictureURL();
                    thumbnilPath = thumbnilPath.substring(0, thumbnilPath.length() - 4) + "_thumbnail.jpg";

                    Picasso.with(activity)
                            .load(thumbnilPath)
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.placeholderimage)
                            .into(holder.photo_img_right);
                }

                holder.txt_right_count.setVisibility(View.VISIBLE);
                holder.photo_img_right.setVisibility(View.VISIBLE);
                holder.backgroundImg_right.setVisibility(View.VISIBLE);
                holder.backgroundImg_right_plus.setVisibility(View.VISIBLE);
                holder.img_move_right.setVisibility(View.VISIBLE);
                holder.txt_left_count.setVisibility(View.INVISIBLE);
                holder.photo_img_left.setVisibility(View.INVISIBLE);
                holder.backgroundImg_left.setVisibility(View.INVISIBLE);
                holder.backgroundImg_left_plus.setVisibility(View.INVISIBLE);
                holder.img_move_left.setVisibility(View.INVISIBLE);
            }
            // Both touch views are set up whatever the slot, so the hidden view gets the same
            // picture's zoom and listeners as the visible one.
            holder.photo_img_left.setMaxZoom(2.5f);
            holder.photo_img_left.setMinZoom(0.5f);
            // Restores the zoom saved on the picture, so a row that scrolls out and is rebound
            // comes back at the zoom the user left it at.
            holder.photo_img_left.setZoom(picture.getCurrentZoomPostion());
            holder.photo_img_left.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                @Override
                public void onMove() {
                    // Writes the current zoom back to the shared Picture on every move, which is
                    // what setZoom reads on the next bind.
                    picture.setCurrentZoomPostion(holder.photo_img_left.getCurrentZoom());
                }
            });

            holder.photo_img_left.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                //when user single taps on image
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // A file-based picture with no file is an empty slot, so a tap opens photo
                    // selection (request code 100); any other picture opens the option screen
                    // (request code 101). Both pass pos as "pic_index", so the result can be
                    // matched to its entry in pictures.
                    if (picture.getIsFromFile() && picture.getfile() == null) {
                        Intent mainIntent = new Intent(activity, SelectPhotoWithResultActivity.class);
                        // These values go through static fields rather than Intent extras, so they
                        // must be set before startActivityForResult.
                        SelectPhotoWithResultActivity.photo_quanity = PrintShopPhotoBookActivity.total_remain_photo_size;
                        SelectPhotoWithResultActivity.isSelectAllPhotos = false;
                        mainIntent.putExtra("pic_index", pos);
                        activity.startActivityForResult(mainIntent, 100);
                    } else {
                        Intent mainIntent = new Intent(activity, PVCPhotoOptionActivity.class);
                        // The Picture object itself is handed over through a static field, not an
                        // extra, so the option screen works on the same instance held in pictures.
                        PVCPhotoOptionActivity.picture = picture;
                        mainIntent.putExtra("pic_index", pos);
                        activity.startActivityForResult(mainIntent, 101);
                    }
                    // Returning false leaves the tap unconsumed, so the touch view's own handling
                    // still runs.
                    return false;
                }

                //when user double taps on image
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // A double tap sends only the picture index as "pic_id"; a receiver registered
                    // with LocalBroadcastManager for this action does whatever comes next.
                    Intent registrationComplete = new Intent("com.garsanor.dropp.EditedImage");
                    registrationComplete.putExtra("pic_id", pos);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(registrationComplete);
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            // Same set-up as the left view, including the same tap and double-tap handling, so
            // both slots act alike whichever one is visible.
            holder.photo_img_right.setMaxZoom(2.5f);
            holder.photo_img_right.setMinZoom(0.5f);
            holder.photo_img_right.setZoom(picture.getCurrentZoomPostion());
            holder.photo_img_right.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                @Override
                public void onMove() {
                    picture.setCurrentZoomPostion(holder.photo_img_right.getCurrentZoom());
                }
            });
            holder.photo_img_right.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (picture.getIsFromFile() && picture.getfile() == null) {
                        Intent mainIntent = new Intent(activity, SelectPhotoWithResultActivity.class);
                        SelectPhotoWithResultActivity.photo_quanity = PrintShopPhotoBookActivity.total_remain_photo_size;
                        SelectPhotoWithResultActivity.isSelectAllPhotos = false;
                        mainIntent.putExtra("pic_index", pos);
                        activity.startActivityForResult(mainIntent, 100);
                    } else {
                        Intent mainIntent = new Intent(activity, PVCPhotoOptionActivity.class);
                        PVCPhotoOptionActivity.picture = picture;
                        mainIntent.putExtra("pic_index", pos);
                        activity.startActivityForResult(mainIntent, 101);
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Intent registrationComplete = new Intent("com.garsanor.dropp.EditedImage");
                    registrationComplete.putExtra("pic_id", pos);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(registrationComplete);
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            // Both counters show the row position, so the first photo row is numbered 1; only the
            // counter in the visible slot is seen.
            holder.txt_left_count.setText("" + position);
            holder.txt_right_count.setText("" + position);

            // Tagged last, after all the listeners are set, with the same text form that rows 0
            // and 37 use.
            holder.itemView.setTag(position + "");
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns the id stored in the pair, which setHasStableIds relies on; two rows with the
        // same id would be treated as the same item.
        return mItemList.get(position).first;
    }

    /**
     * Binds the views of one row; both slots' views exist in every row, and onBindViewHolder picks
     * which are visible.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {

        public TouchImageView photo_img_left, photo_img_right;

        public ImageView backgroundImg_left, backgroundImg_right, backgroundImg_left_plus, backgroundImg_right_plus, img_move_left, img_move_right;
        public RelativeLayout rl_left, rl_right;

        public TextView txt_right_count, txt_left_count;
        public View rowView;
        private long mLastClickTime = 0;

        public ViewHolder(final View rowView) {
            // Passes the grab handle id so the base class can find the handle view in this row.
            super(rowView, mGrabHandleId);
            this.rowView = rowView;
            photo_img_left = (TouchImageView) itemView.findViewById(R.id.photo_img_left);
            photo_img_right = (TouchImageView) itemView.findViewById(R.id.photo_img_right);
            backgroundImg_left = (ImageView) itemView.findViewById(R.id.backgroundImg_left);
            backgroundImg_right = (ImageView) itemView.findViewById(R.id.backgroundImg_right);
            backgroundImg_left_plus = (ImageView) itemView.findViewById(R.id.backgroundImg_left_plus);
            backgroundImg_right_plus = (ImageView) itemView.findViewById(R.id.backgroundImg_right_plus);

            img_move_left = (ImageView) itemView.findViewById(R.id.img_move_left);
            img_move_right = (ImageView) itemView.findViewById(R.id.img_move_right);

            txt_right_count = (TextView) itemView.findViewById(R.id.txt_right_count);
            txt_left_count = (TextView) itemView.findViewById(R.id.txt_left_count);

            rl_left = (RelativeLayout) itemView.findViewById(R.id.rl_left);
            rl_right = (RelativeLayout) itemView.findViewById(R.id.rl_right);
        }

        @Override
        public boolean onItemTouch(View view, MotionEvent motionEvent) {
            return super.onItemTouch(view, motionEvent);
        }

        @Override
        public void onItemClicked(View view) {
            // Reads the position from the tag set at bind time, not from the holder's current
            // position. Rows 0 and 37 fall into the empty branch and ignore clicks.
            int positon = Integer.parseInt(view.getTag().toString());
            if (positon == 0 || positon == 37) {
            } else {
                // The same branching as the touch view's single tap, so a click on the row outside
                // the image behaves like a tap on it.
                int pos = positon - 1;

                Picture picture = pictures.get(pos);
                if (picture.getIsFromFile() && picture.getfile() == null) {
                    Intent mainIntent = new Intent(activity, SelectPhotoWithResultActivity.class);
                    SelectPhotoWithResultActivity.photo_quanity = PrintShopPhotoBookActivity.total_remain_photo_size;
                    SelectPhotoWithResultActivity.isSelectAllPhotos = false;
                    mainIntent.putExtra("pic_index", pos);
                    activity.startActivityForResult(mainIntent, 100);
                } else {
                    Intent mainIntent = new Intent(activity, PVCPhotoOptionActivity.class);
                    PVCPhotoOptionActivity.picture = picture;
                    mainIntent.putExtra("pic_index", pos);
                    activity.startActivityForResult(mainIntent, 101);
                }
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes the long click.
            return true;
        }

    }

    /**
     * Renders a view off-screen into a fixed 300 by 300 bitmap: the view is measured, laid out at
     * 0,0 to 300,300 and drawn onto a Canvas backed by the new bitmap.
     */
    public static Bitmap loadBitmapFromView(View v) {
        v.setDrawingCacheEnabled(true);
        // ARGB_8888 keeps an alpha channel, unlike the RGB_565 used for the thumbnails, so
        // transparent parts of the view stay transparent.
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.measure(300, 300);
        v.layout(0, 0, 300, 300);
        v.draw(c);
        // The drawing cache is switched off again before returning, so the view is left as it was
        // in that respect; the returned bitmap is a new object owned by the caller.
        v.setDrawingCacheEnabled(false);
        return b;

    }
}
