/*
 * Routes the server's reply to a submitted login-flow screen back into the hosting activity. On
 * success it dispatches on the screen's content name: some screens open a disclaimer or link, two
 * re-request the same URL with a freshly fetched identity token through a dedicated handler, some
 * post queued receipt files, and two fall through to finish the activity. On failure it dispatches
 * on the reply's status string to rebind the screen and show an error dialog, or hands off to the
 * activity's generic failure handling.
 */
package com.belsavik.mobilebenefits.loginflow;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.belsavik.mobilebenefits.SecureLoginActivity;
import com.belsavik.mobilebenefits.DisclaimerType;
import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.dialog.ErrorDialogFragment;
import com.belsavik.mobilebenefits.request.DataResult;
import com.belsavik.mobilebenefits.request.ScreenDataHandler;
import com.belsavik.mobilebenefits.request.ScreenRequestLauncher;
import com.belsavik.mobilebenefits.util.CacheManager;
import com.belsavik.mobilebenefits.util.IdpTokenManager;
import com.belsavik.mobilebenefits.util.LinkRouter;
import com.belsavik.mobilebenefits.util.LoginSessionHelper;
import com.belsavik.mobilebenefits.util.ReceiptSlotMapper;
import com.belsavik.mobilebenefits.util.ScreenFormHelper;
import com.belsavik.mobilebenefits.util.SessionManager;
import com.belsavik.mobilebenefits.util.fingerprint.FingerprintTokenTasks;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;

import java.util.Objects;

public class ScreenActivityResultHandler<T, A extends ScreenActivity> extends ScreenDataHandler<T, A> {

    public ScreenActivityResultHandler(A activity) {
        super(activity);
    }

    @Override
    public void handleGetDataIsSuccessful(DataResult<T> result, A activity) {
        final Screen screen = activity.getScreen();
        final String screenContent = screen.content;
        // A null payload throws NullPointerException here, before any branch runs, and the cast
        // assumes the payload is a ConsumerLoginResult.
        ConsumerLoginResult consumerLoginResult = Objects.requireNonNull((ConsumerLoginResult) result.data);
        boolean consumerLoginResultHasLinkUri = consumerLoginResult.hasLinkUri();

        if ("MobileAgreementOptions".equals(screenContent)) {
            // finishes successfully below
        } else if ("HsaDistributionOptions".equals(screenContent)) {
            // The URI is parsed from the raw response's link, while the disclaimer test reads the
            // typed result's link. A link containing /HsaDistributionDisclaimer goes to the link
            // router, and navigation gets a null URI with the disclaimer type; any other link
            // navigates as a generic one.
            Uri uri = Uri.parse(result.response.link.uri);
            if (consumerLoginResultHasLinkUri && consumerLoginResult.link.uri.contains("/HsaDistributionDisclaimer")) {
                LinkRouter.getInstance().openDisclaimerUri(uri);
                activity.navigateToLink(null, result.response.link.screenTitle, DisclaimerType.HsaDistributionDisclaimer, screen.getScreenAsForm(), BaseActivity.NavigationType.Other);
            } else {
                activity.navigateToLink(uri, result.response.link.screenTitle, DisclaimerType.Generic, screen.getScreenAsForm(), BaseActivity.NavigationType.Other);
            }
            return;
        } else if ("HsaContributionOptions".equals(screenContent)) {
            Uri uri = Uri.parse(result.response.link.uri);
            // The contribution screen always takes the disclaimer route, with no check of the
            // link's path.
            LinkRouter.getInstance().openDisclaimerUri(uri);
            activity.navigateToLink(null, result.response.link.screenTitle, DisclaimerType.HsaContributionDisclaimer, screen.getScreenAsForm(), BaseActivity.NavigationType.Other);
            return;
        } else if ("DashboardExpensePayEobForm".equals(screenContent)) {
            Uri uri = Uri.parse(result.response.link.uri);
            activity.navigateToLink(uri, result.response.link.screenTitle, DisclaimerType.Generic, screen.getScreenAsForm(), BaseActivity.NavigationType.Other);
            return;
        } else if ("DashboardExpensePayEobSummary".equals(screenContent) && consumerLoginResultHasLinkUri) {
            Uri uri = Uri.parse(result.response.link.uri);
            if (consumerLoginResult.link.uri.contains("/DashboardExpensePayEob/Disclaimer")) {
                LinkRouter.getInstance().openDisclaimerUri(uri);
                activity.navigateToLink(null, result.response.link.screenTitle, DisclaimerType.HsaDistributionDisclaimer, ScreenFormHelper.getCurrentForm(activity), BaseActivity.NavigationType.Other);
            } else {
                activity.navigateToLink(uri, result.response.link.screenTitle, DisclaimerType.Generic, ScreenFormHelper.getCurrentForm(activity), BaseActivity.NavigationType.Other);
            }
            return;
        } else if ("HsaDistributionAdvanceAccountAffirmation".equals(screenContent)) {
            Uri uri = Uri.parse(result.response.link.uri);
            LinkRouter.getInstance().openDisclaimerUri(uri);
            // Unlike the other disclaimer routes, the parsed URI goes to navigation as well as to
            // the link router.
            activity.navigateToLink(uri, result.response.link.screenTitle, DisclaimerType.HsaDistributionDisclaimer, ScreenFormHelper.getCurrentForm(activity), BaseActivity.NavigationType.Other);
            return;
        } else if ("ElevatePermissionsOptions".equals(screenContent)) {
            // The response's identity token is stored before fetching, and the current URI is
            // captured once so the retry targets the same address.
            IdpTokenManager.getInstance().setIdpToken(result.response.idpToken);

            final ScreenDataHandler<T, A> elevateHandler = new ElevatePermissionsHandler<>(activity);
            final String url = LinkRouter.getInstance().getCurrentUri().toString();
            IdpTokenManager.getInstance().fetchToken(activity, url, (token, tokenCanceled) -> {
                // A canceled fetch becomes a cancelled DataResult sent through the activity's
                // unsuccessful-request handling.
                if (tokenCanceled) {
                    // null token canceled, so cancel the original request
                    DataResult<T> cancelResult = new DataResult<>();
                    cancelResult.setCancelled();
                    activity.handleObjectFromUnsuccessfulRequest(cancelResult);
                } else {
                    // otherwise complete the request with the new token acquired
                    ScreenRequestLauncher.launch(url, SecureLoginActivity.class, true, elevateHandler, token);
                }
            });
            return;
        } else if ("RsaSecurityChallengeOptions".equals(screenContent)) {
            // Same fetch-and-relaunch sequence as the elevate branch, except the session's
            // security challenge state is cleared first and the retry uses
            // SecurityChallengeHandler.
            SessionManager.getInstance().clearSecurityChallenge();
            IdpTokenManager.getInstance().setIdpToken(result.response.idpToken);

            final ScreenDataHandler<T, A> securityChallengeHandler = new SecurityChallengeHandler<>(activity);
            final String url = LinkRouter.getInstance().getCurrentUri().toString();
            IdpTokenManager.getInstance().fetchToken(activity, url, (token, tokenCanceled) -> {
                if (tokenCanceled) {
                    // null token canceled, so cancel the original request
                    DataResult<T> cancelResult = new DataResult<>();
                    cancelResult.setCancelled();
                    activity.handleObjectFromUnsuccessfulRequest(cancelResult);
                } else {
                    // otherwise complete the request with the new token acquired
                    ScreenRequestLauncher.launch(url, SecureLoginActivity.class, true, securityChallengeHandler, token);
                }
            });
            return;
        } else if ("LoginInformationOptions".equals(screenContent)) {
            // Clears both the session manager's login information and the per-activity login
            // session before showing the server's message as a session message.
            SessionManager.getInstance().clearLoginInformation();
            LoginSessionHelper.forActivity(activity).clear();
            BaseActivity.showSessionMessage(activity, consumerLoginResult.getMessage());
            return;
        } else if ("SecurityQuestionsOptions".equals(screenContent)) {
            SessionManager.getInstance().clearSecurityQuestions();
            // The toast appears only for a non-null, non-empty message; either way this branch
            // falls through to finishSuccessfully.
            if (consumerLoginResult.getMessage() != null && !consumerLoginResult.getMessage().isEmpty()) {
                Toast.makeText(activity, consumerLoginResult.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else if ("IdpFingerprintTokenAgreementForm".equals(screenContent)) {
            FingerprintTokenTasks.FingerprintTokenRequest request = new FingerprintTokenTasks.FingerprintTokenRequest();
            request.activity = activity;
            request.idpFingerprintToken = consumerLoginResult.idpFingerprintToken;
            // Starts the fingerprint token task with the token from the result;
            // LoginResultCallback shows the outcome dialog, and this branch does not finish the
            // activity.
            new FingerprintTokenTasks.FingerprintTokenTask(request, new LoginResultCallback(consumerLoginResult, activity)).execute();
            return;
        } else if ("UploadIdvDocuments".equals(screenContent)) {
            // Receipt posting continues only when both a linked resource URI and a finalize URI
            // are present; if either is null, the server's message is shown and progress is hidden
            // instead.
            if (consumerLoginResult.linkedResourceUriAsText == null || consumerLoginResult.getFinalizeUri() == null) {
                showLoginMessage(activity, consumerLoginResult);
            } else {
                showReceiptSlotsMessage(activity, screen, consumerLoginResult);
            }
            return;
        } else if ("RepaymentOptions".equals(screenContent)) {
            Uri uri = Uri.parse(result.response.link.uri);
            // Sends the link through the link router's repayment entry, then navigates with a null
            // URI and the repayment disclaimer type.
            LinkRouter.getInstance().openRepaymentUri(uri);
            activity.navigateToLink(null, result.response.link.screenTitle, DisclaimerType.RepaymentDisclaimer, screen.getScreenAsForm(), BaseActivity.NavigationType.Other);
            return;
        }
        else {
            // Posted resources - showReceiptSlotsMessage() while a linked resource remains
            if (consumerLoginResult.linkedResourceUriAsText != null) {
                // A remaining linked resource URI means more receipts are queued, so posting
                // continues rather than completing.
                showReceiptSlotsMessage(activity, screen, consumerLoginResult);
            } else {
                // With no resource left, the screen's file slots are released and the receipt
                // slots and cache are cleared; only then is the result's link opened or, lacking
                // one, its message shown.
                activity.deleteAndUnreserveManagedFileSlotsForScreen(screen);
                activity.clearReceiptSlots();
                CacheManager.getInstance(activity).clear();
                if (consumerLoginResult.hasLinkUri()) {
                    Uri uri = Uri.parse(consumerLoginResult.link.uri);
                    // Here the link comes from the typed result, not the raw response, and no
                    // disclaimer type is passed.
                    activity.openLink(uri, consumerLoginResult.link.screenTitle, null, BaseActivity.NavigationType.Other);
                } else {
                    showLoginMessage(activity, consumerLoginResult);
                }
            }
            return;
        }
        activity.finishSuccessfully();
    }

    @Override
    public void handleGetDataIsUnsuccessful(DataResult<T> result, A activity) {
        final Screen screen = activity.getScreen();
        // Failure handling reads the raw response and checks its status string in order; any
        // unlisted status, including a null one, goes to handleFormUnsuccessful.
        final ConsumerLoginResult consumerLoginResult = result.response;
        if ("FormValidationFailed".equals(consumerLoginResult.getStatus())) {
            // Reasons are attached before rebinding so the rebound screen carries them; the scroll
            // then targets the first item flagged invalid.
            ResourceHelper.setValidationFailureReasons(screen, consumerLoginResult.reasons);
            activity.bindScreen(screen, false);
            activity.scrollToFirstInvalidItem();
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            String screenErrorMessage = screen.getInputValidationErrorMessage();
            // Prefers the screen's own validation message and uses the server's message only when
            // that one is null or empty.
            String message = (screenErrorMessage != null && !screenErrorMessage.isEmpty()) ? screenErrorMessage : consumerLoginResult.getMessage();
            fragment.setup(message, false, false);
            activity.showDialogFragment(fragment);
        }
        else if ("TwoFactorAuthAnswerStatusAnswerIncorrect".equals(consumerLoginResult.getStatus())) {
            final ErrorDialogFragment fragment = new ErrorDialogFragment();
            fragment.setup( consumerLoginResult.getMessage(), false, false);
            activity.showDialogFragment(fragment);
            // The screen is rebound after the dialog is shown, and unlike the validation case no
            // reasons are attached.
            activity.bindScreen(screen, false);
        }
        else if ("TwoFactorAuthLoginStatusAccountLockedOut".equals(consumerLoginResult.getStatus())) {
            final ErrorDialogFragment fragment = new ErrorDialogFragment();
            // A lockout differs from an incorrect answer only in the second setup flag and in not
            // rebinding the screen.
            fragment.setup(consumerLoginResult.getMessage(), true, false);
            activity.showDialogFragment(fragment);
        }
        else if ("InvalidToken".equals(consumerLoginResult.getStatus())) {
            final ErrorDialogFragment fragment = new ErrorDialogFragment();
            // Uses the single-argument setup overload, with no flags passed.
            fragment.setup(consumerLoginResult.getMessage());
            activity.showDialogFragment(fragment);
        }
        else {
            activity.handleFormUnsuccessful();
        }
    }

    //region -- Message Helpers --

    private void showLoginMessage(A activity, ConsumerLoginResult consumerLoginResult) {
        // The message is shown only when non-empty, but progress is always hidden.
        if (!TextUtils.isEmpty(consumerLoginResult.getMessage())) {
            activity.showMessage(consumerLoginResult.getMessage());
        }
        activity.hideProgress();
    }

    private void showReceiptSlotsMessage(A activity, Screen screen, ConsumerLoginResult consumerLoginResult) {
        // Maps the screen's local receipt file slots to a string and looks up the failure text for
        // this screen's content; the activity then posts the next linked resource or completes.
        String receiptResult = ReceiptSlotMapper.fromFileSlots(ResourceHelper.getUploadReceiptsListLocalReceiptFileSlots(screen));
        String uploadErrorMessage = activity.getPostLinkedResourceUnsuccessfulMessage(screen.content);
        activity.postNextLinkedResourceIfNecessaryOtherwiseComplete(receiptResult, uploadErrorMessage, consumerLoginResult);
    }

    //endregion
}
