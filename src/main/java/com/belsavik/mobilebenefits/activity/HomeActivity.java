/*
 * Keeps a stack of fragments in one container. The inherited onCreate shows the first link from
 * its intent without a back-stack entry. Each later link is added on top with an entry, so Back
 * removes it and uncovers the previous screen.
 */
package com.belsavik.mobilebenefits.activity;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belsavik.mobilebenefits.DisclaimerType;
import com.belsavik.mobilebenefits.csn.R;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Form;

/**
 * The screen opened from the service's home link. What is opened from it stands on its back
 * stack: screens as ScreenBaseFragment, documents as AcceptDocumentFragment.
 */
public class HomeActivity extends ScreenActivity {
    @Override
    public void openLink(Uri uri, String title, DisclaimerType disclaimerType, NavigationType navigationType) {
        navigateToLink(uri, title, disclaimerType, null, navigationType);
    }

    @Override
    public void navigateToLink(Uri uri, String title, DisclaimerType disclaimerType, Form form, NavigationType navigationType) {
        // A null document fragment means an ordinary screen, which gets the link and the form as
        // its arguments instead.
        Fragment fragment = createDocumentFragment(uri, title, disclaimerType, form);
        if (fragment == null) {
            Bundle arguments = new Bundle();
            arguments.putString(EXTRA_URI, uri.toString());
            arguments.putSerializable(EXTRA_FORM, form);
            fragment = new ScreenBaseFragment();
            fragment.setArguments(arguments);
        }
        // add keeps the screens beneath alive, so popping the back stack returns to them as they
        // were.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.framelayout_screen_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
