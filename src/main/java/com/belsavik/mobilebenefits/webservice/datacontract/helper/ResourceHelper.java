/*
 * Edits a server-described Screen in place. It attaches submit and close listeners to the screen's
 * actions and gathers those actions into one action item at the end of the last list. It adds and
 * removes locally captured images in the first upload-receipts list, keeping that list's
 * attached-receipt flag in step. It also turns items into loading placeholders, hands shared
 * behavior maps to every list item, and routes server validation reasons to matching items. Lists
 * and items are found by their content strings through ResourceQuery, so the content names
 * assigned here must agree with the sets defined there.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.helper;

import android.net.Uri;
import android.view.View;

import com.belsavik.mobilebenefits.listener.CloseFormOnClickListener;
import com.belsavik.mobilebenefits.listener.SubmitFormOnClickListener;
import com.belsavik.mobilebenefits.util.FileSlotManager;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Action;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.IListItemOnClickBehavior;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Line;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItemOnClickBehaviorType;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.OnFocusChangeListenerType;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Reason;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResourceHelper {
    /**
     * Display names for captured image items; getMobileReceiptText picks the document name only
     * for the UploadIdvDocuments screen.
     */
    private static final String FILE_NAME_CAPTURED_IMAGE = "Mobile Receipt";
    private static final String DOCUMENT_FILE_NAME_CAPTURED_IMAGE = "Mobile Document";

    /**
     * Action behavior values, compared against Action.behavior ignoring case;
     * addActionsAsListItems leaves actions with any other behavior out of the action item.
     */
    public static final String ACTION_BEHAVIOR_SUBMIT = "Submit";
    public static final String ACTION_BEHAVIOR_SUBMIT_AFTER_CONFIRMATION = "SubmitAfterConfirmation";
    public static final String ACTION_BEHAVIOR_CANCEL = "Cancel";
    public static final String ACTION_BEHAVIOR_OK = "Ok";

    /**
     * Each factory is called once per matching action, so every action gets its own listener bound
     * to it by setAction.
     */
    public interface OnClickListenerSubmitFormFactory {
        SubmitFormOnClickListener create();
    }

    public interface OnClickListenerCloseFormFactory {
        CloseFormOnClickListener create();
    }

    /**
     * Modifies the screen by adding the valid actions to the last list of the screen as a list item.
     * The submitFormFactory is used to instantiate the required {@link SubmitFormOnClickListener} submit action, while the closeFormFactory is used to instantiate the {@code CloseFormOnClickListener} for each close action (if any). Only submit and close actions are added.
     * @param screen The screen to which valid actions will be added.
     * @param submitFormFactory The factory for creating {@code SubmitFormOnClickListener} instances.
     * @param closeFormFactory The factory for creating {@code CloseFormOnClickListener} instances.
     */
    public static void addActionsAsListItems(Screen screen, OnClickListenerSubmitFormFactory submitFormFactory, OnClickListenerCloseFormFactory closeFormFactory) {
        // A screen whose actions contain no Submit, SubmitAfterConfirmation or Ok behavior returns
        // early as well, so no empty action item is appended.
        if(screen.actions == null) return;
        List<Action> submitActions = getSubmitActions(screen);
        List<Action> closeActions = getCloseActions(screen);
        if (submitActions.size() == 0 && closeActions.size() == 0) return;
        for (Action action : submitActions) {
            SubmitFormOnClickListener submitFormOnClickListener = submitFormFactory.create();
            if (action.behavior.equalsIgnoreCase(ACTION_BEHAVIOR_SUBMIT)) {
                submitFormOnClickListener.setAction(action);
                action.onClickListener = submitFormOnClickListener;
            }
            else if (action.behavior.equalsIgnoreCase(ACTION_BEHAVIOR_SUBMIT_AFTER_CONFIRMATION)) {
                submitFormOnClickListener.setAction(action);
                action.onDialogInterfaceClickListener = submitFormOnClickListener;
            }
        }
        for (Action action : closeActions) {
            CloseFormOnClickListener closeFormOnClickListener = closeFormFactory.create();
            if (action.behavior.equalsIgnoreCase(ACTION_BEHAVIOR_OK)) {
                closeFormOnClickListener.setAction(action);
                action.onClickListener = closeFormOnClickListener;
            }
        }

        // The last item of the last list is reused when it already has Actions; otherwise a new
        // item is appended there.
        ListItem actionListItem = findOrCreateActionListItem(screen);

        // The fresh submit list becomes the item's Actions and the close actions are appended
        // after it, so submit actions come before Ok. Actions already on a reused item are
        // replaced, not merged.
        actionListItem.Actions = submitActions;
        actionListItem.Actions.addAll(closeActions);
    }

    /**
     * Adds a local JPEG image item for the file slot to the first upload-receipts list, then sets
     * that list's attached-receipt flag. The item's content is derived from the list's content:
     * for example, a list with content ExpenseOptionsReceipts yields ExpenseOptionLocalReceipt,
     * which ResourceQuery counts as a local receipt. A screen without an upload list is left
     * unchanged.
     */
    public static void addLinkedResourceListItem(Screen screen, FileSlotManager.FileSlot fileSlot) {
        ScreenList screenList = ResourceQuery.getFirstUploadReceiptsList(screen.lists);
        if (screenList == null) {
            return;
        }

        String mobileReceipt = getMobileReceiptText(screen);
        ListItem listItem = ListItem.CreateLocalImageListItem(mobileReceipt, "image/jpeg", fileSlot, getLocalReceiptsListItemContent(screenList.content), "PreviewImage");

        // Insert before the trailing action list item, if there is one.
        int indexBeforeLastItem = screenList.listItems.size() - 1;
        // The list must hold at least one item, because its last index is read directly. With
        // items [A, ActionItem], the new item goes to index 1, giving [A, New, ActionItem]; with
        // [A, B] it is appended at the end.
        if (screenList.listItems.get(indexBeforeLastItem).Actions != null) {
            screenList.listItems.add(indexBeforeLastItem, listItem);
        }
        else {
            screenList.listItems.add(listItem);
        }
        // Requires the list to contain an attached-receipt item with an input and a linked
        // resource. removeLinkedResourceListItem clears this flag again once no local image
        // remains.
        ResourceQuery.getFirstUploadReceiptListItem(screenList.listItems).input.linkedResource.hasAtLeastOneLinkedResource = true;
    }

    /**
     * Screens whose content is UploadIdvDocuments get Mobile Document; every other screen gets
     * Mobile Receipt.
     */
    private static String getMobileReceiptText(Screen screen) {
        return "UploadIdvDocuments".equals(screen.content) ? DOCUMENT_FILE_NAME_CAPTURED_IMAGE : FILE_NAME_CAPTURED_IMAGE;
    }

    /**
     * Works like addLinkedResourceListItem, but the item always gets the receipt name and the
     * fixed content ReceiptOrganizerReceipt, and it stores the given URI, which must be non-null.
     * That content is not among ResourceQuery's local receipt contents. As a result, these items
     * are left out of getUploadReceiptsListLocalReceiptFileSlots and do not keep the flag set in
     * removeLinkedResourceListItem.
     */
    public static void addReceiptOrganizerLinkedResourceListItem(Screen screen, FileSlotManager.FileSlot fileSlot, Uri receiptOrganizerUri) {
        ScreenList uploadReceiptsScreenList = ResourceQuery.getFirstUploadReceiptsList(screen.lists);
        if (uploadReceiptsScreenList == null) {
            return;
        }

        ListItem uploadReceiptsListItem = ListItem.CreateLocalImageListItem(
                FILE_NAME_CAPTURED_IMAGE,
                "image/jpeg",
                fileSlot,
                "ReceiptOrganizerReceipt",
                "PreviewImage");
        uploadReceiptsListItem.uri = receiptOrganizerUri.toString();

        // Insert before the trailing action list item, if there is one.
        int indexBeforeLastItem = uploadReceiptsScreenList.listItems.size() - 1;
        if (uploadReceiptsScreenList.listItems.get(indexBeforeLastItem).Actions != null) {
            uploadReceiptsScreenList.listItems.add(indexBeforeLastItem, uploadReceiptsListItem);
        }
        else {
            uploadReceiptsScreenList.listItems.add(uploadReceiptsListItem);
        }
        ResourceQuery.getFirstUploadReceiptListItem(uploadReceiptsScreenList.listItems).input.linkedResource.hasAtLeastOneLinkedResource = true;
    }

    /**
     * Turns the line into a loading indicator in place by setting its text, the Title style and
     * the Loading image tag; the line's other fields keep their values.
     */
    public static void convertToNextPageLoadingLine(Line line, String content) {
        line.name = content;
        line.style  = "Title";
        line.valueImageTag = "Loading";
    }

    /**
     * Drops the item's URI, replaces all its lines with one loading line, and empties the click
     * behavior map the item returns.
     */
    public static void convertToNextPageLoadingListItem(ListItem listItem, String content) {
        listItem.uri = null;
        listItem.lines = new ArrayList<>();
        Line line = new Line();
        line.name = content;
        line.style  = "Title";
        line.valueImageTag = "Loading";
        listItem.lines.add(line);
        listItem.getListItemOnClickBehaviorTypeToBehaviorMap().clear();
    }

    /**
     * The screen must have at least one list. If the last list's last item already has Actions,
     * that item is returned unchanged; otherwise a new item is appended to the last list and
     * returned, creating its item list when that is null.
     */
    private static ListItem findOrCreateActionListItem(Screen screen) {
        List<ScreenList> lists = screen.lists;
        ScreenList lastList = lists.get(lists.size() - 1);
        ListItem lastListItem = (lastList.listItems == null || lastList.listItems.size() == 0) ? null : lastList.listItems.get(lastList.listItems.size() - 1);

        ListItem actionListItem = (lastListItem != null && lastListItem.Actions != null) ? lastListItem : new ListItem();
        if (actionListItem == lastListItem) return actionListItem;

        if (lastList.listItems == null) lastList.listItems = new ArrayList<>();
        lastList.listItems.add(actionListItem);
        return actionListItem;
    }

    /**
     * Collects Ok actions in screen order, ignoring case; each action's behavior must be non-null,
     * because equalsIgnoreCase is called on it.
     */
    private static List<Action> getCloseActions(Screen screen) {
        List<Action> actions = new ArrayList<>();
        for(Action action : screen.actions) {
            if( action.behavior.equalsIgnoreCase(ACTION_BEHAVIOR_OK)) actions.add(action);
        }
        return  actions;
    }

    /**
     * Returns one entry per item, in the same order as the items.
     */
    private static List<FileSlotManager.FileSlot> getFileSlots(List<ListItem> listItems) {
        List<FileSlotManager.FileSlot> fileSlots = new ArrayList<>();
        for(ListItem listItem : listItems) {
            fileSlots.add(listItem.getFileSlot());
        }

        return fileSlots;
    }

    /**
     * The match is exact and case-sensitive, and a null content gives false.
     */
    private static boolean getIsScreenContentSubmittableAsForm(String screenContent) {
        return getSubmittableAsFormScreenContents().contains(screenContent);
    }

    /**
     * A null screen counts as not submittable.
     */
    public static boolean getIsScreenSubmittableAsForm(Screen screen) {
        return screen != null ? getIsScreenContentSubmittableAsForm(screen.content) : false;
    }

    /**
     * Maps an upload list's content to the content given to local image items added to it. Lists
     * found by getFirstUploadReceiptsList always have one of these four contents, so
     * addLinkedResourceListItem never reaches the default. A null argument throws, because
     * switching on a String dereferences it.
     */
    private static String getLocalReceiptsListItemContent(String screenListContent) {
        switch (screenListContent) {
            case "ClaimOptionsReceipts":
                return "ClaimOptionLocalReceipt";
            case "DashboardExpenseFormReceipts":
                return "DashboardExpenseFormLocalReceipt";
            case "ExpenseOptionsReceipts":
                return "ExpenseOptionLocalReceipt";
            case "IdentityDocuments":
                return "LocalIdvDocument";
            default:
                return null;
        }
    }

    /**
     * Collects Submit and SubmitAfterConfirmation actions in screen order. The returned list is
     * new and mutable, which addActionsAsListItems needs when it appends the close actions to it.
     */
    private static List<Action> getSubmitActions(Screen screen) {
        List<Action> actions = new ArrayList<>();
        for(Action action : screen.actions) {
            if( action.behavior.equalsIgnoreCase(ACTION_BEHAVIOR_SUBMIT) || action.behavior.equalsIgnoreCase(ACTION_BEHAVIOR_SUBMIT_AFTER_CONFIRMATION)) actions.add(action);
        }
        return  actions;
    }

    /**
     * The list is rebuilt on every call, and a content must equal an entry exactly: ClaimOptions
     * is submittable, but claimoptions is not.
     */
    private static ArrayList<String> getSubmittableAsFormScreenContents() {
        ArrayList<String> screenContents = new ArrayList<>();

        screenContents.add("ClaimOptions");
        screenContents.add("ExpenseOptions");
        screenContents.add("DashboardExpenseForm");
        screenContents.add("ExpenseOptionsUpdate");
        screenContents.add("LoginInformationOptions");
        screenContents.add("SecurityQuestionsOptions");
        screenContents.add("ElevatePermissionsOptions");
        screenContents.add("HsaDistributionOptions");
        screenContents.add("HsaContributionOptions");
        screenContents.add("ForgotPasswordForms");
        screenContents.add("ForgotUsernameForms");
        screenContents.add("RsaSecurityChallengeOptions");
        screenContents.add("PayeeForm");
        screenContents.add("DashboardExpensePayEobForm");
        screenContents.add("DashboardExpensePayEobSummary");
        screenContents.add("ScanAnEligibleExpense");

        return screenContents;
    }

    /**
     * Returns null when there is no upload list or its items are null. Otherwise it returns the
     * file slots of items with a local receipt content, which may be an empty list.
     */
    public static List<FileSlotManager.FileSlot> getUploadReceiptsListLocalReceiptFileSlots(Screen screen) {
        ScreenList screenList = ResourceQuery.getFirstUploadReceiptsList(screen.lists);
        if (screenList == null || screenList.listItems == null) {
            return null;
        }

        List<ListItem> localReceiptsListItems = ResourceQuery.getLocalReceiptsListItems(screenList.listItems);

        return getFileSlots(localReceiptsListItems);
    }

    /**
     * A null string stays null instead of being passed to Uri.parse.
     */
    public static Uri parseUri(String uri) {
        return uri != null ? Uri.parse(uri) : null;
    }

    /**
     * Removes the first attached-receipt item only when hasAttachedReceipt is false; a screen
     * without an upload list is left unchanged.
     */
    public static void removeClaimOptionHasAttachedReceiptListItemIfNecessary(List<ScreenList> screenLists, boolean hasAttachedReceipt) {
        ScreenList screenList = ResourceQuery.getFirstUploadReceiptsList(screenLists);
        if (screenList == null) {
            return;
        }
        if (!hasAttachedReceipt) {
            ResourceQuery.removeFirstUploadReceiptListItem(screenList.listItems);
        }
    }

    /**
     * Removes the given item by equality, then clears the flag if no local image items remain. For
     * example, removing the only ExpenseOptionLocalReceipt sets the flag to false, while a
     * remaining local item leaves the flag unchanged.
     */
    public static void removeLinkedResourceListItem(Screen screen, ListItem listItem) {
        ScreenList receiptsListItemListSeekingLinkedResources = ResourceQuery.getFirstUploadReceiptsList(screen.lists);
        if (receiptsListItemListSeekingLinkedResources == null) {
            return;
        }
        receiptsListItemListSeekingLinkedResources.listItems.remove(listItem);
        List<ListItem> localReceiptsListItems = ResourceQuery.getLocalReceiptsListItems(receiptsListItemListSeekingLinkedResources.listItems);
        if (localReceiptsListItems.size() == 0) {
            ResourceQuery.getFirstUploadReceiptListItem(receiptsListItemListSeekingLinkedResources.listItems).input.linkedResource.hasAtLeastOneLinkedResource = false;
        }
    }

    /**
     * Only ever raises the flag. If the flag is false and the list holds any
     * DashboardExpenseReceipt item, it becomes true; a flag that is already true is never cleared
     * here.
     */
    public static void setHasAttachedReceiptListItemHasAtLeastOneAttachedReceipt(List<ScreenList> screenLists) {
        ScreenList screenList = ResourceQuery.getFirstUploadReceiptsList(screenLists);
        if (screenList == null) {
            return;
        }

        ListItem listItem = ResourceQuery.getFirstUploadReceiptListItem(screenList.listItems);
        if (listItem == null) {
            return;
        }

        if (!listItem.input.linkedResource.hasAtLeastOneLinkedResource) {
            List<ListItem> receiptListItems = ResourceQuery.getReceiptsListItems(screenList.listItems);
            listItem.input.linkedResource.hasAtLeastOneLinkedResource = !receiptListItems.isEmpty();
        }
    }

    /**
     * Hands the same two map objects and header value to each item in the list.
     */
    private static void setListItemsBehaviors(List<ListItem> listItems, Map<ListItemOnClickBehaviorType, IListItemOnClickBehavior> listItemOnClickBehaviorTypeToBehaviorMap, Map<OnFocusChangeListenerType, View.OnFocusChangeListener> onFocusChangeListenerTypeToListenerMap, String communicationLh1AcceptHeaderScreen) {
        for (ListItem listItem : listItems) {
            listItem.setListItemOnClickBehaviorTypeToBehaviorMap(listItemOnClickBehaviorTypeToBehaviorMap);
            listItem.setOnFocusChangeListenerTypeToListenerMap(onFocusChangeListenerTypeToListenerMap);
            listItem.setCommunicationLh1AcceptHeaderScreen(communicationLh1AcceptHeaderScreen);
        }
    }

    /**
     * Covers every item of every list; each list's listItems must be non-null.
     */
    public static void setListsBehaviors(List<ScreenList> lists, Map<ListItemOnClickBehaviorType, IListItemOnClickBehavior> listItemOnClickBehaviorTypeToBehaviorMap, Map<OnFocusChangeListenerType, View.OnFocusChangeListener> onFocusChangeListenerTypeToListenerMap, String communicationLh1AcceptHeaderScreen) {
        for (ScreenList list : lists) {
            setListItemsBehaviors(list.listItems, listItemOnClickBehaviorTypeToBehaviorMap, onFocusChangeListenerTypeToListenerMap, communicationLh1AcceptHeaderScreen);
        }
    }

    /**
     * For each reason, the message goes to the first item whose content equals reason.content. It
     * is also recorded under that content in the claim-amount item's error map, and that item is
     * told to show its message. A reason that matches no item still reaches the claim-amount item
     * when one exists, and null reasons does nothing.
     */
    public static void setValidationFailureReasons(Screen screen, List<Reason> reasons) {
        if (reasons == null) {
            return;
        }
        for (Reason reason : reasons) {
            ListItem reasonListItem = ResourceQuery.getFirstListItem(reason.content, screen);
            if (reasonListItem != null) {
                reasonListItem.setServiceValidationResult(reason.message);
            }
            // Looked up again for each reason, so when the claim-amount item exists it collects
            // the errors of every reason.
            ListItem claimAmountListItem = ResourceQuery.getFirstListItem("ClaimOptionClaimAmountByExpense", screen);
            if (claimAmountListItem != null)
            {
                claimAmountListItem.serverValidationErrors.put(reason.content, reason.message);
                claimAmountListItem.setShouldShowValidationErrorMessage(true);
            }
        }
    }
}
