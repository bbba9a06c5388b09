/*
 * Opens web pages in a WebActivity subclass that adds its own WebViewClient and its own deep-link
 * routing. Callers start it through openWebActivity, which puts the enriched URL, the fallback,
 * the title and a link-handling flag into the intent. onCreate reads that flag into
 * webViewHandlesLinks and installs the client from getWebViewClient. The client gives every page
 * except the onboarding page an auth id and checks the flag whenever a link is followed.
 */
package de.jalderel.areader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.sourcepoint.gdpr_cmplibrary.WebViewUtils;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.ui.c1.CustomC1Connector;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.C1Preferences;

public class MhnWebActivity extends WebActivity {

    /**
     * Set once per launch from the WEB_VIEW_HANDLES_LINKS extra, and read by the client each time
     * a link is followed.
     */
    private boolean webViewHandlesLinks;

    public MhnWebActivity() {
        super();
    }

    public static Intent createIntent(final Context context, final String url, final String fallback) {
        Intent intent = new Intent(context, MhnWebActivity.class);
        intent.putExtra(LINK, url);
        intent.putExtra(LINK_FALLBACK, fallback);
        return intent;
    }


    /**
     * isGoBackOnLinks becomes the WEB_VIEW_HANDLES_LINKS extra, and passing zero to
     * overridePendingTransition turns off the enter and exit animations.
     */
    public static void openWebActivity(Activity openingActivity, String url, String fallback, String title , boolean isGoBackOnLinks, boolean showC1LoginButton) {
        Intent webViewIntent = createIntent(openingActivity, URLHelper.enrichUrl(url), fallback);

        webViewIntent.putExtra(TITLE, title);
        webViewIntent.putExtra(WEB_VIEW_HANDLES_LINKS, isGoBackOnLinks);
        openingActivity.startActivity(webViewIntent);
        openingActivity.overridePendingTransition(0, 0);
    }

    @NonNull
    @Override
    protected WebViewClient getWebViewClient() {

        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page except the onboarding URL gets the auth id, so the onboarding page
                // loads without one.
                if(!url.equals(MhnWebActivity.this.getResources().getString(de.jalderel.areader.R.string.onboarding_url))){
                    C1Preferences c1Preferences = C1Preferences.Companion.instance();
                    String c1TrackingId = c1Preferences.getC1TrackingId();
                    // An empty stored id is replaced by the connector's id and saved, so later
                    // page loads reuse it.
                    if(c1TrackingId.equals("") || c1TrackingId == null){
                        c1TrackingId = CustomC1Connector.Companion.getInstance().getTrackingId();
                        c1Preferences.setC1TrackingId(c1TrackingId);
                    }
                    WebViewUtils.setAuthId(c1TrackingId, view);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CookieManager manager = CookieManager.getInstance();
                String allCookies = manager.getCookie(url);
                allCookies =   "All the cookies in a string:" + allCookies;
                // this line is getting executed the page load finishes
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView load the link itself, and the parent's
                // decision applies only when the flag is true.
                return webViewHandlesLinks ? super.shouldOverrideUrlLoading(view, url) : false;
            }
        };
    }

    @Override
    public void handleDeepLinking(Intent intent) {
        String url = intent.getData().toString();

        // Any URL that contains this substring anywhere goes to the kiosk screen.
        if (url.contains("kiosk_environment")) {
            Intent openKioskIntent = new Intent(this, MhnKioskActivity.class);
            // With CLEAR_TOP an existing kiosk activity is brought forward and those stacked above
            // it are dropped, rather than another copy being added.
            openKioskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(openKioskIntent);
        } else {
            super.handleDeepLinking(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The default is false, so without the extra the WebView keeps every link inside itself.
        webViewHandlesLinks = ActivityUtility.get(getIntent(), savedInstanceState, WEB_VIEW_HANDLES_LINKS, false);
        mWebView.setWebViewClient(getWebViewClient());
    }
}
