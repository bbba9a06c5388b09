/* Google Mobile Ads stand-in (no registry serves the called API generation): the stand-in's link to
 * the ads stand-in server, whose URL is the app's string setting ads_base_url. GET <base>ad with the
 * ad unit (iu), template id or banner size (sz), the custom targeting and the network extras as
 * parameters: 200 answers the ad, 204 means no fill. Impressions and clicks go to <base>impression
 * and <base>click. Results reach the listeners on the main thread, as in the SDK. */
package com.google.android.gms.ads.internal;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdServerClient {
    private static final int ERROR_CODE_INTERNAL_ERROR = 0;
    private static final int ERROR_CODE_NETWORK_ERROR = 2;
    private static final int ERROR_CODE_NO_FILL = 3;
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "ads-network");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdServerClient() {
    }

    public interface Callback {
        void onAd(JSONObject ad);

        void onFailed(LoadAdError error);
    }

    /** Asks the ads server for an ad of the unit: a template ad when templateId is set, else a banner of the size. */
    public static void request(Context context, String adUnitId, String templateId, AdSize size,
                               AdManagerAdRequest request, Callback callback) {
        Uri.Builder url = base(context).buildUpon().appendPath("ad").appendQueryParameter("iu", adUnitId);
        if (templateId != null) {
            url.appendQueryParameter("template", templateId);
        }
        if (size != null) {
            url.appendQueryParameter("sz", size.toString());
        }
        appendAll(url, request.getCustomTargeting());
        for (Bundle extras : request.getNetworkExtrasBundles()) {
            appendAll(url, extras);
        }
        String address = url.build().toString();
        NETWORK.execute(() -> {
            LoadAdError error;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                int status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    JSONObject ad = new JSONObject(read(connection.getInputStream()));
                    MAIN.post(() -> callback.onAd(ad));
                    return;
                }
                error = status == HttpURLConnection.HTTP_NO_CONTENT
                        ? new LoadAdError(ERROR_CODE_NO_FILL, "No fill.")
                        : new LoadAdError(ERROR_CODE_INTERNAL_ERROR, "Ad server answered HTTP " + status);
            } catch (IOException e) {
                error = new LoadAdError(ERROR_CODE_NETWORK_ERROR, String.valueOf(e.getMessage()));
            } catch (Exception e) {
                error = new LoadAdError(ERROR_CODE_INTERNAL_ERROR, String.valueOf(e));
            }
            LoadAdError failure = error;
            MAIN.post(() -> callback.onFailed(failure));
        });
    }

    private static void report(Context context, String event, String adUnitId, String adId, String assetName) {
        Uri.Builder url = base(context).buildUpon().appendPath(event)
                .appendQueryParameter("iu", adUnitId).appendQueryParameter("ad", adId);
        if (assetName != null) {
            url.appendQueryParameter("asset", assetName);
        }
        String address = url.build().toString();
        NETWORK.execute(() -> {
            try {
                ((HttpURLConnection) new URL(address).openConnection()).getResponseCode();
            } catch (IOException ignored) {
                // as in the SDK, a lost report is not retried
            }
        });
    }

    private static Uri base(Context context) {
        int id = context.getResources().getIdentifier("ads_base_url", "string", context.getPackageName());
        return Uri.parse(context.getString(id));
    }

    private static void appendAll(Uri.Builder url, Bundle values) {
        for (String key : values.keySet()) {
            url.appendQueryParameter(key, String.valueOf(values.get(key)));
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** A template ad as the ads server answered it: {"id", "texts": {name: text}, "images": {name: url}}. */
    public static final class ServedTemplateAd implements NativeCustomTemplateAd {
        private final Context context;
        private final String adUnitId;
        private final JSONObject ad;
        private final OnCustomClickListener clickListener;

        public ServedTemplateAd(Context context, String adUnitId, JSONObject ad, OnCustomClickListener clickListener) {
            this.context = context;
            this.adUnitId = adUnitId;
            this.ad = ad;
            this.clickListener = clickListener;
        }

        @Override
        public CharSequence getText(String assetName) {
            JSONObject texts = ad.optJSONObject("texts");
            return texts == null || !texts.has(assetName) ? null : texts.optString(assetName);
        }

        @Override
        public NativeAd.Image getImage(String assetName) {
            JSONObject images = ad.optJSONObject("images");
            return images == null || !images.has(assetName) ? null : new NativeAd.Image(Uri.parse(images.optString(assetName)));
        }

        @Override
        public void recordImpression() {
            report(context, "impression", adUnitId, ad.optString("id"), null);
        }

        @Override
        public void performClick(String assetName) {
            report(context, "click", adUnitId, ad.optString("id"), assetName);
            if (clickListener != null) {
                clickListener.onCustomClick(this, assetName);
            }
        }
    }
}
