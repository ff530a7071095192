/*
 * Checks the requests list reached from the main menu's grid tile at position 1 against the
 * records ReplacementServer holds: row text and colours, the directions intent, the placeholder
 * shown both for a key with no requests and after a failed membership set-up, and the dialogs
 * chained under a row's hold icon. requestList() builds the menu, waits for its membership set-up,
 * optionally replaces the member key, clicks the tile and builds RequestActivity from the intent
 * the menu started. nextDialog() waits for each dialog that an asynchronous answer opens.
 */
package com.zalvovik.upperarlington311;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Tile 1 lists the requests the replacement holds; directions, the empty placeholder and the hold icon's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ViewRequestsTest {
    @Before
    public void server() throws Exception {
        // Runs before every test, so start is called once per test and reset clears the previous
        // test's state.
        ReplacementServer.start();
        ReplacementServer.reset();
    }

    static RequestActivity requestList(String memberKey) throws Exception {
        MainMenu_A menu = Robolectric.buildActivity(MainMenu_A.class).setup().get();
        // The menu writes membershipValid when its set-up completes, and the member key is
        // replaced only after that.
        ReplacementServer.idleUntil(() -> menu.getSharedPreferences("membership_data", 0).contains("membershipValid"));
        if (memberKey != null) {
            menu.getSharedPreferences("membership_data", 0).edit().putString("member_key", memberKey).commit();
        }
        GridView grid = menu.findViewById(R.id.grid);
        // getView builds the tile's view straight from the adapter, so its click listener fires
        // without any layout pass.
        grid.getAdapter().getView(1, null, grid).performClick();
        // The list activity is built from the intent the menu started, so it gets the extras the
        // tile sets.
        RequestActivity list = Robolectric.buildActivity(RequestActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // The list adapter is set only once the requests have loaded.
        ReplacementServer.idleUntil(() -> rows(list).getAdapter() != null);
        return list;
    }

    static ListView rows(RequestActivity list) {
        return list.findViewById(android.R.id.list);
    }

    static View row(RequestActivity list, int position) {
        // Builds a fresh row view for the position from the adapter rather than reading an
        // on-screen child.
        return rows(list).getAdapter().getView(position, null, rows(list));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheStoredRequestsColouredByPriorityAndDueDateWithDirections() throws Exception {
        RequestActivity list = requestList(null);
        // The default member holds two requests.
        assertEquals(2, rows(list).getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Pothole", text(first, R.id.title));
        assertEquals("Ticket #: SR1001", text(first, R.id.txt1));
        // The first row's priority strip is red and the second row's container is blue, showing
        // the colours chosen by priority and due date.
        assertEquals(Color.RED, ((ColorDrawable) first.findViewById(R.id.llPriority).getBackground()).getColor());
        View second = row(list, 1);
        assertEquals("Ticket #: SR1002", text(second, R.id.txt1));
        assertEquals(Color.argb(255, 6, 140, 255),
                ((ColorDrawable) second.findViewById(R.id.rlContentContainer).getBackground()).getColor());

        // Tapping the status text starts a maps intent whose destination is the request's
        // coordinates to four decimals.
        first.findViewById(R.id.txtstatus).performClick();
        Intent directions = shadowOf(list).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?daddr=40.0030,-83.0580", directions.getDataString());
    }

    @Test
    public void noRequestsShowsNoTicketsFound() throws Exception {
        RequestActivity list = requestList("EMPTY_MEMBER_KEY");
        // With no requests, the adapter still has one row, the placeholder.
        assertEquals(1, rows(list).getAdapter().getCount());
        assertEquals("No tickets found", text(row(list, 0), R.id.txtstatuscode));
    }

    @Test
    public void failedMemberSetUpShowsNoTicketsFound() throws Exception {
        // With membershipValid false and the list started directly with a dashboard_mode extra, no
        // menu is involved, yet the list still loads its placeholder.
        RuntimeEnvironment.getApplication().getSharedPreferences("membership_data", 0).edit()
                .putBoolean("membershipValid", false).commit();
        RequestActivity list = Robolectric.buildActivity(RequestActivity.class,
                new Intent().putExtra("dashboard_mode", "COMPLETED")).setup().get();
        ReplacementServer.idleUntil(() -> rows(list).getAdapter() != null);
        assertEquals("No tickets found", text(row(list, 0), R.id.txtstatuscode));
    }

    @Test
    public void holdIconChainsAdditionalServicesStatusGroupsAndTheChosenGroupsStatuses() throws Exception {
        RequestActivity list = requestList(null);
        // Each pick opens the next dialog from a server answer: services, then status groups, then
        // the statuses of the chosen group.
        row(list, 0).findViewById(R.id.iconHold).performClick();
        AlertDialog services = nextDialog(null);
        assertEquals("Bulk item pickup", itemsOf(services).getItem(0));

        pick(services, 0);
        AlertDialog groups = nextDialog(services);
        assertEquals("Select a Status Group", shadowOf(groups).getTitle().toString());
        assertEquals("Work in progress", itemsOf(groups).getItem(1));

        pick(groups, 1);
        AlertDialog statuses = nextDialog(groups);
        assertEquals("Select a Status", shadowOf(statuses).getTitle().toString());
        ListAdapter items = itemsOf(statuses);
        assertEquals(2, items.getCount());
        assertEquals("Scheduled", items.getItem(0));
        assertEquals("In Progress", items.getItem(1));
    }

    private static AlertDialog nextDialog(AlertDialog previous) throws InterruptedException {
        // The previous dialog stays latest until the next one is built, so the wait ends only when
        // a different dialog appears; previous is null for the first dialog.
        ReplacementServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(previous, dialog);
        return dialog;
    }

    private static ListAdapter itemsOf(AlertDialog dialog) {
        // A list dialog exposes its ListView through the shadow's getView.
        return ((ListView) shadowOf(dialog).getView()).getAdapter();
    }

    private static void pick(AlertDialog dialog, int position) {
        ((ListView) shadowOf(dialog).getView()).performItemClick(null, position, position);
    }
}
