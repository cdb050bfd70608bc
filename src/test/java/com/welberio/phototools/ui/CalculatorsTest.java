/*
 * Exercises the calculators reached from MainActivity's drawer under Robolectric: depth of field,
 * exposure equivalents, ND filter, star trails and timelapse. Tests open a screen with open and
 * pick a tab with page on pager screens. They drive inputs through set and sel, which advance the
 * main looper's clock so posted work and snackbars run, and read outputs back as " | "-joined
 * strings. Several tests leave a screen and return to check that inputs and results are restored.
 * countdown presses the send button and reads the length passed in the countdown fragment's
 * arguments.
 */
package com.welberio.phototools.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.shawnlin.numberpicker.NumberPicker;
import com.welberio.phototools.common.AppState;
import com.welberio.phototools.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {
    /**
     * Kept so tests can pause and resume MainActivity, which the DOF test uses to make the
     * calculator save its inputs.
     */
    private ActivityController<MainActivity> ctl;
    private MainActivity m;

    @Before
    public void start() {
        // Static AppState survives between tests in one JVM, so it is reset before the activity is
        // built; the DOF screen is selected at start.
        AppState.premiumUnlocked = false;
        AppState.selectedNavItem = R.id.nav_dofCalc;
        AppState.lastLatLng = new LatLng(0, 0);
        AppState.installerPackage = "";
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        m = ctl.get();
        idle(0);
    }

    private void idle(long ms) {
        // idleFor advances the looper's clock and runs everything due by then; idle(0) runs only
        // tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Fragment open(int navId) {
        ((NavigationView) m.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        idle(0);
        return m.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Shows tab pos of a DOF or timelapse screen and returns that page's view. */
    private View page(Fragment host, int pos) {
        ((ViewPager) host.getView().findViewById(R.id.container)).setCurrentItem(pos);
        idle(0);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
        // page only exists after setCurrentItem and the idle above.
        return host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + pos).getView();
    }

    /** Waits out any earlier snackbar, then types text into a field. */
    private void set(View root, int id, String text) {
        // Advancing 5 s before typing means that snack afterwards reports only a snackbar raised
        // by this input; the 500 ms after typing lets work posted by the text change run.
        idle(5000);
        ((EditText) root.findViewById(id)).setText(text);
        idle(500);
    }

    private void sel(View root, int id, int pos) {
        ((Spinner) root.findViewById(id)).setSelection(pos);
        // Selection callbacks are posted, so the looper is advanced before results are read.
        idle(500);
    }

    private String t(View root, int id) {
        View v = root.findViewById(id);
        // A Spinner reports its selected item's text and anything else is read as a TextView; an
        // id of any other view type fails the cast.
        return v instanceof Spinner ? ((Spinner) v).getSelectedItem().toString() : ((TextView) v).getText().toString();
    }

    private String snack() {
        TextView s = m.findViewById(android.support.design.R.id.snackbar_text);
        // Returns an empty string when no snackbar view exists, which is how tests assert that no
        // message was shown.
        return s == null ? "" : s.getText().toString();
    }

    private String results(View r, int... ids) {
        StringBuilder b = new StringBuilder();
        // Every value is followed by " | ", including the last, so expected strings end in " | ".
        for (int id : ids) b.append(t(r, id)).append(" | ");
        return b.toString();
    }

    private String dof(View r) {
        return results(r, R.id.hyperfocaldistResult, R.id.nearLimitOfFocusResult, R.id.farLimitOfFocusResult, R.id.totalDOFResult);
    }

    /** Presses the countdown button and returns the length the countdown screen got. */
    private long countdown(View root) {
        root.findViewById(R.id.sendToCntDownTimer).performClick();
        idle(0);
        // Reads TIMER_LENGTH from whichever fragment now fills the container, because the
        // countdown screen replaces the calling one.
        return m.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getLong("TIMER_LENGTH");
    }

    private String pageText(Fragment host, int pos) {
        // A tutorial page is read through its first child, which must be a TextView.
        return ((TextView) ((ViewGroup) page(host, pos)).getChildAt(0)).getText().toString();
    }

    @Test
    public void dofCalculatorTutorialsAndSavedInputs() {
        Fragment dof = open(R.id.nav_dofCalc);
        View r = page(dof, 0);
        set(r, R.id.focalLengthET, "50");
        // With c = 0.030 mm, H = 50² / (8 × 0.030) + 50 ≈ 10467 mm, shown as 10.47 m. At 3 m the
        // near and far limits are 2.34 m and 4.18 m, a span of 1.84 m.
        sel(r, R.id.fstopsSpinner, 15); // f/8, full frame (circle of confusion 0.030)
        sel(r, R.id.subjectDistanceUnitsSpinner, 1);
        set(r, R.id.subjectDistanceET, "3");
        r.findViewById(R.id.mRadioButton).performClick();
        assertEquals("10.47 m | 2.34 m | 4.18 m | 1.84 m | ", dof(r));

        // The pause and resume trigger the save; going to the exposure screen and back then
        // rebuilds the DOF fragment from the saved inputs.
        ctl.pause().resume(); // the calculator saves its inputs when resumed
        open(R.id.nav_eec);
        dof = open(R.id.nav_dofCalc);
        r = page(dof, 0);
        // Gives the restored page time to recompute before it is read.
        idle(500);
        assertEquals("50 | 3 | m | f/8 | ",
                results(r, R.id.focalLengthET, R.id.subjectDistanceET, R.id.subjectDistanceUnitsSpinner, R.id.fstopsSpinner));
        assertEquals("10.47 m | 2.34 m | 4.18 m | 1.84 m | ", dof(r));
        assertEquals(m.getString(R.string.dof_tutorial_text), pageText(dof, 1));
        assertEquals(m.getString(R.string.hd_tutorial_text), pageText(dof, 2));
        assertEquals("Hyperfocal Tutorial", ((TabLayout) dof.getView().findViewById(R.id.tabs)).getTabAt(2).getText());
    }

    @Test
    public void dofInfinityBranchAndEmptyFocalLength() {
        View r = page(open(R.id.nav_dofCalc), 0);
        set(r, R.id.focalLengthET, "50");
        sel(r, R.id.fstopsSpinner, 15);
        // Position 3 selects feet for the distance, and inches are chosen for the output below.
        sel(r, R.id.subjectDistanceUnitsSpinner, 3);
        set(r, R.id.subjectDistanceET, "50"); // 50 ft, beyond the hyperfocal distance
        r.findViewById(R.id.inRradioButton).performClick();
        String beyond = dof(r);
        // 10467 mm is 412.07 in. 50 ft = 15240 mm lies past it, so the near limit is about 6217 mm
        // = 244.77 in, and the far limit and total depth are infinite.
        assertEquals("412.07 in | 244.77 in | Infinity | Infinite | ", beyond);

        set(r, R.id.focalLengthET, "");
        // Clearing the field raises no snackbar by itself; the check runs on the next calculation,
        // which the unit change triggers.
        assertEquals("", snack());
        r.findViewById(R.id.cmRadioButton).performClick();
        idle(500);
        assertEquals("Please set the focal length", snack());
        // The earlier results stay on screen rather than being cleared.
        assertEquals(beyond, dof(r));

        set(r, R.id.focalLengthET, "."); // a lone point is no focal length yet
        assertEquals("Please set the focal length", snack());
        assertEquals(beyond, dof(r));
        set(r, R.id.focalLengthET, "50");
        set(r, R.id.subjectDistanceET, "."); // a lone point counts as distance 0
        assertEquals("0.00 cm | Infinity | ", results(r, R.id.nearLimitOfFocusResult, R.id.farLimitOfFocusResult));
    }

    @Test
    public void exposureEquivalentRowsFromDrawer() {
        View r = open(R.id.nav_eec).getView();
        sel(r, R.id.shutterSpeedSpinner, 6); // 1/125 s, ISO 100, f/4
        sel(r, R.id.isoSpinner, 1);
        sel(r, R.id.apertureSpinner, 3);
        sel(r, R.id.Opt1SSSpinner, 4); // 1/500 s at f/4
        sel(r, R.id.Opt1ApertureSpinner, 3);
        sel(r, R.id.Opt2SSSpinner, 5); // ISO 400 at 1/250 s
        sel(r, R.id.Opt2ISOSpinner, 3);
        sel(r, R.id.Opt3ApertureSpinner, 1); // f/2 at ISO 100
        sel(r, R.id.Opt3ISOSpinner, 1);
        // Opt1 is two stops faster at f/4, so it needs ISO 400. Opt2 gains two stops of ISO and
        // loses one of shutter, leaving one stop for the aperture: 4 × √2 ≈ 5.66, shown as 5.7.
        // Opt3's f/2 is two stops wider, so 1/125 becomes 1/500.
        assertEquals("400 | 5.7 | 1/500 sec | ", results(r, R.id.Opt1ISOSpinner, R.id.Opt2ApertureSpinner, R.id.Opt3SSSpinner));
    }

    @Test
    public void exposureRowsFollowOwnInputsAndShowForms() {
        View r = open(R.id.nav_eec).getView();
        int[] outs = {R.id.Opt1ISOSpinner, R.id.Opt2ApertureSpinner, R.id.Opt3SSSpinner};
        assertEquals("50 | 1.4 | 1/8000 sec | ", results(r, outs)); // every row equals the top row
        sel(r, R.id.Opt3ApertureSpinner, 8); // f/22
        // f/22 against f/1.4 lets in (22 / 1.4)² ≈ 246.9 times less light, so 1/8000 × 246.9 ≈
        // 1/32.
        assertEquals("50 | 1.4 | 1/32 sec | ", results(r, outs));
        sel(r, R.id.Opt1SSSpinner, 18); // 30 s: ISO under 1
        // 30 s is 240000 times the 1/8000 exposure, so ISO 50 / 240000 is far below 1 and shows
        // "--".
        assertEquals("-- | 1.4 | 1/32 sec | ", results(r, outs));
        sel(r, R.id.shutterSpeedSpinner, 13); // top row 1 s: all rows follow, f-number raised to 0.1
        // With the top row at 1 s, Opt1's 30 s gives ISO 50 / 30 ≈ 1.7, shown as 1, and Opt3's
        // f/22 gives 246.9 s.
        assertEquals("1 | 0.1 | 246.9 sec | ", results(r, outs));
        sel(r, R.id.Opt2SSSpinner, 18); // 30 s at ISO 50
        // 30 s at the same ISO is 30 times the light, so the aperture closes by √30: 1.4 × 5.48 ≈
        // 7.7.
        assertEquals("1 | 7.7 | 246.9 sec | ", results(r, outs));
    }

    @Test
    public void ndFilterFromDrawerRestoresAndSendsCountdown() {
        View r = open(R.id.nav_sec).getView();
        sel(r, R.id.ndFilterStrengthSpinner, 9); // 10 stops
        sel(r, R.id.baseShutterSpeedSpinner, 21); // 1/60
        String shown = results(r, R.id.resultLabel, R.id.resultTextView);
        // Position 9 is 10 stops, a factor of 2^10 = 1024, so 1/60 s becomes 17.07 s, shown in
        // whole seconds.
        assertEquals("Shutter speed with 10 stops / ND1024 filter | 17 s | ", shown);
        open(R.id.nav_eec);
        // Returning from another screen must show the same label and result, so both are compared
        // as one string.
        r = open(R.id.nav_sec).getView();
        idle(500);
        assertEquals(shown, results(r, R.id.resultLabel, R.id.resultTextView));
        assertEquals(17, countdown(r)); // 17.07 s rounded
    }

    @Test
    public void ndLabelsResultFormsAndCountdownLength() {
        View r = open(R.id.nav_sec).getView();
        Spinner nd = r.findViewById(R.id.ndFilterStrengthSpinner);
        // Each item names the stops and the ND factor 2^stops: position 1 is 2 stops (ND4) and
        // position 13 is 20 stops (ND1048576).
        assertEquals("2 stops / ND4 | 20 stops / ND1048576", nd.getItemAtPosition(1) + " | " + nd.getItemAtPosition(13));
        // The defaults are 1 stop and the fastest base speed, so the result stays in fraction
        // form.
        assertEquals("Shutter speed with 1 stop / ND2 filter | 1/4000 sec | ", results(r, R.id.resultLabel, R.id.resultTextView));
        sel(r, R.id.baseShutterSpeedSpinner, 33); // 1/4
        assertEquals("0.5 s", t(r, R.id.resultTextView));
        assertEquals(30, countdown(r)); // under 1 s: the default length
        // Opened again because the countdown screen replaced the ND screen.
        r = open(R.id.nav_sec).getView();
        idle(500);
        sel(r, R.id.ndFilterStrengthSpinner, 13);
        sel(r, R.id.baseShutterSpeedSpinner, 27); // 1/15 with 20 stops
        // 1/15 s × 1048576 = 69905.07 s, which is 19 h (68400 s) + 25 m (1500 s) + 5 s.
        assertEquals("19 h, 25 m, 5 s", t(r, R.id.resultTextView));
        assertEquals(69905, countdown(r));
        View c = m.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The countdown fragment splits the length it receives across hour, minute and second
        // pickers.
        assertEquals("19 25 5", ((NumberPicker) c.findViewById(R.id.number_pickerH)).getValue() + " "
                + ((NumberPicker) c.findViewById(R.id.number_pickerM)).getValue() + " "
                + ((NumberPicker) c.findViewById(R.id.number_pickerS)).getValue());
    }

    @Test
    public void starTrailFromDrawerRestoresAndSendsCountdown() {
        View r = open(R.id.nav_stc).getView();
        set(r, R.id.focalLengthET, "24");
        sel(r, R.id.sensorSizeSpinner, 2); // crop 1.5: 500/36 and 600/36 s
        // 500 / 36 = 13.89 and 600 / 36 = 16.67; both are shown with the fraction dropped.
        assertEquals("Min: 13 s\nMax: 16 s", t(r, R.id.resultTextView));
        open(R.id.nav_eec);
        r = open(R.id.nav_stc).getView();
        idle(500);
        assertEquals("24 | APS-C Nikon/Sony/Pentax/Fuji | Min: 13 s\nMax: 16 s | ",
                results(r, R.id.focalLengthET, R.id.sensorSizeSpinner, R.id.resultTextView));
        // The countdown gets the minimum rounded to the nearest second, 13.89 → 14, while the
        // display shows 13.
        assertEquals(14, countdown(r));
    }

    @Test
    public void starTrailFractionFormEmptyFocalLengthAndDefaultCountdown() {
        View r = open(R.id.nav_stc).getView();
        set(r, R.id.focalLengthET, "6000");
        // With the default sensor the factor is 1, so 500 / 6000 = 1/12 s is under 1 s and shown
        // as a fraction, while 600 / 6000 = 0.1 s is shown as a decimal.
        assertEquals("Min: 1/12 sec\nMax: 0.1 s", t(r, R.id.resultTextView));
        set(r, R.id.focalLengthET, "");
        assertEquals("Please set the focal length", snack());
        // This screen clears its result, unlike the DOF screen, which keeps the earlier values.
        assertEquals("", t(r, R.id.resultTextView));
        set(r, R.id.focalLengthET, "6000");
        set(r, R.id.focalLengthET, "."); // a lone point counts as an empty field
        assertEquals("Please set the focal length", snack());
        assertEquals("", t(r, R.id.resultTextView));
        assertEquals(30, countdown(r)); // minimum under 1 s
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, so labels wrap as on a device
    public void timelapseFourTabsFromDrawer() {
        Fragment tl = open(R.id.nav_TLC);
        TabLayout tabs = tl.getView().findViewById(R.id.tabs);
        assertEquals("INTERVAL TABLE", tabs.getTabAt(3).getText());
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < 4; i++) { // each label whole on one line
            // Child 1 of each tab view is taken as its label, and its text must equal the tab's
            // text before the line checks apply.
            TextView label = (TextView) ((ViewGroup) strip.getChildAt(i)).getChildAt(1);
            assertEquals(tabs.getTabAt(i).getText(), label.getText());
            assertEquals(1, label.getLineCount());
            assertEquals(0, label.getLayout().getEllipsisCount(0));
        }
        assertEquals(m.getString(R.string.interval_table_text), pageText(tl, 3));
        View r = page(tl, 2);
        set(r, R.id.shootingIntervalS, "5");
        set(r, R.id.eventDurationH, "1");
        set(r, R.id.fpsEditText, "24");
        set(r, R.id.imageSizeEditText, "25");
        // A 5 s interval over 1 h gives 3600 / 5 = 720 photos, a 30 s clip at 24 fps, and 720 × 25
        // MB = 18000 MB = 17 × 1024 + 592 MB.
        assertEquals("720 | 30 s | 17 GB, 592 MB | ", results(r, R.id.noOfPhotosValueTV, R.id.clipLengthValue, R.id.memUsageValueTV));
        r = page(tl, 1);
        set(r, R.id.clipLengthS, "30");
        set(r, R.id.shootingIntervalS, "5");
        set(r, R.id.fpsEditText, "24");
        set(r, R.id.imageSizeEditText, "25");
        // The reverse: a 30 s clip at 24 fps needs 720 photos, which at 5 s each take 3600 s = 1
        // h.
        assertEquals("720 | 1 h | 17 GB, 592 MB | ", results(r, R.id.noOfPhotosValueTV, R.id.eventDurationValue, R.id.memUsageValueTV));
        r = page(tl, 0);
        set(r, R.id.clipLengthS, "10");
        set(r, R.id.eventDurationH, "1");
        set(r, R.id.fpsEditText, "25");
        set(r, R.id.imageSizeEditText, "5");
        // A 10 s clip at 25 fps is 250 photos; spread over 3600 s that is 14.4 s apart, shown as
        // 14 s, and 250 × 5 MB = 1250 MB = 1 GB, 226 MB. The countdown then receives the 14 s
        // interval.
        assertEquals("250 | 14 s | 1 GB, 226 MB | ", results(r, R.id.noOfPhotosValueTV, R.id.shootingIntervalValueTV, R.id.memUsageValueTV));
        assertEquals(14, countdown(r));
    }

    /** Types one value; the first zero field's snackbar shows and the outputs stay as they were. */
    private void zero(View r, int id, String text, String message, int... outs) {
        // Outputs are captured before typing so the assertion shows that the blocked calculation
        // left them untouched.
        String before = results(r, outs);
        set(r, id, text);
        assertEquals(message, snack());
        assertEquals(before, results(r, outs));
    }

    @Test
    public void timelapseZeroFieldSnackbarsInCodeOrder() {
        Fragment tl = open(R.id.nav_TLC);
        // The expected message names the first field still zero in the order the page checks them,
        // which is not always the field just typed.
        String si = "Please set the shooting interval", ev = "Please set the event duration",
                cl = "Please set the clip length", fps = "Please set the frames per second";
        View r = page(tl, 0);
        int[] o = {R.id.noOfPhotosValueTV, R.id.shootingIntervalValueTV, R.id.memUsageValueTV};
        // Page 0 checks clip length, then event duration, then frames per second; each step fills
        // the field the previous message named.
        zero(r, R.id.fpsEditText, ".", cl, o); // a lone "." counts as 0
        zero(r, R.id.clipLengthM, "1", ev, o);
        zero(r, R.id.eventDurationH, "2", fps, o);
        set(r, R.id.fpsEditText, "30");
        // 1 min at 30 fps is 1800 photos over 2 h = 7200 s, so 4 s apart; image size was never set
        // on this page, so memory shows 0 MB.
        assertEquals("1800 | 4 s | 0 MB | ", results(r, o));
        r = page(tl, 1);
        o = new int[] {R.id.noOfPhotosValueTV, R.id.eventDurationValue, R.id.memUsageValueTV};
        // Page 1 checks shooting interval, clip length and fps in that order; image size is typed
        // first, so the interval is the first zero field.
        zero(r, R.id.imageSizeEditText, "25", si, o);
        zero(r, R.id.shootingIntervalS, "7", cl, o);
        zero(r, R.id.clipLengthS, "30", fps, o);
        set(r, R.id.fpsEditText, "24");
        // A 30 s clip at 24 fps is 720 photos × 7 s = 5040 s = 1 h, 24 m; memory is 720 × 25 MB as
        // before.
        assertEquals("720 | 1 h, 24 m | 17 GB, 592 MB | ", results(r, o));
        r = page(tl, 2);
        o = new int[] {R.id.noOfPhotosValueTV, R.id.clipLengthValue, R.id.memUsageValueTV};
        // Page 2 checks shooting interval, event duration and fps in that order.
        zero(r, R.id.imageSizeEditText, "25", si, o);
        zero(r, R.id.shootingIntervalS, "1", ev, o);
        zero(r, R.id.eventDurationH, "1", fps, o);
        set(r, R.id.fpsEditText, "25");
        // 1 h at 1 s intervals is 3600 photos, or 144 s = 2 m, 24 s of clip at 25 fps; 3600 × 25
        // MB = 90000 MB = 87 GB, 912 MB.
        assertEquals("3600 | 2 m, 24 s | 87 GB, 912 MB | ", results(r, o));
    }
}
