/*
 * Reports device and app details as strings: the OS release, the manufacturer and model joined by
 * a space, and the default locale's country and language names in the current display language.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class DeviceInfo {

    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersion(Context context){
        // If the fixed package is not installed, the lookup throws and this empty string is
        // returned.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo("com.seldarel.dazzcam", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getCountry(){
        return Locale.getDefault().getDisplayCountry();
    }

    public static String getDeviceModel(){
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getLanguage(){
        return Locale.getDefault().getDisplayLanguage();
    }
}
