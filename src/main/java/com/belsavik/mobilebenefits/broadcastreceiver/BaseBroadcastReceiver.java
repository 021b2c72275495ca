package com.belsavik.mobilebenefits.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The app's receivers, woken by alarms that the app sets.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
    /**
     * Sets, or moves, the alarm that wakes the receiver once the delay has passed.
     */
    public static void schedule(Context context, Class<? extends BaseBroadcastReceiver> receiver, long delayMillis) {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayMillis, alarm(context, receiver));
    }

    public static void cancel(Context context, Class<? extends BaseBroadcastReceiver> receiver) {
        context.getSystemService(AlarmManager.class).cancel(alarm(context, receiver));
    }

    private static PendingIntent alarm(Context context, Class<? extends BaseBroadcastReceiver> receiver) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
