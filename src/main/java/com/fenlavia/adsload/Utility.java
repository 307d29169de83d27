/*
 * Static helpers: a formatted current date, and the connectivity check that gates every ad
 * request.
 */
package com.fenlavia.adsload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {
    public static String getCurrentDate(){
        // Gives day, abbreviated month name in the default locale and four-digit year, joined by
        // hyphens.
        SimpleDateFormat format=new SimpleDateFormat("dd-MMM-yyyy");
        return  format.format(new Date());
    }

    // for check network connection
    public static boolean isNetworkConnected(Context context) {
        boolean wifiAvailable = false;
        boolean mobileAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networkInfos = connectivityManager
                    .getAllNetworkInfo();

            // Only WIFI and MOBILE networks count. Any exception is printed, and the flags set up
            // to that point decide the result.
            for (NetworkInfo networkInfo : networkInfos) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")
                        && networkInfo.isConnected())
                    wifiAvailable = true;
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")
                        && networkInfo.isConnected())
                    mobileAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wifiAvailable || mobileAvailable) {
            return true;
        }
        return false;
    }

}
