// Stand-in, for local runs and tests, for the Facebook SDK's com.facebook.FacebookException.
// Written from the app's calls, not from the SDK's source.
package com.facebook;

public class FacebookException extends RuntimeException {
}
