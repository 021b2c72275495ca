/*
 * Reacts to an internal alarm broadcast. It logs the event, shows the long logout-message toast on
 * the given context, and then logs the user out through BaseActivity.logout, so the screen is left
 * without waiting for any input.
 */
package com.belsavik.mobilebenefits.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belsavik.mobilebenefits.AppLog;
import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.csn.R;

public class InternalAlarmBroadcastReceiver extends BaseBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log("Timeout", "Internal ALARM!");
        Toast.makeText(context, R.string.all_logoutmessage, Toast.LENGTH_LONG).show();
        BaseActivity.logout(context);
    }
}
