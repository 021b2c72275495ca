/*
 * Maps a Line element of a list item, each field null when absent; ListItem's local image factory
 * stores a MIME type in its style.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Line")
public class Line {
    @Element(name = "Name", required = false)
    public String name;
    @Element(name = "Style", required = false)
    public String style;
    @Element(name = "ValueImageTag", required = false)
    public String valueImageTag;
}
