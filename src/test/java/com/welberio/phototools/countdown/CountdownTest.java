/*
 * Runs the countdown screen inside MainActivity on Robolectric's paused main looper, moving
 * virtual time forward to fire the once-per-second ticks. State is read from the timer text, the
 * three pickers, the enabled state of start/pause/cancel, the progress ring, a visible snackbar,
 * TimerPreferences and AlarmManager's scheduled alarms. The tests cover starting, pausing,
 * cancelling and finishing. They also cover handing a running timer to an alarm while the activity
 * is paused, restoring it from the stored start time on resume, and the notification the alarm's
 * broadcast posts.
 */
package com.welberio.phototools.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;
import com.google.android.gms.maps.model.LatLng;
import com.shawnlin.numberpicker.NumberPicker;
import com.welberio.phototools.common.AppState;
import com.welberio.phototools.free.R;
import com.welberio.phototools.ui.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // AppState is static, so it is set to fixed values here. That way the activity starts the
        // same way in every test.
        AppState.premiumUnlocked = false;
        AppState.selectedNavItem = R.id.nav_dofCalc;
        AppState.lastLatLng = new LatLng(0, 0);
        AppState.installerPackage = "";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Runs the work queued during setup without moving the clock.
        idle(0);
    }

    private void openFromDrawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle(0);
    }

    private static void idle(int seconds) {
        // idleFor moves the looper's virtual clock forward and runs every task that falls due. For
        // example, idle(5) fires five one-second ticks, and idle(0) only runs what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle(0);
    }

    private String text() {
        return ((TextView) main.findViewById(R.id.timerText)).getText().toString();
    }

    private NumberPicker picker(int id) {
        return main.findViewById(id);
    }

    private CircleProgressView ring() {
        return main.findViewById(R.id.circleView);
    }

    /** h:m:s shown by the pickers, then start/pause/cancel enabled. */
    private String state() {
        // For example, "0:0:20 truefalsefalse" means a 20 s length with start enabled and pause
        // and cancel disabled.
        return picker(R.id.number_pickerH).getValue() + ":" + picker(R.id.number_pickerM).getValue() + ":"
                + picker(R.id.number_pickerS).getValue() + " " + main.findViewById(R.id.startTimerBtn).isEnabled()
                + main.findViewById(R.id.pauseTimerBtn).isEnabled() + main.findViewById(R.id.cancelTimerBtn).isEnabled();
    }

    private String snackbar() {
        return findSnackbar(main.getWindow().getDecorView());
    }

    /**
     * Searches the view tree depth-first and returns the first visible snackbar text, or null if
     * there is none.
     */
    private static String findSnackbar(View v) {
        // isShown also checks the parents' visibility, so text that is still attached but hidden
        // does not count.
        if (v.getId() == android.support.design.R.id.snackbar_text && v.isShown()) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = findSnackbar(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    private TimerPreferences prefs() {
        // A new instance each call, so every read reflects the values stored at that moment.
        return new TimerPreferences(main);
    }

    private List<ScheduledAlarm> alarms() {
        // Lists only the alarms that are currently set; a cancelled alarm drops out of this list.
        return shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void calculatorButtonOpensCountdownWithComputedLengthThatPickersChange() {
        openFromDrawer(R.id.nav_sec);
        ((Spinner) main.findViewById(R.id.ndFilterStrengthSpinner)).setSelection(13); // 20 stops
        idle(0);
        ((Spinner) main.findViewById(R.id.baseShutterSpeedSpinner)).setSelection(21); // 1/60 s
        idle(0);
        click(R.id.sendToCntDownTimer); // 1/60 * 2^20 = 17476 s
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CountdownFragment);
        // 17476 s is 4 h (14400) plus 51 min (3060) plus 16 s, and start is the only enabled
        // button.
        assertEquals("4:51:16 truefalsefalse", state());
        assertEquals("17476", text());

        picker(R.id.number_pickerM).getChildAt(2).performClick(); // + one minute
        picker(R.id.number_pickerS).getChildAt(0).performClick(); // - one second
        assertEquals("4:52:15 truefalsefalse", state());
        // The ring's maximum follows the pickers: 4*3600 + 52*60 + 15 = 17535.
        assertEquals(17535f, ring().getMaxValue(), 0f);
        click(R.id.startTimerBtn); // counts from the new length (first tick at once)
        // 17535 less the tick that happens at start gives 17534.
        assertEquals("17534", text());
        assertEquals("4:52:14 falsetruetrue", state());
    }

    @Test
    public void drawerTimerCountsDownEachSecondAndFinishes() {
        idle(4); // the calculator's snackbar has gone
        openFromDrawer(R.id.nav_countdown); // fresh install: no pause held, so no "Timer finished"
        // The default length is 20 s, and the text shows the seconds left.
        assertEquals("0:0:20 truefalsefalse", state());
        assertEquals("20", text());
        assertNull(snackbar());

        click(R.id.startTimerBtn);
        assertFalse(picker(R.id.number_pickerS).isEnabled());
        assertEquals(20f, ring().getMaxValue(), 0f);
        idle(5);
        // Starting ticks once, from 20 to 19, and five more ticks bring it to 14.
        assertEquals("14", text());
        assertEquals("0:0:14 falsetruetrue", state());
        assertEquals(14f, ring().getCurrentValue(), 0f);
        assertNull(snackbar());

        // 14 more ticks reach zero. Finishing resets the pickers, text and ring to the full 20 s
        // and clears the stored start time to 0.
        idle(15);
        assertEquals(main.getString(R.string.timer_finished), snackbar());
        assertEquals("0:0:20 truefalsefalse", state());
        assertTrue(picker(R.id.number_pickerS).isEnabled());
        assertEquals("20", text());
        assertEquals(20f, ring().getCurrentValue(), 0f);
        assertEquals(0, prefs().getStartTime());
        // Nothing is counting any more, so the text stays at 20.
        idle(5);
        assertEquals("20", text());
    }

    @Test
    public void pauseStoresRemainingTimeAndStartResumesFromIt() {
        openFromDrawer(R.id.nav_countdown);
        click(R.id.startTimerBtn);
        idle(5);
        click(R.id.pauseTimerBtn);
        assertEquals(main.getString(R.string.timer_paused), snackbar());
        assertEquals("0:0:14 truefalsetrue", state());
        // Pausing stores the 14 seconds left; pause is disabled while cancel stays enabled.
        assertEquals(14, prefs().getPausedRemainingTime());
        // While paused, no tick runs even though 10 s pass.
        idle(10);
        assertEquals("14", text());

        click(R.id.startTimerBtn);
        // Resuming ticks at once, from 14 to 13.
        assertEquals("13", text());
        assertEquals("0:0:13 falsetruetrue", state());
        // The ring keeps the original 20 s maximum, and the stored pause time is cleared.
        assertEquals(20f, ring().getMaxValue(), 0f);
        assertEquals(0, prefs().getPausedRemainingTime());
        click(R.id.pauseTimerBtn); // paused and started again at once: one timer counts on
        click(R.id.startTimerBtn);
        idle(3);
        // The second start ticks at once (13 to 12), then three ticks bring it to 9. One timer
        // only, or the count would drop faster.
        assertEquals("9", text());
        idle(11);
        assertEquals(main.getString(R.string.timer_finished), snackbar());
        assertEquals("20", text());
    }

    @Test
    public void cancelFromRunningOrPausedStopsWithLengthBack() {
        openFromDrawer(R.id.nav_countdown);
        click(R.id.startTimerBtn);
        idle(3);
        // Cancelling after 3 s puts the full length back and clears both stored values.
        click(R.id.cancelTimerBtn);
        assertEquals(main.getString(R.string.timer_canceled), snackbar());
        assertEquals("0:0:20 truefalsefalse", state());
        assertEquals("20", text());
        assertEquals(0, prefs().getStartTime());
        assertEquals(0, prefs().getPausedRemainingTime());
        // Thirty seconds later nothing has ticked and the cancel snackbar is gone.
        idle(30);
        assertEquals("20", text());
        assertNull(snackbar());

        click(R.id.startTimerBtn);
        idle(2);
        click(R.id.pauseTimerBtn);
        click(R.id.cancelTimerBtn);
        assertEquals(main.getString(R.string.timer_canceled), snackbar());
        assertEquals("0:0:20 truefalsefalse", state());
        click(R.id.startTimerBtn); // a fresh start after cancel counts from the whole length
        assertEquals("19", text());
    }

    @Test
    public void awayHandsOverToAlarmAndBackRestoresElapsedTimeOrFinishes() {
        openFromDrawer(R.id.nav_countdown);
        click(R.id.startTimerBtn);
        // Pausing the activity while the timer runs hands it over to an alarm.
        controller.pause();
        long start = prefs().getStartTime();
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms().get(0).getType());
        // The start time is stored in seconds: the alarm fires at (start + 20) s, expressed in
        // milliseconds, as an RTC_WAKEUP alarm.
        assertEquals((start + 20) * 1000, alarms().get(0).getTriggerAtMs());

        // 8 s away: the wall clock the fragment reads is moved back through the stored start time
        prefs().setStartTime(start - 8);
        // Moving the stored start time 8 s back stands for 8 s of wall-clock time spent away, and
        // idling keeps the looper's clock in step.
        idle(8);
        controller.resume();
        idle(0);
        // Resuming cancels the alarm and the screen counts on from the elapsed time.
        assertTrue(alarms().isEmpty());
        int shown = Integer.parseInt(text()); // 20 - 8, less the first tick, less up to 1 s of real time
        assertTrue("shown " + shown, shown == 11 || shown == 10);
        assertEquals("falsetruetrue", state().split(" ")[1]);

        controller.pause();
        assertEquals(1, alarms().size());
        prefs().setStartTime(start - 30); // ran out while away
        controller.resume();
        idle(0);
        // With start - 30 the 20 s ran out while away, so resume finishes the timer at once: it
        // shows the finished snackbar, the full length, and clears the start time.
        assertTrue(alarms().isEmpty());
        assertEquals(main.getString(R.string.timer_finished), snackbar());
        assertEquals("0:0:20 truefalsefalse", state());
        assertEquals(0, prefs().getStartTime());

        click(R.id.startTimerBtn); // from the restored STOPPED state: the whole length
        assertEquals("19", text());
        idle(4);
        click(R.id.pauseTimerBtn);
        controller.pause(); // a paused timer sets no alarm
        assertTrue(alarms().isEmpty());
        // A paused timer is left alone while away. After 60 s it still shows 15, which is 19 after
        // start less 4 ticks.
        idle(60);
        controller.resume();
        idle(0);
        assertEquals("15", text());
        assertEquals("0:0:15 truefalsetrue", state());

        click(R.id.startTimerBtn); // resumed after the pause: the alarm is 15 s from now
        controller.pause();
        // Real time passes during the test, so the check allows up to 1.5 s around 15 s from now.
        assertTrue(Math.abs(alarms().get(0).getTriggerAtMs() - System.currentTimeMillis() - 15000) < 1500);
    }

    @Test
    public void runningTimerKeepsItsLengthWhenItsScreenIsOpenedAgain() {
        openFromDrawer(R.id.nav_countdown);
        picker(R.id.number_pickerM).getChildAt(2).performClick(); // 1:20
        click(R.id.startTimerBtn);
        openFromDrawer(R.id.nav_eec);
        openFromDrawer(R.id.nav_countdown); // opened with 20 s: the running timer keeps its 80 s
        // The 80 s timer showed 79 after its first tick, or 78 if a real second went by. Reopening
        // the screen must not reset it to the default 20 s.
        assertTrue(state(), state().matches("0:1:1[89] falsetruetrue"));
        assertEquals(80f, ring().getMaxValue(), 0f);
    }

    @Test
    public void alarmBroadcastPostsNotificationOpeningMainActivity() throws Exception {
        openFromDrawer(R.id.nav_countdown);
        click(R.id.startTimerBtn);
        controller.pause();
        ScheduledAlarm alarm = alarms().get(0);
        // Takes the intent saved in the alarm's PendingIntent, and the manifest lookup proves it
        // is addressed to TimerExpiredReceiver.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TimerExpiredReceiver.class.getName(),
                main.getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name);

        // Sends the PendingIntent directly instead of waiting for the alarm time.
        alarm.operation.send();
        idle(0);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(main.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(main.getString(R.string.timer_finished), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AppState.notificationChannelId, n.getChannelId());
        // The channel is created with high importance, and the notification is posted on it.
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                nm.getNotificationChannel(AppState.notificationChannelId).getImportance());
        // Tapping the notification starts MainActivity through an activity PendingIntent.
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
