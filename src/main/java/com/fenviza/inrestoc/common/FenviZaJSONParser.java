/*
 * Turns JSON server responses into the app's model objects, lists and maps, and writes several
 * settings into the application's shared preferences along the way. Each public static method
 * takes one response, as a JSONObject, JSONArray or raw string, and builds a new result from it.
 * Many of them catch JSONException themselves and then return null, an empty list or whatever was
 * parsed before the error, so callers must handle each of these. parseUserTimelineResponse reads a
 * B2CconfigResults from FenviZaApplication, the shape that parseB2CconfigResults builds, to turn
 * restaurant ids into names. The timeline, future reservation and order parsers all share
 * parseOrderItems, and the inner result types are created through a throwaway parser instance.
 */
package com.fenviza.inrestoc.common;

import android.text.TextUtils;
import android.util.Log;

import com.fenviza.inrestoc.BuildConfig;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.addnewdeliveryaddress.view.Address;
import com.fenviza.inrestoc.cart.view.Coupon;
import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;
import com.fenviza.inrestoc.menu.view.Billing;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.menu.view.MenuFragment;
import com.fenviza.inrestoc.order.controller.CouponInfo;
import com.fenviza.inrestoc.order.controller.LoyaltyInfo;
import com.fenviza.inrestoc.order.view.Order;
import com.fenviza.inrestoc.order.view.OrderItems;
import com.fenviza.inrestoc.order.view.Taxes;
import com.fenviza.inrestoc.ordertypeselector.controller.DeliveryGroup;
import com.fenviza.inrestoc.ordertypeselector.view.CityList;
import com.fenviza.inrestoc.ordertypeselector.view.IOrderForLater;
import com.fenviza.inrestoc.preorder.OrderTimeSlot;
import com.fenviza.inrestoc.reviews.controller.Reviews;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parse methods and result types with no instance state. Instances are created
 * solely so that the inner result classes can be instantiated.
 */
public class FenviZaJSONParser
{
	//Parser
	private static final String TAG = "InRestaurantJSONParser";
	/**
	 * Result of parseFacebookData. status comes from the top level of the response and the other
	 * three fields come from its "user" object.
	 */
	public static class FacebookData {
		public int status;
		public String name;
		public String email;
		public String phoneNumber;
	}

	/**
	 * Feedback configuration built by parseCategoryResult and parseDefaultCategoryResult.
	 * groupKey, groupTitle, group and name are appended together for each kept category, so one
	 * index refers to the same category in all four.
	 */
	public static class CategoryResult {

		public int numCategories;
		public List<String> 	groupTitle;
		public List<String> 	feedbackKnwOpt;
		public List<String>		groupKey;
		/**
		 * For each kept category, the keys of its weighted sub-questions in the version 0 format,
		 * or its sub-category keys in the dynamic format. The inner list at the same index of name
		 * holds the labels, which in the dynamic format are the same strings as the keys.
		 */
		public List<List<String>>	group;
		public List<List<String>>	name;
		/**
		 * Weights of kept categories, filled only by the dynamic branch of parseCategoryResult. In
		 * the version 0 format it stays empty, so its indices line up with groupKey only for
		 * dynamic configs.
		 */
		public List<Integer>		key_wtg;
	}

	/**
	 * Inner, not static: creating a subclass needs an FenviZaJSONParser instance, as in new
	 * FenviZaJSONParser().new LoginResult().
	 */
	public class CommonResult
	{
		/**
		 * Only parseAuthResponse sets these two fields. LoginResult and TableListResult inherit
		 * them, but their parsers leave them at null and 0.
		 */
		public String mClientMessage;
		public int mResultCode;
	}

	public class AuthResponse extends CommonResult
	{

	}

	/**
	 * Built by parseLoginResponse. bdate and adate hold epoch milliseconds and stay null when the
	 * response has no date or the date text fails to parse.
	 */
	public class LoginResult extends CommonResult
	{
		public String phno;
		public String name;
		public String mailid;
		public Long bdate;
		public Long adate;
		public String _id;
	}

	public class TableListResult extends CommonResult
	{
		public ArrayList<String> mTables;

		/**
		 * Starting with an empty list means mTables is never null, even before
		 * parseTablesListResult replaces it with its own list.
		 */
		public TableListResult()
		{
			mTables = new ArrayList<String>();
		}
	}

	/**
	 * Restaurant-wide config from parseB2CconfigResults. restIds, restNames, fb_id, ta_id, tw_id,
	 * ins_id, tabs, payReserveEnable, paxLimit, social, cities, discount and mContactNos get
	 * exactly one entry per restaurant, so they are index-aligned with restIds. location, timings,
	 * bookingSlotLimit, menuVersion, holidays, mngNums, genieMngNums and tableNames get an entry
	 * only when that restaurant has the field. Their indices can therefore differ from restIds.
	 */
	public static class B2CconfigResults
	{
        public ArrayList<List<Integer>> bookingSlotLimit;
        public List<List<Double>> location;
        public List<Integer> paxLimit;
        public ArrayList<Integer> discount;
        public List<Integer> payReserveEnable;
        public  ArrayList<String> restNames;
        public List<String> restIds;
		public List<String> fb_id;
		public List<String> ta_id;
		public List<String> tw_id;
		public List<String> ins_id;
 		public List<List<String>> timings;
		/**
		 * One entry per restaurant, each holding seven day lists of version numbers. After the
		 * reverse in parseB2CconfigResults, index 0 is Sunday and index 6 is Monday.
		 */
		public ArrayList<List<ArrayList<Integer>>> menuVersion;
		public List<List<Long>> holidays;
		public List<List<Long>> mngNums;
	    public List<List<String>> tableNames;
	    public List<String> mContactNos;
		public List<Integer> social;
        public List<Integer> tabs;
		public List<List<Long>> genieMngNums;
		public List<String> cities;
		public List<String> mUrls;
	}

	private enum TOKEN
	{
		resultCode, clientMessage
	}



	/**
	 * Writes one info log line marking the start of a parse, built from tag alone.
	 */
	public static void showServerData(String data, String tag)
    {
			Log.i(TAG, "***********************" + tag + "[START]" +
				  "***********************");
	}

	/**
	 * Builds the user's timeline in two passes. Entries from the "q" array come first, followed by
	 * entries from the "fb" array. The returned list is never null. A JSONException inside either
	 * pass stops only that pass, and the entries it added before the error are kept.
	 */
	public static ArrayList<UserTimeline> parseUserTimelineResponse(JSONObject jResults)
	{

		FenviZaJSONParser.showServerData(jResults.toString(), "parseUserTimelineResponse");
		ArrayList<UserTimeline> userTimelineList = new ArrayList<>();
		// When this is null, no lookup runs and every entry gets an empty restaurant name.
		B2CconfigResults b2cCategoryResult = FenviZaApplication.getInstance().getB2cCategoryResult();
		if(jResults.has("q") && !jResults.isNull("q"))
        {
            try
            {
				JSONArray jsonArray = jResults.getJSONArray("q");
                int arraySize = jsonArray.length();
                if (arraySize > 0)
                {
					for (int i = 0; i < arraySize; i++)
					{
						String resName = "";

						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						int status = jsonObject.optInt("type");
						String resId = jsonObject.optString(FenviZaConstant.GUEST_PREF_RESID);
						int orderStatus = jsonObject.optInt("status");
						// "src" defaults to 1 when absent. The feedback pass below defaults its
						// source to 0 instead.
						int source = jsonObject.optInt("src", 1);
						String userTimeLineResId = jsonObject.optString("restId");
						String comments = jsonObject.optString(FenviZaConstant.GUEST_COMMENT);
						String seatedTime = jsonObject.optString(FenviZaConstant.SEATED_TIME);
						String resTime = jsonObject.optString(FenviZaConstant.RES_TIME);
						String regTime = jsonObject.optString(FenviZaConstant.REGISTER_TIME);
						// Linear search over restIds, ignoring case, where the first match wins.
						// restNames and cities are read at the same index, which relies on the
						// three lists staying aligned. A match on id "r1" with name "A" and city
						// "B" gives "A - B".
						if (b2cCategoryResult != null)
						{
							for (int j = 0; j < b2cCategoryResult.restIds.size(); j++)
							{
								if (b2cCategoryResult.restIds.get(j).equalsIgnoreCase(userTimeLineResId))
								{
									resName = b2cCategoryResult.restNames.get(j) + " - " + b2cCategoryResult.cities.get(j);
									break;
								}
							}
						}
						// A missing bill becomes 0.0, and it may later be overwritten by the
						// pre-order discounted bill.
						double bill = jsonObject.optDouble("bill", 0.0);
						int groupCount = jsonObject.optInt(FenviZaConstant.GUEST_COUNT);
						UserTimeline userTimeLineItem = new UserTimeline(resId,  orderStatus, status, comments,
								seatedTime, resTime, regTime, bill, source, resName);
						JSONArray jArray = jsonObject.optJSONArray("tableName");
						if (jArray != null)
							userTimeLineItem.setTableNames(FenviZaUtility.getStringFromArray(jArray));

						userTimeLineItem.setGroupCount(groupCount);
						userTimeLineItem.setFeedbackComments(comments);
						// Visit entries always carry a rating of 0. Only entries from the feedback
						// pass carry the response's overallRating.
						userTimeLineItem.setOverAllRating(0);
						// Entries without "deltype" get -2, which lets callers tell them apart
						// from any value the server sends.
						int delType = jsonObject.optInt("deltype", -2);
						userTimeLineItem.setDelType(delType);
						ArrayList<OrderItems> orderItemsList = new ArrayList<>();
						// parseOrderItems swallows its own JSONException, so a bad item shortens
						// this list instead of failing the whole entry.
						if(jsonObject.has("orderItems"))
						{
							orderItemsList = parseOrderItems(jsonObject.getJSONArray("orderItems"));
						}

						// Pre-order details are used only when "orderItems" gave no items. In that
						// case discBill replaces the bill passed to the constructor and is also
						// stored as the prepaid amount. A malformed preOrderDetails is caught
						// here, so the entry is still added, just without these values.
						if(orderItemsList.size()==0 && jsonObject.has("preOrderDetails"))
						{
							try
							{
								JSONObject preOrder = jsonObject.getJSONObject("preOrderDetails");
								userTimeLineItem.setPrepaidAmt(preOrder.optDouble("discBill", 0.0));
								userTimeLineItem.setBill(preOrder.optDouble("discBill", 0.0));
								// The payment id is null, not an empty string, when the pre-order
								// has no "instaMojoPaymentId".
								userTimeLineItem.setPaymentId(preOrder.optString("instaMojoPaymentId", null));
								if(preOrder.has("items"))
									orderItemsList = parseOrderItems(preOrder.getJSONArray("items"));

							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}

						}

						userTimeLineItem.setOrderList(orderItemsList);
						userTimelineList.add(userTimeLineItem);
					}

				}

            }
            catch (JSONException e)
            {
                // Reached when "q" is not an array or an element fails. Every entry added before
                // the failure stays in the list.
                e.printStackTrace();
            }
        }

		//Feedback entries of the timeline response

		try
		{
			// Feedback entries are parsed even if the "q" pass failed, and they are appended after
			// all visit entries.
			if(jResults.has("fb") && !jResults.isNull("fb"))
			{
				try
				{
					JSONArray jsonArray = jResults.getJSONArray("fb");
					if(jsonArray.length()>0)
					{
						for(int i=0;i<jsonArray.length();i++)
						{
							UserTimeline userTimeLineItem = new UserTimeline();
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);

							String reservationid = jsonObject.optString(FenviZaConstant.GUEST_PREF_RESID);
							String comments = jsonObject.optString("cmt");
							String regtime =  jsonObject.optString("regtime");
							// Here the source comes from the feedback object's "type" and defaults
							// to 0.
							int source = jsonObject.optInt("type", 0);
							String resId = jsonObject.optString("restId");
							String resName="";
							if(b2cCategoryResult!=null)
							{
								for(int j = 0; j< b2cCategoryResult.restIds.size(); j++) {

									if (b2cCategoryResult.restIds.get(j).equalsIgnoreCase(resId)) {
										resName= b2cCategoryResult.restNames.get(j) + " - " +b2cCategoryResult.cities.get(j);
										break;
									}
								}
							}
							double overallRating = jsonObject.optDouble("overallRating", 0.0);
							JSONArray jArray = jsonObject.optJSONArray("tbl");
							if(jArray != null)
								userTimeLineItem.setTableNames(FenviZaUtility.getStringFromArray(jArray));
							userTimeLineItem.setId(reservationid);
							userTimeLineItem.setReservedTime(regtime);
							// The visit comment is blanked. The feedback text is stored only
							// through setFeedbackComments below.
							userTimeLineItem.setComments("");
							userTimeLineItem.setBill(jsonObject.optDouble("bill", 0.0));
							userTimeLineItem.setSource(source);
							userTimeLineItem.setRestaurantName(resName);
							// Type 100 marks these entries apart from the visit entries, whose
							// type comes from the response's "type" field.
							userTimeLineItem.setType(100);
							userTimeLineItem.setGroupCount(jsonObject.optInt("pax", 0));
							userTimeLineItem.setFeedbackComments(comments);
							userTimeLineItem.setOverAllRating(overallRating);
							userTimelineList.add(userTimeLineItem);
						}
					}

				}
				catch (JSONException e) {
				}

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return userTimelineList;
    }

	/**
	 * Reads every field with optString, so a missing key gives an empty string, not null. A result
	 * is always returned, with no exception propagating from JSON access.
	 */
	public static LoginResult parseLoginResponse(JSONObject jResults)
	{
		LoginResult loginResult = (new FenviZaJSONParser()).new LoginResult();
		loginResult.phno = (jResults.optString("phno"));
		int phnolength = loginResult.phno != null ? loginResult.phno.length() : 0;
		// Only numbers longer than 10 characters are trimmed, by dropping as many leading
		// characters as BuildConfig.COUNTRY_CODE has. With a two-character code, "xx1234567890"
		// becomes "1234567890", while a 10-character number is kept as is.
		if (phnolength > 10) {
			loginResult.phno = loginResult.phno.substring(BuildConfig.COUNTRY_CODE.length());
		}
		loginResult.name = (jResults.optString("name"));
		loginResult._id = jResults.optString("_id");
		loginResult.mailid =(jResults.optString("username"));
		DateFormat format;
		String bdateString = jResults.optString("bdate");
		if(bdateString!=null && !bdateString.isEmpty()) {
			// Parsed with English day and month names in the device's time zone. If parsing fails,
			// bdate stays null.
			format = new SimpleDateFormat(
					"EEE MMM d yyyy", Locale.ENGLISH);
			try {
				// The pattern matches text such as "Mon Jan 5 1990". Text that parses leaves the
				// field as the local midnight of that day in milliseconds.
				loginResult.bdate =  format.parse(bdateString).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The anniversary date follows the same rules as bdate: empty or unparseable text leaves
		// adate null.
		String adateString = jResults.optString("adate");
		if(adateString!=null && !adateString.isEmpty()) {
			format = new SimpleDateFormat(
					"EEE MMM d yyyy", Locale.ENGLISH);
			try {
				loginResult.adate = format.parse(adateString).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return loginResult;

	}

	/**
	 * Parses only the version 0 feedback layout and, unlike parseCategoryResult, writes nothing to
	 * shared preferences. Both the FEEDBACKQ and FEEDBACKKNWOPT arrays must exist, otherwise the
	 * JSONException makes the result null.
	 */
	public static CategoryResult parseDefaultCategoryResult(String jResults)
    {
        CategoryResult 	  													categoryResult = null;
		int																	num_ctg = 0;
		int																	i;



        FenviZaJSONParser.showServerData(jResults, "parseCategoryResult");
        categoryResult = new CategoryResult();


        try {
			JSONObject feedBack = new JSONObject(jResults);
			FenviZaApplication instance = FenviZaApplication.getInstance();
			JSONArray feedBackQuestions = feedBack.getJSONArray(FenviZaConstant.FEEDBACKQ);
			JSONArray feedBackKnowOptions = feedBack.getJSONArray(FenviZaConstant.FEEDBACKKNWOPT);
			JSONArray feedBackDynQuestions = feedBack.optJSONArray(FenviZaConstant.FEEDBACK_DYN_Q);
			num_ctg = feedBackQuestions.length();

			categoryResult.numCategories = num_ctg;
			categoryResult.groupTitle = new ArrayList<String>(categoryResult.numCategories);
			categoryResult.groupKey = new ArrayList<>(categoryResult.numCategories);
			categoryResult.group = new ArrayList<List<String>>(categoryResult.numCategories);
			categoryResult.name = new ArrayList<List<String>>(categoryResult.numCategories);
			categoryResult.feedbackKnwOpt = new ArrayList<String>(categoryResult.numCategories);
			categoryResult.key_wtg = new ArrayList<Integer>();
			// Each array element maps category keys to question objects. A question holds its own
			// "key" (title), "wgt" and "value" plus one object per sub-question. For example,
			// {"food":{"key":"Food","wgt":2,"taste":{"key":"Taste","wgt":1},"look":{"key":"Look","wgt":0}}}
			// gives groupKey "food", groupTitle "Food", group ["taste"] and name ["Taste"].
			for(i = 0; i < categoryResult.numCategories; i++)
			{
				JSONObject categories = feedBackQuestions.getJSONObject(i);
				Iterator<String> iter = categories.keys();
				while (iter.hasNext()) {
					String key = iter.next();

					JSONObject question = categories.getJSONObject(key);
					Iterator<String> questionIter = question.keys();
					List<String> group = new ArrayList<String>();
					List<String> name = new ArrayList<String>();

					while (questionIter.hasNext()) {
						String qKey = questionIter.next();

						// These three keys are properties of the category itself, not
						// sub-questions. Reading them with getJSONObject would throw and void the
						// whole result.
						if (qKey.equalsIgnoreCase("value") || qKey.equalsIgnoreCase("wgt") || qKey.equalsIgnoreCase("key"))
							continue;

						JSONObject valueJson = question.getJSONObject(qKey);

						if (valueJson.optInt("wgt") > 0) {
							group.add(qKey);
							name.add(valueJson.optString("key"));
						}

					}
					// A category is kept only when its own weight is positive. The sub-questions
					// collected for a category that is skipped are discarded.
					if (question.optInt("wgt") > 0) {
						categoryResult.groupKey.add(key);
						categoryResult.groupTitle.add(question.optString("key"));
						categoryResult.name.add(name);
						categoryResult.group.add(group);
					}

				}
			}


			// Option strings are appended in array order. A non-string element is converted by
			// getString, but a missing index throws.
			for(i=0;i<feedBackKnowOptions.length();i++)
			{
				String knwOption = feedBackKnowOptions.getString(i);
				categoryResult.feedbackKnwOpt.add(knwOption);
			}



        } catch (JSONException e) {
            Log.e("", e.getLocalizedMessage());
			// Any JSON error anywhere discards the partly filled result, so callers get null,
			// never a partial one.
			categoryResult = null;
        }
        return categoryResult;
    }

	/**
	 * Returns null for null, empty or literal "null" input. Otherwise the raw text is cached under
	 * CATEGORY_JSON before parsing, so even text that later fails to parse is stored.
	 */
	public static CategoryResult parseCategoryResult(String jResults)
    {
        CategoryResult 	  													categoryResult = null;
		int																	num_ctg = 0;
		int																	i;

		if(jResults == null || jResults.isEmpty() || jResults.equalsIgnoreCase("null"))
		{
			return null;
		}
		FenviZaJSONParser.showServerData(jResults, "parseCategoryResult");
		FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON, jResults);
		categoryResult = new CategoryResult();


        try {
			JSONObject feedBack = new JSONObject(jResults);
            FenviZaApplication instance = FenviZaApplication.getInstance();
			// FEEDBACKQ and FEEDBACKKNWOPT are both required in either format. If either is
			// missing, the result is null.
			JSONArray feedBackQuestions = feedBack.getJSONArray(FenviZaConstant.FEEDBACKQ);
			JSONArray feedBackKnowOptions = feedBack.getJSONArray(FenviZaConstant.FEEDBACKKNWOPT);

			// fbexp is stored as 0 when the response lacks it.
			int fbExp = feedBack.optInt("fbexp");
			instance.setSharedPreferenceInt("fbexp", fbExp);

			//Check If Version 0 or not
			JSONArray feedBackDynQuestions =  feedBack.optJSONArray(FenviZaConstant.FEEDBACK_DYN_Q);
			// An fbver of 0, or an absent one, selects the FEEDBACKQ layout. Any other value
			// selects FEEDBACK_DYN_Q, and GUEST_PREF_FB_VERSION is stored as 1 for all of them, so
			// an fbver of 2 is also saved as 1.
			int version = feedBack.optInt("fbver");

			if(version ==0)
			{
				num_ctg = feedBackQuestions.length();
				FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.GUEST_PREF_FB_VERSION, 0);
			}
			else
			{
				num_ctg = feedBackDynQuestions.length();
				FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.GUEST_PREF_FB_VERSION, 1);
			}
			// numCategories counts every raw entry, including those skipped for a weight of 0
			// or less. It can therefore exceed groupKey.size().
			categoryResult.numCategories = num_ctg;
			categoryResult.groupTitle = new ArrayList<String>(categoryResult.numCategories);
			categoryResult.groupKey = new ArrayList<>(categoryResult.numCategories);
			categoryResult.group = new ArrayList<List<String>>(categoryResult.numCategories);
			categoryResult.name = new ArrayList<List<String>>(categoryResult.numCategories);
			categoryResult.feedbackKnwOpt = new ArrayList<String>(categoryResult.numCategories);
			categoryResult.key_wtg = new ArrayList<Integer>();
			if(version == 0)
			{
				// Same nested walk as in parseDefaultCategoryResult. Categories and sub-questions
				// with a weight of 0 or less are skipped, and the "value", "wgt" and "key"
				// properties are not treated as sub-questions.
				for(i = 0; i < categoryResult.numCategories; i++)
				{
					JSONObject categories = feedBackQuestions.getJSONObject(i);
					Iterator<String> iter = categories.keys();
					while (iter.hasNext()) {
						String key = iter.next();

						JSONObject question = categories.getJSONObject(key);
						Iterator<String> questionIter = question.keys();
						List<String> group = new ArrayList<String>();
						List<String> name = new ArrayList<String>();

						while (questionIter.hasNext()) {
							String qKey = questionIter.next();

							if (qKey.equalsIgnoreCase("value") || qKey.equalsIgnoreCase("wgt") || qKey.equalsIgnoreCase("key"))
								continue;

							JSONObject valueJson = question.getJSONObject(qKey);

							if (valueJson.optInt("wgt") > 0) {
								group.add(qKey);
								name.add(valueJson.optString("key"));
							}

						}
						if (question.optInt("wgt") > 0) {
							categoryResult.groupKey.add(key);
							categoryResult.groupTitle.add(question.optString("key"));
							categoryResult.name.add(name);
							categoryResult.group.add(group);
						}

					}

				}
			}
            else
			{
				// Each dynamic entry has "key", "wgt" and "sub_ctg_key". For example,
				// {"key":"Service","wgt":3,"sub_ctg_key":["Speed","Staff"]} adds "Service" to
				// groupTitle and groupKey, 3 to key_wtg, and ["Speed","Staff"] to both group and
				// name.
				for(i = 0; i < categoryResult.numCategories; i++) {
					JSONObject categories = feedBackDynQuestions.getJSONObject(i);
					String key = categories.getString("key");
					int wgt = categories.optInt("wgt");
					if (wgt > 0) {
						categoryResult.groupTitle.add(key);
						categoryResult.groupKey.add(key);
						categoryResult.key_wtg.add(wgt);
						// Only weighted entries need "sub_ctg_key". If a weighted entry lacks it,
						// the JSONException makes the whole result null.
						JSONArray subKeys = categories.getJSONArray("sub_ctg_key");
						List<String> group = new ArrayList<String>();
						List<String> name = new ArrayList<String>();
						for (int subKey = 0; subKey < subKeys.length(); subKey++) {
							group.add(subKeys.getString(subKey));
							name.add(subKeys.getString(subKey));
						}
						categoryResult.name.add(name);
						categoryResult.group.add(group);
					}
				}
			}


            for(i=0;i<feedBackKnowOptions.length();i++)
            {
                String knwOption = feedBackKnowOptions.getString(i);
                categoryResult.feedbackKnwOpt.add(knwOption);
            }



        } catch (JSONException e) {
            Log.e("", e.getLocalizedMessage());
			categoryResult = null;
        }
        return categoryResult;
    }
	/**
	 * Always returns a FacebookData object. If the text is not JSON or has no "user" key, the
	 * JSONException leaves the fields set so far, which can mean status is filled while name,
	 * email and phoneNumber are null.
	 */
	public static FacebookData parseFacebookData(String jResults) {
		FacebookData facebook = new FacebookData();

		JSONObject facebookdata;
		try {

			facebookdata = new JSONObject(jResults);
			facebook.status = facebookdata.optInt("status");
			JSONObject userData = (JSONObject) facebookdata.get("user");
			facebook.phoneNumber = userData.optString("phoneNo");
			if(!TextUtils.isEmpty(facebook.phoneNumber))
			{
					// Same trimming as in parseLoginResponse: a number longer than 10 characters
					// loses as many leading characters as BuildConfig.COUNTRY_CODE has.
					if (facebook.phoneNumber.length() > 10) {
						facebook.phoneNumber = facebook.phoneNumber.substring(BuildConfig.COUNTRY_CODE.length());
					}
			}
			facebook.name = userData.optString("customername");
			facebook.email = userData.optString("useremail");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return facebook;
	}
	/**
	 * Returns null for null, empty or literal "null" input. Otherwise the raw text is cached under
	 * B2C_CATEGORY_JSON before parsing. Any JSONException makes the whole result null, including
	 * one thrown while reading a single restaurant.
	 */
	public static B2CconfigResults parseB2CconfigResults(String jResults)
    {
		if(jResults == null || jResults.isEmpty() || jResults.equalsIgnoreCase("null"))
			return null;
		FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.B2C_CATEGORY_JSON, jResults);
		B2CconfigResults categoryResult = new B2CconfigResults();

		try
        {
			JSONObject config = new JSONObject(jResults);
			config = config.optJSONObject(FenviZaConstant.B2CAPPCONFIG);
			JSONArray banners = config.optJSONArray(FenviZaConstant.HOME_BANNERS);
			JSONArray resData = config.optJSONArray(FenviZaConstant.RESTOS_CONF);
			// The per-restaurant lists are created only when RESTOS_CONF is present. Without it
			// they stay null, and only mUrls can be filled.
			if(resData!=null)
			{
				categoryResult.restIds = new ArrayList<String>();
				categoryResult.fb_id = new ArrayList<String>();
				categoryResult.ta_id= new ArrayList<String>();
				categoryResult.tw_id= new ArrayList<String>();
				categoryResult.ins_id = new ArrayList<String>();
				categoryResult.timings = new ArrayList<List<String>>();
				categoryResult.menuVersion = new ArrayList<>();
				categoryResult.restNames = new ArrayList<String>();
				categoryResult.mContactNos = new ArrayList<String>();
				categoryResult.holidays = new ArrayList<List<Long>>();
				categoryResult.mngNums = new ArrayList<List<Long>>();
				categoryResult.genieMngNums = new ArrayList<List<Long>>();
				categoryResult.tableNames = new ArrayList<List<String>>();
				categoryResult.location = new ArrayList<List<Double>>();
				categoryResult.payReserveEnable = new ArrayList<Integer>();
				categoryResult.paxLimit = new ArrayList<Integer>();
				categoryResult.bookingSlotLimit = new ArrayList<List<Integer>>();
				categoryResult.discount = new ArrayList<Integer>();
				categoryResult.social = new ArrayList<Integer>();
				categoryResult.tabs = new ArrayList<Integer>();
				categoryResult.cities = new ArrayList<String>();
				for(int i = 0;i < resData.length();i++)
				{
					JSONObject uniqueResData = (JSONObject) resData.get(i);
					String resId = uniqueResData.optString(FenviZaConstant.RESTOS);
					String fbId = uniqueResData.optString(FenviZaConstant.FB_ID);
					String taId = uniqueResData.optString(FenviZaConstant.TA_ID);
					String twId = uniqueResData.optString(FenviZaConstant.TW_ID);
					String insId = uniqueResData.optString(FenviZaConstant.INS_ID);
					JSONArray timings = uniqueResData.optJSONArray(FenviZaConstant.TIMINGS);
					JSONObject menuversion = uniqueResData.optJSONObject(FenviZaConstant.MENUVERSION);
					String restName = uniqueResData.optString(FenviZaConstant.RESTO_NAMES);
					JSONArray holidays = uniqueResData.optJSONArray("holidays");
					JSONArray mngNums = uniqueResData.optJSONArray("mgrnums");
					JSONArray genieMgrNums = uniqueResData.optJSONArray("geniemgrnums");
					JSONArray tableNames = uniqueResData.optJSONArray("table");
					String contactNo = uniqueResData.optString(FenviZaConstant.CONTACT_NUMBERS);
					JSONArray loc = uniqueResData.optJSONArray("location");
					int payreserve = uniqueResData.optInt("payrsrv");
					int payrsrvpax = uniqueResData.optInt("payrsrvpax");
                    int discount = uniqueResData.optInt("discountpayrsrv");
					JSONArray bookingSlotLimit = uniqueResData.optJSONArray("bookingcapacity");
					int tabs = uniqueResData.optInt("b2cTabs");
					int social = uniqueResData.optInt("b2cSocial");
					String city = uniqueResData.optString("restocity");
					// A restaurant with "b2cTabs" missing or equal to 0 gets 7 instead.
					if(tabs==0)
						tabs=7;

					categoryResult.restIds.add(resId);
					categoryResult.restNames.add(restName);
					categoryResult.fb_id.add(fbId);
					categoryResult.ta_id.add(taId);
					categoryResult.tw_id.add(twId);
					categoryResult.ins_id.add(insId);
					categoryResult.tabs.add(tabs);
					categoryResult.payReserveEnable.add(payreserve);
					categoryResult.paxLimit.add(payrsrvpax);
					categoryResult.social.add(social);
					categoryResult.cities.add(city);
					categoryResult.discount.add(discount);
					categoryResult.mContactNos.add(contactNo);
					// JSON nulls are skipped because JSONObject.NULL prints as "null". Every other
					// value is parsed from its text, so [1.5, null, 2.25] becomes [1.5, 2.25].
					if(loc != null) {
						List<Double> location = new ArrayList<Double>();
						for(int latlan = 0;latlan<loc.length();latlan++)
						{
							if(loc.get(latlan) != null && !loc.get(latlan).toString().equalsIgnoreCase("null"))
								location.add(Double.parseDouble(loc.get(latlan).toString()));
						}
						categoryResult.location.add(location);
					}
					if(timings != null)
					{
						List<String> resOpentimings = new ArrayList<String>();
						for(int time = 0; time < timings.length();time++)
						{
							// Timings are kept as the server's text, with no parsing or
							// validation.
							resOpentimings.add(timings.get(time).toString());
						}
						categoryResult.timings.add(resOpentimings);
					}
					if(bookingSlotLimit != null)
					{
						List<Integer> limit = new ArrayList<Integer>();
						for(int slotslimit = 0; slotslimit < bookingSlotLimit.length();slotslimit++)
						{
							// Each capacity is parsed from its text, so an entry such as "12" or
							// 12 becomes 12.
							limit.add(Integer.parseInt( bookingSlotLimit.get(slotslimit).toString()));
						}
						categoryResult.bookingSlotLimit.add(limit);
					}

					// Menu versions are read only when cost estimation is enabled. All seven day
					// arrays must then exist, because a missing day throws and makes the whole
					// config null.
					if(menuversion != null && FenviZaConstant.isCostEstimationEnabled)
					{
						List<ArrayList<Integer>> weekMenuVersion = new ArrayList<>();
						ArrayList<Integer> listMonday = new ArrayList<>();
						JSONArray monday = menuversion.getJSONArray("Monday");
						for(int day = 0;day< monday.length();day++)
						{
							// Empty entries are dropped. Every other entry must be integer text.
							if(!monday.get(day).toString().equals("") && !monday.get(day).toString().isEmpty())
								listMonday.add(Integer.parseInt(monday.get(day).toString()));
						}
						weekMenuVersion.add(listMonday);
						ArrayList<Integer> listTuesday = new ArrayList<>();
						JSONArray tuesday = menuversion.getJSONArray("Tuesday");
						for(int day = 0;day< tuesday.length();day++)
						{
							if(!tuesday.get(day).toString().equals("") && !tuesday.get(day).toString().isEmpty())
								listTuesday.add(Integer.parseInt( tuesday.get(day).toString()));
						}
						weekMenuVersion.add(listTuesday);
						ArrayList<Integer> listWednesday = new ArrayList<>();
						JSONArray wednesday = menuversion.getJSONArray("Wednesday");
						for(int day = 0;day< wednesday.length();day++)
						{
							if(!wednesday.get(day).toString().equals("") && !wednesday.get(day).toString().isEmpty())
								listWednesday.add(Integer.parseInt( wednesday.get(day).toString()));
						}
						weekMenuVersion.add(listWednesday);
						ArrayList<Integer> listThursday = new ArrayList<>();
						JSONArray thursday = menuversion.getJSONArray("Thursday");
						for(int day = 0;day< thursday.length();day++)
						{
							if(!thursday.get(day).toString().equals("") && !thursday.get(day).toString().isEmpty())
								listThursday.add(Integer.parseInt( thursday.get(day).toString()));
						}
						weekMenuVersion.add(listThursday);
						ArrayList<Integer> listFriday = new ArrayList<>();
						JSONArray friday = menuversion.getJSONArray("Friday");
						for(int day = 0;day< friday.length();day++)
						{
							if(!friday.get(day).toString().equals("") && !friday.get(day).toString().isEmpty())
								listFriday.add(Integer.parseInt( friday.get(day).toString()));
						}
						weekMenuVersion.add(listFriday);
						ArrayList<Integer> listSaturday = new ArrayList<>();
						JSONArray saturday = menuversion.getJSONArray("Saturday");
						for(int day = 0;day< saturday.length();day++)
						{
							if(!saturday.get(day).toString().equals("") && !saturday.get(day).toString().isEmpty())
								listSaturday.add(Integer.parseInt( saturday.get(day).toString()));
						}
						weekMenuVersion.add(listSaturday);
						ArrayList<Integer> listSunday = new ArrayList<>();
						JSONArray sunday = menuversion.getJSONArray("Sunday");
						for(int day = 0;day< sunday.length();day++)
						{
							if(!sunday.get(day).toString().equals("") && !sunday.get(day).toString().isEmpty())
								listSunday.add(Integer.parseInt( sunday.get(day).toString()));
						}
						weekMenuVersion.add(listSunday);
						// The lists were built Monday to Sunday, so after reversing, index 0 is
						// Sunday and index 6 is Monday.
						Collections.reverse(weekMenuVersion);
						categoryResult.menuVersion.add(weekMenuVersion);
					}

					if(holidays != null)
					{
						List<Long> holiday = new ArrayList<Long>();
						for(int d = 0;d < holidays.length();d++)
						{
							// Holidays arrive as UTC instants with a literal Z. Each is parsed in
							// GMT, then truncated to midnight in the device's zone. An instant at
							// 20:00 UTC, seen in a zone five and a half hours ahead, falls at
							// 01:30 the next local day, so it is stored as that next day's local
							// midnight.
							String inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
							SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
							inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
							Date sDate;
							try {
								Calendar cal = Calendar.getInstance();
								Log.e("Jordan", "parseB2CconfigResults: " + !holidays.get(d).toString().equalsIgnoreCase("null"));
								if(holidays!= null && holidays.get(d) != null && !holidays.get(d).toString().equalsIgnoreCase("null"))
								{
									sDate = inputFormat.parse(holidays.get(d).toString());
									cal.setTimeInMillis(sDate.getTime());
									// set hour, minutes, seconds and millis to zero
									cal.set(Calendar.HOUR_OF_DAY, 0);
									cal.set(Calendar.MINUTE, 0);
									cal.set(Calendar.SECOND, 0);
									cal.set(Calendar.MILLISECOND, 0);
									holiday.add(cal.getTimeInMillis());
								}
							} catch (ParseException e)
							{
								e.printStackTrace();
							}

						}
						categoryResult.holidays.add(holiday);
					}
					if(mngNums != null)
					{
						List<Long> mngNum = new ArrayList<Long>();
						for(int d = 0;d < mngNums.length();d++)
						{
							// Entries whose text is "null" are skipped. The rest go through
							// getLong, which accepts numbers or numeric strings, and anything else
							// throws and voids the config.
							if(!mngNums.getString(d).equalsIgnoreCase("null"))
								mngNum.add(mngNums.getLong(d));
						}
						categoryResult.mngNums.add(mngNum);
					}
					if(genieMgrNums != null)
					{
						List<Long> genieMngNum = new ArrayList<Long>();
						for(int d = 0;d < genieMgrNums.length();d++)
						{
							if(!genieMgrNums.getString(d).equalsIgnoreCase("null"))
								genieMngNum.add(genieMgrNums.getLong(d));
						}
						categoryResult.genieMngNums.add(genieMngNum);
					}

					if(tableNames != null)
					{
						List<String> resTableNames = new ArrayList<String>();
						for(int d = 0;d < tableNames.length();d++)
						{
							// Each table entry must be an object. A missing "name" adds an empty
							// string.
							JSONObject tablejObj = tableNames.getJSONObject(d);
							resTableNames.add(tablejObj.optString("name"));
						}
						categoryResult.tableNames.add(resTableNames);
					}



				}
			}
			if(banners != null)
			{
				categoryResult.mUrls = new ArrayList<String>();
				// Banner entries are stored as their text form, in array order.
				for(int i = 0;i < banners.length();i++)
				{
					categoryResult.mUrls.add(banners.get(i).toString());
				}
			}
        }
        catch (JSONException e)
        {
            categoryResult = null;
        }

		return categoryResult;
   	}
   
   /**
    * Function: parseMenuResults
    * Params:   jResult  -> JSON String containing menu items details
    * Output:   Map      -> Map containing menu item categories as string and an
    *                       array of menu items of each category as array of
    *                       Menu objects
    **/
	public static Map<String, ArrayList<Menu>> parseMenuResults(String jResults)
	{
		Map<String, ArrayList<Menu>> 						   menuItems = null;
		JSONObject 											   jObject;
		JSONArray                                              jArray;
		
        if(jResults == null || jResults.isEmpty() || jResults.equalsIgnoreCase("null"))
            return null;
		menuItems = new HashMap<String, ArrayList<Menu>>();
        
		try
		{
			jObject = new JSONObject(jResults);
			int status = jObject.optInt("status");
			// optInt gives 0 for a missing status too, so a response without "status" is treated
			// like a failed one.
			if(status == 0)
			{
				return null;
			}
			jObject  = jObject.optJSONObject("Menu");
			jArray = jObject.optJSONArray("menu");
			
			ArrayList<Menu> popular = new ArrayList<>();
			// "RECOMMENDED" is added before the loop so that featured items can be collected into
			// it, and it is removed again at the end if nothing was featured.
			menuItems.put("RECOMMENDED",popular);
			
			for(int i = 0; i < jArray.length(); i++)
			{
			    JSONObject										  jObj;
				Menu											  menu = null;
				
				jObj = (JSONObject) jArray.get(i);
				String title = jObj.optString(FenviZaConstant.TITLE);
				String description = jObj.optString(FenviZaConstant.DESC);
				int isAvailable = jObj.optInt(FenviZaConstant.IS_AVAIL);
				String category = jObj.optString(FenviZaConstant.CTG_NAME);
				// Items without a category rating get 9999.
				int categoryRating = jObj.optInt(FenviZaConstant.CTG_RATING, 9999);
				int cuisine = jObj.optInt(FenviZaConstant.CUISINE);
				int menuType = jObj.optInt(FenviZaConstant.MENU_TYPE);
				int foodType = jObj.optInt(FenviZaConstant.FOOD_TYPE);
				int spice = jObj.optInt(FenviZaConstant.SPICE);
				int availability_time = jObj.optInt(FenviZaConstant.AVAIL_TIME);
				int quantity = jObj.optInt(FenviZaConstant.QUANTITY);
				// A missing cost gives NaN, which is then passed to FenviZaUtility.round.
				double cost = jObj.optDouble(FenviZaConstant.COST);
				double roundOff = FenviZaUtility.round(cost, FenviZaConstant.ROUND_OFF);
				String pos_item_id = jObj.optString(FenviZaConstant.POS_ITEM_ID);
				int pos_idine_code = jObj.optInt(FenviZaConstant.POS_IDINE_CODE);
				String pos_idine_uom = jObj.optString(FenviZaConstant.POS_IDINE_UOM);
				// The discount is read as an int and then widened, so 12.5 in the response becomes
				// 12.0.
				float discount = jObj.optInt(FenviZaConstant.DISCOUNT);
				String image_url = jObj.optString(FenviZaConstant.IMAGE_URL);
				int isPopular = jObj.optInt("featured_item");
				int index = jObj.optInt("index");
				String _id = jObj.optString("_id");

				JSONArray jCusArray = jObj.optJSONArray("customization");

				MenuCustomization[] customizations = null;
				// Customizations are parsed only when the array's first element is an object. An
				// array of plain values leaves customizations null. Every object entry needs
				// "custItems" and "itemType", otherwise the whole map is discarded.
				if(jCusArray!=null &&  jCusArray.length()>0 && jCusArray.get(0) instanceof  JSONObject) {
					customizations = new MenuCustomization[jCusArray.length()];


					for (int j = 0; j < jCusArray.length(); j++) {
						JSONObject custJsonObject = jCusArray.getJSONObject(j);
						JSONArray custitems = custJsonObject.getJSONArray("custItems");
						MenuCustItem[] customizationItems = new MenuCustItem[custitems.length()];
						if(custitems!=null)
							for (int k = 0; k < custitems.length(); k++) {
								JSONObject item = custitems.getJSONObject(k);
								// Each customization item also receives the id of the
								// customization that contains it, as the last constructor
								// argument.
								customizationItems[k] = new MenuCustItem(item.optString("_id"),
										item.optDouble("cost"), item.optInt("quantity"), item.optString("menuitem"), custJsonObject.optString("_id"));
							}

						JSONObject itemType = custJsonObject.getJSONObject("itemType");
						customizations[j] = new MenuCustomization(itemType.optInt("select"),
								itemType.optString("name"),
								customizationItems,
								custJsonObject.optString("_id"),
								custJsonObject.optInt("isMandatory")
						);
					}
				}

				JSONArray jAddonArray = jObj.optJSONArray("addons");

				MenuAddons[] addons = null;
				// Addons follow the same first-element test as customizations. Missing numeric
				// fields fall back to NaN for cost and 0 for the integers.
				if(jAddonArray!=null &&  jAddonArray.length()>0 && jAddonArray.get(0) instanceof  JSONObject) {
					addons = new MenuAddons[jAddonArray.length()];
					for (int j = 0; j < jAddonArray.length(); j++) {
						JSONObject addon = jAddonArray.getJSONObject(j);
						addons[j] = new MenuAddons(addon.optString("_id"), addon.optDouble("cost"),
								addon.optInt("quantity"), addon.optString("menuitem"), addon.optString("categoryName"),
								addon.optInt("addonsMin"), addon.optInt("addonsMax"));
					}
				}
				// The category's list is created the first time an item of that category appears.
				// Items with no category name all share the key "".
				ArrayList<Menu> menuList = menuItems.get(category);
				if(menuItems.get(category) == null)
				{
					menuList = new ArrayList<>();
					menuItems.put(category,menuList);
				}
				menu = new Menu(title, description, _id, isAvailable, category, categoryRating, cuisine, menuType, foodType,
								spice, availability_time, roundOff, discount, pos_item_id, pos_idine_code, pos_idine_uom);
				menu.setAddons(addons);
				menu.setCustomizations(customizations);
				menu.setImageUrl(image_url);
				menu.setMenuIndex(index);
				menu.setMinQuantity(quantity);
				menuList.add(menu);

				//If Popular add in popular category
				if (isPopular == 1) {

					// A featured item appears in both its own category list and "RECOMMENDED".
					// These are the same objects, so changing one entry changes it in both lists.
					popular.add(menu);
				}

				// Sorting after each insert keeps every category list sorted by Menu's own
				// ordering. The end result is the same as sorting once after the loop.
				Collections.sort(menuList);
			}
			if(popular.isEmpty())
				menuItems.remove("RECOMMENDED");
			else
				Collections.sort(popular);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			menuItems = null;
		}
		return menuItems;
	}

	/**
	 * Copies "status" and "Msg" into the result, defaulting to 0 and an empty string when they are
	 * absent.
	 */
	public static AuthResponse parseAuthResponse(JSONObject jResults)
	{
		AuthResponse authResponse = (new FenviZaJSONParser()).new AuthResponse();

		authResponse.mResultCode = jResults.optInt("status");
		authResponse.mClientMessage = jResults.optString("Msg");
		return authResponse;
	}

	/**
	 * Reads the "reservationList" array, building one item per element with its id, pax, status
	 * and reservation time. Any JSONException makes the result null.
	 */
	public static ArrayList<FutureReservationItem> parseFutureReservationResponse(JSONObject jResults)
	{
		ArrayList<FutureReservationItem> futureReservationList = new ArrayList<>();
		JSONObject jHolderObj = null;
		try {
			jHolderObj = new JSONObject(jResults.toString());
			JSONArray jArray = jHolderObj.optJSONArray("reservationList");
			futureReservationList = new ArrayList<>();
			for(int i=0;i<jArray.length();i++) {
				JSONObject jsonObject = (JSONObject) jArray.get(i);
				FutureReservationItem futureReservationItem = new FutureReservationItem();
				futureReservationItem.setId(jsonObject.optString(FenviZaConstant.GUEST_PREF_RESID));
				futureReservationItem.setPax(jsonObject.optInt(FenviZaConstant.GUEST_COUNT));
				futureReservationItem.setStatus(jsonObject.optInt("rsrvStatus"));
				futureReservationItem.setRsrvTime(jsonObject.optString(FenviZaConstant.RES_TIME));
				// Items whose rsrvStatus is -1 are left out. Pre-order data is still applied to
				// the item below, but it never reaches the list.
				if (futureReservationItem.getStatus() != -1)
					futureReservationList.add(futureReservationItem);
				// The item is already in the list by this point. Because the list holds the object
				// itself, the pre-order amount, payment id and items set here show up in the
				// returned list.
				if(jsonObject.has("preOrderDetails")) {
					JSONObject preOrderDet = jsonObject.getJSONObject("preOrderDetails");
					futureReservationItem.setPrepaidAmt(preOrderDet.optDouble("discBill", 0.0));
					futureReservationItem.setPaymentId(preOrderDet.optString("instaMojoPaymentId", null));
					ArrayList<OrderItems> orderItemsList = new ArrayList<>();
					if(preOrderDet.has("items"))
						orderItemsList =  parseOrderItems(preOrderDet.getJSONArray("items"));

					futureReservationItem.setOrderList(orderItemsList);
				}
			}
		} catch (JSONException e) {
			Log.e("", e.getLocalizedMessage());
			futureReservationList = null;
		}
		return futureReservationList;
	}


	/**
	 * A missing "address" array gives an empty list. Missing fields in an entry become empty
	 * strings. A JSONException makes the result null.
	 */
	public static ArrayList<Address> parseGetAddress(JSONObject jResults)
	{
		ArrayList<Address> addressList = new ArrayList<>();
		try {
			JSONArray addressJsonArray = jResults.optJSONArray("address");
			addressList = new ArrayList<>();
			if(addressJsonArray!=null) {
				for(int i=0;i<addressJsonArray.length();i++) {
					JSONObject jsonObject = (JSONObject) addressJsonArray.get(i);
					Address address = new Address();
					address.setAddress(jsonObject.optString("address"));
					address.setCity(jsonObject.optString("city"));
					address.setLandmark(jsonObject.optString("landmark"));
					address.setName(jsonObject.optString("name"));
					address.setPhno(jsonObject.optString("phno"));
					address.setPincode(jsonObject.optString("pincode"));
					address.setState(jsonObject.optString("state"));
					address.setId(jsonObject.optString("_id"));
					addressList.add(address);
				}
			}

		} catch (JSONException e) {
			Log.e("", e.getLocalizedMessage());
			addressList = null;
		}
		return addressList;
	}



	/**
	 * Walks the array from last to first, so the returned orders are in reverse of the response's
	 * order. Orders with no items are dropped. A JSONException, for example from a missing
	 * "orderItems" or "taxes" array, ends the walk and returns the orders built so far.
	 */
	public static ArrayList<Order>parserOrderResponse(JSONArray orderArray)
	{
		ArrayList<Order> orderList = new ArrayList<>();

		try {
			for (int itr = orderArray.length() - 1; itr >= 0; itr--) {
				ArrayList<Taxes> taxList = new ArrayList<>();
				JSONObject jObject = (JSONObject) orderArray.get(itr);
				String orderId = jObject.optString("_id");
				ArrayList<OrderItems> orderItemList = parseOrderItems(jObject.getJSONArray("orderItems"));
				ArrayList<Taxes> orderTaxes = new ArrayList<>();


				JSONArray jTaxArray = jObject.getJSONArray("taxes");
				for (int i = 0; i < jTaxArray.length(); i++) {
					JSONObject taxObject = jTaxArray.getJSONObject(i);
					// Only taxes with a positive amount are kept. A missing amount is NaN, and NaN
					// > 0 is false, so such a tax is left out.
					if(taxObject.optDouble("amount") > 0 )
						orderTaxes.add(new Taxes(taxObject.optString("name"),taxObject.optDouble("amount"),
								taxObject.optDouble("percent"),taxObject.optString("_id")));
				}


				//Add Dlivery charges
				if(jObject.optDouble("deliveryCharge") > 0) {
					// The charge is added as a pseudo-tax, with an id made by appending the
					// amount's text to the order id: order "abc" with a charge of 40 gets id
					// "abc40.0".
					String id = orderId + jObject.optDouble("deliveryCharge");
					orderTaxes.add(new Taxes("Delivery Cost", jObject.optDouble("deliveryCharge"), 0, id));
				}

				//Discount Fields

				double discount = jObject.optDouble("discount");
				if( discount > 0)
				{
					String id = orderId + discount;
					// The discount is listed like a tax, labelled with the coupon code: code
					// SAVE10 gives "Discount <SAVE10>". Its id is built the same way as the
					// delivery charge's.
					orderTaxes.add(new Taxes("Discount <"+jObject.optString("couponCode")+">", discount, 0, id));
				}


				if(orderItemList.size()>0)
				{

					String orderID = jObject.optString("orderId");
					String userid = jObject.optString("userId");
					String userName = jObject.optString("username");
					String phoneNo = jObject.optString("userphoneno");
					String emailId = jObject.optString("useremail");
					String restoId = jObject.optString("resId");
					String address = null;
					// address stays null when the order has no "address_json".
					JSONObject addJSON = (JSONObject) jObject.opt("address_json");
					if(addJSON != null)
					{
						String addressStr = addJSON.optString("address");
						// Builds "address, landmark, city, state", then a line "Pincode: ..." and
						// a line with the name. The phone number goes last, without its first two
						// characters when it is longer than 10.
						addressStr = addressStr + ", " + addJSON.optString("landmark");
						addressStr = addressStr + ", " + addJSON.optString("city");
						addressStr = addressStr + ", " + addJSON.optString("state");
						addressStr = addressStr + "\nPincode: " + addJSON.optString("pincode");
						addressStr = addressStr + "\n" + addJSON.optString("name");
						address = addressStr + "\n" + (phoneNo.length() > 10 ? phoneNo.substring(BuildConfig.COUNTRY_CODE.length()) : phoneNo);

					}
					String orderTimeStr = jObject.optString("time");
					String acceptedTime = jObject.optString("acceptedtime");
					String dispatchedTime = jObject.optString("dispatchedTime");
					String deliveredTime = jObject.optString("deliveredtime");
					String cancelledTime = jObject.optString("cancelledTime");
					String modifiedTime = jObject.optString("modified_time");

					int orderStatus = jObject.optInt("status");
					int oldStatus = jObject.optInt("oldStatus");
					int type = jObject.optInt("type");
					int cancel_reason = jObject.optInt("cancel_reason");
					int source=jObject.optInt("source");
					double totalCost = jObject.optDouble("totalCost");

					int paymentType = jObject.optInt("payment_type");
					String timeStr = jObject.optString("orderForLaterTime");
					// Each timestamp defaults to the current time and keeps it when its text fails
					// to parse, including when the text is empty. Only orderForLater becomes null,
					// and only when its text is empty.
					Date orderDate = new Date();
					Date orderTime = new Date();
					// Server times are UTC with a literal Z, so the format is pinned to GMT.
					// Parsing with the device's zone would shift every time by the device's
					// offset.
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					format.setTimeZone(TimeZone.getTimeZone("GMT"));
					if(!timeStr.isEmpty()) {

						orderTime = new Date();
						try {
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(format.parse(timeStr).getTime());
							orderTime = cal.getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					else
						orderTime = null;

					try {
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(format.parse(orderTimeStr).getTime());
						orderDate = cal.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Date accepted_time = new Date();
					try {
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(format.parse(acceptedTime).getTime());
						accepted_time = cal.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}

					Date dispatched_time = new Date();
					try {
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(format.parse(dispatchedTime).getTime());
						dispatched_time = cal.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}

					Date delv_time = new Date();
					try {
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(format.parse(deliveredTime).getTime());
						delv_time = cal.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}

					Date cnl_time = new Date();
					try {
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(format.parse(cancelledTime).getTime());
						cnl_time = cal.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}

					Date modified_time = new Date();
					try {
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(format.parse(modifiedTime).getTime());
						modified_time = cal.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}

					JSONObject vendorDetails = jObject.optJSONObject("vendor_details");
					// A missing vendor object is replaced with an empty one. Its fields then read
					// as empty strings and zeros without any null checks.
					if (vendorDetails == null)
						vendorDetails = new JSONObject();

					String delivery_id = vendorDetails.optString("delivery_id");
					String driver_name = vendorDetails.optString("driver_name");
					String driver_phone = vendorDetails.optString("driver_phone");
					String order_id = vendorDetails.optString("order_id");
					String tracking_link = vendorDetails.optString("tracking_link");
					int billPndg = vendorDetails.optInt("billPndg");
					int state = vendorDetails.optInt("state");
					int vendor = vendorDetails.optInt("vendor");

					int etp = 0;
					String serviceable = "";
					// Without serviceability details, etp stays 0 and serviceable stays an empty
					// string.
					JSONObject serviceability_details = jObject.optJSONObject("serviceability_details");
					if (serviceability_details != null) {
						etp = serviceability_details.optInt("etp");
						serviceable = serviceability_details.optString("serviceable");
					}


					Order order = new Order(orderId, userid, userName, emailId, restoId, address, orderDate, orderItemList, orderStatus,
							totalCost, paymentType, phoneNo);
					// Orders built from the server response are always marked as synced.
					order.setSynced(1);
					order.setType(type);
					order.setSource(source);
					order.setAccepted_time(accepted_time);
					// The delivered time is stored only for status 3 and the cancelled time only
					// for status 4. The accepted, dispatched and modified times are always stored,
					// as now if parsing failed.
					if (orderStatus == 3)
						order.setDelv_time(delv_time);
					if (orderStatus == 4)
						order.setCnl_time(cnl_time);
					order.setDispatched_time(dispatched_time);
					order.setModified_time(modified_time);
					order.setCancel_reason(cancel_reason);
					order.setOldStatus(oldStatus);
					order.setDelivery_id(delivery_id);
					order.setDriver_name(driver_name);
					order.setDriver_phno(driver_phone);
					order.setTracking_link(tracking_link);
					order.setBillPndg(billPndg);
					order.setState(state);
					order.setVendor(vendor);
					order.setEtp(etp);
					order.setOrderID(orderID);
					order.setServiceable(serviceable);
					order.setTaxes(orderTaxes);
					order.setOrderForLater(orderTime);
					orderList.add(order);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return orderList;
	}

	/**
	 * Builds OrderItems from an array of order item objects. A JSONException is swallowed, and the
	 * items parsed before it are returned. Callers therefore always get a list, possibly shorter
	 * than the array.
	 */
	private static ArrayList<OrderItems> parseOrderItems(JSONArray jOrderArray)
	{
		ArrayList<OrderItems> orderItemList = new ArrayList<>();


		try
		{
			for(int j = 0; j < jOrderArray.length(); j++)
			{
				JSONObject orderItem = jOrderArray.getJSONObject(j);
				JSONArray jCusArray = orderItem.optJSONArray("customization");

				MenuCustomization[] customizations = null;
				if(jCusArray!=null ) {
					// Unlike parseMenuResults, every customization entry must be an object, and
					// "select" and "name" are read from the customization itself, not from an
					// "itemType" object.
					customizations = new MenuCustomization[jCusArray.length()];


					for (int k = 0; k < jCusArray.length(); k++) {
						JSONObject custJsonObject = jCusArray.getJSONObject(k);
						// Every customization needs a "custItems" array, otherwise the walk stops
						// at this order item.
						JSONArray custitems = custJsonObject.getJSONArray("custItems");
						MenuCustItem[] customizationItems = new MenuCustItem[custitems.length()];
						if(custitems!=null)
							for (int l = 0; l < custitems.length(); l++) {
								JSONObject item = custitems.getJSONObject(l);
								customizationItems[l] = new MenuCustItem(item.optString("_id"),
										item.optDouble("cost"), item.optInt("quantity"), item.optString("menuitem"), custJsonObject.optString("_id"));
							}
						customizations[k] = new MenuCustomization(custJsonObject.optInt("select"), custJsonObject.optString("name"), customizationItems, custJsonObject.optString("_id"), custJsonObject.optInt("isMandatory"));
					}
				}

				JSONArray jAddonArray = orderItem.optJSONArray("addons");

				MenuAddons[] addons = null;
				// Every addon entry must be an object. A plain value throws and ends the item
				// walk.
				if(jAddonArray!=null){
					addons = new MenuAddons[jAddonArray.length()];
					for (int k = 0; k < jAddonArray.length(); k++) {
						JSONObject addon = jAddonArray.getJSONObject(k);
						addons[k] = new MenuAddons(addon.optString("_id"), addon.optDouble("cost"),
								addon.optInt("quantity"), addon.optString("menuitem"), addon.optString("categoryName"),
								addon.optInt("addonsMin"), addon.optInt("addonsMax"));
					}
				}
				// Missing fields fall back to an empty string for ids and names, NaN for cost, and
				// 0 for quantity and itemId.
				orderItemList.add(new OrderItems(orderItem.optString("_id"), orderItem.optString("menuitem"), orderItem.optDouble("cost"), orderItem.optInt("quantity"), orderItem.optInt("itemId"), addons, customizations));
			}

		}
		catch (JSONException e)
		{
		}

		return orderItemList;
	}

	/**
	 * Each review needs "name", "_id", "phNo", "regtime", "cmt" and "overallRating". Any exception
	 * stops the loop, and the reviews built before it are returned.
	 */
	public static ArrayList<Reviews> parseReviewsResponse(JSONArray jResults)
	{
		showServerData(jResults.toString(), "parseReviewsResponse");
		ArrayList<Map<String, Integer>> ratingMapList = new ArrayList<>();
		ArrayList<Reviews> reviewsArrayList = new ArrayList<>();
		try {

			for(int i=0;i<jResults.length();i++)
			{
				Map<String, Integer> ratingMap = new HashMap<>();
				JSONObject jsonObject = jResults.getJSONObject(i);
				Reviews reviews = new Reviews();
				reviews.setCustomerName(jsonObject.getString("name"));
				reviews.setId(jsonObject.getString("_id"));
				if(jsonObject.getString("phNo") != null)
				reviews.setPhonenumber(jsonObject.getLong("phNo"));
				reviews.setEmail(jsonObject.optString("email"));
				reviews.setRegTime(jsonObject.getString("regtime"));
				reviews.setReviewComments(jsonObject.getString("cmt"));
				reviews.setOverAllRating(jsonObject.getDouble("overallRating"));
				// Reviews with "_v" of 0 or absent use the nested FEEDBACKQ layout, and the rest
				// use the FEEDBACK_DYN_Q list. Both fill the same map of category key to rating
				// value.
				if(jsonObject.optInt("_v") == 0)
				{
					JSONArray feedBackQuestions  = jsonObject.getJSONArray(FenviZaConstant.FEEDBACKQ);
					int numCat = feedBackQuestions.length();
					for (int q = 0; q < numCat; q++) {
						JSONObject categories = feedBackQuestions.getJSONObject(q);

						Iterator<String> iter = categories.keys();
						while (iter.hasNext()) {
							String key = iter.next();

							JSONObject question = categories.getJSONObject(key);
							Iterator<String> questionIter = question.keys();
							while (questionIter.hasNext()) {
								String qKey = questionIter.next();

								// Only each category's own "value" is recorded. The values of its
								// sub-questions are not read.
								if (qKey.equalsIgnoreCase("value"))
									ratingMap.put(key, question.getInt(qKey));
							}
						}
					}
				}
				else
				{
					JSONArray dynamicQuestions  = jsonObject.getJSONArray(FenviZaConstant.FEEDBACK_DYN_Q);
					int numCat = dynamicQuestions.length();
					for (int q = 0; q < numCat; q++) {
						JSONObject categories = dynamicQuestions.getJSONObject(q);
						int value =categories.optInt("value");
						String ctgKey = categories.optString("key");
						// In the dynamic layout each entry gives its key and value directly. A
						// repeated key keeps the later value.
						ratingMap.put(ctgKey, value);
					}
				}
				ratingMapList.add(ratingMap);
				reviews.addRating(ratingMapList);
				reviewsArrayList.add(reviews);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return reviewsArrayList;
	}

	/**
	 * Adds entries in a fixed order: VAT, Service Tax, Service Charge, DeliveryChargeThreshold,
	 * Packaging Charge and Delivery Charge, then an optional extra tax, then one "mda_<day>" entry
	 * per listed day. Any exception, including a missing BILLING object, stops there and returns
	 * the entries added so far.
	 */
	public static ArrayList<Billing> parseBillingData(JSONObject jResponse) {
		ArrayList<Billing> billingList = new ArrayList<>();
		try {


			JSONObject billObj = jResponse.optJSONObject(FenviZaConstant.BILLING);
			billingList.add(new Billing("VAT", billObj.optDouble("vat", 0)));
			// The stored service tax is 0.4 times the response value, so a serviceTax of 15 is
			// listed as 6.0.
			double serviceCharge = billObj.optDouble("serviceTax", 0)
					* 0.4;
			billingList.add(new Billing("Service Tax", serviceCharge));
			billingList.add(new Billing("Service Charge", billObj.optDouble(
					"serviceCharge", 0)));
			billingList.add(new Billing("DeliveryChargeThreshold", billObj.optDouble(
					"deliveryChargeThreshold", 0)));
			billingList.add(new Billing("Packaging Charge", billObj.optDouble(
					"packagingCharge", 0)));
			billingList.add(new Billing("Delivery Charge", billObj.optDouble(
					"deliveryCharge", 0)));

			if(billObj.has("extraTax"))
			{
				JSONObject extraTax = billObj.optJSONObject("extraTax");
				// The extra tax keeps the name given in the response. Its value defaults to 0 when
				// absent.
				billingList.add(new Billing(extraTax.optString("name"),extraTax.optDouble("value", 0)));
			}

			int mdaApplyOn = billObj.optInt(Billing.MDA_APPLY_ON);
			// MDA_APPLY_ON is stored in preferences, as 0 when absent, even if no "mda" array
			// follows.
			FenviZaApplication.getInstance().setSharedPreferenceInt(Billing.MDA_APPLY_ON, mdaApplyOn);
			if(billObj.has("mda"))
			{
				JSONArray jMDAArray= billObj.getJSONArray("mda");
				if(jMDAArray != null)
				{
					for(int k=0;k<jMDAArray.length();k++)
					{
						JSONObject mdaObj = jMDAArray.optJSONObject(k);
						// Each mda object applies one value to every day it lists:
						// {"days":[1,3],"value":20} adds "mda_1" and "mda_3", both with value 20.
						JSONArray daysArray = mdaObj.getJSONArray("days");
						int value = mdaObj.optInt("value");
						for(int s=0;s<daysArray.length();s++)
						{
							int day =  daysArray.getInt(s);
							billingList.add(new Billing("mda_"+day,value ));
						}

					}
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		return billingList;
	}

	/**
	 * Copies restaurant settings into shared preferences, with defaults of 2 for expedition and
	 * payment support, 0 for order-for-later status, 30 for blanket time and "" for the time slot
	 * text. The offline flag is stored as 1 or 0 under ORDER_HARD_OFF.
	 */
	public static void parseRestroConfig(JSONObject jResults)
	{
		boolean isOffline = jResults.optBoolean("isOffline");
		int expedition = jResults.optInt(FenviZaConstant.EXPEDITION, 2);
		FenviZaApplication.getInstance().setSharedPreferenceInt(
				FenviZaConstant.EXPEDITION, expedition);
		int paymentSupport = jResults.optInt(FenviZaConstant.PAYMENT_SUPPORT, 2);
		FenviZaApplication.getInstance().setSharedPreferenceInt(
				FenviZaConstant.PAYMENT_SUPPORT, paymentSupport);

		int orderForLater = jResults.optInt(IOrderForLater.ORDER_FOR_LATER_STATUS, 0);
		int blankettime = jResults.optInt(IOrderForLater.BLANKET_TIME, 30);

		String timeSlotText = jResults.optString(IOrderForLater.TIME_SLOT, "");
		FenviZaApplication.getInstance().setSharedPreferenceInt(
				IOrderForLater.ORDER_FOR_LATER_STATUS, orderForLater);
		FenviZaApplication.getInstance().setSharedPreferenceInt(
				IOrderForLater.BLANKET_TIME, blankettime);
		FenviZaApplication.getInstance().setSharedPreferenceItem(IOrderForLater.TIME_SLOT, timeSlotText);

		if (isOffline) {
			FenviZaApplication.getInstance().setSharedPreferenceLong(
					FenviZaConstant.ORDER_HARD_OFF, 1L);

		} else {
			FenviZaApplication.getInstance().setSharedPreferenceLong(
					FenviZaConstant.ORDER_HARD_OFF, 0L);
			// When the restaurant is online, MenuFragment.snack is dismissed and cleared, but only
			// if it is showing. A snack that is not showing keeps its reference.
			if (MenuFragment.snack != null) {
				if (MenuFragment.snack.isShown()) {
					MenuFragment.snack.dismiss();
					MenuFragment.snack = null;
				}
			}
		}

		//LoyaltyConfig
		JSONObject loyaltyInfo = jResults.optJSONObject("loyaltyInfo");
		// Loyalty info is stored as JSON text, or as null when absent, and LoyaltyInfo.refresh
		// runs only after this write.
		if(loyaltyInfo != null)
		{
			FenviZaApplication.getInstance().setSharedPreferenceItem("loyaltyInfo", loyaltyInfo.toString());

		}
		else
		{
			FenviZaApplication.getInstance().setSharedPreferenceItem("loyaltyInfo", null);

		}
		LoyaltyInfo.refresh();

	}

	/**
	 * Builds one CityList per restaurant, then sorts the cities by city name. Any exception, for
	 * example from a missing DELIVERY_ADDRESSES array, ends the loop. The cities parsed so far are
	 * then returned without the final sort.
	 */
	public static ArrayList<CityList> parseCityList(JSONArray jResponse) {
		ArrayList<CityList> citiesList = new ArrayList<>();
		try {
			for (int i = 0; i < jResponse.length(); i++)
			{
				ArrayList<String> addrList = new ArrayList<>();
				ArrayList<DeliveryGroup> deliveryGrp = new ArrayList<>();
				JSONObject jsonObject = jResponse.getJSONObject(i);
				String restName = jsonObject.optString(FenviZaConstant.REST_NAME);
				String restCity = jsonObject.optString(FenviZaConstant.REST_CITY);
				String restId = jsonObject.optString(FenviZaConstant.REST_ID);
				boolean isMda = jsonObject.optBoolean(FenviZaConstant.MDA_CHECK, false);
				boolean isDC = jsonObject.optBoolean(FenviZaConstant.DC_CHECK, false);
				JSONArray delArray = jsonObject.optJSONArray(FenviZaConstant.DELIVERY_ADDRESSES);
				for (int j = 0; j < delArray.length(); j++) {

					// When neither the MDA nor the DC flag is set, addresses are plain strings and
					// no delivery groups are built. Otherwise each entry is an object whose area
					// name goes into both addrList and a DeliveryGroup.
					if(!isMda && !isDC)
					{
						addrList.add(delArray.optString(j));
					}
					else
					{
						JSONObject deliveryObject = delArray.getJSONObject(j);
						String name = deliveryObject.optString(FenviZaConstant.AREA_NAME);
						double deliveryCost = deliveryObject.optDouble(FenviZaConstant.MDA_COST);
						double deliveryCharge = deliveryObject.optDouble(FenviZaConstant.DELIVERY_CHARGE);
						double deliveryThreshold = deliveryObject.optDouble(FenviZaConstant.DELIVERY_THRESHOLD);

						deliveryGrp.add(new DeliveryGroup(name, deliveryCost, deliveryCharge, deliveryThreshold));
						addrList.add(name);
					}

				}
				Collections.sort(addrList);
				Collections.sort(deliveryGrp, new Comparator<DeliveryGroup>() {
					@Override
					public int compare(DeliveryGroup one, DeliveryGroup other) {
						// A null area compares as equal to anything, so such groups keep no fixed
						// place in the sort.
						if (one.area != null && other.area != null) {
							//ascending order
							return one.area.compareTo(other.area);
						} else {
							return 0;
						}
					}
				});

				citiesList.add(new CityList(restName, restCity, restId, addrList, isMda, isDC, deliveryGrp));
			}

			Collections.sort(citiesList, new Comparator<CityList>() {
				@Override
				public int compare(CityList one, CityList other) {
					// Null city names compare as equal, the same way as null areas in the delivery
					// group sort.
					if (one.restCity != null && other.restCity != null) {
						//ascending order
						return one.restCity.compareTo(other.restCity);
					} else {
						return 0;
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return citiesList;
	}

	/**
	 * Builds a Coupon only for statuses 200 to 205 and 404. Every other status, including a
	 * missing one, returns null.
	 */
	public static Coupon parseCouponData(JSONObject jResponse) {
		Coupon coupon = null;
		try {
			int status = jResponse.optInt("status");
			if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 205 || status == 404) {
				String type = jResponse.optString("type");
				int typeInt = 1;
				// Only "percent", in any letter case, gives type 0. Any other text, or a missing
				// type, gives 1.
				if (type != null && type.equalsIgnoreCase("percent"))
					typeInt = 0;
				coupon = new Coupon(jResponse.optInt("d"), typeInt, jResponse.optInt("mB"), jResponse.optInt("maxB"), jResponse.optString("message"), status);

			}
		} catch (Exception e) {
			e.printStackTrace();
			coupon = null;
		}
		return coupon;
	}

	/**
	 * Produces one OrderTimeSlot per entry of OrderTimeSlot.WEEK, numbering days from 1. A missing
	 * day array throws, ends the loop, and returns only the days before it.
	 */
	public static ArrayList<OrderTimeSlot> parseOrderingTimeSlots(JSONObject jsonObject)
	{
		ArrayList<OrderTimeSlot> orderTimeSlotList = new ArrayList<>();
		try
		{
			for (int weekDay = 0; weekDay < OrderTimeSlot.WEEK.length; weekDay++)
			{
				JSONArray slotsArray = jsonObject.getJSONArray(OrderTimeSlot.WEEK[weekDay]);
				OrderTimeSlot orderTimeSlot = new OrderTimeSlot(OrderTimeSlot.WEEK[weekDay]);
				orderTimeSlot.setDayOfWeek(weekDay + 1);
				if (slotsArray != null) {

					for (int s = 0; s < slotsArray.length(); s++) {
						JSONObject slotObject = slotsArray.getJSONObject(s);

						JSONArray rangeArray = slotObject.getJSONArray("range");
						// Each range adds its from and to times together, and only after both
						// parse. If either fails to parse, neither is added, so the from and to
						// lists stay the same length.
						for (int t = 0; t < rangeArray.length(); t++) {
							JSONObject timeObj = rangeArray.getJSONObject(t);
							String fromTimeStr = timeObj.optString("from");
							String toTimeStr = timeObj.optString("to");
							DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
							format.setTimeZone(TimeZone.getTimeZone("GMT"));
							Date fromTimeDate;
							Date toTimeDate;
							try {
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(format.parse(fromTimeStr).getTime());
								fromTimeDate = cal.getTime();
								cal.setTimeInMillis(format.parse(toTimeStr).getTime());
								toTimeDate = cal.getTime();
								orderTimeSlot.addFromTime(fromTimeDate);
								orderTimeSlot.addToTime(toTimeDate);
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
					}

				}
				orderTimeSlotList.add(orderTimeSlot);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return orderTimeSlotList;
	}

	/**
	 * A null or empty array gives a result with an empty table list. A JSONException gives null.
	 */
	public static TableListResult parseTablesListResult(JSONArray jResponse)
	{

		FenviZaJSONParser fenviZaJSONParser = new FenviZaJSONParser();
		FenviZaJSONParser.TableListResult tableListResult = fenviZaJSONParser.new TableListResult();
		ArrayList<String>  tables = new ArrayList<>();
		try
		{
			if(jResponse != null)
			{
				if(jResponse.length() > 0)
				{
					for (int i = 0; i < jResponse.length(); i++)
					{
						JSONObject tableObject = jResponse.getJSONObject(i);
						String tableName = tableObject.optString("name");
						tables.add(tableName);
					}
				}
			}
		}
		catch (JSONException e)
		{
			Log.i(TAG, "Exception parseTablesListResult :::: " + e.getMessage());
			return null;
		}
		 tableListResult.mTables = tables;
		return tableListResult;
	}

	/**
	 * The response must be a JSON array, otherwise the result is null. All four coupon values are
	 * kept as strings, and missing ones become empty strings.
	 */
	public static ArrayList<CouponInfo> parseCoupons(String response) {
		ArrayList<CouponInfo> couponInfos = new ArrayList<>();
		try {
			JSONArray couponArray = new JSONArray(response);
			if(couponArray!=null) {
				if(couponArray.length()>0) {
					for(int i=0;i<couponArray.length();i++)
					{
						JSONObject couponObject = couponArray.getJSONObject(i);
						CouponInfo couponInfo = new CouponInfo();
						couponInfo.setCouponCode(couponObject.optString("couponCode"));
						couponInfo.setDiscountPercent(couponObject.optString("discountPercent"));
						couponInfo.setDiscountAmount(couponObject.optString("discountAmount"));
						couponInfo.setMinBillAmount(couponObject.optString("minBillAmount"));
						couponInfos.add(couponInfo);
					}
				}
			}
		} catch (JSONException e) {
			couponInfos = null;
		}
		return couponInfos;
	}

	/**
	 * Maps each slot's start time, as a 24-hour "HHMM" key, to the sum of the covers in its info
	 * entries. A later slot with the same key overwrites the earlier one. A JSONException makes
	 * the result null.
	 */
	public static Map<String,Integer> parseBookingSlots(JSONArray jsonArray){
		Map<String,Integer> bookingSlots = new HashMap<>();
		try {
			if(jsonArray!=null){
				if(jsonArray.length()>0){
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject=jsonArray.getJSONObject(i);
						JSONArray array = jsonObject.optJSONArray("slots");
						if(array!=null){
							if(array.length()>0){
								for(int l=0;l<array.length();l++){
									JSONObject object = array.getJSONObject(l);
									String key = object.optString("timing");
									// Keeps the text before the first space and drops the colons,
									// and the next step pads three digits to four: "7:30 PM" gives
									// "7:30", then "730", then "0730".
									key = key.substring(0,key.indexOf(' ')).replaceAll(":","");
									if(key.length()==3)
										key = "0"+key;
									// The config timings are 24-hour, so PM times move on 12 hours: "0730" becomes "1930".
									if (object.optString("timing").contains("PM") && !key.startsWith("12"))
										key = String.valueOf(Integer.parseInt(key) + 1200);
									JSONArray infoArray = object.optJSONArray("info");
									// A slot without an "info" array is stored with 0 covers, and
									// missing cover counts in an entry add 0.
									int covers = 0;
									if (infoArray != null) {
										if (infoArray.length() > 0) {
											for (int k = 0; k < infoArray.length(); k++) {
												JSONObject infoEntry = infoArray.getJSONObject(k);
                                                covers = covers+infoEntry.optInt("covers");
											}
										}
									}
									bookingSlots.put(key,covers);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			bookingSlots = null;
		}
		return bookingSlots;
	}
}
