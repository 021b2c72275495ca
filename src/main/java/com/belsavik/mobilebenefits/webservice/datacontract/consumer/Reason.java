package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Why the service refused a posted value: the content of the item and the message.
 */
@Root(name = "Reason")
public class Reason {
    @Element(name = "Content", required = false)
    public String content;
    @Element(name = "Message", required = false)
    public String message;
}
