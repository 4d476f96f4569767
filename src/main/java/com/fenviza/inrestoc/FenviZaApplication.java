/*
 * Acts as the process-wide Application object. onCreate sets up crash reporting and the default
 * font, then records the instance in a static field that getInstance hands out. Most methods are
 * typed wrappers over the default SharedPreferences, and every setter writes with a synchronous
 * commit. Category and B2C configuration results are cached in memory and, when absent, rebuilt by
 * parsing JSON strings stored in preferences under constant keys. The image loader and the
 * messaging client are built on first request and reused after that.
 */
package com.fenviza.inrestoc;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.common.MainQueue;
import com.fenviza.inrestoc.database.DatabaseNotifier;
import com.fenviza.inrestoc.network.BitmapLruCache;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class FenviZaApplication extends Application {

    /**
     * Set only in onCreate; the preference helpers and isFBLoginComplete read preferences through
     * it, so they need onCreate to have run first.
     */
    private static FenviZaApplication sInstance;
    private GoogleCloudMessaging gcm;
    private FenviZaJSONParser.CategoryResult mCategoryResult;
    /**
     * Held statically, unlike mCategoryResult; it is filled by setB2CCategoryData or, on the first
     * read while null, parsed from preferences.
     */
    private static FenviZaJSONParser.B2CconfigResults mB2CconfigResults;
    /**
     * Both start at -1. BuzzWaiterController uses placeSpinner as an index into the configured
     * manager number lists, so it must hold a valid index before a buzz is sent.
     */
    public static int placeSpinner = -1;
    public static int citySpinnerPosition = -1;
    public static FenviZaApplication getInstance() {
            return sInstance;
    }
    /**
     * Masks the screen-layout size bits and compares them with the large constant, so both large
     * and extra-large screens return true.
     */
    public static boolean isXlargeUI(Context c) {
            return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    /**
     * Reads the value stored under fbusername and returns true exactly when none has been saved.
     */
    public static boolean isFBLoginComplete() {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(sInstance);
        String value = appPrefs.getString("fbusername", null);
        return value == null;
    }

    @Override
     public void onCreate() {
        super.onCreate();
        // Crash reporting is registered first, so failures in the rest of startup are captured.
        Fabric.with(this, new Crashlytics());
        // Sets the default font path and attribute that Calligraphy applies when it wraps activity
        // contexts.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(FenviZaConstant.CUSTOM_FONT)
                .setFontAttrId(R.attr.fontPath)
                .build());
        // Until this assignment runs, getInstance returns null.
        sInstance = this;
     }

    private ImageLoader mImageLoader;

    /**
     * Created on the first call with its own Volley request queue and a BitmapLruCache; later
     * calls return the same loader, so all images share one cache.
     */
    public ImageLoader getImageLoaderInstance(){

        if (mImageLoader == null){
            BitmapLruCache cache = new BitmapLruCache();
            mImageLoader = new ImageLoader(Volley.newRequestQueue(getApplicationContext()), cache);
        }
        return mImageLoader;
    }




    /**
     * Returns null when the key has never been stored.
     */
    public String getSharedPreferenceItem(String key)
    {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(sInstance);
        return appPrefs.getString(key, null);
    }

    /**
     * commit writes synchronously before returning; the other setters below do the same.
     */
    public void setSharedPreferenceItem(String key,String value)
    {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(sInstance);
        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    public void setSharedPreferenceBoolean(String key,boolean value)
    {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(sInstance);
        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    public void setSharedPreferenceInt(String key,int value)
    {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(sInstance);
        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }
    
    public void setSharedPreferenceLong(String key,long value)
    {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(sInstance);
        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        prefsEditor.putLong(key, value);
        prefsEditor.commit();
    }

    /**
     * A missing key reads as 0 here and in the long getter, and as false in the boolean getter, so
     * a stored zero or false looks the same as an absent key.
     */
    public int getSharedPreferenceInt(String key)
    {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(sInstance);
        return appPrefs.getInt(key, 0);
    }
    
    public long getSharedPreferenceLong(String key)
    {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(sInstance);
        return appPrefs.getLong(key, 0);
    }

    public boolean getSharedPreferenceBoolean(String key)
    {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(sInstance);
        return appPrefs.getBoolean(key, false);
    }

    public void setCategoryData(FenviZaJSONParser.CategoryResult data){
        mCategoryResult = data;
    }

    /**
     * On the first call, or after setCategoryData(null), parses the JSON saved under CATEGORY_JSON
     * and caches the result. If parsing yields null, the next call tries again.
     */
    public FenviZaJSONParser.CategoryResult getCategoryResult(){
        if (mCategoryResult == null){
            String categories = getSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON);
            mCategoryResult = FenviZaJSONParser.parseCategoryResult(categories);
        }
        return mCategoryResult;
    }

    public void setB2CCategoryData(FenviZaJSONParser.B2CconfigResults data){
    	mB2CconfigResults = data;
    }
    
    /**
     * Same lazy parse-and-cache as getCategoryResult, using the B2C_CATEGORY_JSON key and the
     * static field.
     */
    public FenviZaJSONParser.B2CconfigResults getB2cCategoryResult(){
    	if (mB2CconfigResults == null){
            String categories = getSharedPreferenceItem(FenviZaConstant.B2C_CATEGORY_JSON);
            mB2CconfigResults = FenviZaJSONParser.parseB2CconfigResults(categories);
        }
        return mB2CconfigResults;
    }

    /**
     * Only schedules work: it posts to MainQueue a runnable that sends DatabaseNotifier a message
     * with what 100 and arg1 1.
     */
    public void refreshB2CData(){
    	MainQueue.post(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 100;
				msg.arg1 = 1;
				DatabaseNotifier.getInstance().sendMessage(msg);
			}
		});
    }

    
    

    /**
     * Obtains the messaging client for this context on the first call and caches it for later
     * calls.
     */
    public GoogleCloudMessaging getGcmInstance(){
        if (gcm == null){
            gcm = GoogleCloudMessaging.getInstance(this);
        }

        return gcm;
    }
    
    public boolean showMenuWithImage(){
        return true;
    }

    /**
     * Stored under SERVER_TIME; getServerTime returns 0 until this has been called.
     */
    public void saveServerTime(long timeinmillis){
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(sInstance);
        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        prefsEditor.putLong(FenviZaConstant.SERVER_TIME, timeinmillis);
        prefsEditor.commit();
    }

    public long getServerTime(){
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(sInstance);
        return appPrefs.getLong(FenviZaConstant.SERVER_TIME,0);
    }

    public void showToast(String message) {
    	Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
