/*
 * Unit tests of the screen model helpers, mostly built on one parsed claim screen with two lists
 * (receipts, then fields), four actions and a Help menu item. They check how ResourceHelper turns
 * actions into a single button row, adds and removes locally picked files as linked-resource
 * items, spreads server validation reasons onto list items and rewrites an item for paging, and
 * how ResourceQuery finds lists, items, lines and menu URIs. Every test that edits a screen reads
 * a fresh copy through claim(), so no test sees another's changes; a last test checks that
 * lost-or-stolen card details bind from their XML.
 */
package com.belsavik.mobilebenefits.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.belsavik.mobilebenefits.activity.HomeActivity;
import com.belsavik.mobilebenefits.listener.CloseFormOnClickListener;
import com.belsavik.mobilebenefits.listener.SubmitFormOnClickListener;
import com.belsavik.mobilebenefits.util.FileSlotManager;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItemOnClickBehaviorType;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Reason;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.debitcard.LostStolenDetailsDto;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {
    /**
     * The receipts list's only item has an empty LinkedResource input, which the upload tests rely
     * on; the fields list holds the amount, with a line named Amount, and a Link-styled date item.
     * The actions are Cancel, a lower-case ok, SubmitAfterConfirmation and Submit, so indexes 0 to
     * 3 in the tests refer to them in that order.
     */
    private static final String CLAIM = "<Screen><Content>ClaimOptions</Content><Lists>"
            + "<List><Content>ClaimOptionsReceipts</Content><ListItems>"
            + "<ListItem><Content>ClaimOptionHasAttachedReceipt</Content><Input><LinkedResource/></Input></ListItem></ListItems></List>"
            + "<List><Content>ClaimOptionsFields</Content><ListItems>"
            + "<ListItem><Content>ClaimOptionClaimAmountByExpense</Content><Lines><Line><Name>Amount</Name></Line></Lines><Input/></ListItem>"
            + "<ListItem><Content>ClaimOptionDate</Content><Style>Link</Style><Uri>/Screens/Date</Uri><Input/></ListItem></ListItems></List></Lists>"
            + "<Actions><Action><Behavior>Cancel</Behavior></Action><Action><Behavior>ok</Behavior></Action>"
            + "<Action><Behavior>SubmitAfterConfirmation</Behavior></Action><Action><Behavior>Submit</Behavior></Action></Actions>"
            + "<MenuItems><MenuItem><Behavior>Help</Behavior><Uri>/Screens/Help</Uri></MenuItem></MenuItems></Screen>";

    /**
     * false turns off strict mode, so XML elements the target class does not declare are skipped
     * rather than failing the read.
     */
    private static <T> T read(Class<T> type, String xml) throws Exception {
        return new Persister().read(type, xml, false);
    }

    /**
     * Parses a new Screen on every call, so a test may change the result freely.
     */
    private static Screen claim() throws Exception {
        return read(Screen.class, CLAIM);
    }

    @Test
    public void actionsBecomeOneButtonItemOnTheLastList() throws Exception {
        Screen screen = claim();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).get();
        // Called twice to show the call is idempotent: the second call must not add another row,
        // leaving the fields list at 2 items plus one action row, 3 in all.
        ResourceHelper.addActionsAsListItems(screen, () -> new SubmitFormOnClickListener(activity), () -> new CloseFormOnClickListener(activity));
        ResourceHelper.addActionsAsListItems(screen, () -> new SubmitFormOnClickListener(activity), () -> new CloseFormOnClickListener(activity));
        List<ListItem> items = screen.lists.get(1).listItems;
        assertEquals(3, items.size());
        ListItem actionItem = items.get(2);
        // The row holds SubmitAfterConfirmation and Submit first, then ok, and leaves Cancel out;
        // this order differs from the XML, where ok comes second.
        assertEquals(Arrays.asList(screen.actions.get(2), screen.actions.get(3), screen.actions.get(1)), actionItem.Actions);
        // The confirming action gets only a dialog listener and no view click listener, while
        // Submit gets the submit listener, ok the close listener and Cancel none.
        assertTrue(screen.actions.get(2).onDialogInterfaceClickListener instanceof SubmitFormOnClickListener);
        assertNull(screen.actions.get(2).onClickListener);
        assertTrue(screen.actions.get(3).onClickListener instanceof SubmitFormOnClickListener);
        assertTrue(screen.actions.get(1).onClickListener instanceof CloseFormOnClickListener);
        assertNull(screen.actions.get(0).onClickListener);

        // With only Cancel left and null listener factories, a further call must keep the existing
        // row object in place.
        screen.actions = screen.actions.subList(0, 1);
        ResourceHelper.addActionsAsListItems(screen, null, null);
        assertSame(actionItem, items.get(2));

        screen = claim();
        // A null item list on the last list is accepted: the helper creates it and the action row
        // becomes its only item.
        screen.lists.get(1).listItems = null;
        ResourceHelper.addActionsAsListItems(screen, () -> new SubmitFormOnClickListener(activity), () -> new CloseFormOnClickListener(activity));
        assertEquals(1, screen.lists.get(1).listItems.size());
    }

    @Test
    public void localImagesGoBeforeTheActionItemAndSetTheLinkedResourceFlag() throws Exception {
        Screen screen = claim();
        ScreenList uploads = screen.lists.get(0);
        // An action row with no actions is appended so the test can check that new file items are
        // inserted ahead of it.
        ListItem actionItem = new ListItem();
        actionItem.Actions = Collections.emptyList();
        uploads.listItems.add(actionItem);
        // A real slot is reserved so the slot reported back by
        // getUploadReceiptsListLocalReceiptFileSlots can be compared with it.
        FileSlotManager.FileSlot slot = FileSlotManager.forContext(RuntimeEnvironment.getApplication()).reserve();
        ResourceHelper.addLinkedResourceListItem(screen, slot);
        // The local receipt item lands at index 1 and the organizer item for /Receipts/7 at index
        // 2, ahead of the action row, now at 3, while the flag item stays at 0.
        ResourceHelper.addReceiptOrganizerLinkedResourceListItem(screen, slot, Uri.parse("/Receipts/7"));

        assertEquals("ClaimOptionLocalReceipt", uploads.listItems.get(1).content);
        assertEquals("Mobile Receipt", ResourceQuery.getFirstLineName(uploads.listItems.get(1)));
        assertEquals("/Receipts/7", uploads.listItems.get(2).uri);
        assertSame(actionItem, uploads.listItems.get(3));
        // Adding a local file sets the flag on the first item's linked resource, and the form
        // built from the screen reports it as the string true.
        assertTrue(uploads.listItems.get(0).input.linkedResource.hasAtLeastOneLinkedResource);
        assertEquals(Collections.singletonList(slot), ResourceHelper.getUploadReceiptsListLocalReceiptFileSlots(screen));
        assertEquals("true", screen.getScreenAsForm().fields.get("ClaimOptionHasAttachedReceipt"));

        // The flag is false after removing the local item, even though the receipt-organizer item
        // is still in the list.
        ResourceHelper.removeLinkedResourceListItem(screen, uploads.listItems.get(1));
        assertFalse(uploads.listItems.get(0).input.linkedResource.hasAtLeastOneLinkedResource);
        ResourceHelper.removeClaimOptionHasAttachedReceiptListItemIfNecessary(screen.lists, false);
        assertNull(ResourceQuery.getFirstUploadReceiptListItem(uploads.listItems));
    }

    @Test
    public void identityDocumentsAreLabelledAsDocuments() throws Exception {
        // Renaming the screen content, the first list and the flag item turns the claim screen
        // into the identity-document screen; the first replace already turns ClaimOptionsReceipts
        // into UploadIdvDocumentsReceipts, which is the string the second replace looks for.
        Screen screen = read(Screen.class, CLAIM.replace("ClaimOptions", "UploadIdvDocuments")
                .replace("UploadIdvDocumentsReceipts", "IdentityDocuments").replace("ClaimOptionHasAttachedReceipt", "UploadIdvDocument"));
        // A null slot is accepted; the item is still added at index 1, labelled as a document
        // rather than a receipt.
        ResourceHelper.addLinkedResourceListItem(screen, null);
        ListItem document = screen.lists.get(0).listItems.get(1);
        assertEquals("LocalIdvDocument", document.content);
        assertEquals("Mobile Document", ResourceQuery.getFirstLineName(document));
    }

    @Test
    public void reasonsMarkTheirItemAndAreKeptOnTheClaimAmount() throws Exception {
        Screen screen = claim();
        Reason date = new Reason();
        date.content = "ClaimOptionDate";
        date.message = "Date is required.";
        // A null reason list must leave the screen with no validation message.
        ResourceHelper.setValidationFailureReasons(screen, null);
        assertNull(screen.getInputValidationErrorMessage());
        // The reason names the date item, yet the claim amount item must also keep it under the
        // date's content key and show it as its own message, as the date item does.
        ResourceHelper.setValidationFailureReasons(screen, Collections.singletonList(date));
        ListItem amount = ResourceQuery.getFirstListItem("ClaimOptionClaimAmountByExpense", screen);
        assertEquals("Date is required.", amount.serverValidationErrors.get("ClaimOptionDate"));
        assertEquals("Date is required.", amount.getValidationMessage());
        assertEquals("Date is required.", ResourceQuery.getFirstListItem("ClaimOptionDate", screen).getValidationMessage());
    }

    @Test
    public void screenRulesAndLookUps() throws Exception {
        Screen screen = claim();
        assertTrue(ResourceHelper.getIsScreenSubmittableAsForm(screen));
        // A null screen is reported as not submittable rather than raising an error.
        assertFalse(ResourceHelper.getIsScreenSubmittableAsForm(null));
        assertFalse(ResourceQuery.getShouldScreenLogoutOnBackPressed(screen));
        // Changing the content string alone flips these rules: the claim screen does not log out
        // on back, Agreements does, and DashboardExpensePayEobSummary navigates home.
        screen.content = "Agreements";
        assertTrue(ResourceQuery.getShouldScreenLogoutOnBackPressed(screen));
        screen.content = "DashboardExpensePayEobSummary";
        assertTrue(ResourceQuery.getShouldScreenNavigateToHome(screen));
        assertEquals("/Screens/Help", ResourceQuery.getMenuItemUri(screen, "Help"));
        // A menu behaviour the screen does not have gives null.
        assertNull(ResourceQuery.getMenuItemUri(screen, "Logout"));
        assertSame(screen.lists.get(1), ResourceQuery.getFirstList("ClaimOptionsFields", screen));
        // Here Link matches the style of the date item, so the fields list is the one returned.
        assertSame(screen.lists.get(1), ResourceQuery.getFirstListContainingListItem("Link", screen.lists));
        // Content names are tried in order; x matches nothing, so the amount item is returned.
        ListItem amount = ResourceQuery.getFirstListItemByContent(Arrays.asList("x", "ClaimOptionClaimAmountByExpense"), screen);
        assertNotNull(ResourceQuery.getFirstLineByName(amount, "Amount"));
        assertEquals(2, ResourceQuery.getLists(Arrays.asList("ClaimOptionsFields", "ClaimOptionsReceipts"), screen.lists).size());

        // Gives Navigate to the items of the lists, with Header as the last argument; the amount
        // item must end with exactly one behaviour entry.
        ResourceHelper.setListsBehaviors(screen.lists, new HashMap<>(Collections.singletonMap(ListItemOnClickBehaviorType.Navigate, item -> { })), null, "Header");
        assertEquals(1, amount.getListItemOnClickBehaviorTypeToBehaviorMap().size());
        // Turning the item into a next-page loader drops its URI, sets its first line's image tag
        // to Loading and clears the behaviours set above.
        ResourceHelper.convertToNextPageLoadingListItem(amount, "More");
        assertNull(amount.uri);
        assertEquals("Loading", amount.lines.get(0).valueImageTag);
        assertTrue(amount.getListItemOnClickBehaviorTypeToBehaviorMap().isEmpty());
    }

    @Test
    public void lostStolenDetailsAreReadFromTheServicesXml() throws Exception {
        // The reply nests a shipping address and a debit card inside the details; one field at the
        // top level and one from each nested element is checked.
        LostStolenDetailsDto details = read(LostStolenDetailsDto.class, "<LostStolenDetails><AnalyticsScreenName>Lost</AnalyticsScreenName>"
                + "<FraudMessage>f</FraudMessage><AddressMessage>a</AddressMessage><ConfirmationMessage>c</ConfirmationMessage>"
                + "<IssuanceFee>$5.00</IssuanceFee><ShippingAddress><Line1>1 Main St</Line1><City>Boise</City><PostalCode>83702</PostalCode>"
                + "</ShippingAddress><DebitCard><CardholderName>Ann</CardholderName><LastFourDigits>1234</LastFourDigits></DebitCard></LostStolenDetails>");
        assertEquals("$5.00", details.issuanceFee);
        assertEquals("Boise", details.shippingAddress.city);
        assertEquals("1234", details.debitCard.lastFourDigits);
    }
}
