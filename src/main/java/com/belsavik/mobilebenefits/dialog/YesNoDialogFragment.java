/*
 * Builds a two-button alert dialog from text stored beforehand, so setContent must run before the
 * framework calls onCreateDialog, which reads the fields at that point. The positive button runs
 * the stored listener. The negative button has no listener, so it only dismisses.
 */
package com.belsavik.mobilebenefits.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Asks a question; yes runs the listener given, no only closes.
 */
public class YesNoDialogFragment extends DialogFragment {
    private String title;
    private String message;
    private DialogInterface.OnClickListener yesListener;
    private String yesText;
    private String noText;

    /**
     * Only stores the values. Nothing appears until the fragment is shown and onCreateDialog
     * builds the dialog from them.
     */
    public void setContent(String title, String message, DialogInterface.OnClickListener yesListener, String yesText, String noText) {
        this.title = title;
        this.message = message;
        this.yesListener = yesListener;
        this.yesText = yesText;
        this.noText = noText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesText, yesListener)
                .setNegativeButton(noText, null)
                .create();
    }
}
