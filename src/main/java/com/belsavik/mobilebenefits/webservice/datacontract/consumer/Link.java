/*
 * Maps a Link element: a target Uri and a screen title, each null when the reply omits it.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Link")
public class Link {
    @Element(name = "Uri", required = false)
    public String uri;
    @Element(name = "ScreenTitle", required = false)
    public String screenTitle;
}
