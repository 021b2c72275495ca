/*
 * Reads and writes the fingerprint token in a private SharedPreferences file named LoginSession.
 * Every helper opens that same file, so separate instances see the same value.
 */
package com.belsavik.mobilebenefits.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps between sign-ins: the fingerprint token the service issued.
 */
public class LoginSessionHelper {
    private static final String FINGERPRINT_TOKEN_KEY = "FingerprintToken";

    private final SharedPreferences preferences;

    private LoginSessionHelper(Activity activity) {
        preferences = activity.getSharedPreferences("LoginSession", Context.MODE_PRIVATE);
    }

    public static LoginSessionHelper forActivity(Activity activity) {
        return new LoginSessionHelper(activity);
    }

    public String getFingerprintToken() {
        return preferences.getString(FINGERPRINT_TOKEN_KEY, null);
    }

    public void setFingerprintToken(String token) {
        // commit writes to disk before returning, so the value is stored once this returns.
        // Putting null removes the key.
        preferences.edit().putString(FINGERPRINT_TOKEN_KEY, token).commit();
    }

    public void clear() {
        // Removes every key in the file, not just the token.
        preferences.edit().clear().commit();
    }
}
