/* Google Mobile Ads stand-in (no registry serves the called API generation): the image asset type
 * of native ads; the stand-in's images are URLs served by the ads stand-in server. */
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public static class Image {
        private final Uri uri;

        public Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
