/*
 * Mutable value for one spinner entry, holding a drawable resource id, a display name and an id
 * string. CustomSpinnerAdapter binds only getName() into its rows.
 */
package com.fenviza.inrestoc.leftpanespinner;

public class SpinnerItem {

    int drawableResId;
    String name;
    String id;

    public SpinnerItem(int drawableResID, String name,String id) {
        this.drawableResId = drawableResID;
        this.name = name;
        this.id = id;
    }

    public int getDrawableResID() {
        return drawableResId;
    }

    public void setDrawableResID(int drawableResID) {
        this.drawableResId = drawableResID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
