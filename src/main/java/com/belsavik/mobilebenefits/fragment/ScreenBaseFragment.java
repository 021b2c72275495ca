/*
 * Shows one service screen inside a fragment. On view creation it loads the screen from the link
 * in the EXTRA_URI argument, then binds it through ScreenActivity's static helpers, which prepare
 * the submit action and draw the lists into the inflated container. The loaded Screen is kept in a
 * field that getScreen exposes to SubmitFormOnClickListener. An image-pick result updates that
 * field before a redraw. EXTRA_FORM carries the previous screen's form.
 */
package com.belsavik.mobilebenefits.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.csn.R;
import com.belsavik.mobilebenefits.listener.SubmitFormOnClickListener;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Form;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

/**
 * A screen of the service shown in a fragment of a ScreenActivity; its arguments are the
 * screen's link and the previous screen's form.
 */
public class ScreenBaseFragment extends Fragment {
    /**
     * Null until the load callback binds a screen; getScreen and onActivityResult read it as it
     * stands.
     */
    private Screen screen;
    private ViewGroup listsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen, container, false);
        listsView = view.findViewById(R.id.linearlayout_screen_lists);
        // The load is asynchronous: the view is returned at once and filled in when the callback
        // runs.
        ScreenActivity.loadScreen(getContext(), Uri.parse(getArguments().getString(BaseActivity.EXTRA_URI)), result -> {
            // The callback may arrive after the fragment has left its activity. Without this check
            // getOwningActivity would be null and the calls below would fail.
            if (getActivity() == null) {
                return;
            }
            if (result.isFailure()) {
                getOwningActivity().handleObjectFromUnsuccessfulRequest(result);
            } else {
                bindScreen(result.data, true);
            }
        });
        return view;
    }

    /**
     * isNewScreen is true for a freshly loaded screen, and then prepareScreen wires up a submit
     * listener made on demand for this fragment. The redraw after an image pick passes false, so
     * preparation is skipped and only showScreen runs again.
     */
    public void bindScreen(Screen screen, boolean isNewScreen) {
        this.screen = screen;
        if (isNewScreen) {
            ScreenActivity.prepareScreen(getOwningActivity(), screen, () -> new SubmitFormOnClickListener(this));
        }
        ScreenActivity.showScreen(getOwningActivity(), this, listsView, screen);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // addPickedImage tells whether the result was an image added to this screen; only then is
        // the same screen redrawn.
        if (ScreenActivity.addPickedImage(getContext(), screen, requestCode, resultCode, data)) {
            bindScreen(screen, false);
        }
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * The cast requires the host to be a ScreenActivity; once the fragment is detached this
     * returns null.
     */
    public ScreenActivity getOwningActivity() {
        return (ScreenActivity) getActivity();
    }

    public Form getPreviousScreenAsForm() {
        return (Form) getArguments().getSerializable(BaseActivity.EXTRA_FORM);
    }

    public void scrollToFirstListItemThatHasInputValidationError() {
        ScreenActivity.scrollToFirstInvalidItem(listsView);
    }

    public void postNextLinkedResourceIfNecessaryOtherwiseComplete(String receiptResult, String uploadErrorMessage, ConsumerLoginResult result) {
        getOwningActivity().postNextLinkedResourceIfNecessaryOtherwiseComplete(screen, receiptResult, uploadErrorMessage, result);
    }
}
