package com.belsavik.mobilebenefits.webservice.datacontract.debitcard;

import org.simpleframework.xml.Element;

import java.io.Serializable;

/**
 * Postal address the service ships a replacement card to.
 */
public class AddressDto implements Serializable {
    private static final long serialVersionUID = 1L;
    @Element(name = "Line1")
    public String line1;
    @Element(name = "City")
    public String city;
    @Element(name = "PostalCode")
    public String postalCode;
}
