/* Google Mobile Ads stand-in (no registry serves the called API generation): the AdMob adapter
 * class, named as the key of a request's network extras (e.g. "npa"), which the stand-in sends
 * along with the ad request. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
