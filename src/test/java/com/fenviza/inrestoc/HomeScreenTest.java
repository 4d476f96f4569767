/*
 * Checks the signed-in home screen, every drawer entry, the left-pane outlet spinners with the
 * social-links menu, and the photos pager. The setup, drawer, spinner and fragment helpers come
 * from HomeTestBase. Drawer entries for outlet-bound screens are expected to open the outlet
 * picker, with the required tab value and the target fragment tag as arguments. Other entries open
 * their screen directly.
 */
package com.fenviza.inrestoc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.OrdersFragment;
import com.fenviza.inrestoc.fragments.PhotosDetailsFragment;
import com.fenviza.inrestoc.fragments.SelectOutletFragment;
import com.fenviza.inrestoc.fragments.UserProfileFragment;
import com.fenviza.inrestoc.homescreen.slider.SliderLayout;
import com.fenviza.inrestoc.photos.ImageAdapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen and drawer, photos. */
public class HomeScreenTest extends HomeTestBase {

    @Test
    public void homeShowsBannersOutletsCardsAndFetchesFeedbackCategories() {
        HomeScreenActivity home = signInToHome();

        assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle());
        // Three banners in the slider and three outlet markers on the home map come from the test
        // server's data.
        assertEquals(3, ((SliderLayout) home.findViewById(R.id.home_screen_slider)).getSliderCount());
        assertEquals(3, map(home.findViewById(R.id.home_screen_map)).getMarkers().size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.reserve_table_button).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.place_order_button).getVisibility());
        // The feedback categories are fetched in the background and cached in shared preferences
        // under CATEGORY_JSON. The test passes once that entry is non-null.
        waitFor("the feedback categories", () -> FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON) != null);
    }

    @Test
    public void drawerItemsOpenEveryScreen() {
        HomeScreenActivity home = signInToHome();
        // Each row pairs a drawer item with the tab value its picker must receive. Rows line up by
        // index with `tags`, and the loop runs over `tags.length`.
        int[][] outletBound = {{R.id.nav_item_reserve_table, 1}, {R.id.nav_item_future_reservations, 1},
                {R.id.nav_item_menu, 0x100}, {R.id.nav_item_catering, 0x200}, {R.id.nav_item_buzz_waiter, 2},
                {R.id.nav_item_buzz_genie, 0x80}, {R.id.nav_item_feedback, 4}, {R.id.nav_item_reviews, 0x40},
                {R.id.nav_item_directions, 0x10}};
        String[] tags = {"RESERVATION_FRAGMENT_TAG", "FUTURERSV_FRAGMENT_TAG", "CDT_FRAGMENT_TAG", "CATERING_FRAGMENT_TAG",
                "BUZZ_FRAGMENT_TAG", "BUZZ_GENIE_FRAGMENT_TAG", "FEEDBACK_FRAGMENT_TAG", "REVIEWS_FRAGMENT_TAG",
                "DIRECTION_FRAGMENT_TAG"};
        for (int i = 0; i < tags.length; i++) {
            drawer(home, outletBound[i][0]);
            Fragment picker = shown(home);
            assertTrue(tags[i], picker instanceof SelectOutletFragment);
            Bundle args = picker.getArguments();
            assertEquals(outletBound[i][1], args.getInt(FenviZaConstant.TABS_TEXT));
            assertEquals(tags[i], args.getString(FenviZaConstant.NEXT_FRAGMENT));
        }
        drawer(home, R.id.nav_item_user_orders);
        assertTrue(shown(home) instanceof OrdersFragment);
        drawer(home, R.id.nav_item_user_profile);
        assertTrue(shown(home) instanceof UserProfileFragment);
        // Back from the profile returns to the home fragment rather than to the orders screen
        // opened before it.
        home.onBackPressed();
        settle();
        assertEquals("HOME_FRAGMENT_TAG", shown(home).getTag());
        drawer(home, R.id.nav_item_user_timeline);
        assertEquals("USER_TIMELINE_TAG", shown(home).getTag());
        drawer(home, R.id.nav_item_home);
        assertEquals("HOME_FRAGMENT_TAG", shown(home).getTag());
    }

    @Test
    public void outletSpinnerPicksTheOutletAndHomeShowsItsSocialLinks() {
        HomeScreenActivity home = signInToHome();
        pick(home, R.id.left_pane_city_spinner, 0); // Bengaluru (cities sorted)
        pick(home, R.id.left_pane_outlet_spinner, 1); // InResto Indiranagar

        // Outlet spinner position 1 stores 0 as the place index, and city position 0 stores 0.
        assertEquals(0, FenviZaApplication.placeSpinner);
        assertEquals(0, FenviZaApplication.citySpinnerPosition);
        assertEquals("5a12d0a132f526ae0243c1b1", FenviZaConstant.RestaurantID);
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_main_rfal).getVisibility());
        // The social links appear only after the floating button opens its menu, so the click
        // comes before the search for the Twitter entry.
        home.findViewById(R.id.activity_main_rfab).performClick();
        TextView twitter = findText(home.findViewById(R.id.activity_main_rfal), home.getString(R.string.twitter));
        twitter.performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The Twitter entry opens a VIEW intent on the outlet's Twitter page.
        assertEquals("https://twitter.com/inresto_blr", page.getDataString());
    }

    @Test
    public void photosPageTheBanners() {
        HomeScreenActivity home = signInToHome();
        drawer(home, R.id.nav_item_photos);

        assertTrue(shown(home) instanceof PhotosDetailsFragment);
        ViewPager pager = home.findViewById(R.id.view_pager);
        assertTrue(pager.getAdapter() instanceof ImageAdapter);
        // The pager holds one page per banner, three in all.
        assertEquals(3, pager.getAdapter().getCount());
    }

    /**
     * Depth-first search of the view tree that returns the first TextView whose text equals
     * `text`, or null when none does.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
