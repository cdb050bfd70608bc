/*
 * Runs a depth-of-field calculator screen. It reads a focal length and subject distance from text
 * fields, a camera, f-stop and distance unit from spinners, and an output unit from a radio group,
 * then writes hyperfocal distance, near and far limits and total depth of field to result text
 * views. Every text edit, spinner selection and unit change calls calculate without saving. Only
 * onResume calls it with saving on. The inputs are kept in a private SharedPreferences file, which
 * restoreState reads back when the view is built. onCreateView must run loadArrays first, because
 * the spinners and calculate both index into the loaded arrays.
 */
package com.welberio.phototools.dof;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.welberio.phototools.free.R;

import java.text.DecimalFormat;

public class DofCalculatorFragment extends Fragment{

    /**
     * Filled by loadArrays. A spinner position is used directly as an index into cocValues and
     * apertureValues, so those arrays must match cameraNames and fStopValues entry for entry.
     */
    private String[] fStopValues;
    private String[] cocValues;
    private String[] cameraNames;
    private String[] unitNames;
    private String[] apertureValues;
    /**
     * Two fixed decimals, so 2.34037 is shown as "2.34".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public DofCalculatorFragment() {
    }
    /*
     * We load the values from the array resources to use as appropriate
     */
    private void loadArrays(){
        // Uses getContext(), so this only works while the fragment is attached. onCreateView calls
        // it before setupSpinners builds the adapters from these arrays.
        cocValues = getContext().getResources().getStringArray(R.array.coc);
        cameraNames = getContext().getResources().getStringArray(R.array.cameras);
        fStopValues = getContext().getResources().getStringArray(R.array.fstops);
        apertureValues = getContext().getResources().getStringArray(R.array.aperture_array);
        unitNames =	getContext().getResources().getStringArray(R.array.units_array);
    }

    /*
     * Restores the saved calculator state, if there is one
     */
    private void restoreState(Context context, final View view) {
        // Same preferences file and key names that saveState writes.
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.SAVED_DOF_STATE), Context.MODE_PRIVATE);
        final Spinner subjectDistanceUnits = (Spinner) view.findViewById(R.id.subjectDistanceUnitsSpinner);
        final Spinner cameraSpinner = (Spinner) view.findViewById(R.id.cameraSpinner);
        final Spinner fstopsSpinner = (Spinner) view.findViewById(R.id.fstopsSpinner);
        final EditText focalLengthET = (EditText) view.findViewById(R.id.focalLengthET);
        final EditText subjectDistanceET = (EditText) view.findViewById(R.id.subjectDistanceET);

        // STATE_SAVED is only written by saveState, so until the first save nothing is restored
        // and the layout defaults stay.
        if (prefs.getBoolean("STATE_SAVED", false)) {
            // Posting defers each selection until the spinner's message queue runs, after this
            // method has returned. The resulting item-selected callback then recalculates with the
            // restored choice.
            cameraSpinner.post(new Runnable() {
                public void run() {
                    cameraSpinner.setSelection(prefs.getInt("CAMERA", 0), true);
                }

            });
            subjectDistanceUnits.post(new Runnable() {
                public void run() {
                    subjectDistanceUnits.setSelection(prefs.getInt("DISTANCE_UNITS", 0), true);
                }
            });
            fstopsSpinner.post(new Runnable() {
                public void run() {
                    fstopsSpinner.setSelection(prefs.getInt("APERTURE", 0), true);
                }
            });
            // Setting the text fires the text watchers attached earlier, so a non-empty restored
            // value already triggers a calculation.
            focalLengthET.setText(prefs.getString("FOCAL_LENGTH", ""));
            subjectDistanceET.setText(prefs.getString("SUBJECT_DISTANCE", ""));
            // Falls back to "cm" when no unit was saved.
            checkUnitRadio(view, prefs.getString("OUTPUT_UNITS", "cm"));
            // Runs before the posted spinner selections apply, so this pass still uses the earlier
            // spinner positions. The later selections recalculate again through the spinner
            // listeners.
            calculate(view, false);
        }
    }

    private void checkUnitRadio(View view, String units) {
        RadioButton cmRB = (RadioButton) view.findViewById(R.id.cmRadioButton);
        RadioButton ftRB = (RadioButton) view.findViewById(R.id.ftRadioButton);
        RadioButton inRB = (RadioButton) view.findViewById(R.id.inRradioButton);
        RadioButton mRB = (RadioButton) view.findViewById(R.id.mRadioButton);
        // A string matching none of the four cases leaves the radio group unchanged. A match fires
        // the group's listener, which recalculates.
        switch (units) {
            case "cm":
                cmRB.setChecked(true);
                break;
            case "ft":
                ftRB.setChecked(true);
                break;
            case "m":
                mRB.setChecked(true);
                break;
            case "in":
                inRB.setChecked(true);
                break;
        }
    }

    /*
     * Method that actually calculates the results based on the input values
     */
    private void calculate(View view, boolean saveState){
        //Get all UI controls
        EditText focalLengthET = (EditText) view.findViewById(R.id.focalLengthET);
        // Works in millimetres. It converts the subject distance into mm, applies the hyperfocal
        // and near/far formulas, then converts every result into the unit chosen with the radio
        // buttons. It does nothing unless validateInputs accepts the focal length.
        EditText subjectDistanceET = (EditText) view.findViewById(R.id.subjectDistanceET);
        TextView hyperfocalDistanceTV = (TextView) view.findViewById(R.id.hyperfocaldistResult);
        TextView nearLimitTV = (TextView) view.findViewById(R.id.nearLimitOfFocusResult);
        TextView farLimitTV = (TextView) view.findViewById(R.id.farLimitOfFocusResult);
        TextView totalDOFTV = (TextView) view.findViewById(R.id.totalDOFResult);
        Spinner subjectDistanceUnits = (Spinner) view.findViewById(R.id.subjectDistanceUnitsSpinner);
        Spinner cameraSpinner = (Spinner) view.findViewById(R.id.cameraSpinner);
        Spinner fstopsSpinner = (Spinner) view.findViewById(R.id.fstopsSpinner);
        //Strings that will hold the input and the output units names
        String subjectUnits, outputUnits;
        //Result variables
        double hyperfocalDist, farLimit, nearLimit, totalDOF;
        double focalLength, circleOfConfusion, aperture, subjectDistance;

        //Check if input is valid. If all is good, prepare and perform the calculations
        if (validateInputs(view)) {
            // When saving is requested and all three spinners are at their first entry, it returns
            // before saving or computing. The results and the stored state are then left as they
            // were.
            if ((cameraSpinner.getSelectedItemPosition() == 0) && (fstopsSpinner.getSelectedItemPosition() == 0) && (subjectDistanceUnits.getSelectedItemPosition() == 0) && saveState) {
                return;
            }
            // Only onResume passes true, so state is saved when the screen resumes, not on every
            // edit.
            if (saveState) {
                saveState(getContext(), view);
            }
            //Get selected unit names
            if (subjectDistanceUnits.getSelectedItem() != null) {
                subjectUnits = subjectDistanceUnits.getSelectedItem().toString();
            } else {
                subjectUnits = "cm";
            }
            outputUnits = getSelectedUnits(view);

            focalLength = Double.parseDouble(focalLengthET.getText().toString());
            // The spinner position indexes the parallel arrays. The value is parsed as a double,
            // so these resource entries must be numeric strings.
            circleOfConfusion = Double.parseDouble(cocValues[cameraSpinner.getSelectedItemPosition()]);
            aperture = Double.parseDouble(apertureValues[fstopsSpinner.getSelectedItemPosition()]);
            // An empty subject distance, or a lone decimal point, becomes 0. That gives near and far
            // limits of 0, so the far limit and total show as infinite.
            if (!subjectDistanceET.getText().toString().equals("") && !subjectDistanceET.getText().toString().equals(".")) {
                // Any other text is handed straight to parseDouble.
                subjectDistance = Double.parseDouble(subjectDistanceET.getText().toString());
            } else {
                subjectDistance = 0;
            }

            //Converting subject distance to mm
            switch (subjectUnits) {
                case "cm":
                    subjectDistance = subjectDistance * 10.0;
                    break;
                case "m":
                    subjectDistance = subjectDistance * 1000.0;
                    break;
                case "in":
                    subjectDistance = subjectDistance * 25.4;
                    break;
                case "ft":
                    subjectDistance = subjectDistance * 304.8;
                    break;
            }
            //Its time to do to math
            hyperfocalDist = ((Math.pow(focalLength, 2) / (circleOfConfusion * aperture)) + focalLength);
            nearLimit = ((hyperfocalDist * subjectDistance) / (hyperfocalDist + subjectDistance - focalLength));
            // The denominator goes negative once the subject distance is larger than H plus the
            // focal length. farLimit is then negative, which the code below treats as focus
            // reaching infinity.
            farLimit = ((hyperfocalDist * subjectDistance) / (hyperfocalDist - subjectDistance + focalLength));
            // Continuing the example, the total is 4177.4 - 2340.4 ≈ 1837 mm.
            if (farLimit <= 0) {
                totalDOF = 0.0;
            } else {
                totalDOF = farLimit - nearLimit;
            }

            //Converting results to the selected units
            switch (outputUnits) {
                case "cm":
                    hyperfocalDist = hyperfocalDist / 10.0;
                    nearLimit = nearLimit / 10.0;
                    farLimit = farLimit / 10.0;
                    totalDOF = totalDOF / 10.0;
                    break;
                case "m":
                    hyperfocalDist = hyperfocalDist / 1000.0;
                    nearLimit = nearLimit / 1000.0;
                    farLimit = farLimit / 1000.0;
                    totalDOF = totalDOF / 1000.0;
                    break;
                case "in":
                    hyperfocalDist = hyperfocalDist / 25.4;
                    nearLimit = nearLimit / 25.4;
                    farLimit = farLimit / 25.4;
                    totalDOF = totalDOF / 25.4;
                    break;
                case "ft":
                    hyperfocalDist = hyperfocalDist / 304.8;
                    nearLimit = nearLimit / 304.8;
                    farLimit = farLimit / 304.8;
                    totalDOF = totalDOF / 304.8;
                    break;
            }
            //Set results to the results view
            hyperfocalDistanceTV.setText(decimalFormat.format(hyperfocalDist) + " " + outputUnits);
            nearLimitTV.setText(decimalFormat.format(nearLimit) + " " + outputUnits);
            // A zero or negative far limit is shown as infinity, and the total as infinite,
            // instead of a number.
            if (farLimit <= 0) {
                farLimitTV.setText(R.string.infinity);
            } else {
                farLimitTV.setText(decimalFormat.format(farLimit) + " " + outputUnits);
            }
            if (farLimit <= 0) {
                totalDOFTV.setText(R.string.infinite);
            } else {
                // A negative difference is shown as zero rather than as a negative depth.
                if (totalDOF <= 0) {
                    totalDOFTV.setText(decimalFormat.format(0) + " " + outputUnits);
                } else {
                    totalDOFTV.setText(decimalFormat.format(totalDOF) + " " + outputUnits);
                }
            }
        }
    }

    private void addTextWatcher(EditText editText,final View v){
        editText.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped, so clearing a field leaves the previous results on screen
                // instead of recalculating.
                if (!s.toString().equals("")) {
                    calculate(v, false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
    }

    private void setSpinnerListener(Spinner spinner, final View view) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Every spinner change closes the soft keyboard before recalculating, without
                // saving.
                hideKeyboard(view);
                calculate(view, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                hideKeyboard(view);
            }
        });
    }
    /* Method to save the state of calculator */
    private void saveState(Context context, View v) {
        // v comes from getView() in onResume and may be null, in which case nothing is written.
        if (v != null) {
            Spinner subjectDistanceUnits = (Spinner) v.findViewById(R.id.subjectDistanceUnitsSpinner);
            Spinner cameraSpinner = (Spinner) v.findViewById(R.id.cameraSpinner);
            Spinner fstopsSpinner = (Spinner) v.findViewById(R.id.fstopsSpinner);
            EditText focalLengthET = (EditText) v.findViewById(R.id.focalLengthET);
            EditText subjectDistanceET = (EditText) v.findViewById(R.id.subjectDistanceET);
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.SAVED_DOF_STATE), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // These keys must match the ones restoreState reads. Spinners are stored by position,
            // so reordering a resource array changes what a saved position points to.
            editor.putBoolean("STATE_SAVED", true);
            editor.putInt("CAMERA", cameraSpinner.getSelectedItemPosition());
            editor.putInt("APERTURE", fstopsSpinner.getSelectedItemPosition());
            editor.putString("FOCAL_LENGTH", focalLengthET.getText().toString());
            editor.putString("SUBJECT_DISTANCE", subjectDistanceET.getText().toString());
            editor.putInt("DISTANCE_UNITS", subjectDistanceUnits.getSelectedItemPosition());
            editor.putString("OUTPUT_UNITS", getSelectedUnits(v));
            // apply() writes asynchronously and does not report failure.
            editor.apply();
        }
    }

    private void setUnitsListener(final View view) {
        RadioGroup rg = (RadioGroup) view.findViewById(R.id.outputUnitsRG);
        // Any change of output unit, including one made by checkUnitRadio during restore, triggers
        // a recalculation without saving.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideKeyboard(view);
                calculate(view, false);
            }
        });
    }

    /*
     * Method that adds the textwatcher to EditTexts that dynamically calculate while user is typing
     */
    private void attachTextWatchers(View view) {
        // Only the two number fields are watched. Spinners and radio buttons have their own
        // listeners.
        EditText focalLengthET = (EditText) view.findViewById(R.id.focalLengthET);
        EditText subjectDistanceET = (EditText) view.findViewById(R.id.subjectDistanceET);
        addTextWatcher(focalLengthET,view);
        addTextWatcher(subjectDistanceET,view);
    }

    /*
     * Checks if input is valid. Only focal length is validated
     */
    private boolean validateInputs(View view) {
        EditText focalLength = (EditText) view.findViewById(R.id.focalLengthET);
        boolean valid = true;
        String focalLengthString = focalLength.getText().toString();
        // Only an empty focal length, or a lone decimal point, is rejected; an empty subject
        // distance is allowed and treated as 0.
        if (focalLengthString.equals("") || focalLengthString.equals(".")) {
            Snackbar.make(view, R.string.set_focal_length, Snackbar.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }
    /*
     * Method to hide the keyboard
     */
    private void hideKeyboard(View view) {
        // Any exception is swallowed, e.g. when getActivity() returns null after the fragment is
        // detached, so closing the keyboard cannot abort the calculation that follows.
        try {
            EditText focalLength = (EditText) view.findViewById(R.id.focalLengthET);
            EditText subjectDistance = (EditText) view.findViewById(R.id.subjectDistanceET);
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focalLength.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(subjectDistance.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }
    /*
     * Method to get the textual representation of the selected units
     */
    private String getSelectedUnits(View view) {
        String outUnits;
        RadioGroup outputUnitsRG = (RadioGroup) view.findViewById(R.id.outputUnitsRG);
        RadioButton cmRB = (RadioButton) view.findViewById(R.id.cmRadioButton);
        RadioButton ftRB = (RadioButton) view.findViewById(R.id.ftRadioButton);
        RadioButton inRB = (RadioButton) view.findViewById(R.id.inRradioButton);
        RadioButton mRB = (RadioButton) view.findViewById(R.id.mRadioButton);

        // getCheckedRadioButtonId returns -1 when nothing is checked; that case, like any id not
        // listed, falls back to "cm".
        int selected = outputUnitsRG.getCheckedRadioButtonId();
        if (selected == cmRB.getId()) {
            outUnits = "cm";
        } else if (selected == ftRB.getId()) {
            outUnits = "ft";
        } else if (selected == inRB.getId()) {
            outUnits = "in";
        } else if (selected == mRB.getId()) {
            outUnits = "m";
        } else {
            outUnits = "cm";
        }

        return outUnits;
    }

    private void setupSpinners(View view){
        Spinner subjectDistanceUnits = (Spinner) view.findViewById(R.id.subjectDistanceUnitsSpinner);
        Spinner cameraSpinner = (Spinner) view.findViewById(R.id.cameraSpinner);
        Spinner fstopsSpinner = (Spinner) view.findViewById(R.id.fstopsSpinner);
        //Setting the arrays to the spinners
        ArrayAdapter<String> cameraSpinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.dof_spinner_layout, cameraNames);
        ArrayAdapter<String> fstopsSpinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.dof_spinner_layout, fStopValues);
        ArrayAdapter<String> subjectDistanceUnitsAdapter = new ArrayAdapter<String>(getContext(), R.layout.dof_spinner_layout, unitNames);
        cameraSpinner.setAdapter(cameraSpinnerAdapter);
        fstopsSpinner.setAdapter(fstopsSpinnerAdapter);
        subjectDistanceUnits.setAdapter(subjectDistanceUnitsAdapter);
        // The listeners are attached after the adapters are set.
        setSpinnerListener(subjectDistanceUnits, view);
        setSpinnerListener(cameraSpinner, view);
        setSpinnerListener(fstopsSpinner, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadArrays comes first because the spinners and calculate need the arrays. The listeners
        // are attached before restoreState, so the restored values trigger recalculation.
        View view = inflater.inflate(R.layout.dof_fragment_calculator, container, false);
        //We need the arrays as soon as we start the app
        loadArrays();
        setUnitsListener(view);
        attachTextWatchers(view);
        setupSpinners(view);
        restoreState(getContext(), view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The only call that requests saving, so the current inputs are stored each time the
        // screen resumes, unless calculate returns early. getView() is passed as is.
        calculate(getView(), true);
    }
}
