/*
 * Drives the Facebook sign-in path under Robolectric against ReplacementServer. signIn clicks the
 * login button, waits for LoginActivity to queue a start of MainMenu_A, and builds that menu from
 * the queued intent. The tests then read the "login_data" preferences the app wrote and the login
 * menu item's title, so preferences persisting between activities within one test is what links
 * each step to the next. Sign-out is also checked against the Facebook LoginManager's current
 * access token.
 */
package com.zalvovik.upperarlington311;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.login.LoginManager;
import com.zalvovik.upperarlington311.login.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Facebook sign-in and sign out, from the launcher through MainMenu_A's menu. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {
    @BeforeClass
    public static void server() throws Exception {
        // start returns at once when something already listens, so every test class can call it
        // without launching a second process.
        ReplacementServer.start();
    }

    private static MainMenu_A signIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        // The sign-in result arrives from a background thread, so the main looper is pumped until
        // a started activity is queued; peek leaves it in the queue for the get on the next line.
        ReplacementServer.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainMenu_A.class.getName(), next.getComponent().getClassName());
        // The menu is built from the very intent LoginActivity sent, so any extras it carried
        // reach MainMenu_A.
        return Robolectric.buildActivity(MainMenu_A.class, next).setup().get();
    }

    @Test
    public void signInSavesTheProfileAndLaterStartsSkipToTheMenu() throws Exception {
        MainMenu_A menu = signIn();
        SharedPreferences login = menu.getSharedPreferences("login_data", 0);
        assertEquals("1000001", login.getString("facebook_id", null));
        assertEquals("Pat Resident", login.getString("facebook_name", null));
        assertEquals("pat.resident@example.org", login.getString("facebook_email", null));
        // A signed-in menu titles the login item "Logout"; the guest menu built later in the
        // sign-out test must say "Login".
        assertEquals("Logout", shadowOf(menu).getOptionsMenu().findItem(R.id.action_login).getTitle().toString());

        // A fresh launcher that finds the saved profile must forward straight to the menu and
        // finish itself, with no click.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainMenu_A.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void savedLoginKeepsNoPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten positional values; "secret" goes in seventh, and the assertions below require that
        // no "password" key is written while userCode is.
        login.saveLoginInfo("K", "M1", "City", "E2", "U3", "Pat", "secret", "SR", "OH", "Upper Arlington");
        SharedPreferences saved = login.getSharedPreferences("login_data", 0);
        assertEquals("U3", saved.getString("userCode", null));
        assertFalse(saved.contains("password"));
    }

    @Test
    public void signOutForgetsTheProfileAndReturnsToLogin() throws Exception {
        MainMenu_A menu = signIn();
        shadowOf(menu).clickMenuItem(R.id.action_login);
        // Sign-out must drop the Facebook access token as well as every entry in "login_data".
        assertNull(LoginManager.getInstance().getCurrentAccessToken());
        assertTrue(menu.getSharedPreferences("login_data", 0).getAll().isEmpty());
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Going back to login from the intent MainMenu_A sent and continuing as guest proves the
        // next menu sees the signed-out state.
        LoginActivity back = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        back.findViewById(R.id.btnContinue).performClick();
        MainMenu_A guest = Robolectric.buildActivity(MainMenu_A.class, shadowOf(back).getNextStartedActivity()).setup().get();
        assertEquals("Login", shadowOf(guest).getOptionsMenu().findItem(R.id.action_login).getTitle().toString());
    }
}
