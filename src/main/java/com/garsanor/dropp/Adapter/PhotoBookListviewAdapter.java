/*
 * Shows a photobook editor as a fixed list of four rows: row 0 is the front cover with four photo
 * slots and a caption, row 1 a detail layout, row 2 a draggable two-column grid of pages, and row
 * 3 the back cover. Cover paths and the caption text are read from, and written to, static fields
 * on PrintShopPhotoBookActivity. Row 0 also writes a 300x300 snapshot of the cover into
 * PrintShopPhotoBookActivity.img_front_cover. Tapping a cover slot sets static options on
 * SelectPhotoWithResultActivity and then starts it for a result: request code 102 for the front
 * cover and 103 for the back. Row 2 pads the shared picture list with empty Picture entries and
 * then hands it to PhoneBookGridAdapter.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.PrintShopPhotoBookActivity;
import com.garsanor.dropp.R;
import com.garsanor.dropp.SelectPhotoWithResultActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.woxthebox.draglistview.DragListView;

import java.io.File;
import java.util.ArrayList;

public class PhotoBookListviewAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    private Activity activity;

    ArrayList<Picture> picture_array;

    /**
     * getView reads the cover paths from PrintShopPhotoBookActivity's static fields rather than
     * from these values.
     */
    String front_cover = "";
    String back_cover = "";
    boolean isCopy = false;

    /**
     * picture_array is held by reference, so the padding that row 2 appends shows up in the
     * caller's list as well.
     */
    public PhotoBookListviewAdapter(Activity activity, ArrayList<Picture> picture_array, Context context, String front_cover, String back_cover, boolean isCopy) {
        this.activity = activity;
        this.picture_array = picture_array;
        this.context = context;
        this.front_cover = front_cover;
        this.back_cover = back_cover;
        this.isCopy = isCopy;
    }

    @Override
    public int getCount() {
        // The count is fixed at four whatever the size of picture_array, and getView maps
        // positions 0 to 3 to the cover, detail, page grid and back cover.
        return 4;
    }

    @Override
    public Object getItem(int location) {
        // Row 0 has no item. Any other position indexes picture_array directly, so position 3
        // needs at least four entries in the list.
        if(location == 0)
            return null;

        return this.picture_array.get(location);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is never reused, because every branch inflates a fresh layout. Each time row
        // 0 is shown, its listeners are rebuilt and its snapshot is taken again.
        View vi=convertView;
        if(position == 0)
        {
            // The inflater is fetched lazily and then cached. Each branch repeats this check
            // because any row may be the first one built.
            if(inflater == null)
                inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated with a null parent, so no parent is passed for resolving the
            // root's XML layout params.
            vi = inflater.inflate(R.layout.activity_photobook_cover_item, null);

            // rl_cover is the view that gets snapshotted, and it is final because the callback and
            // the dialog capture it.
            final RelativeLayout rl_cover = (RelativeLayout)vi.findViewById(R.id.rl_cover);
            // Retakes the cover snapshot once a cover photo has loaded or the caption changes.
            final Callback snapshot = new Callback() {
                // loadBitmapFromView measures and lays out the live view at 300x300, which
                // replaces the bounds the list gave it. requestLayout then asks for a normal
                // layout pass so the row is shown at its real size again.
                @Override
                public void onSuccess() {
                    PrintShopPhotoBookActivity.img_front_cover = loadBitmapFromView(rl_cover);
                    rl_cover.requestLayout();
                }

                // If a load fails, the snapshot taken earlier stays in img_front_cover.
                @Override
                public void onError() {
                }
            };
            final ImageView cover_photo = (ImageView)vi.findViewById(R.id.cover_photo);
            final ImageView cover_photo1 = (ImageView)vi.findViewById(R.id.cover_photo1);
            final ImageView cover_photo2 = (ImageView)vi.findViewById(R.id.cover_photo2);
            final ImageView cover_photo3 = (ImageView)vi.findViewById(R.id.cover_photo3);
            final TextView lbl_caption = (TextView)vi.findViewById(R.id.lbl_caption);
            // The caption comes from the static front_cover_text, so it survives each time the row
            // is rebuilt.
            lbl_caption.setText(PrintShopPhotoBookActivity.front_cover_text);

            Button btn_caption = (Button)vi.findViewById(R.id.btn_caption);
            btn_caption.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Photobook Title");
                    builder.setMessage("What would you like to name your photobook?");

                    final EditText input = new EditText(activity);

                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    input.setMaxLines(1);
                    // The caption is limited to 16 characters on one line. Longer typing or
                    // pasting is cut off by the filter.
                    input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});
                    builder.setView(input);

                    builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The label and the static field both get the new text. The dialog
                            // then calls snapshot.onSuccess directly, so the stored cover image
                            // includes the new caption.
                            lbl_caption.setText(input.getText().toString());
                            lbl_caption.invalidate();
                            PrintShopPhotoBookActivity.front_cover_text = input.getText().toString();
                            snapshot.onSuccess();
                            dialog.cancel();
                        }
                    });
                    // Cancel leaves the caption and the snapshot unchanged.
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                }
            });

            // An empty path means no photo has been picked for this slot, so the slot keeps its
            // layout default and fires no snapshot callback. A path containing "http" anywhere is
            // loaded as a URL; anything else, such as "/storage/pics/a.jpg", is loaded as a local
            // file.
            if (!PrintShopPhotoBookActivity.front_cover.equals("")) {
                cover_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

                if (PrintShopPhotoBookActivity.front_cover.contains("http")) {
                    // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. noFade sets the
                    // photo without a fade-in, so the snapshot taken in the callback draws the
                    // photo rather than a blend with the placeholder.
                    Picasso.with(this.activity).load(PrintShopPhotoBookActivity.front_cover)
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.placeholderimage)
                            .noFade()
                            .into(cover_photo, snapshot);
                } else {
                    Picasso.with(this.activity).load(new File(PrintShopPhotoBookActivity.front_cover))
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.placeholderimage)
                            .noFade()
                            .into(cover_photo, snapshot);
                }
            }
            // The request carries pic_index 0 and photo_quanity 4 whichever slot is tapped, so the
            // picker is asked for all four cover photos at once. The static fields are set before
            // startActivityForResult so the picker can read them when it starts.
            cover_photo.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent intent = new Intent(activity, SelectPhotoWithResultActivity.class);
                    SelectPhotoWithResultActivity.photo_quanity = 4;
                    SelectPhotoWithResultActivity.isSelectAllPhotos = true;
                    intent.putExtra("pic_index", 0);
                    activity.startActivityForResult(intent, 102);
                }
            });

            // This slot follows the same loading rules as the first. Each successful load
            // snapshots the whole cover again, so one build of row 0 can refresh img_front_cover
            // up to five times.
            if (!PrintShopPhotoBookActivity.front_cover1.equals("")) {
                cover_photo1.setScaleType(ImageView.ScaleType.CENTER_CROP);

                if (PrintShopPhotoBookActivity.front_cover1.contains("http")) {
                    Picasso.with(this.activity).load(PrintShopPhotoBookActivity.front_cover1)
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.placeholderimage)
                            .noFade()
                            .into(cover_photo1, snapshot);
                } else {
                    Picasso.with(this.activity).load(new File(PrintShopPhotoBookActivity.front_cover1))
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.placeholderimage)
                            .noFade()
                            .into(cover_photo1, snapshot);
                }
            }
            // This is the same request as the first slot, and nothing in it identifies which slot
            // was tapped.
            cover_photo1.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent intent = new Intent(activity, SelectPhotoWithResultActivity.class);
                    SelectPhotoWithResultActivity.photo_quanity = 4;
                    SelectPhotoWithResultActivity.isSelectAllPhotos = true;
                    intent.putExtra("pic_index", 0);
                    activity.startActivityForResult(intent, 102);
                }
            });

            if (!PrintShopPhotoBookActivity.front_cover2.equals("")) {
                cover_photo2.setScaleType(ImageView.ScaleType.CENTER_CROP);

                if (PrintShopPhotoBookActivity.front_cover2.contains("http")) {
                    Picasso.with(this.activity).load(PrintShopPhotoBookActivity.front_cover2)
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.placeholderimage)
                            .noFade()
                            .into(cover_photo2, snapshot);
                } else {
                    Picasso.with(this.activity).load(new File(PrintShopPhotoBookActivity.front_cover2))
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.placeholderimage)
                            .noFade()
                            .into(cover_photo2, snapshot);
                }
            }
            // This is the same request as the first slot, using request code 102 and asking for
            // four photos.
            cover_photo2.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent intent = new Intent(activity, SelectPhotoWithResultActivity.class);
                    SelectPhotoWithResultActivity.photo_quanity = 4;
                    SelectPhotoWithResultActivity.isSelectAllPhotos = true;
                    intent.putExtra("pic_index", 0);
                    activity.startActivityForResult(intent, 102);
                }
            });

            if (!PrintShopPhotoBookActivity.front_cover3.equals("")) {
                cover_photo3.setScaleType(ImageView.ScaleType.CENTER_CROP);

                if (PrintShopPhotoBookActivity.front_cover3.contains("http")) {
                    Picasso.with(this.activity).load(PrintShopPhotoBookActivity.front_cover3)
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.placeholderimage)
                            .noFade()
                            .into(cover_photo3, snapshot);
                } else {
                    Picasso.with(this.activity).load(new File(PrintShopPhotoBookActivity.front_cover3))
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.placeholderimage)
                            .noFade()
                            .into(cover_photo3, snapshot);
                }
            }
            // This is the same request as the first slot, using request code 102 and asking for
            // four photos.
            cover_photo3.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent intent = new Intent(activity, SelectPhotoWithResultActivity.class);
                    SelectPhotoWithResultActivity.photo_quanity = 4;
                    SelectPhotoWithResultActivity.isSelectAllPhotos = true;
                    intent.putExtra("pic_index", 0);
                    activity.startActivityForResult(intent, 102);
                }
            });

            // Snapshots the cover row as it stands at this moment for PrintShopPhotoBookActivity;
            // it is produced again when row 0 is rebuilt, a cover photo loads or the caption changes.
            Bitmap customImageBitMap = loadBitmapFromView(rl_cover);

            // Loads that have not finished yet leave placeholders in this first snapshot, and
            // their callbacks replace it once each photo arrives.
            PrintShopPhotoBookActivity.img_front_cover = customImageBitMap;

        } else if(position == 1) {
            if (inflater == null)
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Row 1 inflates a layout and binds no data to it.
            vi = inflater.inflate(R.layout.activity_photobook_detail_item, null);
        }
        else if(position == 2) {
            if (inflater == null)
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.activity_movable_listview_item, null);

            DragListView mDragListView = (DragListView)vi.findViewById(R.id.drag_list_view);

            mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

            mDragListView.getRecyclerView().offsetChildrenVertical(0);
            mDragListView.getRecyclerView().offsetChildrenHorizontal(0);

            // Padding is cleared on both the RecyclerView and the DragListView so the grid fills
            // the row.
            mDragListView.getRecyclerView().setPadding(0,0,0,0);

            mDragListView.offsetLeftAndRight(0);
            mDragListView.offsetTopAndBottom(0);

            mDragListView.setPadding(0,0,0,0);

            mDragListView.setDragListListener(new DragListView.DragListListener() {
                @Override
                public void onItemDragStarted(int position) {
                }

                @Override
                public void onItemDragging(int itemPosition, float x, float y) {
                }

                @Override
                public void onItemDragEnded(int fromPosition, int toPosition) {
                }

            });

            mDragListView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

            // Pad the page list with empty placeholders up to 38 entries
            int totalsize = picture_array.size();
            // The pad target is 12 * 3 + 2 = 38 entries. For example, 10 photos get 28
            // placeholders, while 40 photos get none and the grid shows all 40. Because the list
            // is shared, a later rebuild finds it already padded and adds nothing.
            if(totalsize < (12 * 3) + 2)
            {
                int count = (12 * 3) + 2 - totalsize;
                for(int i = 0; i < count; i++)
                {
                    // A placeholder is marked as file-based but has a null file, which marks it as
                    // an empty page.
                    Picture picture = new Picture();
                    picture.setIsFromFile(true);
                    picture.setFile(null);
                    picture_array.add(picture);
                }
            }

            // There is one entry per page in picture_array. Entry i gets id i and the label "Item
            // i", taken from its index when the row was built.
            ArrayList<Pair<Long, String>> mItemArray = new ArrayList<>();
            for (int i = 0; i < picture_array.size(); i++) {
                mItemArray.add(new Pair<>(Long.valueOf(i), "Item " + i));
            }
            // The grid has two columns and scrolls vertically, so 38 entries fill 19 rows.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
            gridLayoutManager.offsetChildrenHorizontal(0);
            gridLayoutManager.offsetChildrenVertical(0);
            mDragListView.setLayoutManager(gridLayoutManager);
            PhoneBookGridAdapter listAdapter = new PhoneBookGridAdapter(mItemArray, R.layout.new_photo_book_item, R.id.item_layout, true, picture_array, activity);
            mDragListView.setAdapter(listAdapter, true);
            mDragListView.setCanDragHorizontally(true);
            mDragListView.setCustomDragItem(null);

        }
        else
        {
            // Position 3 is the only one left, since getCount returns 4.
            if(inflater == null)
                inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.activity_photobook_back_cover_item, null);

            ImageView cover_photo = (ImageView)vi.findViewById(R.id.cover_photo);
            EditText txt_caption = (EditText)vi.findViewById(R.id.txt_caption);

            // The back cover shows no caption, so its text field is hidden but still takes up its
            // space.
            txt_caption.setVisibility(View.INVISIBLE);

            // The same "http" or file rule applies as on the front. Here there is no snapshot
            // callback and the fade is left on; an empty path shows the bundled back-cover
            // drawable instead.
            if (!PrintShopPhotoBookActivity.back_cover.equals("")) {
                if (PrintShopPhotoBookActivity.back_cover.contains("http")) {
                    Picasso.with(this.activity).load(PrintShopPhotoBookActivity.back_cover)
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.placeholderimage)
                            .into(cover_photo);
                } else {
                    Picasso.with(this.activity).load(new File(PrintShopPhotoBookActivity.back_cover))
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.placeholderimage)
                            .into(cover_photo);
                }
            }
            else {
                Picasso.with(this.activity).load(R.drawable.photobook_cover_back)
                        .config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.photobook_cover_back)
                        .into(cover_photo);
            }
            cover_photo.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent intent = new Intent(activity, SelectPhotoWithResultActivity.class);
                    // The back cover asks for one photo under code 103, which lets the result be
                    // told apart from the front cover's 102.
                    SelectPhotoWithResultActivity.photo_quanity = 1;
                    SelectPhotoWithResultActivity.isSelectAllPhotos = true;
                    intent.putExtra("pic_index", 0);
                    activity.startActivityForResult(intent, 103);
                }
            });

        }
        return vi;
    }

    /**
     * Draws v into a new 300x300 ARGB_8888 bitmap. The view is measured exactly at 300x300,
     * matching the bounds layout() sets before drawing.
     */
    public static Bitmap loadBitmapFromView(View v) {
        v.setDrawingCacheEnabled(true);

        // An ARGB_8888 bitmap takes 4 bytes per pixel, so each snapshot holds 300 * 300 * 4 =
        // 360,000 bytes.
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // EXACTLY specs force the view to 300x300 whatever its size on screen. A larger cover is
        // laid out again to fit 300x300 rather than scaled down.
        v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // layout places the view at 0,0 to 300,300 inside its parent, which is why the photo
        // callback calls requestLayout after a snapshot.
        v.layout(0, 0, 300, 300);
        v.draw(c);
        v.setDrawingCacheEnabled(false);
        return b;
    }

}
