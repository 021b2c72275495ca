package com.belsavik.mobilebenefits.request;

import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;

/**
 * The result of a request: the data read from a successful reply, and the service's reply
 * envelope, which a failed request always has.
 */
public class DataResult<T> {
    public T data;
    public ConsumerLoginResult response;
    private boolean failure;
    private boolean cancelled;

    public static <T> DataResult<T> failure(ConsumerLoginResult response) {
        DataResult<T> result = new DataResult<>();
        result.failure = true;
        result.response = response;
        return result;
    }

    public boolean isFailure() {
        return failure;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled() {
        failure = true;
        cancelled = true;
        response = new ConsumerLoginResult();
    }
}
