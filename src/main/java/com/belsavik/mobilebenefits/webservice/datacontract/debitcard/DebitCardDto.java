/*
 * Serializable record of a card's holder name and last four digits. Both elements are required, so
 * Simple XML rejects XML that lacks either one.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.debitcard;

import org.simpleframework.xml.Element;

import java.io.Serializable;

/**
 * The debit card reported lost or stolen.
 */
public class DebitCardDto implements Serializable {
    private static final long serialVersionUID = 1L;
    @Element(name = "CardholderName")
    public String cardholderName;
    @Element(name = "LastFourDigits")
    public String lastFourDigits;
}
