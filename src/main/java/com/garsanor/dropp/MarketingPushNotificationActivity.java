/*
 * Shows a web page in a WebView with JavaScript on, taking the address from the launching intent's
 * url extra or falling back to a built-in default. A custom WebViewClient keeps link navigation
 * inside the view and shows a cancelable loader from each page start until that page finishes. The
 * back button plays a click sound and closes the screen.
 */
package com.garsanor.dropp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsanor.dropp.Util.Utilities;

public class MarketingPushNotificationActivity extends BaseActivity {
    WebView webViewDetail;
    Utilities utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketing_push_notification);

        webViewDetail = ((WebView) findViewById(R.id.webViewMarketing));
        webViewDetail.getSettings().setJavaScriptEnabled(true);

        webViewDetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // the WebView instead of passing the link to another app.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {


            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The Utilities instance is created on the first page start and reused for every
                // later page, so onPageFinished removes the loader this call added.
                if (utility == null) {
                    utility = new Utilities();
                }
                utility.addLoaderWithCancelable(MarketingPushNotificationActivity.this);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (utility != null) {
                    utility.removeLoader();
                }
            }
        });

        String urlString = "http://www.sharedalbums.example";
        // get bundle data
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only a present url key replaces the default; missing extras or a missing key keep
            // the default address.
            if (extras.containsKey("url")) {
                urlString = extras.getString("url");
            }
        }
        webViewDetail.loadUrl(urlString);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_requests, menu);
        // Returning false means the inflated menu is not displayed.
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

    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
