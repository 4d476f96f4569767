package com.fenviza.inrestoc.util;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.menu.view.Menu;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: network state, soft keyboard, runtime permissions, view
 * animations and the text used by the reservation screens.
 */
public class Utils {

    /** Request code of the runtime permission request made at the login screen. */
    public static final int PERMISSIONS_REQUEST_CODE = 101;

    /** The dangerous permissions the app uses: OTP read from SMS, and the device location. */
    private static final String[] APP_PERMISSIONS = {
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final int ANIMATION_DURATION = 300;

    public static boolean isInternetAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyPad(Activity activity, View view) {
        if (activity == null)
            return;
        View focused = view != null ? view : activity.getCurrentFocus();
        if (focused == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        if (view == null)
            return;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Asks for the runtime permissions the app needs (SMS for the OTP, location for the map)
     * that are not granted yet. Nothing is asked when all of them are granted.
     */
    public static void checkForPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : APP_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * True when the text holds the character, e.g. hexChecker('_', "5a12_1") is true.
     */
    public static boolean hexChecker(char c, String text) {
        return text != null && text.indexOf(c) >= 0;
    }

    /**
     * Shows the view at once and grows its height from 0 to its measured height.
     */
    public static void expandView(final View view) {
        View parent = (View) view.getParent();
        int widthSpec = parent != null && parent.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * Shrinks the view's height to 0, then hides it (GONE) and gives it back its wrap height.
     */
    public static void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        ValueAnimator animator = ValueAnimator.ofInt(initialHeight, 0);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.start();
    }

    public static int dpToPx(Resources resources, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    /**
     * The text shown for a cancelled reservation: when it was for, and the reason given.
     */
    public static CharSequence getDeleteReason(int delType, String date, String time, String comments) {
        StringBuilder reason = new StringBuilder("Cancelled");
        String when = ((date != null ? date : "") + " " + (time != null ? time : "")).trim();
        if (!when.isEmpty())
            reason.append(" (").append(when).append(")");
        if (!TextUtils.isEmpty(comments))
            reason.append(": ").append(comments);
        return reason.toString();
    }

    /**
     * Draws the drawable into a bitmap for use as a map marker icon.
     */
    public static Bitmap getMarkerBitmapFromView(Activity activity, int drawableRes) {
        ImageView markerView = new ImageView(activity);
        markerView.setImageResource(drawableRes);
        markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = Math.max(1, markerView.getMeasuredWidth());
        int height = Math.max(1, markerView.getMeasuredHeight());
        markerView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        markerView.draw(canvas);
        return bitmap;
    }

    /**
     * True when the outlet selected in the place spinner takes payment with the reservation
     * (config "payrsrv" == 1).
     */
    public static boolean isPayAndReserveEnabledOutlet() {
        int place = FenviZaApplication.placeSpinner;
        if (place < 0)
            return false;
        FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance().getB2cCategoryResult();
        if (config == null || config.payReserveEnable == null || place >= config.payReserveEnable.size())
            return false;
        Integer enabled = config.payReserveEnable.get(place);
        return enabled != null && enabled == 1;
    }

    /**
     * The total quantity selected across the items.
     */
    public static int getSelectedMenuItemsCount(ArrayList<Menu> menuList) {
        int count = 0;
        if (menuList != null) {
            for (Menu menu : menuList) {
                if (menu != null)
                    count += menu.quantity;
            }
        }
        return count;
    }

    public static String getPaxString(int guestCount) {
        return guestCount + (guestCount == 1 ? " Guest" : " Guests");
    }

    /**
     * e.g. "Mon, 12 Mar 2018 at 7:30 PM".
     */
    public static String getReservationDateAndTimeString(long timeInMillis) {
        return new SimpleDateFormat("EEE, d MMM yyyy 'at' h:mm a", Locale.getDefault()).format(new Date(timeInMillis));
    }

    /**
     * e.g. "12/03/2018 7:30 PM".
     */
    public static String convertToDate(long timeInMillis) {
        return new SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.getDefault()).format(new Date(timeInMillis));
    }

    /**
     * The month's name for a 0-based month (Calendar.MONTH), e.g. 0 gives "January".
     */
    public static String getMonthForInt(int month) {
        String[] months = new DateFormatSymbols(Locale.getDefault()).getMonths();
        if (month >= 0 && month <= 11)
            return months[month];
        return "";
    }
}
