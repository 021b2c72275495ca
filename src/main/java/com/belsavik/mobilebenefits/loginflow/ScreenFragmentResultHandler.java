/*
 * Handles the server's reply to a login-flow screen hosted in a fragment, following the activity
 * handler but reaching the activity through the fragment. Success dispatches on the screen's
 * content name in one if/else chain, so each reply takes exactly one branch and nothing runs after
 * it. Screens not named fall to posting the next queued receipt. Failure dispatches on the reply's
 * status string and reports through the owning activity's dialogs and rebinding.
 */
package com.belsavik.mobilebenefits.loginflow;

import android.net.Uri;

import com.belsavik.mobilebenefits.SecureLoginActivity;
import com.belsavik.mobilebenefits.DisclaimerType;
import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.dialog.ErrorDialogFragment;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;
import com.belsavik.mobilebenefits.request.DataResult;
import com.belsavik.mobilebenefits.request.ScreenDataHandler;
import com.belsavik.mobilebenefits.request.ScreenRequestLauncher;
import com.belsavik.mobilebenefits.util.IdpTokenManager;
import com.belsavik.mobilebenefits.util.LinkRouter;
import com.belsavik.mobilebenefits.util.LoginSessionHelper;
import com.belsavik.mobilebenefits.util.ReceiptSlotMapper;
import com.belsavik.mobilebenefits.util.fingerprint.FingerprintTokenTasks;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;

public class ScreenFragmentResultHandler<T, A extends ScreenBaseFragment> extends ScreenDataHandler<T, A> {

    public ScreenFragmentResultHandler(A fragment) {
        super(fragment);
    }

    @Override
    public void handleGetDataIsSuccessful(DataResult<T> result, A fragment) {
        final Screen screen = fragment.getScreen();
        final String screenContent = screen.content;
        ConsumerLoginResult consumerLoginResult = (ConsumerLoginResult) result.data;
        // A null payload only makes this link check false; later branches that read its message or
        // fingerprint token assume it is present.
        boolean consumerLoginResultHasLinkUri = consumerLoginResult != null && consumerLoginResult.hasLinkUri();

        if ("MobileAgreementOptions".equals(screenContent)) {
            // Finishes the owning activity directly; no other branch finishes it.
            fragment.getOwningActivity().finishSuccessfully();
        } else if ("ElevatePermissionsOptions".equals(screenContent)) {
            IdpTokenManager.getInstance().setIdpToken(result.response.idpToken);
            // Assumes the fragment's host is a ScreenActivity; the relaunch handler and the token
            // fetch are bound to that activity, not to the fragment.
            final ScreenActivity activity = (ScreenActivity) fragment.getActivity();
            final ScreenDataHandler<T, ScreenActivity> handler = new ElevatePermissionsHandler<>(activity);
            final String url = LinkRouter.getInstance().getCurrentUri().toString();
            IdpTokenManager.getInstance().fetchToken(activity, url, (token, tokenCanceled) -> {
                // A canceled fetch becomes a cancelled DataResult sent to the activity's
                // unsuccessful-request handling; otherwise the request is relaunched to the
                // captured URL with the new token.
                if (tokenCanceled) {
                    // null token canceled, so cancel the original request
                    DataResult<T> cancelResult = new DataResult<>();
                    cancelResult.setCancelled();
                    activity.handleObjectFromUnsuccessfulRequest(cancelResult);
                } else {
                    // otherwise complete the request with the new token acquired
                    ScreenRequestLauncher.launch(url, SecureLoginActivity.class, true, handler, token);
                }
            });
        } else if ("HsaDistributionOptions".equals(screenContent)) {
            // Same split as the activity handler: a link containing /HsaDistributionDisclaimer
            // goes through the link router with a null navigation URI, and anything else navigates
            // as a generic link.
            Uri uri = Uri.parse(result.response.link.uri);
            if (consumerLoginResultHasLinkUri && consumerLoginResult.link.uri.contains("/HsaDistributionDisclaimer")) {
                LinkRouter.getInstance().openDisclaimerUri(uri);
                ((ScreenActivity) fragment.getActivity()).navigateToLink(null, result.response.link.screenTitle, DisclaimerType.HsaDistributionDisclaimer, screen.getScreenAsForm(), BaseActivity.NavigationType.Other);
            } else {
                ((ScreenActivity) fragment.getActivity()).navigateToLink(uri, result.response.link.screenTitle, DisclaimerType.Generic, screen.getScreenAsForm(), BaseActivity.NavigationType.Other);
            }
        } else if ("HsaContributionOptions".equals(screenContent)) {
            Uri uri = Uri.parse(result.response.link.uri);
            LinkRouter.getInstance().openDisclaimerUri(uri);
            ((ScreenActivity) fragment.getActivity()).navigateToLink(null, result.response.link.screenTitle, DisclaimerType.HsaContributionDisclaimer, screen.getScreenAsForm(), BaseActivity.NavigationType.Other);
        } else if ("DashboardExpensePayEobForm".equals(screenContent)) {
            Uri uri = Uri.parse(result.response.link.uri);
            ((ScreenActivity) fragment.getActivity()).navigateToLink(uri, result.response.link.screenTitle, DisclaimerType.Generic, screen.getScreenAsForm(), BaseActivity.NavigationType.Other);
        } else if ("DashboardExpensePayEobSummary".equals(screenContent) && consumerLoginResultHasLinkUri) {
            // Reached only when the result has a link URI; both paths pass the fragment's previous
            // screen as the form rather than the current one.
            Uri uri = Uri.parse(result.response.link.uri);
            if (consumerLoginResult.link.uri.contains("/DashboardExpensePayEob/Disclaimer")) {
                LinkRouter.getInstance().openDisclaimerUri(uri);
                ((ScreenActivity) fragment.getActivity()).navigateToLink(null, result.response.link.screenTitle, DisclaimerType.HsaDistributionDisclaimer, fragment.getPreviousScreenAsForm(), BaseActivity.NavigationType.Other);
            } else {
                ((ScreenActivity) fragment.getActivity()).navigateToLink(uri, result.response.link.screenTitle, DisclaimerType.Generic, fragment.getPreviousScreenAsForm(), BaseActivity.NavigationType.Other);
            }
        } else if ("HsaDistributionAdvanceAccountAffirmation".equals(screenContent)) {
            Uri uri = Uri.parse(result.response.link.uri);
            // Here the navigation URI is null, so only the link router receives the parsed URI.
            LinkRouter.getInstance().openDisclaimerUri(uri);
            ((ScreenActivity) fragment.getActivity()).navigateToLink(null, result.response.link.screenTitle, DisclaimerType.HsaDistributionDisclaimer, fragment.getPreviousScreenAsForm(), BaseActivity.NavigationType.Other);
        }
        else if("LoginInformationOptions".equals(screenContent)) {
            // Only the per-activity login session is cleared in this branch; session manager state
            // is left as is.
            LoginSessionHelper.forActivity(fragment.getActivity()).clear();
            BaseActivity.showSessionMessage(fragment.getActivity(), consumerLoginResult.getMessage());
        }
        else if ("IdpFingerprintTokenAgreementForm".equals(screenContent)) {
            FingerprintTokenTasks.FingerprintTokenRequest request = new FingerprintTokenTasks.FingerprintTokenRequest();
            request.activity = fragment.getActivity();
            request.idpFingerprintToken = consumerLoginResult.idpFingerprintToken;
            // The fingerprint outcome dialog is shown on the host activity, which must be a
            // BaseActivity for the cast.
            new FingerprintTokenTasks.FingerprintTokenTask(request, new LoginResultCallback(consumerLoginResult, ((BaseActivity) fragment.getActivity()))).execute();
        } else {
            // Every other screen content ends here, including ones that have their own branch in
            // the activity handler, and the fragment posts the next linked resource or completes.
            String uploadErrorMessage = fragment.getOwningActivity().getPostLinkedResourceUnsuccessfulMessage(screenContent);
            String receiptResult = ReceiptSlotMapper.fromFileSlots(ResourceHelper.getUploadReceiptsListLocalReceiptFileSlots(screen));
            fragment.postNextLinkedResourceIfNecessaryOtherwiseComplete(receiptResult, uploadErrorMessage, consumerLoginResult);
        }
    }

    @Override
    public void handleGetDataIsUnsuccessful(DataResult<T> result, A fragment) {
        final Screen screen = fragment.getScreen();
        final ConsumerLoginResult consumerLoginResult = result.response;
        // Status checks run in order against the raw response; an unlisted or null status goes to
        // the owning activity's generic fragment-failure handling.
        if ("FormValidationFailed".equals(consumerLoginResult.getStatus())) {
            // Reasons are attached before rebinding so the rebound fragment screen shows them; the
            // list then scrolls to the first item with an input error.
            ResourceHelper.setValidationFailureReasons(screen, consumerLoginResult.reasons);
            fragment.getOwningActivity().bindFragmentScreen(screen);
            fragment.scrollToFirstListItemThatHasInputValidationError();
            ErrorDialogFragment dialog = new ErrorDialogFragment();
            // The dialog uses the screen's validation message alone, with no fallback to the
            // server's message as in the activity handler.
            dialog.setup(screen.getInputValidationErrorMessage(), false, false);
            fragment.getOwningActivity().showDialogFragment(dialog);
        }
        else if ("TwoFactorAuthAnswerStatusAnswerIncorrect".equals(consumerLoginResult.getStatus())) {
            final ErrorDialogFragment dialog = new ErrorDialogFragment();
            dialog.setup( consumerLoginResult.getMessage(), false, false);
            fragment.getOwningActivity().showDialogFragment(dialog);
            // The screen is rebound after the dialog is shown, without attaching validation
            // reasons.
            fragment.getOwningActivity().bindFragmentScreen(screen);
        }
        else if ("TwoFactorAuthLoginStatusAccountLockedOut".equals(consumerLoginResult.getStatus())) {
            final ErrorDialogFragment dialog = new ErrorDialogFragment();
            // Differs from the incorrect-answer case in the second setup flag and in leaving the
            // screen unbound.
            dialog.setup(consumerLoginResult.getMessage(), true, false);
            fragment.getOwningActivity().showDialogFragment(dialog);
        }
        else if ("InvalidToken".equals(consumerLoginResult.getStatus())) {
            final ErrorDialogFragment dialog = new ErrorDialogFragment();
            // Uses the single-argument setup overload, with no flags passed.
            dialog.setup(consumerLoginResult.getMessage());
            fragment.getOwningActivity().showDialogFragment(dialog);
        }
        else {
            fragment.getOwningActivity().handlePostFragmentFormUnsuccessful(screen);
        }
    }
}
