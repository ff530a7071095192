/*
 * Asks the GetTaskByServiceTypeCRM service for the tasks of one service type by posting the member
 * key from the "membership_data" preferences and the service type id given to the constructor. The
 * raw reply is delivered to a FragmentCallback on the UI thread. Network, protocol and JSON
 * failures are swallowed, and the task then returns an empty string.
 */
package com.zalvovik.upperarlington311.tasks;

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

public class GetRequestTasks extends AsyncTask<String, Void, String>
{
    Context context;
    private FragmentCallback mFragmentCallback;
    private String authResult;
    private String _service_type_id;

    public GetRequestTasks(Context context, String service_type_id, FragmentCallback tFragmentCallback) {
        super();
        this.context = context;
        this.mFragmentCallback = tFragmentCallback;
        this._service_type_id = service_type_id;
    }
    @Override
    protected void onPreExecute() {
    }
    @Override
    protected String doInBackground(String... params) {

        // authResult is set to "" before the request, so a failure returns empty text rather than
        // the field's initial null.
        authResult = "";
        SharedPreferences login_info = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String sWebUrl = login_info.getString("member_url_web_services", null);
        String memberKey = login_info.getString("member_key", null);
        // These pairs become the body {"member_key":...,"service_type_id":...}; a null member key,
        // when none is stored, leaves that key out.
        ArrayList<NameValuePair> namevaluepairs = new ArrayList();
        namevaluepairs.add(new BasicNameValuePair("member_key", memberKey));
        namevaluepairs.add(new BasicNameValuePair("service_type_id",_service_type_id));

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
        HttpResponse response1;
        JSONObject json = new JSONObject();

        try {
            // The stored base URL must end in a slash, because the path is appended with no
            // separator.
            HttpPost post = new HttpPost(sWebUrl + "hwServices/CISService.svc/GetTaskByServiceTypeCRM");
            for (NameValuePair nameValuePair : namevaluepairs) {
                json.put(nameValuePair.getName(),nameValuePair.getValue());
            }
            StringEntity se = new StringEntity(json.toString());
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            // The status code is ignored; whatever body the server sends becomes the result.
            response1 = client.execute(post);

            HttpEntity httpEntity = response1.getEntity();
            if (httpEntity != null) {
                InputStream is = httpEntity.getContent();
                authResult = RestClient.convertStreamToString(is);
            }

        } catch ( HttpResponseException e ) {

        } catch ( ClientProtocolException e ) {

        } catch ( JSONException e ) {

        } catch ( IOException e ) {

        }

        // Returns "" when no entity came back or any of the caught exceptions occurred.
        return authResult;
    }

    @Override
    protected void onPostExecute(String results) {
        // With a null callback, the fetched text is discarded.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(results);
        }
    }
    public static interface FragmentCallback {
        public void onTaskDone(String results);
    }
}
