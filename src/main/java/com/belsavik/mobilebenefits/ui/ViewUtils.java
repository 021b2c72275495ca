/*
 * Static helpers that set accessibility traits on a view: the heading flag, a polite live region,
 * or a reported widget class. The class name makes a screen reader announce a plain view as a
 * checkbox or a button.
 */
package com.belsavik.mobilebenefits.ui;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CheckBox;

/**
 * Accessibility properties for views.
 */
public class ViewUtils {
    public static void applyHeading(View view) {
        view.setAccessibilityHeading(true);
    }

    public static void applyLiveRegion(View view) {
        view.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
    }

    public static void applyCheckboxAccessibility(View view) {
        applyRole(view, CheckBox.class.getName());
    }

    public static void applyButtonAccessibility(View view) {
        applyRole(view, Button.class.getName());
    }

    private static void applyRole(View view, String className) {
        // Replaces any delegate already on the view. The super call keeps the default node info,
        // and only the class name is overridden.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(className);
            }
        });
    }
}
