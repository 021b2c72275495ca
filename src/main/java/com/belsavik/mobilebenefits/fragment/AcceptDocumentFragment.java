/*
 * Shows an agreement or disclaimer fetched from a relative URI. The user must scroll it to the end
 * and tick a checkbox, may save a server-supplied image of it to the gallery, and then the
 * previous screen's form data is posted to the submit URL the document supplies. onCreate reads
 * the arguments, and onCreateView builds the views and starts the token-checked GET, whose result
 * arrives in onCallback and becomes an AcceptDocumentModel. The submit click, the permission
 * callback and the confirm dialog all lead to submit, and PostResponse handles its reply. The
 * model field stays null until onCallback runs, and the submit controls stay hidden until then.
 */
package com.belsavik.mobilebenefits.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.belsavik.mobilebenefits.LoadingViewType;
import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.HomeActivity;
import com.belsavik.mobilebenefits.activity.LoadingActivity;
import com.belsavik.mobilebenefits.csn.R;
import com.belsavik.mobilebenefits.dialog.ErrorDialogFragment;
import com.belsavik.mobilebenefits.dialog.YesNoDialogFragment;
import com.belsavik.mobilebenefits.request.DataResult;
import com.belsavik.mobilebenefits.network.ResultCallback;
import com.belsavik.mobilebenefits.request.ScreenRequestLauncher;
import com.belsavik.mobilebenefits.service.AnalyticsTracker;
import com.belsavik.mobilebenefits.util.CacheManager;
import com.belsavik.mobilebenefits.util.IdpTokenManager;
import com.belsavik.mobilebenefits.ui.ViewUtils;
import com.belsavik.mobilebenefits.view.ScrollingWebView;
import com.belsavik.mobilebenefits.webservice.datacontract.agreement.AgreementDto;
import com.belsavik.mobilebenefits.webservice.datacontract.agreement.RepaymentDisclaimerDto;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Form;
import com.belsavik.mobilebenefits.webservice.datacontract.hsa.HsaTransactionDisclaimersDto;

import java.io.OutputStream;
import java.util.HashMap;

/**
 * Screen abstraction to accept an agreement or disclaimer.
 */
public class AcceptDocumentFragment<T> extends Fragment implements ResultCallback<T> {
    /**
     * Key for bundle argument containing the document title text.
     */
    public static final String DOCUMENT_TITLE_KEY = "TitleId";
    /**
     * Key for bundle argument containing the relative URI for an agreement or disclaimer.
     */
    public static final String DOCUMENT_URI_KEY = "DocumentUri";
    /**
     * Key for bundle argument containing previous screen's filled out form data.
     */
    public static final String PREVIOUS_SCREEN_AS_FORM_KEY = "PreviousScreenAsForm";

    /**
     * A single-entry array passed to requestPermissions, both here and in the rationale dialog,
     * always with request code 2, which onRequestPermissionsResult matches.
     */
    private static final String[] WRITE_EXTERNAL_STORAGE_PERMISSION = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private CheckBox agreementCheckBox;
    private String documentTitleText;
    private String documentUrl;
    private TextView loadingText;
    private AcceptDocumentModel model;
    private CheckBox saveAsImageCheckBox;
    private MaterialButton submitButton;
    /**
     * The serialized form from the previous screen, posted as the request body; it is an empty
     * array when no form was passed in the arguments.
     */
    private byte[] submitData;
    private ViewGroup userInputLayout;
    private ScrollingWebView webView;
    /**
     * Gates the submit button. It is set true once content is bound, cleared if the content turns
     * out taller than the view, and set again when the user scrolls to the bottom.
     */
    private boolean hasRead = false;

    /**
     * One shared callback for every submit post, so repeated submits go through the same response
     * handling.
     */
    private PostResponse postResponseCallback = new PostResponse();

    /**
     * Reads the "Text" entry of the model's single data-source row, and nothing is loaded when it
     * is null. The asset folder is the base URL, so relative references in the html resolve
     * against bundled assets.
     */
    private void bindHtmlWebView(HashMap<String, String> data) {
        String htmlContent = data.get("Text");
        if (htmlContent != null) {
            webView.loadDataWithBaseURL("file:///android_asset", htmlContent, "text/html", "utf-8", null);
            // Plain text is shown larger without zoom controls; html gets zoom controls
            if (isPlainText(htmlContent)) {
                webView.getSettings().setBuiltInZoomControls(false);
                // Scales are percentages: plain text starts at 300, three times normal size, while
                // html starts at 120 and can be pinch-zoomed.
                webView.setInitialScale(300);
            } else {
                webView.getSettings().setBuiltInZoomControls(true);
                webView.setInitialScale(120);
            }
        }
    }

    /**
     * Shows the error dialog with its default message. It is used for token failures, results that
     * are neither a document nor a failure response, and submit replies without a response.
     */
    private void displayDefaultErrorDialog() {
        ErrorDialogFragment dialog = new ErrorDialogFragment();
        dialog.setDefaultError();
        ((BaseActivity) getActivity()).showDialogFragment(dialog);
    }

    /**
     * Offered when the image could not be saved or the permission was refused. Confirming
     * dismisses the dialog and submits without the image, and cancelling leaves the screen as it
     * is.
     */
    private void displayYesNoDialogFragment() {
        YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
        yesNoDialogFragment.setContent(
                getString(R.string.acceptdocument_cannotsaveimagetitle),
                model.getDocumentImageCannotBeSavedMessage(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        yesNoDialogFragment.dismiss();
                        submit();
                    }
                }, // Yes
                getString(R.string.acceptdocument_submit), // Yes Text
                getString(android.R.string.cancel) // No Text
        );

        ((BaseActivity) getActivity()).showDialogFragment(yesNoDialogFragment);
    }

    /**
     * Picks the DTO class for the GET by substring of the document URI. "Agreement" is tested
     * first, so a URI containing both "RepaymentDisclaimer" and "Agreement" yields AgreementDto.
     * Any URI with neither falls back to the HSA transaction disclaimers type.
     */
    private Class getDocumentDataClass() {
        if (documentUrl.contains("Agreement")) {
            return AgreementDto.class;
        }

        return documentUrl.contains("RepaymentDisclaimer") ? RepaymentDisclaimerDto.class : HsaTransactionDisclaimersDto.class;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the external images media store and returns the
     * new content URI as a string, or null on failure. The row is created first and filled
     * afterwards, so a null bitmap or a failure while writing deletes it again and no empty entry
     * stays in the gallery.
     */
    private static String insertImage(ContentResolver cr,
                                      Bitmap source,
                                      String title,
                                      String description) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        Uri url = null;
        String stringUrl = null;    /* value to be returned */

        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (source != null) {
                // The stream is closed in the finally block even if compress throws; that
                // exception then reaches the catch below.
                OutputStream imageOut = cr.openOutputStream(url);
                try {
                    source.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
                } finally {
                    imageOut.close();
                }
            } else {
                cr.delete(url, null, null);
                url = null;
            }
        } catch (Exception e) {
            if (url != null) {
                cr.delete(url, null, null);
                url = null;
            }
        }

        if (url != null) {
            stringUrl = url.toString();
        }

        return stringUrl;
    }

    /**
     * Compares original text to text with erased tags to determine if html is present.
     *
     * @param content the content to check for plain text.
     * @return true if no html tags are found; otherwise false.
     */
    private boolean isPlainText(String content) {
        // Any markup or entity changes the rendered text. For example "a &amp; b" renders as "a &
        // b", so it counts as html.
        return content.equals(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY).toString());
    }

    /*
     * Send post to relative data uri and check the result.
     */
    private void submit() {
        // The fragment may be detached by the time the confirm dialog or the permission callback
        // calls submit, so nothing is shown or sent then.
        if (getContext() == null) {
            return;
        }

        ((LoadingActivity) getActivity()).displayLoadingView(LoadingViewType.SubmittingHsaDistribution);

        // The token is validated for the submit URL, which comes from the loaded document rather
        // than the document URI. On success submitData is posted, and the reply goes to
        // postResponseCallback; on error only the default dialog is shown.
        IdpTokenManager.getInstance().ensureValidToken(getContext(), model.getSubmitUrl(),
                ((token, hasError) ->
                {
                    if (hasError) {
                        displayDefaultErrorDialog();
                    } else {
                        ScreenRequestLauncher.post(model.getSubmitUrl(), submitData, ConsumerLoginResult.class, false, postResponseCallback, token);
                    }
                }));
    }

    /**
     * Returns false when the document carries no image or it could not be stored, and callers then
     * offer the confirm dialog. The Base64 text is decoded to bytes and then to a bitmap. Bytes
     * that do not form an image give a null bitmap, which insertImage turns into a null path. The
     * title text serves as both the media title and the description.
     */
    private boolean trySaveImage() {
        if (model.getDocumentAsImageAsBase64String() == null) {
            return false;
        }

        byte[] decodedBytes = Base64.decode(model.getDocumentAsImageAsBase64String(), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        ContentResolver cr = getContext().getContentResolver();
        String imagePath = insertImage(cr, bitmap, documentTitleText, documentTitleText);

        return imagePath != null;
    }

    @Override
    public void onCallback(DataResult<T> result) {
        // The model is built from the GET result before any view changes, because the branches
        // below read its data source and labels.
        model = new AcceptDocumentModel(result.data, documentUrl, getContext());

        AnalyticsTracker.getInstance().trackScreen(model.getAnalyticsScreenName());

        // Both views are hidden first, so only the branch below decides what appears in place of
        // the loading text.
        loadingText.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        // A data source exists only when the result was one of the three document types the model
        // recognises. Otherwise a failure response is shown in the error dialog, or the default
        // error if there is none.
        if (model != null && model.getDocumentDataSource() != null) {
            webView.setVisibility(View.VISIBLE);
            bindHtmlWebView((HashMap) model.getDocumentDataSource().get(0));
            // The document counts as read until a draw shows that it needs scrolling, so content
            // that fits on screen never blocks submit.
            hasRead = true;

            // This fires on a draw where the html is taller than the view, for example 800 px
            // against 2400 px, and then reading is required. It stays attached while the content
            // fits and detaches once it has fired, so a later draw cannot undo a completed scroll.
            webView.setOnDrawIsContentScrollableListener(new ScrollingWebView.OnDrawIsContentScrollableListener() {
                @Override
                public void onDrawIsContentScrollable(int webViewHeight, int htmlHeight) {
                    if (webViewHeight < htmlHeight) {
                        hasRead = false;
                        webView.setOnDrawIsContentScrollableListener(null);
                    }
                }
            });

            // clampedY with a non-zero scrollY is an overscroll at the bottom edge rather than at
            // the top. The first such event sets the flag and detaches the listener.
            webView.setOnOverScrolledListener(new ScrollingWebView.OnOverScrolledListener() {
                @Override
                public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
                    // Scrolling to the end marks the document as read
                    if (clampedY && scrollY != 0) {
                        hasRead = true;
                        webView.setOnOverScrolledListener(null);
                    }
                }
            });

            // The input controls appear only once a document is bound. Their labels come from the
            // model, so they match the document type.
            userInputLayout.setVisibility(View.VISIBLE);
            saveAsImageCheckBox.setText(model.getSaveImageLabelText());
            saveAsImageCheckBox.setVisibility(View.VISIBLE);
            submitButton.setText(model.getSubmitButtonText());
            submitButton.setVisibility(View.VISIBLE);
        } else if (result.isFailure()) {
            // A failure result carries a server response, which the error dialog renders.
            ErrorDialogFragment dialog = new ErrorDialogFragment();
            dialog.setError(result.response);
            ((BaseActivity) getActivity()).showDialogFragment(dialog);
        } else {
            displayDefaultErrorDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are mandatory: the title, the document URI and the optional previous form
        // all come from them.
        if (getArguments() == null) {
            throw new IllegalArgumentException("Fragment arguments were not found. Use setArguments().");
        }

        documentTitleText = getArguments().getString(DOCUMENT_TITLE_KEY);
        documentUrl = getArguments().getString(DOCUMENT_URI_KEY);

        // With no form in the arguments, the post body becomes empty rather than null.
        Form form = (Form) getArguments().getSerializable(PREVIOUS_SCREEN_AS_FORM_KEY);
        if (form != null) {
            submitData = form.toByteArray();
        } else {
            submitData = new byte[0];
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starting state: the loading text is visible and announced through a live region, the
        // input layout is gone, and the submit button and save checkbox are invisible but keep
        // their space until onCallback reveals them.
        View v = inflater.inflate(R.layout.fragment_acceptdocument, container, false);

        loadingText = v.findViewById(R.id.textview_acceptdocument_loading);
        userInputLayout = v.findViewById(R.id.linearlayout_acceptdocument_userinput);
        TextView title = v.findViewById(R.id.textview_acceptdocument_title);
        title.setText(documentTitleText);
        ViewUtils.applyHeading(title);
        webView = v.findViewById(R.id.scrollingwebview_acceptdocument);
        submitButton = v.findViewById(R.id.button_acceptdocument_submit);
        agreementCheckBox = v.findViewById(R.id.checkbox_acceptdocument_accept);
        saveAsImageCheckBox = v.findViewById(R.id.checkbox_acceptdocument_saveimage);

        saveAsImageCheckBox.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        ViewUtils.applyLiveRegion(loadingText);
        userInputLayout.setVisibility(View.GONE);
        ViewUtils.applyCheckboxAccessibility(agreementCheckBox);
        ViewUtils.applyButtonAccessibility(submitButton);
        submitButton.setVisibility(View.INVISIBLE);
        // Submitting needs both the read flag and the ticked agreement. When save-as-image is
        // ticked, the storage permission is checked first. Without it, the click ends after the
        // rationale is shown or the permission is requested, and the flow resumes in
        // onRequestPermissionsResult. With it, a failed save asks for confirmation before
        // submitting.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasRead && agreementCheckBox.isChecked()) {
                    if (saveAsImageCheckBox.isChecked()) {
                        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // The rationale dialog is used when the system reports that an
                            // explanation should be shown first; otherwise the permission is
                            // requested directly with code 2.
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                RequestPermissionRationaleDialog rationaleDialog = new RequestPermissionRationaleDialog();
                                rationaleDialog.show(getChildFragmentManager(), "Dialog");
                            } else {
                                // request permission
                                requestPermissions(WRITE_EXTERNAL_STORAGE_PERMISSION, 2);
                            }
                            return;
                        }
                        if (!trySaveImage()) {
                            displayYesNoDialogFragment();
                            return;
                        }
                    }
                    submit();
                } else {
                    // The reminder wording depends on the document type the model was built from.
                    Toast.makeText(getActivity(), model.getInvalidFormMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        MaterialButton backButton = v.findViewById(R.id.button_acceptdocument_back);
        ViewUtils.applyButtonAccessibility(backButton);

        // Only HomeActivity supports going back from this screen.
        if (getActivity() instanceof HomeActivity) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            // Under any other activity, the back button is removed from the layout.
            backButton.setVisibility(View.GONE);
        }

        // Without a context the document request is skipped, and the screen keeps its loading
        // text.
        if (getContext() == null) {
            return v;
        }

        // The token is validated for the document URI first. The GET result then comes back to
        // this fragment's onCallback, typed by getDocumentDataClass.
        IdpTokenManager.getInstance().ensureValidToken(getContext(), documentUrl,
                ((token, hasError) ->
                {
                    if (hasError) {
                        displayDefaultErrorDialog();
                    } else {
                        ScreenRequestLauncher.get(documentUrl, getDocumentDataClass(), false, this, token);
                    }
                }));

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 2, the storage request, is handled. Empty grantResults change nothing,
        // so the user can tap submit again. If the permission is granted and the image is saved,
        // submit runs; if it is denied or the save fails, the confirm dialog is shown.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && trySaveImage()) {
                        submit();
                    } else {
                        displayYesNoDialogFragment();
                    }
                }
                break;
        }
    }

    /**
     * Explains why storage permission is needed. When positive button is pressed the permission
     * is requested again. If canceled, the activity is finished.
     */
    public static class RequestPermissionRationaleDialog extends DialogFragment {
        /**
         * Default constructor.
         */
        public RequestPermissionRationaleDialog() {
            // The dialog is not cancelable, so the back key and outside taps cannot dismiss it,
            // and one of its two buttons must be chosen.
            setCancelable(false);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permissions_rationalestorage)
                    .setTitle(R.string.permissions_dialogtitle)
                    .setPositiveButton(android.R.string.ok, (dlg, which) ->
                    {
                        dlg.dismiss();
                        // The dialog is shown through the child fragment manager, so its parent is
                        // the AcceptDocumentFragment. The request is made on that fragment so the
                        // result reaches its onRequestPermissionsResult.
                        AcceptDocumentFragment rootFragment = (AcceptDocumentFragment) getParentFragment();
                        if (rootFragment != null) {
                            rootFragment.requestPermissions(WRITE_EXTERNAL_STORAGE_PERMISSION, 2);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (dlg, which) ->
                    {
                        dlg.dismiss();
                        // Cancel finishes the whole hosting activity, not only the dialog.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    })
                    .create();
        }
    }

    /**
     * Handles the response from the post requests.
     */
    class PostResponse implements ResultCallback<ConsumerLoginResult> {

        /**
         * A successful result sets the activity result to OK. A missing or empty message navigates
         * back, and any other message opens a result dialog with the HSA-submitted title. When the
         * fragment is detached, nothing happens.
         */
        private void processResult(ConsumerLoginResult result) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                if (result.getIsSuccessful()) {
                    activity.setResult(Activity.RESULT_OK);
                }

                if (result.getMessage() == null || result.getMessage().isEmpty()) {
                    activity.onBackPressed();
                } else {
                    activity.showResultDialog(result, getString(R.string.acceptdocument_dialogtitlehsatransactionsubmitted));
                }
            }
        }

        @Override
        public void onCallback(DataResult<ConsumerLoginResult> result) {
            // A missing result or response gets the default error. A response that reports failure
            // is shown through setErrorFromResult.
            if (result == null || result.response == null || !result.response.getIsSuccessful()) {
                if (result != null && result.response != null) {
                    ErrorDialogFragment dialog = new ErrorDialogFragment();
                    dialog.setErrorFromResult(result.response, true);
                    ((BaseActivity) getActivity()).showDialogFragment(dialog);
                } else {
                    displayDefaultErrorDialog();
                }
            } else {
                // After a successful HSA transaction the whole cache is cleared before leaving, so
                // data cached before the transaction is not reused.
                if (getContext() != null && model.isHsaTransaction) {
                    CacheManager.getInstance(getContext()).clear();
                }
                processResult(result.response);
            }
        }
    }
}
