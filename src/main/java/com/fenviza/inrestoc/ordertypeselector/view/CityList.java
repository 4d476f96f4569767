/*
 * Holds one restaurant's name, city, id, delivery addresses, two flags and delivery groups; the
 * constructor stores the given lists themselves, so later changes to them show through here.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import com.fenviza.inrestoc.ordertypeselector.controller.DeliveryGroup;

import java.util.ArrayList;

public class CityList {
    public String restName;
    public String restCity;
    public String restId;
    public boolean mdaCheck = false;
    public boolean dcCheck = false;
    public ArrayList<DeliveryGroup> deliveryGroups ;
    public ArrayList<String> deliveryAddresses;
    public CityList(String restaurantName, String restaurantCity, String restaurantId, ArrayList<String> deliveryAddresses, boolean mda, boolean dc, ArrayList<DeliveryGroup> deliveryGroups){
        this.restName = restaurantName;
        this.restCity = restaurantCity;
        this.restId = restaurantId;
        this.deliveryAddresses = deliveryAddresses;
        mdaCheck = mda;
        dcCheck = dc;
        this.deliveryGroups = deliveryGroups;
    }
}
