/* Google Mobile Ads stand-in (no registry serves the called API generation): the ad events an app
 * listens to; the stand-in's loaders call them on the main thread. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
