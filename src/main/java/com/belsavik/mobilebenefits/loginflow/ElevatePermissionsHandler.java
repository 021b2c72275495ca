/*
 * Result handler for a screen reloaded after a token change. ScreenDataHandler routes a success
 * here to bind the data on the activity as a new Screen, and a failure to the activity's failure
 * handling.
 */
package com.belsavik.mobilebenefits.loginflow;

import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.request.DataResult;
import com.belsavik.mobilebenefits.request.ScreenDataHandler;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

/**
 * Shows the screen relaunched with a new token; a failure goes to the activity.
 */
public class ElevatePermissionsHandler<T, A extends ScreenActivity> extends ScreenDataHandler<T, A> {
    public ElevatePermissionsHandler(A activity) {
        super(activity);
    }

    @Override
    public void handleGetDataIsSuccessful(DataResult<T> result, A activity) {
        // The cast requires the request to have returned a Screen; any other data type throws
        // ClassCastException here.
        activity.bindScreen((Screen) result.data, true);
    }

    @Override
    public void handleGetDataIsUnsuccessful(DataResult<T> result, A activity) {
        activity.handleObjectFromUnsuccessfulRequest(result);
    }
}
