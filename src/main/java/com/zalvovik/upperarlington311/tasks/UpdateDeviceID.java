/*
 * Registers this device's identifiers with the member's web service in the background and passes
 * the service's reply to an optional callback. doInBackground reads the member key and base URL
 * from "membership_data" and posts a JSON body holding the member key, the Android ID and the
 * device ID to the UpdateZalvoVikCitizenDeviceID endpoint. It returns the response text. Failures
 * are swallowed and surface as an empty string in onTaskDone.
 */
package com.zalvovik.upperarlington311.tasks;

import android.app.ProgressDialog;
import android.content.Context;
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

public class UpdateDeviceID extends AsyncTask<String, Void, String> {

    Context context;
    ProgressDialog progressDialog;
    private String _device_id;
    private String _android_id;
    private String member_request;
    private double lLat;
    private double lLong;
    private FragmentCallback mFragmentCallback;

    public interface FragmentCallback {
        public void onTaskDone(String results);
    }


    /**
     * android_id and device_id are sent as given; nothing here checks them for null or empty.
     */
    public UpdateDeviceID(Context mContext, String android_id, String device_id, FragmentCallback tFragmentCallback) {
        this.context = mContext;
        this.mFragmentCallback = tFragmentCallback;
        _device_id=device_id;
        _android_id=android_id;
    }

    @Override
    protected String doInBackground(String... params) {
        // Both settings are read when the task runs, not when it is built, so values saved after
        // construction are the ones used.
        String sMemberKey = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_key", null);
        String sWebUrl = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url_web_services", null);
        // Stays "" unless a response body is read, so the callback cannot tell a network failure
        // from an empty reply.
        String authResult = "";

        String url_select = sWebUrl + "hwServices/CISService.svc/UpdateZalvoVikCitizenDeviceID";

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("member_key", sMemberKey));
        nameValuePairs.add(new BasicNameValuePair("android_id", _android_id));
        nameValuePairs.add(new BasicNameValuePair("device_id", _device_id));



        // Use HTTP POST to send data to service
        HttpClient httpclient = new DefaultHttpClient();
        // 15-second limit on connecting only; reading the response has no timeout set here.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        JSONObject loginDetails = new JSONObject();
        try {
            HttpPost httpPost = new HttpPost(url_select);

            // Produces {"member_key":...,"android_id":...,"device_id":...}; a null value omits its
            // key.
            for (NameValuePair nameValuePair : nameValuePairs) {
                loginDetails.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity loginEntity = new StringEntity(loginDetails.toString());
            httpPost.setEntity(loginEntity);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                 authResult = RestClient.convertStreamToString(resEntity
                        .getContent());
            }

        } catch (JSONException | IOException e) {
        }

        return authResult;
    }

    @Override
    protected void onPostExecute(String results) {

        // With no callback the reply is discarded.
        if (null != mFragmentCallback) {
            mFragmentCallback.onTaskDone(results);
        }

    }

    @Override
    protected void onPreExecute() {}

}
