package com.garsanor.dropp;

import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garsanor.dropp.Adapter.AlbumsListAdapter;
import com.garsanor.dropp.Adapter.ColorGridAdapter;
import com.garsanor.dropp.Adapter.SizeGridAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class PrintShopCreatePhoneCoverActivity extends BaseActivity {

    /**
     * None closes every bottom panel and resets all four tabs. Each other value opens one panel.
     */
    public enum BottomBar {
        None,
        MyAlbum,
        MyCollection,
        Gallery,
        Illustrations
    }

    public Utilities utility;
    public User currentUser;

    Button btn_color;
    Button btn_size;
    Button btn_gallary;
    Button btn_illustration;
    Button btnCheckout;
    TextView txt_myalbum;
    TextView txt_mycollection;
    TextView txt_gallery;
    TextView txt_illustrations;

    ImageView img_bottom_1;
    ImageView img_bottom_2;
    ImageView img_bottom_3;
    ImageView img_bottom_4;

    TwoWayView gridview_color;
    TwoWayView gridview_size;
    TwoWayView gridview_illistration;

    TextView txt_points;
    TextView txt_price;
    TextView txt_quantity_count;

    RelativeLayout rl_quantity;

    LinearLayout llListviewShow;
    GridView gridviewpictures;
    LinearLayout llgridviewShow;
    LinearLayout llbotbar;
    /**
     * Starts at 1 and only the plus and minus handlers change it.
     */
    int quantity = 1;

    /**
     * Static, so it must be assigned before this activity is used. It is handed on to
     * PrintShopItemDetailActivity the same way.
     */
    public static MerchandDetail merchandDetail;
    /**
     * Both indices start at 0, the first size key and the first colour entry under it. They are
     * used directly as list indices, so they must stay in range of the current merchandDetail.
     */
    int keyPostion = 0;
    int colorPostion = 0;

    boolean isMyAlbumOpen = false;
    boolean isMyCollectionOpen = false;
    boolean isGalleryOpen = false;
    boolean isIllustrationsOpen = false;

    private AlbumsListAdapter albumArrayAdapter;
    private List<Album> albums = new ArrayList<Album>();

    String _orignalImageUrl = "";

    /**
     * Rebuilds the colour strip from the entries under the size at keyPostion, so keyPostion must
     * already point at the chosen size. The position is passed as the highlighted item and
     * scrolled into view.
     */
    public void setColor(int position) {
        ArrayList<String> colors = new ArrayList<String>();
        for (int i = 0; i < merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().size(); i++) {
            colors.add(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(i).getColor());
        }

        // Setting this is what counts as choosing a colour for btnNextClick and btnCheckOutClick.
        this._isColorSelected = true;
        ColorGridAdapter colorGridAdapter = new ColorGridAdapter(this, colors, position);
        this.gridview_color.setAdapter(colorGridAdapter);
        this.gridview_color.smoothScrollToPosition(position);
    }

    /**
     * Lists the size keys in the order getSizesWithDetailKey returns them, with the item at
     * position highlighted. Calling this marks the size as chosen.
     */
    public void setSize(int position) {
        ArrayList<String> keys = new ArrayList<String>();
        for (int i = 0; i < merchandDetail.getSizesWithDetailKey().size(); i++) {
            keys.add(merchandDetail.getSizesWithDetailKey().get(i).getKey());
        }

        this._isSizeSelected = true;
        SizeGridAdapter sizeGridAdapter = new SizeGridAdapter(this, keys, position);
        this.gridview_size.setAdapter(sizeGridAdapter);
    }

    // Selection flags
    boolean _isColorSelected = false;
    boolean _isSizeSelected = false;
    boolean _isImageSelected = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_detail, menu);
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
    public void onBackPressed() {
        // While any bottom panel is open, back closes the panel instead of leaving the screen.
        if (isGalleryOpen || isMyCollectionOpen || isMyAlbumOpen || isIllustrationsOpen) {

            setBottomButton(BottomBar.None);

        } else {
            this.finish();
        }
    }

	/*
	 * Button Click
	 */

    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        // With the quantity step showing, back returns to customising and restores the checkout
        // button. Otherwise it finishes the activity.
        if (rl_quantity.getVisibility() == View.VISIBLE) {
            rl_quantity.setVisibility(View.GONE);
            btnCheckout.setVisibility(View.VISIBLE);
        } else {
            this.finish();
        }
    }

    public void backtoCustomize(View v) {
        if (rl_quantity.getVisibility() == View.VISIBLE) {
            rl_quantity.setVisibility(View.GONE);
            btnCheckout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-None value only sets its own tab's icon, colour and open flag and never clears the
     * others. Callers pass None first so that only one tab is highlighted and open.
     */
    public void setBottomButton(BottomBar bottomBar) {
        if (bottomBar == BottomBar.MyAlbum) {
            img_bottom_1.setBackgroundResource(R.drawable.myalbum_click);
            txt_myalbum.setTextColor(Color.parseColor("#0F75BC"));
            isMyAlbumOpen = true;
            llListviewShow.setVisibility(View.VISIBLE);
            llgridviewShow.setVisibility(View.INVISIBLE);
            llbotbar.setVisibility(View.VISIBLE);
            llListviewShow.bringToFront();

            llListviewShow.invalidate();

            getlistOfMyAlbums();
        } else if (bottomBar == BottomBar.MyCollection) {
            img_bottom_2.setBackgroundResource(R.drawable.mycollection_click);
            txt_mycollection.setTextColor(Color.parseColor("#0F75BC"));
            isMyCollectionOpen = true;
            llListviewShow.setVisibility(View.VISIBLE);
            llgridviewShow.setVisibility(View.INVISIBLE);
            llbotbar.setVisibility(View.VISIBLE);
            llListviewShow.bringToFront();
            llListviewShow.invalidate();

            getlistOfContributedPictures();
        } else if (bottomBar == BottomBar.Gallery) {
            img_bottom_3.setBackgroundResource(R.drawable.gallery_click);
            txt_gallery.setTextColor(Color.parseColor("#0F75BC"));
            isGalleryOpen = true;
            llListviewShow.setVisibility(View.INVISIBLE);
            llgridviewShow.setVisibility(View.VISIBLE);
            gridviewpictures.setVisibility(View.VISIBLE);
            llbotbar.setVisibility(View.VISIBLE);
            llgridviewShow.bringToFront();
            llgridviewShow.invalidate();

            getGalleryPictures();
        } else if (bottomBar == BottomBar.Illustrations) {
            img_bottom_4.setBackgroundResource(R.drawable.gorilla_click);
            txt_illustrations.setTextColor(Color.parseColor("#0F75BC"));
            isIllustrationsOpen = true;
            llListviewShow.setVisibility(View.INVISIBLE);
            llgridviewShow.setVisibility(View.VISIBLE);
            llbotbar.setVisibility(View.VISIBLE);
            llgridviewShow.bringToFront();
            llgridviewShow.invalidate();
            getIllustrations();
        } else {
            img_bottom_1.setBackgroundResource(R.drawable.myalbum);
            img_bottom_2.setBackgroundResource(R.drawable.mycollection);
            img_bottom_3.setBackgroundResource(R.drawable.gallery);
            img_bottom_4.setBackgroundResource(R.drawable.gorilla);
            isMyAlbumOpen = false;
            isMyCollectionOpen = false;
            isGalleryOpen = false;
            isIllustrationsOpen = false;
            llListviewShow.setVisibility(View.INVISIBLE);
            llgridviewShow.setVisibility(View.INVISIBLE);
            llbotbar.setVisibility(View.INVISIBLE);

            txt_myalbum.setTextColor(Color.parseColor("#AA808080"));
            txt_mycollection.setTextColor(Color.parseColor("#AA808080"));
            txt_gallery.setTextColor(Color.parseColor("#AA808080"));
            txt_illustrations.setTextColor(Color.parseColor("#AA808080"));
        }
    }

    public void btnMyAlbumClick(View v) {
        // A second tap on the open tab closes the panel instead of reloading it.
        if (isMyAlbumOpen) {
            setBottomButton(BottomBar.None);
        } else {
            // None must come first: without it the previously open tab would keep its flag and
            // highlight.
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.MyAlbum);
        }
    }

    public void btnMyCollectionClick(View v) {
        if (isMyCollectionOpen) {
            setBottomButton(BottomBar.None);
        } else {
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.MyCollection);
        }
    }

    public void btnGalleryClick(View v) {
        if (isGalleryOpen) {
            setBottomButton(BottomBar.None);
        } else {
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.Gallery);
        }
    }

    public void btnIllustrationsClick(View v) {
        if (isIllustrationsOpen) {
            setBottomButton(BottomBar.None);
        } else {
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.Illustrations);
        }
    }

    public void btnCloseBottomBar(View v) {
        setBottomButton(BottomBar.None);
    }

    public void btnOpenPhotoClick(View v) {
        setBottomButton(BottomBar.None);
        setBottomButton(BottomBar.Gallery);
    }

    public void btnSizeClick(View v) {
        gridview_size.setVisibility(View.VISIBLE);
        gridview_color.setVisibility(View.INVISIBLE);
        gridview_illistration.setVisibility(View.INVISIBLE);

        btn_size.setTextColor(getApplication().getResources().getColor(R.color.black));
        btn_color.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
        btn_gallary.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
        btn_illustration.setTextColor(getApplication().getResources().getColor(R.color.gray_text));

        setBottomButton(BottomBar.None);
    }

    public void btnColorClick(View v) {
        gridview_size.setVisibility(View.INVISIBLE);
        gridview_color.setVisibility(View.VISIBLE);
        gridview_illistration.setVisibility(View.INVISIBLE);

        btn_size.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
        btn_color.setTextColor(getApplication().getResources().getColor(R.color.black));
        btn_gallary.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
        btn_illustration.setTextColor(getApplication().getResources().getColor(R.color.gray_text));

        setBottomButton(BottomBar.None);
    }

    public void btnIllustrationClick(View v) {
        gridview_size.setVisibility(View.INVISIBLE);
        gridview_color.setVisibility(View.INVISIBLE);
        gridview_illistration.setVisibility(View.VISIBLE);

        btn_size.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
        btn_color.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
        btn_gallary.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
        btn_illustration.setTextColor(getApplication().getResources().getColor(R.color.black));
        getIllustrationForTowWay();
    }

    public void btnNextClick(View v) {
        // All three choices are required. Size and colour are marked only by setSize and setColor,
        // so the flags stay false until those run.
        if (_isImageSelected && _isColorSelected && _isSizeSelected) {
            rl_quantity.setVisibility(View.VISIBLE);
            btnCheckout.setVisibility(View.INVISIBLE);
        } else {
            Toast.makeText(getApplicationContext(), "Please select Size, Color and Picture to continue.", Toast.LENGTH_LONG).show();
        }
    }

    public void btnQuantityClick(View v) {
        setBottomButton(BottomBar.None);
    }

    /**
     * Increments quantity with no upper bound, then recomputes the quantity, price and points
     * labels for the current size and colour.
     */
    public void btnQuantityAddClick(View v) {
        quantity++;
        txt_quantity_count.setText(Integer.toString(quantity));

        DecimalFormat formatter = new DecimalFormat("#,###,###");
        // Unit points come from the size at keyPostion and the colour at colorPostion, then are
        // multiplied by quantity. The "#,###,###" pattern groups thousands and shows no decimals,
        // so 1500 points at quantity 3 gives "4,500pts".
        String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()) * quantity);
        // The price text must be a whole number for Integer.parseInt, or it throws
        // NumberFormatException. Points may be decimal because they go through Double.parseDouble.
        // For example, "25" at quantity 3 gives "MYR75".
        int price = Integer.parseInt(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice()) * quantity;

        txt_price.setText("MYR" + price);
        txt_points.setText(points + "pts");

    }

    /**
     * Quantity never drops below 1, so a tap at 1 changes nothing, not even the labels.
     */
    public void btnQuantityMinusClick(View v) {
        if (quantity > 1) {
            quantity--;
            txt_quantity_count.setText(Integer.toString(quantity));

            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()) * quantity);
            int price = Integer.parseInt(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice()) * quantity;

            txt_price.setText("MYR" + price);
            txt_points.setText(points + "pts");

        }
    }

    public void btnDetailClick(View v) {
        Intent myIntent = new Intent(PrintShopCreatePhoneCoverActivity.this, PrintShopItemDetailActivity.class);
        // The detail screen reads this static field, so it is assigned before startActivity.
        PrintShopItemDetailActivity.merchandDetail = merchandDetail;
        startActivity(myIntent);
    }

    public void btnEditedImage(View v) {
        EditedImage();
    }

    private void EditedImage() {
        // An edited original image takes priority. A null or empty URL falls back to the
        // transparent print image.
        if (_orignalImageUrl != null && !_orignalImageUrl.equals("")) {

            imageEditingSetup();
        } else {

            // The fallback runs only if this file exists. If it does not, the tap does nothing.
            File file = new File("/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png");
            if (file.exists()) {
                String imageUrlTransparent = ("/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png");
                imageEditingSetupForTransparet(imageUrlTransparent);

            }
        }

    }

    public void btnCheckOutClick(View v) {
        // Uses the same three-flag check as btnNextClick before starting the upload task.
        if (_isImageSelected && _isColorSelected && _isSizeSelected) {
            new AsyncTaskLoadImage().execute("");
        } else {
            Toast.makeText(getApplicationContext(), "Please select Size, Color and Picture to continue.", Toast.LENGTH_LONG).show();
        }
    }

	/*
	 * Get Album List
	 */

    public void getlistOfMyAlbums() {
        if (Global.isConnected()) {
            // Cleared before the request, so the list stays empty until a response arrives, and
            // stays empty if no request is sent.
            albums.clear();
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            client.get("https://api.app.example/v2/album/?user_id=" + currentUser.userId,
                    new AsyncHttpResponseHandler() {

                        // Creates the shared Utilities object lazily and shows the loader before
                        // the request goes out.
                        @Override
                        public void onStart() {
                            // called before request is started
                            if (utility == null) {
                                utility = new Utilities();
                            }
                            utility.addLoader(PrintShopCreatePhoneCoverActivity.this);
                        }

                        @Override
                        public void onSuccess (int statusCode, Header[]headers, byte[] response){
                            // A null body leaves the list empty and skips the adapter refresh.
                            if (response != null) {
                                String sResponse = new String(response);

                                try {
                                    JSONArray mainObject = new JSONArray(sResponse);
                                    @SuppressWarnings("rawtypes")
                                    WeakHashMap<Object, WeakReference> map = new WeakHashMap<Object, WeakReference>();
                                    @SuppressWarnings("rawtypes")
                                    WeakHashMap<Object, WeakReference> secondaryMap = new WeakHashMap<Object, WeakReference>();
                                    // Traverse albums Json
                                    for (int i = 0; i < mainObject.length(); i++) {
                                        JSONObject dicAlbum = mainObject.getJSONObject(i);

                                        // Creating album object by passing whole album json
                                        Album album = new Album(dicAlbum);
                                        albums.add(album);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs even after a JSONException. Albums parsed before the bad
                                // entry stay in the list and are shown.
                                albumArrayAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure (int statusCode, Header[]headers, byte[] errorResponse, Throwable e){
                            // called when the request fails
                            if (errorResponse != null) {
                                String sResponse = new String(errorResponse);
                            }
                            // Sorts failures by exception class name or message text. SSL errors
                            // and timeouts count as weak internet, an unknown host counts as no
                            // internet, and anything else gets a generic retry message.
                            if ((e.getClass().getName().equals("javax.net.ssl.SSLException"))
                                    || (e.getClass().getName().equals("java.net.SocketTimeoutException"))
                                    || (e.getLocalizedMessage().contains("timed out"))) {
                                Global.ShowToastWeakInternet();
                            } else if (e.getLocalizedMessage().contains("UnknownHostException")) {
                                Global.ShowToastNoInternet();
                            } else {
                                Global.ShowToast("Oops, Please try again");
                            }
                        }

                        @Override
                        public void onFinish () {
                            // called when response completed
                            if (utility != null) {
                                // onFinish follows both success and failure, so the loader from
                                // onStart is always removed.
                                utility.removeLoader();
                            }
                        }
                    });
        } else {
            Global.ShowToastNoInternet();
        }
    }
}
