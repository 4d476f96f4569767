/*
 * Shows the menu screen. onCreateView only inflates the layout and sets the title.
 * onActivityCreated reads the optional status and restId arguments, builds the menu UI from them,
 * creates the controller, gives it the UI and starts it. It then sets the action bar subtitle from
 * the static SelectLocationBaseUI.subTitle. getMenuMap, onCartViewClicked and refreshMenuView use
 * the controller or UI directly, so they need onActivityCreated to have run. onDestroy hides the
 * popup of LoyaltyInfo.getInstance().
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.menu.controller.IMenuController;
import com.fenviza.inrestoc.menu.controller.MenuController;
import com.fenviza.inrestoc.menu.view.IMenuUI;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.order.controller.LoyaltyInfo;
import com.fenviza.inrestoc.ordertypeselector.view.SelectLocationBaseUI;

import java.util.ArrayList;
import java.util.Map;

/**
 * an extension of android.support.v4.app.Fragment.
 */
public class MenuFragment extends Fragment{

    private IMenuController mIMenuController;
    private IMenuUI mIMenuUI;


    public MenuFragment() {

    }

    public static MenuFragment newInstance() {
        MenuFragment frag=new MenuFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View ret  = inflater.inflate(R.layout.fragment_menu_tab, container, false);
        ((HomeScreenActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.menu));
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Defaults used when there are no arguments: status 2 and no restaurant id. If there are
        // arguments but no "status" key, getInt gives 0, not 2.
        int status = 2;
        String restId = null;

        if(getArguments() != null)
        {
            status = getArguments().getInt("status");
            restId = getArguments().getString("restId");
        }

        mIMenuUI = new MenuBaseUI(status, restId);
        mIMenuController = new MenuController(getActivity());

        // The UI is set on the controller before the controller's onCreate is called.
        mIMenuController.setUI(mIMenuUI);

        mIMenuController.onCreate();

        ((HomeScreenActivity) getActivity()).getSupportActionBar().setSubtitle(SelectLocationBaseUI.subTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the options menu is rebuilt each time this fragment comes back
        // into view.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * mIMenuController is null until onActivityCreated, so a call made before then throws
     * NullPointerException.
     */
    public Map<String, ArrayList<Menu> > getMenuMap()
    {
        return mIMenuController.getMenuMap();
    }

    public void onCartViewClicked()
    {
        mIMenuUI.cartLayoutOnClick();
    }


    /**
     * Redraws the UI first and then recalculates the total.
     */
    public void refreshMenuView() {
        mIMenuUI.invalidateView();
        mIMenuUI.calculateTotal();
    }


    @Override
    public void onDestroy() {
        // Hidden before super.onDestroy so that the popup does not outlive the menu screen.
        LoyaltyInfo.getInstance().hidePopup();
        super.onDestroy();
    }
}
