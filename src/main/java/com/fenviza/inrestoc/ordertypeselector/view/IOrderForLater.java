/*
 * Declares the two order-timing modes (0 for now, 1 for later), string keys used with them, and
 * callbacks for confirming a later date or choosing to order now.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import java.util.Date;

/**
 * Interface which handles preorder event
 * 
 */
public interface IOrderForLater {
	public static final int ORDER_NOW = 0;
	public static final int ORDER_FOR_LATER = 1;
	public static final String ORDER_FOR_LATER_STATUS = "orderForLater";
	public static final String TIME_SLOT = "timeSlotText";
	public static final String ORDER_FOR_LATER_DATA = "orderforlaterdate";
	public static final String BLANKET_TIME = "blankettime";

	public void onConfirmClicked(Date dateOfPreOrder);

	public void onOrderNowSelected();
}
