/*
 * Every service request goes through one private path: get, post and launch all call request.
 * request either replays a cached DataResult or runs fetch on a shared thread pool, then posts the
 * result to the callback through a main-looper Handler. fetch resolves the URL against the base
 * URL, adds a bearer token when given, sends a body as a POST and parses the reply as XML with
 * Simple XML. setup must run before any request, because resolve and the cache lookup use the
 * fields it sets.
 */
package com.belsavik.mobilebenefits.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belsavik.mobilebenefits.AppLog;
import com.belsavik.mobilebenefits.csn.R;
import com.belsavik.mobilebenefits.network.ResultCallback;
import com.belsavik.mobilebenefits.util.CacheManager;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

import org.simpleframework.xml.core.Persister;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the benefits service, whose base URL is a setting. Replies are read as XML off the
 * main thread; callbacks run on the main thread. A reply the service marks as failed (an HTTP
 * error) or a transport error reaches the callback as a failure whose response holds the service's
 * message. Requests made with useCache reuse a successful reply to the same URL.
 */
public class ScreenRequestLauncher {
    /**
     * A cached pool reuses idle threads or starts new ones, so concurrent requests do not queue
     * behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static String baseUrl;
    private static Context appContext;

    public static void setup(Context context) {
        appContext = context.getApplicationContext();
        // Relative request URLs are resolved against this value.
        baseUrl = context.getString(R.string.setting_serviceurl);
    }

    private static URL resolve(String url) throws IOException {
        // Standard URL resolution: an absolute url replaces the base, a path starting with a slash
        // replaces the base's path, and any other relative path replaces the base's last segment.
        return new URL(new URL(baseUrl), url);
    }

    public static <T> void get(String url, Class<T> dataClass, boolean useCache, ResultCallback<T> callback, String token) {
        request(url, null, dataClass, useCache, callback, token);
    }

    public static <T> void post(String url, byte[] body, Class<T> dataClass, boolean useCache, ResultCallback<T> callback, String token) {
        request(url, body, dataClass, useCache, callback, token);
    }

    /**
     * Loads the screen at the URL for the activity of the given class.
     */
    public static <T> void launch(String url, Class<?> activityClass, boolean useCache, ResultCallback<T> callback, String token) {
        AppLog.log(activityClass.getSimpleName(), "Launching " + url);
        // The reply is always parsed as a Screen, whatever the callback's type; activityClass
        // serves only as the log tag.
        request(url, null, Screen.class, useCache, callback, token);
    }

    @SuppressWarnings("unchecked")
    private static <T> void request(String url, byte[] body, Class<?> dataClass, boolean useCache, ResultCallback<T> callback, String token) {
        CacheManager cache = CacheManager.getInstance(appContext);
        // The cache key is the URL alone, so neither the body nor the token tells entries apart. A
        // hit skips both the network and the executor.
        DataResult<T> cached = useCache ? (DataResult<T>) cache.get(url) : null;
        if (cached != null) {
            // Even a cache hit is posted rather than called directly, so the callback always runs
            // later on the main thread and never inside the caller's stack.
            new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(cached));
            return;
        }
        executor.execute(() -> {
            DataResult<T> result = fetch(url, body, dataClass, token);
            // Only successes are stored, so a failed URL is fetched again the next time.
            if (useCache && !result.isFailure()) {
                cache.put(url, result);
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(result));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> DataResult<T> fetch(String url, byte[] body, Class<?> dataClass, String token) {
        Persister persister = new Persister();
        try {
            HttpURLConnection connection = (HttpURLConnection) resolve(url).openConnection();
            // With a null token the request goes out without an Authorization header.
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            // A body turns the request into a form-encoded POST; without one it stays a GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // For codes from 400 up the body is in the error stream, since getInputStream throws
            // for them.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] reply = readAll(in);
            if (code >= 400) {
                // A failed reply's body is read as the service's ConsumerLoginResult envelope.
                // Passing false turns off strict mode, so XML elements the class lacks are
                // skipped.
                return DataResult.failure(persister.read(ConsumerLoginResult.class, new String(reply, "UTF-8"), false));
            }
            DataResult<T> result = new DataResult<>();
            result.data = (T) persister.read(dataClass, new String(reply, "UTF-8"), false);
            // When the requested type is the envelope itself it also fills response, so callers
            // can read response on successes too.
            if (result.data instanceof ConsumerLoginResult) {
                result.response = (ConsumerLoginResult) result.data;
            }
            return result;
        } catch (Exception e) {
            AppLog.log("Request", url + ": " + e);
            ConsumerLoginResult response = new ConsumerLoginResult();
            response.message = e.getMessage();
            return DataResult.failure(response);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                // Reads until read returns 0 or -1. A null stream, which getErrorStream can
                // return, yields an empty array.
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return out.toByteArray();
    }
}
