package com.belsavik.mobilebenefits.util;

import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Form;

public class ScreenFormHelper {
    /**
     * The form of the screen the activity shows.
     */
    public static Form getCurrentForm(ScreenActivity activity) {
        return activity.getScreen().getScreenAsForm();
    }
}
