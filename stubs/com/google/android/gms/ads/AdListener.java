// Stand-in for the Google Mobile Ads AdListener: callbacks with empty bodies, to override.
package com.google.android.gms.ads;

/**
 * Only three callbacks exist here; the library class also has others, such as onAdOpened and
 * onAdLeftApplication.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
