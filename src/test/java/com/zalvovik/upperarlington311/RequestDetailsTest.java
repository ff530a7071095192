/*
 * Starts from the request list built by ViewRequestsTest.requestList, clicks the first row, and
 * checks the ticket number the row passes. RequestDetails is then built from that intent and the
 * test waits for its details section to fill from the server. A second test builds RequestDetails
 * with a work order number and action but no ticket_number extra, and expects the error dialog
 * straight after setup.
 */
package com.zalvovik.upperarlington311;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A request row opens RequestDetails, whose text comes from GetLocateDetail; without a ticket, the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class RequestDetailsTest {
    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    @Test
    public void rowOpensTheDetailsOfItsTicket() throws Exception {
        RequestActivity list = ViewRequestsTest.requestList(null);
        ViewRequestsTest.row(list, 0).findViewById(R.id.flMain).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("SR1001", next.getStringExtra("ticket_number"));

        RequestDetails details = Robolectric.buildActivity(RequestDetails.class, next).setup().get();
        ViewGroup section = details.findViewById(R.id.details_section);
        // Details arrive in the background, so the section stays empty until the looper delivers
        // the result.
        ReplacementServer.idleUntil(() -> section.getChildCount() > 0);
        // The text sits in the first child of the first view added to the section, and joins
        // status, due date, address and description in one string.
        TextView text = (TextView) ((ViewGroup) section.getChildAt(0)).getChildAt(0);
        assertEquals("Status: Closed, due 2024/03/15, at 2001 Arlington Ave, Upper Arlington. Deep pothole in the curb lane",
                text.getText().toString());
    }

    @Test
    public void withoutATicketShowsTheErrorDialog() {
        // No ticket_number extra, so the error must appear during setup without waiting on the
        // server.
        Intent intent = new Intent().putExtra("work_order_number", "1001").putExtra("action", "COMPLETED");
        Robolectric.buildActivity(RequestDetails.class, intent).setup();
        assertEquals("This locate ticket does not exist. Please contact support.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
