/*
 * Shows a web page inside the app under a heading; both values are read once in onCreate, so
 * changing the statics later does not affect a screen that is already open.
 */
package com.garsanor.dropp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garsanor.dropp.Util.Utilities;

/**
 * Shows the page at webUrl under the title, both set by the caller before it starts this screen.
 */
public class TermsNPolicyActivity extends BaseActivity {

    public static String webUrl;
    public static String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_n_policy);

        ((TextView) findViewById(R.id.titleLbl)).setText(title);

        WebView webView = (WebView) findViewById(R.id.webViewTerms);
        // A plain WebViewClient keeps link loads inside this WebView instead of handing them to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(webUrl);
    }

    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }
}
