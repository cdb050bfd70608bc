/*
 * Sends screen views and user events to Firebase Analytics as SELECT_CONTENT events and echoes
 * each one to the debug log. The Firebase instance comes from the activity's application, which
 * must be an AnalyticsApplication or the cast throws ClassCastException.
 */
package com.welberio.phototools.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {

    public static void logScreen(Activity activity, String screenName) {
        Bundle bundle = new Bundle();

        FirebaseAnalytics mFirebaseAnalytics = ((AnalyticsApplication) activity.getApplication()).getAnalytics();

        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, screenName);
        // Screens are told apart from events by the fixed content type SCREEN, while events carry
        // their category in that slot.
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SCREEN");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        Log.d("ANALYTICS", "SCREEN:" + screenName);
    }

    public static void logEvent(Activity activity, String category, String event) {
        Bundle bundle = new Bundle();

        FirebaseAnalytics mFirebaseAnalytics = ((AnalyticsApplication) activity.getApplication()).getAnalytics();

        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, event);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        Log.d("ANALYTICS", "EVENT: " + category + "=" + event);
    }

}
