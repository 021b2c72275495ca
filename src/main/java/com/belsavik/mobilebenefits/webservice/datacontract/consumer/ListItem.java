package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import android.view.View;

import com.belsavik.mobilebenefits.util.FileSlotManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An item of a screen list. Listeners, the file slot, the behaviour maps and validation results
 * are client state, not part of the XML.
 */
@Root(name = "ListItem")
public class ListItem {
    @Element(name = "Content", required = false)
    public String content;
    @Element(name = "Style", required = false)
    public String style;
    @Element(name = "Uri", required = false)
    public String uri;
    @ElementList(name = "Lines", required = false)
    public List<Line> lines = new ArrayList<>();
    @Element(name = "Input", required = false)
    public Input input;

    /**
     * The action buttons; set only on the item that ResourceHelper adds for the screen's actions.
     */
    public List<Action> Actions;
    /**
     * Service messages keyed by reason content.
     */
    public Map<String, String> serverValidationErrors = new HashMap<>();

    private FileSlotManager.FileSlot fileSlot;
    private String serviceValidationResult;
    private boolean shouldShowValidationErrorMessage;
    private String communicationLh1AcceptHeaderScreen;
    private Map<ListItemOnClickBehaviorType, IListItemOnClickBehavior> listItemOnClickBehaviorTypeToBehaviorMap = new HashMap<>();
    private Map<OnFocusChangeListenerType, View.OnFocusChangeListener> onFocusChangeListenerTypeToListenerMap = new HashMap<>();

    /**
     * An item for an image held locally in a file slot, named by one line.
     */
    public static ListItem CreateLocalImageListItem(String name, String mimeType, FileSlotManager.FileSlot fileSlot, String content, String style) {
        ListItem listItem = new ListItem();
        Line line = new Line();
        line.name = name;
        line.style = mimeType;
        listItem.lines.add(line);
        listItem.fileSlot = fileSlot;
        listItem.content = content;
        listItem.style = style;
        return listItem;
    }

    public FileSlotManager.FileSlot getFileSlot() {
        return fileSlot;
    }

    public void setServiceValidationResult(String message) {
        serviceValidationResult = message;
    }

    public void setShouldShowValidationErrorMessage(boolean shouldShow) {
        shouldShowValidationErrorMessage = shouldShow;
    }

    /**
     * The service's message for this item, else the first of the messages it holds by reason when
     * they are to be shown, else null.
     */
    public String getValidationMessage() {
        if (serviceValidationResult != null) {
            return serviceValidationResult;
        }
        return shouldShowValidationErrorMessage && !serverValidationErrors.isEmpty() ?
                serverValidationErrors.values().iterator().next() : null;
    }

    public Map<ListItemOnClickBehaviorType, IListItemOnClickBehavior> getListItemOnClickBehaviorTypeToBehaviorMap() {
        return listItemOnClickBehaviorTypeToBehaviorMap;
    }

    public void setListItemOnClickBehaviorTypeToBehaviorMap(Map<ListItemOnClickBehaviorType, IListItemOnClickBehavior> map) {
        listItemOnClickBehaviorTypeToBehaviorMap = map;
    }

    public void setOnFocusChangeListenerTypeToListenerMap(Map<OnFocusChangeListenerType, View.OnFocusChangeListener> map) {
        onFocusChangeListenerTypeToListenerMap = map;
    }

    public void setCommunicationLh1AcceptHeaderScreen(String communicationLh1AcceptHeaderScreen) {
        this.communicationLh1AcceptHeaderScreen = communicationLh1AcceptHeaderScreen;
    }
}
