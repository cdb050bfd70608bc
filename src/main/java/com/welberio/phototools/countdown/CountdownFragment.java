/*
 * Runs a countdown screen whose timer outlives the fragment's visible time. The number pickers set
 * the length while STOPPED. Start, Pause and Cancel move timerState between STOPPED, RUNNING and
 * PAUSED, writing the start time, length and paused remaining time to TimerPreferences, and
 * updateUi then redraws from remainingTime. A CountDownTimer ticks only while the fragment is
 * shown. onPause hands a running timer to an alarm for TimerExpiredReceiver, and onResume rebuilds
 * the state from the stored wall-clock values and cancels that alarm.
 */
package com.welberio.phototools.countdown;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.welberio.phototools.common.AnalyticsLogger;
import com.welberio.phototools.common.AppState;
import com.welberio.phototools.common.FormatUtils;
import com.welberio.phototools.free.R;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Calendar;

/**
 * Countdown timer screen; all times are in seconds. The start time, the length and the remaining
 * time at pause are stored in TimerPreferences, so onResume can restore a running or paused timer.
 * While the fragment is paused, an alarm takes over the expiry.
 */
public class CountdownFragment extends Fragment {

    private static final String TAG = CountdownFragment.class.getSimpleName();

    private enum TimerState {STOPPED, RUNNING, PAUSED}

    private Button startButton;
    private Button cancelButton;
    private Button pauseButton;

    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;
    private NumberPicker secondsPicker;

    private TextView timerText;

    /**
     * Seconds still to count. updateUi draws every widget from it, so while a timer runs or is
     * paused the pickers show the time left, not the chosen length.
     */
    private long remainingTime;
    // timer duration in seconds
    private long timerLength = AppState.defaultTimerLength;
    /**
     * Null until startCountDown first runs. RUNNING is only ever set right after startCountDown,
     * so code that runs in RUNNING can use it without a null check.
     */
    private CountDownTimer countDownTimer;


    /**
     * Null until restoreTimerState runs from onResume, so the picker listener, which acts only on
     * STOPPED, ignores earlier changes.
     */
    private TimerState timerState;

    private TimerPreferences timerPreferences;

    private CircleProgressView circleView;

    /**
     * Called only from the picker listener while STOPPED. It also resets remainingTime and the
     * circle's maximum, so the next Start counts the whole new length.
     */
    private void updateTimerLength() {
        timerLength = (long) FormatUtils.toSeconds(String.valueOf(hoursPicker.getValue()),
                String.valueOf(minutesPicker.getValue()),
                String.valueOf(secondsPicker.getValue()));
        Log.d("SETTIMERLENGTH", String.valueOf(timerLength));
        remainingTime = timerLength;

        circleView.setMaxValue(timerLength);
    }

    private void pauseTimer() {
        // Pause the timer if it's running
        if (timerState == TimerState.RUNNING) {
            pauseTimerAndRefresh();
            timerState = TimerState.PAUSED;
        }
    }

    private void pauseTimerAndRefresh() {
        pauseTimerWithMessage() ;
        updateUi();
    }

    /**
     * Cancel clears both stored values through resetTimer, so a later restore finds no held timer
     * and shows the full length.
     */
    private void stopTimer() {

        // Cancel the timer if it's running or in pause status
        if (timerState == TimerState.RUNNING || timerState == TimerState.PAUSED) {
            cancelTimer();
            timerState = TimerState.STOPPED;
        }
    }

    private void cancelTimer() {
        // Cancel and reset the timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        resetTimer();
        updateUi();

    }

    private long getCurrentTimeSeconds() {
        return Calendar.getInstance().getTimeInMillis() / 1000L;
    }

    /**
     * A start time with no pause means running, a non-zero pause means paused, and neither means
     * stopped. Example: started at 1000 with length 300 and resumed at 1100 gives 300 - 100 = 200
     * seconds left and a new countdown; resumed at 1400 gives -100, so the timer is reported
     * finished.
     */
    private void restoreTimerState() {

        long startTime = timerPreferences.getStartTime();
        long pausedTime = timerPreferences.getPausedRemainingTime();

        // A held timer keeps the length it was started with, not the one this screen was opened with.
        if (startTime > 0 || pausedTime != 0) {
            timerLength = timerPreferences.getTimerLength();
        }

        Log.d("NOW", String.valueOf(getCurrentTimeSeconds()));
        Log.d("START_TIME", String.valueOf(startTime));
        Log.d("PAUSE_TIME", String.valueOf(pausedTime));
        Log.d("TIMER_LENGTH", String.valueOf(timerLength));
        Log.d("TIMETOGO", String.valueOf(timerLength - (getCurrentTimeSeconds() - startTime)));

        if (startTime > 0 && pausedTime == 0) {
            remainingTime = timerLength - (getCurrentTimeSeconds() - startTime);

            if (remainingTime <= 0) {
                remainingTime = timerLength;
                timerState = TimerState.STOPPED;
                onTimerFinished();
            } else {
                startCountDown();
                timerState = TimerState.RUNNING;
            }
        } else if (pausedTime != 0) {
            remainingTime = pausedTime;
            if (remainingTime <= 0) {
                remainingTime = timerLength;
                timerState = TimerState.STOPPED;
                onTimerFinished();
            } else {
                timerState = TimerState.PAUSED;
            }
        } else {
            remainingTime = timerLength;
            timerState = TimerState.STOPPED;
        }

        updateUi();
    }

    private void startTimer() {

        if (timerState == TimerState.STOPPED) {
            timerPreferences.setStartTime(getCurrentTimeSeconds());
            timerPreferences.setTimerLength(timerLength);
            timerPreferences.setPausedRemainingTime(0L);
            startCountDown();
            timerState = TimerState.RUNNING;
        } else if (timerState == TimerState.PAUSED) {
            remainingTime = timerPreferences.getPausedRemainingTime();
            // The start time moves on by the pause, so the alarm and a restore count from now.
            timerPreferences.setStartTime(getCurrentTimeSeconds() - (timerLength - remainingTime));
            timerPreferences.setPausedRemainingTime(0L);
            startCountDown();
            timerState = TimerState.RUNNING;
        }

    }

    /**
     * The CountDownTimer is cancelled here, so a quick Start makes the only one that runs.
     */
    private void pauseTimerWithMessage() {
        countDownTimer.cancel();
        Snackbar.make(getView(),
                R.string.timer_paused,
                Snackbar.LENGTH_SHORT).show();
        // A non-zero stored value is what marks the timer as paused for restoreTimerState and
        // startTimer.
        timerPreferences.setPausedRemainingTime(remainingTime);
        timerState = TimerState.PAUSED;
        updateUi();
    }

    /**
     * Callers set STOPPED before calling, so the redraw here shows the stopped layout. Clearing
     * the start time stops a later restore from treating the timer as running.
     */
    private void onTimerFinished() {
        Snackbar.make(getView(),
                R.string.timer_finished,
                Snackbar.LENGTH_SHORT).show();
        // play the default notification sound
        try {
            // A failure to find or play the default sound is caught and logged, so the reset below
            // still runs.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        timerPreferences.setStartTime(0);
        remainingTime = timerLength;
        updateUi();

    }

    private void resetTimer() {
        Snackbar.make(getView(),
                R.string.timer_canceled,
                Snackbar.LENGTH_SHORT).show();
        timerPreferences.setStartTime(0);
        timerPreferences.setPausedRemainingTime(0);
        timerState = TimerState.STOPPED;
        remainingTime = timerLength;
        updateUi();
    }

    /**
     * Pickers are editable only in STOPPED, Pause only in RUNNING, and Cancel in RUNNING and
     * PAUSED. The pickers then show remainingTime split into hours, minutes and seconds, and the
     * text shows the raw seconds.
     */
    private void updateUi() {

        if (timerState == TimerState.RUNNING) {
            startButton.setEnabled(false);
            cancelButton.setEnabled(true);
            pauseButton.setEnabled(true);
            hoursPicker.setEnabled(false);
            minutesPicker.setEnabled(false);
            secondsPicker.setEnabled(false);
        } else if (timerState == TimerState.STOPPED) {
            startButton.setEnabled(true);
            cancelButton.setEnabled(false);
            pauseButton.setEnabled(false);
            hoursPicker.setEnabled(true);
            minutesPicker.setEnabled(true);
            secondsPicker.setEnabled(true);
        } else if (timerState == TimerState.PAUSED) {
            startButton.setEnabled(true);
            cancelButton.setEnabled(true);
            pauseButton.setEnabled(false);
            hoursPicker.setEnabled(false);
            minutesPicker.setEnabled(false);
            secondsPicker.setEnabled(false);
        }



        circleView.setValueAnimated(remainingTime);
        hoursPicker.setValue(FormatUtils.toHours(remainingTime));
        minutesPicker.setValue(FormatUtils.toMinutesPart(remainingTime));
        secondsPicker.setValue(FormatUtils.toSecondsPart(remainingTime));
        timerText.setText(String.valueOf(remainingTime));
    }

    private void startCountDown() {
        circleView.setMaxValue(timerLength);
        // The timer is sized from remainingTime, so a resumed or restored timer runs only the
        // rest. The circle's maximum stays at timerLength, so progress is relative to the full
        // length.
        countDownTimer = new CountDownTimer(remainingTime * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // If the timer is stopped externally (on cancel or pause)
                if (timerState == TimerState.RUNNING) {
                    // One second is taken per tick; millisUntilFinished is not read.
                    remainingTime--;
                    updateUi();
                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                timerState = TimerState.STOPPED;
                onTimerFinished();
                updateUi();

            }

        };
        countDownTimer.start();
    }

    private void scheduleAlarm() {
        // Epoch milliseconds, as RTC alarms expect. Example: start 4820 and length 300 give
        // 5,120,000. Because the start time already absorbs any pause, the alarm fires when the
        // visible countdown would have ended.
        long wakeUpTime = (timerPreferences.getStartTime() + timerLength) * 1000;
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getContext(), TimerExpiredReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // From Lollipop, setAlarmClock is used, with the same broadcast serving as the alarm's
        // show intent. Older versions use a plain RTC_WAKEUP alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(wakeUpTime, alarmIntent), alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, wakeUpTime, alarmIntent);
        }
    }

    private void cancelAlarm() {

        // The intent and request code 0 match scheduleAlarm's, so that AlarmManager.cancel finds
        // the scheduled alarm.
        Intent intent = new Intent(getContext(), TimerExpiredReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.countdown_timer_fragment, container, false);

        // getArguments must not return null here. A missing TIMER_LENGTH falls back to the default
        // length.
        timerLength = this.getArguments().getLong("TIMER_LENGTH", AppState.defaultTimerLength);
        timerText = view.findViewById(R.id.timerText);
        startButton = view.findViewById(R.id.startTimerBtn);
        cancelButton = view.findViewById(R.id.cancelTimerBtn);
        pauseButton = view.findViewById(R.id.pauseTimerBtn);
        circleView = view.findViewById(R.id.circleView);

        hoursPicker = view.findViewById(R.id.number_pickerH);
        minutesPicker = view.findViewById(R.id.number_pickerM);
        secondsPicker = view.findViewById(R.id.number_pickerS);

        hoursPicker.setValue(FormatUtils.toHours(timerLength));
        minutesPicker.setValue(FormatUtils.toMinutesPart(timerLength));
        secondsPicker.setValue(FormatUtils.toSecondsPart(timerLength));

        NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (timerState == TimerState.STOPPED) {
                    updateTimerLength();
                }
            }
        };

        hoursPicker.setOnValueChangedListener(changed);

        minutesPicker.setOnValueChangedListener(changed);


        secondsPicker.setOnValueChangedListener(changed);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimer();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseTimer();
            }
        });

        timerPreferences = new TimerPreferences(getContext());

        AnalyticsLogger.logScreen(getActivity(), TAG);

        return view;
    }

    @Override

    public void onResume() {
        super.onResume();
        Log.d("ON RESUME CALLED", "YES");
        restoreTimerState();
        // Restore first, then drop the alarm: the live countdown owns the expiry again, so the
        // broadcast would only repeat it.
        cancelAlarm();

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("ON PAUSE CALLED", "YES");
        // timerState stays RUNNING, and the stored start time lets restoreTimerState recompute the
        // rest from the wall clock on return. A paused or stopped timer needs no alarm.
        if (timerState == TimerState.RUNNING) {
            countDownTimer.cancel();
            scheduleAlarm();
        }
    }


}
