package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Files an input takes, posted one by one to the URI.
 */
@Root(name = "LinkedResource")
public class LinkedResource {
    @Element(name = "Uri", required = false)
    public String uri;
    @Element(name = "HasAtLeastOneLinkedResource", required = false)
    public boolean hasAtLeastOneLinkedResource;
}
