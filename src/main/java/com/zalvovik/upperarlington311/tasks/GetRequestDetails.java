/*
 * Fetches a locate-detail record by posting a member key, a filter and a user code as JSON to the
 * GetLocateDetail service, and passes the raw reply to a FragmentCallback on the UI thread. Unlike
 * GetMemberData and GetRequestTasks, the credentials come from the "login_data" preferences under
 * memberKey and userCode, while the base URL still comes from "membership_data", so both stores
 * must be filled first. Every caught failure leaves the result as an empty string.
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

public class GetRequestDetails extends AsyncTask<String, Void, String> {
    Context context;
    private FragmentCallback mFragmentCallback;

    private String member_request_filter;
    private double lLat;
    private double lLong;
    ProgressDialog progressDialog;
    public GetRequestDetails(Context context, String s_member_request_filter, FragmentCallback tFragmentCallback) {
        super();
        this.context = context;
        this.mFragmentCallback = tFragmentCallback;
        this.member_request_filter = s_member_request_filter;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... arg0) {
        // Reads memberKey and userCode, which are different keys from the member_key used with
        // "membership_data" in GetMemberData.
        SharedPreferences login_info = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = login_info.getString("memberKey", null);
        String userCode = login_info.getString("userCode", null);
        SharedPreferences s_login_info = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        // The base URL must end in a slash, because the service path is appended directly.
        String sWebUrl = s_login_info.getString("member_url_web_services", null);

        String response = "";
        ArrayList<NameValuePair> namevaluepairs = new ArrayList();
        namevaluepairs.add(new BasicNameValuePair("member_key", memberKey));
        namevaluepairs.add(new BasicNameValuePair("member_request_filter", member_request_filter));
        // A missing userCode or memberKey is null, so that field is left out of the JSON body.
        namevaluepairs.add(new BasicNameValuePair("user_code",userCode));

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
        HttpResponse response1;
        JSONObject json = new JSONObject();

        try
        {
            HttpPost post = new HttpPost(sWebUrl + "hwServices/CISService.svc/GetLocateDetail");
            for (NameValuePair nameValuePair : namevaluepairs) {
                json.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            StringEntity se = new StringEntity(json.toString());
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            // No status check is made; an error body is returned like any other reply.
            response1 = client.execute(post);
            HttpEntity httpEntity = response1.getEntity();
            if (httpEntity != null) {
                InputStream is = httpEntity.getContent();
                response = RestClient.convertStreamToString(is);
            }
        } catch (HttpResponseException e) {

        } catch (ClientProtocolException e) {

        } catch (JSONException e) {

        } catch (IOException e) {

        }

        // The result is "" if no entity came back or any listed exception was caught.
        return response;
    }

    @Override
    protected void onPostExecute(String results)
    {
        // Runs on the UI thread, so the callback can touch views directly.
        if (this.mFragmentCallback != null)
        {
            this.mFragmentCallback.onTaskDone(results);
        }
    }
    public static interface FragmentCallback
    {
        public void onTaskDone(String results);
    }
}
