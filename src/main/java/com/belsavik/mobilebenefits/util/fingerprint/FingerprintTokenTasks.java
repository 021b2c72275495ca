/*
 * Saves the fingerprint token on a new thread and reports back on the main thread. The caller
 * fills a FingerprintTokenRequest, pairs it with a listener in a FingerprintTokenTask and calls
 * execute. The listener receives a FingerprintTokenResult whose error is null on success.
 */
package com.belsavik.mobilebenefits.util.fingerprint;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belsavik.mobilebenefits.util.LoginSessionHelper;

/**
 * Stores the fingerprint token the service issued, off the main thread.
 */
public class FingerprintTokenTasks {
    public static class FingerprintTokenRequest {
        /**
         * Needed for its SharedPreferences; the background thread holds it until the write ends.
         */
        public Activity activity;
        public String idpFingerprintToken;
    }

    public static class FingerprintTokenResult {
        private final Throwable error;

        FingerprintTokenResult(Throwable error) {
            this.error = error;
        }

        public Throwable getError() {
            return error;
        }
    }

    public interface FingerprintTokenListener {
        /**
         * Called on the main thread.
         */
        void onComplete(FingerprintTokenResult result);
    }

    public static class FingerprintTokenTask {
        private final FingerprintTokenRequest request;
        private final FingerprintTokenListener listener;

        public FingerprintTokenTask(FingerprintTokenRequest request, FingerprintTokenListener listener) {
            this.request = request;
            this.listener = listener;
        }

        public void execute() {
            new Thread(() -> {
                Throwable error = null;
                try {
                    // A missing token is reported as an error instead of stored, since storing
                    // null would erase a saved token.
                    if (request.idpFingerprintToken == null) {
                        throw new IllegalStateException("The service issued no fingerprint token.");
                    }
                    LoginSessionHelper.forActivity(request.activity).setFingerprintToken(request.idpFingerprintToken);
                } catch (RuntimeException e) {
                    error = e;
                }
                FingerprintTokenResult result = new FingerprintTokenResult(error);
                // The result is posted to the main looper, so the listener may touch views.
                new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(result));
            }).start();
        }
    }
}
