/*
 * Drives the sunrise and sunset screen of MainActivity under Robolectric the way a user would.
 * setUp resets the shared AppState statics, grants location permissions and pins the default zone
 * and AppState.calendar to noon on a fixed date. Each test then stubs the LocationManager
 * providers through device and fix, opens the screen from the drawer with open, and reads the
 * shown fields back through text and minutes. The tests cover which location source wins, times
 * checked against almanac values with a five-minute tolerance, dashes for times the sun never
 * reaches, date picking, the help screen, and moving the place by dragging on MapsActivity.
 */
package com.welberio.phototools.sunrisesunsetcalc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.welberio.phototools.common.AppState;
import com.welberio.phototools.common.FormatUtils;
import com.welberio.phototools.free.R;
import com.welberio.phototools.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SunriseSunsetTest {
    /**
     * Ids of the eight time fields, ordered from astronomical dawn through sunrise and sunset to
     * astronomical dusk; the ordering loop in the New York test depends on this order.
     */
    private static final int[] TIMES = {R.id.astroSunriseTV, R.id.nauticalSunriseTV, R.id.civilSunriseTV,
            R.id.sunriseTimeTV, R.id.sunsetTimeTV, R.id.civilTwilightTV, R.id.nauticalTwilightTV, R.id.astroTwilightTV};
    /**
     * Captured when the test instance is built, before setUp changes the default zone, so tearDown
     * can restore it; TimeZone.setDefault is JVM-wide and would otherwise leak into later tests.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    /**
     * Built lazily by open and then reused, so a test that opens the screen several times keeps
     * one MainActivity and only re-navigates the drawer.
     */
    private ActivityController<MainActivity> main;
    /**
     * Root view of the sunrise fragment from the latest open; text and minutes read from it, so
     * they must not run before open.
     */
    private View root;

    @Before
    public void setUp() {
        // AppState fields are static and survive between tests in one JVM, so every test starts
        // from these values; a lastLatLng of (0, 0) is treated as no stored place, as the first
        // test shows.
        AppState.premiumUnlocked = false;
        AppState.selectedNavItem = R.id.nav_dofCalc;
        AppState.lastLatLng = new LatLng(0, 0);
        AppState.installerPackage = "";
        // Both permissions are granted up front so the fragment reads the LocationManager instead
        // of asking at runtime.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Noon on 20 June 2024 in New York is the default date; tests for other places call
        // setDate again before open.
        setDate("America/New_York", 2024, Calendar.JUNE, 20);
    }

    @After
    public void tearDown() {
        // Only the zone is restored here; AppState is reset by the next setUp instead.
        TimeZone.setDefault(savedZone);
    }

    private static void setDate(String zone, int y, int m, int d) {
        // minutes parses shown times in the default zone and the date-picker test builds its
        // expected date in it, so the default zone and the calendar's zone are kept the same.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        AppState.calendar.setTimeZone(TimeZone.getDefault());
        // Seconds become 0, but milliseconds keep whatever the calendar held; noon keeps the
        // chosen date well inside the day.
        AppState.calendar.set(y, m, d, 12, 0, 0);
    }

    /** Network and GPS providers on/off with their last known fixes (null = none). */
    private static void device(Location network, Location gps, boolean on) {
        // The shadow LocationManager keeps provider state for the whole test, so a call made after
        // open changes what a later read sees, as the map test relies on.
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Network and GPS are switched together; turning both off is the case that brings up the
        // settings dialog.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        // Passing null leaves that provider with no last known fix.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
    }

    private static Location fix(String provider, double lat, double lon) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /** Opens the sunrise screen from the drawer, as a user does. */
    private View open() {
        // setup drives create, start and resume once; later calls reuse the activity, so fragments
        // are swapped rather than the activity rebuilt.
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sunset, 0);
        // Runs the fragment transaction posted by the drawer action, so the fragment's view exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof SunriseSunsetFragment);
        // Also stores the view in root, so text and minutes read from the newly opened fragment.
        return root = main.get().getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Minutes after midnight of a shown time. */
    private int minutes(int id) throws Exception {
        Calendar c = Calendar.getInstance();
        // Parses with the context's time format, which must match how the screen writes times; a
        // "--" field would throw ParseException. For example, "5:25 AM" in a 12-hour format gives
        // 5 × 60 + 25 = 325.
        c.setTime(android.text.format.DateFormat.getTimeFormat(root.getContext()).parse(text(id)));
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static String gpsDialogMessage() {
        // This is the latest dialog of any kind, so callers depend on the GPS dialog being the
        // last one shown.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The Up arrow is handled, towards MainActivity (the manifest's parent). */
    private static void assertUpLeadsToMain(AppCompatActivity screen) {
        // Rebuilds the options menu and runs the looper so the home item exists before it is
        // clicked.
        screen.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Up is handled", shadowOf(screen).clickMenuItem(android.R.id.home));
        // The parent intent's target is checked directly, because clickMenuItem only reports
        // whether the item was handled.
        assertEquals(MainActivity.class.getName(), screen.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void locationComesFromNetworkFixWhenNoneStored() {
        // The stored place is (0, 0) from setUp, so the network fix is taken and the GPS fix (10,
        // 10) is ignored.
        device(fix("network", 48.8566, 2.3522), fix("gps", 10, 10), true);
        open();
        // Coordinates are shown to at most two decimals: 48.8566 becomes 48.86 and 2.3522 becomes
        // 2.35. The chosen fix is also written back to AppState.lastLatLng.
        assertEquals("48.86 , 2.35", text(R.id.locationTV));
        assertEquals(48.8566, AppState.lastLatLng.latitude, 1e-9);
        assertEquals(2.3522, AppState.lastLatLng.longitude, 1e-9);
        // read once: no location updates stay registered
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationRules_storedWins_gpsWhenNetworkHasNoFix_bothOffShowsSettingsDialog() {
        device(fix("network", 48.8566, 2.3522), fix("gps", 10, 10), true);
        // A non-zero stored place beats both device fixes.
        AppState.lastLatLng = new LatLng(0.456, -12.3);
        open();
        // 0.456 shows as .46 with no leading zero, and -12.3 keeps a single decimal, so trailing
        // zeros are dropped.
        assertEquals(".46 , -12.3", text(R.id.locationTV));

        // Reset to (0, 0) before each step so the place stored by the previous step does not win.
        AppState.lastLatLng = new LatLng(0, 0);
        // With no network fix, the GPS fix is used.
        device(null, fix("gps", -33.8688, 151.2093), true);
        open();
        assertEquals("-33.87 , 151.21", text(R.id.locationTV));

        AppState.lastLatLng = new LatLng(0, 0);
        // With both providers off, the fixes are ignored even though they are set.
        device(fix("network", 48.8566, 2.3522), fix("gps", 10, 10), false);
        open();
        assertEquals("GPS is not enabled. Do you want to go to settings menu?", gpsDialogMessage());
        assertEquals(0, AppState.lastLatLng.latitude, 0);
        assertEquals(0, AppState.lastLatLng.longitude, 0);
        // No location is found, so (0, 0) remains and shows as ".0 , .0".
        assertEquals(".0 , .0", text(R.id.locationTV));

        // The map falls back to (30, -41) and shows the same dialog.
        ShadowDialog.getLatestDialog().dismiss();
        Robolectric.buildActivity(MapsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The map writes its fallback into AppState.lastLatLng, replacing the (0, 0) left by the
        // screen.
        assertEquals(30, AppState.lastLatLng.latitude, 0);
        assertEquals(-41, AppState.lastLatLng.longitude, 0);
        assertEquals("GPS is not enabled. Do you want to go to settings menu?", gpsDialogMessage());
    }

    @Test
    public void timesForNewYorkAtJuneSolsticeMatchAlmanac() throws Exception {
        // The place is stored directly, so the providers need no stubbing.
        AppState.lastLatLng = new LatLng(40.7128, -74.0060);
        open();
        // The expected label uses the same formatter as the screen, so this holds under any
        // locale's date format.
        assertEquals(FormatUtils.formatDate(root.getContext(), AppState.calendar.getTime()), text(R.id.selectedDateTV));
        // Almanac, New York, 20 June 2024 (EDT): sunrise 5:25, sunset 20:31.
        assertEquals(5 * 60 + 25, minutes(R.id.sunriseTimeTV), 5);
        assertEquals(20 * 60 + 31, minutes(R.id.sunsetTimeTV), 5);
        // Civil twilight about half an hour either side; dawns and dusks in order of depth.
        assertEquals(33, minutes(R.id.sunriseTimeTV) - minutes(R.id.civilSunriseTV), 5);
        assertEquals(33, minutes(R.id.civilTwilightTV) - minutes(R.id.sunsetTimeTV), 5);
        // Each of the eight times must be strictly later than the one before it in TIMES; this
        // needs every field to hold a time, because a dash makes minutes throw.
        for (int i = 1; i < TIMES.length; i++) {
            assertTrue(text(TIMES[i]), minutes(TIMES[i - 1]) < minutes(TIMES[i]));
        }
    }

    @Test
    public void timesTheSunDoesNotReachShowDashes() {
        // London, midsummer: the sun stays above 18° below, so only astronomical dawn and dusk are missing.
        setDate("Europe/London", 2024, Calendar.JUNE, 21);
        AppState.lastLatLng = new LatLng(51.5074, -0.1278);
        open();
        for (int id : TIMES) {
            // Exactly the two astronomical fields must be dashes; every other field must show
            // something other than "--".
            boolean astro = id == R.id.astroSunriseTV || id == R.id.astroTwilightTV;
            assertEquals(astro, "--".equals(text(id)));
        }
        // Tromsø, late June: midnight sun, no sunset and no twilight.
        setDate("Europe/Oslo", 2024, Calendar.JUNE, 25);
        AppState.lastLatLng = new LatLng(69.65, 18.96);
        // open re-navigates the same activity, so the fragment recomputes for the new place and
        // date.
        open();
        for (int id : TIMES) assertEquals("--", text(id));
    }

    @Test
    public void datePickChangesLabelThenTimesOnDismiss() throws Exception {
        AppState.lastLatLng = new LatLng(40.7128, -74.0060);
        open();
        String juneSunrise = text(R.id.sunriseTimeTV);
        // The date button shows a DatePickerDialog seeded from AppState.calendar, which the next
        // lines check against 20 June.
        root.findViewById(R.id.dateButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2024, dpd.getDatePicker().getYear());
        assertEquals(Calendar.JUNE, dpd.getDatePicker().getMonth());
        assertEquals(20, dpd.getDatePicker().getDayOfMonth());

        // updateDate followed by a positive-button click simulates picking 21 December; the label
        // changes at once.
        dpd.updateDate(2024, Calendar.DECEMBER, 21);
        dpd.onClick(dpd, DialogInterface.BUTTON_POSITIVE);
        Calendar dec = Calendar.getInstance();
        // Only the date fields are set, and formatDate shows just the date, so the current time
        // left in dec does not matter.
        dec.set(2024, Calendar.DECEMBER, 21);
        assertEquals(FormatUtils.formatDate(root.getContext(), dec.getTime()), text(R.id.selectedDateTV));
        // The click alone does not recompute, so sunrise still shows June's value.
        assertEquals(juneSunrise, text(R.id.sunriseTimeTV));

        // Dismissing the dialog triggers the recalculation, which takes effect once the looper
        // runs.
        dpd.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Almanac, New York, 21 December 2024 (EST): sunrise 7:17, sunset 16:32.
        assertEquals(7 * 60 + 17, minutes(R.id.sunriseTimeTV), 5);
        assertEquals(16 * 60 + 32, minutes(R.id.sunsetTimeTV), 5);
    }

    @Test
    public void helpButtonOpensHelpWithTheSixJoinedAnswers() {
        AppState.lastLatLng = new LatLng(40.7128, -74.0060);
        open();
        root.findViewById(R.id.helpImageButton).performClick();
        // The help button only starts an intent; it is read back from the application's shadow,
        // and the help activity is then built from it by hand.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SSHelpActivity.class.getName(), next.getComponent().getClassName());
        SSHelpActivity help = Robolectric.buildActivity(SSHelpActivity.class, next).setup().get();
        // Each pair maps an answer TextView id to the string-array resource whose items it must
        // show.
        int[][] pairs = {{R.id.dawnHelpAnswer, R.array.dawnHelpAnswer}, {R.id.duskHelpAnswer, R.array.duskHelpAnswer},
                {R.id.nauticalDawnHelpAnswer, R.array.nauticalDawnHelpAnswer},
                {R.id.nauticalDuskHelpAnswer, R.array.nauticalDuskHelpAnswer},
                {R.id.astroDawnHelpAnswer, R.array.astroDawnHelpAnswer},
                {R.id.astroDuskHelpAnswer, R.array.astroDuskHelpAnswer}};
        for (int[] p : pairs) {
            // Items are joined with a blank line between them, so an array ["a", "b"] must appear
            // as "a\n\nb".
            String joined = String.join("\n\n", help.getResources().getStringArray(p[1]));
            assertEquals(joined, ((TextView) help.findViewById(p[0])).getText().toString());
        }
        assertUpLeadsToMain(help);
    }

    @Test
    public void mapStartsAtTrackerAndDraggedMarkerBecomesTheNewPlace() {
        // The screen first takes the network fix, Paris, because the stored place is (0, 0) and
        // GPS has no fix.
        device(fix("network", 48.8566, 2.3522), null, true);
        open();
        // Changed after open, so only the map, which reads the providers again, sees Berlin.
        device(fix("network", 52.52, 13.405), null, true); // the device has moved since
        root.findViewById(R.id.mapButton).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        // Pausing and stopping MainActivity mirrors it going behind the map; it is brought back at
        // the end of the test.
        main.pause().stop();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The map starts at the current fix and stores it, not at the place the screen showed.
        assertEquals(52.52, AppState.lastLatLng.latitude, 1e-9);
        assertEquals(13.405, AppState.lastLatLng.longitude, 1e-9);
        assertUpLeadsToMain(maps);

        View map = maps.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The map fragment's view is laid out at 400 × 200 pixels so the touch points fall inside
        // it.
        map.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 400, 200);
        // A drag from (100, 50) through (200, 100) to (300, 150), timed at 0, 10 and 20 ms.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        // A move alone leaves the stored place unchanged; only the release changes it.
        assertEquals(52.52, AppState.lastLatLng.latitude, 1e-9);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 150, 0));
        // Releasing at (300, 150) in this 400 × 200 view stores (-45, 90).
        assertEquals(-45, AppState.lastLatLng.latitude, 1e-9);
        assertEquals(90, AppState.lastLatLng.longitude, 1e-9);

        // Bringing MainActivity back to the front makes the sunrise fragment read the new stored
        // place and recompute.
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-45.0 , 90.0", text(R.id.locationTV));
        // The expected times come from SunTimesCalculator for the same place, zone and calendar.
        // This checks that the screen uses the new place; it does not check the astronomy again.
        SunTimesCalculator expected = new SunTimesCalculator(new LatLng(-45, 90), TimeZone.getDefault());
        assertEquals(FormatUtils.formatTime(root.getContext(), expected.sunrise(AppState.calendar).getTime()),
                text(R.id.sunriseTimeTV));
        assertEquals(FormatUtils.formatTime(root.getContext(), expected.astroSunset(AppState.calendar).getTime()),
                text(R.id.astroTwilightTV));
    }
}
