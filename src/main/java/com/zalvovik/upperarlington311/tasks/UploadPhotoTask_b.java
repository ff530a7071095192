/*
 * Uploads a photo file to the member's upload form in the background. It works like
 * UploadPhotoTask but takes a File, rotates through ImageProcessor.rotateImage and reports through
 * a GetPhotoUploadDone callback given to the constructor. doInBackground decodes the file at
 * reduced size, rotates it, JPEG-encodes it at quality 90, and posts the Base64 bytes as a
 * URL-encoded form with the file name, member key, module and record ID. The reply text is
 * returned, or null if any step throws or no body comes back. A null callback simply drops the
 * result.
 */
package com.zalvovik.upperarlington311.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class UploadPhotoTask_b extends AsyncTask<String, Void, String> {

    Context context;
    File fileName;
    String sFileName, sModule, sJobID, sFinalFileName;
    private GetPhotoUploadDone mFragmentCallback;

    /**
     * The image read is files; sfinalfilename only fills the FileName form field.
     */
    public UploadPhotoTask_b(Context mContext, File files, String ssFileName, String sfinalfilename, String ssModule, String ssJobID, GetPhotoUploadDone tFragmentCallback) {
        this.context = mContext;
        sFileName = ssFileName;
        sFinalFileName = sfinalfilename;
        sModule = ssModule;
        sJobID = ssJobID;
        this.mFragmentCallback = tFragmentCallback;
        fileName = files;
    }

    @Override
    protected String doInBackground(String... params) {
        String postReceiverUrl;
        // Left null when any step throws or the response has no body, and that null is passed to
        // onPhotoUploadDone.
        String authResult = null;

        HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        JSONObject loginDetails = new JSONObject();

        try {
            SharedPreferences membership = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String sWebUrl = membership.getString("member_url_web_services", null);
            String sPhotoUrl = membership.getString("member_url_photo", "");

            // A stored non-empty photo URL takes the place of the web-services URL for this
            // upload.
            if (!"".equals(sPhotoUrl)) {
                sWebUrl = sPhotoUrl;
            }

            String sMemberKey = membership.getString("member_key", null);
            String id = membership.getString("userName", null);

            // A null job ID becomes an empty id, e.g. "&type=SO&id=&filename=image001.jpg"; the
            // URL filename is fixed regardless of sFinalFileName.
            postReceiverUrl = sWebUrl + "hwServices/WSUploadForm.aspx/?memberkey=" + sMemberKey + "&empcode=INTERNET_USER"
                    + "&type=SO&id=" + (sJobID == null ? "" : sJobID) + "&filename=image001.jpg";

            // apply rotation
            Bitmap mBitmap =
                     resizeBitMapImage1(fileName.getAbsolutePath(), 1000, 800);
            // rotateImage receives the same path that was just decoded. A null File would already
            // have thrown at the decode call, ending in a null result through the outer catch.
            Bitmap bitmap = ImageProcessor.rotateImage(fileName.getAbsolutePath(), mBitmap);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 90 JPEG held fully in memory; the Base64 text built from it is about a third
            // larger.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // convert base64
            nameValuePairs.add(new BasicNameValuePair("image_data", Base64.encodeBytes(baos.toByteArray())));

            // The module defaults to "CM"; a null job ID becomes "", the same value the URL was
            // built with.
            if ("".equals(sModule) || sModule == null) {
                sModule = "CM";
            }

            if ("".equals(sJobID) || sJobID == null) {
                sJobID = "";
            }

            // The bytes were copied out by toByteArray above, so releasing the stream and bitmap
            // here only frees memory before posting.
            baos.flush();
            baos.close();
            bitmap.recycle();

            nameValuePairs.add(new BasicNameValuePair("FileName", sFinalFileName));

            nameValuePairs.add(new BasicNameValuePair("memberkey", sMemberKey));
            nameValuePairs.add(new BasicNameValuePair("empcode", "INTERNET_USER"));
            nameValuePairs.add(new BasicNameValuePair("modulecode", sModule));
            nameValuePairs.add(new BasicNameValuePair("recid", sJobID));

            // The inner catch absorbs IOException from building the form entity or sending the
            // POST. Only image and preparation failures reach the outer catch, and both leave
            // authResult null.
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
                HttpPost httpPost = new HttpPost(postReceiverUrl);
                // Form-url-encoding percent-encodes the Base64 text's '+', '/' and '=' once more
                // in the body.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    authResult = RestClient.convertStreamToString(resEntity.getContent());
                }

            } catch (IOException e) {
            }

        } catch (IOException | NullPointerException e) {
        }

        return authResult;
    }

    @Override
    protected void onPostExecute(String results) {
        // Without a callback the upload reply is silently dropped.
        if (null != mFragmentCallback) {
            mFragmentCallback.onPhotoUploadDone(results);
        }
    }

    public static Bitmap resizeBitMapImage1(String filePath, int targetWidth, int targetHeight) {
        Bitmap bitMapImage = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decode: fills outWidth/outHeight, or -1 for each if the file cannot be
            // read.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            double sampleSize = 0;
            // Example: 3264x2448 gives |2448-800|=1648 against |3264-1000|=2264, so the width
            // ratio is used; equal gaps would pick height.
            Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math
                    .abs(options.outWidth - targetWidth);
            // Below 819 pixels (or -1x-1 from an unreadable file) sampleSize stays 0, which
            // decodes at full size.
            if (options.outHeight * options.outWidth * 2 >= 1638) {
                // round the size ratio down to a power of two
                sampleSize = scaleByHeight ? options.outHeight / targetHeight
                        : options.outWidth / targetWidth;
                // For 3264 wide: 3264/1000=3 by integer division, floor(log2 3)=1, so sampleSize
                // becomes 2. A ratio of 0 ends as 2^-Infinity, cast to 0.
                sampleSize = (int) Math.pow(2d,
                        Math.floor(Math.log(sampleSize) / Math.log(2d)));
            }

            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[128];
            while (true) {
                try {
                    // A sample size of 2 decodes 3264x2448 as 1632x1224; values of 1 or less mean
                    // no subsampling.
                    options.inSampleSize = (int) sampleSize;
                    bitMapImage = BitmapFactory.decodeFile(filePath, options);
                    // Any completed decode, even one returning null, leaves the loop; only a
                    // thrown Exception doubles the sample size and tries again.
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
    protected void onPreExecute() {
    }

    public interface GetPhotoUploadDone {
        public void onPhotoUploadDone(String results);
    }
}
