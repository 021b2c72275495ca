package com.belsavik.mobilebenefits;

import static com.belsavik.mobilebenefits.AppTestSupport.text;
import static com.belsavik.mobilebenefits.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belsavik.mobilebenefits.csn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        waitFor(() -> text(lists).contains("Username"));
        System.out.println(text(lists));
        assertTrue(text(lists).contains("Sign in"));
    }
}
