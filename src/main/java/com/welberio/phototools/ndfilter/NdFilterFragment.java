/*
 * Computes the exposure time needed with a neutral density filter by multiplying the base shutter
 * speed in seconds by 2 raised to the filter's stop count. Two spinners pick the filter and the
 * base speed, and either listener recomputes through updateResult. updateResult shows the result
 * and writes both positions to shared preferences, and restoreState reselects those positions when
 * the view is next created. calculatedShutterSpeed keeps the last result for the button that
 * starts a countdown from it. loadFilterData must run before setupSpinners, and setupSpinners
 * before restoreState.
 */
package com.welberio.phototools.ndfilter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.welberio.phototools.common.AnalyticsLogger;
import com.welberio.phototools.common.AppState;
import com.welberio.phototools.common.FormatUtils;
import com.welberio.phototools.free.R;
import com.welberio.phototools.ui.MainActivity;

import java.util.Locale;

public class NdFilterFragment extends Fragment {

    /**
     * Labels are built per value in loadFilterData and stay index-aligned with ndFilterValues;
     * shutterSpeedTexts is shown and shutterSpeedValues is parsed at the same position, so those
     * two resource arrays need matching length and order.
     */
    private String[] ndFilterLabels;
    private String[] ndFilterValues;
    private String[] shutterSpeedTexts;
    private String[] shutterSpeedValues;
    /**
     * Boxed so it can stay null until the first updateResult; the countdown button checks for
     * that.
     */
    private Double calculatedShutterSpeed;

    private Spinner ndFilterSpinner;
    private Spinner baseShutterSpeedSpinner;

    private void loadFilterData() {
        String suffix = "stop";
        ndFilterValues = getContext().getResources().getStringArray(R.array.ndc_filters);
        ndFilterLabels = new String[ndFilterValues.length];
        for (int i = 0; i < ndFilterValues.length; i++) {
            // Once a value other than "1" is seen, the plural suffix is kept for the rest
            if (!ndFilterValues[i].equals("1")) {
                suffix = "stops";
            }
            // A stop count s becomes ND 2^s printed with no decimals, so "3" gives "3 stops / ND8"
            // and a leading "1" gives "1 stop / ND2".
            ndFilterLabels[i] = ndFilterValues[i] + " " + suffix + " / ND" +
                    String.format(Locale.getDefault(), "%.0f", Math.pow(2d, Double.parseDouble(ndFilterValues[i])));
        }

        shutterSpeedTexts = getContext().getResources().getStringArray(R.array.ndc_shutterspeed_text);
        shutterSpeedValues = getContext().getResources().getStringArray(R.array.ndc_shutterspeed_values);
    }

    private void restoreState(Context context, View rootView) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.SAVED_ND_STATE), Context.MODE_PRIVATE);

        if (prefs.getBoolean("STATE_SAVED", false)) {
            // post queues the selection on the UI thread instead of applying it at once; the
            // listeners from setupSpinners are already attached by then.
            ndFilterSpinner.post(() ->
                    ndFilterSpinner.setSelection(prefs.getInt("NDFILTER", 0), true));

            baseShutterSpeedSpinner.post(() ->
                    baseShutterSpeedSpinner.setSelection(prefs.getInt("BASE_SHUTTER_SPEED", 0), true));
        }
    }

    /**
     * Called only from the filter listener because the label depends only on the filter; each "X"
     * in the template is replaced by the filter label.
     */
    private void showResultLabel(View rootView, int selectedPosition) {
        TextView resultLabel = rootView.findViewById(R.id.resultLabel);
        String template = getString(R.string.shutter_speed_with_x_nd_filter);
        String labelText = template.replace("X", ndFilterLabels[selectedPosition]);
        resultLabel.setText(labelText);
    }

    private void updateResult(View rootView, Double ndValue, Double baseShutter) {
        // For example, a base of 1/60 s (about 0.0167) with a 6-stop filter gives 0.0167 × 64 ≈
        // 1.07 s.
        calculatedShutterSpeed = baseShutter * Math.pow(2d, ndValue);

        String resultText;
        // Zero is excluded so the fraction branch never divides by it. Results under 0.1 s show as
        // 1/N with N truncated, so 0.001 × 8 = 0.008 becomes 1/125 sec; everything else goes to
        // FormatUtils.formatDuration.
        if (calculatedShutterSpeed < 0.1d && calculatedShutterSpeed != 0d) {
            resultText = "1/" + (int) (1d / calculatedShutterSpeed) + " sec";
        } else {
            resultText = FormatUtils.formatDuration(calculatedShutterSpeed);
        }

        TextView resultView = rootView.findViewById(R.id.resultTextView);
        resultView.setText(resultText);

        // Saving on every recomputation keeps the stored positions in step with the latest
        // selection of both spinners.
        saveState();
    }

    /**
     * The keys must match the ones restoreState reads; apply queues the write instead of blocking
     * the UI thread.
     */
    private void saveState() {
        SharedPreferences prefs = getContext().getSharedPreferences(
                getContext().getString(R.string.SAVED_ND_STATE), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("STATE_SAVED", true);
        editor.putInt("NDFILTER", ndFilterSpinner.getSelectedItemPosition());
        editor.putInt("BASE_SHUTTER_SPEED", baseShutterSpeedSpinner.getSelectedItemPosition());
        editor.apply();
    }

    private void setupSpinners(View rootView) {
        // ND Filter Spinner
        ndFilterSpinner = rootView.findViewById(R.id.ndFilterStrengthSpinner);
        ArrayAdapter<String> ndAdapter = new ArrayAdapter<>(
                getContext(), R.layout.ndc_spinner_layout, ndFilterLabels);
        ndFilterSpinner.setAdapter(ndAdapter);

        // Base Shutter Speed Spinner
        baseShutterSpeedSpinner = rootView.findViewById(R.id.baseShutterSpeedSpinner);
        ArrayAdapter<String> shutterAdapter = new ArrayAdapter<>(
                getContext(), R.layout.ndc_spinner_layout, shutterSpeedTexts);
        baseShutterSpeedSpinner.setAdapter(shutterAdapter);

        // Listener for ND Filter
        ndFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The other spinner's current position supplies the base speed, so both listeners
                // compute from the same pair of selections.
                double nd = Double.parseDouble(ndFilterValues[position]);
                double shutter = Double.parseDouble(shutterSpeedValues[baseShutterSpeedSpinner.getSelectedItemPosition()]);
                showResultLabel(rootView, position);
                updateResult(rootView, nd, shutter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Listener for Base Shutter Speed
        baseShutterSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                double nd = Double.parseDouble(ndFilterValues[ndFilterSpinner.getSelectedItemPosition()]);
                double shutter = Double.parseDouble(shutterSpeedValues[position]);
                updateResult(rootView, nd, shutter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nd_calc_fragment, container, false);

        loadFilterData();
        setupSpinners(rootView);
        restoreState(getContext(), rootView);

        ImageButton sendToCountdownBtn = rootView.findViewById(R.id.sendToCntDownTimer);
        sendToCountdownBtn.setOnClickListener(view -> {
            // Before any result exists, or when the result is under one second, the timer uses
            // AppState.defaultTimerLength; otherwise the time is rounded to the nearest whole
            // number, so 1.6 becomes 2.
            if (calculatedShutterSpeed == null || calculatedShutterSpeed < 1d) {
                ((MainActivity) getActivity()).startCountdown(AppState.defaultTimerLength);
            } else {
                ((MainActivity) getActivity()).startCountdown(Math.round(calculatedShutterSpeed));
            }
        });

        AnalyticsLogger.logScreen(getActivity(), "ND calculator");
        return rootView;
    }
}
