package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A screen of the service: its lists of items, its actions and its menu items.
 */
@Root(name = "Screen")
public class Screen {
    @Element(name = "Content", required = false)
    public String content;
    @ElementList(name = "Lists", required = false)
    public List<ScreenList> lists;
    @ElementList(name = "Actions", required = false)
    public List<Action> actions;
    @ElementList(name = "MenuItems", required = false)
    public List<MenuItem> menuItems;

    /**
     * The value of every input on the screen, keyed by its item's content. An input that takes
     * linked resources posts whether it has at least one.
     */
    public Form getScreenAsForm() {
        Form form = new Form();
        if (lists == null) {
            return form;
        }
        for (ScreenList list : lists) {
            for (ListItem item : list.listItems) {
                if (item.input == null || item.content == null) {
                    continue;
                }
                String value = item.input.linkedResource != null ?
                        String.valueOf(item.input.linkedResource.hasAtLeastOneLinkedResource) : item.input.value;
                form.fields.put(item.content, value != null ? value : "");
            }
        }
        return form;
    }

    /**
     * The first validation message of the screen's items, or null when none has one.
     */
    public String getInputValidationErrorMessage() {
        if (lists == null) {
            return null;
        }
        for (ScreenList list : lists) {
            for (ListItem item : list.listItems) {
                if (item.getValidationMessage() != null) {
                    return item.getValidationMessage();
                }
            }
        }
        return null;
    }
}
