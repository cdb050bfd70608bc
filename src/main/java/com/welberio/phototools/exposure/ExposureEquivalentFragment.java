/*
 * Finds equivalent exposures. The three main spinners set a reference shutter speed, ISO and
 * aperture, which fix a light product. Each of the three option rows lets the user pick two
 * settings and solves the third so that the product stays the same. The main spinners' listener
 * calls computeExposureValue, which stores the product in exposureValue and then re-solves all
 * three rows; each row's own listener re-solves only that row from the stored product. A solved
 * value is shown by swapping a one-item adapter into a disabled spinner, and loadArrays must run
 * before setupSpinners because every adapter is built from those arrays.
 */
package com.welberio.phototools.exposure;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.welberio.phototools.common.AnalyticsLogger;
import com.welberio.phototools.common.FormatUtils;
import com.welberio.phototools.free.R;

public class ExposureEquivalentFragment extends Fragment {

    // === Resource arrays ===
    private String[] isoValues;
    private String[] fStops;
    /**
     * Parallel to shutterSpeedTexts: the text array fills the spinners and a selected position is
     * parsed from this array, so both resource arrays need the same length and order. fStops and
     * isoValues are both shown and parsed, so their entries must be numeric strings.
     */
    private String[] shutterSpeedValues;
    private String[] shutterSpeedTexts;

    // === State ===
    private double exposureValue = 0.0d;

    // === Views ===
    private Spinner shutterSpeedSpinner;
    private Spinner isoSpinner;
    private Spinner apertureSpinner;
    /**
     * Option row 1 solves ISO, row 2 solves aperture and row 3 solves shutter speed; in each row
     * the solved spinner is disabled and its list is replaced by setSpinnerValue.
     */
    private Spinner opt1ApertureSpinner;
    private Spinner opt1ShutterSpeedSpinner;
    private Spinner opt1IsoSpinner;
    private Spinner opt2ApertureSpinner;
    private Spinner opt2ShutterSpeedSpinner;
    private Spinner opt2IsoSpinner;
    private Spinner opt3ApertureSpinner;
    private Spinner opt3ShutterSpeedSpinner;
    private Spinner opt3IsoSpinner;

    private void loadArrays() {
        shutterSpeedTexts = getContext().getResources().getStringArray(R.array.eec_shutterspeed_text);
        shutterSpeedValues = getContext().getResources().getStringArray(R.array.eec_shutterspeed_values);
        fStops = getContext().getResources().getStringArray(R.array.eec_fstops);
        isoValues = getContext().getResources().getStringArray(R.array.eec_isos);
    }

    /**
     * Replaces the spinner's adapter with a single-entry one, so that spinner no longer shares the
     * list adapter set in setupSpinners. Only the ISO row can produce the exact text "0", because
     * its result is an int, and that text is shown as "--".
     */
    private void setSpinnerValue(Spinner spinner, String value) {
        if (value.equals("0")) value = "--";
        String[] texts = {value};
        spinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.eec_spinner_layout, texts));
    }

    /**
     * Stores t × ISO / N², where t is seconds and N is the f-number; for example 0.008 s at ISO
     * 100 and f/8 gives 0.008 × 100 / 64 = 0.0125. exposureValue stays 0.0 until this runs, so a
     * row solved earlier gets ISO "--" and a non-finite aperture.
     */
    private void computeExposureValue(View rootView) {
        double ss = Double.parseDouble(shutterSpeedValues[shutterSpeedSpinner.getSelectedItemPosition()]);
        double iso = Double.parseDouble(isoValues[isoSpinner.getSelectedItemPosition()]);
        double aperture = Double.parseDouble(fStops[apertureSpinner.getSelectedItemPosition()]);
        double f = 1d / aperture;
        exposureValue = ss * (Math.pow(f, 2d)) * iso;

        // Every option row depends on the stored product, so all three are refreshed after it
        // changes.
        updateIso(rootView);
        updateAperture(rootView);
        updateShutterSpeed(rootView);
    }

    private void updateShutterSpeed(View rootView) {
        double iso = Double.parseDouble(isoValues[opt3IsoSpinner.getSelectedItemPosition()]);
        double aperture = Double.parseDouble(fStops[opt3ApertureSpinner.getSelectedItemPosition()]);
        double f = 1d / aperture;
        // Solves t = product / (ISO / N²); a product of 0.0125 at ISO 400 and f/8 gives 0.0125 /
        // 6.25 = 0.002 s.
        double ss = exposureValue / (iso * (Math.pow(f, 2d)));

        String result;
        // Times under 0.1 s are shown as 1/N, where the cast truncates the reciprocal, so a value
        // just below a whole number drops to the next lower one. Longer times get one decimal,
        // e.g. 0.5 sec.
        if (ss < 0.1d) {
            result = "1/" + (int) (1d / ss) + " sec";
        } else {
            result = String.format("%.1f", ss) + " sec";
        }
        setSpinnerValue(opt3ShutterSpeedSpinner, result);
    }

    private void updateAperture(View rootView) {
        double iso = Double.parseDouble(isoValues[opt2IsoSpinner.getSelectedItemPosition()]);
        double ss = Double.parseDouble(shutterSpeedValues[opt2ShutterSpeedSpinner.getSelectedItemPosition()]);
        // product / (ISO × t) equals 1/N², so its square root is 1/N and the reciprocal gives back
        // the f-number: 0.0125 / (100 × 0.008) = 0.015625, whose square root 0.125 gives f/8.0.
        double f = 1d / Math.sqrt(exposureValue / (iso * ss));
        // Results below 0.1 are raised to 0.1 before they are formatted with one decimal.
        if (f < 0.1d) f = 0.1d;
        setSpinnerValue(opt2ApertureSpinner, String.format("%.1f", f));
    }

    private void updateIso(View rootView) {
        double ss = Double.parseDouble(shutterSpeedValues[opt1ShutterSpeedSpinner.getSelectedItemPosition()]);
        double aperture = Double.parseDouble(fStops[opt1ApertureSpinner.getSelectedItemPosition()]);
        double f = 1d / aperture;
        // Solves ISO = product / (t / N²) and truncates the result to an int: a product of 0.0125
        // with 0.008 s at f/4 gives 0.0125 / 0.0005, about 25. Any result below 1 becomes 0 and is
        // shown as "--".
        int iso = (int) (exposureValue / (ss * (Math.pow(f, 2d))));
        setSpinnerValue(opt1IsoSpinner, String.valueOf(iso));
    }

    private void styleLabels(View rootView) {
        FormatUtils.underline((TextView) rootView.findViewById(R.id.label1));
        FormatUtils.underline((TextView) rootView.findViewById(R.id.label2));
        FormatUtils.underline((TextView) rootView.findViewById(R.id.label3));
        FormatUtils.underline((TextView) rootView.findViewById(R.id.label4));
    }

    /**
     * Each group of four spinners (the main one plus one per option row) shares one adapter, so a
     * position means the same array index in every group.
     */
    private void setupSpinners(View rootView) {
        shutterSpeedSpinner = rootView.findViewById(R.id.shutterSpeedSpinner);
        apertureSpinner = rootView.findViewById(R.id.apertureSpinner);
        isoSpinner = rootView.findViewById(R.id.isoSpinner);
        opt1ApertureSpinner = rootView.findViewById(R.id.Opt1ApertureSpinner);
        opt1ShutterSpeedSpinner = rootView.findViewById(R.id.Opt1SSSpinner);
        opt1IsoSpinner = rootView.findViewById(R.id.Opt1ISOSpinner);
        opt2ApertureSpinner = rootView.findViewById(R.id.Opt2ApertureSpinner);
        opt2ShutterSpeedSpinner = rootView.findViewById(R.id.Opt2SSSpinner);
        opt2IsoSpinner = rootView.findViewById(R.id.Opt2ISOSpinner);
        opt3ApertureSpinner = rootView.findViewById(R.id.Opt3ApertureSpinner);
        opt3ShutterSpeedSpinner = rootView.findViewById(R.id.Opt3SSSpinner);
        opt3IsoSpinner = rootView.findViewById(R.id.Opt3ISOSpinner);

        ArrayAdapter<String> ssAdapter = new ArrayAdapter<>(getContext(), R.layout.eec_spinner_layout, shutterSpeedTexts);
        shutterSpeedSpinner.setAdapter(ssAdapter);
        opt1ShutterSpeedSpinner.setAdapter(ssAdapter);
        opt2ShutterSpeedSpinner.setAdapter(ssAdapter);
        opt3ShutterSpeedSpinner.setAdapter(ssAdapter);

        ArrayAdapter<String> apertureAdapter = new ArrayAdapter<>(getContext(), R.layout.eec_spinner_layout, fStops);
        apertureSpinner.setAdapter(apertureAdapter);
        opt1ApertureSpinner.setAdapter(apertureAdapter);
        opt2ApertureSpinner.setAdapter(apertureAdapter);
        opt3ApertureSpinner.setAdapter(apertureAdapter);

        ArrayAdapter<String> isoAdapter = new ArrayAdapter<>(getContext(), R.layout.eec_spinner_layout, isoValues);
        isoSpinner.setAdapter(isoAdapter);
        opt1IsoSpinner.setAdapter(isoAdapter);
        opt2IsoSpinner.setAdapter(isoAdapter);
        opt3IsoSpinner.setAdapter(isoAdapter);

        // Disable display-only spinners
        opt1IsoSpinner.setEnabled(false);
        opt2ApertureSpinner.setEnabled(false);
        opt3ShutterSpeedSpinner.setEnabled(false);

        // Main spinners -> compute exposure value
        AdapterView.OnItemSelectedListener computeListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Any change to a main setting changes the stored product, so this goes through
                // computeExposureValue instead of a single row update.
                computeExposureValue(v);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        };
        shutterSpeedSpinner.setOnItemSelectedListener(computeListener);
        isoSpinner.setOnItemSelectedListener(computeListener);
        apertureSpinner.setOnItemSelectedListener(computeListener);

        // Dependent spinners
        AdapterView.OnItemSelectedListener isoListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                updateIso(v);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        };
        // Only the two editable spinners of row 1 get this listener; the disabled ISO spinner only
        // displays the result.
        opt1ApertureSpinner.setOnItemSelectedListener(isoListener);
        opt1ShutterSpeedSpinner.setOnItemSelectedListener(isoListener);

        AdapterView.OnItemSelectedListener apertureListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                updateAperture(v);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        };
        opt2IsoSpinner.setOnItemSelectedListener(apertureListener);
        opt2ShutterSpeedSpinner.setOnItemSelectedListener(apertureListener);

        AdapterView.OnItemSelectedListener shutterListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                updateShutterSpeed(v);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        };
        opt3ApertureSpinner.setOnItemSelectedListener(shutterListener);
        opt3IsoSpinner.setOnItemSelectedListener(shutterListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.expeqcalc_fragment, container, false);
        // The arrays must load before setupSpinners builds adapters from them.
        loadArrays();
        setupSpinners(rootView);
        styleLabels(rootView);
        AnalyticsLogger.logScreen(getActivity(), "Exposure Equivalent Calc");
        return rootView;
    }
}
