package com.fenviza.inrestoc.location;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.fenviza.inrestoc.fragments.HomeScreenActivity;

/**
 * Makes sure the device location can be read: asks for the location permission, then for the
 * location setting to be turned on. When both are in place the activity is told at once
 * (onLocationEnabled); otherwise the answer reaches the activity's onRequestPermissionsResult or
 * onActivityResult under the request code given here. Each is asked for at most once per enabler.
 */
public class LocationEnabler {

    private final HomeScreenActivity mActivity;
    private final int mRequestCode;
    private boolean mPermissionAsked;
    private boolean mSettingAsked;

    public LocationEnabler(HomeScreenActivity activity, int requestCode) {
        mActivity = activity;
        mRequestCode = requestCode;
    }

    public void checkForLocation() {
        if (!hasPermission(mActivity)) {
            if (!mPermissionAsked) {
                mPermissionAsked = true;
                ActivityCompat.requestPermissions(mActivity, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, mRequestCode);
            }
            return;
        }
        if (!isProviderEnabled(mActivity)) {
            if (!mSettingAsked) {
                mSettingAsked = true;
                askToTurnOnLocation();
            }
            return;
        }
        mActivity.onLocationEnabled();
    }

    private void askToTurnOnLocation() {
        new AlertDialog.Builder(mActivity)
                .setMessage("Turn on location to get directions from where you are.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                            mActivity.startActivityForResult(intent, mRequestCode);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** True when a location permission is granted and a location provider is on. */
    public static boolean isLocationAvailable(Context context) {
        return hasPermission(context) && isProviderEnabled(context);
    }

    private static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        try {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }
}
