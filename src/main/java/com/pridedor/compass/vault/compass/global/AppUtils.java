/*
 * Formats values for display: the current clock time as a zero-padded 24-hour "HH:mm" string, and
 * a latitude/longitude pair as two lines of hemisphere letter, degrees, minutes and seconds.
 */
package com.pridedor.compass.vault.compass.global;

import android.location.Location;

import java.util.Calendar;
import java.util.Locale;

public class AppUtils {

    /**
     * HOUR_OF_DAY runs 0 to 23, so 9:05 in the evening becomes "21:05".
     */
    public static String getTime() {
        Calendar calendarInstance = Calendar.getInstance();
        int hourMilitary = calendarInstance.get(Calendar.HOUR_OF_DAY);

        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        Locale locale = Locale.getDefault();
        return String.format(locale, "%02d:%02d", hourMilitary, minute);
    }

    public static String formatCoordinates(double latitude, double longitude) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Lat.  ");
        if (latitude < 0 ) {
            stringBuilder.append("S ");
        } else {
            stringBuilder.append("N ");
        }
        // Math.abs keeps the minus sign out of the numbers, since the hemisphere letter already
        // carries it. FORMAT_SECONDS yields "degrees:minutes:seconds", so 33.5 splits into 33, 30
        // and 0. A latitude of zero counts as north.
        String[] dms1 = Location.convert(Math.abs( latitude), Location.FORMAT_SECONDS).split(":");
        stringBuilder.append(dms1[0]);
        stringBuilder.append("\u00b0");
        stringBuilder.append(dms1[1]);
        stringBuilder.append("'");
        stringBuilder.append(dms1[2]);
        stringBuilder.append("\"");
        stringBuilder.append("\n");
        stringBuilder.append("Lng. ");
        // A longitude of zero counts as east.
        if (longitude<0.0) {
            stringBuilder.append("W ");
        } else {
            stringBuilder.append("E ");
        }
        String[] dms2 = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS).split(":");
        stringBuilder.append(dms2[0]);
        stringBuilder.append("\u00b0");
        stringBuilder.append(dms2[1]);
        stringBuilder.append("'");
        stringBuilder.append(dms2[2]);
        stringBuilder.append("\"");
        return stringBuilder.toString();
    }
}
