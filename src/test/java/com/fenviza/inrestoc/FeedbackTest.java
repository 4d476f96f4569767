/*
 * Drives the Feedback and Reviews screens end to end against the test server that AppTestBase
 * provides. `open` signs in, takes a drawer item and walks the outlet picker. The rating helpers
 * then find a feedback row by title and tap a star, and `submit` sends the form. Results are
 * checked in the UI and by reading the outlet's stored reviews back over HTTP. Almost every step
 * runs `settle` afterwards, because clicks and layout only take effect once the main looper is
 * advanced.
 */
package com.fenviza.inrestoc;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Feedback and reviews, from the drawer through the outlet picker. */
@Config(qualifiers = "w480dp-h1600dp")
public class FeedbackTest extends AppTestBase {

    private static final String BANDRA = "5a12d0a132f526ae0243c1b3";

    private HomeScreenActivity home;

    /** Lets the views lay out and animations run. */
    private static void settle() {
        // Advances the paused main looper by 500 ms of virtual time, running everything posted or
        // delayed within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Signs in, then the drawer item and the outlet picker: the city, then the outlet. */
    private void open(int drawerItem, int city, String outlet) {
        home = signInToHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        settle();
        // The city list starts collapsed, so group 0 is expanded first. Its children then sit at
        // flat positions after the group header, which occupies position 0.
        ExpandableListView cities = home.findViewById(R.id.city_list_view);
        cities.expandGroup(0);
        settle();
        // Flat position 1 + city skips the header, so city 0 is position 1 and city 1 is position
        // 2.
        cities.performItemClick(null, 1 + city, 0);
        settle();
        ListView outlets = home.findViewById(R.id.delivery_outlet_listview);
        // Only laid-out children are scanned, and every child whose title matches is clicked. If
        // none matches, nothing is clicked and later lookups fail instead.
        for (int i = 0; i < outlets.getChildCount(); i++) {
            TextView name = outlets.getChildAt(i).findViewById(R.id.textTitle);
            if (outlet.contentEquals(name.getText())) outlets.performItemClick(name, i, i);
        }
        settle();
    }

    /** The feedback row with this title. */
    private View row(String title) {
        ViewGroup list = home.findViewById(R.id.feedback_list);
        // Children without a rating_title view, such as sub-question or spacer rows, are skipped
        // by the null check. An unknown title fails the test with the title in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.rating_title);
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    private void rate(String title, int stars) {
        GridView grid = row(title).findViewById(R.id.rating_grid);
        // Stars are 1-based and grid cells 0-based, so rate(title, 5) clicks cell 4.
        grid.performItemClick(grid.getChildAt(stars - 1), stars - 1, stars - 1);
        settle();
    }

    private void submit() {
        home.findViewById(R.id.submit).performClick();
        settle();
    }

    private String resultText() {
        // Polls until the response panel is visible, then reads the message it shows, such as the
        // happy or sad text.
        waitFor("the result", () -> home.findViewById(R.id.fb_response_layout).getVisibility() == View.VISIBLE);
        return ((TextView) home.findViewById(R.id.fb_response_text)).getText().toString();
    }

    private JSONArray storedReviews(String restId) throws Exception {
        // The first page of an outlet's stored feedback, with skip=0, is fetched from the admin
        // endpoint. The try-with-resources block closes the stream.
        try (InputStream in = new URL(server.url() + "/admin/feedbacklistbyratingdatelimit?resId=" + restId + "&skip=0").openStream()) {
            // The delimiter \A matches only at the start of the input, so `next()` returns the
            // whole body as one token for the JSON parser.
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void dynamicFeedbackIsSentAndThanked() throws Exception {
        open(R.id.nav_item_feedback, 1, "InResto Bandra");
        // Each poll calls `settle` so the questions loaded from the server can be laid out. The
        // three rows expected are Food, Service and Ambience before any sub-question opens.
        waitFor("the Bandra questions", () -> {
            settle();
            return ((ViewGroup) home.findViewById(R.id.feedback_list)).getChildCount() == 3;
        });
        rate("Food", 2);
        // At or under the outlet's threshold (2) the sub-questions open.
        rate("Taste", 1);
        rate("Service", 5);
        rate("Ambience", 4);
        submit();

        assertEquals(home.getString(R.string.happy_text), resultText());
        // After the submit, Bandra holds exactly one stored review, carrying this overall rating
        // and the signed-in user's name.
        JSONArray stored = storedReviews(BANDRA);
        assertEquals(1, stored.length());
        assertEquals(3.3, stored.getJSONObject(0).getDouble("overallRating"), 0.001);
        assertEquals("Asha Rao", stored.getJSONObject(0).getString("name"));
        // Closing the response panel has to bring the home fragment back.
        home.findViewById(R.id.fb_close).performClick();
        settle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT_TAG"));
    }

    @Test
    public void everyCategoryRatedAndCommentsUnderThree() throws Exception {
        open(R.id.nav_item_feedback, 0, "InResto Indiranagar");
        rate("Food", 2);
        rate("Service", 2);
        rate("Ambience", 3);
        // The first submit leaves Value for money unrated, so a toast names the missing category
        // and nothing is sent.
        submit();
        assertEquals(home.getString(R.string.please_rate, " Valueformoney"), ShadowToast.getTextOfLatestToast());

        rate("Value for money", 3);
        submit();
        // With all four categories rated 2, 2, 3 and 3 and no comment, the form asks for comments.
        // The outlet's first stored entry is still the earlier review.
        assertEquals(home.getString(R.string.comments_mandatory), ShadowToast.getTextOfLatestToast());
        assertEquals("Priya Nair", storedReviews("5a12d0a132f526ae0243c1b1").getJSONObject(0).getString("name"));

        ((EditText) home.findViewById(R.id.customer_comments)).setText("Food was cold");
        submit();
        assertEquals(home.getString(R.string.sad_text), resultText());
        // Once a comment is given the submit goes through, and the stored first entry carries that
        // comment.
        assertEquals("Food was cold", storedReviews("5a12d0a132f526ae0243c1b1").getJSONObject(0).getString("cmt"));
    }

    private RecyclerView reviews() {
        return home.findViewById(R.id.reviews_listView);
    }

    private int reviewCount() {
        settle();
        // Settles first so that a waitFor poll on the count also advances layout and pending
        // network callbacks.
        return reviews().getAdapter().getItemCount();
    }

    private View card(int position) {
        RecyclerView list = reviews();
        // A view holder exists only for laid-out positions, so the list is scrolled and settled
        // before lookup. Otherwise `findViewHolderForAdapterPosition` could return null.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void reviewsPageAndShowDetailsPerOutlet() {
        open(R.id.nav_item_reviews, 0, "InResto Indiranagar");
        waitFor("the first page", () -> reviewCount() == 10);
        assertEquals("Priya Nair", ((TextView) card(0).findViewById(R.id.customerName)).getText().toString());

        // Tapping a card's text opens a details dialog listing four rated categories and their
        // average.
        card(1).findViewById(R.id.textView).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(4, ((GridView) details.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals("2.5", ((TextView) details.findViewById(R.id.avg)).getText().toString());
        details.findViewById(R.id.btn_close_popup).performClick();

        // The load-more button sits on the last loaded card (index 9 of 10). The next page adds
        // three reviews, for 13 in all.
        card(9).findViewById(R.id.loadMoreButton).performClick();
        waitFor("the next page", () -> reviewCount() == 13);
        assertEquals("Rohit Jain", ((TextView) card(12).findViewById(R.id.customerName)).getText().toString());

        // Another outlet in the drawer starts the list again with its own reviews.
        Spinner outlets = home.findViewById(R.id.left_pane_outlet_spinner);
        // Spinner position 2 switches the outlet, and the list resets to that outlet's two
        // reviews.
        outlets.setSelection(2);
        waitFor("Koramangala's reviews", () -> reviewCount() == 2);
        assertEquals("Tara Singh", ((TextView) card(0).findViewById(R.id.customerName)).getText().toString());
    }

    @Test
    public void lastPageOfReviewsAddsNothing() {
        open(R.id.nav_item_reviews, 0, "InResto Koramangala");
        waitFor("the only page", () -> reviewCount() == 2);
        // Koramangala has only two reviews, so asking for more returns an empty page.
        card(1).findViewById(R.id.loadMoreButton).performClick();
        waitFor("the empty page", () -> home.findViewById(R.id.loadMoreProgressbar).getVisibility() == View.GONE);
        assertEquals(2, reviewCount());
        // The count stays at 2, and the no-reviews message remains hidden because reviews are
        // already shown.
        assertEquals(View.GONE, home.findViewById(R.id.noReviews).getVisibility());
    }
}
