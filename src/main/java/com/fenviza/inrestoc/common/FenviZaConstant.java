/*
 * Holds the shared keys and build values as static fields that the rest of the app reads directly.
 * Most are final; serverURL, RestaurantID and isPaypalEnabled are plain statics, so a write to one
 * is seen by every later reader in the process.
 */
package com.fenviza.inrestoc.common;

import com.fenviza.inrestoc.BuildConfig;

/**
 * App-wide constants: build values, preference and bundle keys, and the field names of the
 * back end's JSON.
 */
public class FenviZaConstant {

    // Build values. serverURL and RestaurantID change at run time (tests, outlet picker).
    public static String serverURL = BuildConfig.SERVER_URL;
    public static String RestaurantID = BuildConfig.REST_ID;
    public static final String DefaultRestaurantID = BuildConfig.DEFAULT_REST_ID;
    public static final String RestaurantUniqueID = BuildConfig.REST_UNIQUE_ID;
    public static final boolean isCostEstimationEnabled = BuildConfig.IS_COST_ESTIMATION_ENABLED;
    /**
     * Starts false; nothing in this class turns it on, so it holds whatever was last assigned to
     * it.
     */
    public static boolean isPaypalEnabled = false;
    /**
     * ISO 4217 code for the Indian rupee.
     */
    public static final String PAYPAL_CURRENCY_CODE = "INR";
    public static final String CUSTOM_FONT = "fonts/DejaVuSans.ttf";
    /**
     * Two decimal places, the same count as ROUND_OFF.
     */
    public static final String DECIMAL_FORMAT = "0.00";
    /**
     * Number of decimal places, e.g. FenviZaUtility.round(2.345, ROUND_OFF) gives 2.35.
     */
    public static final int ROUND_OFF = 2;

    // Preference keys
    public static final String CATEGORY_JSON = "CATEGORY_JSON";
    /**
     * Like CATEGORY_JSON, each preference key in this group is spelled the same as its constant
     * name.
     */
    public static final String B2C_CATEGORY_JSON = "B2C_CATEGORY_JSON";
    public static final String COUPON_RESPONSE = "COUPON_RESPONSE";
    public static final String SERVER_TIME = "SERVER_TIME";
    public static final String GUEST_PREF_FB_VERSION = "GUEST_PREF_FB_VERSION";
    public static final String IS_BILLING_DETAILS_FETCHED = "IS_BILLING_DETAILS_FETCHED";
    public static final String IS_TABLE_LIST_FETCHED = "IS_TABLE_LIST_FETCHED";
    public static final String ORDER_HARD_OFF = "ORDER_HARD_OFF";

    // Bundle keys
    public static final String TABS_TEXT = "tabs";
    /**
     * Bundle keys are lower camel case, unlike the preference keys above.
     */
    public static final String NEXT_FRAGMENT = "nextFragment";

    // Preference keys that are also JSON fields: restaurant config and localities
    public static final String EXPEDITION = "expedition";
    /**
     * Because these values serve both as stored keys and as parsed field names, changing one
     * changes both the saved data it reads and the JSON field it matches.
     */
    public static final String PAYMENT_SUPPORT = "paymentSupport";
    public static final String MDA_COST = "mdaCost";
    public static final String DELIVERY_CHARGE = "deliveryCharge";
    /**
     * The JSON field is deliveryChargeThreshold, longer than the constant name.
     */
    public static final String DELIVERY_THRESHOLD = "deliveryChargeThreshold";
    public static final String MDA_CHECK = "mdaCheck";
    public static final String DC_CHECK = "dcCheck";

    // JSON fields: app config
    public static final String B2CAPPCONFIG = "b2cAppConfig";
    public static final String HOME_BANNERS = "homeBanners";
    public static final String RESTOS_CONF = "restosConf";
    /**
     * Same value as REST_ID; the two constants are separate, so changing one leaves the other
     * untouched.
     */
    public static final String RESTOS = "restId";
    public static final String FB_ID = "fbId";
    public static final String TA_ID = "taId";
    public static final String TW_ID = "twId";
    public static final String INS_ID = "insId";
    public static final String TIMINGS = "timings";
    public static final String MENUVERSION = "menuVersion";
    /**
     * Same value as REST_NAME, kept as a separate constant.
     */
    public static final String RESTO_NAMES = "restName";
    public static final String CONTACT_NUMBERS = "contactNumbers";

    // JSON fields: feedback categories
    public static final String FEEDBACKQ = "feedbackQ";
    /**
     * The field is spelled feedbackKnowOpt; only the constant name differs.
     */
    public static final String FEEDBACKKNWOPT = "feedbackKnowOpt";
    public static final String FEEDBACK_DYN_Q = "feedbackDynQ";

    // JSON fields: menu items
    public static final String TITLE = "title";
    public static final String DESC = "desc";
    public static final String IS_AVAIL = "isAvail";
    public static final String CTG_NAME = "ctgName";
    public static final String CTG_RATING = "ctgRating";
    public static final String CUISINE = "cuisine";
    public static final String MENU_TYPE = "menuType";
    public static final String FOOD_TYPE = "foodType";
    public static final String SPICE = "spice";
    public static final String AVAIL_TIME = "availTime";
    /**
     * The constant is QUANTITY but the field it names is minQuantity.
     */
    public static final String QUANTITY = "minQuantity";
    public static final String COST = "cost";
    public static final String POS_ITEM_ID = "posItemId";
    public static final String POS_IDINE_CODE = "posIdineCode";
    public static final String POS_IDINE_UOM = "posIdineUom";
    public static final String DISCOUNT = "discount";
    public static final String IMAGE_URL = "imageUrl";

    // JSON fields: reservations and timeline
    public static final String GUEST_PREF_RESID = "resId";
    /**
     * The field is the plural comments, though the constant is singular.
     */
    public static final String GUEST_COMMENT = "comments";
    public static final String SEATED_TIME = "seatedTime";
    public static final String RES_TIME = "resTime";
    public static final String REGISTER_TIME = "regTime";
    /**
     * The number of guests is read from the pax field.
     */
    public static final String GUEST_COUNT = "pax";

    // JSON fields: restaurant config and localities
    public static final String BILLING = "billing";
    public static final String REST_NAME = "restName";
    public static final String REST_CITY = "restCity";
    public static final String REST_ID = "restId";
    public static final String DELIVERY_ADDRESSES = "deliveryAddresses";
    public static final String AREA_NAME = "areaName";
}
