/*
 * Maps a MenuItem element: its behaviour and its target Uri, both optional strings that stay null
 * when absent.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "MenuItem")
public class MenuItem {
    @Element(name = "Behavior", required = false)
    public String behavior;
    @Element(name = "Uri", required = false)
    public String uri;
}
