package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

/**
 * What a click on a list item does.
 */
public interface IListItemOnClickBehavior {
    void onClick(ListItem listItem);
}
