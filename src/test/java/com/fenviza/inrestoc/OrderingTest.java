/*
 * Robolectric tests that drive the app's ordering flow through the home activity. The flow goes
 * from order type and outlet to locality, then order now or later, then the menu, its customise
 * dialogs, the cart bar and search. Each test signs in through the base class and walks the
 * screens with the helpers at the bottom. The helpers find fragments by tag and poll with waitFor
 * or waitForClock until views finish loading. Dialogs are read through
 * ShadowDialog.getLatestDialog, so each dialog must be taken right after the tap that opens it.
 * Static fields set by the flow are put back after every test.
 */
package com.fenviza.inrestoc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.ChooseDeliveryTypeFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.menu.view.MenuFragment;
import com.fenviza.inrestoc.menu.view.SearchActivity;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.ordertypeselector.view.SelectLocationBaseUI;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering: order type, city/locality/outlet, now or later, the menu, search. */
public class OrderingTest extends AppTestBase {

    /**
     * Outlet name as the outlet picker and the location rows show it, used by most tests.
     */
    private static final String INDIRANAGAR = "InResto Indiranagar";
    /**
     * Expected value of MenuBaseUI.restId once this outlet's menu opens.
     */
    private static final String INDIRANAGAR_ID = "5a12d0a132f526ae0243c1b1";

    /**
     * The flow writes these static fields and a preference, and they would outlive the test into
     * the next one run in the same process. Each one is put back to null, false or 0 here.
     */
    @After
    public void resetStatics() {
        ChooseDeliveryBaseUI.isCatering = false;
        MenuBaseUI.sOrderForLater = null;
        MenuBaseUI.restId = null;
        MenuFragment.snack = null;
        FenviZaApplication.getInstance().setSharedPreferenceLong(FenviZaConstant.ORDER_HARD_OFF, 0L);
        SelectLocationBaseUI.subTitle = null;
    }

    /**
     * The outlet's config decides which order-type buttons the delivery-type screen shows.
     */
    @Test
    public void orderTypeFollowsTheOutletsExpedition() {
        // The first outlet only offers delivery, so pickup stays GONE. The catering entry in the
        // drawer leads to the outlet picker again, and this time the catering and pickup buttons
        // both show.
        HomeScreenActivity home = signInToHome();
        // Koramangala's config allows delivery only.
        View cdt = openOrderType(home, "Bengaluru", "InResto Koramangala");
        assertEquals(View.VISIBLE, cdt.findViewById(R.id.homedel).getVisibility());
        assertEquals(View.GONE, cdt.findViewById(R.id.pickup).getVisibility());

        // Catering from the drawer: Indiranagar offers delivery, pickup and catering.
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_catering, 0);
        // The drawer action opens the outlet picker directly, so there is no place-order tap
        // before picking the outlet.
        pickOutlet(home, "Bengaluru", INDIRANAGAR);
        View catering = loadedOrderType(home);
        assertEquals(View.VISIBLE, catering.findViewById(R.id.catering).getVisibility());
        assertEquals(View.VISIBLE, catering.findViewById(R.id.pickup).getVisibility());
        // The catering path sets this static flag, which resetStatics clears afterwards.
        assertTrue(ChooseDeliveryBaseUI.isCatering);
    }

    /**
     * Config request failure: the loading indicator must still go away and a snackbar must say so.
     */
    @Test
    public void orderTypeStopsLoadingWhenTheConfigFails() {
        HomeScreenActivity home = signInToHome();
        home.findViewById(R.id.place_order_button).performClick();
        // The server URL is broken after the place-order tap but before the outlet is picked, so
        // the first request to fail is the outlet's config.
        FenviZaConstant.serverURL = server.url() + "/unreachable";
        pickOutlet(home, "Bengaluru", INDIRANAGAR);
        // loadedOrderType is not used here because it waits on the same loading view. The test
        // first needs the screen to exist, then the loading to end, then the snackbar text.
        waitFor("the delivery-type screen", () -> fragment(home, "CDT_FRAGMENT_TAG") != null
                && fragment(home, "CDT_FRAGMENT_TAG").getView() != null);
        View cdt = fragment(home, "CDT_FRAGMENT_TAG").getView();
        waitFor("the end of loading", () -> cdt.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(home.getString(R.string.could_not_connect), snackbarText(home));
    }

    /**
     * Same as the config failure, one screen later. The URL is broken only after the delivery-type
     * screen has loaded, so the failing request is the one for localities.
     */
    @Test
    public void localitiesStopLoadingWhenTheirRequestFails() {
        HomeScreenActivity home = signInToHome();
        View cdt = openOrderType(home, "Bengaluru", INDIRANAGAR);
        FenviZaConstant.serverURL = server.url() + "/unreachable";
        cdt.findViewById(R.id.homedel).performClick();
        waitFor("the location screen", () -> fragment(home, "LOCATION_FRAGMENT_TAG") != null
                && fragment(home, "LOCATION_FRAGMENT_TAG").getView() != null);
        View location = fragment(home, "LOCATION_FRAGMENT_TAG").getView();
        waitFor("the end of loading", () -> location.findViewById(R.id.loading).getVisibility() == View.GONE);
        // Only checks that some snackbar text is shown, not its wording.
        assertNotNull(snackbarText(home));
    }

    /**
     * Delivery path: search the localities, pick one, pick among the outlets serving it, order
     * now.
     */
    @Test
    public void deliveryToASearchedLocalityOpensTheMenuOfThePickedOutlet() {
        HomeScreenActivity home = signInToHome();
        View location = openLocations(home, "Bengaluru", INDIRANAGAR, R.id.homedel);
        ListView localities = location.findViewById(R.id.localityListView);
        ((EditText) location.findViewById(R.id.searchTitle)).setText("dom");
        // waitForClock, not waitFor, so a filter result delivered by a delayed post on the main
        // looper still arrives.
        waitForClock("the search", () -> localities.getAdapter().getCount() == 1);
        clickRow(localities, "Domlur");
        // Two outlets deliver to Domlur: the outlet dialog asks which.
        Dialog outlets = ShadowDialog.getLatestDialog();
        // The latest dialog is the outlet chooser that clicking the locality opened.
        clickRow(outlets.findViewById(R.id.dialoglist), INDIRANAGAR);
        Dialog nowOrLater = ShadowDialog.getLatestDialog();
        // The now-or-later dialog loads the outlet's ordering slots first and hides its dots
        // progress bar when they arrive. Its buttons are tapped only after that.
        waitFor("the ordering slots", () -> nowOrLater.findViewById(R.id.dotsProgressBar).getVisibility() == View.GONE);
        nowOrLater.findViewById(R.id.order_now).performClick();
        TabLayout tabs = waitForMenu(home);
        assertEquals(INDIRANAGAR_ID, MenuBaseUI.restId);
        // Ordering now leaves the later date null.
        assertNull(MenuBaseUI.sOrderForLater);
        // The menu's tabs: a leading RECOMMENDED tab, then the outlet's categories in order.
        assertEquals(Arrays.asList("RECOMMENDED", "Starters", "Mains", "Beverages"), tabTitles(tabs));
    }

    /**
     * Pickup for later: the date is set to tomorrow, then a time outside the slots is refused and
     * one inside is accepted.
     */
    @Test
    public void aLaterTimeMustLieInTheOrderingSlots() {
        HomeScreenActivity home = signInToHome();
        View location = openLocations(home, "Bengaluru", INDIRANAGAR, R.id.pickup);
        // On the pickup path the location list shows outlets, so the outlet's own row is clicked.
        clickRow(location.findViewById(R.id.localityListView), INDIRANAGAR);
        Dialog nowOrLater = ShadowDialog.getLatestDialog();
        waitFor("the ordering slots", () -> nowOrLater.findViewById(R.id.dotsProgressBar).getVisibility() == View.GONE);
        nowOrLater.findViewById(R.id.order_for_later).performClick();
        // Tomorrow counted from the device clock at run time, so the date never falls in the past.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        nowOrLater.findViewById(R.id.dateselection).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the date picker's positive button before the time picker is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        TextView time = nowOrLater.findViewById(R.id.timeview);

        // 16:30 falls between the 11:00-15:00 and 18:00-23:00 slots.
        pickTime(nowOrLater, 16, 30);
        // The rejected time brings a toast naming the open hours. The time field stays empty.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Restaurant is open between"));
        assertEquals("", time.getText().toString());
        nowOrLater.findViewById(R.id.confirm).performClick();
        // Confirm with no valid time keeps the dialog open.
        assertTrue(nowOrLater.isShowing());

        pickTime(nowOrLater, 12, 15);
        // 12:15 falls in the 11:00-15:00 slot and is shown in 12-hour form as "12:15 PM".
        assertEquals("12:15 PM", time.getText().toString());
        nowOrLater.findViewById(R.id.confirm).performClick();
        waitForMenu(home);
        Calendar later = Calendar.getInstance();
        // sOrderForLater holds the chosen date and time. Day of year, hour and minute must match
        // tomorrow at 12:15.
        later.setTime(MenuBaseUI.sOrderForLater);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), later.get(Calendar.DAY_OF_YEAR));
        assertEquals(12, later.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, later.get(Calendar.MINUTE));
    }

    /**
     * Plain and customised items reach the cart bar, with 5% added to each total.
     */
    @Test
    public void menuAddsPlainAndCustomisedItemsToTheCartBar() {
        HomeScreenActivity home = signInToHome();
        TabLayout tabs = openPickupMenu(home, "Bengaluru", INDIRANAGAR);
        // The spring roll card shows its out-of-stock marker.
        assertEquals(View.VISIBLE, card(home, tabs, "Starters", "Veg Spring Roll").findViewById(R.id.out_of_stock).getVisibility());

        // A customised pizza: Large, Olives and a Garlic Dip.
        card(home, tabs, "Mains", "Margherita Pizza").findViewById(R.id.add_button).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        clickOption(custom, "Large");
        clickOption(custom, "Olives");
        clickOption(custom, "Garlic Dip");
        // The dialog's cost is the pre-tax price of Large with Olives and Garlic Dip, 520.00.
        // Adding 5% gives the cart total of 546.00.
        assertEquals("Cost: Rs.520.00", ((TextView) custom.findViewById(R.id.menu_cost)).getText().toString());
        custom.findViewById(R.id.accept_but).performClick();
        waitForCart(home, "1", "Total: Rs.546.00");
        // The card's count shows one pizza in the cart.
        assertEquals("1", count(home, tabs, "Mains", "Margherita Pizza"));

        // A second variant (Regular), then the minus dialog lists both and takes one off.
        card(home, tabs, "Mains", "Margherita Pizza").findViewById(R.id.add_menu).performClick();
        custom = ShadowDialog.getLatestDialog();
        clickOption(custom, "Regular");
        custom.findViewById(R.id.accept_but).performClick();
        waitForCart(home, "2", "Total: Rs.861.00");
        card(home, tabs, "Mains", "Margherita Pizza").findViewById(R.id.minus_menu).performClick();
        waitForClock("the minus dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.minusCartListview) != null);
        RecyclerView variants = ShadowDialog.getLatestDialog().findViewById(R.id.minusCartListview);
        waitForClock("the variants", () -> variants.getAdapter().getItemCount() == 2 && variants.getChildCount() > 0);
        // The first variant row of the minus dialog is the 546.00 one here. Taking it off leaves
        // 861 - 546 = 315.
        variants.getChildAt(0).findViewById(R.id.minus_menu).performClick();
        waitForCart(home, "1", "Total: Rs.315.00");
    }

    /**
     * Chicken Wings at 130 each with a minimum quantity of 2. The first tap adds two, 260 + 5% =
     * 273.00, and the card shows "2".
     */
    @Test
    public void plainItemsStartAtTheirMinimumQuantity() {
        HomeScreenActivity home = signInToHome();
        TabLayout tabs = openPickupMenu(home, "Bengaluru", INDIRANAGAR);
        card(home, tabs, "Starters", "Chicken Wings").findViewById(R.id.add_menu).performClick();
        // The badge counts cart rows, not units, so it stays "1" while the quantity changes.
        waitForCart(home, "1", "Total: Rs.273.00");
        assertEquals("2", count(home, tabs, "Starters", "Chicken Wings"));
        card(home, tabs, "Starters", "Chicken Wings").findViewById(R.id.add_menu).performClick();
        // A third wing: 390 + 5% = 409.50. One minus goes back to two, 273.00.
        waitForCart(home, "1", "Total: Rs.409.50");
        card(home, tabs, "Starters", "Chicken Wings").findViewById(R.id.minus_menu).performClick();
        waitForCart(home, "1", "Total: Rs.273.00");
        // At the minimum, minus takes the item out altogether.
        card(home, tabs, "Starters", "Chicken Wings").findViewById(R.id.minus_menu).performClick();
        // With the only item gone the whole cart bar is hidden.
        waitForClock("the empty cart", () -> home.findViewById(R.id.bottom_layout).getVisibility() == View.GONE);
        assertEquals("0", count(home, tabs, "Starters", "Chicken Wings"));
    }

    /**
     * The customise dialog refuses to accept until each mandatory choice is made and each add-on
     * count is within its group's range.
     */
    @Test
    public void customisingNeedsTheMandatoryOptionsAndAddonsWithinRange() {
        HomeScreenActivity home = signInToHome();
        TabLayout tabs = openPickupMenu(home, "Bengaluru", INDIRANAGAR);
        card(home, tabs, "Mains", "Margherita Pizza").findViewById(R.id.add_button).performClick();
        Dialog pizza = ShadowDialog.getLatestDialog();
        clickOption(pizza, "Olives");
        pizza.findViewById(R.id.accept_but).performClick();
        // Olives alone leaves the mandatory size unchosen. A toast says so and the dialog stays
        // open.
        assertEquals("Please select mandatory fields.", ShadowToast.getTextOfLatestToast());
        assertTrue(pizza.isShowing());
        // Cancel closes the pizza dialog so the next card's dialog becomes the latest one.
        pizza.findViewById(R.id.cancel_but).performClick();

        // Butter Chicken takes 1 to 2 breads.
        card(home, tabs, "Mains", "Butter Chicken").findViewById(R.id.add_button).performClick();
        Dialog curry = ShadowDialog.getLatestDialog();
        curry.findViewById(R.id.accept_but).performClick();
        // Accepting with no bread at all is below the range of 1 to 2.
        assertEquals("Add-On count should be within range for Breads", ShadowToast.getTextOfLatestToast());
        // Three naans, unticked and ticked again: one naan, as the price shows.
        View naan = clickOption(curry, "Butter Naan");
        // The returned row is the tappable ancestor of the naan's name, and its add button raises
        // the naan's quantity.
        naan.findViewById(R.id.add_menu).performClick();
        naan.findViewById(R.id.add_menu).performClick();
        clickOption(curry, "Butter Naan");
        clickOption(curry, "Butter Naan");
        clickOption(curry, "Tandoori Roti");
        clickOption(curry, "Laccha Paratha");
        // The earlier toast had the same text. Resetting means the next assertion can only pass on
        // a new toast.
        ShadowToast.reset();
        curry.findViewById(R.id.accept_but).performClick();
        assertEquals("Add-On count should be within range for Breads", ShadowToast.getTextOfLatestToast());
        // Unticking the paratha leaves naan and roti, two breads, within range, so accept closes
        // the dialog.
        clickOption(curry, "Laccha Paratha");
        curry.findViewById(R.id.accept_but).performClick();
        assertFalse(curry.isShowing());
        // 340 + 50 + 30, with 5% VAT.
        waitForCart(home, "1", "Total: Rs.441.00");
    }

    /**
     * A Mumbai outlet whose menu is shown but whose cards cannot add anything.
     */
    @Test
    public void anOfflineOutletsMenuTakesNoOrders() {
        HomeScreenActivity home = signInToHome();
        TabLayout tabs = openPickupMenu(home, "Mumbai", "InResto Bandra");
        View chai = card(home, tabs, "Beverages", "Masala Chai");
        // The snackbar says the outlet is unavailable, and both add buttons of a card are
        // disabled.
        assertEquals("We are currently unavailable for delivery.", snackbarText(home));
        assertFalse(chai.findViewById(R.id.add_button).isEnabled());
        assertFalse(chai.findViewById(R.id.add_menu).isEnabled());
    }

    /**
     * Items added in the search screen show in the menu after it returns, and tapping the search
     * screen's cart bar opens the home cart.
     */
    @Test
    public void searchAddsToTheMenuAndItsCartBarOpensTheCart() {
        HomeScreenActivity home = signInToHome();
        TabLayout tabs = openPickupMenu(home, "Bengaluru", INDIRANAGAR);

        // openSearch builds the SearchActivity from the intent the menu started. Robolectric does
        // not launch it by itself.
        SearchActivity search = openSearch(home).get();
        // The search screen's static item list holds every dish of the menu, 9 here.
        assertEquals(9, SearchActivity.sMenuItems.size());
        searchFor(search, "chai");
        RecyclerView results = search.findViewById(R.id.rv);
        waitForClock("the results", () -> results.getAdapter().getItemCount() == 1 && results.getChildCount() == 1);
        results.getChildAt(0).findViewById(R.id.add_button).performClick();
        // Masala Chai at 60: 60 + 5% = 63.00 on the search screen's own cart bar.
        waitForClock("the search cart bar", () -> "Total: Rs.63.00".equals(((TextView) search.findViewById(R.id.total_cart_cost_frg)).getText().toString()));
        search.onBackPressed();
        // Going back sets RESULT_OK. Robolectric does not hand the result to home by itself, so
        // receiveResult delivers it with the intent the search was started for.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // getNextStartedActivityForResult consumes the record that openSearch only peeked at. Each
        // search opened must be consumed this way before the next one.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitForCart(home, "1", "Total: Rs.63.00");
        assertEquals("1", count(home, tabs, "Beverages", "Masala Chai"));

        SearchActivity again = openSearch(home).get();
        again.findViewById(R.id.bottom_layout).performClick();
        // Tapping the search cart bar finishes with RESULT_CART_CLICKED. Once that result is
        // delivered, home shows the cart fragment.
        assertEquals(SearchActivity.RESULT_CART_CLICKED, shadowOf(again).getResultCode());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, SearchActivity.RESULT_CART_CLICKED, null);
        waitFor("the cart", () -> fragment(home, "MENUCART_FRAGMENT_TAG") != null);
    }

    /**
     * Fresh Juice has two mandatory groups, fruits and glass. Filling one of them is not enough.
     */
    @Test
    public void everyMandatoryGroupNeedsAChoice() {
        HomeScreenActivity home = signInToHome();
        TabLayout tabs = openPickupMenu(home, "Bengaluru", INDIRANAGAR);
        // Two fruits (one group) and no glass (the other).
        card(home, tabs, "Beverages", "Fresh Juice").findViewById(R.id.add_button).performClick();
        Dialog juice = ShadowDialog.getLatestDialog();
        clickOption(juice, "Orange");
        clickOption(juice, "Pineapple");
        juice.findViewById(R.id.accept_but).performClick();
        assertEquals("Please select mandatory fields.", ShadowToast.getTextOfLatestToast());
        clickOption(juice, "Regular glass");
        juice.findViewById(R.id.accept_but).performClick();
        // Two fruits and a Regular glass: 100 + 5% = 105.00.
        waitForCart(home, "1", "Total: Rs.105.00");

        SearchActivity search = openSearch(home).get();
        searchFor(search, "juice");
        RecyclerView results = search.findViewById(R.id.rv);
        waitForClock("the juice", () -> results.getChildCount() == 1);
        // The same juice is already in the cart. Its add button in the search results opens the
        // customise dialog again, which must keep the same rule.
        results.getChildAt(0).findViewById(R.id.add_menu).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        clickOption(again, "Orange");
        clickOption(again, "Pineapple");
        // Clears the earlier identical toast so the assertion sees the one this accept produces.
        ShadowToast.reset();
        again.findViewById(R.id.accept_but).performClick();
        assertEquals("Please select mandatory fields.", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isShowing());
    }

    @Test
    public void anItemCountsAndListsOnlyItsOwnCartRows() {
        // Fresh Juice's id is the start of Masala Chai's.
        HomeScreenActivity home = signInToHome();
        // The chai is added, then minus is tapped on the juice, which is not in the cart. Its
        // lookup must find no rows for it.
        TabLayout tabs = openPickupMenu(home, "Bengaluru", INDIRANAGAR);
        card(home, tabs, "Beverages", "Masala Chai").findViewById(R.id.add_menu).performClick();
        waitForCart(home, "1", "Total: Rs.63.00");
        // Scrolled to the last dish, Fresh Juice, which the cart bar covers.
        MenuFragment beverages = page(home, "Beverages");
        RecyclerView dishes = beverages.getView().findViewById(R.id.rv);
        dishes.scrollToPosition(dishes.getAdapter().getItemCount() - 1);
        card(home, tabs, "Beverages", "Fresh Juice").findViewById(R.id.minus_menu).performClick();
        // The page's loading indicator shows while the item's cart rows are looked up. Once it
        // hides, no minus dialog is open and the juice's count is still "0".
        waitForClock("the juice's cart rows", () -> beverages.pgbrLoading.getVisibility() == View.GONE);
        assertFalse(beverages.minusMenuCartDialog.isShowing());
        assertEquals("0", count(home, tabs, "Beverages", "Fresh Juice"));

        SearchActivity search = openSearch(home).get();
        searchFor(search, "juice");
        RecyclerView results = search.findViewById(R.id.rv);
        waitForClock("the juice", () -> results.getChildCount() == 1);
        results.getChildAt(0).findViewById(R.id.minus_menu).performClick();
        // The same lookup from the search screen's result row must behave the same way.
        waitForClock("the juice's cart rows", () -> search.pgbrLoading.getVisibility() == View.GONE);
        assertFalse(search.minusMenuCartDialog.isShowing());
        assertEquals("0", ((TextView) results.getChildAt(0).findViewById(R.id.count)).getText().toString());
    }

    /**
     * The search screen is recreated with the pizza in the cart. Its first result row is then
     * bound to the pizza and after that to Paneer Tikka.
     */
    @Test
    public void searchSurvivesRotationAndARowShowsOnlyItsOwnItemsCount() {
        HomeScreenActivity home = signInToHome();
        TabLayout tabs = openPickupMenu(home, "Bengaluru", INDIRANAGAR);
        card(home, tabs, "Mains", "Margherita Pizza").findViewById(R.id.add_button).performClick();
        Dialog pizza = ShadowDialog.getLatestDialog();
        clickOption(pizza, "Regular");
        pizza.findViewById(R.id.accept_but).performClick();
        waitForCart(home, "1", "Total: Rs.315.00");

        ActivityController<SearchActivity> controller = openSearch(home);
        // Recreating goes through a configuration change. The rebuilt activity must still be
        // running.
        controller.recreate();
        SearchActivity search = controller.get();
        assertFalse(search.isFinishing());
        // The pizza's row is laid out, then shows Paneer Tikka before the pizza's count is read.
        RecyclerView results = search.findViewById(R.id.rv);
        searchFor(search, "pizza");
        // Each layout call binds the first row to the current results at once, so the row has been
        // bound to the pizza before it is rebound to Paneer Tikka.
        layout(results);
        searchFor(search, "paneer");
        layout(results);
        // Lets the count lookups started by both bindings finish. The row must then show Paneer
        // Tikka's own "0", not the pizza's count.
        afterBackgroundTasks();
        assertEquals("Paneer Tikka", ((TextView) results.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("0", ((TextView) results.getChildAt(0).findViewById(R.id.count)).getText().toString());
    }

    /**
     * Back is pressed straight after adding, before the add's result is in. Once the menu fragment
     * is gone, the pending work is drained, and the test fails only if something throws.
     */
    @Test
    public void leavingTheMenuBeforeItsTotalArrivesGoesHome() {
        HomeScreenActivity home = signInToHome();
        TabLayout tabs = openPickupMenu(home, "Bengaluru", INDIRANAGAR);
        card(home, tabs, "Beverages", "Masala Chai").findViewById(R.id.add_menu).performClick();
        home.onBackPressed();
        waitForClock("the home screen", () -> fragment(home, "MENU_FRAGMENT_TAG") == null);
        afterBackgroundTasks();
    }

    /**
     * Same race as above, with the activity recreated instead of left.
     */
    @Test
    public void rotatingBeforeTheMenusTotalArrives() {
        HomeScreenActivity home = signInToHome();
        TabLayout tabs = openPickupMenu(home, "Bengaluru", INDIRANAGAR);
        card(home, tabs, "Beverages", "Masala Chai").findViewById(R.id.add_menu).performClick();
        home.recreate();
        afterBackgroundTasks();
    }

    // ---- helpers ----

    /** The menu page (fragment) of a category. */
    static MenuFragment page(HomeScreenActivity home, String category) {
        // The fully qualified MenuFragment is the menu screen under MENU_FRAGMENT_TAG. The
        // imported one is a single category's page.
        Object items = ((com.fenviza.inrestoc.fragments.MenuFragment) fragment(home, "MENU_FRAGMENT_TAG")).getMenuMap().get(category);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Compared by reference: the page matched is the one whose "menu_map" argument is the
            // very object the menu screen's map holds for the category.
            if (f instanceof MenuFragment && f.getArguments().getSerializable("menu_map") == items) return (MenuFragment) f;
        }
        // Reached when no page holds that category's object, for example when its page has not
        // been created yet.
        throw new AssertionError("no page " + category);
    }

    /** Lays the list out now, as the next frame would, binding its rows. */
    static void layout(RecyclerView list) {
        // Measures with the list's current size, exactly, then lays it out in its current bounds.
        // The adapter binds rows now instead of waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Waits until the background tasks started so far (AsyncTask runs them in turn) have delivered. */
    static void afterBackgroundTasks() {
        // execute runs tasks one at a time on AsyncTask's serial executor, so this empty task
        // starts only after the tasks queued before it. Tasks sent to another executor are not
        // waited for.
        AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        }.execute();
        // AsyncTask only sets FINISHED after the result has been handled on the main thread.
        waitFor("the background tasks", () -> last.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** The menu screen's search action: the SearchActivity it starts, set up from its intent. */
    static ActivityController<SearchActivity> openSearch(HomeScreenActivity home) {
        // The toolbar's search item appears only once the menu screen has inflated its options, so
        // the helper polls for it with the clock running.
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        waitForClock("the search action", () -> toolbar.getMenu().findItem(R.id.search) != null);
        toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        // Only peeks at the started intent. The caller later consumes it with
        // getNextStartedActivityForResult to deliver the result.
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        // The search must be started with a "status" extra of 3.
        assertEquals(3, intent.getIntExtra("status", -1));
        // setup takes the activity through create, start and resume with the same intent.
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    static void searchFor(SearchActivity search, String text) {
        // setQuery with submit false only changes the query text, so the screen reacts to the text
        // as it would to typing.
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(text, false);
    }

    /** From home: pickup at the outlet, order now; returns the menu's category tabs. */
    static TabLayout openPickupMenu(HomeScreenActivity home, String city, String outlet) {
        // The pickup location screen also lists cities, and the city there must be picked before
        // its outlet rows can be clicked.
        View location = openLocations(home, city, outlet, R.id.pickup);
        pickCity(location.findViewById(R.id.cityListView), city);
        clickRow(location.findViewById(R.id.localityListView), outlet);
        Dialog nowOrLater = ShadowDialog.getLatestDialog();
        waitFor("the ordering slots", () -> nowOrLater.findViewById(R.id.dotsProgressBar).getVisibility() == View.GONE);
        // Order now, so sOrderForLater stays null.
        nowOrLater.findViewById(R.id.order_now).performClick();
        return waitForMenu(home);
    }

    /** The item's card on its category's page (that tab selected). */
    static View card(HomeScreenActivity home, TabLayout tabs, String category, String title) {
        // The category must be a tab title. Otherwise indexOf gives -1, getTabAt returns null and
        // select throws.
        tabs.getTabAt(tabTitles(tabs).indexOf(category)).select();
        Object items = ((com.fenviza.inrestoc.fragments.MenuFragment) fragment(home, "MENU_FRAGMENT_TAG")).getMenuMap().get(category);
        View[] found = new View[1];
        // Polls because the page's view exists only once the tab's page has been created. Each
        // page holding the category's object is searched for the card whose name matches.
        waitForClock("the card of " + title, () -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof MenuFragment && f.getArguments().getSerializable("menu_map") == items && f.getView() != null) {
                    found[0] = withText(f.getView(), R.id.cv, R.id.name, title);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String count(HomeScreenActivity home, TabLayout tabs, String category, String title) {
        // Reads the quantity on the item's card, so the card's tab is selected as a side effect.
        return ((TextView) card(home, tabs, category, title).findViewById(R.id.count)).getText().toString();
    }

    /** The first view with the id under root whose child textId shows the text, or null. */
    static View withText(View root, int id, int textId, String text) {
        // View.findViewById also matches the view itself, so id and textId may be the same view,
        // as in clickOption.
        if (root.getId() == id && root.findViewById(textId) instanceof TextView
                && text.equals(((TextView) root.findViewById(textId)).getText().toString())) return root;
        // Depth-first: the root is checked before its children, and the first match down the tree
        // wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), id, textId, text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the row of an option or add-on in the customise dialog; returns the row. */
    static View clickOption(Dialog dialog, String name) {
        // The name view is both the match and its own text, then the search climbs to the first
        // ancestor with a click listener. A name not in the dialog leaves row null and throws.
        View row = withText(dialog.findViewById(R.id.ctg_layout), R.id.cust_item_name, R.id.cust_item_name, name);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        return row;
    }

    /** Waits for the cart bar's item count and total (null: any total). */
    static void waitForCart(HomeScreenActivity home, String count, String total) {
        // The badge, the total (unless total is null) and the visible bottom bar must all hold at
        // once, so a stale total from before the change does not pass.
        waitForClock("the cart bar " + count + " " + total, () -> count.equals(text(home, R.id.cartBadge_frg))
                && (total == null || total.equals(text(home, R.id.total_cart_cost_frg)))
                && home.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
    }

    static String text(HomeScreenActivity home, int id) {
        // Assumes the id is a TextView currently in home's layout.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** From home, the delivery-type screen of the outlet, then an order type: the location screen once loaded. */
    static View openLocations(HomeScreenActivity home, String city, String outlet, int orderType) {
        // orderType is the id of the delivery-type button to click: homedel, pickup or catering.
        openOrderType(home, city, outlet).findViewById(orderType).performClick();
        waitFor("the location screen", () -> fragment(home, "LOCATION_FRAGMENT_TAG") != null
                && fragment(home, "LOCATION_FRAGMENT_TAG").getView() != null);
        View location = fragment(home, "LOCATION_FRAGMENT_TAG").getView();
        // The location screen hides its loading view once the localities have arrived.
        waitForClock("the localities", () -> location.findViewById(R.id.loading).getVisibility() == View.GONE);
        return location;
    }

    static void pickTime(Dialog nowOrLater, int hour, int minute) {
        nowOrLater.findViewById(R.id.timeselection).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set on the picker, then confirmed with its positive button. Idling runs what
        // the confirm posts, such as the slot check and toast.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the menu screen's category tabs. */
    static TabLayout waitForMenu(HomeScreenActivity home) {
        // All three conditions are needed: the tab layout belongs to the menu screen and is empty
        // until the categories load.
        waitForClock("the menu", () -> fragment(home, "MENU_FRAGMENT_TAG") != null
                && home.findViewById(R.id.tab_layout) != null
                && ((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount() > 0);
        return home.findViewById(R.id.tab_layout);
    }

    static List<String> tabTitles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a tab with no text into "null" rather than failing.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    /** Like waitFor, but lets the main looper's clock run too (delayed posts). */
    static void waitForClock(String what, Callable<Boolean> condition) {
        waitFor(what, () -> {
            // Moves the main looper's clock 100 ms on each poll before checking, so delayed posts
            // run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Home's place-order card, then the outlet: returns the delivery-type screen once loaded. */
    static View openOrderType(HomeScreenActivity home, String city, String outlet) {
        // The place-order card opens the outlet picker, which pickOutlet then fills in.
        home.findViewById(R.id.place_order_button).performClick();
        pickOutlet(home, city, outlet);
        return loadedOrderType(home);
    }

    /** The delivery-type screen once its config has loaded. */
    static View loadedOrderType(HomeScreenActivity home) {
        // The instanceof check also fails while no fragment has the tag.
        waitFor("the delivery-type screen", () -> fragment(home, "CDT_FRAGMENT_TAG") instanceof ChooseDeliveryTypeFragment
                && fragment(home, "CDT_FRAGMENT_TAG").getView() != null);
        View view = fragment(home, "CDT_FRAGMENT_TAG").getView();
        // The delivery-type screen hides its loading view once the outlet's config has arrived.
        waitFor("the restaurant config", () -> view.findViewById(R.id.loading).getVisibility() == View.GONE);
        return view;
    }

    /** On the outlet picker: the city from the city list, then the outlet. */
    static void pickOutlet(HomeScreenActivity home, String city, String outlet) {
        // The picker's city list exists only once it is on screen, so the helper polls for it.
        waitFor("the outlet picker", () -> home.findViewById(R.id.city_list_view) != null);
        pickCity(home.findViewById(R.id.city_list_view), city);
        clickRow(home.findViewById(R.id.delivery_outlet_listview), outlet);
    }

    /** Picks the city in a city list (one group, the cities its children). */
    static void pickCity(ExpandableListView cities, String city) {
        // With group 0 expanded, the group row is flat position 0 and its children follow from 1.
        // Child i is therefore clicked at i + 1.
        cities.expandGroup(0);
        for (int i = 0; i < cities.getExpandableListAdapter().getChildrenCount(0); i++) {
            if (city.equals(((List<?>) cities.getExpandableListAdapter().getChild(0, i)).get(i))) {
                cities.performItemClick(null, i + 1, i);
            }
        }
    }

    /** Clicks the row of a location list (LocalityAdapter rows) that shows the text. */
    static void clickRow(ListView list, String text) {
        // getView builds a fresh row for each index without recycling, so rows off screen are
        // matched as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.textTitle)).getText().toString())) {
                // The first row showing the text is clicked, by position, with the view just
                // built.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Thrown when no row shows the text, so a missing row fails the test at once.
        throw new AssertionError("no row " + text);
    }

    static Fragment fragment(HomeScreenActivity home, String tag) {
        // Looks up by tag in home's support fragment manager. Null when no fragment has that tag.
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
