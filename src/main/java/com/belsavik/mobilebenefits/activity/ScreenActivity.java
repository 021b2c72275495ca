/*
 * Loads a server-described screen over the network and draws its lists as plain views. It keeps
 * the loaded Screen in a field that redraws, picked images and linked-resource posts all work on.
 * onCreate uses the intent extras to choose between an accept-document fragment and a screen load;
 * loadScreen fetches with a token, and bindScreen prepares and draws the result. Picked images
 * become file slots listed on the screen's upload list. After a submit, those slots are uploaded
 * one at a time, then finalized and freed, and failures end in hideProgress with an error dialog
 * or message.
 */
package com.belsavik.mobilebenefits.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belsavik.mobilebenefits.DisclaimerType;
import com.belsavik.mobilebenefits.csn.R;
import com.belsavik.mobilebenefits.dialog.ErrorDialogFragment;
import com.belsavik.mobilebenefits.dialog.YesNoDialogFragment;
import com.belsavik.mobilebenefits.fragment.AcceptDocumentFragment;
import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;
import com.belsavik.mobilebenefits.network.ResultCallback;
import com.belsavik.mobilebenefits.listener.CloseFormOnClickListener;
import com.belsavik.mobilebenefits.listener.SubmitFormOnClickListener;
import com.belsavik.mobilebenefits.request.DataResult;
import com.belsavik.mobilebenefits.request.ScreenRequestLauncher;
import com.belsavik.mobilebenefits.util.FileSlotManager;
import com.belsavik.mobilebenefits.util.IdpTokenManager;
import com.belsavik.mobilebenefits.util.LinkRouter;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Action;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Form;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.IListItemOnClickBehavior;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Line;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItemOnClickBehaviorType;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the screen, or the document, that its intent links to, and follows up its posts.
 */
public class ScreenActivity extends LoadingActivity {
    /**
     * Request code for the image picker; addPickedImage ignores results that carry any other code.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    /**
     * The last screen bound here; it is null until the first load succeeds, and onActivityResult
     * and the slot uploads read it.
     */
    private Screen screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        String uri = getIntent().getStringExtra(EXTRA_URI);
        DisclaimerType disclaimerType = (DisclaimerType) getIntent().getSerializableExtra(EXTRA_DISCLAIMER_TYPE);
        // Skipped on recreation so that a restored fragment is not added twice; with neither a
        // link nor a disclaimer type, nothing is shown.
        if (savedInstanceState == null && (uri != null || disclaimerType != null)) {
            Fragment document = createDocumentFragment(uri != null ? Uri.parse(uri) : null, getIntent().getStringExtra(EXTRA_TITLE),
                    disclaimerType, (Form) getIntent().getSerializableExtra(EXTRA_FORM));
            // A document is shown as a fragment in the container; any other link is fetched and
            // drawn into this activity's own list layout.
            if (document != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.framelayout_screen_container, document).commit();
            } else {
                loadScreen(Uri.parse(uri));
            }
        }
    }

    /**
     * Loads the screen at the link and shows it here.
     */
    protected void loadScreen(Uri uri) {
        // Failures, including cancellation, go to handleObjectFromUnsuccessfulRequest; a success
        // is prepared as a new screen and drawn.
        loadScreen(this, uri, result -> {
            if (result.isFailure()) {
                handleObjectFromUnsuccessfulRequest(result);
            } else {
                bindScreen(result.data, true);
            }
        });
    }

    public static void loadScreen(Context context, Uri uri, ResultCallback<Screen> callback) {
        // The link goes to LinkRouter first; the GET then waits for IdpTokenManager to supply a
        // token and carries it.
        LinkRouter.getInstance().openUri(uri);
        IdpTokenManager.getInstance().ensureValidToken(context, uri.toString(), (token, hasError) ->
                ScreenRequestLauncher.get(uri.toString(), Screen.class, false, callback, token));
    }

    /**
     * The accept-document screen for a disclaimer type or a document link, with a null link
     * taken from LinkRouter; null for any other link.
     */
    protected Fragment createDocumentFragment(Uri uri, String title, DisclaimerType disclaimerType, Form form) {
        boolean isDisclaimer = disclaimerType != null && disclaimerType != DisclaimerType.Generic;
        // Example: a /Documents/ path with a Generic type still gives a document screen, while any
        // other path gives null unless the type is one of the three disclaimer types.
        if (!isDisclaimer && (uri == null || !uri.getPath().startsWith("/Documents/"))) {
            return null;
        }
        Bundle arguments = new Bundle();
        arguments.putString(AcceptDocumentFragment.DOCUMENT_TITLE_KEY, title);
        arguments.putString(AcceptDocumentFragment.DOCUMENT_URI_KEY, (uri != null ? uri : LinkRouter.getInstance().getUri()).toString());
        // The form of the screen it was opened from travels along; it is null when the link was
        // opened through openLink.
        arguments.putSerializable(AcceptDocumentFragment.PREVIOUS_SCREEN_AS_FORM_KEY, form);
        Fragment fragment = new AcceptDocumentFragment<>();
        fragment.setArguments(arguments);
        return fragment;
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * Shows the screen; a new one first gets its actions as buttons and its items' behaviours.
     */
    public void bindScreen(Screen screen, boolean isNewScreen) {
        this.screen = screen;
        // Redraws pass false, so the actions and behaviours are attached only once per loaded
        // screen.
        if (isNewScreen) {
            prepareScreen(this, screen, () -> new SubmitFormOnClickListener(this));
        }
        showScreen(this, null, findViewById(R.id.linearlayout_screen_lists), screen);
        // Drawing ends any loading text that was shown while the screen was being fetched or
        // posted.
        hideProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws without preparing again, so the new upload row appears beside the existing rows.
        if (addPickedImage(this, screen, requestCode, resultCode, data)) {
            bindScreen(screen, false);
        }
    }

    /**
     * Reads the image that the picker returned into a new file slot and lists it on the screen's
     * upload list; false, adding nothing, for another request, a canceled pick or an unreadable
     * image.
     */
    public static boolean addPickedImage(Context context, Screen screen, int requestCode, int resultCode, Intent data) {
        // A RESULT_OK pick with no data URI is refused before any slot is reserved.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return false;
        }
        FileSlotManager.FileSlot slot = FileSlotManager.forContext(context).reserve();
        // The slot is reserved before reading; if opening or copying the image fails, the slot is
        // deleted and unreserved so that no empty slot stays claimed.
        try (InputStream image = context.getContentResolver().openInputStream(data.getData())) {
            slot.write(image);
        } catch (IOException | RuntimeException e) {
            FileSlotManager.deleteAndUnreserve(slot);
            return false;
        }
        // Only a fully written slot is listed on the screen.
        ResourceHelper.addLinkedResourceListItem(screen, slot);
        return true;
    }

    public static void prepareScreen(BaseActivity activity, Screen screen, ResourceHelper.OnClickListenerSubmitFormFactory submitFormFactory) {
        // Runs before the null check on lists, so actions are handled even for a screen without
        // lists.
        ResourceHelper.addActionsAsListItems(screen, submitFormFactory, () -> new CloseFormOnClickListener(activity));
        if (screen.lists == null) {
            return;
        }
        Map<ListItemOnClickBehaviorType, IListItemOnClickBehavior> behaviors = new HashMap<>();
        // openLink is resolved at run time: a HomeActivity pushes the link onto its own back
        // stack, and any other BaseActivity starts a HomeActivity for it. The item's first line
        // becomes the title.
        behaviors.put(ListItemOnClickBehaviorType.Navigate, listItem -> activity.openLink(Uri.parse(listItem.uri),
                ResourceQuery.getFirstLineName(listItem), DisclaimerType.Generic, NavigationType.Other));
        // Only a Navigate behaviour is supplied here.
        ResourceHelper.setListsBehaviors(screen.lists, behaviors, new HashMap<>(), null);
    }

    /**
     * Each item as its lines, its input as a field, its actions as buttons and its validation
     * message beneath. Tapping the upload item picks an image for the fragment, if given, else
     * for the activity; tapping a local receipt or document removes it.
     */
    public static void showScreen(BaseActivity activity, Fragment fragment, ViewGroup container, Screen screen) {
        // Clearing first lets the same container be redrawn after edits, picks and removals
        // without doubling its rows.
        container.removeAllViews();
        // The upload item and the local receipts are looked up once, so each row below can be
        // matched against them.
        ScreenList uploadList = ResourceQuery.getFirstUploadReceiptsList(screen.lists);
        ListItem uploadItem = uploadList == null ? null : ResourceQuery.getFirstUploadReceiptListItem(uploadList.listItems);
        List<ListItem> localItems = uploadList == null ? Collections.emptyList() : ResourceQuery.getLocalReceiptsListItems(uploadList.listItems);
        for (ScreenList list : screen.lists != null ? screen.lists : Collections.<ScreenList>emptyList()) {
            for (ListItem item : list.listItems) {
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.VERTICAL);
                // The item is kept as the row's tag, and scrollToFirstInvalidItem reads it back,
                // so every child of the container must be such a row.
                row.setTag(item);
                for (Line line : item.lines) {
                    TextView text = new TextView(activity);
                    text.setText(line.name);
                    row.addView(text);
                }
                // Inputs that carry a linked resource get no text field. The field writes each
                // edit straight back into the item's input value, so the screen object keeps what
                // was typed across redraws.
                if (item.input != null && item.input.linkedResource == null) {
                    EditText field = new EditText(activity);
                    field.setText(item.input.value);
                    field.setTag(item.content);
                    field.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                        public void onTextChanged(CharSequence s, int start, int before, int count) { }

                        public void afterTextChanged(Editable s) {
                            item.input.value = s.toString();
                        }
                    });
                    row.addView(field);
                }
                if (item.getValidationMessage() != null) {
                    TextView message = new TextView(activity);
                    message.setText(item.getValidationMessage());
                    message.setTextColor(Color.rgb(176, 0, 32));
                    row.addView(message);
                }
                for (Action action : item.Actions != null ? item.Actions : Collections.<Action>emptyList()) {
                    Button button = new Button(activity);
                    // An action without a name is labelled with its behavior text.
                    button.setText(action.name != null ? action.name : action.behavior);
                    // An action without its own listener asks for confirmation first. The yes/no
                    // dialog uses the button label as its title and receives the action's dialog
                    // listener.
                    button.setOnClickListener(action.onClickListener != null ? action.onClickListener : v -> {
                        YesNoDialogFragment confirmation = new YesNoDialogFragment();
                        confirmation.setContent(button.getText().toString(), activity.getString(R.string.all_confirmsubmit),
                                action.onDialogInterfaceClickListener, activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel));
                        activity.showDialogFragment(confirmation);
                    });
                    row.addView(button);
                }
                IListItemOnClickBehavior navigate = item.getListItemOnClickBehaviorTypeToBehaviorMap().get(ListItemOnClickBehaviorType.Navigate);
                // Navigation is wired only for items that have both a link and a Navigate
                // behaviour.
                if (item.uri != null && navigate != null) {
                    row.setOnClickListener(v -> navigate.onClick(item));
                }
                // Set after the navigation listener, so for the upload item and for local receipts
                // this replaces it.
                if (item == uploadItem) {
                    row.setOnClickListener(v -> {
                        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                        // The picker is started from the fragment when one is given, so the result
                        // returns to that fragment's onActivityResult; otherwise it returns to the
                        // activity's.
                        if (fragment != null) {
                            fragment.startActivityForResult(pick, REQUEST_PICK_IMAGE);
                        } else {
                            activity.startActivityForResult(pick, REQUEST_PICK_IMAGE);
                        }
                    });
                } else if (localItems.contains(item)) {
                    row.setOnClickListener(v -> {
                        // Removal takes the item off the screen, frees its file, then redraws the
                        // whole container with the same arguments.
                        ResourceHelper.removeLinkedResourceListItem(screen, item);
                        FileSlotManager.deleteAndUnreserve(item.getFileSlot());
                        showScreen(activity, fragment, container, screen);
                    });
                }
                container.addView(row);
            }
        }
    }

    public void scrollToFirstInvalidItem() {
        scrollToFirstInvalidItem(findViewById(R.id.linearlayout_screen_lists));
    }

    /**
     * Scrolls the container's parent, which must be a ScrollView, to the first row whose item has
     * a validation message; if no row has one, nothing moves.
     */
    public static void scrollToFirstInvalidItem(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (((ListItem) row.getTag()).getValidationMessage() != null) {
                ((ScrollView) container.getParent()).scrollTo(0, row.getTop());
                return;
            }
        }
    }

    /**
     * Opens the link; a disclaimer type or a document link opens the accept-document screen.
     */
    public void navigateToLink(Uri uri, String title, DisclaimerType disclaimerType, Form form, NavigationType navigationType) {
        // The new HomeActivity reads these extras in onCreate and either shows the document or
        // loads the screen.
        startActivity(linkIntent(uri, title, disclaimerType, form));
    }

    /**
     * Reports RESULT_OK to the activity that started this one for a result, then closes.
     */
    public void finishSuccessfully() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Uses the default error title and text, since no service message is at hand.
     */
    public void handleFormUnsuccessful() {
        hideProgress();
        ErrorDialogFragment dialog = new ErrorDialogFragment();
        dialog.setDefaultError();
        showDialogFragment(dialog);
    }

    /**
     * A canceled request only stops the progress; any other failure shows the service's message.
     */
    public void handleObjectFromUnsuccessfulRequest(DataResult<?> result) {
        hideProgress();
        // result.response is the service's reply; ErrorDialogFragment falls back to its default
        // message when the reply is null.
        if (!result.isCancelled()) {
            ErrorDialogFragment dialog = new ErrorDialogFragment();
            dialog.setError(result.response);
            showDialogFragment(dialog);
        }
    }

    /**
     * Shows the screen again in the fragment on top.
     */
    public void bindFragmentScreen(Screen screen) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.framelayout_screen_container);
        // Anything else on top, such as a document, is left as it is.
        if (fragment instanceof ScreenBaseFragment) {
            ((ScreenBaseFragment) fragment).bindScreen(screen, false);
        }
    }

    public void handlePostFragmentFormUnsuccessful(Screen screen) {
        // The redraw comes first, so the fragment shows the returned screen under the error
        // dialog.
        bindFragmentScreen(screen);
        handleFormUnsuccessful();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Example: screen content "UploadIdvDocuments" gives the document-not-sent text, and any other
     * content, null included, gives the receipt-not-sent text.
     */
    public String getPostLinkedResourceUnsuccessfulMessage(String screenContent) {
        return getString("UploadIdvDocuments".equals(screenContent) ?
                R.string.linkedresource_documentnotsent : R.string.linkedresource_receiptnotsent);
    }

    public void postNextLinkedResourceIfNecessaryOtherwiseComplete(String receiptResult, String uploadErrorMessage, ConsumerLoginResult result) {
        // Works on the screen bound here.
        postNextLinkedResourceIfNecessaryOtherwiseComplete(screen, receiptResult, uploadErrorMessage, result);
    }

    /**
     * Posts the first of the file slots that the receipt result names to the linked-resource URI
     * of the result, then the rest the same way; then completes:
     * posts the finalize URI where given, releases the screen's slots, shows the message and opens
     * the link of the last reply.
     */
    public void postNextLinkedResourceIfNecessaryOtherwiseComplete(Screen screen, String receiptResult, String uploadErrorMessage, ConsumerLoginResult result) {
        // Example: "a,b,c" posts slot a and recurses with "b,c", then with "c", then with "". The
        // empty check matters because splitting "" gives one empty id rather than none.
        List<String> slotIds = receiptResult == null || receiptResult.isEmpty() ?
                Collections.emptyList() : Arrays.asList(receiptResult.split(","));
        String uri = result.linkedResourceUriAsText;
        // When no slots are left or the result has no upload link, the chain moves on to
        // completion.
        if (slotIds.isEmpty() || uri == null) {
            completeLinkedResources(screen, result);
            return;
        }
        byte[] file;
        try {
            file = FileSlotManager.getSlot(slotIds.get(0)).read();
        } catch (IOException | RuntimeException e) {
            file = new byte[0];
        }
        String rest = String.join(",", slotIds.subList(1, slotIds.size()));
        // Each post starts only after the previous one succeeds, so uploads never overlap. The
        // original result is passed on, so every file goes to the same link, and a failed post
        // stops the chain with the given message.
        ScreenRequestLauncher.post(uri, file, ConsumerLoginResult.class, false, posted -> {
            if (posted.isFailure()) {
                showMessage(uploadErrorMessage);
                hideProgress();
            } else {
                postNextLinkedResourceIfNecessaryOtherwiseComplete(screen, rest, uploadErrorMessage, result);
            }
        }, null);
    }

    private void completeLinkedResources(Screen screen, ConsumerLoginResult result) {
        // Each finalize post sends an empty body, and completion repeats with its reply, so a
        // chain of finalize links is followed. The message and link shown come from the last
        // reply.
        if (result.getFinalizeUri() != null) {
            ScreenRequestLauncher.post(result.getFinalizeUri(), new byte[0], ConsumerLoginResult.class, false, finalized -> {
                if (finalized.isFailure()) {
                    handleObjectFromUnsuccessfulRequest(finalized);
                } else {
                    completeLinkedResources(screen, finalized.data);
                }
            }, null);
            return;
        }
        // Slots are freed only after every upload and finalize step has succeeded.
        deleteAndUnreserveManagedFileSlotsForScreen(screen);
        hideProgress();
        if (result.getMessage() != null && !result.getMessage().isEmpty()) {
            showMessage(result.getMessage());
        }
        if (result.hasLinkUri()) {
            openLink(Uri.parse(result.link.uri), result.link.screenTitle, DisclaimerType.Generic, NavigationType.Other);
        }
    }

    public void deleteAndUnreserveManagedFileSlotsForScreen(Screen screen) {
        List<FileSlotManager.FileSlot> fileSlots = ResourceHelper.getUploadReceiptsListLocalReceiptFileSlots(screen);
        if (fileSlots != null) {
            for (FileSlotManager.FileSlot fileSlot : fileSlots) {
                FileSlotManager.deleteAndUnreserve(fileSlot);
            }
        }
    }

    public void clearReceiptSlots() {
        FileSlotManager.clear();
    }
}
