/*
 * Contract for the location-selection view: bind the root view, attach the controller and
 * activity, fill the list with restaurant entries, hide the progress bar, or show an empty
 * message.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenviza.inrestoc.fragments.SelectLocationFragment;
import com.fenviza.inrestoc.ordertypeselector.controller.ISelectLocationController;

import java.util.List;

public interface ISelectLocationUI {
	void onCreate(View rootView, SelectLocationFragment selectLocationFragment);
	void attachController(ISelectLocationController iSelectLocationController, FragmentActivity activity);
	void setDataToListView(List<CityList> cityNameList);
    void dismissProgressbar();
    public void showEmptyMessage();
}
