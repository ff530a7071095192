/*
 * Checks the guest path: Continue on LoginActivity starts MainMenu_A, whose grid must hold seven
 * tiles labelled in the order of MainMenu_A.gridViewStrings. The same menu's member set-up must
 * reach ReplacementServer and save a valid membership with its web services address into
 * "membership_data".
 */
package com.zalvovik.upperarlington311;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvovik.upperarlington311.login.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher, Continue as a guest, the menu's seven tiles and the member set up from the replacement. */
@RunWith(RobolectricTestRunner.class)
public class GuestStartTest {
    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    @Test
    public void continueAsGuestOpensTheMenuOfSevenTiles() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnContinue).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainMenu_A.class.getName(), next.getComponent().getClassName());

        MainMenu_A menu = Robolectric.buildActivity(MainMenu_A.class, next).setup().get();
        GridView grid = menu.findViewById(R.id.grid);
        assertEquals(7, grid.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            // Each tile is inflated with no recycled view, and its label is read from the
            // grid_text child.
            TextView text = grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_text);
            assertEquals(MainMenu_A.gridViewStrings[i], text.getText().toString());
        }

        SharedPreferences membership = menu.getSharedPreferences("membership_data", 0);
        // Membership is fetched in the background, so the looper is pumped until the
        // membershipValid key exists rather than asserting at once.
        ReplacementServer.idleUntil(() -> membership.contains("membershipValid"));
        assertTrue(membership.getBoolean("membershipValid", false));
        // The saved web services address must be the HTTPS one the server returns for this member.
        assertEquals("https://services.example/", membership.getString("member_url_web_services", null));
    }
}
