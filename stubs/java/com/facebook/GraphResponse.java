// Stand-in, for local runs and tests, for the Facebook SDK's com.facebook.GraphResponse.
// Written from the app's calls, not from the SDK's source.
package com.facebook;

import org.json.JSONObject;

/** The answer to a GraphRequest: the object asked for, or the error when there is none. */
public class GraphResponse {
    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + (error != null ? "error: " + error : object) + "}";
    }
}
