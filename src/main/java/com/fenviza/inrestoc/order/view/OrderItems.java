/*
 * Holds one ordered menu item with its cost, quantity, id numbers and the chosen add-ons and
 * customizations; the constructor copies each argument straight into a public field.
 */
package com.fenviza.inrestoc.order.view;

import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustomization;

import java.io.Serializable;

public class OrderItems implements Serializable
{
	public double cost;
	public String _id;
	public String menuItem;
	public int quantity;
	public int itemId;
	public MenuAddons[] addons;
	public MenuCustomization[] customizations;
	/**
	 * The arguments do not follow the field order: cost comes after menuItem, so check positions
	 * when calling.
	 */
	public OrderItems(String _id, String menuItem, double cost, int quantity , int itemId, MenuAddons[] addons, MenuCustomization[] customizations)
	{
		this._id = _id;
		this.menuItem = menuItem;
		this.quantity = quantity;
		this.itemId = itemId;
		this.cost = cost;
		this.addons = addons;
		this.customizations = customizations;
	}
}
