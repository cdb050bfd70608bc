/*
 * Holds the zenith angles, in degrees, that mark each kind of sunrise and sunset, stored as
 * BigDecimal for the solar calculator.
 */
package com.welberio.phototools.sunrisesunsetcalc;

import java.math.BigDecimal;

public class Zenith {

    /**
     * Each value is 90 degrees plus the sun's depth below the horizon, e.g. astronomical 108 = 90
     * + 18.
     */
    public static final Zenith astronomical = new Zenith (108.0);
    public static final Zenith nautical = new Zenith (102.0);
    public static final Zenith civil = new Zenith (96.0);
    public static final Zenith official = new Zenith (90.8333);

    private final BigDecimal degrees;

    public Zenith(double degrees) {
        this.degrees = BigDecimal.valueOf(degrees);
    }

    public BigDecimal getDegrees() {
        return degrees;
    }
}
