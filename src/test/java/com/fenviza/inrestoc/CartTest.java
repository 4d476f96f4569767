/*
 * End-to-end UI tests of the cart, run under Robolectric against the local back end that the base
 * class starts for each test. openCart signs in and walks the drawer, city, outlet, order type,
 * locality and order-now screens, adds items and opens the cart fragment. Each test then reads the
 * bill rows, offers, loyalty and addresses from the screen, and the orders and addresses from the
 * server's records. Helpers find views by their exact text and climb to the parent that handles
 * the click, and every click idles the main looper. A test sets outlet and locality before calling
 * openCart, which reads them.
 */
package com.fenviza.inrestoc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.AddNewDeliveryFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.MenuCartFragment;
import com.fenviza.inrestoc.fragments.OrdersFragment;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.ordertypeselector.view.SelectLocationBaseUI;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.payu.payuui.PayUBaseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart, offers and loyalty, delivery addresses, placing an order, my orders. */
public class CartTest extends AppTestBase {

    /**
     * The account that signInToHome types in; server.orders and server.addresses are looked up by
     * it.
     */
    private static final String EMAIL = "asha@example.com";
    /**
     * Set by openCart or signInToHome; every helper that reads screens through it needs one of
     * these to have run first.
     */
    private HomeScreenActivity home;
    /** The outlet a cart is opened at, and the locality a delivery cart is opened for. */
    private String outlet = "InResto Indiranagar";
    /**
     * The row openCart taps in the locality list for a delivery cart; the Domlur test changes it
     * first.
     */
    private String locality = "Indiranagar";

    @After
    public void resetStatics() {
        // These statics outlive the activities: tests set paid and the gateway switch to true, so
        // each must go back to false before the next test.
        PayUBaseActivity.paid = false;
        PaymentActivity.paid = false;
        FenviZaConstant.isPaypalEnabled = false;
        // Both are static UI state left by the menu screens; clearing them lets the next openCart
        // start from nothing.
        MenuBaseUI.restId = null;
        SelectLocationBaseUI.subTitle = null;
    }

    // ---- cart ----

    @Test
    public void cartChangesQuantitiesEditsOptionsAndAddOnsAndShowsTheBill() {
        // Each item string is read by addFromMenu: a title, then the options to tick in its
        // dialog.
        openCart(true, "Margherita Pizza/Regular", "Butter Chicken/Butter Naan");
        // 300 + (340 + 50): VAT 5%, no delivery charge from 400 (Indiranagar's threshold) up.
        assertBill("Rs.690.00", "Rs.724.50", " VAT", "Rs.34.50");

        Dialog edit = editLine("Margherita Pizza");
        click(option(edit, "Medium"));
        click(edit.findViewById(R.id.accept_but));
        waitFor("the medium pizza", () -> text(row("Margherita Pizza"), R.id.price).equals("Rs.380.00"));
        // Worked: VAT is 5% of 770 = 38.50, the total is 808.50, and there is no delivery row
        // because 770 is at least 400.
        assertBill("Rs.770.00", "Rs.808.50", " VAT", "Rs.38.50");

        edit = editLine("Butter Chicken");
        View naan = option(edit, "Butter Naan");
        // The add button in the dialog raises the naan count to 2, so the line becomes 340 + 2 ×
        // 50 = 440.
        click(naan.findViewById(R.id.add_menu));
        assertEquals("2", text(naan, R.id.count));
        click(edit.findViewById(R.id.accept_but));
        waitFor("two naans", () -> text(row("Butter Chicken"), R.id.price).equals("Rs.440.00"));
        // Worked: 380 + 440 = 820, VAT 41.00, total 861.00.
        assertBill("Rs.820.00", "Rs.861.00", " VAT", "Rs.41.00");

        // Minus on a line with quantity 1 removes the line instead of leaving a zero count.
        click(row("Butter Chicken").findViewById(R.id.minus_menu));
        waitFor("the line removed", () -> find(cart().getView(), "Butter Chicken") == null);
        // 380 is below the 400 threshold, so a 30 charge appears: 380 + 19 + 30 = 429.
        assertBill("Rs.380.00", "Rs.429.00", " VAT", "Rs.19.00", " Delivery Charge", "Rs.30.00");
        click(row("Margherita Pizza").findViewById(R.id.add_menu));
        waitFor("two pizzas", () -> text(row("Margherita Pizza"), R.id.count).equals("2"));
        // Two pizzas make 760, which is above the threshold, so the charge goes again: 760 + 38 =
        // 798.
        assertBill("Rs.760.00", "Rs.798.00", " VAT", "Rs.38.00");
    }

    @Test
    public void eachEditChecksItsOwnGroupsAndKeepsFractionalPrices() {
        // The coffee comes first so that its two mandatory groups are checked after another line's
        // edit has been opened and cancelled.
        openCart(true, "Cold Coffee/Regular sugar/Ice cream", "Margherita Pizza/Regular", "Butter Chicken/Butter Naan");
        Dialog edit = editLine("Margherita Pizza");
        // Both are add-ons priced 25.50 and 35.50; the line must keep the fractions rather than
        // round them.
        click(option(edit, "Jalapeno"));
        click(option(edit, "Salsa"));
        click(edit.findViewById(R.id.accept_but));
        waitFor("300 + 25.50 + 35.50", () -> text(row("Margherita Pizza"), R.id.price).equals("Rs.361.00"));

        // The curry's 1 to 2 breads are no rule of the coffee, which has two mandatory groups.
        click(editLine("Butter Chicken").findViewById(R.id.cancel_but));
        // After these two clicks the coffee has a mandatory group without a choice, so accept is
        // refused and the dialog stays open.
        edit = editLine("Cold Coffee");
        click(option(edit, "Regular sugar"));
        click(option(edit, "Whipped cream"));
        click(edit.findViewById(R.id.accept_but));
        assertEquals("Please select mandatory fields.", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        // Picking No sugar fills that group, and the same dialog is accepted.
        click(option(edit, "No sugar"));
        click(edit.findViewById(R.id.accept_but));
        // 120 + 30.50 + 20.50 = 171.00.
        waitFor("120 + 30.50 + 20.50", () -> text(row("Cold Coffee"), R.id.price).equals("Rs.171.00"));
    }

    @Test
    public void minimumOrderThenAnAddressAreRequiredForDelivery() {
        // One tea is below the 200 minimum order, so Place Order only shows a toast.
        openCart(true, "Masala Chai");
        click(cart().getView().findViewById(R.id.place_order));
        waitFor("the minimum order", () -> "We don't accept orders below Rs.200.00".equals(ShadowToast.getTextOfLatestToast()));

        // Four teas meet the minimum, so the next check reached is the missing address.
        for (int k = 0; k < 3; k++) click(row("Masala Chai").findViewById(R.id.add_menu));
        waitFor("four teas", () -> text(row("Masala Chai"), R.id.count).equals("4"));
        click(cart().getView().findViewById(R.id.place_order));
        waitFor("the address check", () -> "Please Select a Delivery Address to Proceed".equals(ShadowToast.getTextOfLatestToast()));
        // The account's order count on the server is still 3: neither refused attempt posted an
        // order.
        assertEquals(3, server.orders(EMAIL).size());
    }

    @Test
    public void aLocalityTwoOutletsServeTakesThePickedOutletsMinimumAndCharge() {
        // Domlur: Indiranagar's rule is minimum 300 and 50 under 600; Koramangala, listed last, has none.
        locality = "Domlur";
        // A single tea is under 600, so this outlet's 50 charge applies.
        openCart(true, "Masala Chai");
        assertEquals("Rs.50.00", bill().get(" Delivery Charge"));
        click(cart().getView().findViewById(R.id.place_order));
        // The minimum quoted is 300, the picked outlet's rule, not the 200 seen for Indiranagar.
        waitFor("the minimum order", () -> "We don't accept orders below Rs.300.00".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- offers and loyalty ----

    @Test
    public void typedCouponOfferFromTheListAndLoyaltyPoints() throws Exception {
        // applyCode types the code and taps apply; the discount row appears only once the server
        // accepts it.
        openCart(true, "Paneer Tikka", "Butter Chicken/Butter Naan");
        applyCode("WELCOME10");
        waitFor("the discount", () -> "- Rs.61.00".equals(bill().get(" Discount")));
        // The apply button's text turning to "Applied!" marks the coupon as active.
        assertEquals("Applied!", text(cart().getView(), R.id.apply_code));
        // Clearing the coupon must remove the Discount row altogether, not set it to zero.
        click(cart().getView().findViewById(R.id.clear_coupon));
        waitFor("no discount", () -> !bill().containsKey(" Discount"));

        RecyclerView offers = cart().getView().findViewById(R.id.multiple_offers_list);
        // Child 1 is the second offer card shown in the list; tapping it applies that offer
        // without any typing.
        click(offers.getChildAt(1).findViewById(R.id.offer_container));
        waitFor("the offer's discount", () -> "- Rs.50.00".equals(bill().get(" Discount")));

        // 40 points, at most 20% of the bill; coupons and points do not combine.
        assertEquals(View.VISIBLE, cart().getView().findViewById(R.id.loyalty_parent).getVisibility());
        // Tapping loyalty replaces the offer discount, so the Discount row must vanish.
        click(cart().getView().findViewById(R.id.loyalty_layout));
        waitFor("the points", () -> "- Rs.40.00".equals(bill().get(" Loyalty Points")));
        assertFalse(bill().containsKey(" Discount"));
        assertEquals("Rs.598.50", text(cart().getView(), R.id.grand_total_val));
        selectAddress("Home");
        waitFor("the address selected", () -> selected("Home"));
        // placeOrder returns the order as the server stored it, so the points and total are
        // checked as the app sent them.
        JSONObject order = placeOrder();
        assertEquals(40, order.getInt("loyaltyPoints"));
        assertEquals(598.5, order.getDouble("totalCost"), 0);
    }

    @Test
    public void loyaltyWithoutARedeemCapOffersTheWholeBalance() {
        // Koramangala's loyalty settings have no maxRedeem.
        outlet = "InResto Koramangala";
        locality = "Koramangala";
        openCart(true, "Paneer Tikka");
        assertEquals(View.VISIBLE, cart().getView().findViewById(R.id.loyalty_parent).getVisibility());
        // With no cap, the whole balance of 40 is offered.
        assertEquals("Redeem 40 of your 40 points", text(cart().getView(), R.id.loyalty_text));
    }

    @Test
    public void couponMinimumBillCapAndARejectedCodeNotSent() throws Exception {
        // One item is under the coupon's 300 minimum bill, so the code is refused with a toast.
        openCart(true, "Paneer Tikka");
        applyCode("WELCOME10");
        waitFor("the minimum bill", () -> "Minimum Bill Amount to avail this offer should be Rs.300.00".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bill().containsKey(" Discount"));

        // Five items clear the minimum, and the discount stops at the cap of 100.
        for (int k = 0; k < 4; k++) click(row("Paneer Tikka").findViewById(R.id.add_menu));
        waitFor("five of them", () -> text(row("Paneer Tikka"), R.id.count).equals("5"));
        applyCode("WELCOME10");
        waitFor("the capped discount", () -> "- Rs.100.00".equals(bill().get(" Discount")));

        click(cart().getView().findViewById(R.id.clear_coupon));
        // The server refuses this code as expired; the checks below show that the refused code was
        // not kept for the order.
        applyCode("MONSOON25");
        waitFor("the refusal", () -> "This offer has expired".equals(ShadowToast.getTextOfLatestToast()));
        selectAddress("Home");
        waitFor("the address selected", () -> selected("Home"));
        JSONObject order = placeOrder();
        // Neither a coupon code nor any discount reaches the stored order.
        assertFalse(order.has("couponCode"));
        assertEquals(0, order.getDouble("discount"), 0);
    }

    // ---- delivery addresses ----

    @Test
    public void addEditDeleteAndSelectDeliveryAddresses() {
        openCart(true, "Paneer Tikka");
        // The server's list replaced the local one: its address is there, none selected yet.
        assertFalse(selected("Home"));

        // The add button opens the address form; fillAddress saves it and the app returns to the
        // cart.
        click(cart().getView().findViewById(R.id.add_new_addr));
        fillAddress("Office", "4th Floor, 100 Ft Road", "Opposite the park", "560008");
        waitFor("the cart again", () -> cart() != null && find(cart().getView(), "Office") != null);
        // A newly saved address is selected on its own, and the server then holds two.
        waitFor("the new address selected", () -> selected("Office"));
        assertEquals(2, addresses().size());

        // editAddress opens the same form, whose save button then reads EDIT ADDRESS.
        editAddress("Office");
        assertEquals("EDIT ADDRESS", text(home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView(), R.id.save_addr));
        // Only the nickname changes; null leaves the other fields as they were.
        fillAddress("Work", null, null, null);
        waitFor("the edited address", () -> cart() != null && find(cart().getView(), "Work") != null);
        // Index 1 is the address added above; the edit renamed it on the server instead of adding
        // a third.
        assertEquals("Work", addresses().get(1).get("name"));

        editAddress("Work");
        // Delete is on the edit form, so editAddress has to open it first.
        click(home.findViewById(R.id.delete_addr));
        waitFor("the address gone", () -> cart() != null && find(cart().getView(), "Home") != null && find(cart().getView(), "Work") == null);
        assertEquals(1, addresses().size());

        selectAddress("Home");
        waitFor("the address selected", () -> selected("Home"));
    }

    // ---- place an order ----

    @Test
    public void cashOrderEmptiesTheCartAndOpensMyOrders() throws Exception {
        openCart(true, "Paneer Tikka");
        selectAddress("Home");
        waitFor("the address selected", () -> selected("Home"));
        JSONObject order = placeOrder();
        // The total is the stored totalCost; the address is the one selected.
        assertEquals(261, order.getDouble("totalCost"), 0);
        assertEquals("Home", order.getJSONObject("address_json").getString("name"));
        waitFor("the cart emptied", () -> {
            // The local cart table is cleared once the order is accepted; try-with-resources
            // closes the cursor on each poll.
            try (Cursor c = DatabaseWrapper.getInstance(home).query("menucart_table", null, null, null, null)) {
                return c.getCount() == 0;
            }
        });

        // OK on the success dialog leads to My Orders.
        clickOk();
        waitFor("my orders", () -> current() instanceof OrdersFragment);
        waitForOrders();
        // The new order is the first row of the current list.
        assertEquals("#1004", text(((RecyclerView) home.findViewById(R.id.rv_order)).getChildAt(0), R.id.order_id));
    }

    @Test
    public void pickupNeedsNoAddressAndOnlinePaymentFailsUntilPaid() throws Exception {
        // Pickup skips the address check, so no address is selected before paying.
        openCart(false, "Paneer Tikka");
        click(cart().getView().findViewById(R.id.online_payment_layout));
        click(cart().getView().findViewById(R.id.place_order));
        // paid is still false here, so the gateway activity reports a failed payment.
        payAtPayU();
        // The "placing order" progress dialog is an alert dialog too: wait for the failure's own.
        waitFor("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("Oops, Transaction failed !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed payment leaves no new order on the server, and the spinner is hidden again.
        assertEquals(3, server.orders(EMAIL).size());
        assertEquals(View.GONE, cart().getView().findViewById(R.id.progressBar_op).getVisibility());

        // The failure dialog is dismissed before the retry with paid set.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PayUBaseActivity.paid = true;
        click(cart().getView().findViewById(R.id.place_order));
        payAtPayU();
        waitFor("the order", () -> server.orders(EMAIL).size() == 4);
        JSONObject order = new JSONObject(server.orders(EMAIL).get(3));
        // type 3 is the order type this pickup order is posted with.
        assertEquals(3, order.getInt("type"));
        assertFalse(order.has("address_json"));
        // payment_type 1 marks the order as paid online.
        assertEquals(1, order.getInt("payment_type"));
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void payPalPaymentIsVerifiedOnlyWhenPaid() throws Exception {
        // The switch makes the cart go through PaymentActivity instead of the other gateway.
        FenviZaConstant.isPaypalEnabled = true;
        openCart(false, "Paneer Tikka");
        click(cart().getView().findViewById(R.id.online_payment_layout));
        click(cart().getView().findViewById(R.id.place_order));
        // This gateway stores the order before payment: the count reaches 4 while the payment
        // screen is still pending.
        waitFor("the order awaiting payment", () -> server.orders(EMAIL).size() == 4);
        payAt(PaymentActivity.class);
        assertEquals(View.GONE, cart().getView().findViewById(R.id.progressBar_op).getVisibility());
        // Without payment the stored order is never marked paid.
        assertTrue(new JSONObject(server.orders(EMAIL).get(3)).optInt("payment_type") != 1);

        PaymentActivity.paid = true;
        click(cart().getView().findViewById(R.id.place_order));
        // The app sends the payment for the order id its add-order answer gave.
        waitFor("the second order", () -> server.orders(EMAIL).size() == 5
                && new JSONObject(server.orders(EMAIL).get(4)).getString("orderId").equals(MenuCartFragment.orderID));
        payAt(PaymentActivity.class);
        // Only the paid attempt makes the server mark the order with payment_type 1.
        waitFor("the verified payment", () -> new JSONObject(server.orders(EMAIL).get(4)).optInt("payment_type") == 1);
    }

    // ---- my orders ----

    @Test
    public void myOrdersSplitsCurrentAndPreviousExpandsAndRefreshes() throws Exception {
        home = signInToHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_user_orders, 0);
        waitFor("my orders", () -> current() instanceof OrdersFragment);
        waitForOrders();
        RecyclerView now = home.findViewById(R.id.rv_order);
        RecyclerView before = home.findViewById(R.id.rv_prev_order);
        // The server's orders split into 1 current and 2 previous, with #1002 first among the
        // previous ones.
        assertEquals(1, now.getAdapter().getItemCount());
        assertEquals(2, before.getAdapter().getItemCount());
        assertEquals("#1002", text(before.getChildAt(0), R.id.order_id));

        View card = now.getChildAt(0);
        assertEquals(View.GONE, card.findViewById(R.id.details_layout).getVisibility());
        // Tapping the card expands its details, which include a Delivery Cost row and the total.
        click(card.findViewById(R.id.cv));
        assertEquals(View.VISIBLE, card.findViewById(R.id.details_layout).getVisibility());
        assertTrue(find(card.findViewById(R.id.taxes_layout), " Delivery Cost") != null);
        assertEquals("Rs.429.00", text(card, R.id.totalcost));

        // Status 3 moves order 1003 to the previous list after a refresh.
        server.setOrderStatus("1003", 3);
        SwipeRefreshLayout swipe = home.findViewById(R.id.order_swipe_refresh_layout);
        // The refresh listener sits in a private field of SwipeRefreshLayout; calling it directly
        // skips the swipe gesture. This depends on the field name mListener inside the library.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle(3000);
        waitFor("the delivered order", () -> before.getAdapter().getItemCount() == 3);
        // With its only current order moved, the empty-state view shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_curr_orders).getVisibility());
    }

    // ---- navigation and reading the screens ----

    /**
     * Opens the cart as a user does: the drawer's menu item, Bengaluru, the outlet (InResto
     * Indiranagar), delivery to the locality (Indiranagar) or pickup there, order now, the items,
     * the cart bar.
     */
    private void openCart(boolean delivery, String... items) {
        home = signInToHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_menu, 0);
        waitFor("the outlets", () -> home.findViewById(R.id.city_list_view) != null);
        ExpandableListView cities = home.findViewById(R.id.city_list_view);
        cities.expandGroup(0);
        // With group 0 expanded, flat position 1 is that group's first child, the city.
        cities.performItemClick(null, 1, 0);
        clickRow(home.findViewById(R.id.delivery_outlet_listview), outlet);
        // The loading view is checked as well, because the order-type buttons exist before the
        // outlet's data is in.
        waitFor("the order types", () -> home.findViewById(R.id.homedel) != null
                && home.findViewById(R.id.loading).getVisibility() == View.GONE);
        click(home.findViewById(delivery ? R.id.homedel : R.id.pickup));
        waitFor("the localities", () -> home.findViewById(R.id.localityListView) != null);
        // For pickup the locality list is searched for the outlet's own name.
        clickRow(home.findViewById(R.id.localityListView), delivery ? locality : outlet);
        if (delivery && locality.equals("Domlur")) {
            // Another outlet delivers there too: the outlet dialog asks which.
            clickRow(waitForDialog(R.id.dialoglist).findViewById(R.id.dialoglist), "InResto Indiranagar");
        }
        if (outlet.equals("InResto Indiranagar")) {
            // Koramangala takes no orders for later: its menu opens straight away.
            View orderNow = waitForDialog(R.id.order_now).findViewById(R.id.order_now);
            // The button gets its listener only once the ordering slots have loaded; clicking
            // earlier would do nothing.
            waitFor("the ordering slots", orderNow::hasOnClickListeners);
            click(orderNow);
        }
        waitFor("the menu", () -> home.findViewById(R.id.pager_mt) != null);
        for (String item : items) addFromMenu(item);
        // The menu's totals are counted in the background: the bar is used once they settle.
        String[] total = {""};
        waitFor("the cart bar", () -> {
            Thread.sleep(200);
            idle(0);
            String now = ((TextView) home.findViewById(R.id.total_cart_cost_frg)).getText().toString();
            boolean settled = now.equals(total[0]);
            total[0] = now;
            return settled && home.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE;
        });
        click(home.findViewById(R.id.bottom_layout));
        // The cart is ready only once its view exists and shows a grand total.
        waitFor("the cart", () -> cart() != null && text(cart().getView(), R.id.grand_total_val).length() > 0);
    }

    /** Adds one of a menu item, "Title" or "Title/Option/..." for one with options or add-ons. */
    private void addFromMenu(String item) {
        // For "Butter Chicken/Butter Naan" the title is "Butter Chicken" and the options are
        // ["Butter Naan"].
        String title = item.split("/")[0];
        ViewPager pager = home.findViewById(R.id.pager_mt);
        waitFor("the menu items", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Switching without smooth scroll and then idling makes the page's item views exist
            // before they are searched.
            pager.setCurrentItem(page, false);
            idle(0);
            TextView name = find(pager, title);
            if (name == null) continue;
            View card = name;
            while (card.findViewById(R.id.add_button) == null) card = (View) card.getParent();
            click(card.findViewById(R.id.add_button));
            if (item.contains("/")) {
                Dialog d = waitForDialog(R.id.accept_but);
                // substring(title.length() + 1) drops the title and its slash, leaving only the
                // option names.
                for (String o : item.substring(title.length() + 1).split("/")) click(option(d, o));
                click(d.findViewById(R.id.accept_but));
            }
            return;
        }
        // Reached only when no page shows the title.
        throw new AssertionError("no " + title + " on the menu");
    }

    /** Opens the edit dialog of a cart line. */
    private Dialog editLine(String title) {
        click(row(title).findViewById(R.id.edit_addon));
        // The dialog is recognised by its accept button, which the customise dialogs have.
        return waitForDialog(R.id.accept_but);
    }

    /** The row of an option or add-on in a customise dialog (the view that toggles it). */
    private static View option(Dialog d, String name) {
        View v = find(d.getWindow().getDecorView(), name);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    private void applyCode(String code) {
        ((EditText) cart().getView().findViewById(R.id.coupon_code)).setText(code);
        click(cart().getView().findViewById(R.id.apply_code));
    }

    private void editAddress(String name) {
        View row = find(cart().getView().findViewById(R.id.address_list), name);
        while (row.findViewById(R.id.edit_address) == null) row = (View) row.getParent();
        // Climbs from the name to the row that holds its edit button, then waits for the address
        // form.
        click(row.findViewById(R.id.edit_address));
        waitFor("the address form", () -> current() instanceof AddNewDeliveryFragment && home.findViewById(R.id.save_addr) != null);
    }

    /** Fills the address form (null leaves a field as it is) and saves it. */
    private void fillAddress(String nickname, String address, String landmark, String pincode) {
        waitFor("the address form", () -> current() instanceof AddNewDeliveryFragment && home.findViewById(R.id.save_addr) != null);
        String[] values = {nickname, address, landmark, pincode};
        int[] ids = {R.id.addr_nickname_txt, R.id.del_addr_txt, R.id.landmark_txt, R.id.pin_txt};
        // ids and values line up by index, so each non-null value goes into the matching field.
        for (int k = 0; k < ids.length; k++) if (values[k] != null) ((EditText) home.findViewById(ids[k])).setText(values[k]);
        click(home.findViewById(R.id.save_addr));
    }

    /** Places the order in cash and returns it as the server stored it, after the success dialog. */
    private JSONObject placeOrder() {
        // The count taken before the click is also the index of the new order in the server's
        // list.
        int before = server.orders(EMAIL).size();
        click(cart().getView().findViewById(R.id.place_order));
        // The dialog must be showing, not only created, before its title is read.
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Order Success !", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(before + 1, server.orders(EMAIL).size());
        try {
            return new JSONObject(server.orders(EMAIL).get(before));
        } catch (org.json.JSONException e) {
            // Turns the checked JSON exception into a failing assertion.
            throw new AssertionError(e);
        }
    }

    private void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Runs the PayU stand-in screen the cart started and hands its result back to the app. */
    private void payAtPayU() {
        payAt(PayUBaseActivity.class);
    }

    private void payAt(Class<? extends Activity> gateway) {
        // Peeking first lets waitFor poll without using up the started intent.
        waitFor("the payment screen", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The gateway activity is only created; the result it has set by then is handed to home
        // through receiveResult, which delivers it to onActivityResult.
        Activity payment = Robolectric.buildActivity(gateway, started.intent).create().get();
        shadowOf(home).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        idle(0);
    }

    private void waitForOrders() {
        // The 3 s advance lets the delayed work of the orders screen run before its view is
        // checked.
        idle(3000);
        waitFor("the orders", () -> home.findViewById(R.id.ordersView).getVisibility() == View.VISIBLE);
    }

    private List<Map<String, Object>> addresses() {
        return server.addresses(EMAIL);
    }

    private Fragment current() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private MenuCartFragment cart() {
        Fragment f = current();
        // Null until the cart fragment is current and its view is created, which is what callers
        // wait on.
        return f instanceof MenuCartFragment && f.getView() != null ? (MenuCartFragment) f : null;
    }

    /** The cart line of a menu item. */
    private View row(String title) {
        View rv = cart().getView().findViewById(R.id.rv);
        View v = find(rv, title);
        while (v.getParent() != rv) v = (View) v.getParent();
        return v;
    }

    /** The bill rows (name -> amount), e.g. " VAT" -> "Rs.11.00", " Discount" -> "- Rs.50.00". */
    private Map<String, String> bill() {
        // Insertion order keeps the rows as shown, but Map.equals ignores order, so assertBill
        // checks the name and amount pairs only.
        Map<String, String> rows = new LinkedHashMap<>();
        ViewGroup ll = cart().getView().findViewById(R.id.billing_layout);
        for (int k = 0; k < ll.getChildCount(); k++)
            rows.put(text(ll.getChildAt(k), R.id.item_name), text(ll.getChildAt(k), R.id.item_price));
        return rows;
    }

    private void assertBill(String subtotal, String total, String... rows) {
        Map<String, String> expected = new LinkedHashMap<>();
        // Arguments come in pairs, e.g. (" VAT", "Rs.34.50") becomes the entry " VAT" ->
        // "Rs.34.50".
        for (int k = 0; k < rows.length; k += 2) expected.put(rows[k], rows[k + 1]);
        waitFor("the bill " + expected + " " + total, () -> bill().equals(expected)
                && text(cart().getView(), R.id.grand_total_val).equals(total));
        // The subtotal is checked once the wait has seen the bill rows and total match.
        assertEquals(subtotal, text(cart().getView(), R.id.sub_total_val));
    }

    private void selectAddress(String name) {
        View v = find(cart().getView().findViewById(R.id.address_list), name);
        while (v.getId() != R.id.editContentLayout) v = (View) v.getParent();
        click(v);
    }

    private boolean selected(String address) {
        View v = find(cart().getView().findViewById(R.id.address_list), address);
        // An address that is not listed counts as not selected instead of failing.
        if (v == null) return false;
        while (v.findViewById(R.id.address_selector) == null) v = (View) v.getParent();
        ImageView box = v.findViewById(R.id.address_selector);
        // Selection is read from the resource the checkbox drawable was loaded from, as
        // Robolectric records it.
        return shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.checkbox_selected;
    }

    private Dialog waitForDialog(int viewId) {
        // The latest dialog must be showing and contain the given view, so a dismissed or
        // unrelated dialog does not match.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private void clickRow(ListView list, String title) {
        waitFor(title, () -> {
            // Each poll advances the clock 1.1 s so that delayed list loading can complete.
            idle(1100);
            for (int k = 0; list.getAdapter() != null && k < list.getAdapter().getCount(); k++)
                if (title.equals(text(list.getAdapter().getView(k, null, list), R.id.textTitle))) {
                    list.performItemClick(null, k, k);
                    return true;
                }
            return false;
        });
        // Another 1.1 s after the tap lets the next screen's delayed work run.
        idle(1100);
    }

    private static void click(View v) {
        // performClick returns false when no listener handled the click, which fails the test at
        // once.
        assertTrue(v + " clickable", v.performClick());
        idle(0);
    }

    private static void idle(long ms) {
        // idleFor advances the main looper's clock and runs everything due by then; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown TextView with exactly this text under root, or null. */
    private static TextView find(View root, String text) {
        // Depth-first in child order, so the first view with exactly equal text wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                TextView t = find(((ViewGroup) root).getChildAt(k), text);
                if (t != null) return t;
            }
        return null;
    }
}
