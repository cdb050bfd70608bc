/*
 * Time-lapse calculator that works backwards from a wanted clip length. Given the clip length, the
 * shooting interval, fps and image size, it derives how many photos are needed, how long the shoot
 * lasts, and the storage used. It uses the same pattern as the clip-length screen: every non-empty
 * edit of any of the eight fields recomputes everything from all fields, and failed validation
 * shows a hint while leaving the previous results in place.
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
import android.widget.TextView;

import com.welberio.phototools.common.FormatUtils;
import com.welberio.phototools.free.R;

public class EventDurationFragment extends Fragment {

    /**
     * Empty text is skipped, so clearing a field does not reset the results shown.
     */
    private void watchField(EditText et, final View view) {
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    recalculate(view);
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        });
    }

    /**
     * The interval is checked before the clip length, even though clipLength is the first
     * parameter, and only the first zero value found is reported. Negative values pass validation.
     */
    private boolean validateInputs(Float clipLength,
                                   Float clipInterval,
                                   Float fps,
                                   View view) {
        boolean isValid = false;

        if (clipInterval == 0) {
            Snackbar.make(
                    view,
                    R.string.set_shooting_interval, Snackbar.LENGTH_SHORT
            ).show();
        } else if (clipLength == 0) {
            Snackbar.make(
                    view,
                    R.string.set_clip_time, Snackbar.LENGTH_SHORT
            ).show();
        } else if (fps == 0) {
            Snackbar.make(
                    view,
                    R.string.set_fps, Snackbar.LENGTH_SHORT
            ).show();
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * The fields are looked up here only to attach watchers; recalculate looks them up again on
     * every call.
     */
    private void bindInputs(View view) {
        final EditText clipLengthHInput     = view.findViewById(R.id.clipLengthH);
        final EditText clipLengthMInput     = view.findViewById(R.id.clipLengthM);
        final EditText clipLengthSInput     = view.findViewById(R.id.clipLengthS);
        final EditText clipIntervalHInput   = view.findViewById(R.id.shootingIntervalH);
        final EditText clipIntervalMInput   = view.findViewById(R.id.shootingIntervalM);
        final EditText clipIntervalSInput   = view.findViewById(R.id.shootingIntervalS);
        final EditText fpsInput             = view.findViewById(R.id.fpsEditText);
        final EditText imageSizeInput       = view.findViewById(R.id.imageSizeEditText);

        // add event listeners to input fields
        watchField(clipLengthHInput, view);
        watchField(clipLengthMInput, view);
        watchField(clipLengthSInput, view);
        watchField(clipIntervalHInput, view);
        watchField(clipIntervalMInput, view);
        watchField(clipIntervalSInput, view);
        watchField(fpsInput, view);
        watchField(imageSizeInput, view);
    }

    private void recalculate(View view) {
        // input fields
        final EditText clipLengthHInput     = view.findViewById(R.id.clipLengthH);
        final EditText clipLengthMInput     = view.findViewById(R.id.clipLengthM);
        final EditText clipLengthSInput     = view.findViewById(R.id.clipLengthS);
        final EditText clipIntervalHInput   = view.findViewById(R.id.shootingIntervalH);
        final EditText clipIntervalMInput   = view.findViewById(R.id.shootingIntervalM);
        final EditText clipIntervalSInput   = view.findViewById(R.id.shootingIntervalS);
        final EditText fpsInput             = view.findViewById(R.id.fpsEditText);
        final EditText imageSizeInput       = view.findViewById(R.id.imageSizeEditText);
        final TextView eventDurationTV      = view.findViewById(R.id.eventDurationValue);

        final TextView noOfPhotosValueTV        = view.findViewById(R.id.noOfPhotosValueTV);
        final TextView memUsageValueTV          = view.findViewById(R.id.memUsageValueTV);

        // assign values
        Float clipLength  = FormatUtils.toSeconds(
                clipLengthHInput.getText().toString(),
                clipLengthMInput.getText().toString(),
                clipLengthSInput.getText().toString()
        );

        Float clipInterval    = FormatUtils.toSeconds(
                clipIntervalHInput.getText().toString(),
                clipIntervalMInput.getText().toString(),
                clipIntervalSInput.getText().toString()
        );

        Float fps           = FormatUtils.parseFloat(
                fpsInput.getText().toString()
        );
        Float imageSize     = FormatUtils.parseFloat(
                imageSizeInput.getText().toString()
        );

        Integer noOfPhotos = 0; //no of photos
        Integer eventDurationSec = 0; //event duration seconds
        Float memoryUsageMb = 0f;

        // This placeholder stays when fewer than one frame is needed, which yields zero photos.
        String eventDurationFormatted = "-- sec";

        if (validateInputs(clipLength, clipInterval, fps, view)) {
            // The photo count is truncated. Example: a 30 s clip at 24 fps needs 720 photos, and a
            // 10.5 s clip at 25 fps gives 262.5, which becomes 262.
            noOfPhotos = (int) (clipLength * fps);

            // Zero happens when clipLength × fps < 1, e.g. a 0.02 s clip at 24 fps gives 0.48,
            // which becomes 0.
            if (noOfPhotos != 0) {
                // The product is truncated to whole seconds. Example: 720 photos at a 5 s interval
                // give 3600 s, and 262 photos at 2.5 s give 655 s.
                eventDurationSec = (int) (noOfPhotos * clipInterval);
                eventDurationFormatted = FormatUtils.formatDuration(eventDurationSec);
            }

            // Computed even when the photo count is 0, giving 0 storage.
            memoryUsageMb = noOfPhotos * imageSize;

            // Output to UI
            noOfPhotosValueTV.setText(String.valueOf(noOfPhotos));

            eventDurationTV.setText(eventDurationFormatted);

            memUsageValueTV.setText(FormatUtils.formatSize(memoryUsageMb));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tlc_fragment_event_duration,
                container, false);

        bindInputs(view); // bind onChange listeners

        return view;
    }
}
