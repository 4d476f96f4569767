/*
 * Covers the outlet picker that sits in front of outlet-bound screens, and the directions map.
 * Each test signs in through HomeTestBase and opens a screen from the drawer, or sets the
 * left-pane city and outlet spinners. It then checks which fragment is shown and the global outlet
 * state the picker writes. Two tests cover the picker moving straight on when only one outlet
 * qualifies, including when the app is stopped and restarted in between. The last test fakes a GPS
 * fix and checks that the drawn route starts at it.
 */
package com.fenviza.inrestoc;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.HomeScreenFragment;
import com.fenviza.inrestoc.fragments.MapFragment;
import com.fenviza.inrestoc.fragments.SelectOutletFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Select outlet (and its branches), directions. */
public class HomeNavigationTest extends HomeTestBase {

    /** In the outlet picker: taps the city header, then the city, then the outlet. */
    private static void pickOutlet(HomeScreenActivity home, int city, int outlet) {
        ExpandableListView cities = home.findViewById(R.id.city_list_view);
        // Clicking flat position 0 toggles the city header group open. After that, cities start at
        // position 1, so 1 + city selects the city.
        cities.performItemClick(null, 0, 0);
        settle();
        cities.performItemClick(null, 1 + city, 0);
        settle();
        ListView outlets = home.findViewById(R.id.delivery_outlet_listview);
        // Selects the outlet by its list position. Nothing is matched by name here, unlike
        // FeedbackTest's `open`.
        outlets.performItemClick(null, outlet, 0);
        settle();
    }

    @Test
    public void pickerListsOnlyOutletsWithTheTabAndOpensTheTarget() {
        HomeScreenActivity home = signInToHome();
        drawer(home, R.id.nav_item_reviews); // tab 0x40: the Bengaluru outlets only

        ExpandableListView cities = home.findViewById(R.id.city_list_view);
        // Group 0 lists just one city, because only that city has an outlet with the reviews tab.
        assertEquals(1, cities.getExpandableListAdapter().getChildrenCount(0));
        pickOutlet(home, 0, 1);

        assertEquals("REVIEWS_FRAGMENT_TAG", shown(home).getTag());
        // Picking city 0, outlet position 1 stores 1 as the place index and sets the outlet id
        // that later requests use.
        assertEquals(1, FenviZaApplication.placeSpinner);
        assertEquals("5a12d0a132f526ae0243c1b2", FenviZaConstant.RestaurantID);
    }

    @Test
    public void outletWithoutTheTabSendsThePickerHome() {
        HomeScreenActivity home = signInToHome();
        drawer(home, R.id.nav_item_reserve_table);
        assertTrue(shown(home) instanceof SelectOutletFragment);

        pick(home, R.id.left_pane_city_spinner, 1); // Mumbai
        // The chosen outlet lacks the reservation tab, so the waiting picker gives up and returns
        // to the home fragment.
        pick(home, R.id.left_pane_outlet_spinner, 1); // InResto Bandra, no reservations

        assertTrue(shown(home) instanceof HomeScreenFragment);
    }

    @Test
    public void singleOutletGoesStraightOn() {
        HomeScreenActivity home = signInToHome();
        pick(home, R.id.left_pane_city_spinner, 0);
        pick(home, R.id.left_pane_outlet_spinner, 1); // Indiranagar, the only Buzz Genie outlet
        drawer(home, R.id.nav_item_buzz_genie);
        // The picker is shown first even when the city has a single matching outlet.
        assertTrue(shown(home) instanceof SelectOutletFragment);

        // After a further second of idling the picker forwards on its own to the target fragment
        // named in its arguments.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("BUZZ_GENIE_FRAGMENT_TAG", shown(home).getTag());
    }

    @Test
    public void aSingleOutletLeftWithinASecondIsPickedOnReturn() {
        HomeScreenActivity home = signInToHome();
        pick(home, R.id.left_pane_city_spinner, 0);
        pick(home, R.id.left_pane_outlet_spinner, 1);
        drawer(home, R.id.nav_item_buzz_genie);
        assertTrue(shown(home) instanceof SelectOutletFragment);

        // The user leaves the app at once (the home button) and comes back later.
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        app.callActivityOnPause(home);
        app.callActivityOnSaveInstanceState(home, new Bundle());
        app.callActivityOnStop(home);
        // The picker stays put while the activity is stopped, even past the one-second delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown(home) instanceof SelectOutletFragment);
        app.callActivityOnRestart(home);
        app.callActivityOnStart(home);
        app.callActivityOnResume(home);
        // Only after the activity starts and resumes again does the pending move to Buzz Genie
        // happen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("BUZZ_GENIE_FRAGMENT_TAG", shown(home).getTag());
    }

    @Test
    public void directionsDrawTheRouteFromTheDevice() {
        // The permission, an enabled GPS provider and a recent last-known fix must all exist
        // before sign-in, so the map can read the device position when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        HomeScreenActivity home = signInToHome();

        drawer(home, R.id.nav_item_directions);
        pickOutlet(home, 0, 1); // Bengaluru, InResto Koramangala
        assertTrue(shown(home) instanceof MapFragment);
        GoogleMap map = map(home.findViewById(R.id.mapView));
        // The route arrives asynchronously, so the test waits until at least one polyline has been
        // drawn.
        waitFor("the route", () -> !map.getPolylines().isEmpty());

        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // The route's first point is the faked device fix and its last point is the outlet's
        // position, each within 1e-4 degrees.
        assertEquals(12.9716, route.get(0).latitude, 1e-4);
        assertEquals(12.9352, route.get(route.size() - 1).latitude, 1e-4);
        assertEquals(77.6245, route.get(route.size() - 1).longitude, 1e-4);
    }
}
