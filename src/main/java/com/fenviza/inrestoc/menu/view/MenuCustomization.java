/*
 * Serializable group of options for one menu item: select mode, name, option array, id, mandatory
 * flag and a selection flag. calculateTotal builds one per customization row from its priced
 * options.
 */
package com.fenviza.inrestoc.menu.view;

import java.io.Serializable;

public class MenuCustomization implements Serializable{
    public int   isMultiselect;
    public String cust_name;
    public MenuCustItem[] custItems;
    /**
     * Starts false and changes only through the setter or direct field writes, since the field is
     * public.
     */
    public boolean isSelected = false;
    public String mId;
    public int isMandatory;

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * isMultiselect takes the iSelect column. calculateTotal always passes 1 as mandatory, so isMandatory
     * is always 1 there.
     */
    public MenuCustomization(int select, String name,MenuCustItem[] items,  String id ,int mandatory){
        isMultiselect = select;
        cust_name = name;
        custItems = items;
        mId = id;
        isMandatory=mandatory;
    }

}
