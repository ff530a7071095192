/*
 * Posts a member data request to the MemberDataA service and returns the raw reply text to a
 * FragmentCallback. The base URL and member key are read from the "membership_data" shared
 * preferences, so they must be stored there before the task runs. member_request and
 * member_request_filter come from the constructor, and user_code is always the fixed value
 * INTERNET_USER. A modal "Loading..." dialog is shown around the request when blnShowDialog is
 * true before execute(), and failures are reported as an empty string.
 */
package com.zalvovik.upperarlington311.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zalvovik.upperarlington311.util.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberData extends AsyncTask<String, Void, String> {
    Context context;
    boolean blnShowDialog;
    private FragmentCallback mFragmentCallback;
    private String member_request;
    private String member_request_filter;
    private double lLat;
    private double lLong;
    ProgressDialog progressDialog;
    /**
     * The constructor does not set blnShowDialog, so it starts as false.
     */
    public GetMemberData(Context context, String s_member_request, String s_member_request_filter, FragmentCallback tFragmentCallback) {
        super();
        this.context = context;
        this.mFragmentCallback = tFragmentCallback;
        this.member_request = s_member_request;
        this.member_request_filter = s_member_request_filter;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
        // request.
        if (blnShowDialog) {
            progressDialog = ProgressDialog.show(context, "", "Loading...", true);
        }
    }

    @Override
    protected String doInBackground(String... arg0) {
        SharedPreferences login_info = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String member_key = login_info.getString("member_key", null);
        login_info.getString("userCode", null);

        login_info = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        // The service path is appended with no separator, so the stored base must end in a slash,
        // for example a base ending in "/" followed by "hwServices/CISService.svc/MemberDataA".
        String sMemberDefinition_Url = login_info.getString("member_url_web_services", null);

        String response = "";
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        // If no member_key is stored, the value is null and the key is left out of the JSON body.
        postParameters.add(new BasicNameValuePair("member_key", member_key));
        postParameters.add(new BasicNameValuePair("member_request", member_request));
        postParameters.add(new BasicNameValuePair("member_request_filter",member_request_filter));
        postParameters.add(new BasicNameValuePair("user_code","INTERNET_USER"));

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
        HttpResponse response1;
        JSONObject json = new JSONObject();

        try {
            // Each pair is copied into the JSONObject, and its text becomes the request body.
            HttpPost post = new HttpPost(sMemberDefinition_Url + "hwServices/CISService.svc/MemberDataA");
            for (NameValuePair nameValuePair : postParameters) {
                json.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            StringEntity se = new StringEntity(json.toString());
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            // The HTTP status is not checked, so any body the server returns, including an error
            // body, is passed to the callback.
            response1 = client.execute(post);
            HttpEntity httpEntity = response1.getEntity();
            if (httpEntity != null) {
                InputStream is = httpEntity.getContent();
                response = RestClient.convertStreamToString(is);
            }
        } catch (HttpResponseException e) {
            /* Sever response was a failure */
        } catch (ClientProtocolException e) {
            /* TODO: log this HTTP protocol error */
        } catch (JSONException e) {
            /* Response text not in JSON format */
        } catch (IOException | IllegalStateException e) {
            /* TODO: log this I/O error */

        }

        // Returns "" when no entity came back or when any caught exception, including an
        // IllegalStateException from reading the content, occurred.
        return response;
    }

    @Override
    protected void onPostExecute(String results) {
        // This checks the same flag as onPreExecute, so the flag must not be turned on in between,
        // because progressDialog would still be null.
        if (blnShowDialog) {
            progressDialog.dismiss();
        }
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(results);
        }
    }
    public static interface FragmentCallback {
        public void onTaskDone(String results);
    }
}
