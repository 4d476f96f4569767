package com.fenviza.inrestoc.cart.view;

/**
 * Value holder filled from a coupon response. All amounts are ints, so no fractional values can be
 * stored.
 */
public class Coupon {
	public int value;//discount value
	public int type;//type of discount
	public int minAmount;//min amount of order for applying the coupon
	public int maxAmount;//max discount that can be availed
	public String msg;//coupon code status
	public int status;//coupon response status
			
	public Coupon(int value, int type, int minAmount, int maxAmount, String msg, int status){
		this.value = value;
		this.type = type;
		this.minAmount = minAmount;
		this.maxAmount = maxAmount;
		this.msg = msg;
		this.status = status;
	}

}
