/*
 * Serializable value holder for one delivery address, filled from parsed server data and copied
 * column by column into the local address table.
 */
package com.fenviza.inrestoc.addnewdeliveryaddress.view;

import java.io.Serializable;

public class Address implements Serializable{

	String name;
	String pincode;
	String address;
	String landmark;
	String city;
	String state;
	String phoneNumber;
	String addressId;
	/**
	 * Plain int with no range check; it stays 0 until setSelected is called.
	 */
	int selected;
	
	/**
	 * The id accessors read and write addressId, and the phone accessors below use phoneNumber, so
	 * accessor names differ from field names.
	 */
	public String getId() {
		return addressId;
	}
	public void setId(String id) {
		this.addressId = id;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getLandmark() {
		return landmark;
	}
	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhno() {
		return phoneNumber;
	}
	public void setPhno(String phno) {
		this.phoneNumber = phno;
	}
	public String getPincode() {
		return pincode;
	}
	public void setPincode(String pincode) {
		this.pincode = pincode;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public int getSelected() {
		return selected;
	}
	public void setSelected(int selected) {
		this.selected = selected;
	}
	
}
