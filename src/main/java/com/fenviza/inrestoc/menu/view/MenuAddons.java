/*
 * Serializable record of one addon option: id, name, cost, quantity, category name, and addonsMin
 * and addonsMax. The constructor stores all seven values unchecked and takes cost and quantity
 * before name, unlike the field order.
 */
package com.fenviza.inrestoc.menu.view;

import java.io.Serializable;

public class MenuAddons implements Serializable {
    public String mId;
    public String categoryName;
    public String name;
    public double cost;
    public int quantity;
    public int addonsMin;
    public int addonsMax;

    public MenuAddons(String mId, double cost, int quantity, String name, String categoryName, int addonsMin, int addonsMax){
        this.mId = mId;
        this.cost = cost;
        this.quantity = quantity;
        this.name = name;
        this.categoryName = categoryName;
        this.addonsMin = addonsMin;
        this.addonsMax = addonsMax;
    }
}
