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
import android.widget.TextView;

import com.welberio.phototools.common.FormatUtils;
import com.welberio.phototools.free.R;

/**
 * Time-lapse calculator. From shooting interval, event duration, fps and image size it works out
 * the photo count, clip length and storage use.
 */
public class ClipLengthFragment extends Fragment {

    /**
     * Each edit triggers a recalculation unless the field is now empty, so clearing a field leaves
     * the previous results on screen.
     */
    private void watchField(EditText et, final View context) {
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    recalculate(context);
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        });
    }

    /**
     * Fields are checked in this order and only the first zero one is reported. The parameter
     * order here is interval, length, fps, which differs from EventDurationFragment. Image size is
     * not checked; zero simply gives zero storage.
     */
    private boolean validateInputs(Float clipInterval,
                                   Float clipLength,
                                   Float fps,
                                   View context) {
        boolean isValid = false;

        if (clipInterval == 0) {
            Snackbar.make(
                    context,
                    R.string.set_shooting_interval, Snackbar.LENGTH_SHORT
            ).show();
        } else if (clipLength == 0) {
            Snackbar.make(
                    context,
                    R.string.set_event_duration, Snackbar.LENGTH_SHORT
            ).show();
        } else if (fps == 0) {
            Snackbar.make(
                    context,
                    R.string.set_fps, Snackbar.LENGTH_SHORT
            ).show();
        } else {
            isValid = true;
        }

        return isValid;
    }

    private void bindInputs(View view) {
        final EditText totalTimeHInput          = view.findViewById(R.id.shootingIntervalH);
        final EditText totalTimeMInput          = view.findViewById(R.id.shootingIntervalM);
        final EditText totalTimeSInput          = view.findViewById(R.id.shootingIntervalS);
        final EditText stillIntervalHInput      = view.findViewById(R.id.eventDurationH);
        final EditText stillIntervalMInput      = view.findViewById(R.id.eventDurationM);
        final EditText stillIntervalSInput      = view.findViewById(R.id.eventDurationS);
        final EditText fpsInput                 = view.findViewById(R.id.fpsEditText);
        final EditText imageSizeInput           = view.findViewById(R.id.imageSizeEditText);

        // add event listeners to input fields
        watchField(totalTimeHInput, view);
        watchField(totalTimeMInput, view);
        watchField(totalTimeSInput, view);

        watchField(stillIntervalHInput, view);
        watchField(stillIntervalMInput, view);
        watchField(stillIntervalSInput, view);

        watchField(fpsInput, view);
        watchField(imageSizeInput, view);
    }

    /**
     * clipInterval comes from the shooting interval fields and clipLength from the event duration
     * fields, both converted to seconds.
     */
    private void recalculate(View view) {
        // input fields
        final EditText totalTimeHInput          = view.findViewById(R.id.shootingIntervalH);
        final EditText totalTimeMInput          = view.findViewById(R.id.shootingIntervalM);
        final EditText totalTimeSInput          = view.findViewById(R.id.shootingIntervalS);
        final EditText stillIntervalHInput      = view.findViewById(R.id.eventDurationH);
        final EditText stillIntervalMInput      = view.findViewById(R.id.eventDurationM);
        final EditText stillIntervalSInput      = view.findViewById(R.id.eventDurationS);
        final EditText fpsInput           = view.findViewById(R.id.fpsEditText);
        final EditText imageSizeInput           = view.findViewById(R.id.imageSizeEditText);
        final TextView clipLengthValue          = view.findViewById(R.id.clipLengthValue);

        final TextView noOfPhotosValueTV        = view.findViewById(R.id.noOfPhotosValueTV);
        final TextView memUsageValueTV          = view.findViewById(R.id.memUsageValueTV);

        // assign values
        Float clipInterval  = FormatUtils.toSeconds(
                totalTimeHInput.getText().toString(),
                totalTimeMInput.getText().toString(),
                totalTimeSInput.getText().toString()
        );

        Float clipLength    = FormatUtils.toSeconds(
                stillIntervalHInput.getText().toString(),
                stillIntervalMInput.getText().toString(),
                stillIntervalSInput.getText().toString()
        );
        Float fps           = FormatUtils.parseFloat(
                fpsInput.getText().toString()
        );
        Float imageSize     = FormatUtils.parseFloat(
                imageSizeInput.getText().toString()
        );

        Integer noOfPhotos = 0;
        Integer clipLengthSec = 0;
        Float memoryUsageMb = 0f;

        String clipLengthFormatted = "-- sec";

        // When validation fails, none of the outputs are updated, so earlier values remain.
        if (validateInputs(clipInterval, clipLength, fps, view)) {
            // Only whole photos count. 3600 s at a 5 s interval gives 720, and 3599 s gives 719.
            noOfPhotos = (int) (clipLength / clipInterval);

            // Zero photos happens when the duration is shorter than the interval. The clip length
            // then stays "-- sec".
            if (noOfPhotos != 0) {
                // Example: 720 photos at 24 fps give a 30 s clip. 100 photos at 30 fps give 3.33,
                // which truncates to 3.
                clipLengthSec = (int) (noOfPhotos / fps);
                clipLengthFormatted = FormatUtils.formatDuration(clipLengthSec);
            }

            // Storage is photo count times per-photo size, e.g. 720 × 25 = 18000.
            memoryUsageMb = noOfPhotos * imageSize;

            // Output to UI
            noOfPhotosValueTV.setText(String.valueOf(noOfPhotos));

            clipLengthValue.setText(clipLengthFormatted);

            memUsageValueTV.setText(FormatUtils.formatSize(memoryUsageMb));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup paramViewGroup, Bundle paramBundle) {
        View view = inf.inflate(R.layout.tlc_fragment_clip_length,
                paramViewGroup, false);

        bindInputs(view); // bind onChange listeners

        return view;
    }
}
