/*
 * Pairs a label with a double amount, and defines shared constants: two int codes for MDA
 * placement and three string keys.
 */
package com.fenviza.inrestoc.menu.view;

public class Billing {
    public String name;
    public double value;

    public static final int MDA_ON_SUBTOTAL = 0, MDA_ON_TOTAL = 1;

    public static final String MDA_APPLY_ON ="mdaApplyOn", DISCOUNT = "discount", DELIVERY_COST = "deliveryCharge";

    public Billing(String name, double value){
        this.name = name;
        this.value = value;
    }
}
