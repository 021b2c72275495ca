package com.belsavik.mobilebenefits.util;

import android.net.Uri;

/**
 * Holds the link to open next and the link of the screen being opened.
 */
public class LinkRouter {
    private static final LinkRouter instance = new LinkRouter();

    private Uri uri;
    private Uri currentUri;

    public static LinkRouter getInstance() {
        return instance;
    }

    /**
     * A screen link: it becomes both the link to open and the current one.
     */
    public void openUri(Uri uri) {
        this.uri = uri;
        currentUri = uri;
    }

    public void openDisclaimerUri(Uri uri) {
        this.uri = uri;
    }

    public void openRepaymentUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getCurrentUri() {
        return currentUri;
    }

    public void clear() {
        uri = null;
        currentUri = null;
    }
}
