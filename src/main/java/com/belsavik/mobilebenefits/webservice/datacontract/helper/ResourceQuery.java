/*
 * Looks up lists, list items, lines and menu items of a Screen by their content, style, name or
 * behavior strings, and removes matching items. Single-string lookups wrap the value in a
 * one-element list and delegate to list-based overloads that use List.contains, so matching is
 * exact and case-sensitive. Fixed sets of content strings define the upload-receipt lists, the
 * attached-receipt, local-receipt and receipt items, and the screens that log out on back;
 * ResourceHelper depends on these sets matching the contents it assigns. First-match lookups
 * return the earliest match in list order or null, while plural lookups return a new list that may
 * be empty.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.helper;

import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Line;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.MenuItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;

import java.util.ArrayList;
import java.util.List;

public class ResourceQuery {
    /**
     * Calls equals on each line's name, so every line must have a non-null name. Returns null for
     * a null item, for null or empty lines, or when nothing matches.
     */
    public static Line getFirstLineByName(ListItem listItem, String lineContent){
        if(listItem != null && listItem.lines != null && listItem.lines.size() > 0) {
            for (Line line : listItem.lines) {
                if (line.name.equals(lineContent)) return line;
            }
        }
        return null;
    }

    /**
     * Gives only the first line's name, or null when there is no item or no lines.
     */
    public static String getFirstLineName(ListItem listItem) {
        if(listItem != null && listItem.lines != null && listItem.lines.size() > 0) return listItem.lines.get(0).name;
        return null;
    }

    public static ScreenList getFirstList(String listContent, Screen screen) {
        if(screen != null) return getFirstList(listContent, screen.lists);
        return null;
    }

    public static ScreenList getFirstList(String listContent, List<ScreenList> lists) {
        List<String> listContents = new ArrayList<>();
        listContents.add(listContent);
        return getFirstList(listContents, lists);
    }

    /**
     * Returns the first list, in the order of lists, whose content is in listContents. Returns
     * null when lists is null or nothing matches.
     */
    public static ScreenList getFirstList(List<String> listContents, List<ScreenList> lists){
        if(lists == null) return null;
        for(ScreenList list : lists) {
            if( listContents.contains(list.content) ) return list;
        }
        return null;
    }

    /**
     * Scans the lists in order and each list's items within it, stopping at the first item whose
     * style equals listItemStyle. Here lists and every list's listItems must be non-null.
     */
    public static ScreenList getFirstListContainingListItem(String listItemStyle, List<ScreenList> lists) {
        ScreenList targetList = null;
        for (ScreenList list : lists) {
            for (ListItem item : list.listItems) {
                if (listItemStyle.equals(item.style)) {
                    targetList = list;
                    break;
                }
            }
            if (targetList != null) break;
        }
        return targetList;
    }

    /**
     * The screen and its lists must be non-null; a list whose items are null is skipped.
     */
    public static ListItem getFirstListItem(String listItemContent, Screen screen) {
        return getFirstListItemFromList(listItemContent, screen.lists);
    }

    private static ListItem getFirstListItem(List<String> listItemContents, List<ListItem> listItems) {
        if(listItems == null) return null;
        for(ListItem listItem : listItems) {
            if( listItemContents.contains(listItem.content) ) return listItem;
        }
        return null;
    }

    /**
     * A null listItems gives null.
     */
    public static ListItem getFirstListItemByContent(String content, List<ListItem> listItems) {
        List<String> listItemContents = new ArrayList<>();
        listItemContents.add(content);
        return getFirstListItem(listItemContents, listItems);
    }


    /**
     * Unlike the single-content lookup by screen, this needs every list's listItems to be
     * non-null.
     */
    public static ListItem getFirstListItemByContent(List<String> listItemContents, Screen screen) {
        for(ScreenList screenList : screen.lists) {
            for (ListItem listItem : screenList.listItems) {
                if (listItemContents.contains(listItem.content)) return listItem;
            }
        }
        return null;
    }

    private static ListItem getFirstListItemByStyle(String style, List<ListItem> listItems) {
        if(listItems == null) return null;
        for(ListItem listItem : listItems) {
            if( style.equals(listItem.style) ) return listItem;
        }
        return null;
    }

    /**
     * Lists are searched in order, so a match in an earlier list wins over one with the same
     * content later on.
     */
    private static ListItem getFirstListItemFromList(String content, List<ScreenList> screenLists) {
        ListItem findListItem = null;
        for(ScreenList screenList : screenLists) {
            findListItem = getFirstListItemByContent(content, screenList.listItems);
            if (findListItem != null) return findListItem;
        }

        return null;
    }

    /**
     * Finds the attached-receipt item whose linked-resource flag ResourceHelper sets and clears.
     */
    public static ListItem getFirstUploadReceiptListItem(List<ListItem> listItems) {
        return getFirstListItem(getUploadReceiptsListItemContents(), listItems);
    }

    /**
     * ResourceHelper adds and removes local images only in the list returned here.
     */
    public static ScreenList getFirstUploadReceiptsList(List<ScreenList> lists) {
        return getFirstList(getUploadReceiptsListContents(), lists);
    }

    public static List<ListItem> getListItems(String content, Screen screen) {
        List<String> listItemContent = new ArrayList<>();
        listItemContent.add(content);

        return getListItems(listItemContent, screen);
    }

    /**
     * Joins the matches from every list of the screen, keeping list order; a null screen gives an
     * empty list.
     */
    private static List<ListItem> getListItems(List<String> listItemContents, Screen screen) {
        List<ListItem> listItems = new ArrayList<>();

        if(screen == null) return listItems;

        for(ScreenList screenList : screen.lists) {
            List<ListItem> receiptItemsScreenList = getListItems(listItemContents, screenList);
            listItems.addAll(receiptItemsScreenList);
        }

        return listItems;
    }

    private static List<ListItem> getListItems(List<String> listItemContents, ScreenList screenList) {
        List<ListItem> listItems = new ArrayList<>();

        if(screenList == null) return listItems;

        List<ListItem> receiptItemsScreenList = getListItems(listItemContents, screenList.listItems);
        listItems.addAll(receiptItemsScreenList);

        return listItems;
    }

    /**
     * Collects every match, not just the first; null listItems gives an empty list.
     */
    private static List<ListItem> getListItems(List<String> listItemContents, List<ListItem> listItems) {
        List<ListItem> foundListItems = new ArrayList<>();
        if(listItems == null) return foundListItems;

        for(ListItem listItem : listItems) {
            if( listItemContents.contains(listItem.content) ) foundListItems.add(listItem);
        }

        return foundListItems;
    }

    public static List<ScreenList> getLists(String listContent, List<ScreenList> screenLists) {
        List<String> listContents = new ArrayList<>();
        listContents.add(listContent);

        return getLists(listContents, screenLists);
    }

    /**
     * Returns every list whose content is in listContents, in order; null screenLists gives an
     * empty list.
     */
    public static List<ScreenList> getLists(List<String> listContents, List<ScreenList> screenLists) {
        List<ScreenList> foundScreenLists = new ArrayList<>();

        if(screenLists == null) return foundScreenLists;
        for(ScreenList screenList : screenLists) {
            if( listContents.contains(screenList.content) ) foundScreenLists.add(screenList);
        }

        return foundScreenLists;
    }

    /**
     * These must match the contents ResourceHelper.getLocalReceiptsListItemContent assigns. An
     * item added with any other content, such as ReceiptOrganizerReceipt, is not counted as a
     * local receipt.
     */
    private static List<String> getLocalReceiptsListItemContents() {
        List<String> localReceiptsListItemContents = new ArrayList<>();

        localReceiptsListItemContents.add("ClaimOptionLocalReceipt");
        localReceiptsListItemContents.add("DashboardExpenseFormLocalReceipt");
        localReceiptsListItemContents.add("ExpenseOptionLocalReceipt");
        localReceiptsListItemContents.add("LocalIdvDocument");

        return localReceiptsListItemContents;
    }

    public static List<ListItem> getLocalReceiptsListItems(List<ListItem> listItems) {
        return getListItems(getLocalReceiptsListItemContents(), listItems);
    }

    private static List<String> getLogoutOnBackPressedScreenContents() {
        List<String> logoutOnBackPressedScreenContents = new ArrayList<>();

        logoutOnBackPressedScreenContents.add("Agreements");

        return logoutOnBackPressedScreenContents;
    }

    /**
     * Returns the URI of the first menu item whose behavior equals the value exactly; each menu
     * item's behavior must be non-null.
     */
    public static String getMenuItemUri(Screen screen, String menuItemBehavior) {
        if (screen == null || screen.menuItems == null) {
            return null;
        }

        for (MenuItem menuItem : screen.menuItems) {
            if (menuItem.behavior.equals(menuItemBehavior)) {
                return menuItem.uri;
            }
        }

        return null;
    }

    /**
     * Only DashboardExpenseReceipt items count, and ResourceHelper uses them to raise the
     * attached-receipt flag.
     */
    private static List<String> getReceiptsListItemContents() {
        List<String> receiptsListItemContents = new ArrayList<>();

        receiptsListItemContents.add("DashboardExpenseReceipt");

        return receiptsListItemContents;
    }

    public static List<ListItem> getReceiptsListItems(List<ListItem> listItems) {
        return getListItems(getReceiptsListItemContents(), listItems);
    }

    /**
     * Only a screen with content Agreements returns true.
     */
    public static boolean getShouldScreenLogoutOnBackPressed(Screen screen) {
        return screen != null && getLogoutOnBackPressedScreenContents().contains(screen.content);
    }

    /**
     * Only a screen with content DashboardExpensePayEobSummary returns true.
     */
    public static boolean getShouldScreenNavigateToHome(Screen screen) {
        return screen != null && "DashboardExpensePayEobSummary".equals(screen.content);
    }

    /**
     * The order here sets no priority, because getFirstList walks the screen's lists and returns
     * the first one whose content is any of these.
     */
    private static List<String> getUploadReceiptsListContents() {
        List<String> uploadReceiptsListContents = new ArrayList<>();

        uploadReceiptsListContents.add("ClaimOptionsReceipts");
        uploadReceiptsListContents.add("DashboardExpenseFormReceipts");
        uploadReceiptsListContents.add("ExpenseOptionsReceipts");
        uploadReceiptsListContents.add("IdentityDocuments");

        return uploadReceiptsListContents;
    }

    /**
     * Items with any of these contents carry the linked-resource flag that ResourceHelper reads
     * and writes.
     */
    private static List<String> getUploadReceiptsListItemContents() {
        List<String> uploadReceiptsListItemContents = new ArrayList<>();

        uploadReceiptsListItemContents.add("ClaimOptionHasAttachedReceipt");
        uploadReceiptsListItemContents.add("DashboardExpenseFormHasAttachedReceipt");
        uploadReceiptsListItemContents.add("ExpenseOptionHasAttachedReceipt");
        uploadReceiptsListItemContents.add("UploadIdvDocument");

        return uploadReceiptsListItemContents;
    }

    /**
     * Removes the first matching item by equality; nothing happens when there is no match or the
     * list is null.
     */
    private static void removeFirstListItem(List<String> listItemContents, List<ListItem> listItems) {
        ListItem listItem = getFirstListItem(listItemContents, listItems);
        if (listItem != null) {
            listItems.remove(listItem);
        }
    }

    public static void removeFirstUploadReceiptListItem(List<ListItem> listItems) {
        removeFirstListItem(getUploadReceiptsListItemContents(), listItems);
    }

    /**
     * Removes the first item whose style equals the given style, which must be non-null because
     * equals is called on it.
     */
    public static void removeListItem(String style, List<ListItem> listItems) {
        ListItem listItem = getFirstListItemByStyle(style, listItems);
        if (listItem != null) {
            listItems.remove(listItem);
        }
    }
}
