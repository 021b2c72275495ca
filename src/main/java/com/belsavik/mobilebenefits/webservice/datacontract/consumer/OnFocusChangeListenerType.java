/*
 * Keys for a list item's focus listeners; Input is the only one.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

public enum OnFocusChangeListenerType {
    Input
}
