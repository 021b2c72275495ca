/*
 * Robolectric tests that open the home activity, tap a link to load a screen fragment, and check
 * how its form reacts. A save with a missing required answer is reported in a dialog and inline,
 * then a corrected save shows a toast. A confirm-then-submit action asks first and only navigates
 * after the positive button. Each test waits on the fragment's state rather than assuming the
 * asynchronous load has finished.
 */
package com.belsavik.mobilebenefits.fragment;

import static com.belsavik.mobilebenefits.AppTestSupport.click;
import static com.belsavik.mobilebenefits.AppTestSupport.dialogMessage;
import static com.belsavik.mobilebenefits.AppTestSupport.open;
import static com.belsavik.mobilebenefits.AppTestSupport.text;
import static com.belsavik.mobilebenefits.AppTestSupport.type;
import static com.belsavik.mobilebenefits.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.activity.HomeActivity;
import com.belsavik.mobilebenefits.csn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenBaseFragmentTest {
    /**
     * JUnit runs this before every test; the tests below open screens by path, so they depend on
     * it having run first.
     */
    @Before
    public void startService() throws Exception {
        AppTestSupport.startService();
    }

    /**
     * Returns the fragment only once the container holds a ScreenBaseFragment whose getScreen() is
     * non-null, so callers get a fragment whose screen data is set, not just one that is attached.
     */
    private static ScreenBaseFragment openFromHome(HomeActivity activity, String link) throws Exception {
        click(activity.findViewById(R.id.linearlayout_screen_lists), link);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_screen_container) instanceof ScreenBaseFragment
                && ((ScreenBaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_screen_container)).getScreen() != null);
        return (ScreenBaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_screen_container);
    }

    @Test
    public void fragmentScreenIsMarkedThenSaved() throws Exception {
        HomeActivity activity = open("/Screens/Home");
        ScreenBaseFragment fragment = openFromHome(activity, "Security questions");
        View lists = fragment.getView().findViewById(R.id.linearlayout_screen_lists);
        // Saving with the answer empty must fail validation, and the message is expected both in a
        // dialog and in the fragment's rendered text.
        click(lists, "Save");
        assertEquals("Answer is required.", dialogMessage());
        assertTrue(text(fragment.getView()).contains("Answer is required."));

        // With the field tagged SecurityQuestionsAnswer filled in, the second save passes; the
        // success toast is polled because the reply arrives asynchronously.
        type(fragment.getView(), "SecurityQuestionsAnswer", "Elm Street");
        click(fragment.getView(), "Save");
        waitFor(() -> "Security questions saved.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void submitAfterConfirmationAsksThenNavigates() throws Exception {
        HomeActivity activity = open("/Screens/Home");
        ScreenBaseFragment fragment = openFromHome(activity, "Pay a claim (EOB)");
        // Pay is a confirmation action: the first tap only shows the confirm-submit dialog, and
        // nothing moves on until the positive button is pressed.
        click(fragment.getView(), "Pay");
        assertEquals(activity.getString(R.string.all_confirmsubmit), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for two back-stack entries, rather than asserting at once, lets the submit reply
        // and the fragment transaction finish first.
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 2);
    }
}
