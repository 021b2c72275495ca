package com.belsavik.mobilebenefits.webservice.datacontract.hsa;

import org.simpleframework.xml.Element;

/**
 * The HSA disclaimers rendered as one image.
 */
public class HsaTransactionDisclaimersImageDto {
    @Element(name = "DisclaimerItemsAsImageAsBase64String", required = false)
    public String disclaimerItemsAsImageAsBase64String;
}
