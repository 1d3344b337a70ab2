/*
 * Lets the user fill a list of photo slots for a printed item, checks that enough slots have
 * pictures, then loads each chosen photo and passes everything to the billing screen. onCreate
 * reads the item from MerchandDetail, seeds the list and shows the first size's price and points.
 * A local broadcast receiver, registered only between onResume and onPause, grows or shrinks the
 * list, and onActivityResult fills slots from picker and editor results. The last list entry is
 * left out of every selection check and out of the loading task. Checkout runs
 * AsyncTaskLoadMultiImage, which hands bitmaps, per-slot quantities and the first size's details
 * to BillingInfoActivity through its static fields.
 */
package com.garsanor.dropp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsanor.dropp.Adapter.PrintBadgeListAdapter;
import com.garsanor.dropp.Model.Badges;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.SizesWithDetail;
import com.garsanor.dropp.Model.SizesWithDetailKey;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PrintShopBadgeActivity extends BaseActivity {

    TextView Title;
    TextView txt_points,txt_price;
    Button btnCheckout;
    public User currentUser;
    /**
     * Slot that an editor result overwrites in onActivityResult; it is static and must point at
     * the edited slot before the editor returns.
     */
    public static int _edit_photo_index = 0;
    public Utilities utility;
    ListView listView_badge;
    PrintBadgeListAdapter printBadgeListAdapter;
    List<Badges> badges;
    /**
     * The loaded item, its type and its required photo count are held in public static fields, so
     * other classes can read them without this instance.
     */
    public static int merchantType;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    public static MerchandDetail merchandDetail ;
    public static int photo_quanity;
    RelativeLayout rl_quantity;
    /**
     * These request codes tell picker results apart from editor results in onActivityResult.
     */
    int REQUEST_CODE_IMAGE_SELECT = 100;
    int REQUEST_CODE_IMAGE_EDIT = 101;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_shop_badge);
        utility = new Utilities();
        currentUser = User.getUser(PrintShopBadgeActivity.this);


        merchandDetail = MerchandDetail.getMerchandDetail(this);
        merchantType = merchandDetail.getMerchantType();
        photo_quanity = merchandDetail.getPhoto_quanity();

        // Global count of added slots, reset to 1 here and raised by each add broadcast; both Next
        // and checkout compare it against photo_quanity.
        Global.total_badge_quanity = 1;

        // The list starts with two blank entries; because the last entry is always skipped, only
        // the first one counts as a real slot.
        badges = new ArrayList<>();
        badges.add(new Badges());
        badges.add(new Badges());


        txt_points = (TextView) findViewById(R.id.txt_points);
        txt_price = (TextView) findViewById(R.id.txt_price);
        btnCheckout = (Button) findViewById(R.id.btnCheckout);
        rl_quantity = (RelativeLayout) findViewById(R.id.rl_quantity);
        rl_quantity.setVisibility(View.GONE);
        Title = (TextView) findViewById(R.id.Title);



        // Points arrive as a string, are parsed as a double and are formatted with grouping, so
        // "12500" shows as "12,500pts". This line and the price line both need at least one size
        // key holding at least one detail.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPoints()));


        txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPrice());
        txt_points.setText(points + "pts");
        Title.setText(merchandDetail.getName());

        listView_badge = (ListView) findViewById(R.id.listView_badge);

        listView_badge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });

        // The adapter gets the shared badges list, so later edits to it appear after
        // notifyDataSetChanged.
        printBadgeListAdapter = new PrintBadgeListAdapter(PrintShopBadgeActivity.this, badges, listView_badge, photo_quanity, merchandDetail, merchantType);
        listView_badge.setAdapter(printBadgeListAdapter);
        printBadgeListAdapter.notifyDataSetChanged();

        // The receiver must be created here, before onResume registers it.
        setBroadCast();

        Global.isLoadGallary = true;

    }


    @Override
    public void onResume() {
        super.onResume();

        // Add and delete messages on this action are received only while the screen is in the
        // foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("com.garsanor.dropp.add_new_badge"));
    }

    @Override
    public void onPause() {
        // This unregisters the receiver registered in onResume, so the two calls stay paired.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_detail, menu);
        // Returning false means the inflated menu is not shown.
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

    @Override
    public void onBackPressed() {

        // Back first closes the quantity panel and restores the checkout button; the screen is
        // finished only when the panel is already hidden.
        if (rl_quantity.getVisibility() == View.VISIBLE) {

            rl_quantity.setVisibility(View.GONE);
            btnCheckout.setVisibility(View.VISIBLE);

        } else
            finish();
    }

    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);

        if (rl_quantity.getVisibility() == View.VISIBLE) {

            rl_quantity.setVisibility(View.GONE);
            btnCheckout.setVisibility(View.VISIBLE);

        } else

            finish();
    }

    public void btnNextClick(View v) {

        // The count is checked first: with photo_quanity 3 and two adds (count 1 + 2 = 3) it
        // passes. The item name decides whether the message says badges or coaster.
        if (Global.total_badge_quanity < photo_quanity) {

            if (merchandDetail.getName().toLowerCase().contains("badges")) {

                Global.ShowToast("Please add at least " + photo_quanity + " badges to order");

            }else{

                Global.ShowToast("Please add at least " + photo_quanity + " coaster to order");
            }
        } else {
            boolean isSelected = true;
            // Every entry except the last must have a picture; a single empty one keeps the
            // quantity panel closed.
            for (Badges bag : badges.subList(0, badges.size() - 1)) {
                if (bag.getIsPictureSelected() == false) {
                    isSelected = false;
                }
            }
            if (!isSelected) {
                Toast.makeText(getApplicationContext(), "Please select photo to continue.", Toast.LENGTH_LONG).show();
            } else {
                // While the panel is open the checkout button is INVISIBLE, so it keeps its place
                // in the layout.
                rl_quantity.setVisibility(View.VISIBLE);
                btnCheckout.setVisibility(View.INVISIBLE);
            }

        }


    }

    /**
     * Closes the quantity panel without leaving the screen, and does nothing if the panel is
     * already hidden.
     */
    public void backtoCustomize(View v){
        if (rl_quantity.getVisibility() == View.VISIBLE) {

            rl_quantity.setVisibility(View.GONE);
            btnCheckout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Only successful results are handled; a cancelled picker or editor leaves the list
        // unchanged.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_IMAGE_SELECT) {

                if (data.hasExtra("pictures")) {
                    int index = 0;
                    // Only the first returned picture is used. A path containing "http" in any
                    // case is stored as a web URL with false; any other path is stored as a local
                    // file path with true. Both are marked as selected.
                    String[] pics = data.getExtras().getStringArray("pictures");
                    String path = pics[0];
                    Badges badges1 = null;
                    if (path.toLowerCase().contains("http"))
                        badges1 = new Badges(path, false, "", true);
                    else
                        badges1 = new Badges("", true, path, true);


                    if (badges1 != null) {
                        // With "pic_index" the slot at that position is replaced. Without it the
                        // entry goes in before the last, always excluded, entry and index stays 0,
                        // so the list scrolls back to the top.
                        if (data.hasExtra("pic_index")) {
                            index = data.getExtras().getInt("pic_index");
                            badges.set(index, badges1);
                        } else
                            badges.add(badges.size() - 1, badges1);


                        // The index is copied into a final local so the runnable can read it.
                        final int finalIndex = index;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The adapter is rebuilt and reattached, which resets the list; it
                                // then scrolls to the replaced slot, or to the top after an
                                // insert.
                                printBadgeListAdapter = new PrintBadgeListAdapter(PrintShopBadgeActivity.this, badges, listView_badge, photo_quanity, merchandDetail, merchantType);
                                listView_badge.setAdapter(printBadgeListAdapter);
                                printBadgeListAdapter.notifyDataSetChanged();

                                listView_badge.smoothScrollToPosition(finalIndex);

                            }
                        });

                    }

                }

            } else if (requestCode == REQUEST_CODE_IMAGE_EDIT) {



                // The editor returns its output as a Uri, and only the Uri's path is kept. The
                // entry is therefore treated as a local file and replaces the slot at
                // _edit_photo_index.
                Uri editedImageUri = data.getData();

                String _orignalImageUrl = editedImageUri.getPath();


                Badges badges1 = new Badges("", true, _orignalImageUrl, true);



                badges.set(_edit_photo_index, badges1);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        printBadgeListAdapter = new PrintBadgeListAdapter(PrintShopBadgeActivity.this, badges, listView_badge, photo_quanity, merchandDetail, merchantType);
                        listView_badge.setAdapter(printBadgeListAdapter);
                        printBadgeListAdapter.notifyDataSetChanged();
                    }
                });


            }

        }

    }

    public void btnCheckOutClick(View v) {


        // Selection is worked out before the count here, but the count message still takes
        // priority over the selection message.
        boolean isSelected = true;


        for (Badges bag : badges.subList(0, badges.size() - 1)) {
            if (bag.getIsPictureSelected() == false) {
                isSelected = false;
            }
        }


        if (Global.total_badge_quanity < photo_quanity) {

            if (merchandDetail.getName().toLowerCase().contains("badges")) {

                Global.ShowToast("Please add at least " + photo_quanity + " badges to order");

            }else{

                Global.ShowToast("Please add at least " + photo_quanity + " coaster to order");
            }
        } else {

            if (isSelected) {

                // Loading runs on a background thread while the loader is shown.
                new AsyncTaskLoadMultiImage().execute("");

            }
            else
                Toast.makeText(getApplicationContext(), "Please select photo to continue.", Toast.LENGTH_LONG).show();

        }

    }

    public void btnDetailClick(View v) {
        Intent myIntent = new Intent(this, PrintShopItemDetailActivity.class);
        // The detail screen reads its item from this static field, so the field is set before the
        // screen starts.
        PrintShopItemDetailActivity.merchandDetail = merchandDetail;
        startActivity(myIntent);
    }




    /**
     * Builds one bitmap per slot, except the last, in slot order; shows a loader for the duration
     * and then opens billing with the results.
     */
    public class AsyncTaskLoadMultiImage extends AsyncTask<String, String, ArrayList<Bitmap>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (utility == null)
                utility = new Utilities();

            // This loader is removed in onPostExecute once billing has started.
            utility.addLoader(PrintShopBadgeActivity.this);
        }


        @Override
        protected ArrayList<Bitmap> doInBackground(String... param) {


            ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

            // The shared list is read from the worker thread. A null bitmap is still added, so
            // each bitmap position matches its slot and the quantities built later.
            for (Badges multipleImage : badges.subList(0, badges.size() - 1)) {

                Bitmap bitmap = null;


                if (multipleImage.getIsFromFile()) {

                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();


                    // An inSampleSize of 2 decodes at half width and half height, so a 4000x3000
                    // file becomes 2000x1500.
                    bmOptions.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeFile(multipleImage.getFilePath(), bmOptions);
                    bitmaps.add(bitmap);

                } else {

                    HttpURLConnection connection = null;
                    InputStream input = null;
                    try {
                        URL url = new URL(multipleImage.getPictureURL());
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        input = connection.getInputStream();

                        bitmap = BitmapFactory.decodeStream(input);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs in finally, so the stream and connection are released even when the
                        // connection or decoding throws.
                        Utilities.closeConnection(input, connection);
                    }
                    bitmaps.add(bitmap);

                }

            }


            return bitmaps;
        }


        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmap) {
            // downloaded bitmaps arrive here

            ArrayList<Bitmap> orignal_image = new ArrayList<Bitmap>(bitmap);
            ArrayList<Bitmap> ref_image = new ArrayList<Bitmap>();
            ArrayList<String> quantities = new ArrayList<String>();

            // ref_image and quantities are built in the same slot order as the bitmaps, so index i
            // refers to the same slot in all three lists.
            for (Badges multipleImage : badges.subList(0, badges.size() - 1)) {
                ref_image.add(multipleImage.getImg_ref());
                quantities.add(String.valueOf(multipleImage.getQuantity_count()));
            }


            Intent myIntent = new Intent(PrintShopBadgeActivity.this, BillingInfoActivity.class);

            // BillingInfoActivity takes its input through static fields, so all of them are set
            // before startActivity. Size, price, points, colour and pk come from the first size
            // key's first detail, and the quantity is the global slot count.
            BillingInfoActivity.merchandDetail = merchandDetail;
            BillingInfoActivity.pk = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPk();
            BillingInfoActivity.ref_image = ref_image;
            BillingInfoActivity.orignal_image = orignal_image;
            BillingInfoActivity.name = merchandDetail.getName();
            BillingInfoActivity.quantity = Global.total_badge_quanity;
            BillingInfoActivity.price = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPrice();
            BillingInfoActivity.points = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPoints();
            BillingInfoActivity.size = merchandDetail.getSizesWithDetailKey().get(0).getKey();
            BillingInfoActivity.color = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getColor();
            BillingInfoActivity.quantity_for_multiple_items = quantities;
            BillingInfoActivity.isMultipleItems = true;
            BillingInfoActivity.merchandType = Utilities.MerchantType.Badges.ordinal();

            startActivity(myIntent);

            // The loader is removed only after the billing screen has been started.
            if (utility != null)
                utility.removeLoader();
        }
    }

    public void setBroadCast(){


        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A single message may carry both flags; the add is handled first.
                boolean isAdd = intent.getBooleanExtra("isAdd", false);
                boolean isDelete = intent.getBooleanExtra("isDelete", false);

                if (isAdd) {

                    runOnUiThread(new Runnable() {
                        public void run() {

                            // An add appends a blank entry at the end of the list and raises the
                            // global count.
                            badges.add(new Badges());
                            Global.total_badge_quanity++;
                            printBadgeListAdapter.notifyDataSetChanged();


                        }
                    });
                }
                if(isDelete){

                    // Index 0 is never removed. A message without an index gives -1, which the
                    // inner check skips.
                    final int index  = intent.getIntExtra("index", -1);
                    if(index!=0) {

                        runOnUiThread(new Runnable() {
                            public void run() {

                                if (index >= 0) {
                                    badges.remove(index);
                                    printBadgeListAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }
        };

    }

}
