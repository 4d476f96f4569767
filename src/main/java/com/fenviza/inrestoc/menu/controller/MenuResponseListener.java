/*
 * Handles a successful menu response for either the menu screen or the reservation flow, depending
 * on which constructor built it. For the menu controller, the parsed category map is reordered:
 * RECOMMENDED comes first when non-empty, and the rest follow by category rating. Each list is
 * written to the database through DatabaseUtils, and the result goes to setMenuResponse. For a
 * reservation controller, it then requests the restaurant configuration and passes the parsed map
 * along to RestroConfigListener.
 */
package com.fenviza.inrestoc.menu.controller;

import android.app.Activity;

import com.android.volley.Response;
import com.fenviza.inrestoc.addreservation.controller.AddReservationController;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class MenuResponseListener implements Response.Listener<JSONObject> {

    IMenuController menuController;
    Activity activity;
    AddReservationController addReservationController;

    public MenuResponseListener(Activity context, MenuController controller) {
        this.menuController = controller;
        this.activity = context;
    }

    public MenuResponseListener(Activity context, AddReservationController addReservationController) {
        this.activity = context;
        this.addReservationController = addReservationController;
    }

    @Override
    public void onResponse(JSONObject response) {

        // Parsed once and shared by both branches; it may be null, which the menu branch forwards
        // as null.
        Map<String, ArrayList<Menu>> menuHashMap = FenviZaJSONParser.parseMenuResults(response.toString());

        if (menuController != null) {
            if (menuHashMap != null) {

                ArrayList<Menu> recommededMenuList = menuHashMap.get("RECOMMENDED");
                // An empty RECOMMENDED entry is dropped, so it neither takes the first slot nor
                // reaches the rating loop below.
                if (recommededMenuList == null || recommededMenuList.isEmpty())
                    menuHashMap.remove("RECOMMENDED");


                // Category name to category rating, used to order the categories
                Map<String, Integer> map = new HashMap<String, Integer>();

                for (String category : menuHashMap.keySet()) {
                    // Each category's rating is taken from its first item, so every remaining list
                    // must be non-empty or get(0) throws.
                    map.put(category, menuHashMap.get(category).get(0).getCategoryRating());
                }

                Map<String, Integer> sortedMap = FenviZaUtility.sortHashMapByValues(map);
                LinkedHashMap<String, ArrayList<Menu>> temp_menuHashMap = new LinkedHashMap<>();
                if (recommededMenuList != null && !recommededMenuList.isEmpty()) {
                    Collections.sort(recommededMenuList);
                    // RECOMMENDED goes in first; when the later loop puts it again, LinkedHashMap
                    // keeps its original position. For example, RECOMMENDED, Soups and Starters
                    // yield RECOMMENDED followed by the others in the order sortHashMapByValues
                    // returns.
                    temp_menuHashMap.put("RECOMMENDED", recommededMenuList);
                }
                for (String category : sortedMap.keySet()) {
                    temp_menuHashMap.put(category, menuHashMap.get(category));

                }

                DatabaseUtils dbUtils = new DatabaseUtils(activity, null);
                for (String category : temp_menuHashMap.keySet()) {
                    dbUtils.addMenuToCart(temp_menuHashMap.get(category), false);
                }
                menuController.setMenuResponse(temp_menuHashMap);
            } else {
                menuController.setMenuResponse(null);
            }

        }
        if (addReservationController != null) {
            String requestUrl = FenviZaConstant.serverURL + "/client/getRestroConfig?restId=" + FenviZaConstant.RestaurantID;
            FenviZaJsonObjectRequest jsObjRequest = new FenviZaJsonObjectRequest(requestUrl, null, new RestroConfigListener(activity,
                    addReservationController, menuHashMap), new MenuErrorListener(activity, addReservationController));
            // Add the request to the RequestQueue.
            FenviZaNetworkReqManager.getInstance(activity).sendRequest(jsObjRequest);
        }
    }
}
