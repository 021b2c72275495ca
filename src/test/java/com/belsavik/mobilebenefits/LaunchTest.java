/*
 * Robolectric tests of how the app starts: the login screen's first render, fingerprint sign-in,
 * and what the session timeout alarm does. Each test first makes sure the shared service stub is
 * running.
 */
package com.belsavik.mobilebenefits;

import static com.belsavik.mobilebenefits.AppTestSupport.text;
import static com.belsavik.mobilebenefits.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;

import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.HomeActivity;
import com.belsavik.mobilebenefits.util.LoginSessionHelper;

import com.belsavik.mobilebenefits.csn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void startService() throws Exception {
        AppTestSupport.startService();
    }

    @Test
    public void launcherShowsTheStartScreen() throws Exception {
        SecureLoginActivity activity = Robolectric.setupActivity(SecureLoginActivity.class);
        View lists = activity.findViewById(R.id.linearlayout_screen_lists);
        // The start screen loads asynchronously; waiting for Username to appear keeps the test
        // from checking the text before it arrives.
        waitFor(() -> text(lists).contains("Username"));
        System.out.println(text(lists));
        assertTrue(text(lists).contains("Sign in"));
    }

    @Test
    public void fingerprintOpensTheStartLink() throws Exception {
        // Stores a fingerprint token and marks a fingerprint as enrolled before the login activity
        // is created.
        LoginSessionHelper.forActivity(Robolectric.setupActivity(Activity.class)).setFingerprintToken("token");
        ShadowFingerprintManager fingerprint = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprint.setHasEnrolledFingerprints(true);
        SecureLoginActivity activity = Robolectric.setupActivity(SecureLoginActivity.class);
        // Idles so pending main-thread work runs before the simulated scan succeeds, and idles
        // again so the result is handled.
        shadowOf(Looper.getMainLooper()).idle();
        fingerprint.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        // The login activity must have started HomeActivity at the sign-in screen link.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/Screens/SignIn", next.getStringExtra(BaseActivity.EXTRA_URI));
    }

    @Test
    public void sessionTimeoutTellsTheUserAndLogsOut() throws Exception {
        HomeActivity activity = AppTestSupport.open("/Screens/Help");
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Fires the pending intent of the next scheduled alarm by hand, in place of waiting for
        // the timeout.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The logout toast is read after idling; the next started activity is looked up on the
        // application, not on the activity.
        assertEquals(activity.getString(R.string.all_logoutmessage), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(SecureLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
