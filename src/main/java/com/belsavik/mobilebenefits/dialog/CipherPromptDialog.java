/*
 * Shows a fingerprint prompt. When onStart has started fingerprint authentication over a freshly
 * initialized AES cipher, a successful match passes the authenticated cipher to the callback.
 * setCallback must be called before the dialog starts. The cancellation signal ties the pending
 * authentication to the dialog's visible lifetime, since onStop cancels it.
 */
package com.belsavik.mobilebenefits.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.fragment.app.DialogFragment;

import com.belsavik.mobilebenefits.csn.R;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Asks for the fingerprint that unlocks a cipher, then hands the cipher on.
 */
public class CipherPromptDialog extends DialogFragment {
    public interface CipherCallback {
        void onCipherReady(Cipher cipher);
    }

    private CipherCallback callback;
    private CancellationSignal cancellationSignal;

    public void setCallback(CipherCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.fingerprint_title)
                .setMessage(R.string.fingerprint_prompt)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyGenerator.getInstance("AES").generateKey());
            cancellationSignal = new CancellationSignal();
            FingerprintManager fingerprintManager = requireContext().getSystemService(FingerprintManager.class);
            fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0,
                    new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            // Dismissed before the callback runs, so the prompt is gone before the
                            // caller moves on. The state-loss variant lets it close even if the
                            // result arrives after state is saved.
                            dismissAllowingStateLoss();
                            callback.onCipherReady(result.getCryptoObject().getCipher());
                        }
                    }, null);
        } catch (Exception e) {
            // Any failure setting up the cipher or the fingerprint service closes the prompt
            // without calling the callback.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null when onStart failed before creating the signal.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }
}
