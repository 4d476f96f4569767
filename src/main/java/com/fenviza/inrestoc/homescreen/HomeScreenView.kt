/*
 * Runs the home screen: an image slider filled from config URLs, reserve-table and place-order
 * cards shown according to HomeScreenActivity flags, a floating menu of social links, and a map
 * with restaurant markers. The host must call onAttach before onViewCreated, because initViews
 * reads mActivity. After that, setAppConfig fills the slider and the menu, and the lifecycle
 * methods forward to the map view and the slider. Clicks go to mInteractor. The social menu uses
 * FenviZaApplication.placeSpinner as an index into the per-place flag and id arrays. The map
 * arrives asynchronously through onMapReady, which stores it in mGoogleMap.
 */
package com.fenviza.inrestoc.homescreen

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.CardView
import android.view.View

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.baseriblet.BaseView
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.directions.CustomMapView
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.homescreen.slider.BaseSliderView
import com.fenviza.inrestoc.homescreen.slider.DefaultSliderView
import com.fenviza.inrestoc.homescreen.slider.DescriptionAnimation
import com.fenviza.inrestoc.homescreen.slider.PagerIndicator
import com.fenviza.inrestoc.homescreen.slider.SliderLayout
import com.fenviza.inrestoc.location.LocationService
import com.fenviza.inrestoc.util.Utils
import com.wangjie.androidbucket.utils.ABTextUtil
import com.wangjie.androidbucket.utils.imageprocess.ABShape
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList

/**
 * Acts as both the map-ready callback and the menu item listener, so map setup and social clicks
 * are both handled by this one object.
 */
class HomeScreenView(val mInteractor: HomeScreenInteractor) : OnMapReadyCallback, BaseView, RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener<Any> {
    private lateinit var mActivity: FragmentActivity
    private lateinit var mImageSlider: SliderLayout
    private lateinit var mMapsView: CustomMapView
    private lateinit var mReserveTable: CardView
    private lateinit var mView: View
    private lateinit var mPlaceOrder: CardView
    /**
     * Stays null until onMapReady runs, so setCurrentLocation does nothing before the map exists.
     */
    private var mGoogleMap: GoogleMap? = null
    private lateinit var mFabLayout: RapidFloatingActionLayout
    private lateinit var mFabButton: RapidFloatingActionButton
    private lateinit var mFabContent: RapidFloatingActionContentLabelList
    /**
     * Assigned only in setUpFab, and only when at least one menu item was built. collapseFab
     * touches it only while the menu layout is expanded.
     */
    private lateinit var mFabHelper: RapidFloatingActionHelper

    override fun showToast(text: String) = super.showToast(text)

    /**
     * initViews has to run before initListeners, because the listeners are attached to the views
     * that initViews looks up.
     */
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mView = view
        initViews(savedInstanceState)
        initListeners()
    }

    private fun initViews(savedInstanceState: Bundle?) {
        mImageSlider = mView.findViewById(R.id.home_screen_slider) as SliderLayout
        mReserveTable = mView.findViewById(R.id.reserve_table_button) as CardView
        mPlaceOrder = mView.findViewById(R.id.place_order_button) as CardView
        // The floating button and its layout are looked up in the activity, not in this screen's
        // view, so they belong to the activity layout.
        mFabLayout = mActivity.findViewById(R.id.activity_main_rfal) as RapidFloatingActionLayout
        mFabButton = mActivity.findViewById(R.id.activity_main_rfab) as RapidFloatingActionButton
        mFabContent = RapidFloatingActionContentLabelList(mActivity)
        mMapsView = mView.findViewById(R.id.home_screen_map) as CustomMapView
        // The map view gets the saved state in onCreate and is resumed at once. onResume resumes
        // it again later.
        mMapsView.onCreate(savedInstanceState)
        mMapsView.onResume()
    }

    private fun initListeners() {
        mReserveTable.setOnClickListener { mInteractor.onReserveTableClick() }
        mPlaceOrder.setOnClickListener { mInteractor.onPlaceOrderClick() }
        mFabContent.setOnRapidFloatingActionContentLabelListListener(this)
    }

    fun onAttach(activity: FragmentActivity) {
        mActivity = activity
    }

    fun setAppConfig(b2cConfig: FenviZaJSONParser.B2CconfigResults) {
        // Two or more URLs get the accordion transition and a 3000 ms duration. One URL or none
        // stops auto-cycling, so a single image stays still.
        if (b2cConfig.mUrls != null && b2cConfig.mUrls.size > 1) {
            mImageSlider.setPresetTransformer(SliderLayout.Transformer.Accordion)
            mImageSlider.setCustomAnimation(DescriptionAnimation())
            mImageSlider.setDuration(3000)
        } else {
            mImageSlider.stopAutoCycle()
        }
        mImageSlider.setCustomIndicator(mView.findViewById(R.id.custom_indicator) as PagerIndicator)
        // Clears earlier slides so that a repeated setAppConfig call replaces the images instead
        // of appending to them.
        mImageSlider.removeAllSliders()

        // orEmpty makes a null URL list add no slides.
        for (i in b2cConfig.mUrls.orEmpty().indices) {
            val slider = DefaultSliderView(mActivity.applicationContext)
            var url = b2cConfig.mUrls[i]
            // Spaces are percent-encoded, so "a b.jpg" becomes "a%20b.jpg". A null entry stays
            // null.
            url = url?.replace(" ".toRegex(), "%20")
            slider
                    .image(url)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
            mImageSlider.addSlider(slider)
        }

        // Card visibility is refreshed before the social menu is rebuilt for the current place.
        refreshView()
        setUpFab(b2cConfig)
    }

    fun onSpinnerSelected(b2cConfig: FenviZaJSONParser.B2CconfigResults) {
        setUpFab(b2cConfig)
    }

    fun refreshView() {
        // Reads the static flags on every call, so calling this again picks up any changes to
        // them.
        mPlaceOrder.visibility = if (HomeScreenActivity.isOrder) View.VISIBLE else View.GONE
        mReserveTable.visibility = if (HomeScreenActivity.isReservation) View.VISIBLE else View.GONE
    }

    private fun setUpFab(b2cConfig: FenviZaJSONParser.B2CconfigResults) {
        val items = java.util.ArrayList<RFACLabelItem<Any?>>()

        // Hides the menu when there are no social entries or when no place is selected
        // (placeSpinner is -1).
        if (b2cConfig.social.size == 0 || FenviZaApplication.placeSpinner == -1) {
            mFabLayout.visibility = View.GONE
            return
        }

        // Bit flags: 1 Facebook, 2 TripAdvisor, 4 Twitter, 8 Instagram
        val social_flag = b2cConfig.social[FenviZaApplication.placeSpinner]
        // Each bit adds one item, in the order Facebook, TripAdvisor, Twitter, Instagram. A flag
        // of 5 (1 + 4) gives Facebook and Twitter. Kotlin's infix "and" binds tighter than "==",
        // so this tests (flag and 1) == 1.
        if (social_flag and 1 == 1) {
            val item = RFACLabelItem<Any?>()
                    .setLabel(mActivity.resources
                            .getString(R.string.facebook))
                    .setResId(R.drawable.facebook_icon)
                    .setIconNormalColor(-0xc4a668)
                    .setIconPressedColor(-0xa07c31)
                    .setLabelColor(-0x1)
                    .setLabelSizeSp(14)
            // The label background reuses the icon's normal color and has 4 dp rounded corners.
            // The label color -0x1 is opaque white as an ARGB int.
            items.add(item.setLabelBackgroundDrawable(ABShape.generateCornerShapeDrawable(-0xc4a668, ABTextUtil.dip2px(mActivity, 4f))))
        }

        if (social_flag and 2 == 2) {
            val item = RFACLabelItem<Any?>()
                    .setLabel(mActivity.resources
                            .getString(R.string.trip_advisor))
                    .setResId(R.drawable.trip_advisor_icon)
                    .setIconNormalColor(-0xf85ab2)
                    .setIconPressedColor(-0xb2106a)
                    .setLabelColor(-0x1)
                    .setLabelSizeSp(14)
            items.add(item.setLabelBackgroundDrawable(ABShape.generateCornerShapeDrawable(-0xf85ab2, ABTextUtil.dip2px(mActivity, 4f))))
        }

        if (social_flag and 4 == 4) {
            val item = RFACLabelItem<Any?>()
                    .setLabel(mActivity.resources
                            .getString(R.string.twitter))
                    .setResId(R.drawable.twitter_icon)
                    .setIconNormalColor(-0xe25e0e)
                    .setIconPressedColor(-0x6c2a03)
                    .setLabelColor(-0x1)
                    .setLabelSizeSp(14)
            items.add(item.setLabelBackgroundDrawable(ABShape.generateCornerShapeDrawable(-0xe25e0e, ABTextUtil.dip2px(mActivity, 4f))))
        }

        if (social_flag and 8 == 8) {
            val item = RFACLabelItem<Any?>()
                    .setLabel(mActivity.resources
                            .getString(R.string.instagram))
                    .setResId(R.drawable.instagram_icon)
                    .setIconNormalColor(-0x75c547)
                    .setIconPressedColor(-0x358c03)
                    .setLabelColor(-0x1)
                    .setLabelSizeSp(14)
            items.add(item.setLabelBackgroundDrawable(ABShape.generateCornerShapeDrawable(-0x75c547, ABTextUtil.dip2px(mActivity, 4f))))
        }

        // The menu is shown only if some bit matched. A flag of 16 matches none of the four
        // checks, so the menu is hidden.
        if (items.size > 0) {
            mFabLayout.visibility = View.VISIBLE
            mFabContent.setItems(items)
                    .setIconShadowRadius(ABTextUtil.dip2px(mActivity, 5f))
                    .setIconShadowColor(-0x777778)
                    .setIconShadowDy(ABTextUtil.dip2px(mActivity, 5f))
            // A new helper is built on each call and replaces the previous one, so it always wraps
            // the latest item list.
            mFabHelper = RapidFloatingActionHelper(
                    mActivity,
                    mFabLayout,
                    mFabButton,
                    mFabContent).build()

        } else {
            mFabLayout.visibility = View.GONE
        }
    }

    /**
     * Returns true only when it closed an expanded menu, and false when the menu was already
     * collapsed.
     */
    fun collapseFab(): Boolean {
        if (mFabLayout.isExpanded) {
            mFabHelper.toggleContent()
            return true
        }
        return false
    }

    fun setCurrentLocation() {
        // A new LocationService is made on each call. Its last best location can be null, and then
        // the camera is not moved.
        val locationService = LocationService(mActivity)
        val lastKnownLocation = locationService.lastBestLocation
        if (lastKnownLocation != null && mGoogleMap != null) {
            mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLng(LatLng(lastKnownLocation.latitude, lastKnownLocation.longitude)))
            // Jumps to the position first, then animates the zoom to level 10.
            mGoogleMap!!.animateCamera(CameraUpdateFactory.zoomTo(10f))
        }
    }

    fun onStart() {
        try {
            // Failures are printed and ignored, and the map is still requested below.
            MapsInitializer.initialize(mActivity.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The map is requested on every onStart, so onMapReady runs after each start with the map
        // instance.
        mMapsView.getMapAsync(this)
        // Restarts the auto-cycle that onStop stopped, for two or more images as in setAppConfig.
        if (mImageSlider.sliderCount > 1) mImageSlider.startAutoCycle()
    }

    fun onPause() {
        mMapsView.onPause()
    }

    fun onStop() {
        mImageSlider.stopAutoCycle()
        // Closes the social menu when the screen stops, so it is not left open when the screen
        // returns.
        collapseFab()
        mMapsView.onStop()
    }

    fun onResume() {
        mMapsView.onResume()
    }

    fun onLowMemory() {
        mMapsView.onLowMemory()
    }

    fun onDestroyView() {
        mMapsView.onDestroy()
        mFabLayout.visibility = View.GONE
    }

    /**
     * Label clicks and icon clicks behave the same way: open the matching social page, then toggle
     * the menu closed.
     */
    override fun onRFACItemLabelClick(position: Int, item: RFACLabelItem<Any>) {
        checkForFabLabel(item)
        mFabHelper.toggleContent()
    }

    override fun onRFACItemIconClick(position: Int, item: RFACLabelItem<Any>) {
        checkForFabLabel(item)
        mFabHelper.toggleContent()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        val b2CCategoryResult = FenviZaApplication.getInstance().b2cCategoryResult
        // Each location entry holds latitude at index 0 and longitude at index 1. restNames is
        // read with the same index as location, so it supplies the title for each marker.
        if (b2CCategoryResult != null && b2CCategoryResult.location != null) {
            val location = b2CCategoryResult.location
            for (i in location!!.indices) {
                val latitude = b2CCategoryResult.location!![i][0]
                val longitude = b2CCategoryResult.location!![i][1]
                val latLng = LatLng(latitude, longitude)
                val markerOptions = MarkerOptions().position(latLng).title(b2CCategoryResult.restNames!![i])
                // Only the first location moves the camera, at zoom 10. The other locations just
                // get markers.
                if (i == 0) {
                    mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                    mGoogleMap!!.animateCamera(CameraUpdateFactory.zoomTo(10f))
                }
                // Every marker uses a bitmap built from the launcher icon.
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Utils.getMarkerBitmapFromView(mActivity, R.mipmap.ic_launcher)))
                mGoogleMap!!.addMarker(markerOptions)
            }
        }

        // The my-location layer is turned on if either the fine or the coarse location permission
        // is granted.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without a location permission the my-location layer stays off
        } else {
            mGoogleMap!!.isMyLocationEnabled = true
        }

        mGoogleMap!!.uiSettings.isZoomControlsEnabled = true
        mGoogleMap!!.uiSettings.isCompassEnabled = true
        mGoogleMap!!.uiSettings.isRotateGesturesEnabled = true
        mGoogleMap!!.uiSettings.isScrollGesturesEnabled = true
        // Enables every map gesture, which also covers the rotate and scroll settings made just
        // above.
        mGoogleMap!!.uiSettings.setAllGesturesEnabled(true)
    }

    /**
     * Picks the platform by comparing the item's label with the localized strings. Any label that
     * is not Facebook, TripAdvisor or Twitter falls through to the Instagram ids. The id arrays
     * are indexed by placeSpinner, the same index setUpFab used for the flags.
     */
    private fun checkForFabLabel(item: RFACLabelItem<*>) {
        val social_id: String
        val b2cCategoryResult = FenviZaApplication.getInstance().b2cCategoryResult
        if (item.label == mActivity.resources.getString(R.string.facebook)) {
            social_id = b2cCategoryResult.fb_id[FenviZaApplication.placeSpinner]
        } else if (item.label == mActivity.resources.getString(R.string.trip_advisor)) {
            social_id = b2cCategoryResult.ta_id[FenviZaApplication.placeSpinner]
        } else if (item.label == mActivity.resources.getString(R.string.twitter)) {
            social_id = b2cCategoryResult.tw_id[FenviZaApplication.placeSpinner]
        } else
            social_id = b2cCategoryResult.ins_id[FenviZaApplication.placeSpinner]

        // The interactor receives both the resolved id and the clicked item, and opens the page
        // from them.
        mInteractor.openSocialMediaPage(social_id, item)
    }
}
