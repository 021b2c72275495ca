/*
 * Carries an agreement the service returns as XML, mapped by Simple XML. Each element is optional,
 * so any element the reply leaves out stays null, including the Base64 image and the submit
 * address.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.agreement;

import org.simpleframework.xml.Element;

/**
 * An agreement the user reads and accepts.
 */
public class AgreementDto {
    @Element(name = "AnalyticsScreenName", required = false)
    public String analyticsScreenName;
    @Element(name = "Header", required = false)
    public String header;
    @Element(name = "Text", required = false)
    public String text;
    @Element(name = "AgreementAsImageAsBase64String", required = false)
    public String agreementAsImageAsBase64String;
    @Element(name = "SubmitUri", required = false)
    public String submitUri;
}
