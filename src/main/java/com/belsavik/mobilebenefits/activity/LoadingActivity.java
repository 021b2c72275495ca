/*
 * Shows and hides a loading text view, so every subclass layout must contain textview_loading.
 */
package com.belsavik.mobilebenefits.activity;

import android.view.View;
import android.widget.TextView;

import com.belsavik.mobilebenefits.LoadingViewType;
import com.belsavik.mobilebenefits.csn.R;

/**
 * An activity that shows what it is waiting for above its content.
 */
public class LoadingActivity extends BaseActivity {
    public void displayLoadingView(LoadingViewType loadingViewType) {
        TextView loadingView = findViewById(R.id.textview_loading);
        loadingView.setText(R.string.loading_submittinghsadistribution);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden text takes no room in the layout.
     */
    public void hideProgress() {
        findViewById(R.id.textview_loading).setVisibility(View.GONE);
    }
}
