/*
 * Serializable record of one chosen customization option: id, unit cost, quantity, name and the id
 * of the customization it belongs to.
 */
package com.fenviza.inrestoc.menu.view;

import java.io.Serializable;

public class MenuCustItem implements Serializable {
    public String mId;
    public double cost;
    public int quantity;
    public String name, mParentID;

    public MenuCustItem(String id, double itemCost, int itemQuantity, String itemName, String parentId){
        mId = id;
        cost = itemCost;
        quantity = itemQuantity;
        name = itemName;
        mParentID = parentId;
    }
}
