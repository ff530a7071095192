package com.zalvovik.upperarlington311.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.zalvovik.upperarlington311.tasks.UploadPhotoTask_b;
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uploads one photo to the member's WSUploadForm.aspx with the same form as UploadPhotoTask_b
 * (the image reduced, turned upright, JPEG 90, Base64 in image_data), on the calling thread.
 */
public class ImageUploader {

	private static final Pattern URL_IN_REPLY = Pattern.compile("https?://\\S+");

	/**
	 * Returns the URL of the stored image that a successful reply names, or null when the reply
	 * reports no success or names no URL. serviceType, title and comment are not part of the
	 * upload form and are not sent. Throws FileNotFoundException when the file cannot be decoded.
	 */
	public static URL upload(Context context, String path, String serviceType, String title, String comment,
			String module, String recId) throws IOException {
		Bitmap bitmap = UploadPhotoTask_b.resizeBitMapImage1(path, 1000, 800);
		if (bitmap == null) {
			throw new FileNotFoundException(path);
		}
		bitmap = ImageProcessor.rotateImage(path, bitmap);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		bitmap.recycle();

		SharedPreferences membership = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		String sWebUrl = membership.getString("member_url_web_services", null);
		String sPhotoUrl = membership.getString("member_url_photo", "");
		if (!"".equals(sPhotoUrl)) {
			sWebUrl = sPhotoUrl;
		}
		String sMemberKey = membership.getString("member_key", null);
		if ("".equals(module) || module == null) {
			module = "CM";
		}
		if (recId == null) {
			recId = "";
		}
		String fileName = new File(path).getName();
		String postReceiverUrl = sWebUrl + RestClient.UPLOAD_URL + "/?memberkey=" + URLEncoder.encode(String.valueOf(sMemberKey), "utf-8")
				+ "&empcode=INTERNET_USER&type=" + URLEncoder.encode(module, "utf-8") + "&id=" + URLEncoder.encode(recId, "utf-8")
				+ "&filename=" + URLEncoder.encode(fileName, "utf-8");

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("image_data", Base64.encodeBytes(baos.toByteArray())));
		nameValuePairs.add(new BasicNameValuePair("FileName", fileName));
		nameValuePairs.add(new BasicNameValuePair("memberkey", sMemberKey));
		nameValuePairs.add(new BasicNameValuePair("empcode", "INTERNET_USER"));
		nameValuePairs.add(new BasicNameValuePair("modulecode", module));
		nameValuePairs.add(new BasicNameValuePair("recid", recId));

		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
		HttpPost httpPost = new HttpPost(postReceiverUrl);
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse response = httpClient.execute(httpPost);
		HttpEntity resEntity = response.getEntity();
		if (resEntity == null) {
			return null;
		}
		String reply = RestClient.convertStreamToString(resEntity.getContent());
		Matcher matcher = URL_IN_REPLY.matcher(reply);
		if (!reply.toLowerCase().contains("success") || !matcher.find()) {
			return null;
		}
		return new URL(matcher.group());
	}
}
