/*
 * Shows an item's description and two web pages in one WebView, switched by three buttons that act
 * as tabs. The item comes from the static merchandDetail field, which the caller sets before
 * starting the screen. The description is loaded as HTML with each newline turned into <br/>, both
 * on start and when the details tab is picked. Each tab handler colours its own button with the
 * highlight colour and the other two grey, then loads its content.
 */
package com.garsanor.dropp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Util.Utilities;

public class PrintShopItemDetailActivity extends BaseActivity {

    /**
     * Set by the caller before the screen starts; when it is null, the description is not loaded.
     */
    public static MerchandDetail merchandDetail;
    Button btnReturns, btnDetail, btnShipping;
    private WebView webViewDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_shop_item_details);

        btnReturns = (Button) findViewById(R.id.BtnReturns);
        btnShipping = (Button) findViewById(R.id.BtnShipping);
        btnDetail = (Button) findViewById(R.id.BtnDetail);

        btnReturns.setTextColor(Color.parseColor("#767676"));
        btnShipping.setTextColor(Color.parseColor("#767676"));
        btnDetail.setTextColor(getResources().getColor(R.color.camdy_blue));

        webViewDetail = (WebView) findViewById(R.id.webViewDetail);
        webViewDetail.getSettings().setJavaScriptEnabled(true);
        webViewDetail.setWebViewClient(new WebViewClient() {

            // Links open inside this same WebView instead of going to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {

            }
        });


        // loadData with a null MIME type treats the content as text/html, so the <br/> tags render
        // as line breaks.
        if (merchandDetail != null)
            webViewDetail.loadData(merchandDetail.getDescription().replace("\n", "<br/>"), null, null);


    }

    /**
     * Expresses the screen width as a percentage of 500 pixels; a 1080-pixel-wide display gives
     * 216.
     */
    private int getScale() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        Double val = new Double(width) / new Double(500);
        val = val * 100d;
        return val.intValue();
    }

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

        finish();

    }

    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);

        finish();
    }

    public void btnReturnsClick(View v) {

        btnShipping.setTextColor(Color.parseColor("#767676"));
        btnDetail.setTextColor(Color.parseColor("#767676"));
        btnReturns.setTextColor(getResources().getColor(R.color.camdy_blue));
        // The returns tab replaces the description with a remote page; picking the details tab
        // loads the description again.
        webViewDetail.loadUrl("https://service.shop.example/v2/refund_policy/");
    }

    public void btnDetailClick(View v) {

        btnReturns.setTextColor(Color.parseColor("#767676"));
        btnShipping.setTextColor(Color.parseColor("#767676"));
        btnDetail.setTextColor(getResources().getColor(R.color.camdy_blue));

        if (merchandDetail != null)
            webViewDetail.loadData(merchandDetail.getDescription().replace("\n", "<br/>"), null, null);

    }

    public void btnShippingClick(View v) {

        btnReturns.setTextColor(Color.parseColor("#767676"));
        btnDetail.setTextColor(Color.parseColor("#767676"));
        btnShipping.setTextColor(getResources().getColor(R.color.camdy_blue));
        webViewDetail.loadUrl("https://service.shop.example/v2/shipping_info/");
    }

    @Override
    public void onPause() {
        super.onPause();

    }

}
