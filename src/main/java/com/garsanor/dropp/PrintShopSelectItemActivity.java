/*
 * Lists the purchasable variants of a stored merchandise type and forwards the chosen variant to
 * the screen that customizes it. onCreate loads the user and the MerchandiseType from storage and
 * shows a shimmer placeholder list. It then calls getMerchandiseDetail, whose asynchronous success
 * callback parses the nested JSON into one MerchandDetail per top-level key. That callback fills
 * keys and _merchandDetail, then setDetails swaps in the real adapter. Row clicks and
 * gotoCustomization both look up the chosen MerchandDetail through keys and _postion, and pass it
 * to the next activity through that activity's static fields, which must be assigned before
 * startActivity.
 */
package com.garsanor.dropp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsanor.dropp.Adapter.PrintShopDetailItemAdapter;
import com.garsanor.dropp.Adapter.PrintShopDetailItemAdapterWithShimmerEffect;
import com.garsanor.dropp.Model.Dimensions;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.MerchandiseType;
import com.garsanor.dropp.Model.SizesWithDetail;
import com.garsanor.dropp.Model.SizesWithDetailKey;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.FabricAnalytic;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PrintShopSelectItemActivity extends BaseActivity {

    public User currentUser;
    public Utilities utility;
    /**
     * Index into keys of the last clicked row. The click listener sets it and gotoCustomization
     * reads it; it stays 0 until a row is clicked.
     */
    int _postion = 0;
    /**
     * Loaded in onCreate from storage; the request URL, the title and setDetails all read it.
     */
    public static MerchandiseType merchandiseType;
    private TextView txt_title;
    /**
     * Maps each top-level key of the response to the MerchandDetail parsed from it; filled only in
     * onSuccess.
     */
    Map<String, MerchandDetail> _merchandDetail;
    /**
     * Holds the raw JSON text of each top-level response value, keyed the same way as
     * _merchandDetail.
     */
    private Map<String, Object> objectItems = new HashMap<String, Object>();
    /**
     * Top-level response keys in arrival order; setDetails reverses them and puts an empty key in
     * front, so list row positions index straight into this list.
     */
    ArrayList<String> keys = new ArrayList<>();
    /**
     * Ordinal of a Utilities.MerchantType value, compared against the enum ordinals to choose the
     * next screen.
     */
    public static int merchantType;
    ListView listview_item;
    PrintShopDetailItemAdapter printShopDetailItemAdapter;
    PrintShopDetailItemAdapterWithShimmerEffect printShopDetailItemAdapterWithShimmerEffect;
    int height = 0;
    int width = 0;
    /**
     * Slide image URLs taken from merchandiseType in setDetails; read by the list adapter and by
     * CustomPagerAdapter.
     */
    ArrayList<String> images = new ArrayList<>();
    private TextView top_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_shop_item_detail);
        // utility is also created lazily in the request's onStart if it is still null.
        utility = new Utilities();

        currentUser = User.getUser(PrintShopSelectItemActivity.this);
        _merchandDetail = new HashMap<String, MerchandDetail>();
        // The stored type drives the request, the title text and every routing decision below.
        merchandiseType = MerchandiseType.getMerchandiseType(PrintShopSelectItemActivity.this);
        merchantType = merchandiseType.getMerchantType();
        listview_item = (ListView) findViewById(R.id.listview_item);

        // The shimmer adapter fills the list as a loading placeholder until setDetails replaces it
        // once the response has been parsed.
        printShopDetailItemAdapterWithShimmerEffect = new PrintShopDetailItemAdapterWithShimmerEffect(this);
        listview_item.setAdapter(printShopDetailItemAdapterWithShimmerEffect);
        printShopDetailItemAdapterWithShimmerEffect.notifyDataSetChanged();

        // The request is asynchronous, so this returns at once and the list stays on the
        // placeholder until onSuccess runs.
        getMerchandiseDetail();
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText(merchandiseType.getPictureName());
        // Both branches do the same bookkeeping for the clicked key; they differ only in the
        // activity they open and whose static fields they fill.
        listview_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent myIntent;
                // Phone items go to cover-type selection first; every other type opens
                // NewDetailActivity.
                if (merchantType == Utilities.MerchantType.Phone.ordinal()) {
                    _postion = position;
                    FabricAnalytic fabricAnalytic = FabricAnalytic.getInstance();
                    // Logs an analytics event with the type's display name and the chosen variant
                    // key.
                    fabricAnalytic.addCustomEventAndAttribute("PrintShop Products", merchandiseType.getPictureName(), keys.get(_postion));
                    // HashMap.get returns the stored object, so this entry, Global.merchandDetail,
                    // the local and the target's static field are one MerchandDetail; each
                    // setSub_key call writes the same key to it.
                    _merchandDetail.get(keys.get(_postion)).setSub_key(keys.get(_postion));
                    Global.merchandDetail = _merchandDetail.get(keys.get(_postion));
                    Global.merchandDetail.setSub_key(keys.get(_postion));
                    MerchandDetail merchandDetail = _merchandDetail.get(keys.get(_postion));
                    merchandDetail.setSub_key(keys.get(_postion));
                    merchandDetail.setMerchantType(merchantType);
                    // Saves the chosen variant, with its merchant type set, so other screens can
                    // reload it from storage.
                    MerchandDetail.saveMerchandDetail(merchandDetail, PrintShopSelectItemActivity.this);

                    // Data reaches the next screen through its static fields rather than Intent
                    // extras, so they are assigned before startActivity.
                    myIntent = new Intent(PrintShopSelectItemActivity.this, PrintShopPhotoCoverTypeSelectionActivity.class);
                    PrintShopPhotoCoverTypeSelectionActivity.merchandDetail = _merchandDetail.get(keys.get(_postion));
                    PrintShopPhotoCoverTypeSelectionActivity.merchandDetail.setSub_key(keys.get(_postion));
                    PrintShopPhotoCoverTypeSelectionActivity.merchantType = merchantType;
                    PrintShopPhotoCoverTypeSelectionActivity.key = keys.get(_postion);
                    startActivity(myIntent);
                } else {
                    _postion = position;
                    FabricAnalytic fabricAnalytic = FabricAnalytic.getInstance();
                    fabricAnalytic.addCustomEventAndAttribute("PrintShop Products", merchandiseType.getPictureName(), keys.get(_postion));
                    _merchandDetail.get(keys.get(_postion)).setSub_key(keys.get(_postion));
                    Global.merchandDetail = _merchandDetail.get(keys.get(_postion));
                    Global.merchandDetail.setSub_key(keys.get(_postion));
                    MerchandDetail merchandDetail = _merchandDetail.get(keys.get(_postion));
                    merchandDetail.setSub_key(keys.get(_postion));
                    merchandDetail.setMerchantType(merchantType);
                    MerchandDetail.saveMerchandDetail(merchandDetail, PrintShopSelectItemActivity.this);

                    // Same hand-off as the Phone branch, but to NewDetailActivity's static fields.
                    myIntent = new Intent(PrintShopSelectItemActivity.this, NewDetailActivity.class);
                    NewDetailActivity.merchandDetail = _merchandDetail.get(keys.get(_postion));
                    NewDetailActivity.merchandDetail.setSub_key(keys.get(_postion));
                    NewDetailActivity.merchantType = merchantType;
                    NewDetailActivity.key = keys.get(_postion);
                    startActivity(myIntent);
                }
            }
        });
    }


    private void selectImage(int pos) {


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Returning false keeps the inflated menu from being displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_album_detail, menu);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without calling super; goBack does the same after a click sound.
        finish();
    }

    /**
     * Close this screen
     *
     * @param v
     */
    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    /**
     * Open the customization screen for the selected item
     *
     * @param v
     */
    public void btnCreateClick(View v) {
        //Start Sound
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        // Routing is based on the merchant type and the row last chosen through _postion.
        gotoCustomization();
    }

    /**
     * Opens the customization screen that matches merchantType, passing the selected
     * MerchandDetail through static fields; without a connection it only shows the no-internet
     * toast.
     */
    private void gotoCustomization() {
        Intent myIntent;
        if (Global.isConnected()) {

            // For photo prints and photo books the print count is the first two characters of the
            // key, e.g. key "20 prints" gives "20" and count 20; a key whose first two characters
            // are not digits makes parseInt throw NumberFormatException.
            if (merchantType == Utilities.MerchantType.Photo4RAND5R.ordinal() || merchantType == Utilities.MerchantType.PhotoBook.ordinal()) {
                myIntent = new Intent(PrintShopSelectItemActivity.this, PrintShopCreateMultipleActivity.class);
                PrintShopCreateMultipleActivity.merchandDetail = _merchandDetail.get(keys.get(_postion));
                String key = keys.get(_postion);
                String valueString = key.substring(0, 2);
                PrintShopCreateMultipleActivity.photo_quanity = Integer.parseInt(valueString);
                PrintShopCreateMultipleActivity.merchantType = merchantType;
                startActivity(myIntent);
            } else if (merchantType == Utilities.MerchantType.Badges.ordinal() || merchantType == Utilities.MerchantType.Coaster.ordinal()) {
                myIntent = new Intent(PrintShopSelectItemActivity.this, PrintShopBadgeActivity.class);
                PrintShopBadgeActivity.merchandDetail = _merchandDetail.get(keys.get(_postion));
                PrintShopBadgeActivity.merchantType = merchantType;
                String key = keys.get(_postion);
                String valueString = key.substring(0, 1);
                if (key.length() > 1)
                    valueString = key.substring(0, 2).trim();

                PrintShopBadgeActivity.photo_quanity = Integer.parseInt(valueString.trim());
                startActivity(myIntent);
            } else if (merchantType == Utilities.MerchantType.Canvas.ordinal()) {
                myIntent = new Intent(PrintShopSelectItemActivity.this, PrintShopCreateCanvasActivity.class);
                PrintShopCreateCanvasActivity.merchandDetail = _merchandDetail.get(keys.get(_postion));
                if(keys.get(_postion).contains("multiple"))
                {
                    PrintShopCreateCanvasActivity.isMultiple=true;

                }else {
                    PrintShopCreateCanvasActivity.isMultiple=false;

                }
                PrintShopCreateCanvasActivity.merchantType = merchantType;
                startActivity(myIntent);
            } else if (merchantType == Utilities.MerchantType.Phone.ordinal() || (merchantType == Utilities.MerchantType.Hanger.ordinal()) || (merchantType == Utilities.MerchantType.CosmeticMirror.ordinal()) || merchantType == Utilities.MerchantType.PhotoRock.ordinal() || merchantType == Utilities.MerchantType.MetalKeyChain.ordinal()) {
                myIntent = new Intent(PrintShopSelectItemActivity.this, PrintShopCreatePhoneCoverActivity.class);
                PrintShopCreatePhoneCoverActivity.merchandDetail = _merchandDetail.get(keys.get(_postion));
                PrintShopCreatePhoneCoverActivity.merchantType = merchantType;
                startActivity(myIntent);
            } else if (merchantType == Utilities.MerchantType.Cushion.ordinal()) {
                // Cushion names without "basic", in any letter case, use the cover editor; basic
                // cushions use the general customization screen.
                if (!_merchandDetail.get(keys.get(_postion)).getName().toLowerCase().contains("basic")) {
                    myIntent = new Intent(PrintShopSelectItemActivity.this, PrintShopCreatePhoneCoverActivity.class);
                    PrintShopCreatePhoneCoverActivity.merchandDetail = _merchandDetail.get(keys.get(_postion));
                    PrintShopCreatePhoneCoverActivity.merchantType = merchantType;
                    startActivity(myIntent);
                } else {
                    myIntent = new Intent(PrintShopSelectItemActivity.this, PrintShopCustomizeGerneralProduct.class);
                    PrintShopCustomizeGerneralProduct.merchandDetail = _merchandDetail.get(keys.get(_postion));
                    PrintShopCustomizeGerneralProduct.merchantType = merchantType;
                    startActivity(myIntent);
                }
            } else if (merchantType == Utilities.MerchantType.SportFlask.ordinal() || merchantType == Utilities.MerchantType.Mug.ordinal()) {
                // Flasks and mugs open the same screen; a name containing "3", e.g. "Mug 3
                // photos", sets isThreeImage to true, otherwise to false.
                if (_merchandDetail.get(keys.get(_postion)).getName().toLowerCase().contains("3")) {
                    myIntent = new Intent(PrintShopSelectItemActivity.this, PrintShopCustomizeThreeImageProduct.class);
                    PrintShopCustomizeThreeImageProduct.merchandDetail = _merchandDetail.get(keys.get(_postion));
                    PrintShopCustomizeThreeImageProduct.merchantType = merchantType;
                    PrintShopCustomizeThreeImageProduct.isThreeImage = true;
                    startActivity(myIntent);
                } else {
                    myIntent = new Intent(PrintShopSelectItemActivity.this, PrintShopCustomizeThreeImageProduct.class);
                    PrintShopCustomizeThreeImageProduct.merchandDetail = _merchandDetail.get(keys.get(_postion));
                    PrintShopCustomizeThreeImageProduct.merchantType = merchantType;
                    PrintShopCustomizeThreeImageProduct.isThreeImage = false;
                    startActivity(myIntent);
                }
            } else {
                // Every merchant type not matched above falls through to the general customization
                // screen.
                myIntent = new Intent(PrintShopSelectItemActivity.this, PrintShopCustomizeGerneralProduct.class);
                PrintShopCustomizeGerneralProduct.merchandDetail = _merchandDetail.get(keys.get(_postion));
                PrintShopCustomizeGerneralProduct.merchantType = merchantType;
                startActivity(myIntent);
            }
        } else {
            Global.ShowToastNoInternet();
        }
    }

    /**
     * Requests the variants of merchandiseType and parses them in the callbacks. It only fires
     * when online and a type is loaded; otherwise it shows the no-internet toast.
     */
    public void getMerchandiseDetail() {
        if (Global.isConnected() && merchandiseType != null) {
            // Keep SSL certificate checks enabled
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            // The persistent store keeps cookies in app storage, so cookies saved by earlier
            // requests are sent with this one.
            PersistentCookieStore myCookieStore = new PersistentCookieStore(PrintShopSelectItemActivity.this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            // The type's pk selects the merchandise. The result arrives later on onSuccess or
            // onFailure.
            client.get("https://api.printshop.example/v2/merchandise/" + merchandiseType.getPk() + "/?subcat",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            // called before request is started
                            if (utility == null)
                                utility = new Utilities();

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                            if (response != null) {
                                String sResponse = new String(response);
                                Object jsonObject;
                                try {
                                    // nextValue reports whether the body is a JSON object or
                                    // array, which picks the branch below.
                                    jsonObject = new JSONTokener(sResponse).nextValue();

                                    if (jsonObject instanceof JSONObject) {
                                        Iterator iter = ((JSONObject) jsonObject).keys();
                                        while (iter.hasNext()) {
                                            String oKey = (String) iter.next();
                                            // getString returns the JSON text of an array value,
                                            // which is parsed again just below.
                                            String value = ((JSONObject) jsonObject).getString(oKey);
                                            objectItems.put(oKey, value);
                                            keys.add(oKey);
                                            JSONArray jsonObj = new JSONArray(value.toString());

                                            ArrayList<SizesWithDetailKey> _SizesWithDetailKey = new ArrayList<>();
                                            // This map is shared by every element of the array, so
                                            // a field repeated in a later element overwrites the
                                            // earlier one; the MerchandDetail gets the last value
                                            // of each field.
                                            Map<String, Object> ideadetailobj = new HashMap<String, Object>();
                                            for (int j = 0; j < jsonObj.length(); j++) {
                                                JSONObject albumObject1 = jsonObj.getJSONObject(j);
                                                Iterator iter1 = albumObject1.keys();
                                                while (iter1.hasNext()) {
                                                    String oKey2 = (String) iter1.next();
                                                    String value2 = albumObject1.getString(oKey2);
                                                    ideadetailobj.put(oKey2, value2);
                                                    // Only the "sizes" field is parsed further; every
                                                    // other field is kept as a plain string.
                                                    if (oKey2.contentEquals("sizes")) {
                                                        JSONObject jsonObj1 = new JSONObject(value2.toString());
                                                        Iterator iter2 = jsonObj1.keys();
                                                        while (iter2.hasNext()) {
                                                            String oKey3 = (String) iter2.next();
                                                            String value3 = jsonObj1.getString(oKey3);
                                                            Object jsonObject3 = new JSONTokener(value3.toString()).nextValue();

                                                            // Only array-valued size groups are turned into
                                                            // SizesWithDetailKey entries; other values are
                                                            // skipped.
                                                            if (jsonObject3 instanceof JSONArray) {
                                                                JSONArray mainObject = new JSONArray(jsonObject3.toString());
                                                                ArrayList<SizesWithDetail> _sizesWithDetailArray = new ArrayList<>();
                                                                Map<String, Object> text = new HashMap<>();
                                                                for (int k = 0; k < mainObject.length(); k++) {
                                                                    SizesWithDetail _sizesWithDetail = new SizesWithDetail();
                                                                    // Every size entry carries the key of the group it
                                                                    // came from.
                                                                    _sizesWithDetail.setkey(oKey3);
                                                                    JSONObject albumObject = mainObject.getJSONObject(k);
                                                                    Map<String, Object> albumObj = new HashMap<String, Object>();
                                                                    Iterator iter5 = albumObject.keys();
                                                                    while (iter5.hasNext()) {
                                                                        String oKey5 = (String) iter5.next();
                                                                        String value5 = albumObject.getString(oKey5);
                                                                        albumObj.put(oKey5, value5);
                                                                    }

                                                                    // pk, price, color, description, template_image,
                                                                    // points, size, images and dimensions must all be
                                                                    // present. A missing one makes get return null and
                                                                    // toString throw NullPointerException, which the
                                                                    // JSONException handler does not catch.
                                                                    _sizesWithDetail.setPk(albumObj.get("pk").toString());
                                                                    _sizesWithDetail.setPrice(albumObj.get("price").toString());
                                                                    _sizesWithDetail.setColor(albumObj.get("color").toString());
                                                                    _sizesWithDetail.setDescription(albumObj.get("description").toString());
                                                                    _sizesWithDetail.setTemplate_image(albumObj.get("template_image").toString());
                                                                    _sizesWithDetail.setPoints(albumObj.get("points").toString());
                                                                    _sizesWithDetail.setSize(albumObj.get("size").toString());
                                                                    // Strips brackets, backslashes and quotes, then
                                                                    // splits on commas. ["a.jpg","b.jpg"] becomes
                                                                    // a.jpg,b.jpg and then {"a.jpg","b.jpg"}. An empty
                                                                    // array "[]" becomes "" and then one empty string.
                                                                    _sizesWithDetail.setImages(albumObj.get("images").toString().replace("[", "").replace("]", "").replace("\\", "").replace("\"", "").split(","));

                                                                    JSONObject jsonObjdem = new JSONObject(albumObj.get("dimensions").toString());
                                                                    Iterator iter5_dem = jsonObjdem.keys();
                                                                    Map<String, Object> dim = new HashMap<String, Object>();
                                                                    while (iter5_dem.hasNext()) {
                                                                        String oKey5dem = (String) iter5_dem.next();
                                                                        String value5dem = jsonObjdem.getString(oKey5dem);
                                                                        dim.put(oKey5dem, value5dem);
                                                                    }
                                                                    Dimensions dimensions = new Dimensions();
                                                                    // radius is optional and defaults to "0"; height, y,
                                                                    // width and x are required in the same way as the
                                                                    // fields above.
                                                                    dimensions.setRadius(dim.containsKey("radius") ? dim.get("radius").toString() : "0");
                                                                    dimensions.setHeight(dim.get("height").toString());
                                                                    dimensions.setY(dim.get("y").toString());
                                                                    dimensions.setWidth(dim.get("width").toString());
                                                                    dimensions.setX(dim.get("x").toString());


                                                                    _sizesWithDetail.setDimensions(dimensions);
                                                                    _sizesWithDetailArray.add(_sizesWithDetail);
                                                                }

                                                                // Wraps one size group's entries with the group's
                                                                // key and adds it to this variant's group list.
                                                                SizesWithDetailKey _sizesWithDetailK = new SizesWithDetailKey();
                                                                _sizesWithDetailK.setSizesWithDetail(_sizesWithDetailArray);
                                                                _sizesWithDetailK.setKey(oKey3);
                                                                _SizesWithDetailKey.add(_sizesWithDetailK);

                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                            // Built from the flattened fields of the variant's
                                            // array elements and stored under the top-level key.
                                            MerchandDetail merchandDetail = new MerchandDetail();
                                            merchandDetail.setPk(ideadetailobj.get("pk").toString());
                                            merchandDetail.setDescription(ideadetailobj.get("description").toString());
                                            merchandDetail.setMinimum_price(ideadetailobj.get("minimum_price").toString());
                                            merchandDetail.setMinimum_point(ideadetailobj.get("minimum_point").toString());
                                            merchandDetail.setWeb_slug(ideadetailobj.get("web_slug").toString());
                                            // Any value other than the literal text "false" counts
                                            // as web-ready; a missing field counts as not ready.
                                            if (ideadetailobj.containsKey("web_ready")) {
                                                String isweb_ready = ideadetailobj.get("web_ready").toString();
                                                if (isweb_ready.equals("false")) {
                                                    merchandDetail.setWeb_ready(false);
                                                } else {
                                                    merchandDetail.setWeb_ready(true);
                                                }
                                            } else {
                                                merchandDetail.setWeb_ready(false);
                                            }

                                            merchandDetail.setName(ideadetailobj.get("name").toString());
                                            // Parsed the same way as the size images, so "[]" also
                                            // yields a single empty string here.
                                            merchandDetail.setImages(ideadetailobj.get("images").toString().replace("[", "").replace("]", "").replace("\\", "").replace("\"", "").split(","));
                                            merchandDetail.setSizesWithDetailKey(_SizesWithDetailKey);
                                            // A repeated top-level key replaces the earlier entry,
                                            // while keys gets that key a second time.
                                            _merchandDetail.put(oKey, merchandDetail);
                                        }

                                        // Runs only after every top-level key has parsed without
                                        // error, so the real list appears in one step.
                                        setDetails();
                                    } else if (jsonObject instanceof JSONArray) {

                                        JSONArray mainObject = new JSONArray(sResponse);

                                        Map<String, Object> obg = new HashMap<String, Object>();
                                        for (int i = 0; i < mainObject.length(); i++) {
                                            JSONObject albumObject = mainObject.getJSONObject(i);
                                            Map<String, Object> albumObj = new HashMap<String, Object>();

                                            Iterator iter = albumObject.keys();
                                            while (iter.hasNext()) {
                                                String oKey = (String) iter.next();
                                                String value = albumObject.getString(oKey);
                                                albumObj.put(oKey, value);
                                            }

                                        }

                                    }

                                } catch (JSONException e) {
                                    // On a parse error setDetails is skipped and the list stays on
                                    // the placeholder. Keys parsed before the failure remain in
                                    // keys and _merchandDetail.
                                    e.printStackTrace();
                                }


                            }


                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            if (errorResponse != null) {
                                String sResponse = new String(errorResponse);

                            }

                            // Classes are compared by exact name, so a subclass of either one
                            // matches only through the "timed out" text. String.valueOf turns a
                            // null message into "null" so contains never throws.
                            if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                                Global.ShowToastWeakInternet();
                            } else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                                Global.ShowToastNoInternet();
                            } else {
                                Global.ShowToast("Oops, Please try again");
                            }
                        }

                        @Override
                        public void onFinish() {
                            // called when request is finished
                        }
                    }
            );

        } else {
            //Show No Internet
            Global.ShowToastNoInternet();
        }


    }

    /**
     * Replaces the shimmer placeholder with the real adapter. For example, keys [a, b, c] become
     * ["", c, b, a], so row 2 maps to b and row 0 holds the empty key.
     */
    private void setDetails() {
        // The same list object backs both the item adapter and CustomPagerAdapter.
        images = merchandiseType.getSlideImages();
        Collections.reverse(keys);
        keys.add(0, "");
        printShopDetailItemAdapter = new PrintShopDetailItemAdapter(keys, _merchandDetail, images, merchandiseType, PrintShopSelectItemActivity.this);
        listview_item.setAdapter(printShopDetailItemAdapter);
        printShopDetailItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Pager over the slide image URLs, one page per URL, with each image loaded by Picasso into an
     * inflated page.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the activity's images field, so the page count follows whatever list
            // setDetails last assigned.
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated root views themselves, so the page layout's root must be a
            // LinearLayout or this cast throws.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching so that the view can be added explicitly below and
            // returned as the page key.
            View itemView = mLayoutInflater.inflate(R.layout.tutorial_page_printshow, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            Picasso.with(PrintShopSelectItemActivity.this)
                    .load(images.get(position))
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholderimage)
                    .into(imageView);
            // The pager expects instantiateItem to add the page to the container itself before
            // returning it.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root view that instantiateItem added and returned.
            container.removeView((LinearLayout) object);
        }


    }
}
