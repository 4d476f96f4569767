/*
 * Swaps the menu's loading indicator for either the content or a no-items message, depending on
 * whether the menu map has entries. attachController must run before onCreate, because initView
 * finds its views through the stored activity. The remaining interface methods do nothing here.
 */
package com.fenviza.inrestoc.cart.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.menu.controller.IMenuController;

import java.util.ArrayList;
import java.util.Map;

public class MenuCartBaseUI implements IMenuCartUI {

	private IMenuController mIMenuController;
	private Map<String,ArrayList<MenuCart>> mMenu_map ;
	private FragmentActivity mFragmentActivity;
	@Override
	public void attachController(IMenuController pIMenuController,FragmentActivity menuActivity) {
		 mIMenuController = pIMenuController;
		 mFragmentActivity = menuActivity;
	}

	@Override
	public void onCreate(Map<String,ArrayList<MenuCart>> pMenu_map) {
		mMenu_map = pMenu_map;
		initView();
	}
	
	private void initView(){
		LinearLayout pb = (LinearLayout) mFragmentActivity.findViewById(R.id.menu_progressBar);
		// A null or empty map keeps the progress layout visible, with the spinner hidden and the
		// text changed to the no-items string. Any entries hide the whole layout.
		if (mMenu_map != null && mMenu_map.size() > 0){
			pb.setVisibility(View.GONE);
		}
		else{// no items present for menu so hide progress bar and display message
			pb.findViewById(R.id.menu_pb).setVisibility(View.GONE);
			TextView menuPbTxtView = ((TextView)pb.findViewById(R.id.menu_pb_txt));
			menuPbTxtView.setText(R.string.no_item_present);
			
		}
		
	}

	@Override
	public void onResume() {

	}

	@Override
	public void displayNoIternetText() {

	}

	@Override
	public void setErrorSymbols() {

	}

}
