package com.belsavik.mobilebenefits;

import android.net.Uri;
import android.os.Bundle;

import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.csn.R;
import com.belsavik.mobilebenefits.dialog.CipherPromptDialog;
import com.belsavik.mobilebenefits.loginflow.CipherInitNavigator;
import com.belsavik.mobilebenefits.util.LinkRouter;
import com.belsavik.mobilebenefits.util.LoginSessionHelper;

/**
 * The sign-in screen and the app's start: opens the service's start screen, whose link is a
 * setting. With a fingerprint token stored, the fingerprint opens the start link instead.
 */
public class SecureLoginActivity extends ScreenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Uri startUri = Uri.parse(getString(R.string.setting_starturi));
            LinkRouter.getInstance().openUri(startUri);
            if (LoginSessionHelper.forActivity(this).getFingerprintToken() != null) {
                CipherPromptDialog dialog = new CipherPromptDialog();
                dialog.setCallback(new CipherInitNavigator(this));
                showDialogFragment(dialog);
            } else {
                loadScreen(startUri);
            }
        }
    }
}
