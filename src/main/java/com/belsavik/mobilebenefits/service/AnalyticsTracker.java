package com.belsavik.mobilebenefits.service;

import com.belsavik.mobilebenefits.AppLog;

/**
 * Stand-in for the outside analytics service: records each screen name in the app's log.
 */
public class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void trackScreen(String screenName) {
        AppLog.log("Analytics", "Screen " + screenName);
    }
}
