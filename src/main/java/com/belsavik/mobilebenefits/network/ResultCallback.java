package com.belsavik.mobilebenefits.network;

import com.belsavik.mobilebenefits.request.DataResult;

/**
 * Receives the result of a request on the main thread.
 */
public interface ResultCallback<T> {
    void onCallback(DataResult<T> result);
}
