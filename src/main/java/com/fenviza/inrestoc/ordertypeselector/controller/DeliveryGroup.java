/*
 * Holds the amounts for one area. checkForMDAAndDC stores mda under MDA_COST, and dCharge and
 * dThreshold under DELIVERY_CHARGE and DELIVERY_THRESHOLD.
 */
package com.fenviza.inrestoc.ordertypeselector.controller;

public class DeliveryGroup
{
	public String area;
	public double mda;
	public double dCharge;
	public double dThreshold;

	public DeliveryGroup(String area, double mda, double dCharge, double dThreshold)
	{
		this.area = area;
		this.mda = mda;
		this.dCharge = dCharge;
		this.dThreshold = dThreshold;
	}
}
