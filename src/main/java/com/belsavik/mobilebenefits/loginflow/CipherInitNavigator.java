/*
 * Bridges a cipher prompt to navigation: once a cipher is ready, the owning activity opens
 * whatever URI the shared link router currently holds.
 */
package com.belsavik.mobilebenefits.loginflow;

import android.net.Uri;

import com.belsavik.mobilebenefits.DisclaimerType;
import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.dialog.CipherPromptDialog;
import com.belsavik.mobilebenefits.util.LinkRouter;

import javax.crypto.Cipher;

public class CipherInitNavigator implements CipherPromptDialog.CipherCallback {

    private final BaseActivity activity;

    public CipherInitNavigator(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCipherReady(Cipher cipher) {
        Uri uri = LinkRouter.getInstance().getUri();
        activity.openLink(uri, "", DisclaimerType.Generic, BaseActivity.NavigationType.Other);
    }
}
