/*
 * Holds a title, a message and two dismiss flags that the setup overloads set before the dialog is
 * shown. It builds an alert from them, with string-resource fallbacks for a missing title or
 * message, and acts on the flags when dismissed.
 */
package com.belsavik.mobilebenefits.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.csn.R;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;

/**
 * A message with one OK button. Dismissing it may log out, or close the form shown beneath it.
 */
public class ErrorDialogFragment extends DialogFragment {
    private String title;
    private String message;
    private boolean logoutOnDismiss;
    private boolean closeOnDismiss;

    public void setup(String title, String message, boolean logoutOnDismiss, boolean closeOnDismiss) {
        this.title = title;
        this.message = message;
        this.logoutOnDismiss = logoutOnDismiss;
        this.closeOnDismiss = closeOnDismiss;
    }

    public void setup(String message, boolean logoutOnDismiss, boolean closeOnDismiss) {
        setup(null, message, logoutOnDismiss, closeOnDismiss);
    }

    public void setup(String message) {
        setup(null, message, false, false);
    }

    /**
     * Leaves the title and message null, so onCreateDialog shows the default error title and text.
     */
    public void setDefaultError() {
        setup(null, null, false, false);
    }

    public void setError(ConsumerLoginResult result) {
        setErrorFromResult(result, false);
    }

    public void setErrorFromResult(ConsumerLoginResult result, boolean closeOnDismiss) {
        // A null result gives the default message.
        setup(null, result != null ? result.getMessage() : null, false, closeOnDismiss);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title != null ? title : getString(R.string.all_titleerror))
                .setMessage(message != null ? message : getString(R.string.all_defaulterror))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        // There is no activity once the dialog is detached, so neither flag can act.
        if (activity == null) {
            return;
        }
        // Logging out wins over closing when both flags are set. Closing goes through the
        // activity's back handling, which pops the top back-stack entry or finishes the activity.
        if (logoutOnDismiss) {
            BaseActivity.logout(activity);
        } else if (closeOnDismiss) {
            activity.onBackPressed();
        }
    }
}
