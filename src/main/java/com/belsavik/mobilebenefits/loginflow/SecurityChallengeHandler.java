package com.belsavik.mobilebenefits.loginflow;

import com.belsavik.mobilebenefits.activity.ScreenActivity;

/**
 * Shows the screen relaunched with the token won by the security challenge.
 */
public class SecurityChallengeHandler<T, A extends ScreenActivity> extends ElevatePermissionsHandler<T, A> {
    public SecurityChallengeHandler(A activity) {
        super(activity);
    }
}
