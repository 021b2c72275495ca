package com.belsavik.mobilebenefits.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belsavik.mobilebenefits.DisclaimerType;
import com.belsavik.mobilebenefits.SecureLoginActivity;
import com.belsavik.mobilebenefits.broadcastreceiver.BaseBroadcastReceiver;
import com.belsavik.mobilebenefits.broadcastreceiver.InternalAlarmBroadcastReceiver;
import com.belsavik.mobilebenefits.csn.R;
import com.belsavik.mobilebenefits.dialog.ErrorDialogFragment;
import com.belsavik.mobilebenefits.util.CacheManager;
import com.belsavik.mobilebenefits.util.IdpTokenManager;
import com.belsavik.mobilebenefits.util.LinkRouter;
import com.belsavik.mobilebenefits.util.SessionManager;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Form;

/**
 * The app's activities. While one is in front of a signed-in session, the session times out
 * after the time that the settings give unless the user acts.
 */
public class BaseActivity extends FragmentActivity {
    public static final String EXTRA_URI = "Uri";
    public static final String EXTRA_TITLE = "Title";
    public static final String EXTRA_DISCLAIMER_TYPE = "DisclaimerType";
    public static final String EXTRA_FORM = "Form";

    public enum NavigationType {
        Other
    }

    /**
     * Ends the session and returns to the sign-in screen.
     */
    public static void logout(Context context) {
        IdpTokenManager.getInstance().setIdpToken(null);
        SessionManager.getInstance().clearSecurityChallenge();
        SessionManager.getInstance().clearLoginInformation();
        SessionManager.getInstance().clearSecurityQuestions();
        CacheManager.getInstance(context).clear();
        LinkRouter.getInstance().clear();
        BaseBroadcastReceiver.cancel(context, InternalAlarmBroadcastReceiver.class);
        context.startActivity(new Intent(context, SecureLoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Tells the user that the session has ended, and why, then logs out.
     */
    public static void showSessionMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        logout(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        restartSessionTimeout();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        restartSessionTimeout();
    }

    private void restartSessionTimeout() {
        if (!(this instanceof SecureLoginActivity)) {
            BaseBroadcastReceiver.schedule(this, InternalAlarmBroadcastReceiver.class,
                    getResources().getInteger(R.integer.setting_sessiontimeoutminutes) * 60000L);
        }
    }

    /**
     * Opens the link in a HomeActivity: the document for a disclaimer type, or the screen.
     */
    public void openLink(Uri uri, String title, DisclaimerType disclaimerType, NavigationType navigationType) {
        startActivity(linkIntent(uri, title, disclaimerType, null));
    }

    protected Intent linkIntent(Uri uri, String title, DisclaimerType disclaimerType, Form form) {
        return new Intent(this, HomeActivity.class)
                .putExtra(EXTRA_URI, uri != null ? uri.toString() : null)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_DISCLAIMER_TYPE, disclaimerType)
                .putExtra(EXTRA_FORM, form);
    }

    public void showDialogFragment(DialogFragment dialogFragment) {
        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
    }

    /**
     * The service's message under the title; dismissing it returns to the previous screen.
     */
    public void showResultDialog(ConsumerLoginResult result, String title) {
        ErrorDialogFragment dialog = new ErrorDialogFragment();
        dialog.setup(title, result.getMessage(), false, true);
        showDialogFragment(dialog);
    }
}
