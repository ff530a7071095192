/*
 * Exercises the hwmMapServiceRequests map screen with a member already saved. open builds the
 * screen with or without task extras and blocks until the address box shows ADDRESS, so a screen
 * that never resolves an address fails by timeout inside idleUntil. From there the tests press
 * Next and read the extras passed to SubmitRequestActivity, type into the autocomplete box for
 * suggestions, trigger the two refusal dialogs, and check that the map type dialog remembers its
 * choice. Every test relies on the member preferences written before it, since the street, city
 * and state must match what the screen resolves.
 */
package com.zalvovik.upperarlington311;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvovik.upperarlington311.map.hwmMapServiceRequests;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The map screen puts the issue at an address (camera stop, suggestions) and Next goes on or refuses. */
@RunWith(RobolectricTestRunner.class)
public class MapPlaceTest {
    /**
     * Compared character for character with the box, so its spacing, with no space after the first
     * comma, has to match exactly.
     */
    private static final String ADDRESS = "3600 Tremont Rd,Upper Arlington, OH 43221";

    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    @Before
    public void member() {
        // Written with commit before each test so the values are on disk before any activity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("membership_data", 0).edit()
                .putBoolean("membershipValid", true).putString("member_key", "YOUR_MEMBER_KEY")
                .putString("member_address1", "3600 Tremont Rd").putString("member_city", "Upper Arlington")
                .putString("member_state", "OH").putString("member_latitude", "40.0266")
                .putString("member_longitude", "-83.0628")
                .putString("member_url_web_services", "https://services.example/").commit();
    }

    private static hwmMapServiceRequests open(String taskCode) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), hwmMapServiceRequests.class);
        // A null task code leaves the intent with no extras, which is how the "Task was not
        // selected" refusal is reached.
        if (taskCode != null) {
            Bundle extras = new Bundle();
            extras.putString("task_id", "101");
            extras.putString("task_code", taskCode);
            extras.putString("task_desc", "Pothole");
            intent.putExtras(extras);
        }
        hwmMapServiceRequests map = Robolectric.buildActivity(hwmMapServiceRequests.class, intent).setup().get();
        TextView box = map.findViewById(R.id.autocomplete);
        // The address is filled in asynchronously, so the main looper is pumped until the box
        // matches.
        ReplacementServer.idleUntil(() -> ADDRESS.equals(box.getText().toString()));
        return map;
    }

    @Test
    public void cameraStopShowsNearestAddressAndNextPassesIt() throws Exception {
        hwmMapServiceRequests map = open("POT");
        shadowOf(map).clickMenuItem(R.id.action_next);
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(SubmitRequestActivity.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getExtras();
        assertEquals("POT", extras.getString("task_code"));
        assertEquals("Pothole", extras.getString("task_desc"));
        // Next passes the resolved address split into street, city, postal code and country code,
        // plus the coordinates as strings, e.g. "40.0266" for latitude.
        assertEquals("3600 Tremont Rd", extras.getString("currentpremise"));
        assertEquals("Upper Arlington", extras.getString("currentcity"));
        assertEquals("43221", extras.getString("currentpostalcode"));
        assertEquals("US", extras.getString("currentcountrycode"));
        assertEquals("40.0266", extras.getString("currentlat"));
        assertEquals("-83.0628", extras.getString("currentlng"));
    }

    @Test
    public void typedTextListsMatchingAddresses() throws Exception {
        hwmMapServiceRequests map = open("POT");
        AutoCompleteTextView box = map.findViewById(R.id.autocomplete);
        long now = SystemClock.uptimeMillis();
        // A touch on the box comes before setText, so the text change happens on a box that has
        // been touched.
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        box.setText("tremont");
        ListAdapter suggestions = box.getAdapter();
        // Suggestions come back from the server in the background; "tremont" must yield exactly
        // two, in the order listed below.
        ReplacementServer.idleUntil(() -> suggestions.getCount() > 0);
        assertEquals(2, suggestions.getCount());
        assertEquals("3600 Tremont Rd, Upper Arlington, OH 43221, United States", suggestions.getItem(0));
        assertEquals("2850 Tremont Rd, Upper Arlington, OH 43221, United States", suggestions.getItem(1));
    }

    @Test
    public void nextRefusesWithoutTaskOrAddress() throws Exception {
        // Three refusals in turn: no task extras, a cleared address, and a camera move after the
        // address was resolved.
        hwmMapServiceRequests noTask = open(null);
        shadowOf(noTask).clickMenuItem(R.id.action_next);
        assertEquals("Task was not selected. Please try again.", message());

        hwmMapServiceRequests map = open("POT");
        map.findViewById(R.id.btn_clear).performClick();
        shadowOf(map).clickMenuItem(R.id.action_next);
        assertEquals("Address not selected. Please try again.", message());
        assertEquals(null, shadowOf(map).getNextStartedActivity());

        hwmMapServiceRequests panned = open("POT");
        // A camera change after the address was set must drop that address, so Next refuses and
        // starts nothing.
        panned.onCameraChange(null);
        shadowOf(panned).clickMenuItem(R.id.action_next);
        assertEquals("Address not selected. Please try again.", message());
        assertEquals(null, shadowOf(panned).getNextStartedActivity());
    }

    @Test
    public void mapTypeDialogChecksTheChosenType() throws Exception {
        hwmMapServiceRequests map = open("POT");
        map.findViewById(R.id.mapLayers).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The item at position 3 is read before the click so the check compares the chosen item
        // itself, not just its index.
        Object chosen = dialog.getListView().getItemAtPosition(3);
        shadowOf(dialog).clickOnItem(3);
        // Reopening builds a new AlertDialog whose checked row must hold the type chosen before.
        map.findViewById(R.id.mapLayers).performClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(chosen, list.getItemAtPosition(list.getCheckedItemPosition()));
    }

    /**
     * Returns the message of the latest alert dialog; the caller must have just triggered one, or
     * an earlier dialog's text is read.
     */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }
}
