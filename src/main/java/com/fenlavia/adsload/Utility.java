package com.fenlavia.adsload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {
    public static String getCurrentDate(){
        // The MMM month name follows the default locale.
        SimpleDateFormat format=new SimpleDateFormat("dd-MMM-yyyy");
        return  format.format(new Date());
    }

    // for check network connection
    public static boolean isNetworkConnected(Context context) {
        boolean wifiavailable = false;
        boolean mobileavailable = false;
        // Any exception, such as a missing connectivity service, is printed and treated as
        // offline.
        try {
            ConnectivityManager connectivitymanager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo anetworkinfo[] = connectivitymanager
                    .getAllNetworkInfo();

            // Only connected networks whose type name is WIFI or MOBILE, in any case, count. Every
            // other type is reported as not connected.
            for (NetworkInfo networkinfo : anetworkinfo) {
                if (networkinfo.getTypeName().equalsIgnoreCase("WIFI")
                        && networkinfo.isConnected())
                    wifiavailable = true;
                if (networkinfo.getTypeName().equalsIgnoreCase("MOBILE")
                        && networkinfo.isConnected())
                    mobileavailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wifiavailable || mobileavailable) {
            return true;
        }
        return false;
    }

}
