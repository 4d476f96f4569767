/*
 * Holds one order's data. The constructor sets twelve fields that have no setters; every other
 * field starts at zero or null and changes only through its own setter. Getters return the stored
 * references, so a list or Date a caller gets back can be changed in place and the change shows in
 * this order. OrderAdapter reads the numeric codes in status, payment_type, source and type to
 * choose each card's labels, colours and badges.
 */
package com.fenviza.inrestoc.order.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serializing an Order also serializes its taxes and orderItems lists, so their element types must
 * be serializable too or writing the object fails.
 */
public class Order implements Serializable{

    /**
     * Null until setTaxes runs; OrderAdapter draws one row per entry and hides the tax block when
     * this is null or empty.
     */
    private ArrayList<Taxes> taxes;
    private String _id;
    private String address;
    private String resId;
    private String useremail;
    private String userId;
    private String username;
    /**
     * The total shown in both the collapsed and expanded card; OrderAdapter shows it as stored and
     * does not rebuild it from items, taxes, packaging or delivery cost.
     */
    private double cost;
    private double packaging_cost;
    private double delivery_cost;
    private int cancel_reason;
    private int oldStatus;
    /**
     * Set only by the constructor; OrderAdapter loops over it with no null check, so a card can be
     * bound only when it is non-null.
     */
    private ArrayList<OrderItems> orderItems;
    /**
     * Of these six dates only time is set by the constructor, and OrderAdapter formats it with no
     * null check; the other five stay null until their setters run.
     */
    private Date time,accepted_time,dispatched_time,modified_time, delv_time,cnl_time ;
    /**
     * OrderAdapter reads 0 as Processing, 1 Preparing, 2 Dispatched, 3 Delivered and 4 Cancelled;
     * any other value leaves the card's status view as it was.
     */
    private int status;
    /**
     * Only 1 is shown as paid online; 0 and every other value are shown as cash, worded for pickup
     * when type is 3.
     */
    private int payment_type;
    private String userphoneno;
    private int synced;
    private int est_delv_time;
    /**
     * Shown as via App only for 1; 0 and every other value read as via Web.
     */
    private int source;
    private int vendor;
    private int state;
    private String serviceable;
    private int billPndg;
    private String delivery_id;
    private String driver_name;
    private String driver_phno;
    private String tracking_link;
    private int est_arr_time;
    private int etp;
    private String orderID;
    /**
     * OrderAdapter draws 3 and 5 as pickup, 2 and 4 as delivery and 6 as buffet; only 3 switches
     * the payment and scheduled-date wording to pickup.
     */
    private int type;
    /**
     * Non-null marks the order as scheduled, and this instant is the date printed on the card's
     * scheduled line.
     */
    private Date orderForLater;


    /**
     * userId comes before username and useremail before resId here, which is not the order the
     * fields are declared in, so callers must match this order. The list and Date are kept as
     * given, not copied.
     */
    public Order(String _id, String userId, String username, String useremail, String resId,
                 String address, Date time, ArrayList<OrderItems> orderItems, int status, double cost, int payment_type, String userphoneno) {
        this._id = _id;
        this.userId = userId;
        this.username = username;
        this.useremail = useremail;
        this.resId = resId;
        this.address = address;
        this.time = time;
        this.orderItems = orderItems;
        this.status = status;
        this.cost = cost;
        this.payment_type=payment_type;
        this.userphoneno=userphoneno;
    }

    public String getUserphoneno() {
        return userphoneno;
    }

    public Date getTime() {
        return time;
    }

    public String get_id() {
        return _id;
    }

    public String getAddress() {
        return address;
    }

    public String getResId() {
        return resId;
    }

    public String getUseremail() {
        return useremail;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public double getCost() {
        return cost;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes this order.
     */
    public ArrayList<OrderItems> getOrderItems() {
        return orderItems;
    }

    public int getPayment_type() {
        return payment_type;
    }

    public double getDelivery_cost() {
        return delivery_cost;
    }

    public void setDelivery_cost(double delivery_cost) {
        this.delivery_cost = delivery_cost;
    }

    public double getPackaging_cost() {
        return packaging_cost;
    }

    public void setPackaging_cost(double packaging_cost) {
        this.packaging_cost = packaging_cost;
    }

    public int getSynced() {
        return synced;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }

    public int getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(int cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public int getEst_delv_time() {
        return est_delv_time;
    }

    public void setEst_delv_time(int est_delv_time) {
        this.est_delv_time = est_delv_time;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public Date getAccepted_time() {
        return accepted_time;
    }

    public void setAccepted_time(Date accepted_time) {
        this.accepted_time = accepted_time;
    }

    public Date getDelv_time() {
        return delv_time;
    }

    public void setDelv_time(Date delv_time) {
        this.delv_time = delv_time;
    }

    public Date getModified_time() {
        return modified_time;
    }

    public void setModified_time(Date modified_time) {
        this.modified_time = modified_time;
    }

    public Date getDispatched_time() {
        return dispatched_time;
    }

    public void setDispatched_time(Date dispatched_time) {
        this.dispatched_time = dispatched_time;
    }

    public int getVendor() {
        return vendor;
    }

    public void setVendor(int vendor) {
        this.vendor = vendor;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getBillPndg() {
        return billPndg;
    }

    public void setBillPndg(int billPndg) {
        this.billPndg = billPndg;
    }

    public String getDelivery_id() {
        return delivery_id;
    }

    public void setDelivery_id(String delivery_id) {
        this.delivery_id = delivery_id;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getTracking_link() {
        return tracking_link;
    }

    public void setTracking_link(String tracking_link) {
        this.tracking_link = tracking_link;
    }

    public String getDriver_phno() {
        return driver_phno;
    }

    public void setDriver_phno(String driver_phno) {
        this.driver_phno = driver_phno;
    }

    public int getEst_arr_time() {
        return est_arr_time;
    }

    public void setEst_arr_time(int est_arr_time) {
        this.est_arr_time = est_arr_time;
    }

    public int getEtp() {
        return etp;
    }

    public void setEtp(int etp) {
        this.etp = etp;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Taxes> getTaxes() {
        return taxes;
    }

    public void setTaxes(ArrayList<Taxes> taxes) {
        this.taxes = taxes;
    }

    public String getServiceable() {
        return serviceable;
    }

    public void setServiceable(String serviceable) {
        this.serviceable = serviceable;
    }

    /**
     * Reads cnl_time; its matching setter is setCnl_time, so the getter and setter names differ.
     */
    public Date getCancelledTime() {
        return cnl_time;
    }

    public void setCnl_time(Date cnl_time) {
        this.cnl_time = cnl_time;
    }

    public int getOldStatus() {
        return oldStatus;
    }

    public void setOldStatus(int oldStatus) {
        this.oldStatus = oldStatus;
    }

    public Date getOrderForLater() {
        return orderForLater;
    }

    public void setOrderForLater(Date orderForLater) {
        this.orderForLater = orderForLater;
    }
}
