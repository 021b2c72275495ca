/*
 * WebView that reports to optional listeners after each draw and each over-scroll. After drawing
 * it passes its own height and the page height scaled to pixels, so a listener can tell whether
 * the content is taller than the view. Over-scrolls are forwarded with the platform's arguments.
 * It holds one listener of each kind; setting another replaces it, and null turns it off.
 */
package com.belsavik.mobilebenefits.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells, when it draws, its own height and its content's, and when it is scrolled
 * past an edge.
 */
public class ScrollingWebView extends WebView {
    public interface OnDrawIsContentScrollableListener {
        void onDrawIsContentScrollable(int webViewHeight, int htmlHeight);
    }

    public interface OnOverScrolledListener {
        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

    private OnDrawIsContentScrollableListener onDrawIsContentScrollableListener;
    private OnOverScrolledListener onOverScrolledListener;

    public ScrollingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawIsContentScrollableListener(OnDrawIsContentScrollableListener listener) {
        onDrawIsContentScrollableListener = listener;
    }

    public void setOnOverScrolledListener(OnOverScrolledListener listener) {
        onOverScrolledListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (onDrawIsContentScrollableListener != null) {
            // Content height is unscaled, so it is multiplied by the scale. For example, 1200 at
            // scale 2.0 reports 2400, against a view height of, say, 1800, meaning the page
            // scrolls.
            onDrawIsContentScrollableListener.onDrawIsContentScrollable(getHeight(), (int) (getContentHeight() * getScale()));
        }
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The super call keeps the normal over-scroll handling before the listener is told.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (onOverScrolledListener != null) {
            onOverScrolledListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }
}
