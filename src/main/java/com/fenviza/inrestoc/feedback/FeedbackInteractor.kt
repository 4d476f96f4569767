/*
 * Holds the state of the guest feedback form and posts it to the server. onViewCreated turns the
 * category result into a ParentRating/ChildRating list for the view and a flat map of Feedback
 * entries, all starting at -1 for unrated, and updateParentFeedback and updateChildFeedback copy
 * the user's choices into that map. isFeedBackProvided and isRatingLessthanStandards read the map
 * for validation and for the outcome screen. submitFeedback builds a flat or grouped JSON body
 * from the map, sends it through Volley and clears the state on success. setView and onAttach must
 * run before the methods that use mView and activity, and getProfileDetails must run before
 * submitFeedback for customer details to be sent.
 */
package com.fenviza.inrestoc.feedback

import android.database.Cursor
import android.database.SQLException
import android.support.v4.app.FragmentActivity
import android.view.View

import com.android.volley.Request
import com.android.volley.Response
import com.fenviza.inrestoc.BuildConfig
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.baseriblet.Interactor
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.feedback.data.ChildRating
import com.fenviza.inrestoc.feedback.data.Feedback
import com.fenviza.inrestoc.feedback.data.ParentRating
import com.fenviza.inrestoc.fragments.FeedbackFragment
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.fenviza.inrestoc.userprofile.view.UserProfileBaseUI

import java.util.Calendar

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FeedbackInteractor(override val router: FeedbackRouter) : Interactor(router) {

    /**
     * Must be set through setView before onViewCreated, onAttach, the update methods or a submit
     * response, since each of them calls it.
     */
    lateinit var mView: FeedbackView
    lateinit var fragment : FeedbackFragment
    fun setView(view: FeedbackView) {
        this.mView = view
    }

    // Parent feedback is keyed by the category key, child feedback by "<parent>.<child>"
    private var mFeedback: HashMap<String, Feedback> = hashMapOf()
    /**
     * Per-category rows for the view; getFeedbackList returns this list itself, not a copy.
     */
    private var mData: ArrayList<ParentRating> = arrayListOf()

    private val API_STATIC_FEEDBACK = "/admin/addfeedbackexp"
    private val API_DYNAMIC_FEEDBACK = "/admin/dynamicaddfeedbackext"

    lateinit var activity: FragmentActivity
    /**
     * Set only by getProfileDetails and read by submitFeedback. It is cleared after a successful
     * submit, so the profile must be loaded again before the next submit.
     */
    private var mCustomerDetails: UserProfileBaseUI.CustomerDetails? = null

    private var isDefaultCategory: Boolean = false

    fun onCreate(feedbackFragment: FeedbackFragment) {
        fragment = feedbackFragment
    }

    fun onViewCreated(view: View) {
        // Only mData is replaced here; mFeedback is not cleared, so entries with the same keys are
        // overwritten and any other existing keys stay.
        mData = arrayListOf()

        var categoryResult: FenviZaJSONParser.CategoryResult
        // The same source as the lookups below: the stored default JSON only for version 1 with
        // isDefaultCategory, else the application's category result.
        if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.GUEST_PREF_FB_VERSION) == 1 && isDefaultCategory) {
            categoryResult = FenviZaJSONParser.parseDefaultCategoryResult(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON))
        } else {
            categoryResult = FenviZaApplication.getInstance().getCategoryResult()
        }

        var key: String

        val numCategories = categoryResult.group.size

        for (i in 0 until numCategories) {
            val parentRating = ParentRating()
            // Index i lines up groupKey, groupTitle, group and name, so these lists must have
            // matching lengths and order or the casts and lookups fail.
            parentRating.mParentRatingKey = categoryResult.groupKey[i] as String
            parentRating.mParentRatingName = categoryResult.groupTitle[i] as String
            // -1 marks a category as unrated; isFeedBackProvided looks for this value and
            // isRatingLessthanStandards counts it in the average.
            parentRating.mParentRating = -1

            val feedback = Feedback()
            feedback.level1 = parentRating.mParentRatingKey
            feedback.rating = parentRating.mParentRating

            mFeedback[parentRating.mParentRatingKey] = feedback

            val subCategorySize = categoryResult.group[i].size
            for (j in 0 until subCategorySize) {

                val childRating = ChildRating()
                childRating.mChildRatingKey = categoryResult.group[i][j] as String
                childRating.mChildRatingName = categoryResult.name[i][j] as String
                childRating.mParentRatingKey = parentRating.mParentRatingKey
                childRating.mChildRating = -1

                parentRating.mChildRatingList.add(childRating)

                // For example, parent "food" with child "taste" gives the key "food.taste", the
                // same key that updateChildFeedback and submitFeedback build.
                key = childRating.mParentRatingKey + "." + childRating.mChildRatingKey
                val childFeedback = Feedback()
                childFeedback.level1 = childRating.mParentRatingKey
                childFeedback.level2 = childRating.mChildRatingKey
                childFeedback.rating = childRating.mChildRating

                mFeedback[key] = childFeedback
            }

            mData.add(parentRating)
        }

        mView.onViewCreated(view)

    }
    fun onAttach(activity: FragmentActivity) {
        mView.onAttach(activity)
        // activity is lateinit and is read by getProfileDetails and submitFeedback, so onAttach
        // must come before either of them.
        this.activity = activity
    }

    fun setSpinnerSelection() {
        mView.setSpinnerSelection()
    }

    fun gotoHomeScreenFragment() {
        router.gotoHomeScreenFragment()
    }

    fun gotoOutletFragment(fragmentName: String, tabs: Int) {
        router.gotoOutletFragment(fragmentName, tabs)
    }

    fun getFeedbackList(): ArrayList<ParentRating> {
        return mData
    }

    fun getProfileDetails(): UserProfileBaseUI.CustomerDetails? {
        var cursor: Cursor? = null
        try {
            // The whole table is queried, but only its first row is read.
            cursor = DatabaseWrapper.getInstance(activity)
                    .query("customer_table", null, null,
                            null, null)

            if (cursor == null){
                return null
            }

            if (cursor.moveToFirst()) {
                var displayPicPath = ""
                // A null picture path becomes an empty string. The other string columns are passed
                // through as read.
                if (cursor.getString(cursor.getColumnIndex("vDisplayPicPath")) != null)
                    displayPicPath = cursor.getString(cursor.getColumnIndex("vDisplayPicPath"))
                mCustomerDetails = UserProfileBaseUI.CustomerDetails(
                        cursor.getString(cursor.getColumnIndex("vCustomerName")),
                        cursor.getString(cursor.getColumnIndex("vUserName")),
                        cursor.getString(cursor.getColumnIndex("vPhoneNumber")),
                        cursor.getLong(cursor.getColumnIndex("iBirthdate")),
                        cursor.getLong(cursor.getColumnIndex("iAnniversary")),
                        displayPicPath)
                return mCustomerDetails
            } else {
                return null
            }

        } catch (sqle: SQLException) {
            sqle.printStackTrace()
            return null
        } finally {
            cursor?.close()
        }
    }
    fun updateParentFeedback(item: ParentRating) {
        if (mFeedback.containsKey(item.mParentRatingKey)) {
            val fd = mFeedback[item.mParentRatingKey]
            fd?.rating = item.mParentRating
        }
        // Choosing a parent rating resets all its child ratings to -1 in both the list and the
        // map. refreshAdapter runs once per child and once more after the loop.
        for (i in 0..item.mChildRatingList.size - 1) {
            item.mChildRatingList[i].mChildRating = -1
            updateChildFeedback(item.mChildRatingList[i])
        }
        mView.refreshAdapter()
    }

    fun updateChildFeedback(item: ChildRating) {
        val key = item.mParentRatingKey + "." + item.mChildRatingKey
        // Keys missing from the map are skipped, but the view is still refreshed.
        if (mFeedback.containsKey(key)) {
            val fd = mFeedback[key]
            fd?.rating = item.mChildRating
        }
        mView.refreshAdapter()
    }

    fun isFeedBackProvided(): String {
        var categoryResult: FenviZaJSONParser.CategoryResult
        if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.GUEST_PREF_FB_VERSION) == 1 && isDefaultCategory) {
            categoryResult = FenviZaJSONParser.parseDefaultCategoryResult(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON))
        } else {
            categoryResult = FenviZaApplication.getInstance().getCategoryResult()
        }

        // Fallback parse of the stored category JSON with the non-default parser.
        if (categoryResult == null) {
            categoryResult = FenviZaJSONParser.parseCategoryResult(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON))
        }
        var message = ""
        val numCategories = categoryResult.groupKey.size
        for (i in 0 until numCategories) {
            val parentRatingKey = categoryResult.groupKey[i]
            val feedback = mFeedback[parentRatingKey]
            if (feedback != null && feedback.rating == -1) {
                // Builds a list of unrated groups with the first letter of each key capitalised:
                // if "food" and "service" are both unrated the result is " Food / Service", and an
                // empty result means every parent category has a rating.
                var groupName = parentRatingKey.substring(0, 1).toUpperCase() + parentRatingKey.substring(1)
                if (message.isEmpty())
                    message = " $groupName"
                else message += " / $groupName"
            }
        }
        return message
    }

    fun isRatingLessthanStandards(): Boolean {
        var categoryResult: FenviZaJSONParser.CategoryResult
        if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.GUEST_PREF_FB_VERSION) == 1 && isDefaultCategory) {
            categoryResult = FenviZaJSONParser.parseDefaultCategoryResult(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON))
        } else {
            categoryResult = FenviZaApplication.getInstance().getCategoryResult()
        }

        if (categoryResult == null) {
            categoryResult = FenviZaJSONParser.parseCategoryResult(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON))
        }

        val numCategories = categoryResult.groupKey.size

        var totalRating = 0f
        for (i in 0 until numCategories) {
            val category = categoryResult.groupKey[i]
            val feedback = mFeedback.get(category)
            // Unrated categories still add -1, so ratings 5 and -1 average to 2.0. A group key
            // missing from mFeedback throws here.
            totalRating += feedback!!.rating
        }

        val avgRating = totalRating / categoryResult.groupKey.size
        // The threshold is strict: ratings 4 and 2 average to 3.0, which gives false.
        if (avgRating < 3) {
            return true
        } else {
            return false
        }
    }

    fun submitFeedback(comments : String) {
        val fbVersion = FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.GUEST_PREF_FB_VERSION)


        val jsonObject = JSONObject()

        try {
            jsonObject.put("regTime", System.currentTimeMillis())
            jsonObject.put("restid", FenviZaConstant.RestaurantID)

            jsonObject.put("type", 2)
            // With Android's JSONObject, putting a null value removes the key, so details are left
            // out when getProfileDetails has not filled mCustomerDetails.
            jsonObject.put("name", mCustomerDetails?.name)
            val customPH = BuildConfig.COUNTRY_CODE
            if (customPH.startsWith("+"))
                customPH.substring(1)

            jsonObject.put("phNo", mCustomerDetails?.phone)
            jsonObject.put("email", mCustomerDetails?.email)
            jsonObject.put("style", 1)

            // A zero date counts as not set and is not sent.
            if (mCustomerDetails != null && mCustomerDetails?.bdate != 0L) {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = mCustomerDetails?.bdate!!
                // Only values above 10000 ms are sent as "bday" or "anniversary", in epoch
                // milliseconds.
                if (calendar.time != null && calendar.time.time > 10000)
                    jsonObject.put("bday", calendar.timeInMillis)
            }

            if (mCustomerDetails != null && mCustomerDetails?.adate != 0L) {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = mCustomerDetails?.adate!!
                if (calendar.time != null && calendar.time.time > 10000)
                    jsonObject.put("anniversary", calendar.timeInMillis)
            }

            jsonObject.put("cmt", comments)

            // Always uses the application's category result here, whatever isDefaultCategory is.
            val categoryResult = FenviZaApplication.getInstance().getCategoryResult()
            // Version 0 uses flat keys, for example "food": 4 and "food_taste": 3, so the
            // "parent.child" map key turns into "parent_child".
            if (fbVersion == 0) {
                val size = categoryResult.groupKey.size
                for (i in 0 until size) {
                    val category = categoryResult.groupKey[i]
                    val feedback = mFeedback[category]
                    jsonObject.put(category, feedback?.rating)
                    val size1 = categoryResult.group[i].size
                    for (j in 0 until size1) {
                        val key = category + "_" + (categoryResult.group[i][j] as String)
                        val actualKey = category + "." + (categoryResult.group[i][j] as String)
                        if (mFeedback[actualKey] != null) {
                            val childFeedback = mFeedback[actualKey]
                            jsonObject.put(key, childFeedback?.rating)
                        }
                    }
                }
            } else {
                // Other versions send a "group" array of {value, key, wgt, sub_cat} objects, one
                // per parent category, in groupKey order.
                val requiredJSONArray = JSONArray()
                val size = categoryResult.groupKey.size
                for (i in 0 until size) {
                    val category = categoryResult.groupKey[i]
                    val weightage = categoryResult.key_wtg[i]
                    val categoryJSONObject = JSONObject()
                    val feedback = mFeedback[category]
                    categoryJSONObject.put("value", feedback?.rating)
                    categoryJSONObject.put("key", category)
                    categoryJSONObject.put("wgt", weightage)

                    val subCategoryJSONArray = JSONArray()
                    val size1 = categoryResult.group[i].size

                    for (j in 0 until size1) {
                        val actualKey = category + "." + (categoryResult.group[i][j] as String)
                        if (mFeedback[actualKey] != null) {
                            val childFeedback = mFeedback[actualKey]
                            // sub_cat holds only ratings, in the order of the category's group
                            // list, without child keys.
                            subCategoryJSONArray.put(childFeedback?.rating)
                        }
                    }
                    categoryJSONObject.put("sub_cat", subCategoryJSONArray)
                    requiredJSONArray.put(categoryJSONObject)
                }

                jsonObject.put("restId", FenviZaConstant.RestaurantID)
                jsonObject.put("groupsize", size)
                jsonObject.put("group", requiredJSONArray)

            }

        } catch (e: JSONException) {
            // After a JSON error the request is still sent with whatever fields were put before
            // it.
            e.printStackTrace()
        }

        // Version 0 posts to the static endpoint and any other version posts to the dynamic one.
        val urlToBeLoaded = FenviZaConstant.serverURL + if (fbVersion == 0) API_STATIC_FEEDBACK else API_DYNAMIC_FEEDBACK
        val fenviZaJsonObjectRequest = FenviZaJsonObjectRequest(Request.Method.POST, urlToBeLoaded, jsonObject, Response.Listener {
            // The rating outcome must be computed before mFeedback is replaced on the next lines,
            // or the lookups would find no entries.
            mView.showResponseScreen(!isRatingLessthanStandards())
            mCustomerDetails = null
            mFeedback = hashMapOf()
            mData = arrayListOf()
        }, Response.ErrorListener { error ->
            handleVolleyErrorResponse(error, activity)
            gotoHomeScreenFragment()
        })
        FenviZaNetworkReqManager.getInstance(activity).sendRequest(fenviZaJsonObjectRequest)


    }



}
