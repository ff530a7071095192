/*
 * Groups the app's server endpoint paths, two JSON POST helpers and two screenshot helpers behind
 * one eagerly created singleton. sendJson and getMemberData each turn name/value pairs into a JSON
 * object and POST it with a 15-second connection timeout. They read the reply into a string
 * through convertStreamToString and return null when no body arrives or a caught error occurs.
 * getMemberData also leaves its reply in the static authResult. The screenshot methods copy the
 * window's drawing cache to a bitmap, save it as a JPEG on external storage and ask the media
 * scanner to index it.
 */
package com.zalvovik.upperarlington311;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalvovik.upperarlington311.util.Results;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class RestClient
{
	Context mContext;

	/**
	 * These two include scheme and host, so unlike the relative paths below they need no base
	 * prefix.
	 */
	public static final String MEMBERSHIP_URL = "https://api-host.example/hwServices/CISService.svc/MobileRegistration";
	public static final String REQUEST_LOGIN = "https://api-host.example/hwServices/CISService.svc/RegisterRequestDemo";
	/**
	 * Relative service paths without scheme or host; they must be appended to a base address, the
	 * way getMemberData builds its MemberData address.
	 */
	public static final String LOGIN_URL = "hwServices/CISService.svc/LoginDetail";
	public static final String REGISTRATION_URL = "hwServices/CISService.svc/RegistrationDetail";
	public static final String REGISTER_PROPERTYOWNER = "hwServices/CISService.svc/RegisterPropertyOwner";
	/**
	 * Static and shared by all callers: getMemberData resets it to null on entry and then stores
	 * the response body, so it reflects only the most recent call.
	 */
	public static String authResult;

	/**
	 * Created eagerly when the class loads; with the private constructor below this is the only
	 * instance, and getInstance returns it.
	 */
	private static RestClient instance = new RestClient();

	public static RestClient getInstance() {
		return instance;
	}

	private RestClient()
	{
	}

	/**
	 * Checks if is online.
	 *
	 * @param ctx the ctx
	 * @return true, if is online
	 */
	public static boolean isOnline(Context ctx) {
		// Returns false when there is no active network; a network that is still connecting counts
		// as online.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// test for connection
		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	/*Sending JSON to the server using HttpPost*/
	public String sendJson(final ArrayList<NameValuePair> nameValuePairs, String wsURL) {

		// Each pair becomes a string property of one JSON object, and a repeated name keeps the
		// last value: pairs (id,1) and (id,2) send {"id":"2"}. The body is sent as UTF-8 with JSON
		// Accept and Content-type headers. result stays null when the response has no entity or
		// any caught exception occurs, so callers must treat null as failure.
		String result = null;
		HttpClient httpclient = new DefaultHttpClient();

		// Only the connection timeout of 15000 ms is set; this method sets no read timeout.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);

		Results response = new Results();

		JSONObject jo = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(wsURL);
			for (NameValuePair nameValuePair : nameValuePairs) {
				jo.put(nameValuePair.getName(), nameValuePair.getValue());
			}
			StringEntity se = new StringEntity(jo.toString(), "UTF-8");
			httppost.setEntity(se);
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			// execute blocks until the server answers; on Android a network call on the main
			// thread throws, so this method must run on a background thread.
			HttpResponse httpresponse = httpclient.execute(httppost);
			HttpEntity httpEntity = httpresponse.getEntity();
			if (httpEntity != null)
			{
				InputStream is = httpEntity.getContent();
				// convertStreamToString also closes the content stream.
				result = (convertStreamToString(is));
				Log.i("Read from server", result);
			}
		} catch (JSONException e) {
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return  result;
	}
	/**
	 * Reads line by line and appends a newline after each, so line endings become \n and a
	 * trailing one is added: "a\r\nb" yields "a\nb\n". Decoding uses the platform default charset.
	 * The stream is closed in finally even on error, and a read failure returns whatever was read
	 * before it.
	 */
	public static String convertStreamToString(java.io.InputStream is)
	{


		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();


		try {
			for (String line = null; ((line = reader.readLine()) != null);) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Tag for the Log.e calls in getMemberData.
	 */
	public static final String TAG = "ZalvoVik";
	public static final String IMAGE_INFO_URL = "http://test-host.example" + "/hwServices/CISService.svc/FileUploadInfoAndroid";
	public static final String UPLOAD_URL = "hwServices/WSUploadForm.aspx";
	public static final String UPLOAD_URL_TEST = "http://10.0.2.2:2793/FileStreamUpload.aspx";
	public static final String PREFS_NAME = "zalvovik_prefs";
	/**
	 * Request codes; the four values are distinct, so results can be told apart.
	 */
	public static final int UPLOAD_FROM_CAMERA = 3;
	public static final int UPLOAD_FROM_GALLERY = 2;
	public static final int SELECT_FROM_GALLERY = 4;
	public static final int CAMERA_PIC_REQUEST = 1;
	public static final String OUTPUT_DIR =     "hipermage";
	public static final String OUTPUT_FILE =    "hipermage";
	public static final String OUTPUT_FILE_PROCESSED = "hipermage_processed.jpg";
	public static final int IMAGE_WIDTH = 612;
	public static final int IMAGE_HEIGHT = 612;
	public static final int IMAGE_BORDER = 24;
	public static final int IMAGE_JPEG_COMPRESSION_QUALITY = 75;
	public static final int IMAGE_CORNER_RADIUS = 35;


	/**
	 * Posts member_key and member_request as a JSON object to wsURL plus the MemberData path.
	 * wsURL is prefixed with no separator added, so it must end in a slash. Timeout and headers
	 * match sendJson.
	 */
	public static String getMemberData(String member_key,String member_request,String wsURL)
	{


		ArrayList<NameValuePair> nameValuePairs_MemberData = new ArrayList<NameValuePair>();
		nameValuePairs_MemberData.add(new BasicNameValuePair("member_key", member_key));
		nameValuePairs_MemberData.add(new BasicNameValuePair("member_request", member_request));



		// Reset first, so a failed call returns null instead of the previous call's body.
		authResult = null;
		HttpClient httpclient = new DefaultHttpClient();

		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);

		JSONObject jo = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(wsURL + "hwServices/CISService.svc/MemberData");

			for (NameValuePair nameValuePair : nameValuePairs_MemberData) {
				jo.put(nameValuePair.getName(), nameValuePair.getValue());
			}

			StringEntity se = new StringEntity(jo.toString(), "UTF-8");
			httppost.setEntity(se);
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");

			HttpResponse httpresponse = httpclient.execute(httppost);
			HttpEntity httpEntity = httpresponse.getEntity();
			if (httpEntity != null)
			{
				InputStream is = httpEntity.getContent();
				authResult = (convertStreamToString(is));
				Log.i("Read from server", authResult);
				return authResult;
			}



		} catch (JSONException e) {

			// Only JSON and I/O errors are logged; encoding and protocol errors pass silently.
			Log.e(TAG, "JSON parse error: "+e.toString());



		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			Log.e(TAG, "HttpPost error: "+e.toString());
		}
		// Reached after any caught exception or a response with no entity, when authResult is
		// still null.
		return authResult;
	}

	/**
	 * Saves to a fixed folder under the external storage root, named filename plus .jpg. The decor
	 * view's drawing cache is enabled and built so the whole window is captured. It is then copied
	 * into a new bitmap before the cache is turned off again.
	 */
	public static Bitmap takeScreenShot_a(Activity activity, String filename)
	{
		String sRoot = Environment.getExternalStorageDirectory().toString();
		File dir = new File(sRoot, "/appname/media/ZalvoVik Assets/");
		if (!dir.isDirectory()) {
			// mkdirs also creates missing parents; its result is not checked, so a failure
			// surfaces only as an IOException when the file is written.
			dir.mkdirs();
		}
		File imageFile = new File(dir, filename + ".jpg");
		String sImagePath = imageFile.getAbsolutePath();

		View rootView = activity.getWindow().getDecorView();
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache(true);
		Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
		rootView.setDrawingCacheEnabled(false);

		if (bitmap != null) {
			try {
				imageFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(imageFile);
				// JPEG quality 90; the toast appears only when writing finishes without an
				// exception.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
				Toast.makeText(activity, "Screenshot Taken Successfully", Toast.LENGTH_SHORT).show();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The scan is requested even if writing failed, and its completion callback does nothing;
		// the bitmap is returned whether or not it was saved.
		MediaScannerConnection.scanFile(activity, new String[]{sImagePath}, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
					}
				});
		return bitmap;
	}

	/**
	 * Same capture and save as takeScreenShot_a, but the file is the full path mPath supplied by
	 * the caller. The fixed folder is still created, yet createNewFile needs mPath's own parent
	 * directory to exist.
	 */
	public static Bitmap takeScreenShot(Activity activity, String mPath)
	{
		String sRoot = Environment.getExternalStorageDirectory().toString();
		File dir = new File(sRoot, "/appname/media/app images/");
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}

		View rootView = activity.getWindow().getDecorView();
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache(true);
		Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
		rootView.setDrawingCacheEnabled(false);

		File imageFile = new File(mPath);
		if (bitmap != null) {
			try {
				imageFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
				Toast.makeText(activity, "Screenshot Taken Successfully", Toast.LENGTH_SHORT).show();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		MediaScannerConnection.scanFile(activity,
				new String[]{imageFile.getAbsolutePath()}, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
					}
				});
		return bitmap;
	}


	/**
	 * MEMBER_DATA matches the path getMemberData appends itself; these, like the paths above, need
	 * a base address in front.
	 */
	public static final String MEMBER_DATA = "hwServices/CISService.svc/MemberData";
	public static final String MEMBER_DATA_A = "hwServices/CISService.svc/MemberDataA";
	public static final String MEMBER_DATA_CSR = "hwServices/CISService.svc/updateCSRMemberData";

    // Work Order Features
    public static final String GET_WORK_ORDERS = "hwServices/CISService.svc/GetWorkOrders";
    public static final String GET_WORK_ORDER_DETAIL = "hwServices/CISService.svc/GetWorkOrderDetail";
    public static final String SEARCH_WORK_HISTORY = "hwServices/CISService.svc/SearchWorkHistory";
    public static final String GET_SERVICE_TYPE_TASKS = "hwServices/CISService.svc/GetTaskByServiceType";
    public static final String CREATE_WORK_ORDER = "hwServices/CISService.svc/CreateWorkOrder";
    public static final String ADD_TASK_TO_WORK_ORDER = "hwServices/CISService.svc/AddTaskToWorkOrder";
    public static final String TAG_ASSETS = "hwServices/CISService.svc/TagAssets";
    public static final String GET_ASSETS = "hwServices/CISService.svc/GetAssets";
    public static final String GET_ASSETS_PAVEMENT = "hwServices/CISService.svc/GetPavementAssets";
    public static final String GET_ASSET_CLASS = "hwServices/CISService.svc/GetAssetClass";
    public static final String VERIFY_WORK_ACCESS = "hwServices/CISService.svc/VerifyAsset";
    public static final String CHECK_WORK_ORDER_ACCESS = "hwServices/CISService.svc/CheckWorkOrderAccess";
    public static final String SAVE_SORT_ORDER_LIST = "hwServices/CISService.svc/SaveSortOrderList";

    // Work Order Details Features
    public static final String UPDATE_WORK_ORDER_DETAIL = "hwServices/CISService.svc/UpdateWorkOrderDetail";
    public static final String GET_NAMEPLATEDATA = "hwServices/CISService.svc/GetNamePlateData";
    public static final String GET_ASSET_CONDIIONS = "hwServices/CISService.svc/GetAssetConditions";
    public static final String GET_ODOMETER_READING = "hwServices/CISService.svc/GetOdometerReading";


    public static final String SAVE_ODOMETER_READING = "hwServices/CISService.svc/SaveOdometerReading";
    public static final String SAVE_NAMEPLATEDATA = "hwServices/CISService.svc/SaveNamePlateData";
    public static final String SAVE_JSA = "hwServices/CISService.svc/SaveJSA";
    public static final String SAVE_CONDITIONS_LIST = "hwServices/CISService.svc/SaveConditionsList";
    public static final String SAVE_ASSET_CONDITION = "hwServices/CISService.svc/saveConditionsByAssetList";
    public static final String SAVE_ASSET_CONDITION_PAVEMENT = "hwServices/CISService.svc/saveConditionsByAssetListPavement";
    public static final String GET_INSPECTION_RESPONSES = "hwServices/CISService.svc/getInspectionResponses";
    public static final String GET_INSPECTION_QUESTIONS = "hwServices/CISService.svc/getInspectionQuestions";
    public static final String GET_INSPECTIONS = "hwServices/CISService.svc/getInspections";
    public static final String DOES_INSPECTION_EXIST = "hwServices/CISService.svc/DoesInspectionExist";
    public static final String DELETE_VALUES = "hwServices/CISService.svc/DeleteValues";
    public static final String SAVE_INSPECTION_RESULTS_PAVEMENT = "hwServices/CISService.svc/saveInspectionResultsPavement";
    public static final String SAVE_INSPECTION_RESULTS = "hwServices/CISService.svc/saveInspectionResults";
    public static final String SAVE_STATUS = "hwServices/CISService.svc/SaveStatusLog";
    public static final String GET_PARTS = "hwServices/CISService.svc/GetParts";
    public static final String GET_LAST_INSPECTED_DATE = "hwServices/CISService.svc/LastInspectedDate";
    public static final String GET_OVERALL_ASSET_RATING = "hwServices/CISService.svc/GetOverallAssetConditionRating";

    public static final String GPSURL = "hwServices/CISService.svc/GPSTracker";
    public static final String GET_SYSTEM_CONFIG = "hwServices/CISService.svc/GetSystemConfig";
    public static final String GET_MESSAGES = "hwServices/CISService.svc/GetMessages";
    public static final String GET_USER_PROFILE = "hwServices/CISService.svc/UserDefaultValues";
    public static final String UPDATE_DEVICE_ID = "hwServices/CISService.svc/UpdateZalvoVikCitizenDeviceID";
    public static final String POST_PARTS = "hwServices/CISService.svc/AddPartsToWorkOrder";
    public static final String POST_LABOR_REALTIME = "hwServices/CISService.svc/AddLaborToWorkOrderRealtime";
    public static final String POST_PARTS_BARCODE_SCAN = "hwServices/CISService.svc/AddPartsToWorkOrderBarcodeScan";
    public static final String SEND_MESSAGES = "hwServices/CISService.svc/SendMessages";
    public static final String GET_ASSIGNED_PARTS = "hwServices/CISService.svc/GetAssignedParts";
    public static final String SAVE_IMG_FILENAME = "hwServices/CISService.svc/SaveImageFilename";
    public static final String JOB_COST_SUMMARY = "hwServices/CISService.svc/JobCostSummary";
    public static final String GET_GIS_SETUP = "hwServices/CISService.svc/GetGISSetup";
    public static final String GET_GIS_ASSET_QUERY = "hwServices/CISService.svc/GetGISAssetQuery";
    public static final String GET_FEATURE_LAYERS = "hwServices/CISService.svc/GetGISLayers";
    public static final String CREATE_SERVICE_REQUEST = "hwServices/CISService.svc/ServiceRequest";
    public static final String GET_IMAGES = "hwServices/CISService.svc/GetImages";
    public static final String MAP_DATA = "hwServices/CISService.svc/MapData";

    public static final String UPDATE_ASSET_STATUS = "hwServices/CISService.svc/UpdateAssetStatus";



}
