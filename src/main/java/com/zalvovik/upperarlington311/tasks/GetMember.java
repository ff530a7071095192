/*
 * Sends a member key and a member code as a JSON POST to a fixed DoesTownslistExist service on a
 * background thread, then hands the raw response body to a FragmentCallback. doInBackground builds
 * and sends the request, and onPostExecute passes the result on from the UI thread. Every network
 * or JSON failure caught in doInBackground produces an empty string instead of an error, and like
 * any AsyncTask an instance can be executed only once.
 */
package com.zalvovik.upperarlington311.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMember extends AsyncTask<String, Void, String>
{
    private static final String TAG = "";
    Context context;
    private FragmentCallback mFragmentCallback;
    private String authResult;
    private String _MEMBERKEY;
    private String MEMBERCODE;

    private String _service_type_id;

    /**
     * The key and code are sent as given; a null callback is allowed, and the result is then
     * simply dropped.
     */
    public GetMember(Context context, String MEMBERKEY, String MEMBERCODE, FragmentCallback tFragmentCallback) {
        super();
        this.context = context;
        this.mFragmentCallback = tFragmentCallback;
        this._MEMBERKEY = MEMBERKEY;
        this.MEMBERCODE = MEMBERCODE;
    }
    @Override
    protected void onPreExecute() {
    }
    @Override
    protected String doInBackground(String... params) {
        String response = "";
        authResult = "";
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("member_key",_MEMBERKEY));
        postParameters.add(new BasicNameValuePair("member_code",MEMBERCODE));
        HttpClient client = new DefaultHttpClient();
        // Only the connection timeout is set, at 15000 ms; reading the response after connecting
        // has no limit set here.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
        HttpResponse response1;
        JSONObject json = new JSONObject();

        try{
            String url = "https://services.example/HWServices/CISService.svc/DoesTownslistExist";
            HttpPost post = new HttpPost(url);
            // The pairs become a body of the form {"member_key":...,"member_code":...}; a null
            // value removes the key instead of sending a JSON null.
            for ( NameValuePair nameValuePair : postParameters ) {
                json.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            StringEntity se = new StringEntity(json.toString());
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            // execute returns normally for any HTTP status, so an error page body comes back just
            // like a success body; HttpResponseException and ClientProtocolException are
            // subclasses of IOException, which is why they are caught ahead of it.
            response1 = client.execute(post);
            HttpEntity httpEntity = response1.getEntity();
            if (httpEntity != null) {
                InputStream is = httpEntity.getContent();
                response = RestClient.convertStreamToString(is);
            }
        } catch ( HttpResponseException e ) {
            /* Sever response was a failure */
        } catch ( ClientProtocolException e ) {
            /* TODO: log this HTTP protocol error */
        } catch ( JSONException e ) {
            /* Response text not in JSON format */
            Log.e(TAG, "JSON: " + e.toString());
        } catch ( UnsupportedEncodingException e ) {
            /* Should never happen */
        } catch ( IOException e ) {
            Log.e(TAG, "Http: " + e.toString());
        }
        // The result stays "" when no entity came back or when any exception above was caught.
        return response;
    }

    @Override
    protected void onPostExecute(String results) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(results);
        }
    }
    public static interface FragmentCallback {
        public void onTaskDone(String results);
    }
}
