package com.welberio.phototools.common;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * This is a subclass of {@link Application} used to provide shared objects for this app, such as
 * the {@link FirebaseAnalytics} instance.
 */
public class AnalyticsApplication extends Application {

    private FirebaseAnalytics analytics;

    /**
     * The instance is created lazily on the first call. The method is synchronized so that callers
     * on several threads share one instance.
     */
    synchronized public FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        return analytics;
    }

}
