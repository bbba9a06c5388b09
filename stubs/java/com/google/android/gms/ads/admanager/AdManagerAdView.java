/* Google Mobile Ads stand-in (no registry serves the called API generation): a banner view that
 * loads the HTML creative for its ad unit and size from the ads stand-in server into a WebView;
 * no ad there means onAdFailedToLoad with the no-fill code. */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.internal.AdServerClient;

import org.json.JSONObject;

public final class AdManagerAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;
    private WebView creative;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The stand-in serves the first size. */
    public void setAdSizes(AdSize... adSizes) {
        this.adSize = adSizes[0];
    }

    public void loadAd(AdManagerAdRequest request) {
        // An unset ad unit or size is sent as is here; the SDK's loadAd throws
        // IllegalStateException for either.
        AdServerClient.request(getContext(), adUnitId, null, adSize, request, new AdServerClient.Callback() {
            @Override
            public void onAd(JSONObject ad) {
                removeAllViews();
                float density = getResources().getDisplayMetrics().density;
                creative = new WebView(getContext());
                creative.loadDataWithBaseURL(null, ad.optString("html"), "text/html", "UTF-8", null);
                addView(creative, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onFailed(LoadAdError error) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
            }
        });
    }

    public void pause() {
        if (creative != null) {
            creative.onPause();
        }
    }

    public void resume() {
        if (creative != null) {
            creative.onResume();
        }
    }
}
