// Stand-in, for local runs and tests, for the Facebook SDK's com.facebook.AccessToken.
// Written from the app's calls, not from the SDK's source.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** A sign-in of one user, with the permissions that were asked for at sign-in. */
public class AccessToken {
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String userId, Collection<String> permissions) {
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
