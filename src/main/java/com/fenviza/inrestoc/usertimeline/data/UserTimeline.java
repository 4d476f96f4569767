/*
 * Holds one timeline entry, filled in from a server response. It stores the raw fields together
 * with display strings derived from them. Setting the seated or reserved time parses a UTC
 * timestamp and stores a local "DD MMM" date and an "h:mm AM/PM" time. The source code is turned
 * into a localized label, but the constructor and setSource use different code tables. Setting the
 * order list also rebuilds the brief menu summary.
 */
package com.fenviza.inrestoc.usertimeline.data;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.order.view.OrderItems;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UserTimeline{
    private String id;
    private String seatedTime;
    private String reservedTime;
    private String registerTime;
    private int status;
    private int type;
    private int delType;
    private String comments;
    private String mFeedBackComments;
    private double bill;
    private int count;
    private double overallRating;
    private String tablenames;
    private ArrayList<OrderItems> mOrderItems = new ArrayList<>();
    private boolean mLastItem;
    private int source;
    private String restaurantName;
    /**
     * sourceText and the four date and time text fields are never parsed from input; they are only
     * derived by the setters and the source switches.
     */
    private String sourceText;
    private String resDateText;
    private String resTimeText;
    private String seatDateText;
    private String seatTimeText;

    private ArrayList<FenviZaUtility.BriefMenu> mBriefMenu = new ArrayList<>();

    /**
     * Until their setters run, the prepaid amount is 0.00 and the payment id is null.
     */
    private Double prepaidAmt=0.00;
    private String paymentId=null;

    public UserTimeline() { }

    /**
     * The constructor runs the same derivations as the setters, so a freshly built entry already
     * has its date, time and source labels.
     */
    public UserTimeline(String id, int status, int type, String comments, String seatedTime,
                        String reservedTime, String registerTime, double bill_amt, int source, String restName) {
        this.id = id;
        this.status = status;
        this.type = type;
        this.comments = comments;
        this.seatedTime = seatedTime;
        // The setter assigns the field again and fills seatDateText and seatTimeText.
        setSeatedTime(seatedTime);
        this.registerTime = registerTime;
        setReservedTime(reservedTime);
        this.bill = bill_amt;
        this.source = source;
        // The constructor uses the switchSource table, whereas setSource uses switchFbSource, so
        // the same code can produce different labels depending on how it was set.
        switchSource(source);
        this.restaurantName = restName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getSeatedTime() {
        return seatedTime;
    }

    /**
     * Stores the raw string and derives seatDateText and seatTimeText from it. The input must
     * match the pattern exactly, including milliseconds and a trailing literal Z.
     */
    public void setSeatedTime(String seatedTime) {
        this.seatedTime = seatedTime;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The input is read as GMT, so the trailing Z marks UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date tempDate = dateFormat.parse(seatedTime);
            // The instant is formatted in the device's time zone and parsed back in that same
            // zone, so the display fields below show local wall-clock values.
            dateFormat.setTimeZone(TimeZone.getDefault());
            String strDateSeatedTime = dateFormat.format(tempDate);
            Date date = dateFormat.parse(strDateSeatedTime);
            // Locale.US keeps month abbreviations in English whatever the device language, and
            // toUpperCase turns them into capitals.
            dateFormat = new SimpleDateFormat("dd MMM", Locale.US);
            dateFormat.setTimeZone(TimeZone.getDefault());
            seatDateText = dateFormat.format(date);
            seatDateText = seatDateText.toUpperCase();
            // Calendar.getInstance uses the default time zone, which matches the zone used when
            // formatting.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // HOUR runs from 0 to 11, so 0 is shown as 12; minutes below 10 get a leading zero.
            // For example, a local time of 00:05 gives "12:05 AM" and 14:30 gives "2:30 PM".
            seatTimeText = ((calendar.get(Calendar.HOUR) == 0) ? "12" : calendar.get(Calendar.HOUR)) + ":"
                    + ((String.valueOf(calendar.get(Calendar.MINUTE)).length() == 2)
                    ? calendar.get(Calendar.MINUTE) : ("0" + calendar.get(Calendar.MINUTE))) + " "
                    + ((calendar.get(Calendar.AM_PM) == 0) ? "AM" : "PM");
        } catch (ParseException e) {
            // If parsing fails, the raw string is still stored but the derived text fields keep
            // their previous values, which are null if never set.
            e.printStackTrace();
        }
    }

    public String getReservedTime() {
        return reservedTime;
    }

    /**
     * Same conversion as setSeatedTime, filling resDateText and resTimeText instead.
     */
    public void setReservedTime(String reservedTime) {
        this.reservedTime = reservedTime;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date tempDate = dateFormat.parse(reservedTime);
            dateFormat.setTimeZone(TimeZone.getDefault());
            String strDateReserved = dateFormat.format(tempDate);
            Date date = dateFormat.parse(strDateReserved);
            dateFormat = new SimpleDateFormat("dd MMM", Locale.US);
            dateFormat.setTimeZone(TimeZone.getDefault());
            resDateText = dateFormat.format(date);
            resDateText = resDateText.toUpperCase();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            resTimeText = ((calendar.get(Calendar.HOUR) == 0) ? "12" : calendar.get(Calendar.HOUR)) + ":"
                    + ((String.valueOf(calendar.get(Calendar.MINUTE)).length() == 2)
                    ? calendar.get(Calendar.MINUTE) : ("0" + calendar.get(Calendar.MINUTE))) + " "
                    + ((calendar.get(Calendar.AM_PM) == 0) ? "AM" : "PM");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public double getBill() {
        return bill;
    }

    public void setBill(double bill) {
        this.bill = bill;
    }

    /**
     * The group count is kept in the field named count.
     */
    public int getGroupCount() {
        return count;
    }

    public void setGroupCount(int count) {
        this.count = count;
    }

    public double getOverAllRating() {
        return overallRating;
    }

    public void setOverAllRating(double overallRating) {
        this.overallRating = overallRating;
    }

    public String getTableNames() {
        return tablenames;
    }

    public void setTableNames(String tablenames) {
        this.tablenames = tablenames;
    }

    public String getFeedbackComments() {
        return mFeedBackComments;
    }

    public void setFeedbackComments(String feedbackComments) {
        this.mFeedBackComments = feedbackComments;
    }

    /**
     * Returns the internal list itself; items added to it later do not update the brief menu,
     * which is rebuilt only by setOrderList.
     */
    public ArrayList<OrderItems> getOrderList(){
        return this.mOrderItems;
    }

    /**
     * The brief menu is rebuilt from the new items every time the list is replaced.
     */
    public void setOrderList(ArrayList<OrderItems> items){
        this.mOrderItems = items;
        setBriefMenu(FenviZaUtility.constructBriefMenuItem(mOrderItems));
    }

    public void setLastItem(boolean isLastItem){
        this.mLastItem = isLastItem;
    }

    public boolean isLast(){
        return this.mLastItem;
    }

    public int getSource() {
        return source;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    /**
     * Relabels with the switchFbSource table, replacing any label set by the constructor.
     */
    public void setSource(int source) {
        this.source = source;
        switchFbSource(source);
    }
    public void setBriefMenu(ArrayList<FenviZaUtility.BriefMenu> mBriefMenu) {
        this.mBriefMenu = mBriefMenu;
    }

    public ArrayList<FenviZaUtility.BriefMenu> getBriefMenu() {
        return this.mBriefMenu;
    }

    public String getResDateText() {
        return resDateText;
    }

    public String getResTimeText() {
        return resTimeText;
    }

    /**
     * Maps source codes 0 to 11 to label resources in a fixed, non-sequential order; any other
     * code falls back to res_source_6. The labels come from application resources, so the
     * application instance must already exist.
     */
    private void switchSource(int source){
        switch (source){
            case 0:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_8));
                break;
            case 1:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_6));
                break;
            case 2:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_5));
                break;
            case 3:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_4));
                break;
            case 4:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_1));
                break;
            case 5:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_2));
                break;
            case 6:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_3));
                break;
            case 7:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_9));
                break;
            case 8:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_10));
                break;
            case 9:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_7));
                break;
            case 10:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_11));
                break;
            case 11:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_12));
                break;
            // Codes outside 0 to 11 get the same label as code 1.
            default:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_6));
                break;
        }
    }

    /**
     * A shorter table covering codes 0 to 6. For example, code 2 gives res_source_4 here but
     * res_source_5 in switchSource. Unknown codes fall back to res_source_8, the same label as
     * code 0.
     */
    private void switchFbSource(int source){
        switch (source){
            case 0:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_8));
                break;
            case 1:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_6));
                break;
            case 2:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_4));
                break;
            case 3:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_9));
                break;
            case 4:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_10));
                break;
            case 5:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_1));
                break;
            case 6:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_2));
                break;
            default:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.res_source_8));
                break;
        }
    }

    /**
     * Overwrites any label derived from the source code.
     */
    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public String getSourceText() {
        return sourceText;
    }

    public void setPrepaidAmt(Double prepaidAmt) {
        this.prepaidAmt = prepaidAmt;
    }

    public Double getPrepaidAmt() {
        return this.prepaidAmt;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentId() {
        return this.paymentId;
    }

    public void setDelType(int delType) {
        this.delType = delType;
    }

    public int getDelType() {
        return delType;
    }

    public String getSeatDateText() {
        return seatDateText;
    }

    public String getSeatTimeText() {
        return seatTimeText;
    }
}
