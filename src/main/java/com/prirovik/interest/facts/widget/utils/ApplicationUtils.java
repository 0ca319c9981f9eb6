/*
 * Reads two per-install values: the installed version name from the package manager, and the user
 * id kept in the default shared preferences.
 */
package com.prirovik.interest.facts.widget.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prirovik.interest.facts.widget.R;

public class ApplicationUtils {

    private static final String TAG = "facts";

     public static String getAppVersion(Context ctx){
        // Stays "unknown" when the package manager cannot find this app's own package; the error
        // is only logged.
        String res = "unknown";
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            res = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "e:" + e.getMessage());
        }
        return res;
    }
    
    public static String getUserID(Context ctx){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Returns an empty string until something is stored under this key; the database's
        // first-run setup writes a random UUID there.
        return prefs.getString(ctx.getString(R.string.prefs_api_id), "");
    }

}
