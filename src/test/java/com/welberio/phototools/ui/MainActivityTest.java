/*
 * Drives MainActivity under Robolectric the way a user would: through the navigation drawer, the
 * back key, the rate and exit dialogs, the store links, the share menu and a restart. Each test
 * then asserts on the visible results, which are the fragment in the container, the toolbar title,
 * the intents started, the dialogs shown and the log lines. setUp resets the static AppState
 * fields first, because the activity both reads and writes them, so every test begins on the DOF
 * screen with no premium unlock. The helpers run in a fixed order: start() builds an activity and
 * drains the main looper, select() or a click acts, then idle() or settle() lets posted work and
 * animations finish before anything is checked.
 */
package com.welberio.phototools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.welberio.phototools.checklist.ChecklistFragment;
import com.welberio.phototools.common.AppState;
import com.welberio.phototools.common.AppStoreUtils;
import com.welberio.phototools.countdown.CountdownFragment;
import com.welberio.phototools.dof.DofMainFragment;
import com.welberio.phototools.exposure.ExposureEquivalentFragment;
import com.welberio.phototools.free.R;
import com.welberio.phototools.ndfilter.NdFilterFragment;
import com.welberio.phototools.settings.SettingsFragment;
import com.welberio.phototools.startrail.StarTrailFragment;
import com.welberio.phototools.sunrisesunsetcalc.SunriseSunsetFragment;
import com.welberio.phototools.timelapse.TimelapseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application; its shadow is where started intents are read and cleared and
     * where permissions are granted.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.premiumUnlocked = false;
        // The screen the activity opens on; restartReopensTheStoredScreenWithoutRateDialog shows
        // that a drawer choice updates it and a later start reads it.
        AppState.selectedNavItem = R.id.nav_dofCalc;
        AppState.lastLatLng = new LatLng(51.5, -0.12);
        // An empty installer rather than null: openStoreFollowsTheInstallerAndWhichPackage shows
        // that null leads to a snackbar and no intent.
        AppState.installerPackage = "";
        // The app's own package, which is the URI that the rate dialog's OK is expected to open in
        // rateDialogOkOpensStoreMaybeLaterAsksAgainNeverStopsAsking.
        AppState.currentPackageName = app.getPackageName();
    }

    private MainActivity start() {
        // setup() takes the activity through create, start, post-create, resume and visible;
        // idle() then runs what those steps posted to the main looper, so the test sees the
        // activity as it stands after launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        // The main looper here runs posted tasks only when told to; idle() runs all the tasks
        // already due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Acts on the drawer item by id, reaching the NavigationView's selection listener without a
     * touch, so the drawer need not be open; idle() then lets the resulting screen change run.
     */
    private static void select(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /**
     * Runs 100 frames of 16 ms, which is 1.6 s of simulated time: computeScroll moves the drawer's
     * slide one step and idleFor advances the clock and runs due callbacks, so a closing drawer
     * has finished before isDrawerOpen is checked.
     */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * The fragment now in R.id.container, which is the screen being shown.
     */
    private static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static CharSequence title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle();
    }

    /**
     * Looks up the support Snackbar's text view anywhere in the window, starting from the root
     * view; null means no snackbar is in the view tree. It is not private, so other tests in this
     * package can call it.
     */
    static String snackbarText(View root) {
        View text = root.getRootView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    @Test
    public void drawerItemsCloseTheDrawerReplaceTheScreenAndSetTheTitle() {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Rows of menu id, expected fragment class and expected toolbar title. Each row differs
        // from the one before it, and DOF comes last after the activity starts on DOF, so every
        // selection has to replace the screen. The countdown title is compared as a literal rather
        // than as a string resource.
        Object[][] items = {
                {R.id.nav_eec, ExposureEquivalentFragment.class, main.getString(R.string.exposure_equivalent_calculator)},
                {R.id.nav_sec, NdFilterFragment.class, main.getString(R.string.nd_calculator)},
                {R.id.nav_TLC, TimelapseFragment.class, main.getString(R.string.timelapse_calculator)},
                {R.id.nav_settings, SettingsFragment.class, main.getString(R.string.settings)},
                {R.id.nav_checklist, ChecklistFragment.class, main.getString(R.string.checklists)},
                {R.id.nav_stc, StarTrailFragment.class, main.getString(R.string.anti_star_trail_calculator)},
                {R.id.nav_sunset, SunriseSunsetFragment.class, main.getString(R.string.sunset_calculator)},
                {R.id.nav_more_apps, MoreAppsFragment.class, main.getString(R.string.find_more_photography_apps)},
                {R.id.nav_countdown, CountdownFragment.class, "Countdown Timer"},
                {R.id.nav_dofCalc, DofMainFragment.class, main.getString(R.string.dof_calculator)},
        };
        for (Object[] item : items) {
            // Opened without animation, so only the closing needs to be settled.
            drawer.openDrawer(GravityCompat.START, false);
            select(main, (Integer) item[0]);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertEquals(item[1], screen(main).getClass());
            assertEquals(item[2], title(main).toString());
            // The first selection unlocks (asks InterstitialAdHelper for) the interstitial.
            assertTrue(AppState.premiumUnlocked);
        }
    }

    @Test
    public void getProOpensTheProStoreEntryAndKeepsTheScreen() {
        AppState.installerPackage = "com.android.vending";
        MainActivity main = start();
        Fragment before = screen(main);
        // Clears the intents started by start(), so the next one read is the one Get Pro starts.
        shadowOf(app).clearNextStartedActivities();
        select(main, R.id.nav_get_pro);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + main.getString(R.string.package_name_pro)), store.getData());
        // Get Pro only opens the store: the shown fragment and the stored screen both stay on DOF.
        assertSame(before, screen(main));
        assertEquals(R.id.nav_dofCalc, AppState.selectedNavItem);
    }

    @Test
    public void backClosesAnOpenDrawerElseAsksBeforeExiting() {
        MainActivity main = start();
        // The rate dialog from the first start, kept to prove that closing the drawer opens no
        // other dialog.
        Dialog rate = ShadowDialog.getLatestDialog();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first back, with the drawer open, only closes the drawer.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertSame(rate, ShadowDialog.getLatestDialog());

        // With the drawer closed, back now asks for confirmation in an exit dialog.
        main.onBackPressed();
        idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(rate, exit);
        // The negative button dismisses the dialog and the activity keeps running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        // A third back followed by the positive button finishes the activity.
        main.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateDialogOkOpensStoreMaybeLaterAsksAgainNeverStopsAsking() {
        start();
        // Buttons as used below: positive is OK, negative is Maybe Later and neutral is Never.
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertTrue(((TextView) first.findViewById(android.R.id.message)).getText().toString()
                .startsWith("If you enjoy using Photo Tools, please"));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse(app.getPackageName()), shadowOf(app).getNextStartedActivity().getData());

        // A new activity after OK shows the dialog again, so OK alone does not stop it.
        start();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // After Maybe Later, a further start shows the dialog once more.
        start();
        AlertDialog third = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(second, third);
        third.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        start();
        // After Never, no new dialog is created, so the latest one is still the third.
        assertSame("no dialog after Never", third, ShadowDialog.getLatestDialog());
    }

    @Test
    public void openStoreFollowsTheInstallerAndWhichPackage() {
        MainActivity main = start();
        View view = main.findViewById(R.id.coordinatorL);
        String pro = main.getString(R.string.package_name_pro);
        String[][] cases = {
                {"com.google.android.feedback", "CURRENT", null, "market://details?id=" + app.getPackageName()},
                {"com.android.vending", "PRO", null, "market://details?id=" + pro},
                {"com.amazon.venezia", "PRO", null, "amzn://apps/android?p=" + pro},
                {"com.example.other", "CURRENT", "com.example.explicit", "com.example.explicit"},
                {"", "OTHER", null, ""},
        };
        for (String[] c : cases) {
            AppState.installerPackage = c[0];
            AppStoreUtils.openStore(view, app, c[1], c[2]);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(c[3], intent.getData().toString());
            // openStore is given the application context, and starting an activity from outside an
            // activity needs FLAG_ACTIVITY_NEW_TASK, so every case must set it.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }

        // A null installer starts nothing; the not-found snackbar is shown on the view instead.
        AppState.installerPackage = null;
        AppStoreUtils.openStore(view, app, "CURRENT", null);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(main.getString(R.string.app_store_not_found), snackbarText(view));

        AppState.installerPackage = "com.android.vending";
        shadowOf(app).checkActivities(true);
        AppStoreUtils.openStore(view, app, "CURRENT", null);
        idle();
        assertEquals(main.getString(R.string.problem_opening_store), snackbarText(view));
    }

    /**
     * Native graphics mode is needed so that drawing the screen into a bitmap gives real pixels
     * that the decoded PNG can be checked against.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsAPngOfTheScreenOnlyWithStoragePermission() throws Exception {
        MainActivity main = start();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.share_item);
        // Without storage permission, share asks for it; the loop drains every started intent and
        // checks that none of them is a chooser.
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_CHOOSER.equals(next.getAction()));
        }

        // With both storage permissions granted, the same menu click now goes on to share.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(main).clickMenuItem(R.id.share_item);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Photo Tools."));
        // The read grant lets the receiving app open the content URI without holding a permission
        // of its own.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.example.phototools.free.provider", uri.getAuthority());
        Bitmap png;
        // The image is read back through the content resolver, as a receiving app would read it.
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            png = BitmapFactory.decodeStream(in);
        }
        View screen = main.findViewById(R.id.container);
        // The width matches the container view, so the image is a drawing of the container.
        assertEquals(screen.getWidth(), png.getWidth());
        int[] pixels = new int[png.getWidth() * png.getHeight()];
        png.getPixels(pixels, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
        // Every pixel must be fully opaque, so the capture has no transparent area left.
        for (int pixel : pixels) {
            assertEquals("opaque, on the screen's background", 0xFF, Color.alpha(pixel));
        }
        assertEquals(0xFFFAFAFA, pixels[pixels.length - 1]); // the light theme's window background
    }

    @Test
    public void bannerIsRequestedAndScreensAreLogged() {
        start();
        // The AdView stub logs under the AdView tag when loadAd is called, so a non-empty list
        // shows that the banner was requested.
        assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ANALYTICS")) {
            // The ANALYTICS tag does not come from the FirebaseAnalytics stub, which logs under
            // its own tag; the loop needs only one matching line among all of them.
            logged |= item.msg.equals("SCREEN:MainActivity");
        }
        assertTrue(logged);
    }

    @Test
    public void restartReopensTheStoredScreenWithoutRateDialog() {
        MainActivity main = start();
        // Choosing ND updates the stored screen in AppState.
        select(main, R.id.nav_sec);
        Dialog rate = ShadowDialog.getLatestDialog();
        // A second activity in the same test reads that stored choice on start.
        MainActivity again = start();
        assertTrue(screen(again) instanceof NdFilterFragment);
        assertEquals(main.getString(R.string.nd_calculator), title(again).toString());
        // This start creates no new dialog, so the latest is still the one from before.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }
}
