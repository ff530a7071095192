/*
 * Walks from the service types list into one type's tasks. tasksOf builds RequestActivity, waits
 * for the type list, clicks a row and builds the tasks screen from the intent it sent, then waits
 * again for that list. The first test checks the action bar title and both task rows, then that
 * the information-only task opens TaskInfoActivity with its text, that the other opens
 * hwmMapServiceRequests with its id, code and description, and that Home finishes the screen. The
 * second expects a single placeholder row for a type with no tasks. Member preferences are written
 * before each test so both loads reach the server.
 */
package com.zalvovik.upperarlington311;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

/** A service type's tasks; an information-only task opens TaskInfoActivity, another the map; no tasks: placeholder. */
@RunWith(RobolectricTestRunner.class)
public class RequestTasksTest {
    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    @Before
    public void member() {
        // The member fields these screens use here: a valid flag, the member key and the HTTPS web
        // services address.
        RuntimeEnvironment.getApplication().getSharedPreferences("membership_data", 0).edit()
                .putBoolean("membershipValid", true).putString("member_key", "YOUR_MEMBER_KEY")
                .putString("member_url_web_services", "https://services.example/").commit();
    }

    @Test
    public void tappedTypeListsItsTasksAndEachTaskOpensItsScreen() throws Exception {
        // Position 1 in the types list is the type titled "Refuse & Recycling".
        RequestActivity tasks = tasksOf(1);
        assertEquals("Refuse & Recycling", tasks.getSupportActionBar().getTitle().toString());
        ListView list = tasks.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Missed trash pickup", title(row(list, 0)));
        assertEquals("Holiday collection schedule", title(row(list, 1)));

        // Each click queues one started activity, and getNextStartedActivity takes them off the
        // queue in order.
        row(list, 1).findViewById(R.id.flMain).performClick();
        Intent info = shadowOf(tasks).getNextStartedActivity();
        assertEquals(TaskInfoActivity.class.getName(), info.getComponent().getClassName());
        TaskInfoActivity shown = Robolectric.buildActivity(TaskInfoActivity.class, info).setup().get();
        assertEquals("Holiday collection schedule", text(shown, R.id.txtTaskDesc));
        assertEquals("In a week with a city holiday, collection moves one day later. No request is needed.",
                text(shown, R.id.txtTaskFooterText));

        row(list, 0).findViewById(R.id.flMain).performClick();
        Intent map = shadowOf(tasks).getNextStartedActivity();
        assertEquals(hwmMapServiceRequests.class.getName(), map.getComponent().getClassName());
        // The task id and code travel as strings, e.g. "201" and "MIS".
        assertEquals("201", map.getStringExtra("task_id"));
        assertEquals("MIS", map.getStringExtra("task_code"));
        assertEquals("Missed trash pickup", map.getStringExtra("task_desc"));

        // Home in the action bar must finish the tasks screen.
        shadowOf(tasks).clickMenuItem(android.R.id.home);
        assertTrue(tasks.isFinishing());
    }

    @Test
    public void typeWithoutTasksShowsThePlaceholder() throws Exception {
        ListView list = tasksOf(2).findViewById(android.R.id.list);
        // An empty task list still yields one row, whose message sits in txtstatuscode rather than
        // a title.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("No requests found",
                ((TextView) row(list, 0).findViewById(R.id.txtstatuscode)).getText().toString());
    }

    /**
     * position picks the type row; the server's data has tasks at 1 and none at 2.
     */
    private static RequestActivity tasksOf(int position) throws Exception {
        RequestActivity types = Robolectric.buildActivity(RequestActivity.class).setup().get();
        ListView list = types.findViewById(android.R.id.list);
        // The adapter is set only once the background load returns, so null means still loading.
        ReplacementServer.idleUntil(() -> list.getAdapter() != null);
        row(list, position).findViewById(R.id.flMain).performClick();
        Intent next = shadowOf(types).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), next.getComponent().getClassName());
        RequestActivity tasks = Robolectric.buildActivity(RequestActivity.class, next).setup().get();
        ListView taskList = tasks.findViewById(android.R.id.list);
        ReplacementServer.idleUntil(() -> taskList.getAdapter() != null);
        return tasks;
    }

    private static View row(ListView list, int position) {
        // Inflates a fresh row with no recycled view on each call.
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
