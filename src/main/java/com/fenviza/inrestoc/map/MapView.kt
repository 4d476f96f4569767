/*
 * Shows the selected outlet on a Google map and, on request, draws a red driving route to it from
 * the device's last known location. A host must call onAttach before onViewCreated, because view
 * setup reads mActivity. onViewCreated binds the views, starts the map view and asks for the map
 * asynchronously, and onMapReady then places the outlet marker. Outlet data comes from the
 * application-wide b2cCategoryResult, and its arrays (location, restNames, cities, tabs) are all
 * read at the index FenviZaApplication.placeSpinner. When that index or the data is missing,
 * control passes to mInteractor.gotoHomeScreenFragment.
 */
package com.fenviza.inrestoc.map

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.baseriblet.BaseView
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.common.FenviZaUtility
import com.fenviza.inrestoc.directions.CustomMapView
import com.fenviza.inrestoc.directions.GMapV2Direction
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.location.LocationEnabler
import com.fenviza.inrestoc.location.LocationService
import com.fenviza.inrestoc.util.KotlinUtils
import com.fenviza.inrestoc.util.Utils
import kotlinx.coroutines.experimental.launch

/**
 * Drives the map screen and forwards fragment lifecycle calls to the embedded map view. The
 * selected outlet is FenviZaApplication.placeSpinner; -1 means none is selected, and the screen
 * then returns to home.
 */
class MapView(val mInteractor: MapInteractor) : OnMapReadyCallback, BaseView {

    /**
     * Null until onMapReady supplies the map, so every use goes through a safe call, and calls
     * made earlier do nothing.
     */
    private var mGoogleMap: GoogleMap? = null
    private lateinit var mMapsView: CustomMapView
    /**
     * Set in onAttach; getSelectedRestaurant and initListeners read it during onViewCreated, so
     * reading it before onAttach throws for an uninitialized lateinit.
     */
    private lateinit var mActivity: FragmentActivity
    /**
     * Created in onAttach; onResume asks it to check location each time the screen resumes.
     */
    private lateinit var mLocationEnabler: LocationEnabler
    lateinit private var mView: View
    private lateinit var mSelectRestaurantLayout: LinearLayout
    private lateinit var mNavigationIndicatorArrow: ImageView
    private lateinit var mSelectedRestaurantName: TextView

    /**
     * initViews must run first, since the listeners and getMapAsync use views it binds.
     */
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mView = view
        initViews(savedInstanceState)
        initListeners()

    }

    private fun initViews(savedInstanceState: Bundle?) {
        mSelectedRestaurantName = mView.findViewById(R.id.selected_restaurant_name_text)
        mSelectRestaurantLayout = mView.findViewById(R.id.select_restaurant_layout)
        mNavigationIndicatorArrow = mView.findViewById(R.id.navigation_indicator)
        mMapsView = mView.findViewById(R.id.mapView)
        // A TextView must be selected for a marquee ellipsize to scroll, if the layout sets one.
        mSelectedRestaurantName.isSelected = true
        // The map view needs onCreate before its other lifecycle calls; onResume follows at once
        // so the map starts drawing.
        mMapsView.onCreate(savedInstanceState)
        mMapsView.onResume()
        getSelectedRestaurant()
    }

    private fun initListeners() {
        // With an outlet selected and names loaded, opens the outlet screen; with none selected,
        // goes home; if the category result or its names are null, the tap does nothing.
        mSelectRestaurantLayout.setOnClickListener { v ->
            Utils.hideSoftKeyboard(v)
            if (FenviZaApplication.placeSpinner != -1) {
                val categoryResult = FenviZaApplication.getInstance().b2cCategoryResult
                if (categoryResult != null) {
                    if (categoryResult.restNames != null) {
                        mInteractor.gotoOutletFragment("DIRECTION_FRAGMENT_TAG", 16)
                    }
                }
            } else {
                mInteractor.gotoHomeScreenFragment()
            }
        }
        // Initializing lets BitmapDescriptorFactory build marker icons; a failure is only printed,
        // and the map is still requested.
        try {
            MapsInitializer.initialize(mActivity.getApplicationContext())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // onMapReady is called back later, on the main thread.
        mMapsView.getMapAsync(this)

    }

    fun onAttach(activity: FragmentActivity) {
        mActivity = activity
        // The cast throws ClassCastException if the host activity is not a HomeScreenActivity.
        mLocationEnabler = LocationEnabler(mActivity as HomeScreenActivity, 1)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        val categoryResult = FenviZaApplication.getInstance().b2cCategoryResult
        if (categoryResult != null && categoryResult.location != null && FenviZaApplication.placeSpinner != -1) {
            // Each location entry is a pair with latitude at 0 and longitude at 1; casting to
            // Number accepts any boxed numeric type, so an Integer 12 becomes 12.0.
            val currLat = (categoryResult.location[FenviZaApplication.placeSpinner][0] as Number).toDouble()
            val currLong = (categoryResult.location[FenviZaApplication.placeSpinner][1] as Number).toDouble()
            val currLatLong = LatLng(currLat, currLong)
            val markerOptions = MarkerOptions().position(currLatLong).title(categoryResult.restNames[FenviZaApplication.placeSpinner])
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Utils
                    .getMarkerBitmapFromView(mActivity, R.mipmap.ic_launcher)))
            mGoogleMap?.addMarker(markerOptions)
            val cameraPosition = CameraPosition.Builder()
                    .target(currLatLong).zoom(15f).build()
            mGoogleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        } else {
            // There is no return here, so the permission check and gesture setup below still run.
            mInteractor.gotoHomeScreenFragment()
        }


        // The my-location layer is turned on when either fine or coarse location permission is
        // granted.
        if (ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without a location permission the my-location layer stays off.
        } else {
            mGoogleMap?.isMyLocationEnabled = true
        }
        mGoogleMap?.uiSettings?.setAllGesturesEnabled(true)

    }


    fun onLocationRequestReceived() {
        // Builds the route polyline: 5 pixels wide, red, with points added only after the
        // directions arrive.
        val lastBestLocation = LocationService(mActivity).getLastBestLocation()
        val polyLineOptions = PolylineOptions()
        polyLineOptions.width(5f).color(Color.RED)
        // Both ends must be non-null before any directions request is made.
        var currLatLong: LatLng? = null
        var destinationLatLong: LatLng? = null
        val categoryResult = FenviZaApplication.getInstance().b2cCategoryResult
        if (categoryResult != null && categoryResult.location != null && FenviZaApplication.placeSpinner != -1) {
            val destLat = (categoryResult.location[FenviZaApplication.placeSpinner][0] as Number).toDouble()
            val destLong = (categoryResult.location[FenviZaApplication.placeSpinner][1] as Number).toDouble()
            destinationLatLong = LatLng(destLat, destLong)
        } else {
            // Execution continues after this call; destinationLatLong stays null, so no request is
            // sent.
            mInteractor.gotoHomeScreenFragment()
        }
        if (lastBestLocation != null) {
            val currentLatitude = lastBestLocation.latitude
            val currentLongitude = lastBestLocation.longitude
            currLatLong = LatLng(currentLatitude, currentLongitude)
        }
        val mapDirectionsAPI = GMapV2Direction()
        if (currLatLong != null && destinationLatLong != null) {
            // The directions document is awaited inside a coroutine, off the UI thread; drawing is
            // posted back with runOnUiThread, because GoogleMap calls must run on the main thread.
            launch {
                val asyncTask = KotlinUtils.asyncTask {
                    mapDirectionsAPI.getDocument(currLatLong, destinationLatLong, "driving")
                }
                val doc = asyncTask.await()
                mActivity.runOnUiThread {
                    // If no document arrives, nothing changes and the earlier marker stays.
                    if (doc != null) {
                        val directionPoint = mapDirectionsAPI.getDirection(doc)
                        for (i in directionPoint.indices) {
                            polyLineOptions.add(directionPoint[i])
                        }
                        // The selection is checked again because it may have changed while the
                        // fetch ran.
                        if (FenviZaApplication.placeSpinner != -1) {
                            // Clearing removes the marker from onMapReady and any earlier route,
                            // so repeated requests never stack polylines.
                            mGoogleMap?.clear()
                            val markerOptions = MarkerOptions().position(destinationLatLong).title(categoryResult.restNames[FenviZaApplication.placeSpinner])
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Utils
                                    .getMarkerBitmapFromView(mActivity, R.mipmap.ic_launcher)))
                            mGoogleMap?.addMarker(markerOptions)
                            // The camera jumps to the destination and then animates to zoom 12,
                            // which is wider than the 15 used in onMapReady.
                            mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLng(destinationLatLong))
                            mGoogleMap?.animateCamera(CameraUpdateFactory.zoomTo(12f))

                            mGoogleMap?.addPolyline(polyLineOptions)
                        } else {
                            mInteractor.gotoHomeScreenFragment()
                        }
                    }
                }
            }
        }

    }

    /**
     * This method and the ones below forward fragment lifecycle events to mMapsView.
     */
    fun onPause() {
        mMapsView.onPause()
    }

    fun onStop() {
        mMapsView.onStop()
    }

    /**
     * The location check runs on every resume, after the map view resumes.
     */
    fun onResume() {
        mMapsView.onResume()
        mLocationEnabler.checkForLocation()
    }

    fun onLowMemory() {
        mMapsView.onLowMemory()
    }

    fun onDestroyView() {
        mMapsView.onDestroy()
    }

    /**
     * Updates the label only when bit 0x10 of the outlet's tabs value is set. For example, 0x13
     * (19) and 0x10 gives 0x10, so the label updates; 0x0F (15) gives 0, so the screen goes home.
     */
    fun onSpinnerSelected() {

        if (FenviZaApplication.placeSpinner != -1) {
            val categoryResult = FenviZaApplication.getInstance().b2cCategoryResult
            if (categoryResult != null) {
                if (categoryResult.restNames != null) {
                    val tab = categoryResult.tabs[FenviZaApplication.placeSpinner].toInt()
                    if (tab and 0x10 == 0x10) {
                        // The outlet_placeholder string is formatted with the outlet's name and
                        // then its city.
                        mSelectedRestaurantName.text = mActivity.resources.getString(R.string.outlet_placeholder, categoryResult.restNames[FenviZaApplication.placeSpinner], categoryResult.cities[FenviZaApplication.placeSpinner])

                        checkForSingleOutlet(categoryResult)
                    } else {
                        mInteractor.gotoHomeScreenFragment()
                    }
                }
            }
        } else {
            mInteractor.gotoHomeScreenFragment()
        }
    }


    /**
     * Each branch sets all three properties, so the state left by an earlier selection is always
     * overwritten. For a single outlet, the picker cannot be tapped and its arrow is hidden.
     */
    private fun checkForSingleOutlet(b2cConfigResult: FenviZaJSONParser.B2CconfigResults) {
        if (FenviZaUtility.checkIfSingleOutlet(b2cConfigResult, 16)) {
            mSelectRestaurantLayout.setEnabled(false)
            mSelectRestaurantLayout.setFocusable(false)
            mNavigationIndicatorArrow.visibility = View.GONE
        } else {
            mSelectRestaurantLayout.setEnabled(true)
            mSelectRestaurantLayout.setFocusable(true)
            mNavigationIndicatorArrow.visibility = View.VISIBLE
        }
    }

    /**
     * Fills the label during view setup. It works like onSpinnerSelected but does not test the
     * tabs bit.
     */
    private fun getSelectedRestaurant() {
        if (FenviZaApplication.placeSpinner != -1) {
            val categoryResult = FenviZaApplication.getInstance().b2cCategoryResult
            if (categoryResult != null) {
                if (categoryResult.restNames != null) {

                    mSelectedRestaurantName.text = mActivity.resources.getString(R.string.outlet_placeholder, categoryResult.restNames[FenviZaApplication.placeSpinner], categoryResult.cities[FenviZaApplication.placeSpinner])

                    checkForSingleOutlet(categoryResult)
                }
            }
        } else {
            mInteractor.gotoHomeScreenFragment()
        }
    }
}
