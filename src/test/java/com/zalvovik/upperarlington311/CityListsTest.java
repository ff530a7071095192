/*
 * Each test opens the main menu, waits until membershipValid appears, and sets member_key to the
 * key whose data it expects. It taps a tile by building the grid adapter's view and clicking it,
 * then builds the RequestActivity that was started. Rows come from the list adapter's getView, and
 * taps on a row's flMain view are checked through the next started activity. A construction page
 * opens PopupWebView with its URL, a directory row starts a phone call, and the empty placeholder
 * starts nothing. One test points the web-services URL at a refused port to check the
 * access-failure toast.
 */
package com.zalvovik.upperarlington311;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.zalvovik.upperarlington311.util.OnlineServicesAdapter;

/** Construction updates and directory: tiles 3 and 4, their rows, a row's tap and the empty placeholder. */
@RunWith(RobolectricTestRunner.class)
public class CityListsTest {
    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    private RequestActivity openTile(int position, String memberKey) throws Exception {
        MainMenu_A menu = Robolectric.buildActivity(MainMenu_A.class).setup().get();
        SharedPreferences membership = menu.getSharedPreferences("membership_data", 0);
        // member_key is written only after membershipValid is present, that is, after the menu's
        // own membership check has stored its answer.
        ReplacementServer.idleUntil(() -> membership.contains("membershipValid"));
        membership.edit().putString("member_key", memberKey).commit();
        GridView grid = menu.findViewById(R.id.grid);
        // Building the tile view directly and clicking it runs the adapter's click listener
        // without laying out the grid.
        grid.getAdapter().getView(position, null, grid).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        RequestActivity list = Robolectric.buildActivity(RequestActivity.class, next).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        // The list's adapter is only checked for non-null here, which marks the list as loaded
        // before rows are read.
        ReplacementServer.idleUntil(() -> listView.getAdapter() != null);
        return list;
    }

    private static View row(RequestActivity list, int i) {
        ListView listView = list.findViewById(android.R.id.list);
        return listView.getAdapter().getView(i, null, listView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void constructionUpdatesListThePagesAndATapOpensOne() throws Exception {
        RequestActivity list = openTile(3, "YOUR_MEMBER_KEY");
        // Two construction pages for this key; row 1 is the second.
        assertEquals(2, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());
        View row = row(list, 1);
        assertEquals("Northam Park Improvements", text(row, R.id.title));
        row.findViewById(R.id.flMain).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(PopupWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://city.example/construction/northam-park", page.getStringExtra("requested_311_url"));
    }

    @Test
    public void aFailedAccessCheckIsNotShownAsADenial() throws Exception {
        RequestActivity list = openTile(3, "YOUR_MEMBER_KEY");
        // Port 1 on the loopback address refuses connections, so the access check fails on the
        // network instead of receiving a denial.
        list.getSharedPreferences("membership_data", 0).edit().putString("member_url_web_services", "http://127.0.0.1:1/").commit();
        OnlineServicesAdapter adapter = (OnlineServicesAdapter) ((ListView) list.findViewById(android.R.id.list)).getAdapter();
        // TaskCheckWorkOrderAccess is an inner class, so it is created through the adapter
        // instance.
        adapter.new TaskCheckWorkOrderAccess(list, "locate", "1").execute();
        ReplacementServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Could not check access to this work order. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directoryListsDepartmentsAndATapCallsTheNumber() throws Exception {
        RequestActivity list = openTile(4, "YOUR_MEMBER_KEY");
        assertEquals(3, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());
        View row = row(list, 0);
        // Title and txt1 joined by one space hold the department name and its number.
        assertEquals("Service Department 614-555-0140", text(row, R.id.title) + " " + text(row, R.id.txt1));
        row.findViewById(R.id.flMain).performClick();
        Intent call = shadowOf(list).getNextStartedActivity();
        // A directory tap uses ACTION_CALL with a tel: Uri built from the row's number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:614-555-0140", call.getDataString());
    }

    @Test
    public void emptyListsShowTheNoServicesRowThatOpensNothing() throws Exception {
        // Tiles 3 and 4 share the placeholder behaviour, so one loop checks both with the empty
        // key.
        for (int tile : new int[] {3, 4}) {
            RequestActivity list = openTile(tile, "EMPTY_MEMBER_KEY");
            ListAdapter adapter = ((ListView) list.findViewById(android.R.id.list)).getAdapter();
            assertEquals(1, adapter.getCount());
            View row = row(list, 0);
            assertEquals("No services available at this time.", text(row, R.id.txtstatuscode));
            // Clearing first means a null next activity proves this tap started nothing.
            shadowOf(list).clearNextStartedActivities();
            row.findViewById(R.id.flMain).performClick();
            assertEquals(null, shadowOf(list).getNextStartedActivity());
        }
    }
}
