package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The value a list item takes from the user; required inputs must not be posted empty.
 */
@Root(name = "Input")
public class Input {
    @Element(name = "Value", required = false)
    public String value;
    @Element(name = "Required", required = false)
    public boolean required;
    @Element(name = "LinkedResource", required = false)
    public LinkedResource linkedResource;
}
