/*
 * Maps a List element of a screen: its content and its list items. The item list starts empty, so
 * a list built in code with no items iterates as empty rather than null.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

@Root(name = "List")
public class ScreenList {
    @Element(name = "Content", required = false)
    public String content;
    @ElementList(name = "ListItems", required = false)
    public List<ListItem> listItems = new ArrayList<>();
}
