/*
 * Contract for the cart view. attachController supplies the controller and activity, and onCreate
 * takes a map of string keys to lists of cart items.
 */
package com.fenviza.inrestoc.cart.view;

import android.support.v4.app.FragmentActivity;

import com.fenviza.inrestoc.menu.controller.IMenuController;

import java.util.ArrayList;
import java.util.Map;

public interface IMenuCartUI {

	public void onCreate(Map<String, ArrayList<MenuCart>> pMenu_map);
	public void onResume();
	public void attachController(IMenuController pIMenuController,FragmentActivity menuActivity);
	public void displayNoIternetText();
	public void setErrorSymbols();
}
