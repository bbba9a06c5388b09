/* Stand-in for the one member the app uses of the older Sourcepoint consent library
 * (com.sourcepoint.gdpr_cmplibrary, cmplibrary 5.x, which cannot sit beside the 7.x stand-in):
 * hands the user's auth id to the page in the WebView as its authId cookie, so the page's consent
 * tool finds the consent given in the app. */
package com.sourcepoint.gdpr_cmplibrary;

import android.webkit.WebView;

public final class WebViewUtils {
    private WebViewUtils() {
    }

    public static void setAuthId(String authId, WebView webView) {
        webView.evaluateJavascript("document.cookie = \"authId=" + authId + "\";", null);
    }
}
