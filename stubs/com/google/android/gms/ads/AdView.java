// Stand-in for the Google Mobile Ads AdView: a plain view that serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * A plain View; the library's AdView is a ViewGroup.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Logs the request; no ad is fetched or shown. */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "ad requested; the stand-in serves none");
    }
}
