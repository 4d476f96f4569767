/*
 * Exercises table reservations, paid reservations with a pre-order, the future-reservations list
 * with cancelling, and both buzz screens, against the fake server. Helpers drive the shared UI
 * steps: drawer items, the city and outlet picker, the date picker dialog fragment, the time slot
 * dialog and the confirmation dialog. Most of these steps go through waitFor conditions on the
 * fragment shown in content_frame. Tests read stored reservations as JSON strings from
 * server.reservations. Those that save nothing expect the count to stay at 3, the number the
 * server holds before a test adds any. resetStatics runs after each test and restores the static
 * state the tests change.
 */
package com.fenviza.inrestoc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.BuzzGenieFragment;
import com.fenviza.inrestoc.fragments.BuzzWaiterFragment;
import com.fenviza.inrestoc.fragments.FutureReservationFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.futurereservation.controller.FutureReservationController;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import instamojo.library.InstamojoPay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reserve a table, pay and reserve, future reservations, buzz the waiter, buzz genie. */
public class ReservationTest extends AppTestBase {

    /**
     * Outlet titles as the picker lists them, and the ids the server stores as restId for those
     * outlets.
     */
    private static final String INDIRANAGAR = "InResto Indiranagar";
    private static final String INDIRANAGAR_ID = "5a12d0a132f526ae0243c1b1";
    private static final String KORAMANGALA = "InResto Koramangala";
    private static final String KORAMANGALA_ID = "5a12d0a132f526ae0243c1b2";
    /**
     * The key the server files the customer's reservations under: the form's phone number with 91
     * in front.
     */
    private static final String ASHA = "919876543210";
    /**
     * Captured when the test instance is built, before aboutTenOClock can change it, so
     * resetStatics can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void resetStatics() throws Exception {
        // Clears the payment flag that payAndReserveAfterAFailedPayment sets, so later tests start
        // with payments failing.
        InstamojoPay.paid = false;
        TimeZone.setDefault(zone);
        // A singleton that keeps the first activity it was given.
        Field controller = FutureReservationController.class.getDeclaredField("sInstance");
        controller.setAccessible(true);
        controller.set(null, null);
    }

    @Test
    public void reserveATable() throws Exception {
        HomeScreenActivity home = signInToHome();
        home.findViewById(R.id.reserve_table_button).performClick();
        View form = openForm(home, KORAMANGALA);
        assertEquals("Asha Rao", text(form, R.id.customer_name));
        assertEquals("9876543210", text(form, R.id.customer_phone));
        assertEquals("asha@example.com", text(form, R.id.customer_email));
        // Picks tomorrow and keeps the Calendar so the stored time can be checked against the same
        // day.
        Calendar day = pickDate(home, form, 1);
        pickSlot(form, "7 : 30 PM");
        ((EditText) form.findViewById(R.id.customer_count)).setText("4");
        ((EditText) form.findViewById(R.id.customer_comments)).setText("Near the window");
        submit(form);
        waitFor("the answer", () -> form.findViewById(R.id.rsrv_response_layout).getVisibility() == View.VISIBLE);
        // Koramangala takes no payment, so the answer shows as pending.
        assertEquals(View.VISIBLE, form.findViewById(R.id.rsrv_response_pending).getVisibility());

        List<String> stored = server.reservations(ASHA);
        JSONObject res = new JSONObject(stored.get(stored.size() - 1));
        assertEquals(KORAMANGALA_ID, res.getString("restId"));
        assertEquals(4, res.getInt("pax"));
        // A reservation that is not prepaid is stored with rsrvStatus 0.
        assertEquals(0, res.getInt("rsrvStatus"));
        assertEquals("Near the window", res.getString("guestcomment"));
        // reservedTime is in epoch milliseconds and is read in the default zone: 7 : 30 PM gives
        // hour 19 and minute 30.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(res.getLong("reservedTime"));
        assertEquals(day.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        form.findViewById(R.id.goto_home_button).performClick();
        waitFor("home", () -> home.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT_TAG") != null);
    }

    @Test
    public void payAndReserveAfterAFailedPayment() throws Exception {
        // The zone is set before sign-in, so the day the app works from matches what the test
        // picks.
        aboutTenOClock();
        HomeScreenActivity home = signInToHome();
        drawer(home, R.id.nav_item_reserve_table);
        View form = openForm(home, INDIRANAGAR);
        // Waits for the menu twice, before and after the date is picked, because picking a date
        // reloads that day's menu and input layout.
        waitForMenu(form);
        pickDate(home, form, 1);
        waitForInput(form);
        waitForMenu(form);
        pickSlot(form, "7 : 30 PM");
        RecyclerView menu = form.findViewById(R.id.menu_list);
        quantity(menu, "Paneer Tikka", 2);
        // 2 x 220, 5% VAT, 10% off: 440 + 22 - 44.
        LinearLayout taxes = form.findViewById(R.id.taxes_layout);
        // The taxes layout must show exactly two rows, the VAT and the discount, besides the
        // total.
        waitFor("the total", () -> text(form, R.id.grand_total_text).equals(home.getString(R.string.Rs) + "418.00")
                && taxes.getChildCount() == 2);
        submit(form);
        String failed = home.getString(R.string.payment_failed);
        // Without InstamojoPay.paid, the payment fails. The toast starts with payment_failed, and
        // the form comes back with no new reservation stored.
        waitFor("the payment", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(failed));
        waitForInput(form);
        assertEquals(3, server.reservations(ASHA).size());

        InstamojoPay.paid = true;
        // The same form is submitted again once payment succeeds. The reservation is stored as
        // confirmed (rsrvStatus 1), with the payment id and the items in preOrderDetails.
        submit(form);
        waitFor("the answer", () -> form.findViewById(R.id.rsrv_response_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, form.findViewById(R.id.rsrv_response_confirmed).getVisibility());
        List<String> stored = server.reservations(ASHA);
        JSONObject res = new JSONObject(stored.get(stored.size() - 1));
        assertEquals(1, res.getInt("rsrvStatus"));
        assertEquals(2, res.getInt("pax"));
        JSONObject pre = res.getJSONObject("preOrderDetails");
        assertTrue(pre.getString("instaMojoPaymentId").startsWith("MOJO"));
        assertEquals("Paneer Tikka", pre.getJSONArray("items").getJSONObject(0).getString("menuitem"));
    }

    @Test
    public void theFormRefusesAPastTimeAHolidayAndMissingGuests() throws Exception {
        // The server's clock three hours ahead of the phone's.
        aboutTenOClock();
        // Sets the server's clock three hours ahead of the phone's.
        server.setClock(System.currentTimeMillis() + 3 * 3600_000L);
        HomeScreenActivity home = signInToHome();
        home.findViewById(R.id.reserve_table_button).performClick();
        View form = openForm(home, KORAMANGALA);
        // Today's first slot the phone offers, 12:00, has passed by the server's clock.
        assertEquals("12 : 00 PM", text(form, R.id.time_text));
        ((EditText) form.findViewById(R.id.customer_count)).setText("2");
        // Clicked directly, not through submit, because a refusal shows a toast and no
        // confirmation dialog.
        form.findViewById(R.id.submit).performClick();
        assertEquals(home.getString(R.string.rsrv_future_time), ShadowToast.getTextOfLatestToast());

        // Eight days ahead falls on a holiday. The toast repeats the validation text shown on the
        // form, and submit is disabled.
        pickDate(home, form, 8);
        assertEquals(text(form, R.id.validation_error_text), ShadowToast.getTextOfLatestToast());
        assertFalse(form.findViewById(R.id.submit).isEnabled());

        pickDate(home, form, 1);
        pickSlot(form, "8 : 00 PM");
        ((EditText) form.findViewById(R.id.customer_count)).setText("");
        // With a valid day and slot, submit is enabled again. The empty guest count is refused
        // only on click.
        assertTrue(form.findViewById(R.id.submit).isEnabled());
        form.findViewById(R.id.submit).performClick();
        assertEquals(home.getString(R.string.guest_count_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.reservations(ASHA).size());
    }

    @Test
    public void aFullSlotIsRefused() throws Exception {
        HomeScreenActivity home = signInToHome();
        // Two days ahead, 8 PM is full at both outlets. Koramangala's server says no.
        home.findViewById(R.id.reserve_table_button).performClick();
        View form = openForm(home, KORAMANGALA);
        pickDate(home, form, 2);
        pickSlot(form, "8 : 00 PM");
        ((EditText) form.findViewById(R.id.customer_count)).setText("2");
        submit(form);
        waitFor("the answer", () -> form.findViewById(R.id.rsrv_response_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, form.findViewById(R.id.rsrv_response_not_confirmed).getVisibility());
        assertEquals(3, server.reservations(ASHA).size());

        // Indiranagar takes payment first, so the form checks the slot itself.
        form.findViewById(R.id.goto_home_button).performClick();
        // Waits for the home layout's button, since the home fragment replaces the form.
        waitFor("home", () -> home.findViewById(R.id.reserve_table_button) != null);
        home.findViewById(R.id.reserve_table_button).performClick();
        View payForm = openForm(home, INDIRANAGAR);
        pickDate(home, payForm, 2);
        waitForInput(payForm);
        pickSlot(payForm, "8 : 00 PM");
        // The paid outlet's form finds the full slot before any payment, shows booking_slot_error
        // and disables submit.
        assertEquals(home.getString(R.string.booking_slot_error), text(payForm, R.id.validation_error_text));
        assertFalse(payForm.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void futureReservationsShowPreOrdersAndCancel() throws Exception {
        HomeScreenActivity home = signInToHome();
        drawer(home, R.id.nav_item_future_reservations);
        pickOutlet(home, INDIRANAGAR);
        // Waits until both of the outlet's future reservations are laid out. Child 0 is the
        // pending one and child 1 is the paid one.
        waitFor("the list", () -> shown(home) instanceof FutureReservationFragment && shown(home).getView() != null
                && ((RecyclerView) shown(home).getView().findViewById(R.id.future_rsrv_list)).getChildCount() == 2);
        RecyclerView list = shown(home).getView().findViewById(R.id.future_rsrv_list);
        View pending = list.getChildAt(0);
        View paid = list.getChildAt(1);
        assertEquals("3", text(pending, R.id.future_rsrv_pax_count));
        assertEquals(home.getString(R.string.future_rsrv_pending), text(pending, R.id.future_rsrv_status_text));
        assertEquals(View.GONE, pending.findViewById(R.id.future_rsrv_prepaid_details_layout).getVisibility());
        assertTrue(text(paid, R.id.future_rsrv_payment_id).contains("MOJO7A21000000SEED"));
        LinearLayout items = paid.findViewById(R.id.future_rsrv_prepaid_order_items_layout);
        assertEquals("Paneer Tikka", text(items.getChildAt(0), R.id.menu_item_name));
        paid.findViewById(R.id.future_rsrv_cancel_text).performClick();
        // A paid reservation cannot be cancelled. The click only shows cancel_error.
        assertEquals(home.getString(R.string.cancel_error), ShadowToast.getTextOfLatestToast());

        pending.findViewById(R.id.future_rsrv_cancel_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.delete_reasons_list)).performItemClick(null, 2, 2);
        ((EditText) dialog.findViewById(R.id.other_reason_comments)).setText("Plans changed");
        dialog.findViewById(R.id.delete_rsrv_dialog_confirmation).performClick();
        waitFor("the list without it", () -> list.getAdapter().getItemCount() == 1
                && home.getString(R.string.success_response).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject cancelled = new JSONObject(server.reservations(ASHA).get(0));
        assertEquals(3, cancelled.getInt("pax"));
        // Cancelling sets rsrvStatus 4 on the stored reservation and keeps its guest count.
        assertEquals(4, cancelled.getInt("rsrvStatus"));
        assertTrue(cancelled.getString("cancelComment").endsWith(" : Plans changed"));
    }

    @Test
    public void buzzTheWaiter() throws Exception {
        HomeScreenActivity home = signInToHome();
        drawer(home, R.id.nav_item_buzz_waiter);
        pickOutlet(home, INDIRANAGAR);
        waitFor("the buzz screen", () -> shown(home) instanceof BuzzWaiterFragment && shown(home).getView() != null);
        View buzz = shown(home).getView();
        ((EditText) buzz.findViewById(R.id.buzz_edittext)).setText("Two more glasses, please");
        buzz.findViewById(R.id.send_and_buzz).performClick();
        waitFor("the thanks", () -> buzz.findViewById(R.id.buzz_response_layout).getVisibility() == View.VISIBLE);
        JSONObject sent = new JSONObject(server.buzzes().get(0));
        assertEquals(INDIRANAGAR_ID, sent.getString("restId"));
        assertEquals("Two more glasses, please", sent.getString("comment"));
        // A buzz from the waiter screen carries no table name.
        assertFalse(sent.has("tablename"));
    }

    @Test
    public void buzzTheGenieForATable() throws Exception {
        HomeScreenActivity home = signInToHome();
        drawer(home, R.id.nav_item_buzz_genie);
        // Indiranagar alone has the genie: once Bengaluru is picked, the picker goes on by itself.
        pickCity(home);
        // A one-second idle gives the picker time to move on to the only outlet on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the tables", () -> shown(home) instanceof BuzzGenieFragment && shown(home).getView() != null
                && shown(home).getView().findViewById(R.id.buzz_genie_button).getVisibility() == View.VISIBLE);
        View genie = shown(home).getView();
        genie.findViewById(R.id.select_table_layout).performClick();
        RecyclerView tables = genie.findViewById(R.id.rsrvAndTableListView);
        // The list must hold eight tables and lay out at least three rows before the third can be
        // tapped.
        waitFor("the table list", () -> tables.getAdapter().getItemCount() == 8 && tables.getChildCount() > 2);
        tap(tables, tables.getChildAt(2));
        assertEquals("T3", text(genie, R.id.selected_table_name_text));
        ((EditText) genie.findViewById(R.id.buzz_genie_comment_box)).setText("The bill, please");
        genie.findViewById(R.id.buzz_genie_button).performClick();
        waitFor("the thanks", () -> genie.findViewById(R.id.buzz_genie_thank_you_layout).getVisibility() == View.VISIBLE);
        JSONObject sent = new JSONObject(server.buzzes().get(0));
        assertEquals(INDIRANAGAR_ID, sent.getString("restId"));
        assertEquals("T3", sent.getString("tablename"));
        assertEquals("The bill, please", sent.getString("comment"));
    }

    // ---- helpers ----

    /** A finger tap on a view inside the list. */
    private static void tap(View list, View row) {
        // getLeft and getTop are relative to the list, so this is the row's centre in the list's
        // coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sends a down and an up 50 ms apart at that point through the list, so the list's own
        // touch handling sees the tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void drawer(HomeScreenActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private static void waitForInput(View form) {
        // Waits for the input layout, which is shown again after a date change or a refused
        // payment.
        waitFor("the form", () -> form.findViewById(R.id.reserve_a_table_input_layout).getVisibility() == View.VISIBLE);
    }

    /** The pre-order menu of the day picked last, once it is shown. */
    private static void waitForMenu(View form) {
        RecyclerView menu = form.findViewById(R.id.menu_list);
        waitFor("the menu", () -> form.findViewById(R.id.menu_layout).getVisibility() == View.VISIBLE
                && menu.getAdapter().getItemCount() > 0 && menu.getChildCount() > 0);
    }

    /**
     * Before sign-in: sets the default time zone to one where it is now ten o'clock (UTC-12 to
     * UTC+11, so the config's holidays stay on their days).
     */
    private static void aboutTenOClock() {
        // Offset = floorMod(10 - utcHour + 12, 24) - 12. At 03 UTC this gives +7, and 03 + 7 = 10.
        // At 22 UTC it gives -12, and 22 - 12 = 10. Minutes are not adjusted, so it is only about
        // ten.
        int utc = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(10 - utc + 12, 24) - 12)));
    }

    /** Sets the quantity of a menu item in the pre-order list. */
    private static void quantity(RecyclerView menu, String item, int count) {
        // Only laid-out children are searched, so the item must be on screen.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (item.equals(text(row, R.id.menu_title))) {
                ((Spinner) row.findViewById(R.id.spinner_count)).setSelection(count);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** On the outlet picker: Bengaluru, then the outlet. */
    private static void pickOutlet(HomeScreenActivity home, String outlet) {
        pickCity(home);
        ListView outlets = home.findViewById(R.id.delivery_outlet_listview);
        for (int i = 0; i < outlets.getAdapter().getCount(); i++) {
            // Builds a fresh row from the adapter just to read its title. Every matching row is
            // clicked, and no match clicks nothing.
            View row = outlets.getAdapter().getView(i, null, outlets);
            if (outlet.equals(((TextView) row.findViewById(R.id.textTitle)).getText().toString())) {
                outlets.performItemClick(row, i, i);
            }
        }
    }

    private static void pickCity(HomeScreenActivity home) {
        waitFor("the outlet picker", () -> home.findViewById(R.id.city_list_view) != null);
        ExpandableListView cities = home.findViewById(R.id.city_list_view);
        // Expands the first city group. Flat position 1 is then that group's first child, since
        // position 0 is the group row.
        cities.expandGroup(0);
        cities.performItemClick(null, 1, 0);
    }

    /** Picks the outlet; returns the reservation form once it takes input. */
    private static View openForm(HomeScreenActivity home, String outlet) {
        pickOutlet(home, outlet);
        // The form is ready when its input layout is visible and the customer name has been filled
        // in.
        waitFor("the form", () -> shown(home) != null && shown(home).getView() != null
                && shown(home).getView().findViewById(R.id.reserve_a_table_input_layout) != null
                && shown(home).getView().findViewById(R.id.reserve_a_table_input_layout).getVisibility() == View.VISIBLE
                && !text(shown(home).getView(), R.id.customer_name).isEmpty());
        return shown(home).getView();
    }

    private static Fragment shown(HomeScreenActivity home) {
        // The fragment currently in content_frame, or null before any is added.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Picks today + days in the form's date picker. */
    private static Calendar pickDate(HomeScreenActivity home, View form, int days) {
        // Counts days in the default zone, so it follows aboutTenOClock when that was called.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        form.findViewById(R.id.date_text_layout).performClick();
        // The picker is shown through the platform fragment manager, not the support one. Pending
        // transactions are run so it can be found by tag at once.
        home.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) home.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Selecting a day only changes the picker. The date reaches the form when OK is clicked.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        return day;
    }

    /** Picks a time in the form's slot list ("7 : 30 PM"). */
    private static void pickSlot(View form, String slot) {
        form.findViewById(R.id.time_text_layout).performClick();
        // The slot list is in the latest dialog. Items are matched by equals against the slot
        // text.
        ListView slots = ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist);
        for (int i = 0; i < slots.getAdapter().getCount(); i++) {
            if (slot.equals(slots.getAdapter().getItem(i))) {
                slots.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no slot " + slot);
    }

    /** Reserve (enabled, as a finger needs it), then yes on the confirmation dialog. */
    private static void submit(View form) {
        // performClick runs the listener even on a disabled button, so the check stands in for
        // what a finger could press.
        assertTrue(form.findViewById(R.id.submit).isEnabled());
        form.findViewById(R.id.submit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
