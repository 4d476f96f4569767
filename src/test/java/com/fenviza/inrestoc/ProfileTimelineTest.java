/*
 * Drives the home activity through its navigation drawer under Robolectric to check the user
 * profile screen and the user timeline against the fake server and the local customer_table. Each
 * test signs in with signInToHome, fires a drawer item, and then advances the paused main looper
 * with settle while waitFor is given a condition on the screen. Profile tests compare what the
 * form shows with the server account and with the stored customer row. Timeline tests walk every
 * adapter position, scrolling to each one so its row is bound before it is read. The home field is
 * set by open and read by every view helper, so open must run first.
 */
package com.fenviza.inrestoc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User profile and user timeline, from the drawer. */
@Config(qualifiers = "w480dp-h1600dp")
public class ProfileTimelineTest extends AppTestBase {

    /**
     * Set by open for the current test. Helpers read views from it, so calling one before open
     * throws NullPointerException.
     */
    private HomeScreenActivity home;

    private static void settle() {
        // Runs the main-looper tasks posted within the next 500 ms of the paused clock, so delayed
        // UI work has had its turn before a view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void open(int drawerItem) {
        // Tapping the item is done with performIdentifierAction (flags 0), which runs the same
        // selection handling as a tap.
        home = signInToHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        settle();
    }

    private String text(int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private String header(int id) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The drawer header is its own view tree, reached through header index 0 of the
        // NavigationView rather than through the activity's findViewById.
        return ((TextView) nav.getHeaderView(0).findViewById(id)).getText().toString();
    }

    private String stored(String column) {
        // Reads the first row with no selection or order, since the tests expect one signed-in
        // customer. An empty table makes getString throw, and so does an unknown column, whose
        // index is -1.
        try (Cursor c = DatabaseWrapper.getInstance(home).query("customer_table", null, null, null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex(column));
        }
    }

    private void openProfileForEditing() {
        open(R.id.nav_item_user_profile);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("USER_PROFILE_TAG"));
        // Waits until the stored name reaches the screen before the click, so the click acts on a
        // filled form.
        waitFor("the customer row", () -> "Asha Rao".equals(text(R.id.user_profile_display_name)));
        // The first click on submit puts the form into editing, which profileIsEditedAndSaved
        // checks by the name field being enabled.
        home.findViewById(R.id.submit).performClick();
    }

    @Test
    public void profileIsEditedAndSaved() throws Exception {
        openProfileForEditing();
        assertEquals("9876543210", text(R.id.user_profile_edittext_phone));
        // The birth date is shown with spaced hyphens, as "5 - 1 - 1990".
        assertEquals("5 - 1 - 1990", text(R.id.user_profile_edittext_bday));
        assertTrue(home.findViewById(R.id.user_profile_edittext_name).isEnabled());

        // A gallery picks the picture the profile screen then shows and keeps.
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        // The filter matches a GET_CONTENT request for any image, so the picker intent resolves to
        // the fake gallery in Robolectric's package manager.
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.addDataType("image/*");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(gallery, pick);
        home.findViewById(R.id.user_profile_display_image).performClick();
        // The chooser intent comes back with the request code it was started with, and
        // receiveResult uses that code to send RESULT_OK and the content URI to the activity.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/7")));

        ((EditText) home.findViewById(R.id.user_profile_edittext_name)).setText("Asha Menon");
        // This second click saves. The test then checks the drawer header, the toast, the server
        // account and the stored picture path.
        home.findViewById(R.id.submit).performClick();
        waitFor("the drawer header", () -> "Asha Menon".equals(header(R.id.nav_header_user_name)));
        assertEquals(home.getString(R.string.user_profile_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("Asha Menon", server.account("asha@example.com").get("name"));
        assertEquals("content://media/images/7", stored("vDisplayPicPath"));
    }

    @Test
    @Config(qualifiers = "de-w480dp-h1600dp")
    public void birthDateIsReadOnAGermanDevice() {
        // A first sign-in on this device: no customer row is kept from an earlier test.
        DatabaseWrapper.getInstance(RuntimeEnvironment.getApplication()).delete("customer_table", null, null);
        openProfileForEditing();
        // The "de" locale must not change the date format: the same "5 - 1 - 1990" is expected.
        assertEquals("5 - 1 - 1990", text(R.id.user_profile_edittext_bday));
    }

    @Test
    public void refusedSaveKeepsTheFormForAnotherTry() {
        openProfileForEditing();
        ((EditText) home.findViewById(R.id.user_profile_edittext_name)).setText("   ");
        home.findViewById(R.id.submit).performClick();
        waitFor("the refusal", () -> home.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Asha Rao", server.account("asha@example.com").get("name"));
        assertEquals("Asha Rao", stored("vCustomerName"));

        ((EditText) home.findViewById(R.id.user_profile_edittext_name)).setText("Asha Menon");
        home.findViewById(R.id.submit).performClick();
        waitFor("the second save", () -> "Asha Menon".equals(server.account("asha@example.com").get("name")));
    }

    /** The timeline's entries in order, each as "type|outlet". */
    private List<String> entries() {
        // Settling first lets a pending load or filter change reach the adapter before its count
        // is read.
        settle();
        RecyclerView list = home.findViewById(R.id.user_timeline_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for positions that are not laid out,
            // so each one is scrolled to and settled before its holder is taken.
            list.scrollToPosition(i);
            settle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Rows whose item layout is hidden are left out. Those rows count only in
            // getItemCount, not in the returned list.
            if (row.findViewById(R.id.timeline_item_layout).getVisibility() == View.VISIBLE)
                rows.add(((TextView) row.findViewById(R.id.timeline_type_text)).getText() + "|"
                        + ((TextView) row.findViewById(R.id.timeline_outlet_name)).getText());
        }
        return rows;
    }

    @Test
    public void timelineShowsVisitsOrdersAndFeedbackByYear() throws Exception {
        open(R.id.nav_item_user_timeline);
        RecyclerView list = home.findViewById(R.id.user_timeline_list);
        waitFor("the timeline", () -> list.getAdapter().getItemCount() > 0);
        List<String> all = entries();
        String walkin = home.getString(R.string.walkin_text), fb = home.getString(R.string.fb_text);
        // Reservations and orders are the ones the reservation and order screens keep.
        String types = String.join("\n", all);
        assertTrue(types.contains(home.getString(R.string.rsrv_text) + "|"));
        // The order may show as takeaway or as home delivery.
        assertTrue(types.contains(home.getString(R.string.take_text) + "|") || types.contains(home.getString(R.string.home_text) + "|"));

        // Turns on the walk-in and feedback filters, so only those two types remain in the list.
        home.findViewById(R.id.walkin_button_filter).performClick();
        home.findViewById(R.id.fb_button_filter).performClick();
        List<String> filtered = entries();
        // One feedback and three walk-ins, one of them seated today.
        assertEquals(4, filtered.size());
        assertTrue(filtered.contains(fb + "|InResto Indiranagar - Bengaluru"));
        assertTrue(filtered.contains(walkin + "|InResto Bandra - Mumbai"));
        // The walk-in of over a year ago comes under its own year.
        assertTrue(list.getAdapter().getItemCount() >= 5);

        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // on it runs what a pull-to-refresh would run.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.user_timeline_refresh_layout))).onRefresh();
        waitFor("the refreshed timeline", () -> list.getAdapter().getItemCount() > 0);
        // After a refresh the filters are off and the full list returns, as long as the first
        // read.
        assertFalse(home.findViewById(R.id.walkin_button_filter).isActivated());
        assertEquals(all.size(), entries().size());
    }

    private int colour(View row, int id) {
        // Needs a GradientDrawable background. Its ColorStateList default colour is compared with
        // the resource colour.
        return ((GradientDrawable) row.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Each row's badges keep their own colours; a cancelled order without a cancel type shows its
     * own comment; a visit not billed yet opens to a zero total.
     */
    @Test
    public void timelineRowsShowTheirOwnColoursCommentsAndTotals() {
        open(R.id.nav_item_user_timeline);
        RecyclerView list = home.findViewById(R.id.user_timeline_list);
        waitFor("the timeline", () -> list.getAdapter().getItemCount() > 0);
        Map<String, Integer> colours = new HashMap<>();
        // Maps each type label to the badge colour it should have. Takeaway and home delivery
        // share del_color.
        colours.put(home.getString(R.string.walkin_text), R.color.walk_in_color);
        colours.put(home.getString(R.string.rsrv_text), R.color.rsrv_color);
        colours.put(home.getString(R.string.take_text), R.color.del_color);
        colours.put(home.getString(R.string.home_text), R.color.del_color);
        colours.put(home.getString(R.string.fb_text), R.color.fb_color);
        String cancelledComment = null, unbilledTotal = null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (row.findViewById(R.id.timeline_item_layout).getVisibility() != View.VISIBLE) continue;
            String type = ((TextView) row.findViewById(R.id.timeline_type_text)).getText().toString();
            // The type text is the failure message, so a wrong colour names the row type.
            assertEquals(type, home.getResources().getColor(colours.get(type)), colour(row, R.id.timeline_type_text));
            if (row.findViewById(R.id.timeline_table_layout).getVisibility() == View.VISIBLE)
                assertEquals(home.getResources().getColor(R.color.table_info_color), colour(row, R.id.timeline_table_layout));
            if (type.equals(home.getString(R.string.take_text)) && row.findViewById(R.id.timeline_cancelled).getVisibility() == View.VISIBLE)
                cancelledComment = ((TextView) row.findViewById(R.id.timeline_comments)).getText().toString();
            if (type.equals(home.getString(R.string.walkin_text)) && row.findViewById(R.id.timeline_bill_amount).getVisibility() == View.GONE) {
                // Clicking a walk-in with no bill amount expands the row to show a total cost
                // layout.
                row.performClick();
                assertEquals(View.VISIBLE, row.findViewById(R.id.timeline_total_cost_layout).getVisibility());
                unbilledTotal = ((TextView) row.findViewById(R.id.timeline_total_cost)).getText().toString();
            }
        }
        assertEquals("Less ice, please", cancelledComment);
        // Expects the currency string followed by "0.00".
        assertEquals(home.getString(R.string.Rs) + "0.00", unbilledTotal);
    }
}
