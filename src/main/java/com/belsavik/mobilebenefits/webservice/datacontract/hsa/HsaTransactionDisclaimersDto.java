/*
 * Carries the HSA disclaimers as HTML, optionally also as an image in a nested element, with the
 * screen name for analytics and the URL to submit to. Absent elements stay null.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.hsa;

import org.simpleframework.xml.Element;

/**
 * The disclaimers the user accepts before an HSA distribution or contribution.
 */
public class HsaTransactionDisclaimersDto {
    @Element(name = "AnalyticsScreenName", required = false)
    public String analyticsScreenName;
    @Element(name = "DisclaimersHtml", required = false)
    public String disclaimersHtml;
    @Element(name = "Image", required = false)
    public HsaTransactionDisclaimersImageDto hsaTransactionDisclaimersImageDto;
    @Element(name = "SubmitUrl", required = false)
    public String submitUrl;
}
