/*
 * Handles a failed Volley request started from the cart fragment. It closes the coupon progress
 * dialog and shows a toast chosen from the error's cause. It then turns the place-order and
 * apply-code buttons back on so the user can try again.
 */
package com.fenviza.inrestoc.delivery.controller;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.MenuCartFragment;

public class DeliveryErrorListener implements Response.ErrorListener {
    private MenuCartFragment menuCartFragment;


    public DeliveryErrorListener(MenuCartFragment menuCartFragment) {
        this.menuCartFragment = menuCartFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        menuCartFragment.dismissCouponProgressDialog();
        // A cause message containing "failed to connect" shows the could_not_connect string. Any
        // other error, including one with no cause or no message, shows the generic toast.
        if(menuCartFragment.getActivity()!=null && error.getCause() !=null && error.getCause()
                .getMessage() !=null && error.getCause().getMessage().contains("failed to connect")){
            Toast.makeText(menuCartFragment.getActivity(),
                    menuCartFragment.getActivity().getResources().getString(R.string.could_not_connect),
                    Toast.LENGTH_SHORT).show();
        }else
            if(menuCartFragment!=null && (menuCartFragment.getActivity()!=null)){
            Toast.makeText(menuCartFragment.getActivity(),"ERROR !",Toast.LENGTH_SHORT).show();
        }
        // Re-enabling happens after either toast, and is skipped when the fragment has no
        // activity.
        if(menuCartFragment.getActivity()!=null) {
            menuCartFragment.getActivity().findViewById(R.id.place_order).setEnabled(true);
            menuCartFragment.getActivity().findViewById(R.id.apply_code).setEnabled(true);
        }
    }
}
