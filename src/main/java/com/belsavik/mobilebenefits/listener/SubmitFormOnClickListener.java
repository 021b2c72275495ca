/*
 * Submits the screen shown by an activity or fragment, on either a view click or a dialog button.
 * It reads the current screen from a supplier, turns it into a form and records that form in the
 * session under the screen's content. It then asks IdpTokenManager for a token for the action's
 * URI. With a token, or none needed, it posts the form bytes and passes the reply to the activity-
 * or fragment-specific result handler. A token failure shows the default error dialog instead.
 */
package com.belsavik.mobilebenefits.listener;

import android.content.DialogInterface;
import android.view.View;

import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.dialog.ErrorDialogFragment;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;
import com.belsavik.mobilebenefits.loginflow.ScreenActivityResultHandler;
import com.belsavik.mobilebenefits.loginflow.ScreenFragmentResultHandler;
import com.belsavik.mobilebenefits.network.ResultCallback;
import com.belsavik.mobilebenefits.request.ScreenRequestLauncher;
import com.belsavik.mobilebenefits.util.IdpTokenManager;
import com.belsavik.mobilebenefits.util.SessionManager;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Action;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Form;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

import java.util.function.Supplier;

/**
 * Posts the screen as a form to its action's URI and hands the reply to the result handler of
 * the activity or fragment that shows the screen.
 */
public class SubmitFormOnClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    private final BaseActivity activity;
    /**
     * A supplier rather than a Screen, so each submit reads whatever screen is shown at click
     * time, including one rebound after this listener was made.
     */
    private final Supplier<Screen> screen;
    private final ResultCallback<ConsumerLoginResult> resultHandler;
    /**
     * Must be set before any click, as submit reads its uri.
     */
    private Action action;

    public SubmitFormOnClickListener(ScreenActivity activity) {
        this.activity = activity;
        this.screen = activity::getScreen;
        this.resultHandler = new ScreenActivityResultHandler<>(activity);
    }

    public SubmitFormOnClickListener(ScreenBaseFragment fragment) {
        // The owning activity is read here, so the fragment must be attached when the listener is
        // built.
        this.activity = fragment.getOwningActivity();
        this.screen = fragment::getScreen;
        this.resultHandler = new ScreenFragmentResultHandler<>(fragment);
    }

    public void setAction(Action action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        submit();
    }

    /**
     * Lets the same listener serve as a dialog button; which button was pressed is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        submit();
    }

    private void submit() {
        Screen submitted = screen.get();
        Form form = submitted.getScreenAsForm();
        // The form is recorded before the token request, so it is stored even when the post never
        // goes out.
        SessionManager.getInstance().putPostedForm(submitted.content, form);
        IdpTokenManager.getInstance().ensureValidToken(activity, action.uri, (token, hasError) -> {
            if (hasError) {
                ErrorDialogFragment dialog = new ErrorDialogFragment();
                dialog.setDefaultError();
                activity.showDialogFragment(dialog);
            } else {
                // useCache is false, so a form post never reuses a cached reply. The token is null
                // when no IdP token is held.
                ScreenRequestLauncher.post(action.uri, form.toByteArray(), ConsumerLoginResult.class, false, resultHandler, token);
            }
        });
    }
}
