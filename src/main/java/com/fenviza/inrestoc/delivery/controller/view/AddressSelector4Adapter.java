/*
 * Lists saved delivery addresses inside the cart fragment and lets the user pick or edit one.
 * Binding a row whose selected flag is 1 does three things: it records that row as the selected
 * address, sets enableOrder and calls the fragment's enablePlaceOrderUI. Tapping a row writes the
 * new choice to deliveryaddress_table in a background task. When a row changed, it then calls the
 * fragment's getAddressDetails. Tapping the edit icon opens AddNewDeliveryFragment with that row's
 * address.
 */
package com.fenviza.inrestoc.delivery.controller.view;

import android.content.ContentValues;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.addnewdeliveryaddress.view.Address;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.AddNewDeliveryFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.MenuCartFragment;

import java.util.List;

public class AddressSelector4Adapter extends RecyclerView.Adapter<AddressSelector4Adapter
        .AddressViewHolder> {
    /**
     * Set to true only while binding a flagged row; nothing in this class sets it back to false.
     */
    private boolean enableOrder = false;

    List<Address> addresses;
    private MenuCartFragment menuCartFragment;
    /**
     * Null until a flagged row is bound or a row is tapped. On a tap it changes at once, before
     * the database write finishes.
     */
    private Address selected_addr = null;


    public AddressSelector4Adapter(List<Address> addresses, MenuCartFragment menuCartFragment) {
        this.addresses=addresses;
        this.menuCartFragment = menuCartFragment;
    }

    /**
     * Swaps only the list reference and does not call notifyDataSetChanged, so the caller must
     * notify for the rows to redraw.
     */
    public void setItems(List<Address> addresses) {
        this.addresses = addresses;
    }

    public boolean checkToEnableOrder(){
        return enableOrder;
    }

    public Address getSelectedAddr(){
        return this.selected_addr;
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not search the view
     * tree again.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        ImageView editButton;
        TextView labelView,addressText;
        ImageView selectorImage;
        LinearLayout contentLayout;

        AddressViewHolder(View itemView) {
            super(itemView);
            editButton = (ImageView) itemView.findViewById(R.id.edit_address);
            labelView = (TextView) itemView.findViewById(R.id.label);
            addressText = (TextView) itemView.findViewById(R.id.address_txt);
            selectorImage = (ImageView)itemView.findViewById(R.id.address_selector);
            contentLayout = (LinearLayout)itemView.findViewById(R.id.editContentLayout);
        }
    }

    @Override
    public AddressSelector4Adapter.AddressViewHolder onCreateViewHolder(ViewGroup viewGroup, int
            i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.address_items,
                viewGroup, false);
        return new AddressViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AddressSelector4Adapter.AddressViewHolder addressViewHolder, final
                                 int position) {
        addressViewHolder.labelView.setText(addresses.get(position).getName());
        addressViewHolder.addressText.setText(addresses.get(position).getAddress() + " "+ addresses.get(position).getLandmark() + " " + addresses.get(position).getCity() + " " + addresses.get(position).getPincode());

        // The row's Address is kept as a tag under the adjust_height key. The click handler reads
        // the address back from the clicked view.
        addressViewHolder.contentLayout.setTag(R.id.adjust_height, addresses.get(position));
        addressViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Address addr = (Address) view.getTag(R.id.adjust_height);
                updateAddressWithSetField(addr.getId());
                selected_addr = addr;
            }
        });

        // Selection is shown from the stored flag, not from taps. If several rows carry 1, the
        // last one bound becomes selected_addr, and each of them calls enablePlaceOrderUI.
        if (addresses.get(position).getSelected() == 1){
            addressViewHolder.selectorImage.setImageResource(R.drawable.checkbox_selected);
            enableOrder = true;
            selected_addr = addresses.get(position);
            menuCartFragment.enablePlaceOrderUI();
        }else {
            addressViewHolder.selectorImage.setImageResource(R.drawable.checkbox_unselect);
        }

        addressViewHolder.editButton.setTag(R.id.adjust_height, addresses.get(position));
        addressViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeScreenActivity)menuCartFragment.getActivity()).navigateFragments(HomeScreenActivity.NAV_ADD_DELIVERY_ADDRESS);
                // The address goes to the new fragment as a Serializable argument under "address".
                // It is read by the captured position, so it is whatever sits at that index when
                // the icon is tapped.
                AddNewDeliveryFragment myFrag = AddNewDeliveryFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putSerializable("address", addresses.get(position));
                myFrag.setArguments(bundle);
                menuCartFragment.getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content_frame, myFrag,  "ADDNEWDELIVERY_FRAGMENT").commit();
            }
        });
    }

    /**
     * The return value is the number of rows marked by the second update, and only a positive
     * count calls getAddressDetails.
     */
    private void updateAddressWithSetField(final String id){
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... voids) {
                try {
                    // clear the previously selected address, then mark the chosen one
                    ContentValues cv = new ContentValues();

                    cv.put("iSet", 0);
                    // This clears every row with iSet 1 before marking, so afterwards only rows
                    // whose vID equals the tapped id have iSet 1.
                    long rows = DatabaseWrapper.getInstance(menuCartFragment.getActivity()).update("deliveryaddress_table", cv, "iSet = ?", new String[]{"" + 1});
                    cv = new ContentValues();

                    cv.put("iSet", 1);
                    rows = DatabaseWrapper.getInstance(menuCartFragment.getActivity()).update("deliveryaddress_table", cv, "vID = ?", new String[]{id});
                    // The clearing count is overwritten. For example, clearing 1 row and marking 1
                    // returns 1. An id matching no row returns 0, even though the old selection
                    // was already cleared.
                    return rows;

                } catch (SQLException sqe) {
                    sqe.printStackTrace();
                }
                // Reached only after a caught SQLException, and a zero result skips the refresh.
                return 0L;
            }

            @Override
            protected void onPostExecute(Long aLong) {
                // onPostExecute runs on the main thread, so the fragment can be called directly
                // here.
                if (aLong > 0) {
                    menuCartFragment.getAddressDetails();
                }
            }
        }.execute();
    }

    @Override
    public int getItemCount() {
        // The count follows whatever list reference is current, so it changes after setItems or
        // when that list is edited.
        return addresses.size();
    }

}
