/* Stand-in for the Weekli web widgets library (no public build is served): builds the widget or
 * kiosk URL from what the app sets and loads it into the app's WebView. The page comes from the
 * URL in the app's weekli_base_url setting. */
package de.weekli.weekliwebwidgets.services;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

public final class WISBrochureService {
    private static final WISBrochureService INSTANCE = new WISBrochureService();

    private WISBrochureService() {
    }

    public static WISBrochureService getInstance() {
        return INSTANCE;
    }

    public Request widget() {
        return new Request("widget");
    }

    public Request kiosk() {
        return new Request("kiosk");
    }

    public static final class Request {
        private final String kind;
        private Activity activity;
        private WebView webView;
        private String slotKey;
        private String attributes = "";
        private String region = "";

        Request(String kind) {
            this.kind = kind;
        }

        public Request activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Request webView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Request slotKey(String slotKey) {
            this.slotKey = slotKey;
            return this;
        }

        public Request attrFromQueryString(String attributes) {
            this.attributes = attributes;
            return this;
        }

        public Request region(String region) {
            this.region = region;
            return this;
        }

        /** @return the URL loaded into the WebView */
        public String execute() {
            int id = activity.getResources().getIdentifier("weekli_base_url", "string", activity.getPackageName());
            Uri.Builder url = Uri.parse(activity.getString(id)).buildUpon().appendPath(kind)
                    .appendQueryParameter("region", region);
            if (slotKey != null) {
                url.appendQueryParameter("slot", slotKey);
            }
            String page = url.build().toString() + (attributes.isEmpty() ? "" : "&" + attributes);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(page);
            return page;
        }
    }
}
