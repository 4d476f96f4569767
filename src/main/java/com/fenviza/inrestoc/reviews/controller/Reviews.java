/*
 * Holds one customer review and turns raw values into display forms as they are set. The
 * registration timestamp becomes a relative label such as "3 days ago", and the overall rating is
 * rounded to one decimal place. Per-criterion ratings are kept as a list of maps that addRating
 * replaces as a whole.
 */
package com.fenviza.inrestoc.reviews.controller;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class Reviews {


    String customerName;

    private String m_id;
    private ArrayList<Map<String,Integer>> mMap = new ArrayList<Map<String,Integer>>();
    private double mOverAllRating;

    String reviewComments;
    private long mPhonenumber;
    private String mEmail;
    private String mRegTime;





    /**
     * Stores the given list itself, replacing the current list rather than adding to it.
     */
    public void addRating (ArrayList<Map<String,Integer>> map)
    {
        mMap = map;

    }

    public ArrayList<Map<String,Integer>> getRating()
    {
        return mMap;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String mCustomerName) {
        this.customerName = mCustomerName;
    }

    public String getReviewComments() {
        return reviewComments;
    }

    public void setReviewComments(String mReviewComments) {
        this.reviewComments = mReviewComments;
    }


    public void setId(String id) {
        this.m_id = id;
    }

    public void setPhonenumber(long phonenumber) {
        this.mPhonenumber = phonenumber;
    }


    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getRegTime() {
        return mRegTime;
    }

    public void setRegTime(String regTime) {
        // The quoted 'Z' is matched as a literal letter, so the text is read in the device's
        // default time zone; milliseconds must be present for the parse to succeed.
        DateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date date = null;
        try {
            date = simpledateformat.parse(regTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // A time that does not parse gives no label.
            this.mRegTime = "";
            return;
        }
        Calendar dCal = Calendar.getInstance();
        dCal.setTime(date);

        // Whole days elapsed since the registration time
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
         long elapsedMillis = timeInMillis - dCal.getTimeInMillis();
        // Integer division by the milliseconds in a day truncates, so 47 hours elapsed counts as 1
        // day.
        long duration = (elapsedMillis / (24 * 60 * 60 * 1000));
        if (duration == 0) {
            this.mRegTime = "today";

        }else if(duration == 1 ){
            this.mRegTime = duration + " day ago";
        } else if (duration > 30) {
            if (duration / 30 == 1) {
                this.mRegTime = "a month ago";

            } else if ((duration / 30) > 12){
                if (duration / 365 == 1){
                    this.mRegTime ="a year ago";
                }else {
                    this.mRegTime =(duration / 365) +" years ago";
                }
            }else {
                this.mRegTime = (duration / 30) +" months ago";
            }

        } else {
            this.mRegTime = duration + " days ago";

        }

    }

    public double getOverAllRating() {
        return mOverAllRating;
    }

    /**
     * Rounds half up to one decimal by scaling by 10: 4.25 becomes 42.5, rounds to 43 and is
     * stored as 4.3.
     */
    public void setOverAllRating(Double overAllRating) {
        int decimalPlace = 1;

        int power = (int) Math.pow(10, (double) decimalPlace);
        this.mOverAllRating = Math.round(overAllRating * power) / (double) power;
    }

}
