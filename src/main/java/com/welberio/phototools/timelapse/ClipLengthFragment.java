/*
 * Time-lapse calculator that starts from the shooting interval and the event duration, each
 * entered as hours, minutes and seconds, plus frames per second and image size. From these it
 * derives the number of photos, the length of the resulting clip, and the storage used. Each of
 * the eight inputs has a watcher that recomputes everything from all the fields whenever the
 * edited field is not empty. When validation fails, a hint appears and the result views keep their
 * previous text.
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

public class ClipLengthFragment extends Fragment {

    /**
     * Empty text is skipped, so clearing a field leaves the last results showing until a non-empty
     * value is typed again.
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
     * Fields are checked in this order and only the first zero one is reported. The parameter
     * order here is interval, duration, fps, which differs from EventDurationFragment. Image size
     * is not checked; zero simply gives zero storage.
     */
    private boolean validateInputs(Float clipInterval,
                                   Float eventDuration,
                                   Float fps,
                                   View view) {
        // Only zero is rejected here, so a negative value passes validation.
        boolean isValid = false;

        if (clipInterval == 0) {
            Snackbar.make(
                    view,
                    R.string.set_shooting_interval, Snackbar.LENGTH_SHORT
            ).show();
        } else if (eventDuration == 0) {
            Snackbar.make(
                    view,
                    R.string.set_event_duration, Snackbar.LENGTH_SHORT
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
     * The fields are looked up here only to attach watchers; recalculate finds them again by id on
     * every call.
     */
    private void bindInputs(View view) {
        final EditText clipIntervalHInput       = view.findViewById(R.id.shootingIntervalH);
        final EditText clipIntervalMInput       = view.findViewById(R.id.shootingIntervalM);
        final EditText clipIntervalSInput       = view.findViewById(R.id.shootingIntervalS);
        final EditText eventDurationHInput      = view.findViewById(R.id.eventDurationH);
        final EditText eventDurationMInput      = view.findViewById(R.id.eventDurationM);
        final EditText eventDurationSInput      = view.findViewById(R.id.eventDurationS);
        final EditText fpsInput                 = view.findViewById(R.id.fpsEditText);
        final EditText imageSizeInput           = view.findViewById(R.id.imageSizeEditText);

        // add event listeners to input fields
        watchField(clipIntervalHInput, view);
        watchField(clipIntervalMInput, view);
        watchField(clipIntervalSInput, view);

        watchField(eventDurationHInput, view);
        watchField(eventDurationMInput, view);
        watchField(eventDurationSInput, view);

        watchField(fpsInput, view);
        watchField(imageSizeInput, view);
    }

    /**
     * clipInterval comes from the shooting interval fields and eventDuration from the event
     * duration fields, both converted to seconds.
     */
    private void recalculate(View view) {
        // input fields
        final EditText clipIntervalHInput       = view.findViewById(R.id.shootingIntervalH);
        final EditText clipIntervalMInput       = view.findViewById(R.id.shootingIntervalM);
        final EditText clipIntervalSInput       = view.findViewById(R.id.shootingIntervalS);
        final EditText eventDurationHInput      = view.findViewById(R.id.eventDurationH);
        final EditText eventDurationMInput      = view.findViewById(R.id.eventDurationM);
        final EditText eventDurationSInput      = view.findViewById(R.id.eventDurationS);
        final EditText fpsInput           = view.findViewById(R.id.fpsEditText);
        final EditText imageSizeInput           = view.findViewById(R.id.imageSizeEditText);
        final TextView clipLengthValue          = view.findViewById(R.id.clipLengthValue);

        final TextView noOfPhotosValueTV        = view.findViewById(R.id.noOfPhotosValueTV);
        final TextView memUsageValueTV          = view.findViewById(R.id.memUsageValueTV);

        // assign values
        Float clipInterval  = FormatUtils.toSeconds(
                clipIntervalHInput.getText().toString(),
                clipIntervalMInput.getText().toString(),
                clipIntervalSInput.getText().toString()
        );

        Float eventDuration = FormatUtils.toSeconds(
                eventDurationHInput.getText().toString(),
                eventDurationMInput.getText().toString(),
                eventDurationSInput.getText().toString()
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

        // This placeholder is shown when the event is shorter than one interval, which yields zero
        // photos.
        String clipLengthFormatted = "-- sec";

        if (validateInputs(clipInterval, eventDuration, fps, view)) {
            // The photo count is truncated. Example: a 3600 s event at a 5 s interval gives 720
            // photos, while a 4 s event at a 5 s interval gives 0.
            noOfPhotos = (int) (eventDuration / clipInterval);

            if (noOfPhotos != 0) {
                // The integer photo count divided by the float fps is truncated to whole seconds:
                // 720/24 gives 30 s, and 730/24 = 30.4 also gives 30 s.
                clipLengthSec = (int) (noOfPhotos / fps);
                clipLengthFormatted = FormatUtils.formatDuration(clipLengthSec);
            }

            // Computed even when the photo count is 0, giving 0. For example, 720 photos with an
            // image size of 8 give 5760.
            memoryUsageMb = noOfPhotos * imageSize;

            // Output to UI
            noOfPhotosValueTV.setText(String.valueOf(noOfPhotos));

            clipLengthValue.setText(clipLengthFormatted);

            memUsageValueTV.setText(FormatUtils.formatSize(memoryUsageMb));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tlc_fragment_clip_length,
                container, false);

        bindInputs(view); // bind onChange listeners

        return view;
    }
}
