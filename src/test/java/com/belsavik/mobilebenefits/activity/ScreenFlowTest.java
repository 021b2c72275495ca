/*
 * Robolectric tests of screen flows against the service stub. They cover required-input
 * validation, HSA distribution and contribution leading to their disclaimers, reading and
 * accepting an agreement, and submitting a disclaimer with and without storage permission to save
 * it as an image. Views are found by tag or text, and asynchronous steps are awaited by polling.
 */
package com.belsavik.mobilebenefits.activity;

import static com.belsavik.mobilebenefits.AppTestSupport.click;
import static com.belsavik.mobilebenefits.AppTestSupport.dialogMessage;
import static com.belsavik.mobilebenefits.AppTestSupport.open;
import static com.belsavik.mobilebenefits.AppTestSupport.text;
import static com.belsavik.mobilebenefits.AppTestSupport.type;
import static com.belsavik.mobilebenefits.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.csn.R;
import com.belsavik.mobilebenefits.fragment.AcceptDocumentFragment;
import com.belsavik.mobilebenefits.util.LinkRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenFlowTest {
    @Before
    public void startService() throws Exception {
        AppTestSupport.startService();
    }

    /**
     * The fragment now in the screen container, or null when there is none; the tests use it to
     * see which screen is on top.
     */
    private static Fragment top(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_screen_container);
    }

    @Test
    public void emptyRequiredInputIsMarkedThenFilledFormOpensTheDisclaimer() throws Exception {
        HomeActivity activity = open("/Screens/HsaDistributionOptions");
        View lists = activity.findViewById(R.id.linearlayout_screen_lists);
        // Submitting with the amount empty must show the message both in a dialog and on the
        // screen.
        click(lists, "Submit");
        assertEquals("Amount is required.", dialogMessage());
        assertTrue(text(lists).contains("Amount is required."));

        // The input is found by its item's content tag. Once it is filled, the same click moves on
        // to the disclaimer fragment, whose document URI carries the amount.
        type(lists, "HsaDistributionAmount", "25.00");
        click(lists, "Submit");
        waitFor(() -> top(activity) instanceof AcceptDocumentFragment);
        assertEquals("/Documents/HsaDistributionDisclaimer?amount=25.00",
                top(activity).getArguments().getString(AcceptDocumentFragment.DOCUMENT_URI_KEY));
    }

    @Test
    public void contributionInAFragmentOpensItsDisclaimerAndStaysTheCurrentScreen() throws Exception {
        HomeActivity activity = open("/Screens/Home");
        click(activity.findViewById(R.id.linearlayout_screen_lists), "HSA contribution");
        // The contribution screen opens in a fragment; waiting for its view and its amount input
        // keeps the test from typing into a view that is not yet inflated.
        waitFor(() -> top(activity) != null && top(activity).getView() != null && top(activity).getView().findViewWithTag("HsaContributionAmount") != null);
        type(top(activity).getView(), "HsaContributionAmount", "10.00");
        click(top(activity).getView(), "Submit");
        waitFor(() -> top(activity) instanceof AcceptDocumentFragment);
        // After the disclaimer opens, the router's current link must still be the contribution
        // options screen, not the document.
        assertEquals("/Screens/HsaContributionOptions", LinkRouter.getInstance().getCurrentUri().getPath());
    }

    @Test
    public void agreementIsAcceptedOnceReadAndTicked() throws Exception {
        HomeActivity activity = open("/Screens/Home");
        click(activity.findViewById(R.id.linearlayout_screen_lists), "Mobile app agreement");
        waitFor(() -> activity.findViewById(R.id.button_acceptdocument_submit) != null
                && activity.findViewById(R.id.button_acceptdocument_submit).getVisibility() == View.VISIBLE);
        View document = top(activity).getView();
        // Pressing Agree before the document is read and the box is ticked must only show a
        // reminder toast.
        click(document, "Agree");
        assertEquals("Please read the entire agreement and accept it.", ShadowToast.getTextOfLatestToast());

        // A document that fits its view is read once drawn.
        View web = document.findViewById(R.id.scrollingwebview_acceptdocument);
        // Gives the web view a 400 by 300 size and draws it to a canvas of the same size, so the
        // whole page counts as viewed.
        web.setRight(400);
        web.setBottom(300);
        web.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        ((CheckBox) document.findViewById(R.id.checkbox_acceptdocument_accept)).setChecked(true);
        click(document, "Agree");
        // With both conditions met, the accept call succeeds; dismissing its dialog must close the
        // document fragment and leave the container empty.
        assertEquals("Agreement accepted.", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        waitFor(() -> top(activity) == null);
    }

    /**
     * Fills the distribution amount, submits, and waits for the disclaimer's submit button to
     * show. It then ticks accept and save-as-image and returns the disclaimer fragment.
     */
    private static AcceptDocumentFragment<?> hsaDisclaimerTickedToSave(HomeActivity activity) throws Exception {
        View lists = activity.findViewById(R.id.linearlayout_screen_lists);
        type(lists, "HsaDistributionAmount", "25.00");
        click(lists, "Submit");
        waitFor(() -> top(activity) instanceof AcceptDocumentFragment && top(activity).getView() != null
                && top(activity).getView().findViewById(R.id.button_acceptdocument_submit).getVisibility() == View.VISIBLE);
        View document = top(activity).getView();
        ((CheckBox) document.findViewById(R.id.checkbox_acceptdocument_accept)).setChecked(true);
        ((CheckBox) document.findViewById(R.id.checkbox_acceptdocument_saveimage)).setChecked(true);
        return (AcceptDocumentFragment<?>) top(activity);
    }

    @Test
    public void savedImageThenSubmitted() throws Exception {
        HomeActivity activity = open("/Screens/HsaDistributionOptions");
        // With write permission granted, saving goes ahead and the submission message names the
        // amount.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AcceptDocumentFragment<?> document = hsaDisclaimerTickedToSave(activity);
        click(document.getView(), "Submit");
        assertEquals("HSA distribution of 25.00 submitted.", dialogMessage());
    }

    @Test
    public void deniedPermissionAsksToSubmitAnyway() throws Exception {
        HomeActivity activity = open("/Screens/HsaDistributionOptions");
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A denied permission with a rationale due makes submit explain why storage is needed, and
        // the dialog's positive button must request the permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        AcceptDocumentFragment<?> document = hsaDisclaimerTickedToSave(activity);
        click(document.getView(), "Submit");
        assertEquals("The app needs storage access to save the document as an image.", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Delivers a denial straight to the fragment's result handler, as if the user refused the
        // system prompt. The app then offers to submit anyway, and accepting must end in the
        // submitted message.
        document.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The disclaimers could not be saved as an image. Submit the HSA distribution anyway?", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("submitted"));
    }
}
