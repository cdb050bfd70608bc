/*
 * Wraps the library calculator for one location and time zone fixed at construction, so each call
 * only passes a zenith and a date. The app's own Zenith is converted to the library's Zenith type
 * on every call, and the returned Calendar is in the constructor's time zone.
 */
package com.welberio.phototools.sunrisesunsetcalc;

import com.google.android.gms.maps.model.LatLng;
import com.luckycatlabs.sunrisesunset.calculator.SolarEventCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Computes the time the sun crosses a zenith on a given date, for one location and time zone. The
 * arithmetic is done by SunriseSunsetCalculator's SolarEventCalculator.
 */
class SolarCalculator {
    private final SolarEventCalculator calculator;

    public SolarCalculator(LatLng location, TimeZone timeZone) {
        this.calculator = new SolarEventCalculator(new Location(location.latitude, location.longitude), timeZone);
    }

    /**
     * Returns null when the sun does not reach the zenith on that date.
     */
    public Calendar computeSunrise(Zenith zenith, Calendar date) {
        return calculator.computeSunriseCalendar(toSolarZenith(zenith), date);
    }

    public Calendar computeSunset(Zenith zenith, Calendar date) {
        return calculator.computeSunsetCalendar(toSolarZenith(zenith), date);
    }

    /**
     * The fully qualified name is needed because this package has its own Zenith. Only the degree
     * value crosses over.
     */
    private static com.luckycatlabs.sunrisesunset.Zenith toSolarZenith(Zenith zenith) {
        return new com.luckycatlabs.sunrisesunset.Zenith(zenith.getDegrees().doubleValue());
    }
}
