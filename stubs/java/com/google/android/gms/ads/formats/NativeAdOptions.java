/* Google Mobile Ads stand-in (no registry serves the called API generation): native ad options;
 * the stand-in always returns image assets as URLs. */
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    private final boolean returnUrlsForImageAssets;

    private NativeAdOptions(boolean returnUrlsForImageAssets) {
        this.returnUrlsForImageAssets = returnUrlsForImageAssets;
    }

    public static final class Builder {
        private boolean returnUrlsForImageAssets;

        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            this.returnUrlsForImageAssets = returnUrls;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(returnUrlsForImageAssets);
        }
    }
}
