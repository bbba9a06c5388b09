package com.velrotor.reader.dfp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

/**
 * Shows a native custom template ad (in a kiosk card or an ad module): holds the ad and the name of
 * the asset on show, so impressions and clicks are reported for that asset.
 */
public class NativeCustomKioskAdView extends FrameLayout {
    /**
     * Null until setNativeAd, and then impressions and clicks are not reported.
     */
    private NativeCustomTemplateAd nativeAd;
    /**
     * Set to the asset on show, and passed back as the name of a click.
     */
    private String assetName;

    public NativeCustomKioskAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeCustomTemplateAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void recordImpression() {
        if (nativeAd != null) {
            // Nothing is reported until an ad is set.
            nativeAd.recordImpression();
        }
    }

    /** Reports a click on the asset to the ad. */
    public void performClick(String assetName) {
        if (nativeAd != null) {
            // The name should be the asset on show, as kept by getAssetName.
            nativeAd.performClick(assetName);
        }
    }
}
