/*
 * Holds one order line like OrderItems, without add-ons or customizations but with a sethyphen
 * flag; the constructor again takes cost after menuItem.
 */
package com.fenviza.inrestoc.order.view;

import java.io.Serializable;

public class RefinedOrderItems implements Serializable
{
	public double cost;
	public String _id;
	public String menuItem;
	public int quantity;
	public int itemId;
	public boolean sethyphen;

	public RefinedOrderItems(String _id, String menuItem, double cost, int quantity , int itemId, boolean sethyphen)
	{
		this._id = _id;
		this.menuItem = menuItem;
		this.quantity = quantity;
		this.itemId = itemId;
		this.cost = cost;
		this.sethyphen = sethyphen;
	}
}
