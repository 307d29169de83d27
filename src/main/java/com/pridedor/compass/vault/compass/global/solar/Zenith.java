/*
 * Wraps a zenith angle in degrees. officialZenith, 90.8333, is the instance
 * SunriseSunsetCalculator uses for both sunrise and sunset.
 */
package com.pridedor.compass.vault.compass.global.solar;

import java.math.BigDecimal;

public class Zenith {

    public static final Zenith officialZenith;

    private final BigDecimal degrees;

    static {
        // Other zenith angles are constructed but not kept.
        new Zenith(108.0);
        new Zenith(102.0);
        new Zenith(96.0);
        officialZenith = new Zenith(90.8333);
    }

    public Zenith(double degrees) {

        // BigDecimal.valueOf goes through the double's string form, so 90.8333 stays exactly
        // 90.8333.
        this.degrees = BigDecimal.valueOf(degrees);

    }

    public BigDecimal getDegrees() {

        return degrees;

    }
}
