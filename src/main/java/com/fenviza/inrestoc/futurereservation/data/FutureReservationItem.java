/*
 * Holds one future reservation parsed from the server, with its ordered items and a summarised
 * menu. Setting the reservation time also fills in the date and time display text. Setting the
 * order list rebuilds the brief menu.
 */
package com.fenviza.inrestoc.futurereservation.data;

import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.order.view.OrderItems;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FutureReservationItem {
    private String rsrvTime;
    private String dateText;
    private String timeText;
    private String id;
    private String paymentId;

    private int pax;
    private int status;

    /**
     * Defaults to 0.0, so an item without a prepaid amount still returns a value.
     */
    private Double prepaidAmt = 0.0;

    private ArrayList<OrderItems> mOrderItems = new ArrayList<OrderItems>();
    private ArrayList<FenviZaUtility.BriefMenu> mBriefMenu = new ArrayList<FenviZaUtility.BriefMenu>();

    public void setPax(int pPax) {
        pax = pPax;
    }

    public int getPax() {
        return pax;
    }

    public void setStatus(int pStatus) {
        status = pStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setRsrvTime(String pRsrvTime) {
        rsrvTime = pRsrvTime;

        // The input must match this pattern with a literal Z. It is read as GMT and then shown in
        // the device's default zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date parsed;
        try {
            parsed = formatter.parse(pRsrvTime);
            formatter.setTimeZone(TimeZone.getDefault());
            Date localTime = formatter.parse(formatter.format(parsed));
            formatter = new SimpleDateFormat("dd MMM", Locale.US);
            formatter.setTimeZone(TimeZone.getDefault());

            // A two-digit day, then the short English month name, upper-cased.
            dateText = formatter.format(localTime);
            dateText = dateText.toUpperCase();
            Calendar c = Calendar.getInstance();
            c.setTime(localTime);
            // Calendar.HOUR is 0 at noon and midnight, so 12 is shown instead. A local 09:30 gives
            // "9:30 AM", and 12:07 gives "12:07 PM".
            timeText = (c.get(Calendar.HOUR) == 0 ? "12" : (c.get(Calendar.HOUR))) + ":" + (String.valueOf(c.get(Calendar.MINUTE)).length() == 2 ? c.get(Calendar.MINUTE) : ("0" + c.get(Calendar.MINUTE))) + " " + (c.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
        } catch (ParseException pE) {
            // On a parse failure rsrvTime is still stored, but dateText and timeText keep their
            // earlier values, which are null if they were never set.
            pE.printStackTrace();
        }
    }

    public void setId(String pId) {
        id = pId;
    }

    public String getId() {
        return id;
    }

    public String getDateText() {
        return dateText;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getReservedTime() {
        return rsrvTime;
    }

    public void setPrepaidAmt(Double pPrepaidAmt) {
        prepaidAmt = pPrepaidAmt;
    }

    public Double getPrepaidAmt() {
        return prepaidAmt;
    }

    public void setPaymentId(String pPaymentId) {
        paymentId = pPaymentId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setBriefMenu(ArrayList<FenviZaUtility.BriefMenu> pBriefMenu) {
        mBriefMenu = pBriefMenu;
    }

    public ArrayList<FenviZaUtility.BriefMenu> getBriefMenu() {
        return mBriefMenu;
    }

    public ArrayList<OrderItems> getOrderList() {
        return mOrderItems;

    }

    public void setOrderList(ArrayList<OrderItems> pData) {
        mOrderItems = pData;

        // The brief menu is rebuilt from the new list each time, replacing any menu set through
        // setBriefMenu.
        setBriefMenu(FenviZaUtility.constructBriefMenuItem(mOrderItems));
    }
}
