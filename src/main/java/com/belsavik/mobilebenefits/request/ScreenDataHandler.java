package com.belsavik.mobilebenefits.request;

import com.belsavik.mobilebenefits.network.ResultCallback;

/**
 * Routes a request's result, with the owner given to the constructor, to the success or the
 * failure handler.
 */
public abstract class ScreenDataHandler<T, A> implements ResultCallback<T> {
    private final A owner;

    public ScreenDataHandler(A owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(DataResult<T> result) {
        if (result.isFailure()) {
            handleGetDataIsUnsuccessful(result, owner);
        } else {
            handleGetDataIsSuccessful(result, owner);
        }
    }

    public abstract void handleGetDataIsSuccessful(DataResult<T> result, A owner);

    public abstract void handleGetDataIsUnsuccessful(DataResult<T> result, A owner);
}
