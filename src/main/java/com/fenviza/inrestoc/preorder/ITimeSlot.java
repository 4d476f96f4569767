/*
 * Constants for time-slot handling: a date pattern ending in a literal Z, English weekday names,
 * and the words from and to.
 */
package com.fenviza.inrestoc.preorder;

public interface ITimeSlot {
	 String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	   String MONDAY = "Monday";
	   String TUESDAY = "Tuesday";
	   String WEDNESDAY = "Wednesday";
	   String THURSDAY = "Thursday";
	   String FRIDAY = "Friday";
	   String SATURDAY = "Saturday";
	   String SUNDAY = "Sunday";

	   /**
	    * WEEK starts with Sunday, so index Calendar.DAY_OF_WEEK minus one gives the matching day
	    * name.
	    */
	   String[] WEEK = { SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY,
	            FRIDAY, SATURDAY };

	   String FROM = "from";
	   String TO = "to";
}
