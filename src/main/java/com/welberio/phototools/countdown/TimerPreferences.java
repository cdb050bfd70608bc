/*
 * Keeps the countdown's start time, length and paused remaining time as longs in the app's default
 * SharedPreferences under fixed keys. A missing key reads as 0, which the fragment takes as no
 * start time, no length or no pause.
 */
package com.welberio.phototools.countdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

class TimerPreferences {
    private SharedPreferences preferences;

    public TimerPreferences(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public long getStartTime() {
        return preferences.getLong("com.welberio.phototools.start_time",0);
    }

    public void setStartTime(long startTime) {
        SharedPreferences.Editor editor = preferences.edit();
        Log.d("SET_START_TIME", String.valueOf(startTime));
        editor.putLong("com.welberio.phototools.start_time",startTime);
        // apply updates the in-memory value at once and writes to disk in the background, so a get
        // right after this set already sees the new value.
        editor.apply();
    }

    public long getTimerLength() {
        return preferences.getLong("com.welberio.phototools.timer_length",0);
    }

    public void setTimerLength(long timerLength) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("com.welberio.phototools.timer_length",timerLength);
        editor.apply();
    }


    public long getPausedRemainingTime() {
        // 0 marks that no pause is held; a missing key reads as 0 too.
        return preferences.getLong("com.welberio.phototools.paused_remaining_time",0);
    }

    public void setPausedRemainingTime(long pausedRemainingTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("com.welberio.phototools.paused_remaining_time",pausedRemainingTime);
        editor.apply();
    }


}
