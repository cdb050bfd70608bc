/*
 * Static fields holding build flags, defaults and values read at run time; the non-final ones can
 * be changed from anywhere without synchronization.
 */
package com.welberio.phototools.common;

import com.google.android.gms.maps.model.LatLng;
import com.welberio.phototools.BuildFlags;
import com.welberio.phototools.free.R;

import java.util.Calendar;

public class AppState {

    public static final boolean debugMode = BuildFlags.DEBUG;

    /**
     * One Calendar is created at class load and shared, so changing it changes it for every user.
     */
    public static final Calendar calendar = Calendar.getInstance();

    /**
     * Countdown length in seconds when no other length is given.
     */
    public static final Long defaultTimerLength = 30L;

    public static int selectedNavItem = R.id.nav_dofCalc;

    public static boolean premiumUnlocked = false;

    /**
     * Starts at latitude and longitude zero until replaced.
     */
    public static LatLng lastLatLng = new LatLng(0,0);

    public static String currentPackageName = "";
    public static String installerPackage = "";

    public static String notificationChannelId = "my_channel_01";

}
