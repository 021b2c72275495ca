/*
 * Maps the service's ConsumerLoginResult XML: a status, a message and a success flag, an optional
 * link, the reasons for refused values, tokens and follow-up URIs. Callers read it through the
 * getters or through the public fields directly.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The service's reply to a post, and the envelope of a failed request.
 */
@Root(name = "ConsumerLoginResult")
public class ConsumerLoginResult {
    @Element(name = "Status", required = false)
    public String status;
    @Element(name = "Message", required = false)
    public String message;
    /**
     * A primitive, so it reads false whenever the element is absent.
     */
    @Element(name = "IsSuccessful", required = false)
    public boolean isSuccessful;
    @Element(name = "Link", required = false)
    public Link link;
    /**
     * Null rather than empty when the reply has no Reasons element.
     */
    @ElementList(name = "Reasons", required = false)
    public List<Reason> reasons;
    @Element(name = "IdpToken", required = false)
    public String idpToken;
    @Element(name = "IdpFingerprintToken", required = false)
    public String idpFingerprintToken;
    @Element(name = "LinkedResourceUriAsText", required = false)
    public String linkedResourceUriAsText;
    @Element(name = "FinalizeUri", required = false)
    public String finalizeUri;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean getIsSuccessful() {
        return isSuccessful;
    }

    /**
     * True only when a Link element arrived and carried a Uri, so callers need not check both for
     * null.
     */
    public boolean hasLinkUri() {
        return link != null && link.uri != null;
    }

    public String getFinalizeUri() {
        return finalizeUri;
    }
}
