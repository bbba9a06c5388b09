package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.BaseActivity;

/**
 * Shows a web page in a kiosk web card.
 */
public class WebViewCardHelper {
    protected final BaseActivity activity;

    public WebViewCardHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * @param title what the card shows: here the URL of the page
     */
    public void setupWebViewCard(String title, WebCardViewHolder webCardViewHolder) {
        // Enabled before loadUrl, so scripts run on the first load.
        webCardViewHolder.mWebView.getSettings().setJavaScriptEnabled(true);
        // The title argument is loaded as the URL.
        webCardViewHolder.mWebView.loadUrl(title);
    }
}
