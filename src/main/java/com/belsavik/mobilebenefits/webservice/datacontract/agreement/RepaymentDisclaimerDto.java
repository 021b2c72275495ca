/*
 * Carries a repayment disclaimer read from the service's XML by Simple XML. Unlike the agreement
 * it has no header element, and each element is optional, so a missing one stays null.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.agreement;

import org.simpleframework.xml.Element;

/**
 * The disclaimer the user accepts before a repayment.
 */
public class RepaymentDisclaimerDto {
    @Element(name = "AnalyticsScreenName", required = false)
    public String analyticsScreenName;
    @Element(name = "Text", required = false)
    public String text;
    @Element(name = "DisclaimerAsImageAsBase64String", required = false)
    public String disclaimerAsImageAsBase64String;
    @Element(name = "SubmitUri", required = false)
    public String submitUri;
}
