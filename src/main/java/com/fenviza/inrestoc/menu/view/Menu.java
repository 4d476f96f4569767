/*
 * Describes one orderable menu item as a serializable value. The constructor fills only catalogue
 * fields. Cart quantity, minimum quantity, display index, image URL and the addon and
 * customization arrays are set afterwards through setters or public fields. Items sort by menu
 * index through compareTo, so sorting a list of them orders it by that index alone.
 */
package com.fenviza.inrestoc.menu.view;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class Menu implements Serializable, Comparable<Menu>{
    /**
     * Both counts start at zero and the constructor never touches them, so a new item begins with
     * nothing in the cart.
     */
    public int quantity = 0;
    public int minQuantity = 0;
    public String title;
    public String description;
    public String menuId;
    public int is_avail;
    public String categoryName;
    public int categoryRating;
    public int cuisine;
    public int menu_type;
    public int food_type;
    public int spicy_index;
    public int avail_time;
    public double cost;
    public float discount;
    public String pos_itemId;
    public int pos_idine_sitemCode;
    public String pos_idine_uom;
    /**
     * The constructor does not set this, so it stays zero until setMenuIndex is called. It is the
     * only key compareTo uses.
     */
    private int menuIndex;

    /**
     * These stay null until set, so callers reading addons or customizations must handle null, not
     * just an empty array.
     */
    public MenuAddons[] addons = null;
    public MenuCustomization[] customizations = null;

    String imageUrl;
    public Menu(String title, String description, String menuId, int is_avail, String categoryName, int categoryRating,
                int cuisine, int menuType, int food_type, int spicy_index, int availTime, double cost, float discount,
                String pos_itemId, int pos_idine_sitemCode, String pos_idine_uom){
        this.title = title;
        this.description = description;
        this.menuId = menuId;
        this.is_avail = is_avail;
        this.categoryName = categoryName;
        this.categoryRating = categoryRating;
        this.cuisine = cuisine;
        this.menu_type = menuType;
        this.food_type = food_type;
        this.spicy_index = spicy_index;
        this.avail_time = availTime;
        this.cost = cost;
        this.discount = discount;
        this.pos_itemId = pos_itemId;
        this.pos_idine_sitemCode = pos_idine_sitemCode;
        this.pos_idine_uom = pos_idine_uom;
    }

    public int getCategoryRating(){
        return categoryRating;
    }
    public int getQuantity(){
        return quantity;
    }

    public void setQuantity(int quantity){
        this.quantity = quantity;
    }

    public MenuAddons[] getAddons(){
        return addons;
    }
    public void setAddons(MenuAddons[] addons){
        this.addons = addons;
    }

    public String getTitle(){
        return title;
    }


    public MenuCustomization[] getCustomizations() {
        return customizations;
    }

    public void setCustomizations(MenuCustomization[] customizations) {
        this.customizations = customizations;
    }

    public static final String MENU_INDEX ="index", FEATURED_ITEM="featured_item", RECOMMENDED_CATEGORY = "RECOMMENDED";

    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }
    public String getImageUrl(){
        return imageUrl;
    }

    public void setMenuIndex(int menuIndex){
        this.menuIndex = menuIndex;
    }
    public int getMenuIndex(){
        return menuIndex;
    }

    /**
     * Compares menuIndex alone. Index 3 against 5 gives -1, 5 against 3 gives 1, and equal indexes
     * give 0 even when every other field differs. It compares directly instead of subtracting, so
     * extreme index values cannot overflow.
     */
    @Override
    public int compareTo(@NonNull Menu another) {
        int returnVal = 0;
        if(menuIndex>another.getMenuIndex()){
            returnVal = 1;
        } else if(menuIndex<another.getMenuIndex()){
            returnVal = -1;
        }
        return returnVal;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
    }
}
