/*
 * Both public methods share one computation. It differs only in the starting hour (6 for sunrise,
 * 18 for sunset) and in taking the hour angle from the other side of noon. Angles go through
 * degree-based sin, cos and tan helpers, and normalize keeps angles in [0, 360) and hours in [0,
 * 24). The result is built in the calculator's time zone as midnight of the given date plus the
 * event's local time in seconds.
 */
package com.pridedor.compass.vault.compass.global.solar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset for a place and date, by the sunrise/sunset algorithm of the Almanac for
 * Computers (1990): the sun's mean anomaly, true longitude, right ascension and declination give
 * the local hour angle at which the sun crosses the zenith, which is turned into local time.
 */
public class SolarEventCalculator {
    private final Location location;
    private final TimeZone timeZone;

    public SolarEventCalculator(Location location, TimeZone timeZone) {
        this.location = location;
        this.timeZone = timeZone;
    }

    public Calendar computeSunriseCalendar(Zenith solarZenith, Calendar date) {
        return computeSolarEventTime(solarZenith, date, true);
    }

    public Calendar computeSunsetCalendar(Zenith solarZenith, Calendar date) {
        return computeSolarEventTime(solarZenith, date, false);
    }

    private Calendar computeSolarEventTime(Zenith solarZenith, Calendar date, boolean isSunrise) {
        double latitude = location.getLatitude().doubleValue();
        double longitude = location.getLongitude().doubleValue();
        double zenith = solarZenith.getDegrees().doubleValue();

        // Longitude hour and the approximate time of the event, in days.
        double longitudeHour = longitude / 15.0;
        int dayOfYear = date.get(Calendar.DAY_OF_YEAR);
        // Example: at longitude 15 the longitude hour is 1, so a sunrise on day 1 gets t = 1 + (6
        // - 1) / 24 ≈ 1.208.
        double t = dayOfYear + ((isSunrise ? 6.0 : 18.0) - longitudeHour) / 24.0;

        // Sun's mean anomaly and true longitude.
        double meanAnomaly = (0.9856 * t) - 3.289;
        double trueLongitude = normalize(meanAnomaly + (1.916 * sin(meanAnomaly))
                + (0.020 * sin(2 * meanAnomaly)) + 282.634, 360.0);

        // Right ascension, in the same quadrant as the true longitude, in hours.
        double rightAscension = normalize(Math.toDegrees(Math.atan(0.91764 * tan(trueLongitude))), 360.0);
        // Example: a true longitude of 100 gives atan ≈ -79.1, normalized to 280.9 in quadrant
        // 270; adding 90 - 270 brings it to 100.9, which is 6.73 hours.
        double longitudeQuadrant = Math.floor(trueLongitude / 90.0) * 90.0;
        double ascensionQuadrant = Math.floor(rightAscension / 90.0) * 90.0;
        rightAscension = (rightAscension + (longitudeQuadrant - ascensionQuadrant)) / 15.0;

        // Declination.
        double sinDeclination = 0.39782 * sin(trueLongitude);
        double cosDeclination = Math.cos(Math.asin(sinDeclination));

        // Local hour angle. Past the polar circles the sun may stay up all day (sunrise at the
        // day's start, sunset at its end) or down all day (both at solar noon).
        double cosHourAngle = (cos(zenith) - (sinDeclination * sin(latitude))) / (cosDeclination * cos(latitude));
        // A value above 1 is clamped below, which makes the hour angle 0, or 24 hours for sunrise,
        // and normalize folds both onto the same clock time.
        if (cosHourAngle < -1.0) {
            Calendar allDay = startOfDay(date);
            allDay.add(Calendar.SECOND, isSunrise ? 0 : 86399);
            return allDay;
        }
        cosHourAngle = Math.min(1.0, cosHourAngle);
        double hourAngle = Math.toDegrees(Math.acos(cosHourAngle));
        if (isSunrise) {
            hourAngle = 360.0 - hourAngle;
        }
        hourAngle = hourAngle / 15.0;

        // Local mean time of the event, then universal time, then the zone's local time.
        double localMeanTime = hourAngle + rightAscension - (0.06571 * t) - 6.622;
        double universalTime = localMeanTime - longitudeHour;
        // The offset is taken at the date's instant, so it includes any daylight saving in force
        // then; 3600000 ms becomes 1.0.
        double offsetHours = timeZone.getOffset(date.getTimeInMillis()) / 3600000.0;
        // Example: universal time 23.5 with offset 2 gives 25.5, normalized to 1.5, so the event
        // is at 01:30.
        double localTime = normalize(universalTime + offsetHours, 24.0);

        Calendar result = startOfDay(date);
        // A time within half a second of 24 rounds to 86400 seconds, which lands on the next day's
        // midnight.
        result.add(Calendar.SECOND, (int) Math.round(localTime * 3600.0));
        return result;
    }

    private Calendar startOfDay(Calendar date) {
        // The date's fields are read in its own zone and reused as midnight in the calculator's
        // zone.
        Calendar day = Calendar.getInstance(timeZone);
        day.clear();
        day.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        return day;
    }

    private static double normalize(double value, double range) {
        // Java's % keeps the sign of the left side, so -30 % 360 is -30, and adding the range
        // gives 330.
        double result = value % range;
        return result < 0 ? result + range : result;
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    private static double tan(double degrees) {
        return Math.tan(Math.toRadians(degrees));
    }
}
