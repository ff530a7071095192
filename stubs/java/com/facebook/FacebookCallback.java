// Stand-in, for local runs and tests, for the Facebook SDK's com.facebook.FacebookCallback.
// Written from the app's calls, not from the SDK's source.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
