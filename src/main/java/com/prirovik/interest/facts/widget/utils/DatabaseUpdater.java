/*
 * Schedules and cancels a repeating wake-up alarm that starts the widget's server communication
 * service: first 20 minutes from now, then every 120 minutes. Both methods build an equal
 * PendingIntent for the same service, so the cancel in stopInternetUpdate matches the alarm set in
 * startInternetUpdate.
 */
package com.prirovik.interest.facts.widget.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prirovik.interest.facts.widget.IFactsWidget;

public class DatabaseUpdater {

    private static final String TAG = "facts";
    private static int SECONDS = 1000;
    /**
     * Milliseconds per minute: 1000 * 60 = 60000.
     */
    private static int MINUTES = SECONDS * 60;
    private static AlarmManager alarmManager;
    private static PendingIntent updatePendingIntent;
    private static int SLEEP_INTERVAL = 120; //minutes
    private static int BEFORE_START_UPDATE_INTERVAL = 20; //minutes

    private static PendingIntent getUpdateIntent(Context context){
        Intent updateIntent = new Intent(context, IFactsWidget.ServerComunicatorService.class);
        // Same component and request code 0 on every call, so the system treats each result as the
        // same PendingIntent.
        return PendingIntent.getService(context, 0, updateIntent, 0);
    }

    public static void startInternetUpdate(Context ctx) {
        // Cancels any earlier alarm first, so repeated calls leave only one schedule.
        stopInternetUpdate(ctx);
        Log.w(TAG, "setted inet update");
        updatePendingIntent = getUpdateIntent(ctx);
        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // 20 * 60000 = 1,200,000 ms after now; the repeat interval below is 120 * 60000 =
        // 7,200,000 ms.
        long timeWhenStart = System.currentTimeMillis() + BEFORE_START_UPDATE_INTERVAL*MINUTES;
        long timeRepeating = SLEEP_INTERVAL*MINUTES;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeWhenStart, timeRepeating, updatePendingIntent);
    }


    public static void stopInternetUpdate(Context ctx) {
        Log.w(TAG, "stopped inet update");
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingUpdate = getUpdateIntent(ctx);
        am.cancel(pendingUpdate);
    }


}
