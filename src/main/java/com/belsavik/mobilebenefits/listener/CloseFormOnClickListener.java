/*
 * Click listener that acts like pressing back on the activity given to the constructor.
 */
package com.belsavik.mobilebenefits.listener;

import android.app.Activity;
import android.view.View;

import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Action;

/**
 * Closes the form: back from the screen that shows it.
 */
public class CloseFormOnClickListener implements View.OnClickListener {
    private final Activity activity;
    private Action action;

    public CloseFormOnClickListener(Activity activity) {
        this.activity = activity;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // What happens is left to the activity's own back handling, so whatever it does on back
        // applies here.
        activity.onBackPressed();
    }
}
