/*
 * Holds one weekday's ordering slots as two parallel lists of start and end times, each filled one
 * entry at a time.
 */
package com.fenviza.inrestoc.preorder;

import java.util.ArrayList;
import java.util.Date;

public class OrderTimeSlot implements ITimeSlot {
	private String day; 
	private int dayOfWeek = 0;
	private ArrayList<Date> fromTime;
	private ArrayList<Date> toTime;
	public OrderTimeSlot(String day) { 
		this.day = day;
		fromTime = new ArrayList<Date>();
		toTime = new ArrayList<Date>();
	}
	public void setDayOfWeek(int day) {
		this.dayOfWeek = day;
	}
	public void addFromTime(Date from) { 
		fromTime.add(from);
	}
	public void addToTime(Date to) {
		toTime.add(to);
	}
	
	/**
	 * Opening is the first start added and closing is the last end added; either is null when its
	 * list is empty.
	 */
	public Date getOpeningTime() {
		return (fromTime == null || fromTime.size() == 0) ? null : fromTime.get(0);
	}
	
	public Date getClosingTime() {
		return (toTime == null || toTime.size() == 0) ? null : toTime.get(toTime.size()-1);
	}
	
	/**
	 * These return the internal lists themselves, so a caller's changes affect this slot.
	 */
	public ArrayList<Date> getStartTimings(){ return fromTime;}
	public ArrayList<Date> getEndTimings(){ return toTime;}
}
