/*
 * Process-wide map from a screen's content to the form last posted from it.
 * SubmitFormOnClickListener fills it, and the clear methods drop single entries by fixed content
 * keys. All access is synchronized on the instance.
 */
package com.belsavik.mobilebenefits.util;

import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Form;

import java.util.HashMap;
import java.util.Map;

/**
 * The forms posted in this session, by screen content.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();

    private final Map<String, Form> postedForms = new HashMap<>();

    public static SessionManager getInstance() {
        return instance;
    }

    public synchronized void putPostedForm(String screenContent, Form form) {
        // A later post from the same content overwrites the earlier form.
        postedForms.put(screenContent, form);
    }

    public synchronized Form getPostedForm(String screenContent) {
        return postedForms.get(screenContent);
    }

    public synchronized void clearSecurityChallenge() {
        postedForms.remove("RsaSecurityChallengeOptions");
    }

    public synchronized void clearLoginInformation() {
        postedForms.remove("LoginInformationOptions");
    }

    public synchronized void clearSecurityQuestions() {
        postedForms.remove("SecurityQuestionsOptions");
    }
}
