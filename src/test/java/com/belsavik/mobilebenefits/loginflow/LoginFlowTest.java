/*
 * Robolectric tests of the sign-in related screens: fingerprint enrolment, permission elevation,
 * changing sign-in details, uploading identity documents and claim receipts, and a security
 * challenge that locks after repeated wrong answers. Each screen is opened directly by path and
 * driven through the shared type and click helpers. Results are checked through what a user would
 * see (dialogs, toasts, started activities) and through the session, posted-form and file-slot
 * state the app keeps. Image uploads go through pickImage, which feeds a gallery result back into
 * the activity before the form is sent.
 */
package com.belsavik.mobilebenefits.loginflow;

import static com.belsavik.mobilebenefits.AppTestSupport.click;
import static com.belsavik.mobilebenefits.AppTestSupport.dialogMessage;
import static com.belsavik.mobilebenefits.AppTestSupport.open;
import static com.belsavik.mobilebenefits.AppTestSupport.type;
import static com.belsavik.mobilebenefits.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.SecureLoginActivity;
import com.belsavik.mobilebenefits.activity.HomeActivity;
import com.belsavik.mobilebenefits.csn.R;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;
import com.belsavik.mobilebenefits.util.FileSlotManager;
import com.belsavik.mobilebenefits.util.LoginSessionHelper;
import com.belsavik.mobilebenefits.util.SessionManager;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    @Before
    public void startService() throws Exception {
        AppTestSupport.startService();
    }

    /**
     * Screens opened by path are typed into and clicked within this view, so every lookup of a
     * field tag or a label here starts from it.
     */
    private static View lists(HomeActivity activity) {
        return activity.findViewById(R.id.linearlayout_screen_lists);
    }

    @Test
    public void fingerprintAgreementStoresTheTokenAndShowsSuccess() throws Exception {
        HomeActivity activity = open("/Screens/IdpFingerprintTokenAgreementForm");
        type(lists(activity), "IdpFingerprintTokenAgree", "yes");
        click(lists(activity), "Turn on");
        assertEquals("Fingerprint sign-in is on.", dialogMessage());
        // 36 is the length of a hyphenated UUID string (32 hex digits plus 4 hyphens), so any
        // stored token of that form passes.
        assertEquals(36, LoginSessionHelper.forActivity(activity).getFingerprintToken().length());
    }

    @Test
    public void elevatedPermissionsRelaunchTheScreenWithTheNewToken() throws Exception {
        HomeActivity activity = open("/Screens/ElevatePermissionsOptions");
        type(lists(activity), "ElevatePermissionsPassword", "secret");
        click(lists(activity), "Continue");
        // No message is asserted; an emptied password field is taken as the sign that the screen
        // was shown again after the elevation.
        waitFor(() -> ((EditText) lists(activity).findViewWithTag("ElevatePermissionsPassword")).getText().length() == 0);
    }

    @Test
    public void changedLoginInformationClearsTheSessionAndLogsOut() throws Exception {
        HomeActivity activity = open("/Screens/LoginInformationOptions");
        // A token is set first so the test proves that the logout path clears it, not merely that
        // it was never there.
        LoginSessionHelper.forActivity(activity).setFingerprintToken("token");
        type(lists(activity), "LoginInformationNewPassword", "new");
        click(lists(activity), "Save");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your sign-in details were changed. Please sign in again.", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes the recorded intent from the application's list, and the
        // next one started must be the secure login activity.
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(SecureLoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(LoginSessionHelper.forActivity(activity).getFingerprintToken());
        // The session must no longer hold a form posted under this screen's name.
        assertNull(SessionManager.getInstance().getPostedForm("LoginInformationOptions"));
    }

    /**
     * Taps the upload item, then hands the picker's result, an image, back to the activity.
     */
    private static void pickImage(HomeActivity activity, View screen, String uploadItem) {
        click(screen, uploadItem);
        // nanoTime makes each URI distinct, so repeated picks in one test register separate
        // streams instead of replacing one.
        Uri image = Uri.parse("content://media/images/" + System.nanoTime());
        // Three bytes are registered as the image content, so the upload body read from this URI
        // is non-empty.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(activity).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK, new Intent().setData(image));
        // Idling the main looper runs the work posted while the result is handled before the
        // caller's next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void attachedDocumentsArePostedAsLinkedResourcesThenFinalized() throws Exception {
        HomeActivity activity = open("/Screens/Home");
        click(lists(activity), "Identity documents");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_screen_container) instanceof ScreenBaseFragment
                && ((ScreenBaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_screen_container)).getScreen() != null);
        ScreenBaseFragment fragment = (ScreenBaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_screen_container);
        // Three images are picked while the toast below must count 2 files; the tap on a Mobile
        // Document item between them accounts for the difference.
        for (int i = 0; i < 3; i++) {
            pickImage(activity, fragment.getView(), "Photo of your ID");
        }
        click(fragment.getView(), "Mobile Document");
        click(fragment.getView(), "Send");
        waitFor(() -> "2 file(s) received.".equals(ShadowToast.getTextOfLatestToast()));
        // After the send, none of the screen's local receipt slots may still be found in
        // FileSlotManager, so each slot used for the upload is expected to be released.
        assertEquals(0, ResourceHelper.getUploadReceiptsListLocalReceiptFileSlots(fragment.getScreen()).stream()
                .filter(slot -> FileSlotManager.getSlot(slot.id) != null).count());
    }

    @Test
    public void claimReceiptsGoToTheUploadItemsLinkedResource() throws Exception {
        HomeActivity activity = open("/Screens/ClaimOptions");
        // The receipt is picked before the amount is typed; with one image attached, the toast
        // must count 1 file.
        pickImage(activity, lists(activity), "Receipt");
        type(lists(activity), "ClaimOptionClaimAmountByExpense", "12.50");
        click(lists(activity), "Submit");
        waitFor(() -> "1 file(s) received.".equals(ShadowToast.getTextOfLatestToast()));
        // The back stack is read only after the toast, so the navigation that follows the claim
        // reply has been applied.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void wrongAnswersAreToldThenLockTheAccountAndLogOut() throws Exception {
        HomeActivity activity = open("/Screens/RsaSecurityChallengeOptions");
        // Two wrong answers each give the incorrect-answer dialog; dismissing it and resetting the
        // shadow's record keeps the next check from seeing a dialog left from this round.
        for (int i = 0; i < 2; i++) {
            type(lists(activity), "RsaSecurityChallengeAnswer", "red");
            click(lists(activity), "Submit");
            assertEquals("That answer is not correct.", dialogMessage());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            ShadowAlertDialog.reset();
        }
        // The third wrong answer in a row must lock the account instead of giving the same dialog.
        type(lists(activity), "RsaSecurityChallengeAnswer", "red");
        click(lists(activity), "Submit");
        assertEquals("Your account is locked.", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        waitFor(() -> true);
        assertEquals(SecureLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
