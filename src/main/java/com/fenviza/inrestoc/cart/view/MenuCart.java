/*
 * Holds one cart line. The constructor sets the item text, id, unit cost and quantity. The minimum
 * quantity, POS codes, add-ons and customizations are set afterwards through setters or read
 * directly, since every field is public. Fields that are never set keep Java defaults: 0 for the
 * ints and null for the rest.
 */
package com.fenviza.inrestoc.cart.view;

import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustomization;

import java.io.Serializable;

/**
 * With Java serialization, every addon and customization held in the arrays must be serializable
 * too, or writing fails.
 */
public class MenuCart implements Serializable {
	public String title = null;
	public String description = null;
	public String menuId = null;
	public double cost;
	public int quantity, minQuantity;
	public int pos_idine_sitemCode;	
	public String pos_idine_uom;
	public String pos_itemId;
	public MenuAddons[] addons = null;
	public MenuCustomization[] customizations = null;
	
	/**
	 * Leaves minQuantity and pos_idine_sitemCode at 0 until their setters run.
	 */
	public MenuCart(String title, String description, String menuId, double cost, int quantity){
		this.title = title;
		this.description = description;
		this.menuId = menuId;
		this.cost = cost;
		this.quantity = quantity;
	}

	public void setPosIdineUom(String posIdineUom) {
		this.pos_idine_uom = posIdineUom;
	}
	
	public int getPosIdineSitemCode() {
		return pos_idine_sitemCode;
	}

	public void setPosIdineSitemCode(int posIdineSitemCode) {
		this.pos_idine_sitemCode = posIdineSitemCode;
	}

	public String getPos_idine_uom() {
		return pos_idine_uom;
	}

	public String getPos_itemId() {
		return pos_itemId;
	}

	public void setPos_itemId(String pos_itemId) {
		this.pos_itemId = pos_itemId;
	}

	public MenuAddons[] getAddons() {
		return addons;
	}

	public void setAddons(MenuAddons[] addons) {
		this.addons = addons;
	}

	public MenuCustomization[] getCustomizations() {
		return customizations;
	}

	public void setCustomizations(MenuCustomization[] customizations) {
		this.customizations = customizations;
	}

	public int getMinQuantity() {
		return minQuantity;
	}

	public void setMinQuantity(int minQuantity) {
		this.minQuantity = minQuantity;
	}
	
}
