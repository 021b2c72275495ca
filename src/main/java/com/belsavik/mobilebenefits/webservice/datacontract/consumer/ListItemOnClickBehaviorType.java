/*
 * Keys for a list item's click behaviours; Navigate is the only one.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

public enum ListItemOnClickBehaviorType {
    Navigate
}
