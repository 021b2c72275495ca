/*
 * Holds screen text, an issuance fee, a shipping address and a debit card, each read from a named
 * XML element by the Simple XML framework; the class is Java-serializable.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.debitcard;

import org.simpleframework.xml.Element;

import java.io.Serializable;

public class LostStolenDetailsDto implements Serializable {
    private static final long serialVersionUID = 1L;
    @Element(name = "AnalyticsScreenName")
    public String analyticsScreenName;
    @Element(name = "FraudMessage")
    public String fraudMessage;
    @Element(name = "AddressMessage")
    public String addressMessage;
    @Element(name = "ConfirmationMessage")
    public String confirmationMessage;
    /**
     * The fee is kept as the text the service sends, and nothing here parses it as a number.
     */
    @Element(name = "IssuanceFee")
    public String issuanceFee;
    @Element(name = "ShippingAddress")
    public AddressDto shippingAddress;
    /**
     * <p>Type: {@link DebitCardDto}</p>
     */
    @Element(name = "DebitCard")
    public DebitCardDto debitCard;
}
