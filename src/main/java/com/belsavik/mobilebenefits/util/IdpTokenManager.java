package com.belsavik.mobilebenefits.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belsavik.mobilebenefits.AppLog;
import com.belsavik.mobilebenefits.csn.R;
import com.belsavik.mobilebenefits.request.ScreenRequestLauncher;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds the IdP token that the service hands out and exchanges it at the sign-in (IdP) service,
 * whose URL is a setting, for an access token to a URL. Callbacks run on the main thread.
 */
public class IdpTokenManager {
    public interface TokenCallback {
        /**
         * @param failed true when the IdP declined or could not be reached.
         */
        void onToken(String token, boolean failed);
    }

    private static final IdpTokenManager instance = new IdpTokenManager();

    private volatile String idpToken;

    public static IdpTokenManager getInstance() {
        return instance;
    }

    public void setIdpToken(String idpToken) {
        this.idpToken = idpToken;
    }

    /**
     * Without an IdP token the request goes out without a token; with one, a fresh access token
     * for the URL is fetched and a declined one is an error.
     */
    public void ensureValidToken(Context context, String url, TokenCallback callback) {
        if (idpToken == null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onToken(null, false));
        } else {
            requestToken(context, url, callback);
        }
    }

    /**
     * Fetches an access token for the URL; a decline reaches the callback as canceled.
     */
    public void fetchToken(Activity activity, String url, TokenCallback callback) {
        requestToken(activity, url, callback);
    }

    private void requestToken(Context context, String url, TokenCallback callback) {
        String idpUrl = context.getString(R.string.setting_idpurl) + "token?resource=" + Uri.encode(url);
        String presented = idpToken;
        new Thread(() -> {
            String token = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(idpUrl).openConnection();
                if (presented != null) {
                    connection.setRequestProperty("X-Idp-Token", presented);
                }
                if (connection.getResponseCode() == 200) {
                    token = new String(ScreenRequestLauncher.readAll(connection.getInputStream()), "UTF-8").trim();
                }
            } catch (Exception e) {
                AppLog.log("Idp", e.toString());
            }
            String accessToken = token;
            new Handler(Looper.getMainLooper()).post(() -> callback.onToken(accessToken, accessToken == null));
        }).start();
    }
}
