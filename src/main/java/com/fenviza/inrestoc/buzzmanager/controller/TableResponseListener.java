package com.fenviza.inrestoc.buzzmanager.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;

import org.json.JSONArray;

/**
 * This is used to handle the success response of the table list request.
 * In onResponse the parsed table list is passed on to the controller
 * and the table list is marked as fetched.
 */
public class TableResponseListener implements Response.Listener<JSONArray> {

    /**
     * Set once in the constructor and may be null; a null controller means responses are parsed
     * but ignored.
     */
    private IBuzzWaiterController mBuzzWaiterController;

    public TableResponseListener(IBuzzWaiterController buzzWaiterController){
        mBuzzWaiterController=buzzWaiterController;
    }

    @Override
    public void onResponse(JSONArray jsonArray) {
        FenviZaJSONParser.TableListResult tableListResult =
                FenviZaJSONParser.parseTablesListResult(jsonArray);
        // The fetched flag is set only when parsing yields a result and a controller is attached;
        // otherwise it keeps its previous value.
        if (tableListResult != null && mBuzzWaiterController != null) {
            FenviZaApplication.getInstance().setSharedPreferenceBoolean(
                    FenviZaConstant.IS_TABLE_LIST_FETCHED, true);
            mBuzzWaiterController.notifyTableDataFromServer(tableListResult.mTables);
        }
    }
}
