/*
 * Tests the request layer on its own: ScreenRequestLauncher get and post calls deliver DataResult
 * objects to a callback, IdpTokenManager reports a declined token fetch as canceled, and
 * ScreenActivityResultHandler turns failed results into dialogs. The callbacks append to the
 * results list, and next() waits for that list to grow, so each call's reply is read in the order
 * it arrives.
 */
package com.belsavik.mobilebenefits.request;

import static com.belsavik.mobilebenefits.AppTestSupport.dialogMessage;
import static com.belsavik.mobilebenefits.AppTestSupport.open;
import static com.belsavik.mobilebenefits.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.activity.HomeActivity;
import com.belsavik.mobilebenefits.csn.R;
import com.belsavik.mobilebenefits.loginflow.ScreenActivityResultHandler;
import com.belsavik.mobilebenefits.util.CacheManager;
import com.belsavik.mobilebenefits.util.IdpTokenManager;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenRequestLauncherTest {
    /**
     * Filled by the callbacks of every request in a test; JUnit makes a new instance for each test
     * method, so the list starts empty each time.
     */
    private final List<DataResult<?>> results = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        AppTestSupport.startService();
    }

    /**
     * Takes the size before waiting so it returns the result that arrives after this call, not one
     * already there; with two results present it waits for a third and returns index 2.
     */
    private DataResult<?> next() throws InterruptedException {
        int count = results.size();
        waitFor(() -> results.size() > count);
        return results.get(count);
    }

    @Test
    public void getReadsTheScreenAndReusesItWithTheCacheFlag() throws Exception {
        ScreenRequestLauncher.get("/Screens/Help", Screen.class, true, results::add, null);
        assertEquals("Help", ((Screen) next().data).content);
        ScreenRequestLauncher.get("/Screens/Help", Screen.class, true, results::add, null);
        // Reference equality: with the cache flag set, the second get must hand back the same
        // object as the first rather than a newly read one.
        assertTrue(next() == results.get(0));
        // After the cache is cleared, the third get must produce a different object from the
        // first.
        CacheManager.getInstance(RuntimeEnvironment.getApplication()).clear();
        ScreenRequestLauncher.get("/Screens/Help", Screen.class, true, results::add, null);
        assertFalse(next() == results.get(0));
    }

    @Test
    public void failedRepliesCarryTheServicesResult() throws Exception {
        // An empty body leaves the sign-in form unfilled, so the reply fails validation and its
        // first reason names the username field.
        ScreenRequestLauncher.post("/Screens/SignIn", new byte[0], ConsumerLoginResult.class, false, results::add, null);
        DataResult<?> invalid = next();
        assertTrue(invalid.isFailure());
        assertEquals("FormValidationFailed", invalid.response.getStatus());
        assertEquals("SignInUsername", invalid.response.reasons.get(0).content);
        ScreenRequestLauncher.get("/Screens/Nowhere", Screen.class, false, results::add, null);
        // A missing screen still gives a result, and its message names the screen that was not
        // found.
        assertEquals("No screen Nowhere.", next().response.getMessage());
    }

    @Test
    public void declinedTokenIsCanceled() throws Exception {
        // A token that was never issued is set so the fetch is declined and the callback reports
        // it as canceled; it is set back to null at the end so later callers of getInstance() do
        // not see it.
        IdpTokenManager.getInstance().setIdpToken("not-issued");
        List<Boolean> canceled = new ArrayList<>();
        IdpTokenManager.getInstance().fetchToken(Robolectric.setupActivity(HomeActivity.class), "/Screens/Help", (token, tokenCanceled) -> canceled.add(tokenCanceled));
        waitFor(() -> !canceled.isEmpty());
        assertTrue(canceled.get(0));
        IdpTokenManager.getInstance().setIdpToken(null);
    }

    @Test
    public void invalidTokenAndUnknownStatusesShowTheirDialogs() throws Exception {
        HomeActivity activity = open("/Screens/Help");
        ConsumerLoginResult invalidToken = new ConsumerLoginResult();
        invalidToken.status = "InvalidToken";
        invalidToken.message = "Your session has expired.";
        // For an InvalidToken status, the dialog shows the reply's own message.
        new ScreenActivityResultHandler<ConsumerLoginResult, HomeActivity>(activity).onCallback(DataResult.failure(invalidToken));
        assertEquals("Your session has expired.", dialogMessage());
        // Clears the recorded dialog so the next assertion reads only the dialog from the second
        // callback.
        ShadowAlertDialog.reset();
        // A reply with no status set falls back to the default error string.
        new ScreenActivityResultHandler<ConsumerLoginResult, HomeActivity>(activity).onCallback(DataResult.failure(new ConsumerLoginResult()));
        assertEquals(activity.getString(R.string.all_defaulterror), dialogMessage());
    }
}
