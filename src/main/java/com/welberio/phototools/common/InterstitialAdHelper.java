/*
 * Loads a full-screen interstitial ad and shows it as soon as it loads, skipping both in debug
 * builds. A static flag stops further loads once one ad has been shown in this process.
 */
package com.welberio.phototools.common;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welberio.phototools.free.R;

public class InterstitialAdHelper {

    private static boolean interstitialShown = false;

    public static void loadInterstitial(String adUnitId, final Context context) {
       // The flag is set only when an ad is shown, so each call made before an ad has loaded
       // starts its own request.
       if (!AppState.debugMode && !interstitialShown) {
            // Create an ad.
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);

            // Requests from the device named by the myTestDevice resource get test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(context.getString(R.string.myTestDevice))
                    .build();

            // Load the interstitialAd with an ad request.
            interstitialAd.loadAd(adRequest);

            // Show the ad once it has loaded.
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    if (interstitialAd.isLoaded()) {

                        interstitialAd.show();
                        interstitialShown = true;

                    }
                }

                @Override
                public void onAdClosed() {
                }

                // A failed load is ignored and leaves the flag false, so the next call tries
                // again.
                @Override
                public void onAdFailedToLoad(int errorCode) {

                }
            });
        }
     }
}
