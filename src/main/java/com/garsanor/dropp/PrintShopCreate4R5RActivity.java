/*
 * An activity that lists the photos in the static pictures list for a 4R/5R print order, shows the
 * price and points for a size entry, and lets the user edit one photo in an image editor by
 * double-tapping it or pressing a button. Each picture becomes a MultipleImage at the same index
 * in _multipleImage, and currentIndex ties an editor result back to its slot in both lists.
 * Checkout clears every entry's reference image and rebuilds the list adapter. loadReference then
 * polls on the UI thread, scrolling the list until every entry has a reference image.
 * AsyncTaskLoadMultiImage then hands the images and the chosen size details to BillingInfoActivity
 * through its static fields. Callers must set pictures before starting the activity, because
 * onCreate iterates it directly.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;
import com.garsanor.dropp.Adapter.PrintShop4R5RAdapter;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.MultipleImage;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Model.SizesWithDetail;
import com.garsanor.dropp.Model.SizesWithDetailKey;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;

public class PrintShopCreate4R5RActivity extends BaseActivity{

    /**
     * Filled in by the caller before launch and indexed in parallel with _multipleImage; editor
     * results write the edited file back into the entry at currentIndex.
     */
    public static ArrayList<Picture> pictures;
    /**
     * Position of the photo being edited. A double-tap sets it, and imageEditingSetup and
     * onActivityResult read it. Because it is static it keeps its value across instances, so
     * btnEditedImage edits whatever position was last stored.
     */
    public static int currentIndex;
    boolean isColorOpen                 = false;
    boolean isSizeOpen                  = false;
    boolean isQuantityOpen              = false;
    /**
     * Starts at 1, and btnQuantityMinusClick never lowers it below 1.
     */
    int quantity                        = 1;
    /**
     * keyPostion picks the entry in getSizesWithDetailKey(), and colorPostion picks the entry
     * inside that key's getSizesWithDetail(). Nothing in this class changes them, so price,
     * points, pk, colour and size all come from index 0 of each list.
     */
    int keyPostion                      = 0;
    int colorPostion                    = 0;
    int height                          = 0;
    int width                           = 0;
    ListView lv_photos;
    /**
     * Holds the URL or absolute file path of the current photo. imageEditingSetup sets it, an
     * editor result replaces it with the edited file's path, and AsyncTaskLoadImage reads it.
     */
    String _orignalImageUrl             = "";
    /**
     * Nothing in this class sets it to true; onActivityResult passes it as the URL flag of the
     * replacement entry, and AsyncTaskLoadImage uses it to choose between download and file
     * decode.
     */
    boolean isFromUrl                   = false;
    /**
     * Created lazily by whichever step first shows the loader, so that later removeLoader calls
     * reach the same instance.
     */
    public Utilities utility;
    boolean _isColorSelected            = false;
    boolean _isSizeSelected             = false;
    Bitmap ori_image,customImageBitMap;
    TextView txt_price,txt_points,Title,txt_quantity_count,txt_PhotoNumber;
    public static int merchantType;
    Button btnCheckout;
    RelativeLayout rl_quantity;
    public User currentUser;
    /**
     * One entry per row of lv_photos, in list position order; the adapter draws from it and
     * checkout collects each entry's getImg_ref().
     */
    ArrayList<MultipleImage> _multipleImage = new ArrayList<MultipleImage>();
    public static MerchandDetail merchandDetail;
    PrintShop4R5RAdapter printShop4R5RAdapter;
    private long mLastClickTime = 0;
    /**
     * While true, pending loadReference polls do nothing; AsyncTaskLoadMultiImage sets it so the
     * polling chain stops once hand-off to billing begins.
     */
    boolean isReset = false;
    /**
     * Cursor over _multipleImage used by the reference-image walk; checkout resets it to 0.
     */
    int index = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_shop_4r_5r);
        isReset = false;
        currentUser = User.getUser(this);
        // The Fresco image pipeline is initialised here, before any list rows are built.
        Fresco.initialize(this);
        // The merchandise details are loaded from stored data through this context; the price
        // lines below assume the loaded object has at least one size key with at least one detail.
        merchandDetail  = MerchandDetail.getMerchandDetail(this);
        merchantType    = merchandDetail.getMerchantType();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        lv_photos           = (ListView)        findViewById(R.id.lv_photos);
        txt_price           = (TextView)        findViewById(R.id.txt_price);
        txt_points          = (TextView)        findViewById(R.id.txt_points);
        Title               = (TextView)        findViewById(R.id.Title);
        txt_quantity_count  = (TextView)        findViewById(R.id.txt_quantity_count);
        txt_PhotoNumber     = (TextView)        findViewById(R.id.txt_PhotoNumber);
        btnCheckout         = (Button)          findViewById(R.id.btnCheckout);
        rl_quantity         = (RelativeLayout)  findViewById(R.id.rl_quantity);
        // The quantity panel starts hidden; back, goBack and backtoCustomize close it again.
        rl_quantity.setVisibility(View.GONE);
        // The counter i records each picture's position, so entry i of _multipleImage mirrors
        // pictures[i]. For example, [url picture, file picture] gives (url, true, 0) and (absolute
        // path, false, 1).
        int i = 0;
        for (Picture pics:pictures)
        {
            if(!pics.getIsFromFile())
                _multipleImage.add(new MultipleImage(pics.getPictureURL(),true,i));
            else
                _multipleImage.add(new MultipleImage(pics.getfile().getAbsolutePath(),false,i));
            i++;
        }
        // The adapter is built here with false as its last argument; checkout rebuilds it with
        // true.
        printShop4R5RAdapter = new PrintShop4R5RAdapter(PrintShopCreate4R5RActivity.this,_multipleImage, getApplicationContext(), false);
        lv_photos.setAdapter(printShop4R5RAdapter);
        printShop4R5RAdapter.notifyDataSetChanged();
        lv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // a second tap within one second opens the editor
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    // For example, a first tap at 5.0 s stores 5.0, and a second at 5.6 s is 600
                    // ms later, so it opens that row; a second tap at 6.2 s only stores 6.2 as the
                    // new start.
                    currentIndex = position;
                    imageEditingSetup();

                    return;
                }else
                    mLastClickTime = SystemClock.elapsedRealtime();
            }
        });
        lv_photos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0
                        && pictures.size() >= 20) {
                }
            }
        });

        // Points are parsed as a double and grouped, so "1500" shows as "1,500pts". The price
        // string is shown as-is after MYR. Both use the first detail of the first size key,
        // matching keyPostion and colorPostion at 0. A non-numeric points value would throw here.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPoints()));
        txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPrice());
        txt_points.setText(points + "pts");
    }

   @Override
    public void onResume()
    {
        super.onResume();

       // The adapter is rebuilt over the same _multipleImage list so that rows changed while
       // another screen was in front, such as a finished edit, are drawn afresh.
       if(printShop4R5RAdapter != null && lv_photos != null){
           printShop4R5RAdapter = new PrintShop4R5RAdapter(PrintShopCreate4R5RActivity.this,_multipleImage, getApplicationContext(), false);
           lv_photos.setAdapter(printShop4R5RAdapter);
           printShop4R5RAdapter.notifyDataSetChanged();
       }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_detail, menu);
        // Returning false means Android does not display the inflated menu.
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
    public void onBackPressed()
    {
        // When the quantity panel is open, back closes it, shows the checkout button again and
        // redraws the list instead of leaving the screen.
        if(rl_quantity.getVisibility() == View.VISIBLE)
        {
            rl_quantity.setVisibility(View.GONE);
            btnCheckout.setVisibility(View.VISIBLE);
            printShop4R5RAdapter = new PrintShop4R5RAdapter(PrintShopCreate4R5RActivity.this,_multipleImage, getApplicationContext(), false);
            lv_photos.setAdapter(printShop4R5RAdapter);
            printShop4R5RAdapter.notifyDataSetChanged();
        }else
        {
            finish();
        }
    }

    /**
     * This does the same as onBackPressed for the on-screen back button, with a click sound first.
     */
    public void goBack(View v){
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);

        if(rl_quantity.getVisibility() == View.VISIBLE)
        {
            rl_quantity.setVisibility(View.GONE);
            btnCheckout.setVisibility(View.VISIBLE);
            printShop4R5RAdapter = new PrintShop4R5RAdapter(PrintShopCreate4R5RActivity.this,_multipleImage, getApplicationContext(), false);
            lv_photos.setAdapter(printShop4R5RAdapter);
            printShop4R5RAdapter.notifyDataSetChanged();
        }else
        {
            finish();
        }
    }

    /**
     * Quantity has no upper bound. Points are the per-unit value times quantity, so "150" at
     * quantity 3 gives 450 and shows "450pts".
     */
    public void btnQuantityAddClick(View v)
    {
        quantity = quantity+1;
        txt_quantity_count.setText(Integer.toString(quantity));
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()) * quantity);
        // getPrice() is multiplied as a decimal and keeps its own scale. For example, "12" at
        // quantity 3 shows "MYR36", and "12.00" shows "MYR36.00".
        BigDecimal price = new BigDecimal(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice()).multiply(BigDecimal.valueOf(quantity));
        txt_price.setText("MYR" + price);
        txt_points.setText(points + "pts");
    }

    /**
     * At quantity 1 the tap is ignored, so price and points stay at the single-unit values.
     */
    public void btnQuantityMinusClick(View v)
    {
        if(quantity>1)
        {
            quantity = quantity -1;
            txt_quantity_count.setText(Integer.toString(quantity));
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()) * quantity);
            BigDecimal price = new BigDecimal(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice()).multiply(BigDecimal.valueOf(quantity));
            txt_price.setText("MYR" + price);
            txt_points.setText(points + "pts");
        }
    }

    public void btnNextClick(View v)
    {
            btnCheckOutClick(v);
    }


    /**
     * This only closes the quantity panel; unlike goBack it leaves the current adapter in place.
     */
    public void backtoCustomize(View v)
    {
        if(rl_quantity.getVisibility() == View.VISIBLE)
        {
            rl_quantity.setVisibility(View.GONE);
            btnCheckout.setVisibility(View.VISIBLE);
        }
    }

    public void btnDetailClick(View v)
    {
        Intent myIntent = new Intent(this, PrintShopItemDetailActivity.class);
        // The details travel through the target's static field, which is set before startActivity.
        PrintShopItemDetailActivity.merchandDetail = merchandDetail;
        startActivity(myIntent);
    }

    public void btnEditedImage(View v)
    {
        imageEditingSetup();
    }

    /**
     * The thread and runOnUiThread hops only move work back onto the UI thread: first the loader
     * is shown, then a later UI task clears each img_ref, rebuilds the adapter with true and
     * starts the polling walk. isReset is cleared after loadReference is called, but the first
     * poll is posted from another thread. That poll can only run after this UI task returns, so it
     * already sees isReset as false.
     */
    public void btnCheckOutClick(View v)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (utility == null)
                            utility = new Utilities();
                        utility.addLoader(PrintShopCreate4R5RActivity.this);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for(MultipleImage image:_multipleImage){
                                            image.setImg_ref(null);
                                        }
                                        printShop4R5RAdapter = new PrintShop4R5RAdapter(PrintShopCreate4R5RActivity.this,_multipleImage, getApplicationContext(), true);
                                        lv_photos.setAdapter(printShop4R5RAdapter);
                                        printShop4R5RAdapter.notifyDataSetChanged();
                                        index=0;
                                        loadReference();
                                        isReset = false;
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }
        }).start();

    }
    // scrolls through the list until every item has a reference image, then goes to billing
    private void loadReference(){
        // Each call starts a thread that posts a single check to the UI thread, and that check may
        // call loadReference again. The walk therefore advances one step per posted task and never
        // blocks the UI thread while waiting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isReset){
                            // For example, with three entries where entries 0 and 1 already have
                            // references, index moves 0→1→2. At 2 the reference is still null, so
                            // the else branch scrolls to 2 and polls again until it appears, after
                            // which index becomes 3 and the hand-off starts.
                            if(index < _multipleImage.size() && _multipleImage.get(index).getImg_ref() !=null){
                                index++;
                                if(index<_multipleImage.size()){
                                    lv_photos.smoothScrollToPosition(index);
                                    loadReference();
                                }else {
                                    // The loader is removed here, and AsyncTaskLoadMultiImage adds
                                    // it again in its onPreExecute.
                                    if(utility != null)
                                        utility.removeLoader();
                                    new AsyncTaskLoadMultiImage().execute("");
                                }
                            }else{
                                // While waiting, the list scrolls one row past the current index
                                // where such a row exists, or stays on the last row.
                                if (index + 1 < _multipleImage.size())
                                    lv_photos.smoothScrollToPosition(index + 1);
                                else
                                    lv_photos.smoothScrollToPosition(index);
                                loadReference();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public class AsyncTaskReferenceImages extends AsyncTask<String,String,String>{

        boolean isLoading = true;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (utility == null)
                utility = new Utilities();
            utility.addLoader(PrintShopCreate4R5RActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            while (isLoading){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(_multipleImage.get(index).getImg_ref() !=null){
                            index++;
                            if(index<_multipleImage.size())
                                lv_photos.smoothScrollToPosition(index);
                            else
                                isLoading =false;
                        }else{
                            if (index + 1 < _multipleImage.size())
                                lv_photos.smoothScrollToPosition(index + 1);
                            else
                                lv_photos.smoothScrollToPosition(index);
                        }
                    }
                });
            }
            return "";
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            if (utility != null)
                utility.removeLoader();
            new AsyncTaskLoadMultiImage().execute("");
        }
    }

    /**
     * The final checkout step runs on the UI thread, in onPreExecute and onPostExecute.
     */
    public class AsyncTaskLoadMultiImage extends AsyncTask<String,String,ArrayList<Bitmap>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (utility == null)
                utility = new Utilities();
            utility.addLoader(PrintShopCreate4R5RActivity.this);
            // Setting isReset here makes any loadReference task still queued return without
            // acting, so the walk cannot fire a second hand-off.
            isReset = true;
        }

        @Override
        protected ArrayList<Bitmap> doInBackground(String... params) {

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmap) {

            // ref_image keeps list order, so ref_image[i] belongs to _multipleImage[i].
            ArrayList<Bitmap> ref_image = new ArrayList<Bitmap>();
            for(MultipleImage multipleImage:_multipleImage){
                ref_image.add(multipleImage.getImg_ref());
            }
            ArrayList<String> quantities = new ArrayList<String>();

            // Each photo is ordered once, so three photos give ["1","1","1"] and a total quantity
            // of 3. The quantity counter on this screen is not used here.
            for(int i=0;i< _multipleImage.size();i++)
                quantities.add(String.valueOf(1));

            // All order data goes through BillingInfoActivity's static fields, set before
            // startActivity. orignal_image is set to null because the full entries go through
            // orignal_image_items instead.
            Intent myIntent = new Intent(PrintShopCreate4R5RActivity.this, BillingInfoActivity.class);
            BillingInfoActivity.merchandDetail = merchandDetail;
            BillingInfoActivity.pk = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPk();
            BillingInfoActivity.ref_image = ref_image;
            BillingInfoActivity.orignal_image = null;
            BillingInfoActivity.orignal_image_items = _multipleImage;
            BillingInfoActivity.name = merchandDetail.getName();
            BillingInfoActivity.quantity = _multipleImage.size();
            BillingInfoActivity.price = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice();
            BillingInfoActivity.points = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints();
            BillingInfoActivity.color = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getColor();
            BillingInfoActivity.size = merchandDetail.getSizesWithDetailKey().get(keyPostion).getKey();
            BillingInfoActivity.isMultipleItems = true;
            BillingInfoActivity.quantity_for_multiple_items = quantities;

            // The merchant type is sent as the ordinal of Photo4RAND5R, not as the value loaded
            // from merchandDetail in onCreate.
            BillingInfoActivity.merchandType = Utilities.MerchantType.Photo4RAND5R.ordinal();
            startActivity(myIntent);
            if (utility != null)
                utility.removeLoader();
        }
    }

    /**
     * Loads one full image, snapshots the rl_custom_image layout as its reference, and sends this
     * single pair to billing.
     */
    public class AsyncTaskLoadImage extends AsyncTask<String,String,Bitmap>
    {
        private static final String TAG = "AsyncTaskLoadImage";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (utility == null)
                utility = new Utilities();
            utility.addLoader(PrintShopCreate4R5RActivity.this);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            // isFromUrl selects a network download; otherwise _orignalImageUrl is treated as a
            // local file path. On a failed download or decode the bitmap stays null, and
            // onPostExecute then stops the checkout and shows a message.
            if(isFromUrl)
            {
                HttpURLConnection connection = null;
                InputStream input = null;
                try {
                    URL url = new URL(_orignalImageUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    input = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(input);
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The stream and connection are passed to Utilities.closeConnection, including
                    // after a failure, where either may still be null.
                    Utilities.closeConnection(input, connection);
                }

            } else
            {
                // The options are left at their defaults, so the file is decoded at full size.
                final BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeFile(_orignalImageUrl, bmOptions);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // Returning here leaves ori_image and the billing fields as they were.
            if (bitmap == null) {
                if (utility != null)
                    utility.removeLoader();
                Global.ShowToast("Oops, Please try again");
                return;
            }

            ori_image = bitmap;
            RelativeLayout rl_custom_image = (RelativeLayout)findViewById(R.id.rl_custom_image);
            // The drawing cache is switched on only long enough to copy what the layout currently
            // shows into a separate bitmap through createBitmap, and then switched off.
            rl_custom_image.setDrawingCacheEnabled(true);
            customImageBitMap = Bitmap.createBitmap(rl_custom_image.getDrawingCache());
            rl_custom_image.setDrawingCacheEnabled(false);
            ArrayList<Bitmap> orignal_image = new ArrayList<Bitmap>();
            orignal_image.add(ori_image);
            ArrayList<Bitmap> ref_image = new ArrayList<Bitmap>();
            ref_image.add(customImageBitMap);
            ArrayList<String> quantities = new ArrayList<String>();
            // One list entry gives one quantity entry, so quantities is ["1"] and the quantity is
            // 1.
            for(int i=0;i<orignal_image.size();i++)
                quantities.add(String.valueOf(1));


            Intent myIntent = new Intent(PrintShopCreate4R5RActivity.this, BillingInfoActivity.class);
            BillingInfoActivity.merchandDetail = merchandDetail;
            BillingInfoActivity.pk = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPk();
            BillingInfoActivity.ref_image = ref_image;
            BillingInfoActivity.orignal_image = orignal_image;
            BillingInfoActivity.name = merchandDetail.getName();
            BillingInfoActivity.quantity = orignal_image.size();
            BillingInfoActivity.price = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice();
            BillingInfoActivity.points = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints();
            BillingInfoActivity.color = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getColor();
            BillingInfoActivity.size = merchandDetail.getSizesWithDetailKey().get(keyPostion).getKey();
            BillingInfoActivity.isMultipleItems = true;
            BillingInfoActivity.quantity_for_multiple_items = quantities;

            BillingInfoActivity.merchandType = Utilities.MerchantType.Photo4RAND5R.ordinal();
            startActivity(myIntent);
            if (utility != null)
                utility.removeLoader();
        }
    }


    public class AsyncTaskLoadingTest extends AsyncTask<String,String,String>
    {
        boolean isLoading = true;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (utility == null)
                utility = new Utilities();
            utility.addLoader(PrintShopCreate4R5RActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            while (isLoading){}
            return "";
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            if (utility != null)
                utility.removeLoader();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    private void imageEditingSetup(){

        // The editor input is the picture's URL when it did not come from a file, and its absolute
        // path when it did.
        Picture currentPicture = pictures.get(currentIndex);
        if(!currentPicture.getIsFromFile())
            _orignalImageUrl = currentPicture.getPictureURL();
        else
            _orignalImageUrl = currentPicture.getfile().getAbsolutePath();

        Uri imageUri    =   Uri.parse(_orignalImageUrl);
        Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
        String ext = ".jpg";
        // Any path containing ".png" anywhere selects PNG output; every other path gets JPEG with
        // a ".jpg" name.
        if(_orignalImageUrl.contains(".png"))
        {
            extention = Bitmap.CompressFormat.PNG;
            ext = ".png";
        }
        // A random UUID file name in the app's files directory gives each edit its own output
        // file. Earlier edits are not overwritten.
        String pic_name = UUID.randomUUID().toString();
        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(imageUri)
                .withOutput(Uri.parse("file://"+getFilesDir()+"/"+pic_name+ext))
                .withOutputFormat(extention)
                .withOutputSize(MegaPixels.Mp5)
                .withOutputQuality(90)
                .build();

        // 101 is the editor result handled in onActivityResult
        startActivityForResult(imageEditorIntent, 101);
    }

    private void imageEditingSetupForTransparet(String imageUrlTransparent){

        // The output is always PNG, whatever the input format, so transparency in the source is
        // kept.
        Uri imageUri    =   Uri.parse(imageUrlTransparent);

        String pic_name = UUID.randomUUID().toString();
        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(imageUri)
                .withOutput(Uri.parse("file://"+getFilesDir()+"/"+pic_name+".png"))
                .withOutputFormat(Bitmap.CompressFormat.PNG)
                .withOutputSize(MegaPixels.Mp5)
                .withOutputQuality(90)
                .build();

        startActivityForResult(imageEditorIntent, 101);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result returns before data is read, since data may then be null.
        if(resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 101:
                // The edited file's path replaces the source of the picture at currentIndex. For a
                // picture that came from a URL, this local path is stored in its URL field;
                // otherwise it becomes its file.
                final Uri editedImageUri = data.getData();
                _orignalImageUrl = editedImageUri.getPath();
                Picture currentPicture = pictures.get(currentIndex);
                if(!currentPicture.getIsFromFile())
                    currentPicture.setPictureURL(_orignalImageUrl);
                else
                    currentPicture.setFile(new File(_orignalImageUrl));


                // The row is replaced by a new entry, which carries no reference image. Its height
                // and width are zeroed and it takes the isFromUrl flag.
                MultipleImage multipleImage = new MultipleImage(_orignalImageUrl,isFromUrl,currentIndex);
                multipleImage.setImageHeight(0);
                multipleImage.setImageWidth(0);

                _multipleImage.set(currentIndex,multipleImage);
                pictures.set(currentIndex, currentPicture);
                printShop4R5RAdapter.notifyDataSetChanged();
                break;
            case 103:

                // Only the first returned path is used, and it replaces the photo path of the
                // entry at currentIndex in place.
                if (data.hasExtra("pictures"))
                {
                    String[] pics = data.getExtras().getStringArray("pictures");
                    if(pics != null && pics.length > 0)
                    {
                        String img_path = pics[0];
                        MultipleImage picture = _multipleImage.get(currentIndex);
                        picture.setPhotoPath(img_path);
                        picture.setImageHeight(0);
                        picture.setImageWidth(0);

                        // Any path that contains the text "http" anywhere is marked as a URL; all
                        // others are treated as local files.
                        if(img_path.contains("http"))
                            picture.setIsUrl(true);
                        else
                            picture.setIsUrl(false);

                        _multipleImage.set(currentIndex,picture);
                    }
                }
                printShop4R5RAdapter.notifyDataSetChanged();
                break;
            case 104:

                // Every returned path is appended as a new entry at the end of the list, with
                // zeroed size and a URL flag decided the same way as in the single-replace case.
                if (data.hasExtra("pictures"))
                {
                    String[] pics = data.getExtras().getStringArray("pictures");
                    if(pics != null && pics.length > 0)
                    {
                        for (int i = 0;i < pics.length;i++)
                        {
                            String img_path = pics[i];
                            MultipleImage picture = new MultipleImage();
                            picture.setPhotoPath(img_path);
                            picture.setImageHeight(0);
                            picture.setImageWidth(0);

                            if(img_path.contains("http"))
                                picture.setIsUrl(true);
                            else
                                picture.setIsUrl(false);

                            _multipleImage.add(picture);
                        }
                    }
                }
                printShop4R5RAdapter.notifyDataSetChanged();
                break;
        }
    }
}
