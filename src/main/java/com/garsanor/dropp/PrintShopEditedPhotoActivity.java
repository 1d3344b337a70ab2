/*
 * Lets a user preview chosen pictures placed on a merchandise template, pick a size key, a color
 * within that size and a quantity, optionally edit the visible picture in the Adobe image editor,
 * and then pass the order on to BillingInfoActivity. Input arrives through the static
 * merchandDetail and pictures fields, and output leaves through static fields of
 * BillingInfoActivity that are set just before it starts. keyPostion and colorPostion index the
 * size list and that size's color list, and every price, points and pk lookup goes through both,
 * so a size change resets the color to 0. A ViewPager shows one page per picture and keeps
 * currentIndex on the visible page, which the editor result relies on. _multipleImage mirrors
 * pictures by index and is the list that checkout decodes.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;
import com.garsanor.dropp.Adapter.ColorGridAdapter;
import com.garsanor.dropp.Adapter.SizeGridAdapter;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.MultipleImage;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Model.SizesWithDetail;
import com.garsanor.dropp.Model.SizesWithDetailKey;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Fresco.ZoomableDraweeView;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.ortiz.touch.ExtendedViewPager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;

public class PrintShopEditedPhotoActivity extends BaseActivity {


    GridView gridViewcolor, gridViewsize;
    ExtendedViewPager mViewPager;
    TouchImageAdapter touchImageAdapter;
    /**
     * Open state of the three side panels, kept in step with their widths by setSideButton; the
     * btn*Click toggles read these to decide between closing and opening.
     */
    boolean isColorOpen = false, isSizeOpen = false, isQuantityOpen = false;
    LinearLayout ll_color, ll_size, ll_quality;
    TextView Title;
    /**
     * Read in onCreate and by the pager adapter without a null check, so it must be assigned
     * before this activity starts and must hold at least one size key with at least one color
     * entry, or index 0 lookups throw.
     */
    public static MerchandDetail merchandDetail;
    /**
     * One pager page per entry; onCreate copies each entry into _multipleImage at the same index,
     * and onActivityResult replaces entries in place so the indexes never shift.
     */
    public static ArrayList<Picture> pictures;
    public int currentIndex;
    /**
     * keyPostion indexes getSizesWithDetailKey() and colorPostion indexes that key's
     * getSizesWithDetail(); quantity starts at 1 and btnQuantityMinusClick never lowers it below
     * 1. height and width are the screen size in pixels from onCreate.
     */
    int quantity = 1, keyPostion = 0, colorPostion = 0, height = 0, width = 0;
    TextView txt_points, txt_price, txt_quantity_count, txt_PhotoNumber;
    public User currentUser;
    private ZoomableDraweeView mCurrentView;
    Bitmap ori_image, customImageBitMap ;
    String _orignalImageUrl = "";
    public Utilities utility;
    boolean isFromUrl = false;
    /**
     * Compared against Utilities.MerchantType.Photo4RAND5R.ordinal() in instantiateItem to decide
     * whether the photo view is positioned from the template dimensions.
     */
    public static int merchantType = 0;
    /**
     * Both become true the first time setColor and setSize run, which onCreate already does with
     * index 0, so btnCheckOutClick sees them set after creation.
     */
    boolean _isColorSelected = false, _isSizeSelected = false;
    /**
     * Parallel to pictures: entry i holds picture i's URL or absolute file path, a flag for which
     * one it is, and i itself.
     */
    ArrayList<MultipleImage> _multipleImage = new ArrayList<MultipleImage> ();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_shop_edited);
        utility = new Utilities();
        currentUser = User.getUser(this);

        // Has to run before the pager adapter builds drawee controllers with
        // Fresco.newDraweeControllerBuilder in instantiateItem.
        Fresco.initialize(this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Stored for setSideButton, which sizes the panels as fractions of this width.
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;


        Title = (TextView) findViewById(R.id.Title);
        txt_points = (TextView) findViewById(R.id.txt_points);
        txt_price = (TextView) findViewById(R.id.txt_price);
        txt_quantity_count = (TextView) findViewById(R.id.txt_quantity_count);
        txt_PhotoNumber = (TextView)findViewById(R.id.txt_PhotoNumber);


        ll_color = (LinearLayout) findViewById(R.id.ll_color);
        ll_size = (LinearLayout) findViewById(R.id.ll_size);
        ll_quality = (LinearLayout) findViewById(R.id.ll_quality);
        gridViewcolor = (GridView) findViewById(R.id.gridViewcolor);
        gridViewsize = (GridView) findViewById(R.id.gridViewsize);
        gridViewsize.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Order matters here: keyPostion is updated before setColor(0) because setColor
                // reads keyPostion to list the colors of the new size. The color resets to 0 since
                // the old colorPostion may not exist in the new size's list.
                setSize(position);
                keyPostion = position;
                setColor(0);
                colorPostion = 0;

                // The pattern adds grouping separators and drops fractions, so points "12500" show
                // as "12,500 pts/"; Double.parseDouble throws NumberFormatException if points is
                // not numeric.
                DecimalFormat formatter = new DecimalFormat("#,###,###");
                String yourFormattedNumber = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));

                txt_points.setText(yourFormattedNumber + " pts/");
                txt_price.setText("MYR " + merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
            }
        });
        gridViewcolor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only the color changes here; keyPostion stays, so the lookups below read the
                // color at position within the current size.
                setColor(position);
                colorPostion = position;

                DecimalFormat formatter = new DecimalFormat("#,###,###");
                String yourFormattedNumber = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));

                txt_points.setText(yourFormattedNumber + " pts/");
                txt_price.setText("MYR " + merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
            }
        });


        // Selects the first size and first color, matching keyPostion and colorPostion at their
        // initial 0, and sets both selection flags.
        setSize(0);
        setColor(0);

        Title.setText(merchandDetail.getName());
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        // Same formatting as the click handlers, fixed on size 0 and color 0 to match the initial
        // selection.
        String yourFormattedNumber = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPoints()));

        txt_points.setText(yourFormattedNumber + " pts/");
        txt_price.setText("MYR " + merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPrice());

        mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        touchImageAdapter = new TouchImageAdapter();
        mViewPager.setAdapter(touchImageAdapter);
        mViewPager.setCurrentItem(0);
        // Page labels are 1-based, so page 0 shows "(1)".
        txt_PhotoNumber.setText("(1)");
        mViewPager.canScrollVertically(0);



        int i = 0;
        // Builds _multipleImage in the same order as pictures; i records each index, so checkout
        // decodes images in page order.
        for (Picture pics : pictures) {

            // A picture not from a file keeps its URL and is flagged true (URL); a file picture
            // stores its absolute path and is flagged false.
            if(!pics.getIsFromFile()) {
                //url
                _multipleImage.add(new MultipleImage(pics.getPictureURL(), true, i));


            }else{
                //path
                _multipleImage.add(new MultipleImage(pics.getfile().getAbsolutePath(), false, i));


            }
            i++;

        }

    }

    /**
     * Rebuilds the color grid from the colors of the size at keyPostion, passing position to the
     * adapter as the selected cell, and scrolls the grid so that cell is visible. A new adapter is
     * created on every call rather than updating the old one.
     */
    public void setColor(int position) {
        ArrayList<String> colors = new ArrayList<String>();
        for (int i = 0; i < merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().size(); i++) {
            colors.add(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(i).getColor());
        }

        _isColorSelected = true;
        ColorGridAdapter colorGridAdapter = new ColorGridAdapter(this, colors,position);
        gridViewcolor.setAdapter(colorGridAdapter);
        gridViewcolor.smoothScrollToPosition(position);


    }

    private void  updateView(int position){

        View v = gridViewcolor.getChildAt(position -
                gridViewcolor.getFirstVisiblePosition());

        if(v == null)
            return;

        ImageView imageView = (ImageView) v.findViewById(R.id.img_small_check);

        imageView.setVisibility(View.VISIBLE);


    }

    /**
     * Rebuilds the size grid from every key in getSizesWithDetailKey(), marking position as
     * selected; it does not change keyPostion, which the caller sets.
     */
    public void setSize(int position) {
        ArrayList<String> keys = new ArrayList<String>();
        for (int i = 0; i < merchandDetail.getSizesWithDetailKey().size(); i++) {
            keys.add(merchandDetail.getSizesWithDetailKey().get(i).getKey());
        }

        _isSizeSelected = true;
        SizeGridAdapter sizeGridAdapter = new SizeGridAdapter(this, keys,position);
        gridViewsize.setAdapter(sizeGridAdapter);
    }



    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_detail, menu);
        // Returning false keeps the inflated menu from being shown.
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
    public void onBackPressed(){
        // Finishes straight away instead of going through the default back handling.
        finish();
    }





    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    public void btnSizeClick(View v) {

        // Every panel is collapsed first, then the requested one is widened, so at most one panel
        // is open; tapping the open panel just collapses it.
        if (isSizeOpen) {
            setSideButton(SideBar.None);
        } else {
            setSideButton(SideBar.None);
            setSideButton(SideBar.Size);
        }

    }

    public void btnColorClick(View v) {

        if (isColorOpen) {
            setSideButton(SideBar.None);
        } else {
            setSideButton(SideBar.None);
            setSideButton(SideBar.Color);
        }

    }

    public void btnQuantityClick(View v) {

        if (isQuantityOpen) {
            setSideButton(SideBar.None);
        } else {
            setSideButton(SideBar.None);
            setSideButton(SideBar.Quantity);
        }

    }


    public void btnQuantityAddClick(View v) {
        // No upper bound is applied; the count grows by one per tap.
        quantity = quantity + 1;
        txt_quantity_count.setText(Integer.toString(quantity));


    }

    public void btnQuantityMinusClick(View v) {

        // Keeps quantity at 1 or more, so at 1 the tap does nothing.
        if (quantity > 1) {
            quantity = quantity - 1;
            txt_quantity_count.setText(Integer.toString(quantity));
        }
    }

    /**
     * Opening sets one panel's width and brings it above the others; None collapses all three to
     * width / 12. For a 1080 px screen: size and color open at (int)(1080 / 3.2) = 337 px,
     * quantity at 540 px, and collapsed panels at 90 px. Opening never collapses the others, so
     * callers pass None first.
     */
    public void setSideButton(SideBar sideBar) {

        if (sideBar == SideBar.Size) {
            ViewGroup.LayoutParams params = ll_size.getLayoutParams();
            params.width = (int) (width / 3.2);
            ll_size.setLayoutParams(params);
            isSizeOpen = true;
            ll_size.bringToFront();
            ll_size.invalidate();
        } else if (sideBar == SideBar.Color) {
            ViewGroup.LayoutParams params = ll_color.getLayoutParams();
            params.width = (int) (width / 3.2);
            ll_color.setLayoutParams(params);
            isColorOpen = true;
            ll_color.bringToFront();
            ll_color.invalidate();
        } else if (sideBar == SideBar.Quantity) {
            ViewGroup.LayoutParams params = ll_quality.getLayoutParams();
            params.width = width / 2;
            ll_quality.setLayoutParams(params);
            isQuantityOpen = true;
            ll_quality.bringToFront();
            ll_quality.invalidate();
        } else {

            ViewGroup.LayoutParams sizeParams = ll_size.getLayoutParams();
            sizeParams.width = width / 12;
            ll_size.setLayoutParams(sizeParams);
            isSizeOpen = false;

            ViewGroup.LayoutParams colorParams = ll_color.getLayoutParams();
            colorParams.width = width / 12;
            ll_color.setLayoutParams(colorParams);
            isColorOpen = false;

            ViewGroup.LayoutParams qualityParams = ll_quality.getLayoutParams();
            qualityParams.width = width / 12;
            ll_quality.setLayoutParams(qualityParams);
            isQuantityOpen = false;

        }

    }


    public enum SideBar {
        None,
        Size,
        Color,
        Quantity

    }

    public void btnDetailClick(View v) {

        // The detail screen also takes its data from a static field, set here before the activity
        // starts.
        Intent myIntent = new Intent(this, PrintShopItemDetailActivity.class);
        PrintShopItemDetailActivity.merchandDetail = merchandDetail;

        startActivity(myIntent);
    }

    public void btnEditedImage(View v) {

        imageEditingSetup();

    }


    public void btnCheckOutClick(View v) {

        // Decodes every picture in the background; AsyncTaskLoadMultiImage then opens billing or
        // shows a toast if a picture could not be loaded.
        if(_isColorSelected && _isSizeSelected) {
            new AsyncTaskLoadMultiImage().execute("");
        }else{
            Toast.makeText(getApplicationContext(),
                    "Please select Size, Color and Picture to continue.", Toast.LENGTH_LONG).show();
        }
    }


    public void btnLeftClick(View view){

        // At the first page nothing happens, so currentIndex never goes below 0.
        if(currentIndex != 0) {

            if(currentIndex > 0)
                currentIndex--;

            txt_PhotoNumber.setText("(" + (currentIndex + 1) + ")");
            mViewPager.setCurrentItem(currentIndex, true);


        }

    }

    public void btnRightClick(View view){
        // At the last page nothing happens; with 3 pictures and currentIndex 2 the tap is ignored,
        // so the index never passes pictures.size() - 1.
        if(currentIndex != pictures.size()-1){

            if(currentIndex < pictures.size())
                currentIndex++;

            txt_PhotoNumber.setText("("+(currentIndex+1)+")");
            mViewPager.setCurrentItem(currentIndex, true);
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    /**
     * Opens the editor on the picture at currentIndex, the page the pager last made primary. The
     * editor writes into the app's files directory under a random UUID name, so each edit makes a
     * new file, and request code 1 is what onActivityResult matches.
     */
    private void imageEditingSetup() {

        Picture currentPicture;

        //current picture ori image
        currentPicture = pictures.get(currentIndex);
        if(currentPicture.getIsFromFile() == false){
            _orignalImageUrl = currentPicture.getPictureURL();
        }else{
            _orignalImageUrl = currentPicture.getfile().getAbsolutePath();
        }

        Uri imageUri = Uri.parse(_orignalImageUrl);
        Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
        String ext = ".jpg";
        // Any ".png" anywhere in the path picks PNG output, so "a.png.jpg" is written as PNG;
        // everything else is written as JPEG.
        if(_orignalImageUrl.contains(".png")){
            extention = Bitmap.CompressFormat.PNG;
            ext = ".png";
        }

        String pic_name = UUID.randomUUID().toString();
        // launch the Aviary editor

        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(imageUri)
                .withOutput(Uri.parse("file://" + this.getFilesDir() + "/" + pic_name + ext))
                .withOutputFormat(extention)
                .withOutputSize(MegaPixels.Mp5)
                .withOutputQuality(90)
                        .build();

        startActivityForResult(imageEditorIntent,1);

    }

    private void imageEditingSetupForTransparet(String imageUrlTransparent){
        Uri imageUri = Uri.parse(imageUrlTransparent);

        String pic_name = UUID.randomUUID().toString();
        // launch the Aviary editor

        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(imageUri)
                .withOutput(Uri.parse("file://"+this.getFilesDir()+"/" + pic_name + ".png"))
                .withOutputFormat(Bitmap.CompressFormat.PNG)
                .withOutputSize(MegaPixels.Mp5)
                .withOutputQuality(90)
                .build();

        startActivityForResult(imageEditorIntent, 1);

    }


    /**
     * Takes the editor's output path and points the current picture and its _multipleImage entry
     * at it; results other than RESULT_OK, and request codes other than 1, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( resultCode == RESULT_OK ) {

            switch (requestCode) {
                case 1:

                    Uri editedImageUri =  data.getData();
                    RoundedTransformationBuilder builder = new RoundedTransformationBuilder();
                    builder.borderColor(Color.TRANSPARENT)
                            .borderWidthDp(3)
                            .cornerRadiusDp(5)
                            .oval(false)
                            .build();

                    _orignalImageUrl = editedImageUri.getPath();

                    Picture currentPicture;

                    currentPicture = pictures.get(currentIndex);

                    if(!currentPicture.getIsFromFile()){
                        currentPicture.setPictureURL(_orignalImageUrl);
                    }else{
                        currentPicture.setFile(new File(_orignalImageUrl));
                    }

                    // With isFromUrl at its initial false, the new entry is marked as a file path,
                    // which is where the editor wrote its output, so checkout decodes it with
                    // BitmapFactory.decodeFile.
                    _multipleImage.set(currentIndex,new MultipleImage(_orignalImageUrl, isFromUrl, currentIndex));

                    pictures.set(currentIndex, currentPicture);

                    // Captured before the adapter is reset, since resetting it can make
                    // setPrimaryItem change currentIndex.
                    final int _current = currentIndex;

                    // Setting the same adapter again makes the pager drop and rebuild its pages,
                    // so instantiateItem reloads the edited image.
                    mViewPager.setAdapter(touchImageAdapter);

                    Handler handler = new Handler();
                    // Returns the pager to the edited page 500 ms later, without animation, using
                    // the index captured above.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mViewPager.setCurrentItem(_current, false);

                        }
                    }, 500);

                    break;
            }
        }

    }


    /**
     * Decodes the single image at _orignalImageUrl in the background, over HTTP when isFromUrl is
     * set or from a file otherwise, then opens billing with that one image.
     */
    public class AsyncTaskLoadImage extends AsyncTask<String, String, Bitmap> {

        private static final String TAG = "AsyncTaskLoadImage";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader shown here is removed in onPostExecute on both the success path and the
            // null path.
            if(utility == null)
                utility = new Utilities();
            utility.addLoader(PrintShopEditedPhotoActivity.this);

        }

        @Override
        protected Bitmap doInBackground(String... args) {

            Bitmap bitmapFile = null;

            if(isFromUrl){
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    URL aURL = new URL(_orignalImageUrl);
                    conn= (HttpURLConnection)aURL.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    is = conn.getInputStream();
                    // decodeStream returns null for data it cannot decode, and the catch blocks
                    // leave bitmapFile null, so every failure reaches onPostExecute as null.
                    bitmapFile = BitmapFactory.decodeStream(is);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    Utilities.closeConnection(is, conn);
                }
            }else{

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();

                bitmapFile = BitmapFactory.decodeFile(_orignalImageUrl, bmOptions);
            }
            return  bitmapFile;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (bitmap == null) {
                if(utility != null) {
                    utility.removeLoader();
                }
                Global.ShowToast("Oops, Please try again");
                return;
            }

            // The design image is a snapshot of the rl_custom_image view as it is drawn, taken
            // while its drawing cache is briefly enabled.
            ori_image = bitmap;

            View rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            rl_custom_image.setDrawingCacheEnabled(true);
            customImageBitMap = Bitmap.createBitmap(rl_custom_image.getDrawingCache());
            rl_custom_image.setDrawingCacheEnabled(false);

            ArrayList<Bitmap> orignal_image = new ArrayList<> ();
            orignal_image.add(ori_image);

            ArrayList<Bitmap> ref_image = new ArrayList<> ();
            ref_image.add(customImageBitMap);

            Intent myIntent = new Intent(PrintShopEditedPhotoActivity.this, BillingInfoActivity.class);
            BillingInfoActivity.merchandDetail = merchandDetail;
            BillingInfoActivity.pk = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPk();
            BillingInfoActivity.ref_image = ref_image; // design image
            BillingInfoActivity.orignal_image = orignal_image;

            BillingInfoActivity.name = merchandDetail.getName();
            BillingInfoActivity.quantity = quantity;
            BillingInfoActivity.price = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice();
            BillingInfoActivity.points = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints();
            BillingInfoActivity.color = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getColor();
            BillingInfoActivity.size = merchandDetail.getSizesWithDetailKey().get(keyPostion).getKey();
            BillingInfoActivity.isMultipleItems = false;
            BillingInfoActivity.merchandType = -1;

            startActivity(myIntent);

            if(utility != null) {
                utility.removeLoader();
            }
        }


    }


    /**
     * Decodes every entry of _multipleImage in order, off the main thread. A URL that fails to
     * open is printed and stops the checkout, so the list always matches pictures. A file that
     * fails to decode adds null.
     */
    public class AsyncTaskLoadMultiImage extends AsyncTask<String, String, ArrayList<Bitmap>> {


        /**
         * Shows the loader before decoding starts; onPostExecute removes it whether or not
         * decoding succeeded.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(utility == null)
                utility = new Utilities();
            utility.addLoader(PrintShopEditedPhotoActivity.this);

        }

        @Override
        protected ArrayList<Bitmap> doInBackground(String... args) {

            Bitmap bitmapFile = null;

            ArrayList<Bitmap> bitmaps = new ArrayList<> ();

            // Runs in _multipleImage order, so bitmap i belongs to picture i.
            for ( MultipleImage multipleImage :_multipleImage ) {

                if(multipleImage.getIsUrl()){
                    HttpURLConnection conn = null;
                    InputStream is = null;
                    try {
                        URL aURL = new URL(multipleImage.getPhotoPath());
                        conn= (HttpURLConnection)aURL.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        is = conn.getInputStream();
                        bitmapFile = BitmapFactory.decodeStream(is);
                        bitmaps.add(bitmapFile);



                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        // Returning null here abandons all images decoded so far; onPostExecute
                        // treats null as failure and does not open billing.
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    } finally {
                        Utilities.closeConnection(is, conn);
                    }
                }else{

                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();

                    bitmapFile = BitmapFactory.decodeFile(multipleImage.getPhotoPath(), bmOptions);

                    // decodeFile returns null for a missing or unreadable file, and that null is
                    // still added, so the list keeps one slot per picture.
                    bitmaps.add(bitmapFile);


                }
            }

            return  bitmaps;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmap) {

            // Only the URL failures above produce null; a list that contains null bitmaps passes
            // this check.
            if (bitmap == null) {
                if(utility != null) {
                    utility.removeLoader();
                }
                Toast.makeText(getApplicationContext(),
                        "Could not load the pictures. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }


            // Captures the on-screen design area into a bitmap that goes to billing as the single
            // reference image.
            View rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            rl_custom_image.setDrawingCacheEnabled(true);
            customImageBitMap = Bitmap.createBitmap(rl_custom_image.getDrawingCache());
            rl_custom_image.setDrawingCacheEnabled(false);

            // A new list holding the same bitmaps, in picture order.
            ArrayList<Bitmap> orignal_image = new ArrayList<> (bitmap);


            ArrayList<Bitmap> ref_image = new ArrayList<> ();
            ref_image.add(customImageBitMap);

            Intent myIntent = new Intent(PrintShopEditedPhotoActivity.this, BillingInfoActivity.class);
            BillingInfoActivity.merchandDetail = merchandDetail;
            // pk, price, points and color all come from the color at colorPostion within the size
            // at keyPostion, the current grid selection.
            BillingInfoActivity.pk = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPk();
            BillingInfoActivity.ref_image = ref_image; // design image
            BillingInfoActivity.orignal_image = orignal_image;

            BillingInfoActivity.name = merchandDetail.getName();
            BillingInfoActivity.quantity = quantity;
            BillingInfoActivity.price = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice();
            BillingInfoActivity.points = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints();
            BillingInfoActivity.color = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getColor();
            BillingInfoActivity.size = merchandDetail.getSizesWithDetailKey().get(keyPostion).getKey();
            BillingInfoActivity.isMultipleItems = false;
            BillingInfoActivity.merchandType = -1;

            // Every BillingInfoActivity static field is assigned before this call, because that
            // activity reads them instead of Intent extras.
            startActivity(myIntent);

            if(utility != null) {
                utility.removeLoader();
            }
        }


    }

    /**
     * Serves one page per entry of pictures. Each page layers the merchandise template image under
     * a zoomable view of the picture, and the page the pager makes primary becomes currentIndex.
     */
    class TouchImageAdapter extends PagerAdapter {


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Keeps currentIndex and the "(n)" label in step with swipes as well as with the arrow
            // buttons.
            currentIndex = position;
            txt_PhotoNumber.setText("(" + (position + 1) + ")");
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {


            // The picture is read when the page is built, so replacing an entry shows only after
            // the adapter is reset, as onActivityResult does.
            final Picture currentPicture = pictures.get(position);

            View v = getLayoutInflater().inflate(R.layout.activity_picture_items, null);

            ImageView img_template = (ImageView) v.findViewById(R.id.img_template);

            ZoomableDraweeView draweeView = (ZoomableDraweeView) v.findViewById(R.id.img_selected);

            // load template

            Picasso.with(PrintShopEditedPhotoActivity.this)
                    .load(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getTemplate_image())
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholderimage)
                    .into(img_template);


            // Tags the view with its page index so the view can be matched back to its page.
            draweeView.setTag(position);

            if(!currentPicture.getIsFromFile()) {

                String imageUrl = currentPicture.getPictureURL();
                ImageRequest request = null;
                // Progressive rendering lets large remote images appear while they are still
                // loading; setOldController passes the view's previous controller to the new
                // builder.
                ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                        .setProgressiveRenderingEnabled(true);
                request = requestBuilder.build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(draweeView.getController())
                        .build();
                draweeView.setController(controller);

            }else{
                String imageUrl = currentPicture.getfile().getAbsolutePath();

                // A bare absolute path is not a URI Fresco can load, so it is wrapped as a
                // file-scheme URI first.
                Uri data = new Uri.Builder().scheme("file").path(imageUrl).build();
                ImageRequest request = null;
                ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(data).setProgressiveRenderingEnabled(true);
                request = requestBuilder.build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(draweeView.getController())
                            .build();
                draweeView.setController(controller);
            }

            // The photo area's size and offset come from size 0, color 0 as strings and are parsed
            // with Integer.parseInt, which throws on non-numeric values.
            String w = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getWidth();
            String h = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getHeight();
            String x = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getX();
            String y = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getY();

            DisplayMetrics displaymetrics = new DisplayMetrics();
            PrintShopEditedPhotoActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;


            float scale = getResources().getDisplayMetrics().density;

            int bottom_bar_height = (int) (120 * scale) + height * 25;

            // template dimensions are given for a 320 px wide layout
            if(merchantType == Utilities.MerchantType.Photo4RAND5R.ordinal()){

                // width/320 is integer division: on a 1080 px screen the factor is 3, so a w of
                // "100" gives 300 px and a y of "50" gives 150 - 36 = 114 px top margin. On a 720
                // px screen the factor truncates to 2.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width/320), Integer.parseInt(h) * (width/320) );
                params.leftMargin = Integer.parseInt(x) * (width/320) ;
                params.topMargin = Integer.parseInt(y) * (width/320) - (width/320 * 12)  ;
                draweeView.setLayoutParams(params);
            }



            // The view is both added to the container and returned as the page key, which
            // destroyItem removes and isViewFromObject compares by identity.
            container.addView(v);

            return v;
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
