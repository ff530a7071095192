// Stand-in, for local runs and tests, for the Facebook SDK's com.facebook.CallbackManager.
// Written from the app's calls, not from the SDK's source.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * The stand-in's sign-in never leaves the app (LoginButton answers its callback at once), so no
     * activity result is ever one of its own: it leaves every result to the caller.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
