/*
 * Fetches the merchandise categories, keeps only those whose availability flag is on, tags each
 * with a MerchantType ordinal found from its name or pk, and shows them in two grids, with the
 * featured subset in the second. Both grids share one tap handler, which stores the chosen
 * category and opens the next screen. Until the response arrives, the grids are bound to empty
 * lists with flag 1; a success rebinds them with flag 0.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garsanor.dropp.Adapter.PrintShopGridAdapter;
import com.garsanor.dropp.Adapter.PrintShopTrendingGridAdapter;
import com.garsanor.dropp.Model.MerchandiseType;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.garsanor.dropp.Util.Utilities.MerchantType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The print shop: the merchandise categories, the featured ones on top. A tap saves the category,
 * with its MerchantType, for PrintShopSelectItemActivity.
 */
public class PrintShopActivity extends BaseActivity {

    /**
     * Category words (lower case, letters and digits only) and the product type they stand for.
     * Checked in this order, so the longer names come before the ones they contain.
     */
    private static final Object[][] MERCHANT_TYPES = {
            {"metalkey", MerchantType.MetalKeyChain},
            {"woodenkey", MerchantType.WoodenKeyChain},
            {"keychain", MerchantType.KeyChain},
            {"4r", MerchantType.Photo4RAND5R},
            {"5r", MerchantType.Photo4RAND5R},
            {"photobook", MerchantType.PhotoBook},
            {"photorock", MerchantType.PhotoRock},
            {"photoplate", MerchantType.PhotoPlate},
            {"phone", MerchantType.Phone},
            {"badge", MerchantType.Badges},
            {"coaster", MerchantType.Coaster},
            {"canvas", MerchantType.Canvas},
            {"hanger", MerchantType.Hanger},
            {"mirror", MerchantType.CosmeticMirror},
            {"honey", MerchantType.Honey},
            {"cushion", MerchantType.Cushion},
            {"flask", MerchantType.SportFlask},
            {"mug", MerchantType.Mug},
            {"mouse", MerchantType.Mouse_Pad},
            {"cigarette", MerchantType.CigaretteCase},
            {"calendar", MerchantType.Calendar},
            {"minitee", MerchantType.MiniTee},
            {"shirt", MerchantType.T_Shirt},
            {"puzzle", MerchantType.Puzzle},
            {"tile", MerchantType.CeramicTile},
            {"clock", MerchantType.GlassClock},
            {"romper", MerchantType.BabyRomper},
            {"napkin", MerchantType.BabyNapkin},
            {"moneybank", MerchantType.MoneyBank},
            {"namecard", MerchantType.NameCardHolder},
            {"wovenbag", MerchantType.WovenBag},
            {"cap", MerchantType.Caps},
    };

    GridView printShopGridView;
    GridView trendingGridView;
    /**
     * Both lists are filled together in onSuccess; a featured category sits in both as the same
     * object.
     */
    private List<MerchandiseType> merchandiseTypes = new ArrayList<MerchandiseType>();
    private List<MerchandiseType> trendingTypes = new ArrayList<MerchandiseType>();
    Utilities utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_shop);

        printShopGridView = (GridView) findViewById(R.id.printShopGridView);
        trendingGridView = (GridView) findViewById(R.id.trendingGridView);
        // The grids start on the empty lists with flag 1 until the response rebinds them with flag
        // 0.
        printShopGridView.setAdapter(new PrintShopGridAdapter(this, merchandiseTypes, 1));
        trendingGridView.setAdapter(new PrintShopTrendingGridAdapter(this, trendingTypes, 1));

        AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // parent.getAdapter() lets one listener serve both grids, with each tap reading
                // from the grid it came from.
                MerchandiseType merchandiseType = (MerchandiseType) parent.getAdapter().getItem(position);
                if (merchandiseType == null)
                    return;
                // Saving comes before startActivity, so the next screen finds the category already
                // stored.
                MerchandiseType.saveMerchandiseType(merchandiseType, PrintShopActivity.this);
                startActivity(new Intent(PrintShopActivity.this, PrintShopSelectItemActivity.class));
            }
        };
        printShopGridView.setOnItemClickListener(onItemClick);
        trendingGridView.setOnItemClickListener(onItemClick);

        getMerchandiseTypes();
    }

    public void getMerchandiseTypes() {
        if (Global.isConnected()) {
            AsyncHttpClient client = new AsyncHttpClient(80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            client.get("https://api.printshop.example/v2/merchandise/", new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    utility = new Utilities();
                    utility.addLoader(PrintShopActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String sResponse = new String(response);
                    // Clearing both lists on success means a repeated call replaces their contents
                    // instead of adding to them.
                    merchandiseTypes.clear();
                    trendingTypes.clear();
                    try {
                        JSONArray mainObject = new JSONArray(sResponse);
                        for (int i = 0; i < mainObject.length(); i++) {
                            JSONObject typeObject = mainObject.getJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            Iterator<?> keys = typeObject.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                // Every value is read with getString, so numbers, booleans and
                                // nested objects reach MerchandiseType as their text forms.
                                map.put(key, typeObject.getString(key));
                            }
                            MerchandiseType merchandiseType = new MerchandiseType(map);
                            // Categories whose availability flag is off are left out of both
                            // grids.
                            if (!merchandiseType.getIs_availability_on())
                                continue;
                            // The MerchantType is set before the category is added, because both
                            // lists hold this same object.
                            merchandiseType.setMerchantType(getMerchantType(merchandiseType));
                            merchandiseTypes.add(merchandiseType);
                            if (merchandiseType.getis_featured())
                                trendingTypes.add(merchandiseType);
                        }
                    } catch (JSONException e) {
                        // On a parse error, the categories read so far are kept and still shown,
                        // since the rebinding below runs anyway.
                        e.printStackTrace();
                    }
                    printShopGridView.setAdapter(new PrintShopGridAdapter(PrintShopActivity.this, merchandiseTypes, 0));
                    trendingGridView.setAdapter(new PrintShopTrendingGridAdapter(PrintShopActivity.this, trendingTypes, 0));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // Failures map to the weak-connection, no-connection or generic toast by
                    // exception class and message, the same rules the album feed uses.
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                        Global.ShowToastWeakInternet();
                    else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                        Global.ShowToastNoInternet();
                    else
                        Global.ShowToast("Oops :( Could not load the print shop");
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure and removes the loader added in onStart.
                    utility.removeLoader();
                }
            });
        } else {
            Global.ShowToastNoInternet();
        }
    }

    /**
     * The ordinal of the MerchantType whose word is in the category's name or pk.
     */
    private static int getMerchantType(MerchandiseType merchandiseType) {
        // Both texts are lower-cased and stripped to letters and digits; for example, "Metal
        // Key-Chain" becomes "metalkeychain".
        String[] texts = {merchandiseType.getPictureName().toLowerCase().replaceAll("[^a-z0-9]", ""),
                merchandiseType.getPk().toLowerCase().replaceAll("[^a-z0-9]", "")};
        // Table order wins over text order: for "metalkeychain", "metalkey" is checked first and
        // matches, giving MetalKeyChain rather than KeyChain; for each entry the name is tried
        // before the pk, so an earlier entry matching the pk beats a later entry matching the
        // name.
        for (Object[] merchantType : MERCHANT_TYPES) {
            for (String text : texts) {
                if (text.contains((String) merchantType[0]))
                    return ((MerchantType) merchantType[1]).ordinal();
            }
        }
        // No match gives 0, the ordinal of the first MerchantType constant.
        return 0;
    }

    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }
}
