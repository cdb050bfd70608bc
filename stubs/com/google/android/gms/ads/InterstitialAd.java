// Stand-in for the Google Mobile Ads InterstitialAd: serves no ad, so every load ends in "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    /** The error code reported when no ad is available. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private String adUnitId;
    private AdListener listener;
    private boolean loadPending;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Starts a load that can only fail; the failure reaches the listener once one is set. */
    public void loadAd(AdRequest request) {
        // No check that an ad unit id was set; the library throws IllegalStateException when
        // loadAd comes first.
        loadPending = true;
        reportFailureIfPending();
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
        reportFailureIfPending();
    }

    /** Always false: no ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing: there is no ad to show. */
    public void show() {
    }

    private void reportFailureIfPending() {
        if (!loadPending || listener == null) {
            return;
        }
        loadPending = false;
        final AdListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
