/* Google Mobile Ads stand-in (no registry serves the called API generation): loads a native custom
 * template ad for an ad unit from the ads stand-in server (setting ads_base_url), sending the
 * request's targeting along; no ad there means onAdFailedToLoad with the no-fill code. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.internal.AdServerClient;

import org.json.JSONObject;

public final class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdManagerAdRequest request) {
        AdServerClient.request(builder.context, builder.adUnitId, builder.templateId, null, request,
                new AdServerClient.Callback() {
                    @Override
                    public void onAd(JSONObject ad) {
                        builder.loadedListener.onCustomTemplateAdLoaded(
                                new AdServerClient.ServedTemplateAd(builder.context, builder.adUnitId, ad, builder.clickListener));
                    }

                    @Override
                    public void onFailed(LoadAdError error) {
                        if (builder.adListener != null) {
                            builder.adListener.onAdFailedToLoad(error);
                        }
                    }
                });
    }

    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private String templateId;
        private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener;
        private NativeCustomTemplateAd.OnCustomClickListener clickListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context.getApplicationContext();
            this.adUnitId = adUnitId;
        }

        /**
         * Keeps only one template: a second call replaces the first, whereas the SDK registers
         * each template id it is given.
         */
        public Builder forCustomTemplateAd(String templateId,
                                           NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener,
                                           NativeCustomTemplateAd.OnCustomClickListener clickListener) {
            this.templateId = templateId;
            this.loadedListener = loadedListener;
            this.clickListener = clickListener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        /** Image assets always come as URLs from the stand-in server. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
