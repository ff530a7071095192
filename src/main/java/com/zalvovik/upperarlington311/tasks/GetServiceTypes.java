/*
 * Fetches the service-type list from the member's web service in the background and hands the raw
 * response text to a callback on the UI thread. doInBackground reads the base URL and member key
 * from the "membership_data" preferences, posts the key as a one-field JSON body, and returns the
 * response body as a string. onPostExecute then forwards that string. Any exception or bodiless
 * response yields an empty string rather than an error.
 */
package com.zalvovik.upperarlington311.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zalvovik.upperarlington311.util.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetServiceTypes extends AsyncTask<String, Void, String> {

    private String authResult;
    Context context;
    private FragmentCallback mFragmentCallback;
    private String _service_type_id;



    /**
     * Receives the response text on the UI thread; an empty string means the request threw or the
     * response carried no body.
     */
    public interface FragmentCallback {
        public void onTaskDone(String results);
    }

    public GetServiceTypes(Context mContext, FragmentCallback tFragmentCallback) {
        this.context = mContext;
        this.mFragmentCallback = tFragmentCallback;
    }

    @Override
    protected String doInBackground(String... params) {
        // Starts as "" so that any exception or bodiless response below ends in an empty string.
        authResult = "";

        SharedPreferences membership = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String sWebUrl = membership.getString("member_url_web_services", null);
        String memberKey = membership.getString("member_key", null);

        // The path is appended with no separator, so the stored base URL has to carry its own
        // trailing slash.
        String url_select = sWebUrl +"hwServices/CISService.svc/GetServiceTypes";

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(
                "member_key", memberKey));

        HttpClient httpclient = new DefaultHttpClient();
        // Bounds only connection setup, at 15 seconds; no read timeout is set, so a slow response
        // can still hold this worker thread.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        JSONObject loginDetails = new JSONObject();
        try {
            HttpPost httpPost = new HttpPost(url_select);

            // Copies the pairs into a JSON object, giving a body like {"member_key":"..."}. With
            // Android's JSONObject a null value removes the key, so a missing member key sends {}.
            for (NameValuePair nameValuePair : nameValuePairs) {
                loginDetails.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity loginEntity = new StringEntity(loginDetails.toString());
            httpPost.setEntity(loginEntity);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            // A response without an entity leaves authResult as "".
            if (resEntity != null) {
                authResult = RestClient.convertStreamToString(resEntity
                        .getContent());
            }

        } catch (JSONException | IOException | IllegalStateException e) {
        }

        return authResult;
    }

    @Override
    protected void onPostExecute(String results) {
        // The callback is optional; with null the result is dropped.
        if (null != mFragmentCallback) {
            mFragmentCallback.onTaskDone(results);
        }
    }
    @Override
    protected void onPreExecute() {
    }

}
