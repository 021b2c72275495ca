/*
 * Sends debug-level messages under a tag to Android's log.
 */
package com.belsavik.mobilebenefits;

import android.util.Log;

/**
 * The app's log.
 */
public class AppLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
