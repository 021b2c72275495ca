/*
 * Receives the outcome of a fingerprint token task and reports it in a dialog on the given
 * activity, using the login result's message when the task succeeded.
 */
package com.belsavik.mobilebenefits.loginflow;

import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.csn.R;
import com.belsavik.mobilebenefits.dialog.ErrorDialogFragment;
import com.belsavik.mobilebenefits.util.fingerprint.FingerprintTokenTasks;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;

class LoginResultCallback implements FingerprintTokenTasks.FingerprintTokenListener {

    private final BaseActivity activity;
    private final ConsumerLoginResult loginResult;

    public LoginResultCallback(ConsumerLoginResult loginResult, BaseActivity activity) {
        this.loginResult = loginResult;
        this.activity = activity;
    }

    @Override
    public void onComplete(FingerprintTokenTasks.FingerprintTokenResult result) {
        // Nothing is shown once the activity is finishing.
        if (!activity.isFinishing()) {
            String title = null;
            String message = null;
            Throwable error = result.getError();
            // Only a successful task fills in the title and the server's message; when the task
            // reports an error, both stay null and the dialog is set up with null text.
            if (error == null) {
                title = activity.getString(R.string.all_titlesuccess);
                message = loginResult.getMessage();
            }
            ErrorDialogFragment errorDialog = new ErrorDialogFragment();
            errorDialog.setup(title, message, false, true);
            activity.showDialogFragment(errorDialog);
        }
    }
}
