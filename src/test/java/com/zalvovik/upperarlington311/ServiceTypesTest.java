/*
 * Checks the service types screen reached from tile 0 of MainMenu_A: the list of types and its
 * pull-to-refresh, the placeholder row for an empty list or an invalid member, a placeholder bound
 * into a row recycled from a real type, and the city box filled from a located position. Each test
 * builds RequestActivity and waits with idleUntil for the list adapter to be set, and a reload is
 * detected by comparing adapters by identity. Tests write "membership_data" directly to choose the
 * member key the server sees; for "EMPTY_MEMBER_KEY" the server has no types. CityGeocoder
 * replaces the platform geocoder so every location resolves to the same city.
 */
package com.zalvovik.upperarlington311;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvovik.upperarlington311.fragments.hwServiceTypeFragment;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Tile 0 lists the member's service types, pulling down reloads them, no types or a failed call: the placeholder. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTypesTest {
    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    @Test
    public void newRequestsTileListsServiceTypesAndRefreshReloads() throws Exception {
        // Built without the launcher, so the menu's own member set-up must save a member key
        // before tile 0 can load anything.
        MainMenu_A menu = Robolectric.buildActivity(MainMenu_A.class).setup().get();
        ReplacementServer.idleUntil(() -> menu.getSharedPreferences("membership_data", 0).contains("member_key"));
        GridView grid = menu.findViewById(R.id.grid);
        // Tile 0 is inflated with no recycled view and clicked directly; it must start
        // RequestActivity.
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), next.getComponent().getClassName());

        RequestActivity activity = Robolectric.buildActivity(RequestActivity.class, next).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        ReplacementServer.idleUntil(() -> list.getAdapter() != null);
        ListAdapter first = list.getAdapter();
        // Three types; row 1 carries a title and a one-line description in txt1.
        assertEquals(3, first.getCount());
        View row = first.getView(1, null, list);
        assertEquals("Refuse & Recycling", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Missed pickups and collection days", ((TextView) row.findViewById(R.id.txt1)).getText().toString());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // Set before the reload so the later assertion proves the screen clears the spinner when
        // the new list arrives.
        swipe.setRefreshing(true);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read and called as a pull-down would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // A reload installs a new adapter object, so identity against first tells it apart from
        // the first load.
        ReplacementServer.idleUntil(() -> list.getAdapter() != first);
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void noServiceTypesOrAFailedCallShowsThePlaceholder() throws Exception {
        SharedPreferences membership = RuntimeEnvironment.getApplication().getSharedPreferences("membership_data", 0);
        // A valid member whose key has no types: the list must hold only the placeholder.
        membership.edit().putBoolean("membershipValid", true).putString("member_key", "EMPTY_MEMBER_KEY")
                .putString("member_url_web_services", "https://services.example/").commit();
        assertPlaceholder();
        // clear removes the key and address, leaving only an invalid flag; the same placeholder
        // row is still expected.
        membership.edit().clear().putBoolean("membershipValid", false).commit();
        assertPlaceholder();
    }

    @Test
    public void placeholderBoundIntoARecycledRowShowsTheMessageAndOpensNothing() throws Exception {
        SharedPreferences membership = RuntimeEnvironment.getApplication().getSharedPreferences("membership_data", 0);
        membership.edit().putBoolean("membershipValid", true).putString("member_key", "YOUR_MEMBER_KEY")
                .putString("member_url_web_services", "http://services.example/").commit();
        // The first load uses a key that has types, so row 0 is a real service type view.
        RequestActivity activity = Robolectric.buildActivity(RequestActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        ReplacementServer.idleUntil(() -> list.getAdapter() != null);
        ListAdapter first = list.getAdapter();
        // A row inflated for a real type, kept so it can be passed back as convertView after the
        // reload.
        View row = first.getView(0, null, list);
        // Switching to a key with no types makes the refresh return an empty list.
        membership.edit().putString("member_key", "EMPTY_MEMBER_KEY").commit();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        ReplacementServer.idleUntil(() -> list.getAdapter() != first);
        // Passing the old row as convertView makes the adapter rebind it, so any title or click
        // left from the real type must be cleared.
        list.getAdapter().getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtstatuscode).getVisibility());
        assertEquals("", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.findViewById(R.id.flMain).performClick();
        // No queued activity means the rebound placeholder row opens nothing when clicked.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(shadows = ServiceTypesTest.CityGeocoder.class)
    public void locatedCityIsShownInTheCityBox() {
        RequestActivity activity = Robolectric.buildActivity(RequestActivity.class).setup().get();
        // Taken from the container so its location callbacks can be called directly.
        hwServiceTypeFragment types = (hwServiceTypeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        TextView city = activity.findViewById(R.id.edCity);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.0266);
        here.setLongitude(-83.0628);
        // A fixed point is passed straight to onLocationChanged; the city box must then show the
        // geocoded locality.
        types.onLocationChanged(here);
        assertEquals("Upper Arlington", city.getText().toString());

        // Cleared so the second check shows the permission path fills the box on its own.
        city.setText("");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = activity.getSystemService(LocationManager.class);
        // The last known location is set on the provider named best for an empty Criteria, so a
        // lookup through that provider finds here.
        shadowOf(locations).setLastKnownLocation(locations.getBestProvider(new Criteria(), false), here);
        // Request code 11 with fine location granted; afterwards the city box must show the
        // locality again.
        types.onRequestPermissionsResult(11, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Upper Arlington", city.getText().toString());
    }

    /** A geocoder that finds the city at any place. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns one address whose locality is
            // "Upper Arlington".
            Address address = new Address(Locale.US);
            address.setLocality("Upper Arlington");
            return Collections.singletonList(address);
        }
    }

    /**
     * Builds a fresh RequestActivity under the current preferences and expects exactly one row
     * showing the no-services message.
     */
    private static void assertPlaceholder() throws Exception {
        RequestActivity activity = Robolectric.buildActivity(RequestActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        ReplacementServer.idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        TextView status = list.getAdapter().getView(0, null, list).findViewById(R.id.txtstatuscode);
        assertEquals("No services available at this time.", status.getText().toString());
    }
}
