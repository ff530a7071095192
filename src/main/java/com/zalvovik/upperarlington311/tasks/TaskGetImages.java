/*
 * Requests the image list for one record from the GetImages service in the background and returns
 * the raw response text. The base URL is the photo URL from "membership_data" when one is stored,
 * otherwise the web-services URL. The member key comes from the "memberKey" entry of a separate
 * "login_data" preferences file. The JSON body carries the key, the module code and the record ID.
 * onPostExecute does nothing, so the text reaches callers only through AsyncTask.get().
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

public class TaskGetImages extends AsyncTask<String, Void, String> {

    private  String authResult;
    Context context;
    private String asset_id;
    private String sModule;
    private String member_key;
    private String module_code;

    /**
     * The module_code argument is kept in sModule; asset_id becomes the so_wo_id field of the
     * request.
     */
    public TaskGetImages(Context mContext, String asset_id, String module_code) {
        this.context = mContext;
        this.asset_id=asset_id;
        this.sModule=module_code;
    }

    @Override
    protected String doInBackground(String... params) {
        authResult="";
        String id = asset_id;
        String module = sModule;

        SharedPreferences membership = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String sWebUrl = membership.getString("member_url_web_services", null);
        String sPhotoUrl = membership.getString("member_url_photo", "");
        // An absent or empty photo URL (default "") falls back to the web-services URL. Any
        // non-empty photo URL replaces it for this call.
        if (!"".equals(sPhotoUrl)) {
            sWebUrl = sPhotoUrl;
        }
        String member_key  ="";
        // This key comes from "login_data"/"memberKey", not from the
        // "membership_data"/"member_key" entry the other requests in this package read.
        member_key = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberKey", null);

        String url_select = sWebUrl +"hwServices/CISService.svc/GetImages";
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        nameValuePairs.add(new BasicNameValuePair("module", module));
        nameValuePairs.add(new BasicNameValuePair("so_wo_id", id));

        HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);

        JSONObject loginDetails = new JSONObject();
        try {
            HttpPost httpPost = new HttpPost(url_select);

            // Builds {"member_key":...,"module":...,"so_wo_id":...}; a null value drops its key
            // from the JSON.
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
                authResult = RestClient.convertStreamToString(resEntity.getContent());
            }

        } catch (JSONException | IOException e) {
        }

        // "" when the POST or JSON build throws or the response has no body; otherwise the body
        // text.
        return authResult;
    }

    /**
     * Left empty: results are not pushed to any listener from here.
     */
    @Override
    protected void onPostExecute(String results) {
    }

    @Override
    protected void onPreExecute() {}

    public interface GetJSONListener {
        public void onRemoteCallComplete(String jsonFromNet);
    }



}
