/*
 * Maps an Action element of the service's XML onto three optional strings, and lets client code
 * attach click listeners to it.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import android.content.DialogInterface;
import android.view.View;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A screen action; its listeners are client state.
 */
@Root(name = "Action")
public class Action {
    @Element(name = "Behavior", required = false)
    public String behavior;
    @Element(name = "Name", required = false)
    public String name;
    @Element(name = "Uri", required = false)
    public String uri;

    /**
     * These have no Simple XML annotation, so parsing never fills them; they stay null until
     * client code sets them.
     */
    public View.OnClickListener onClickListener;
    public DialogInterface.OnClickListener onDialogInterfaceClickListener;
}
