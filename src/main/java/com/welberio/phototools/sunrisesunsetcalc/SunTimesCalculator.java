/*
 * Binds one solar calculator to a location and time zone and gives sunrise and sunset times for
 * four zenith angles, from astronomical twilight to the official horizon. Each method passes its
 * Zenith and the caller's date through unchanged, so a new location needs a new instance.
 */
package com.welberio.phototools.sunrisesunsetcalc;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.TimeZone;

class SunTimesCalculator {
    private final SolarCalculator calculator;

    /**
     * The location and zone are fixed here, and the fragment builds a new object on each refresh.
     */
    public SunTimesCalculator(LatLng location, TimeZone timeZone){
        this.calculator = new SolarCalculator(location, timeZone);
    }

    public Calendar astroSunrise(Calendar date) {
        return calculator.computeSunrise(Zenith.astronomical, date);
    }

    public Calendar astroSunset(Calendar date) {
        return calculator.computeSunset(Zenith.astronomical, date);
    }

    public Calendar nauticalSunrise(Calendar date) {
        return calculator.computeSunrise(Zenith.nautical, date);
    }

    public Calendar nauticalSunset(Calendar date) {
        return calculator.computeSunset(Zenith.nautical, date);
    }

    public Calendar civilSunrise(Calendar date) {
        return calculator.computeSunrise(Zenith.civil, date);
    }

    public Calendar civilSunset(Calendar date) {
        return calculator.computeSunset(Zenith.civil, date);
    }

    public Calendar sunrise(Calendar date) {
        return calculator.computeSunrise(Zenith.official, date);
    }

    public Calendar sunset(Calendar date) {
        return calculator.computeSunset(Zenith.official, date);
    }

}
