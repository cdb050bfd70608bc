/*
 * Shows the current coordinates, a chosen date and eight sun event times: sunrise and sunset at
 * the official, civil, nautical and astronomical zeniths. The location and date live in the shared
 * AppState.lastLatLng and AppState.calendar, so they outlast this view. onCreateView and onResume
 * run the same refresh: settle the location, label the date, rebuild the calculator from that
 * location, attach the button listeners, then fill in the times. The date picker writes into
 * AppState.calendar, relabels the date when a date is set and recomputes the times when it closes.
 */
package com.welberio.phototools.sunrisesunsetcalc;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.welberio.phototools.common.AnalyticsLogger;
import com.welberio.phototools.common.AppState;
import com.welberio.phototools.common.FormatUtils;
import com.welberio.phototools.common.GPSTracker;
import com.welberio.phototools.free.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class SunriseSunsetFragment extends Fragment{

    /**
     * Captured in onCreateView, and updateLocation builds its GPSTracker from it.
     */
    private Context context;
    /**
     * Rebuilt after each location update and before updateSunTimes, which reads it.
     */
    private SunTimesCalculator calculator;
    /**
     * Kept so onResume can refresh the view tree that onCreateView inflated.
     */
    private View rootView;
    /**
     * Allows at most two fraction digits and forces no integer digit, with DecimalFormat's default
     * half-even rounding: 51.50735 gives "51.51" and 0.5 gives ".5".
     */
    private final DecimalFormat coordinateFormat = new DecimalFormat(".##");

    private void updateLocation(Context context, View rootView) {
        TextView locationTV = (TextView) rootView.findViewById(R.id.locationTV);
        // A stored (0,0) counts as no location yet, and only then is the GPS asked; any other
        // stored value is shown as it is.
        if (AppState.lastLatLng.latitude==0 && AppState.lastLatLng.longitude ==0){
            GPSTracker gpsTracker = new GPSTracker(this.context);
            double latitude = 0;
            double longitude = 0;
            if (gpsTracker.isLocationEnabled()){
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();
            }else{
                gpsTracker.showGpsSettingsDialog(context);
            }
            // When location is off this stores (0,0) again, so the check above stays true and the
            // next refresh asks once more.
            AppState.lastLatLng = new LatLng(latitude, longitude);
        }

        // Example: a stored (48.8566, 2.3522) shows as "48.86 , 2.35".
        locationTV.setText(coordinateFormat.format(AppState.lastLatLng.latitude) + " , " +
                coordinateFormat.format(AppState.lastLatLng.longitude));
    }

    private void setTimeText(TextView textView, Calendar calendar){
        // A null calendar, where the calculator gave no time, shows this placeholder instead.
        String timeText = "--";
        if (calendar != null) {
            timeText = FormatUtils.formatTime(this.getContext(), calendar.getTime());
        }
        textView.setText(timeText);
    }


    /**
     * Called on every refresh. Each setOnClickListener call replaces the listener set before it,
     * so listeners do not pile up. rootView is final so the listeners below can use it.
     */
    private void setButtonListeners(final View rootView){
        ImageButton helpIB;
        ImageButton mapButton;
        mapButton = (ImageButton) rootView.findViewById(R.id.mapButton);
        mapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Coming back from this activity runs onResume, which re-reads AppState.lastLatLng
                // and recomputes the times.
                Intent intent = new Intent(getContext(), MapsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

        ImageButton calendarButton = (ImageButton) rootView.findViewById(R.id.dateButton);
        calendarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // calendar date picker
                int year = AppState.calendar.get(Calendar.YEAR);
                // The picker opens at AppState.calendar. Calendar.MONTH and the picker's month are
                // both zero-based, so the value passes through unchanged.
                int month = AppState.calendar.get(Calendar.MONTH);
                int day = AppState.calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener(){
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day){
                                // Only year, month and day change; the time of day held in
                                // AppState.calendar stays the same.
                                AppState.calendar.set(year, month, day);
                                updateSelectedDate(rootView);
                            }
                        }, year, month, day);
                dpd.show();

                // The dialog is dismissed after either choice, so the times are recomputed from
                // whatever AppState.calendar holds once it closes.
                dpd.setOnDismissListener(new DialogInterface.OnDismissListener(){
                    @Override
                    public void onDismiss(DialogInterface v){
                        updateSunTimes(rootView);
                    }
                });
            }
        });

        helpIB = (ImageButton)rootView.findViewById(R.id.helpImageButton);
        helpIB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SSHelpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

    }

    /**
     * Uses the calculator built on the last refresh, for the date in AppState.calendar, so it must
     * run after that calculator is assigned.
     */
    private void updateSunTimes(View rootView){
        // get text view references
        TextView sunriseTV = (TextView) rootView.findViewById(R.id.sunriseTimeTV);
        TextView sunsetTV = (TextView) rootView.findViewById(R.id.sunsetTimeTV);
        TextView ntwTV = (TextView) rootView.findViewById(R.id.nauticalTwilightTV);
        TextView nsriseTV = (TextView) rootView.findViewById(R.id.nauticalSunriseTV);
        TextView astroSriseTV = (TextView) rootView.findViewById(R.id.astroSunriseTV);
        TextView astroSetTV = (TextView) rootView.findViewById(R.id.astroTwilightTV);
        TextView csriseTV = (TextView) rootView.findViewById(R.id.civilSunriseTV);
        TextView csetTV = (TextView) rootView.findViewById(R.id.civilTwilightTV);

        Calendar astroSunrise = this.calculator.astroSunrise(AppState.calendar);
        Calendar astroSunset = this.calculator.astroSunset(AppState.calendar);

        Calendar sunset = this.calculator.sunset(AppState.calendar);
        Calendar sunrise  = this.calculator.sunrise(AppState.calendar);

        Calendar civilSunset  = this.calculator.civilSunset(AppState.calendar);
        Calendar civilSunrise = this.calculator.civilSunrise(AppState.calendar);

        Calendar nauticalSunset = this.calculator.nauticalSunset(AppState.calendar);
        Calendar nauticalSunrise = this.calculator.nauticalSunrise(AppState.calendar);

        setTimeText(sunriseTV, sunrise);
        setTimeText(sunsetTV, sunset);
        // Views whose ids end in TwilightTV show the evening time, the sunset, for their zenith.
        setTimeText(ntwTV, nauticalSunset);
        setTimeText(nsriseTV, nauticalSunrise);
        setTimeText(astroSriseTV, astroSunrise);
        setTimeText(astroSetTV, astroSunset);
        setTimeText(csriseTV, civilSunrise);
        setTimeText(csetTV, civilSunset);
    }

    /**
     * Labels the selected date from AppState.calendar. Any exception while formatting is
     * swallowed, and the label stays as it was.
     */
    private void updateSelectedDate(View rootView){
        // get text view references
        TextView selectedDateTV = (TextView) rootView.findViewById(R.id.selectedDateTV);
        Calendar calendar = Calendar.getInstance();

        if (AppState.calendar.equals(calendar)){
            Calendar.getInstance();
        }
        try{
            // update the date label
            if (AppState.calendar != null){
                selectedDateTV.setText(FormatUtils.formatDate(getContext(), AppState.calendar.getTime()));
            }
        }
        catch (Exception e){
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.sunrs_calc_fragment, container, false);

        this.context = this.getContext();
        this.rootView = rootView;

        // The location comes first, because the calculator built below takes AppState.lastLatLng
        // as it stands after this call.
        updateLocation(this.getContext(), rootView);
        updateSelectedDate(rootView);
        // Times are given in the device's default time zone.
        this.calculator = new SunTimesCalculator(AppState.lastLatLng, TimeZone.getDefault());
        setButtonListeners(rootView);
        updateSunTimes(rootView);

        AnalyticsLogger.logScreen(this.getActivity(),"Sunrise Sunset Calculator");

        return rootView;
    }

    /**
     * onResume also runs just after onCreateView on first display, so the same refresh runs twice
     * then. Later resumes pick up location or date changes made while the user was away.
     */
    @Override
    public void onResume(){
        super.onResume();
        updateLocation(this.getContext(), this.rootView);
        updateSelectedDate(this.rootView);
        this.calculator = new SunTimesCalculator(AppState.lastLatLng, TimeZone.getDefault());
        setButtonListeners(this.rootView);
        updateSunTimes(this.rootView);
    }
}
