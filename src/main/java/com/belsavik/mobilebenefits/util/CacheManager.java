package com.belsavik.mobilebenefits.util;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The replies that requests made with the cache flag reuse, kept for the whole app.
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    private final Map<String, Object> replies = new ConcurrentHashMap<>();

    /**
     * The cache is the app's, so every context shares one.
     */
    public static CacheManager getInstance(Context context) {
        return instance;
    }

    public Object get(String url) {
        return replies.get(url);
    }

    public void put(String url, Object reply) {
        replies.put(url, reply);
    }

    public void clear() {
        replies.clear();
    }
}
