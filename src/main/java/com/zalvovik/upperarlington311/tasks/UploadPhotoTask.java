/*
 * Uploads one photo to the member's upload form in the background and reports the server's reply
 * to a listener. doInBackground decodes the file at reduced size with resizeBitMapImage1, rotates
 * it by the orientation ImageProcessor reports, and re-encodes it as JPEG at quality 90. It then
 * Base64-encodes the bytes and posts them as a URL-encoded form with the file name, member key,
 * module code and record ID, and the key and ID also go in the URL query. Unlike the JSON tasks in
 * this package, failure returns null rather than "". The listener has to be set before the task
 * finishes.
 */
package com.zalvovik.upperarlington311.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.StrictMode;

import com.zalvovik.upperarlington311.upload.ImageProcessor;
import com.zalvovik.upperarlington311.util.Base64;
import com.zalvovik.upperarlington311.util.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class UploadPhotoTask extends AsyncTask<String, Void, String> {

    Context context;
    String sFileName, sModule, sJobID, sFinalFileName;

    /**
     * Called without a null check in onPostExecute, so it must be set through
     * setOnSelectedListener before the task completes; otherwise the UI thread gets a
     * NullPointerException.
     */
    OnUploadPhotoCompleted1 listener;

    public void setOnSelectedListener( OnUploadPhotoCompleted1 listener ){
        this.listener = listener;
    }

    public interface OnUploadPhotoCompleted1 {
        public void OnUploadPhotoCompleted1(String jsonFromNet);
    }

    /**
     * ssFileName is the local image path that is decoded; sfinalfilename is only sent as the
     * FileName form field.
     */
    public UploadPhotoTask(Context mContext, String ssFileName, String sfinalfilename, String ssModule, String ssJobID) {
        this.context = mContext;
        sFileName = ssFileName;
        sFinalFileName = sfinalfilename;
        sModule = ssModule;
        sJobID = ssJobID;
    }

    @Override
    protected String doInBackground(String... params) {
        String postReceiverUrl;
        // null, not "", is what comes back when any step below throws or the response has no body.
        String authResult = null;

        HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        JSONObject loginDetails = new JSONObject();

        try {
            SharedPreferences membership = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String sWebUrl = membership.getString("member_url_web_services", null);
            String sPhotoUrl = membership.getString("member_url_photo", "");

            // A non-empty photo URL replaces the web-services URL; the default "" keeps the
            // latter.
            if (!"".equals(sPhotoUrl)) {
                sWebUrl = sPhotoUrl;
            }

            String sMemberKey = membership.getString("member_key", null);
            String id = membership.getString("userName", null);
            // Example: with job ID "42" the query ends "&type=SO&id=42&filename=image001.jpg". The
            // filename in the URL stays fixed whatever sFinalFileName holds.
            postReceiverUrl = sWebUrl + "hwServices/WSUploadForm.aspx/?memberkey=" + sMemberKey + "&empcode=INTERNET_USER"
                    + "&type=SO&id=" + (sJobID == null ? "" : sJobID) + "&filename=image001.jpg";

            // apply rotation
            Bitmap mBitmap = resizeBitMapImage1(sFileName, 1000, 800);
            // The value goes to Matrix.postRotate, which takes degrees; 0 leaves the decoded image
            // unrotated.
            int mOrientation = ImageProcessor.getCameraPhotoOrientation(context, sFileName);
            Matrix mat = new Matrix();
            mat.postRotate(mOrientation);
            // true asks for filtering while transforming. Android may hand back mBitmap itself
            // when no change is needed, so recycling bitmap later can also free mBitmap.
            Bitmap bitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mat, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole JPEG is held in memory and then grows by about a third when Base64-encoded
            // below.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // convert base64
            nameValuePairs.add(new BasicNameValuePair("image_data", Base64.encodeBytes(baos.toByteArray())));

            // The module falls back to "CM" when empty or null. "".equals(null) is false, so
            // testing null second cannot throw.
            if ("".equals(sModule) || sModule == null) {
                sModule = "CM";
            }

            // A null job ID becomes ""; an empty one is left unchanged. The URL was built earlier
            // with the same "" for a null ID.
            if ("".equals(sJobID) || sJobID == null) {
                sJobID = "";
            }

            // toByteArray already copied the bytes out, so closing the stream and recycling the
            // bitmap here only frees memory before the upload.
            baos.flush();
            baos.close();
            bitmap.recycle();

            nameValuePairs.add(new BasicNameValuePair("FileName", sFinalFileName));
            nameValuePairs.add(new BasicNameValuePair("memberkey", sMemberKey));
            nameValuePairs.add(new BasicNameValuePair("empcode", "INTERNET_USER"));
            nameValuePairs.add(new BasicNameValuePair("modulecode", sModule));
            nameValuePairs.add(new BasicNameValuePair("recid", sJobID));

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpPost httpPost = new HttpPost(postReceiverUrl);
            // The pairs go out as application/x-www-form-urlencoded, so characters such as '+',
            // '/' and '=' in the Base64 text are percent-encoded again in the body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                authResult = RestClient.convertStreamToString(resEntity.getContent());
            }

        } catch (IOException | NullPointerException e) {
        }

        return authResult;
    }

    @Override
    protected void onPostExecute(String results) {
        listener.OnUploadPhotoCompleted1(results);
    }

    /**
     * Returns null if the file cannot be decoded; the upload then reports null.
     */
    public static Bitmap resizeBitMapImage1(String filePath, int targetWidth, int targetHeight) {
        Bitmap bitMapImage = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth/outHeight without allocating pixels; an
            // unreadable file leaves both at -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            double sampleSize = 0;
            // Picks the side further from its target, and a tie goes to height. Example: a
            // 4000x3000 image gives |3000-800|=2200 against |4000-1000|=3000, so width is used.
            Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math
                    .abs(options.outWidth - targetWidth);
            // Images under 819 pixels keep sampleSize 0. So does an unreadable file, since -1*-1*2
            // is 2.
            if (options.outHeight * options.outWidth * 2 >= 1638) {
                // round the size ratio down to a power of two
                sampleSize = scaleByHeight ? options.outHeight / targetHeight
                        : options.outWidth / targetWidth;
                // In the 4000-wide example, 4000/1000=4 gives 2^2=4, while a ratio of 3 gives 2. A
                // ratio of 0 (image smaller than target, integer division) gives log 0 =
                // -Infinity, and 2^-Infinity casts to 0.
                sampleSize = (int) Math.pow(2d,
                        Math.floor(Math.log(sampleSize) / Math.log(2d)));
            }

            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[128];
            while (true) {
                try {
                    // BitmapFactory treats any inSampleSize of 1 or less as 1, so 0 decodes at
                    // full size; 4 decodes 4000x3000 as 1000x750.
                    options.inSampleSize = (int) sampleSize;
                    bitMapImage = BitmapFactory.decodeFile(filePath, options);

                    // Any return, even null for an unreadable file, ends the loop; only a thrown
                    // Exception retries, with the sample size doubled.
                    break;
                } catch (Exception ex) {
                    try {
                        sampleSize = sampleSize * 2;
                    } catch (Exception ex1) {
                    }
                }
            }
        } catch (Exception ex) {
        }
        return bitMapImage;
    }

    @Override
    protected void onPreExecute() {}
}
