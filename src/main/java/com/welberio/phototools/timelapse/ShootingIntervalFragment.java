/*
 * Timelapse tab that works out how many photos to take, the seconds between shots and the total
 * storage needed. It uses clip length, event duration, frame rate and per-image size as inputs.
 * Each of the eight input fields reruns calculate whenever its text becomes non-empty. calculate
 * re-reads every field, validates them, and writes three result views. It also stores the interval
 * in shootingInterval, which the countdown button hands to MainActivity. The button falls back to
 * AppState.defaultTimerLength while no calculation has run.
 */
package com.welberio.phototools.timelapse;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welberio.phototools.common.AppState;
import com.welberio.phototools.common.FormatUtils;
import com.welberio.phototools.free.R;
import com.welberio.phototools.ui.MainActivity;

public class ShootingIntervalFragment extends Fragment {

    /**
     * Null until calculate first runs. Each calculate resets it to 0, and it keeps a non-zero
     * result only when the inputs pass validation and the photo count is non-zero. After a failed
     * calculation the button therefore sends 0, not the default length.
     */
    private Integer shootingInterval;

    public ShootingIntervalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tlc_fragment_shooting_interval, container, false);
        ImageButton sendToCntDown = rootView.findViewById(R.id.sendToCntDownTimer);
        sendToCntDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be MainActivity; the cast throws ClassCastException in
                // any other host.
                if (shootingInterval != null) {
                    ((MainActivity) getActivity()).startCountdown(Long.valueOf(shootingInterval));
                } else {
                    ((MainActivity) getActivity()).startCountdown(AppState.defaultTimerLength);
                }

            }
        });
        bindInputs(rootView);
        return rootView;
    }

    /**
     * An edit that leaves a field empty is skipped, so clearing a field keeps the previous results
     * on screen. Any other edit recomputes everything from all eight fields.
     */
    private void watchTextChanges(EditText editText, final View rootView) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    calculate(rootView);
                }
            }
        });
    }

    /**
     * Checks in a fixed order: clip time, then event duration, then fps. Only the first zero gets
     * a Snackbar. Image size is not checked, so a size of 0 simply yields 0 memory.
     */
    private boolean validateInputs(Float clipTime, Float eventDuration, Float fps, View rootView) {
        if (clipTime == 0)
            Snackbar.make(rootView, R.string.set_clip_time,
                    Snackbar.LENGTH_SHORT).show();
        else if (eventDuration == 0)
            Snackbar.make(rootView, R.string.set_event_duration,
                    Snackbar.LENGTH_SHORT).show();
        else if (fps == 0)
            Snackbar.make(rootView, R.string.set_fps,
                    Snackbar.LENGTH_SHORT).show();
        else return true;
        return false;
    }

    /**
     * Only attaches watchers; no values are read here, so nothing is calculated until the user
     * types.
     */
    private void bindInputs(View rootView) {
        EditText clipLengthHoursEditText = rootView.findViewById(R.id.clipLengthH);
        EditText clipLengthMinutesEditText = rootView.findViewById(R.id.clipLengthM);
        EditText clipLengthSecondsEditText = rootView.findViewById(R.id.clipLengthS);

        EditText eventDurationHoursEditText = rootView.findViewById(R.id.eventDurationH);
        EditText eventDurationMinutesEditText = rootView.findViewById(R.id.eventDurationM);
        EditText eventDurationSecondsEditText = rootView.findViewById(R.id.eventDurationS);

        EditText fpsEditText = rootView.findViewById(R.id.fpsEditText);
        EditText imageSizeEditText = rootView.findViewById(R.id.imageSizeEditText);

        watchTextChanges(clipLengthHoursEditText, rootView);
        watchTextChanges(clipLengthMinutesEditText, rootView);
        watchTextChanges(clipLengthSecondsEditText, rootView);

        watchTextChanges(eventDurationHoursEditText, rootView);
        watchTextChanges(eventDurationMinutesEditText, rootView);
        watchTextChanges(eventDurationSecondsEditText, rootView);

        watchTextChanges(fpsEditText, rootView);
        watchTextChanges(imageSizeEditText, rootView);
    }

    /**
     * Views are looked up again on every call instead of being cached, so this works with whatever
     * rootView the watcher captured.
     */
    private void calculate(View rootView) {

        EditText clipLengthHoursEditText = rootView.findViewById(R.id.clipLengthH);
        EditText clipLengthMinutesEditText = rootView.findViewById(R.id.clipLengthM);
        EditText clipLengthSecondsEditText = rootView.findViewById(R.id.clipLengthS);

        EditText eventDurationHoursEditText = rootView.findViewById(R.id.eventDurationH);
        EditText eventDurationMinutesEditText = rootView.findViewById(R.id.eventDurationM);
        EditText eventDurationSecondsEditText = rootView.findViewById(R.id.eventDurationS);

        EditText fpsEditText = rootView.findViewById(R.id.fpsEditText);
        EditText imageSizeEditText = rootView.findViewById(R.id.imageSizeEditText);

        TextView shootingIntervalTV = rootView.findViewById(R.id.shootingIntervalValueTV);
        TextView noOfPhotosTV = rootView.findViewById(R.id.noOfPhotosValueTV);
        TextView memUsageTV = rootView.findViewById(R.id.memUsageValueTV);

        Float fps, imageSize, eventDuration, clipTime, memUsageOutput;
        Integer noOfPhotosOutput;

        // Placeholder text shown when the photo count comes out as 0, since no interval can then
        // be computed.
        String humanReadableInterval = "-- sec";
        shootingInterval = 0;

        clipTime = FormatUtils.toSeconds(clipLengthHoursEditText.getText().toString(),
                clipLengthMinutesEditText.getText().toString(),
                clipLengthSecondsEditText.getText().toString());

        eventDuration = FormatUtils.toSeconds(eventDurationHoursEditText.getText().toString(),
                eventDurationMinutesEditText.getText().toString(),
                eventDurationSecondsEditText.getText().toString());

        fps = FormatUtils.parseFloat(fpsEditText.getText().toString());
        imageSize = FormatUtils.parseFloat(imageSizeEditText.getText().toString());

        if (validateInputs(clipTime, eventDuration, fps, rootView)) {

            // Truncates toward zero. For example, a 10 s clip at 25 fps gives 250 photos, while a
            // 0.02 s clip at 25 fps gives 0.5, which truncates to 0.
            noOfPhotosOutput = (int) (clipTime * fps);

            // Seconds between shots: event duration spread over the photos needed for the clip
            if (noOfPhotosOutput != 0) {
                // Example: a 3600 s event over 250 photos gives 14.4, stored as 14. A 100 s event
                // over 250 photos gives 0.4, stored as 0.
                shootingInterval = (int) (eventDuration / noOfPhotosOutput);
                humanReadableInterval = FormatUtils.formatDuration(shootingInterval);
            }

            // Uses the unit of the image-size field. For example, 250 photos at 5 per image gives
            // 1250, which formatSize then renders.
            memUsageOutput = noOfPhotosOutput * imageSize;

            noOfPhotosTV.setText(String.valueOf(noOfPhotosOutput));
            shootingIntervalTV.setText(humanReadableInterval);
            memUsageTV.setText(FormatUtils.formatSize(memUsageOutput));
        }
    }
}
