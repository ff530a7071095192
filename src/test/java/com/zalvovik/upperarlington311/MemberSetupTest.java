/*
 * Covers member set-up reached through the guest path. A known member key must fill
 * "membership_data" with eleven fields, and an unknown key must turn membershipValid false. Member
 * calls must leave the server's "cleartext" list empty, the device must be stored under its
 * Android ID with the Firebase token, and a denied location request must not be asked again.
 * Unlike the other suites, the server is reset before each test, so state() reflects only what
 * that test made the app send. MemberKeyShadow swaps in another member key through a static field,
 * which the test restores in finally.
 */
package com.zalvovik.upperarlington311;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalvovik.upperarlington311.login.LoginActivity;
import com.zalvovik.upperarlington311.tasks.GetMember;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Member set-up (known and unknown member) and device registration, from the launcher into MainMenu_A. */
@RunWith(RobolectricTestRunner.class)
public class MemberSetupTest {
    @Before
    public void server() throws Exception {
        ReplacementServer.start();
        // Reset runs before every test, so stored devices and the cleartext list hold only what
        // this test caused.
        ReplacementServer.reset();
    }

    /**
     * Continue as guest, then build MainMenu_A from the intent LoginActivity sent; the menu's
     * start-up begins member set-up.
     */
    private static MainMenu_A menuFromLauncher() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnContinue).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainMenu_A.class, next).setup().get();
    }

    @Test
    @Config(shadows = MemberKeyShadow.class)
    public void knownMemberIsSavedAndUnknownMemberIsInvalid() throws Exception {
        SharedPreferences membership = menuFromLauncher().getSharedPreferences("membership_data", 0);
        ReplacementServer.idleUntil(() -> membership.contains("membershipValid"));
        assertTrue(membership.getBoolean("membershipValid", false));
        String[][] saved = {{"member_name", "City of Upper Arlington"}, {"member_key", "YOUR_MEMBER_KEY"},
                {"member_url", "http://city.example/"}, {"member_address1", "3600 Tremont Rd"},
                {"member_city", "Upper Arlington"}, {"member_state", "OH"}, {"member_latitude", "40.0266"},
                {"member_longitude", "-83.0628"}, {"member_url_inspections", "http://city.example/inspections/"},
                {"member_url_executive", "http://city.example/executive/"},
                {"member_url_web_services", "https://services.example/"}};
        for (String[] pair : saved) {
            // The field name doubles as the assertion message, so a failure names the field that
            // differed.
            assertEquals(pair[0], pair[1], membership.getString(pair[0], null));
        }

        // Every GetMember built from now on asks for this key instead; the second menu's failed
        // lookup must overwrite the earlier valid flag in the same preferences.
        MemberKeyShadow.key = "NO_SUCH_MEMBER_KEY";
        try {
            menuFromLauncher();
            // The default of true means the wait ends only once the app has explicitly stored
            // false.
            ReplacementServer.idleUntil(() -> !membership.getBoolean("membershipValid", true));
        } finally {
            // Cleared in finally so a timeout does not carry the key into later tests in the same
            // JVM.
            MemberKeyShadow.key = null;
        }
    }

    @Test
    public void memberKeyAndCodeGoOnlyOverHttps() throws Exception {
        SharedPreferences membership = menuFromLauncher().getSharedPreferences("membership_data", 0);
        ReplacementServer.idleUntil(() -> membership.getBoolean("membershipValid", false));
        // Once membership is valid, the server's "cleartext" list must be exactly "[]".
        assertEquals("[]", ReplacementServer.state().getJSONArray("cleartext").toString());
    }

    @Test
    public void setUpMemberRegistersTheDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A fixed Android ID lets the test look up the device record under a known key.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        menuFromLauncher();
        ReplacementServer.idleUntil(() -> stored("a1b2c3d4e5f60718") != null);
        JSONObject device = stored("a1b2c3d4e5f60718");
        assertEquals("YOUR_MEMBER_KEY", device.getString("member_key"));
        // The stored device_id must equal the Firebase token available in this environment.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.getString("device_id"));
    }

    @Test
    public void deniedLocationPermissionIsNotAskedAgain() throws Exception {
        MainMenu_A menu = menuFromLauncher();
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        // Both requested permissions are denied; the last request must then be the very same
        // object, so no new request was made.
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(menu).getLastRequestedPermission());
    }

    /**
     * Returns the device record for one Android ID, or null while none is stored; checked
     * exceptions become AssertionError so it can be called inside the idleUntil lambda.
     */
    private static JSONObject stored(String androidId) {
        try {
            return ReplacementServer.state().getJSONObject("devices").optJSONObject(androidId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The app always asks for its own member; this asks the replacement for another key in its place. */
    @Implements(GetMember.class)
    public static class MemberKeyShadow extends ShadowPausedAsyncTask<String, Void, String> {
        /**
         * Null keeps the key the app passed; any other value replaces it. Static, so it is shared
         * by every GetMember built while set.
         */
        static String key;
        @RealObject
        GetMember real;

        @Implementation
        protected void __constructor__(Context context, String memberKey, String memberCode,
                GetMember.FragmentCallback callback) {
            // Runs GetMember's real constructor with the same context, code and callback, changing
            // only the member key.
            Shadow.invokeConstructor(GetMember.class, real, ClassParameter.from(Context.class, context),
                    ClassParameter.from(String.class, key != null ? key : memberKey),
                    ClassParameter.from(String.class, memberCode),
                    ClassParameter.from(GetMember.FragmentCallback.class, callback));
        }
    }
}
