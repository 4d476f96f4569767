package com.fenviza.inrestoc.common;

import com.fenviza.inrestoc.order.view.OrderItems;

import org.json.JSONArray;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small helpers shared by the parser and the screens.
 */
public class FenviZaUtility {

    /**
     * One ordered item as listed under a reservation or a timeline entry: name, quantity and unit
     * cost.
     */
    public static class BriefMenu {
        public String itemName;
        public int quantity;
        public double cost;

        public BriefMenu(String itemName, int quantity, double cost) {
            this.itemName = itemName;
            this.quantity = quantity;
            this.cost = cost;
        }
    }

    /**
     * Joins the array's values with ", ", e.g. ["T1","T4"] gives "T1, T4".
     */
    public static String getStringFromArray(JSONArray jArray) {
        StringBuilder builder = new StringBuilder();
        if (jArray == null)
            return "";
        for (int i = 0; i < jArray.length(); i++) {
            String value = jArray.optString(i);
            if (value == null || value.isEmpty())
                continue;
            if (builder.length() > 0)
                builder.append(", ");
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * Rounds half up to the given number of decimal places, e.g. round(2.345, 2) gives 2.35.
     */
    public static double round(double value, int places) {
        if (places < 0 || Double.isNaN(value) || Double.isInfinite(value))
            return value;
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * True when exactly one outlet of the config offers the tab given by the bit flag
     * (1 reservation, 2 buzz waiter, 4 feedback, 16 map, 64 reviews, 128 genie, ...).
     */
    public static boolean checkIfSingleOutlet(FenviZaJSONParser.B2CconfigResults b2cConfig, int tabFlag) {
        if (b2cConfig == null || b2cConfig.tabs == null)
            return false;
        int count = 0;
        for (Integer tabs : b2cConfig.tabs) {
            if (tabs != null && (tabs & tabFlag) != 0)
                count++;
        }
        return count == 1;
    }

    /**
     * One brief entry per ordered item, in order.
     */
    public static ArrayList<BriefMenu> constructBriefMenuItem(ArrayList<OrderItems> orderItems) {
        ArrayList<BriefMenu> briefMenus = new ArrayList<>();
        if (orderItems == null)
            return briefMenus;
        for (OrderItems item : orderItems) {
            if (item == null)
                continue;
            briefMenus.add(new BriefMenu(item.menuItem, item.quantity, item.cost));
        }
        return briefMenus;
    }

    /**
     * The entries sorted by value, smallest first (equal values by key), in an
     * insertion-ordered map.
     */
    public static Map<String, Integer> sortHashMapByValues(Map<String, Integer> map) {
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> lhs, Map.Entry<String, Integer> rhs) {
                int byValue = lhs.getValue().compareTo(rhs.getValue());
                if (byValue != 0)
                    return byValue;
                return lhs.getKey().compareTo(rhs.getKey());
            }
        });
        LinkedHashMap<String, Integer> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }
}
