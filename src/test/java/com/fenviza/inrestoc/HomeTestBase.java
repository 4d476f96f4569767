package com.fenviza.inrestoc;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;


import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the home-shell tests: the drawer, its spinners, the shown screen. */
abstract class HomeTestBase extends AppTestBase {

    /** Taps a drawer item. */
    static void drawer(HomeScreenActivity home, int itemId) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** Picks a row in one of the drawer's spinners (city: R.id.left_pane_city_spinner, outlet: ...outlet...). */
    static void pick(HomeScreenActivity home, int spinnerId, int position) {
        ((Spinner) home.findViewById(spinnerId)).setSelection(position);
        settle();
    }

    /** Runs the main looper a little past now, so layout passes and short delays run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static Fragment shown(HomeScreenActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The map a map view holds. */
    static GoogleMap map(View mapView) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapView).getMapAsync(m -> map[0] = m);
        settle();
        return map[0];
    }
}
