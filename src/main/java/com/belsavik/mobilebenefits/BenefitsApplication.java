package com.belsavik.mobilebenefits;

import android.app.Application;

import com.belsavik.mobilebenefits.request.ScreenRequestLauncher;

/**
 * Points the app's requests at the service named in its settings.
 */
public class BenefitsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ScreenRequestLauncher.setup(this);
    }
}
