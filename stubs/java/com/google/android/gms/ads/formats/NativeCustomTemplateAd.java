/* Google Mobile Ads stand-in (no registry serves the called API generation): a loaded native custom
 * template ad. Texts and images by asset name (null for an asset the template lacks); impressions
 * and clicks are reported to the ads stand-in server. */
package com.google.android.gms.ads.formats;

import androidx.annotation.Nullable;

public interface NativeCustomTemplateAd {
    @Nullable
    CharSequence getText(String assetName);

    NativeAd.Image getImage(String assetName);

    void recordImpression();

    void performClick(String assetName);

    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }
}
