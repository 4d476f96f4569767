/*
 * Holds one tax line with its name, amount, percent and id; orderID is not a constructor argument,
 * so it stays null until setOrderID is called.
 */
package com.fenviza.inrestoc.order.view;

import java.io.Serializable;

public class Taxes implements Serializable
{
	public double amount;
	public String name;
	public double percent;
	public String _id;
	public String orderID;

	public Taxes(String name, double amount, double percent, String _id)
	{
		this.name = name;
		this.amount = amount;
		this.percent = percent;
		this._id = _id;
	}

	public String getOrderID()
	{
		return orderID;
	}

	public void setOrderID(String orderID)
	{
		this.orderID = orderID;
	}
}
