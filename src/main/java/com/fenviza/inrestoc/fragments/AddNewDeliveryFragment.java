/*
 * Shows a form for adding, editing or deleting a delivery address and keeps the server and a local
 * table in step. onStart looks up the form views, pre-fills them through fillDataIfExist, which
 * turns on edit mode when an "address" argument is given, and wires the save and delete buttons.
 * Each action runs an AsyncTask that reads the customer's name and phone from the first
 * customer_table row and builds a JSON body. It then posts that body on the main thread to an add,
 * update or delete endpoint, tagging the response listener with code 0, 1 or 2.
 * successfullyAddedNewAddress replays that code against deliveryaddress_table and returns to the
 * menu cart.
 */
package com.fenviza.inrestoc.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.addnewdeliveryaddress.controller.AddNewAddressResponseListener;
import com.fenviza.inrestoc.addnewdeliveryaddress.controller.AddNewDeliveryAddressErrorListener;
import com.fenviza.inrestoc.addnewdeliveryaddress.view.Address;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewDeliveryFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; the form views below are looked up through the activity
     * instead.
     */
    private View ret;
    private EditText mNameTxt;
    private EditText mPincode;
    private EditText mAddress;
    private EditText mLandmark;
    private EditText mCity;
    private TextView save;
    private RelativeLayout delete_addr;
    private LinearLayout progressBar_deladdr;
    /**
     * Set by fillDataIfExist when an address argument exists; on save it chooses between the
     * update request and the add request.
     */
    private boolean isEdit = false;
    /**
     * Server ID of the address being edited. Update and delete send it as addrId, and the local
     * update or delete matches it against vID. It stays null in add mode.
     */
    private String editID = null;

    /**
     * Creates the fragment with no arguments; the caller has to set the "address", "city" and
     * "from" arguments that are read later.
     */
    public static AddNewDeliveryFragment newInstance() {
        AddNewDeliveryFragment fragment = new AddNewDeliveryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ret = inflater.inflate(R.layout.addnewaddress_screen, container, false);
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Collapses the app bar and refreshes the options menu, then looks up and wires the form. This
     * runs on every start, so returning to the fragment re-runs the pre-fill and re-attaches the
     * listeners. super.onStart is called last.
     */
    @Override
    public void onStart() {
     ((AppBarLayout) getActivity().findViewById(R.id.appbar)).setExpanded(false);
        getActivity().supportInvalidateOptionsMenu();
        // Views are found through the activity, so they must already be in the activity's
        // hierarchy at this point.
        mNameTxt = (EditText) getActivity().findViewById(R.id.addr_nickname_txt);
        mPincode = (EditText) getActivity().findViewById(R.id.pin_txt);
        mAddress = (EditText) getActivity().findViewById(R.id.del_addr_txt);
        mLandmark = (EditText) getActivity().findViewById(R.id.landmark_txt);
        mCity = (EditText) getActivity().findViewById(R.id.city_txt);
        save = (TextView) getActivity().findViewById(R.id.save_addr);
        delete_addr = (RelativeLayout) getActivity().findViewById(R.id.delete_addr);
        progressBar_deladdr = (LinearLayout) getActivity().findViewById(R.id.progressBar_deladdr);

        // Must run after the lookups above, because it writes into these views and sets isEdit
        // before any save click.
        fillDataIfExist();

        save.setEnabled(true);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar shows and the button is disabled before validation; a failed
                // check hides the bar again.
                progressBar_deladdr.setVisibility(View.VISIBLE);
                save.setEnabled(false);
                if(checkEmptyFileds()) {
                    if(!isEdit) {
                        addDeliveryDetails();
                    }
                    else {
                        updateDeliveryDetails();
                    }
                    // Re-enabled as soon as the request work has been started, not when the server
                    // replies.
                    save.setEnabled(true);
                }
                else {
                    save.setEnabled(true);
                    progressBar_deladdr.setVisibility(View.GONE);
                }
            }
        });

        delete_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar_deladdr.setVisibility(View.VISIBLE);
                // Delete skips validation. It relies on editID, which is set only in edit mode;
                // edit mode is also where fillDataIfExist makes the delete row visible.
                deleteDeliveryDetails();
            }
        });

        super.onStart();
    }

    /**
     * Reads the stored customer's phone and name off the main thread, then posts custPhoneNo,
     * addrId and mail to /client/deleteAddress with listener code 2.
     */
    private void deleteDeliveryDetails() {

        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject object = new JSONObject();
                String uName = null;
                String uPhone = null;

                Cursor cursor = null;
                try {
                    cursor = DatabaseWrapper.getInstance(getActivity()).query(
                            "customer_table", null, null, null, null);
                    // Only the first row is read. With an empty table or a query error, both
                    // values stay null.
                    if (cursor != null && cursor.moveToFirst()) {
                        uPhone = cursor.getString(cursor
                                .getColumnIndex("vPhoneNumber"));
                        uName = cursor.getString(cursor
                                .getColumnIndex("vUserName"));
                    }
                } catch(SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) cursor.close();
                }

                try {
                    // With org.json, putting a null value removes the key, so custPhoneNo is left
                    // out when no phone was found.
                    object.put("custPhoneNo", uPhone);
                    object.put("addrId", editID);
                    // String concatenation turns a null uName into the text "null", so in that
                    // case mail is the prefix followed by "null".
                    object.put("mail",FenviZaConstant.RestaurantUniqueID+uName);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSONException only prints its trace; the partly filled object is still
                // returned and sent.
                return object;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                // Runs on the main thread, where the request is built and queued.
                postRequest(jsonObject);
            }

            protected void postRequest(JSONObject object) {
                String url = FenviZaConstant.serverURL+"/client/deleteAddress";
                FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(url, object,
                        new AddNewAddressResponseListener(AddNewDeliveryFragment.this, 2),
                        new AddNewDeliveryAddressErrorListener(AddNewDeliveryFragment.this));
                FenviZaNetworkReqManager.getInstance(getActivity()).sendRequest(request);
            }
        }.execute();

    }

    /**
     * The field values are read here on the main thread into finals that the background task
     * captures. The update body uses different keys from the add body (addrLabel, pinCode,
     * addrFull) and adds addrId; listener code 1 later selects the local update.
     */
    private void updateDeliveryDetails() {
        final String nickname = mNameTxt.getText().toString();
        final String pincode = mPincode.getText().toString();
        final String address = mAddress.getText().toString();
        final String landmark = mLandmark.getText().toString();
        final String city = mCity.getText().toString();


        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject object = new JSONObject();
                String uName = null;
                String uPhone = null;

                Cursor cursor = null;
                try {
                    cursor = DatabaseWrapper.getInstance(getActivity()).query(
                            "customer_table", null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        uName = cursor.getString(cursor
                                .getColumnIndex("vUserName"));
                        uPhone = cursor.getString(cursor
                                .getColumnIndex("vPhoneNumber"));
                    }

                } catch(SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) cursor.close();
                }

                try {
                    object.put("addrLabel", nickname);
                    object.put("pinCode", pincode);
                    object.put("addrFull", address);
                    object.put("landmark", landmark);
                    object.put("city", city);
                    object.put("phno", uPhone);
                    object.put("mail",FenviZaConstant.RestaurantUniqueID+uName);
                    object.put("addrId", editID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return object;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                postRequest(jsonObject);
            }

            protected void postRequest(JSONObject object) {
                String url = FenviZaConstant.serverURL+"/client/updateDeliveryAddress";
                FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(url, object,
                        new AddNewAddressResponseListener(AddNewDeliveryFragment.this, 1),
                        new AddNewDeliveryAddressErrorListener(AddNewDeliveryFragment.this));
                FenviZaNetworkReqManager.getInstance(getActivity()).sendRequest(request);
            }
        }.execute();
    }

    /**
     * An "address" argument puts the form in edit mode. The fields are pre-filled, the button
     * reads "EDIT ADDRESS", the delete row appears, and editID and isEdit are set. Otherwise only
     * a "city" argument, if present, is copied into the city field, and isEdit keeps its false
     * default.
     */
    private void fillDataIfExist() {
        if(getArguments() != null && getArguments().getSerializable("address") != null) {
            // The serializable must be an Address, or this cast throws ClassCastException.
            Address address = (Address) getArguments().getSerializable("address");
            mNameTxt.setText(address.getName());
            mPincode.setText(address.getPincode());
            mAddress.setText(address.getAddress());
            mLandmark.setText(address.getLandmark());
            mCity.setText(address.getCity());
            save.setText("EDIT ADDRESS");
            delete_addr.setVisibility(View.VISIBLE);
            editID = address.getId();
            isEdit = true;
        }
        else {
            if(getArguments() != null && getArguments().getString("city") != null) {
                mCity.setText(getArguments().getString("city"));
            }
        }
    }

    /**
     * Sends a new address under the keys name, pincode, address, landmark, city, phno and mail. No
     * addrId is sent, and listener code 0 later selects the local insert.
     */
    private void addDeliveryDetails() {
        final String nickname = mNameTxt.getText().toString();
        final String pincode = mPincode.getText().toString();
        final String address = mAddress.getText().toString();
        final String landmark = mLandmark.getText().toString();
        final String city = mCity.getText().toString();


        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject object = new JSONObject();
                String uName = null;
                String uPhone = null;

                Cursor cursor = null;
                try {
                    cursor = DatabaseWrapper.getInstance(getActivity()).query(
                            "customer_table", null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        uName = cursor.getString(cursor
                                .getColumnIndex("vUserName"));
                        uPhone = cursor.getString(cursor
                                .getColumnIndex("vPhoneNumber"));
                    }

                } catch(SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) cursor.close();
                }

                try {
                    object.put("name", nickname);
                    object.put("pincode", pincode);
                    object.put("address", address);
                    object.put("landmark", landmark);
                    object.put("city", city);
                    object.put("phno", uPhone);
                    object.put("mail",FenviZaConstant.RestaurantUniqueID+uName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return object;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                postRequest(jsonObject);
            }

            protected void postRequest(JSONObject object) {
                String url = FenviZaConstant.serverURL+"/client/addDeliveryAddress";
                FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(url, object,
                        new AddNewAddressResponseListener(AddNewDeliveryFragment.this, 0),
                        new AddNewDeliveryAddressErrorListener(AddNewDeliveryFragment.this));
                FenviZaNetworkReqManager.getInstance(getActivity()).sendRequest(request);
            }
        }.execute();

    }

    // isAdd: 0 inserts, 1 updates, 2 deletes the stored address
    private void addDeliveryDetailstoDB(final String id, final int isAdd) {
        // The form is read again here, so the local row holds what is in the fields when the
        // server replies, not what was sent.
        final String nickname = mNameTxt.getText().toString();
        final String pincode = mPincode.getText().toString();
        final String address = mAddress.getText().toString();
        final String landmark = mLandmark.getText().toString();
        final String city = mCity.getText().toString();

        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject object = new JSONObject();
                ContentValues contentValues = new ContentValues();
                // This reset runs for all three codes. After a delete no row keeps iSet 1, while
                // an insert or update leaves the written row as the flagged one.
                contentValues.put("iSet", 0);
                DatabaseWrapper.getInstance(getActivity()).update("deliveryaddress_table", contentValues,
                        "iSet = ?", new String[]{String.valueOf(1)});
                ContentValues newAddContains = new ContentValues();
                newAddContains.put("vName", nickname);
                newAddContains.put("vPincode", pincode);
                newAddContains.put("vAddress", address);
                newAddContains.put("vLandmark", landmark);
                newAddContains.put("vCity", city);
                // vID takes the id passed to successfullyAddedNewAddress, and on update it also
                // replaces the matched row's vID. Example: code 1 with editID "7" and id "9"
                // rewrites the row whose vID is "7" and stores "9" as its vID.
                newAddContains.put("vID", id);
                newAddContains.put("iSet", 1);
                if(isAdd == 0) {
                    DatabaseWrapper.getInstance(getActivity()).insert("deliveryaddress_table", newAddContains);
                }
                else  if(isAdd == 1) {
                    // Update and delete match on editID, the ID the form was opened with, not on
                    // the id argument.
                    DatabaseWrapper.getInstance(getActivity()).update("deliveryaddress_table", newAddContains,
                            "vID = ?", new String[]{editID});
                }
                else if(isAdd == 2) {
                    DatabaseWrapper.getInstance(getActivity()).delete("deliveryaddress_table",
                            "vID = ?", new String[]{editID});
                }
                return object;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                int from = getArguments().getInt("from");
                // After the local write, save is re-enabled and the host is cast to
                // HomeScreenActivity, which throws if the host is another type. The host is told
                // to navigate to NAV_MENU_CART, then content_frame is replaced by a new
                // MenuCartFragment tagged "MENUCART_FRAGMENT_TAG", with fade animations.
                AddNewDeliveryFragment.this.save.setEnabled(true);
                ((HomeScreenActivity)getActivity()).navigateFragments(HomeScreenActivity.NAV_MENU_CART);
                    MenuCartFragment newFragment = MenuCartFragment.newInstance();
                                    getActivity().getSupportFragmentManager().beginTransaction().
                                setCustomAnimations(
                                        android.R.anim.fade_in, android.R.anim.fade_out).
                                replace(R.id.content_frame, newFragment, "MENUCART_FRAGMENT_TAG").
                                commit();
            }
        }.execute();
    }

    /**
     * Checks the fields in the order nickname, address, landmark, pincode, city, and stops at the
     * first failure with a single Toast. A nickname of 199 characters passes, while 200 or more
     * fails with the username_maxlimit message. Only emptiness is tested, so whitespace-only text
     * passes.
     */
    private boolean checkEmptyFileds() {
        if(mNameTxt.getText() == null || mNameTxt.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Please enter Nickname !", Toast.LENGTH_SHORT).show();
            return false;
        }else if(mNameTxt.length()>199){
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.username_maxlimit), Toast.LENGTH_SHORT).show();
            save.setEnabled(true);
            return false;
        }
        else if(mAddress.getText() == null || mAddress.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Please enter Address !", Toast.LENGTH_SHORT).show();
            save.setEnabled(true);
            return false;
        }
        else if(mLandmark.getText() == null || mLandmark.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Please enter Landmark !", Toast.LENGTH_SHORT).show();
            save.setEnabled(true);
            return false;
        }
        else if(mPincode.getText() == null || mPincode.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Please enter Pincode !", Toast.LENGTH_SHORT).show();
            save.setEnabled(true);
            return false;
        }
        else if(mCity.getText() == null || mCity.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Please enter city !", Toast.LENGTH_SHORT).show();
            save.setEnabled(true);
            return false;
        }
        return true;
    }

    /**
     * Public callback that replays a server result locally. Codes 0, 1 and 2 are the ones given to
     * AddNewAddressResponseListener by the add, update and delete requests, and they match isAdd
     * in addDeliveryDetailstoDB.
     */
    public void successfullyAddedNewAddress(String id, int isAdd) {
        addDeliveryDetailstoDB(id, isAdd);
    }
}
