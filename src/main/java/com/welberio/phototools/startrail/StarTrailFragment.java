/*
 * Works out a shutter-time range for star photos by dividing 500 and 600 by the effective focal
 * length, which is the focal length times the sensor's crop factor. Every change to the spinner or
 * the focal length field calls recalculate. recalculate shows the result and writes both inputs to
 * a private SharedPreferences file, and restoreState reads that file back when the view is built.
 * The lower bound is kept in minShutter so the countdown button can start MainActivity's timer
 * with it.
 */
package com.welberio.phototools.startrail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welberio.phototools.common.AnalyticsLogger;
import com.welberio.phototools.common.AppState;
import com.welberio.phototools.common.FormatUtils;
import com.welberio.phototools.free.R;
import com.welberio.phototools.ui.MainActivity;

public class StarTrailFragment extends Fragment {

    /**
     * sensorSizes and cropFactors are parallel arrays: the spinner position picks the label from
     * one and the crop factor from the other, so the two resources must list entries in the same
     * order.
     */
    private String[] sensorSizes;
    private String[] cropFactors;
    /**
     * Stays null until the first non-zero focal length is calculated. Afterwards it keeps the last
     * value, even when the field is later cleared.
     */
    private Double minShutter;

    private void loadSensorData() {
        sensorSizes = getContext().getResources().getStringArray(R.array.stc_cameras);
        cropFactors = getContext().getResources().getStringArray(R.array.stc_crop_factor);
    }

    /**
     * If no state was ever saved, nothing is changed: the spinner keeps position 0 and the field
     * stays empty. recalculate is called here directly because the text watcher is not attached
     * yet.
     */
    private void restoreState(Context ctx, View view) {
        // saveState writes to the same file.
        SharedPreferences settings = ctx.getSharedPreferences(
                ctx.getString(R.string.SAVED_STC_STATE),
                Context.MODE_PRIVATE
        );

        Spinner sensorSizeSpinner = view.findViewById(R.id.sensorSizeSpinner);
        EditText focalLength = view.findViewById(R.id.focalLengthET);

        if (settings.getBoolean("STATE_SAVED", false)) {
            // The text goes first: setSelection fires the spinner listener, which saves the inputs.
            focalLength.setText(settings.getString("FOCAL_LENGTH",""));
            sensorSizeSpinner.setSelection(settings.getInt("SENSOR_SIZE", 0));
            recalculate(view);
        }
    }

    /**
     * Example: focal length 50 and crop factor 1.5 give 75, so the minimum is 500/75 ≈ 6.67 s and
     * the maximum is 600/75 = 8.0 s, both passed to formatDuration.
     */
    private void updateResults(View view, Double cropFactor, Double focalLength) {
        TextView resultTV = view.findViewById(R.id.resultTextView);
        LinearLayout linearLayoutEvents = view.findViewById(R.id.linearLayout);
        // An empty field reaches this method as 0. It shows a hint and clears the text, while
        // minShutter keeps its earlier value.
        if (focalLength != 0) {
            resultTV.setVisibility(View.VISIBLE);

            Double start = 500 / (focalLength * cropFactor);
            Double end = 600 / (focalLength * cropFactor);

            minShutter = start;
            String startTxt = "";
            // Times under 0.1 s are shown as a fraction, with the reciprocal truncated: 0.05 s
            // gives 1/20 sec, and 0.07 s gives 1/14 sec.
            if (start < 0.1) {
                startTxt = "" + (int) (1 / start);
                startTxt = "1/" + startTxt + " sec";
            } else {
                startTxt = FormatUtils.formatDuration(start);
            }

            String endTxt = "";
            if (end < 0.1) {
                endTxt = "" + (int) (1 / end);
                endTxt = "1/" + endTxt + " sec";
            } else {
                endTxt = FormatUtils.formatDuration(end);
            }
            resultTV.setText("Min: " + startTxt + "\nMax: " + endTxt);
        } else {
            Snackbar.make(view, R.string.set_focal_length,Snackbar.LENGTH_SHORT)
                    .show();
            resultTV.setText("");
        }

    }

    /**
     * STATE_SAVED lets restoreState tell a saved empty field apart from a first launch. The focal
     * length is stored as raw text, so "" or "." are restored exactly as typed. apply() writes
     * asynchronously.
     */
    private void saveState(Context ctx, View view) {
        Spinner sensorSizeSpinner = view.findViewById(R.id.sensorSizeSpinner);
        EditText focalLength = view.findViewById(R.id.focalLengthET);

        SharedPreferences settings = ctx.getSharedPreferences(
                ctx.getString(R.string.SAVED_STC_STATE),
                Context.MODE_PRIVATE
        );

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("STATE_SAVED", true);
        editor.putInt("SENSOR_SIZE", sensorSizeSpinner.getSelectedItemPosition());
        editor.putString("FOCAL_LENGTH", focalLength.getText().toString());

        editor.apply();
    }

    /**
     * The watcher fires on every edit, including deleting the last character. recalculate treats
     * that empty text as 0 and shows the set-focal-length hint.
     */
    private void addFocalLengthWatcher(final View view) {
        final EditText focalLengthET = view.findViewById(R.id.focalLengthET);

        // Add listener for focal length text
        focalLengthET.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                recalculate(view);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
    }

    /**
     * Every call ends in saveState, so each keystroke and each spinner change is persisted,
     * whatever the result.
     */
    private void recalculate(View view) {
        Spinner sensorSizeSpinner = view.findViewById(R.id.sensorSizeSpinner);
        EditText focalLength = view.findViewById(R.id.focalLengthET);

        if (focalLength.getText() != null) {
            String txtFL = focalLength.getText().toString();
            updateResults(
                    view,
                    Double.valueOf(cropFactors[sensorSizeSpinner.getSelectedItemPosition()]),
                    // A lone decimal point is no number yet, so it counts as an empty field.
                    Double.valueOf(txtFL.equals("") || txtFL.equals(".") ? "0" : txtFL)
            );
        }

        saveState(getContext(), view);
    }

    /**
     * The spinner reports its initial selection to this listener too, so recalculate can run once
     * after layout as well.
     */
    private void setupSensorSpinner(final View view) {
        final Spinner sensorSizeSpinner = view.findViewById(R.id.sensorSizeSpinner);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(
                getContext(),
                R.layout.ndc_spinner_layout,
                sensorSizes
        );
        sensorSizeSpinner.setAdapter(adapter);
        sensorSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int sensorSizePosition, long id) {
                recalculate(view);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.startrail_calc_fragment, container, false);

        // Order matters here. recalculate reads cropFactors, so the arrays load first. The spinner
        // gets its adapter and listener before the restore, since setAdapter resets the selection.
        // State is restored before the text watcher is added, so setText does not trigger it.
        loadSensorData();
        setupSensorSpinner(view);
        restoreState(getActivity(), view);
        addFocalLengthWatcher(view);

        ImageButton sendToCntDwnTimer = view.findViewById(R.id.sendToCntDownTimer);
        sendToCntDwnTimer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no result yet, or a minimum under one second, the countdown gets
                // AppState.defaultTimerLength. Otherwise it gets the minimum rounded to whole
                // seconds, e.g. 13.9 becomes 14.
                if (minShutter == null || minShutter < 1) {
                    ((MainActivity) getActivity()).startCountdown(AppState.defaultTimerLength);
                } else {
                    ((MainActivity) getActivity()).startCountdown(Math.round(minShutter));
                }
            }
        });

        AnalyticsLogger.logScreen(getActivity(), "Star Trail calculator");

        return view;
    }
}
