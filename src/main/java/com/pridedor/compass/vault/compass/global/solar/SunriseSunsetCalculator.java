/*
 * Gives sunrise and sunset for one fixed location and time zone by delegating to
 * SolarEventCalculator with officialZenith. Each call passes its Calendar through to that
 * calculator.
 */
package com.pridedor.compass.vault.compass.global.solar;

import java.util.Calendar;
import java.util.TimeZone;

public class SunriseSunsetCalculator {

    private Location location;
    private SolarEventCalculator calculator;

    public SunriseSunsetCalculator(Location location, TimeZone timeZone) {
        this.location = location;
        calculator = new SolarEventCalculator(location, timeZone);
    }

    public Calendar getSunriseCalendar(Calendar calendar) {
        return calculator.computeSunriseCalendar( Zenith.officialZenith, calendar);
    }

    public Calendar getSunsetCalendar(Calendar calendar) {
        return calculator.computeSunsetCalendar(Zenith.officialZenith, calendar);
    }

    public Location getLocation() {
        return location;
    }
}
