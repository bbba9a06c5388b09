/*
 * Opens web pages inside the app. openWebActivity builds the intent through createIntent with the
 * enriched URL, the fallback, the title and the link flag. onCreate reads those extras through
 * ActivityUtility from the intent or the saved state, turns on JavaScript and DOM storage, and
 * loads either the intent's data URI or the link. The WebViewClient from getWebViewClient reads
 * handlesLinks, which onCreate sets before installing it.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.utilities.ActivityUtility;

/**
 * The reader's web screen: the page of its link extra under the title extra, the fallback page when
 * offline. Links in the page load in place when the web_view_handles_links extra is set, else in
 * the browser. A deep link (intent data) is loaded as it is.
 */
public class WebActivity extends BaseActivity {
    public static final String LINK = "com.velrotor.reader.link";
    public static final String LINK_FALLBACK = "com.velrotor.reader.link_fallback";
    public static final String TITLE = "com.velrotor.reader.title";
    public static final String WEB_VIEW_HANDLES_LINKS = "com.velrotor.reader.web_view_handles_links";

    protected WebView mWebView;
    /**
     * Read in onCreate before the client is installed; false sends page navigation out of this
     * view.
     */
    private boolean handlesLinks;

    public static Intent createIntent(final Context context, final String url, final String fallback) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(LINK, url);
        intent.putExtra(LINK_FALLBACK, fallback);
        return intent;
    }

    public static void openWebActivity(Activity openingActivity, String url, String fallback, String title,
                                       boolean webViewHandlesLinks, boolean showC1LoginButton) {
        // The URL passes through URLHelper.enrichUrl here; createIntent alone stores it unchanged.
        Intent intent = createIntent(openingActivity, URLHelper.enrichUrl(url), fallback);
        intent.putExtra(TITLE, title);
        intent.putExtra(WEB_VIEW_HANDLES_LINKS, webViewHandlesLinks);
        openingActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        mWebView = findViewById(R.id.web_activity_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        setTitle(ActivityUtility.get(getIntent(), savedInstanceState, TITLE, ""));
        handlesLinks = ActivityUtility.get(getIntent(), savedInstanceState, WEB_VIEW_HANDLES_LINKS, false);
        // Set after handlesLinks is read, because the client's link decision uses that field.
        mWebView.setWebViewClient(getWebViewClient());

        // A deep link comes first: the link and fallback extras are not used.
        if (getIntent().getData() != null) {
            handleDeepLinking(getIntent());
            return;
        }
        String link = ActivityUtility.get(getIntent(), savedInstanceState, LINK, "");
        String fallback = ActivityUtility.get(getIntent(), savedInstanceState, LINK_FALLBACK, "");
        // The fallback is used only when there is no network and a fallback was given; offline
        // with an empty fallback still loads the link.
        mWebView.loadUrl(!NetworksUtility.isNetworkAvailable() && !fallback.isEmpty() ? fallback : link);
    }

    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself; returning true after the
                // ACTION_VIEW intent hands it to another app.
                if (handlesLinks) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        };
    }

    public void handleDeepLinking(Intent intent) {
        mWebView.loadUrl(intent.getData().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
