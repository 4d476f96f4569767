/*
 * Backs the location picker. getDataFromServer requests the localities for
 * FenviZaConstant.RestaurantID, and the reply arrives through CityResponseListener or
 * CityErrorListener. setData appends the entries to mCities and hands them to the view a second
 * later. The parse methods derive cities, a city's localities and the outlet names for a city and
 * locality from mCities, each without repeats and in first-seen order. getRestaurantId maps an
 * outlet name to its id, and checkForMDAAndDC copies that outlet's amounts for a locality into
 * shared preferences.
 */
package com.fenviza.inrestoc.ordertypeselector.controller;

import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.ordertypeselector.view.CityList;
import com.fenviza.inrestoc.ordertypeselector.view.ISelectLocationUI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class SelectLocationController implements ISelectLocationController {

	private FragmentActivity mActivity;
	private ArrayList<CityList> mCities;
	/**
	 * Package-visible so that CityErrorListener can hide the progress bar through it.
	 */
	ISelectLocationUI view;
	/**
	 * Set by CityResponseListener after a successful parse; onCreate skips the request while it is
	 * true.
	 */
	public boolean isDatafetched = false ;
	public String cityName;


	public SelectLocationController(FragmentActivity activity, ISelectLocationUI iSelectLocationUI) {
		mActivity = activity;
		this.view = iSelectLocationUI;
	}

	@Override
	public void onCreate() {
		// mCities is created here, so onCreate must run before getDataFromServer or setData, which
		// both use it.
		mCities = new ArrayList<CityList>();
		if (!isServerDataFetched())
		{
			getDataFromServer();
		}

	}
	@Override
	public void setData(final ArrayList<CityList> cities) {
		// A non-empty reply is appended, not swapped in. getDataFromServer clears mCities first,
		// so a refresh does not double the entries.
		if (cities != null && cities.size() != 0)
		{
			mCities.addAll(cities);
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setDataToListView(mCities);
				}
			}, 1000);
		}
		else
		{
			// On an empty or null reply, the empty message is shown if nothing is loaded;
			// otherwise only the loader is hidden.
			if (mCities.size() == 0)
				view.showEmptyMessage();
			else
				view.dismissProgressbar();
		}
	}

	@Override
	public void setNetworkErrorMessafe() {
		view.dismissProgressbar();
		Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
	}

	@Override
	public void getDataFromServer()
	{
		mCities.clear();
		Log.e("Jordan", "getCityDataFromServer: " );
		String url = FenviZaConstant.serverURL + "/public/widgets/onlineOrdering/getLocalities/" +FenviZaConstant.RestaurantID ;
		FenviZaJsonArrayRequest jsonArrayRequest = new FenviZaJsonArrayRequest(url, null, new CityResponseListener(mActivity, this), new CityErrorListener(mActivity, this));
		FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(jsonArrayRequest);
	}

	@Override
	public ArrayList<String> parseCities(List<CityList> cities) {
		ArrayList<String> cityNames = new ArrayList<String>();
		// A LinkedHashSet drops repeats but keeps first-seen order: cities Pune, Goa, Pune give
		// [Pune, Goa].
		LinkedHashSet<String> hashSet = new LinkedHashSet<String>();
		for (int i = 0; i < cities.size(); i++) {
			if (cities.get(i).restCity!= null )
			{
				cityNames.add(cities.get(i).restCity);
			}
		}
		hashSet.addAll(cityNames);
		cityNames.clear();
		cityNames.addAll(hashSet);
		return cityNames;
	}

	@Override
	public ArrayList<String> parseLocalities(String city){
		ArrayList<String> area = new ArrayList<String>();
		LinkedHashSet<String> hashSet = new LinkedHashSet<String>();
		int count = 0;
		if(mCities != null) {
			for (int i = 0; i < mCities.size(); i++) {
				// Every entry for the city adds its non-null, non-empty addresses. An entry with
				// no address list adds the no-localities text and ends the whole scan, because the
				// break sits outside the inner loop.
				if ( mCities.get(i).restCity.equals(city)) {
					if(mCities.get(i).deliveryAddresses == null )
					{
						area.add(mActivity.getResources().getString(R.string.no_localities));
						break;
					}
					for (int j = 0; j < mCities.get(i).deliveryAddresses.size(); j++) {

						if (mCities.get(i).deliveryAddresses.get(j) != null && !mCities.get(i).deliveryAddresses.get(j).equals("")) {
							area.add(mCities.get(i).deliveryAddresses.get(j));
							count++;
						}
					}

				}
			}
		}
		// When no address was found, the list holds only the no-localities text. If the break
		// already added it, removing repeats leaves a single copy.
		if (count == 0)
		{
			area.add(mActivity.getResources().getString(R.string.no_localities));
		}
		hashSet.addAll(area);
		area.clear();
		area.addAll(hashSet);

		return area;
	}

	@Override
	public ArrayList<String> parseDeliveryOutlets(String city, String locality) {
		ArrayList<String> deliveryOutlets = new ArrayList<String>();
		LinkedHashSet<String> hashSet = new LinkedHashSet<String>();
		int count = 0;
		if(mCities != null) {

			for (int i = 0; i < mCities.size(); i++) {
				if (mCities.get(i).deliveryAddresses == null)
					continue;
				// With a null locality, every address of a matching city's entry matches. An entry
				// with three addresses therefore adds its name three times, and the set keeps one.
				for (int j = 0; j < mCities.get(i).deliveryAddresses.size(); j++) {
					if (locality == null)
					{
						if (mCities.get(i).restCity.equals(city)) {
							if (mCities.get(i).restName != null)
								deliveryOutlets.add(mCities.get(i).restName);
							// count rises even when restName is null, so such a match still keeps
							// out the no-outlets text.
							count++;
						}
					}
					else
					{
						if (mCities.get(i).restCity.equals(city) && mCities.get(i).deliveryAddresses.get(j).equals(locality)) {
							if (mCities.get(i).restName != null)
								deliveryOutlets.add(mCities.get(i).restName);
							count++;
						}
					}
				}
			}
		}
		if (count == 0)
		{
			deliveryOutlets.add(mActivity.getResources().getString(R.string.no_delivery_outlets));
		}
		hashSet.addAll(deliveryOutlets);
		deliveryOutlets.clear();
		deliveryOutlets.addAll(hashSet);
		return deliveryOutlets;
	}

	@Override
	public String getRestaurantId(String restName) {
		String restaurantId = null ;
		if(mCities != null) {
			for (int i = 0; i < mCities.size(); i++) {
				// The scan never stops early, so when several entries share the name, the last
				// one's restId is returned; the result is null when none match.
				if (mCities.get(i).restName.equals(restName)) {
					restaurantId = mCities.get(i).restId;
				}
			}
		}
		return restaurantId;
	}

	@Override
	public String getCityTitle()
	{
		return cityName;
	}

	@Override
	public void setCityTitle(String cityTitle)
	{
		this.cityName = cityTitle;
	}

	@Override
	public boolean isServerDataFetched() {
		return isDatafetched;
	}

	@Override
	public void setDataFetched(boolean val)
	{
		isDatafetched = val;
	}

	@Override
	public void checkForMDAAndDC(String locality, String restId) {
		if (mCities != null) {
			for (int i = 0; i < mCities.size(); i++)
			{
				int itemNo = 0 ;
				ArrayList<String> deliveryAddresses = mCities.get(i).deliveryAddresses;
				// Finds the first position of the locality in this entry's addresses.
				// deliveryGroups is read at that same position, so the groups list lines up with
				// the addresses by index.
				while(deliveryAddresses != null && itemNo < deliveryAddresses.size()){
					String address = deliveryAddresses.get(itemNo);
					if(address.equals(locality) && mCities.get(i).restId.equals(restId)){
						// Amounts are stored as strings formatted with
						// FenviZaConstant.DECIMAL_FORMAT.
						DecimalFormat d = new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT);
						// When the check is off, the stored amount is set to null and the flag to
						// false, so an earlier outlet's value does not linger.
						if(mCities.get(i).mdaCheck) {
							FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.MDA_COST, d.format(mCities.get(i).deliveryGroups.get(itemNo).mda));
							FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK, true);
						}else {
							FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.MDA_COST, null);
							FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK, false);
						}
						if(mCities.get(i).dcCheck) {
							FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE, d.format(mCities.get(i).deliveryGroups.get(itemNo).dCharge));
							FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD, d.format(mCities.get(i).deliveryGroups.get(itemNo).dThreshold));
							FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.DC_CHECK, true);
						}else {
							FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE, null);
							FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD, null);
							FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.DC_CHECK, false);
						}
						// Only the picked outlet's entry matches, so no other outlet
						// serving the locality overwrites what was stored.
						break;
					}
					itemNo++;
				}

			}

		}
	}
}
