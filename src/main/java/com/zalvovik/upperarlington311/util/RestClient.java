/*
 * Shared helpers for the app's server and screen work: fixed request codes, web-service path
 * fragments and image sizes, a connectivity check, a blocking JSON POST, stream-to-text reading,
 * and screenshot capture to JPEG. Both POST paths turn name/value pairs into one flat JSON object,
 * send it with JSON headers, and hand the response body to convertStreamToString. The membership
 * task does that POST on a background thread while a progress dialog shows, and leaves the reply
 * in the static authResult for any caller to read. The inner task is non-static, so it is created
 * through the single instance, for example getInstance().new getMemberShipDataSync(context).
 */
package com.zalvovik.upperarlington311.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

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

/**
 * Silences warnings for the deprecated HttpClient, cookie-sync and drawing-cache APIs used below.
 */
@SuppressWarnings("deprecation")
public final class RestClient {

	/**
	 * Created eagerly when the class loads; with the private constructor it is the only instance,
	 * and it is needed to build the inner task.
	 */
	private static RestClient instance = new RestClient();

	public final static String PREFS_NAME = "zalvovik_prefs";

	public final static String TAG = "ZalvoVik";
	Context mContext;
	/**
	 * These four codes are distinct (1 to 4), so a handler can tell them apart.
	 */
	public static final int UPLOAD_FROM_GALLERY = 2;
	public static final int UPLOAD_FROM_CAMERA = 3;
	public static final int SELECT_FROM_GALLERY = 4;
	public static final int CAMERA_PIC_REQUEST = 1;

	public final static String OUTPUT_DIR = "hipermage";
	public final static String OUTPUT_FILE = "hipermage";
	public final static String OUTPUT_FILE_PROCESSED = "hipermage_processed.jpg";
	


	/**
	 * Most endpoints are relative fragments with no leading slash, joined by plain concatenation,
	 * so the base URL must end with "/". The few values that start with a scheme are complete
	 * URLs.
	 */
	public final static String LOGIN_URL = "hwServices/CISService.svc/LoginDetail";
	public final static String REGISTRATION_URL = "hwServices/CISService.svc/RegistrationDetail";
	public final static String UPLOAD_URL = "hwServices/WSUploadForm.aspx";
	public final static String UPLOAD_URL_TEST = "http://10.0.2.2:2793/FileStreamUpload.aspx";
	public final static String IMAGE_INFO_URL = "http://uploads.example/hwServices/CISService.svc/FileUploadInfoAndroid";
	public final static String UPDATE_DEVICE_ID = "hwServices/CISService.svc/UpdateZalvoVikCitizenDeviceID";
	public final static String DOES_TOWNSHIP_EXIST = "https://services.example/HWServices/CISService.svc/DoesTownslistExist";
	public final static String MEMBERSHIP_URL = "https://services.example/hwServices/CISService.svc/MobileRegistration";
	public final static String SEARCH_WORK_HISTORY = "hwServices/CISService.svc/SearchWorkHistory";
	public final static String GET_SERVICE_TYPE_TASKS = "hwServices/CISService.svc/GetTaskByServiceType";
	public final static String CREATE_SERVICE_REQUEST = "hwServices/CISService.svc/ServiceRequest";
	public final static String HOST_GET_REQUEST_TASKS = "hwServices/CISService.svc/GetTaskByServiceType";
	public final static String HOST_GET_REQUEST_TASKS_CRM = "hwServices/CISService.svc/GetTaskByServiceTypeCRM";

	public final static String HOST_GET_SERVICE_TYPES = "hwServices/CISService.svc/GetServiceTypes";
	public final static String MEMBER_DATA_A = "hwServices/CISService.svc/MemberDataA";
	public final static String MEMBER_DATA = "hwServices/CISService.svc/MemberData";
	public final static String MEMBER_DATA_CSR = "hwServices/CISService.svc/updateCSRMemberData";
	public final static String REGISTER_PROPERTYOWNER = "hwServices/CISService.svc/RegisterPropertyOwner";
	public final static String UPDATE_LOCATES = "hwServices/CISService.svc/UpdateLocates";
	public final static String GET_LOCATE_DETAIL = "hwServices/CISService.svc/GetLocateDetail";
	public final static String GET_USER_FEATURE_ACCESS = "hwServices/CISService.svc/GetUserFeatureAccess";
	public final static String MANUALLY_CLOSE_TICKET = "hwServices/CISService.svc/ManuallyCloseTicket";

	public final static String GET_IMAGES = "hwServices/CISService.svc/GetImages";
	public final static String SAVE_IMG_FILENAME = "hwServices/CISService.svc/SaveImageFilename";

	public final static String MAP_DATA = "hwServices/CISService.svc/MapData";
	public final static String UPDATE_WORK_ORDER_DETAIL = "hwServices/CISService.svc/UpdateWorkOrderDetail";
	public final static String UPDATE_WORK_ORDER_DETAIL_A = "hwServices/CISService.svc/UpdateWorkOrderDetail_a";
	public final static String GET_WORK_ORDER_DETAIL = "hwServices/CISService.svc/GetWorkOrderDetail";
	public final static String GET_ASSIGNED_PARTS = "hwServices/CISService.svc/GetAssignedParts";
	public final static String GET_PARTS = "hwServices/CISService.svc/GetParts";
	public final static String POST_PARTS = "hwServices/CISService.svc/AddPartsToWorkOrder";
	public final static String SAVE_STATUS = "hwServices/CISService.svc/SaveStatusLog";
	public final static String SAVE_SORT_ORDER_LIST = "hwServices/CISService.svc/SaveSortOrderList";
	public final static String GET_ASSETS = "hwServices/CISService.svc/GetAssets";
	public final static String VERIFY_WORK_ACCESS = "hwServices/CISService.svc/VerifyAsset";
	public final static String CHECK_WORK_ORDER_ACCESS = "hwServices/CISService.svc/CheckWorkOrderAccess";
	public final static String GET_ASSET_CLASS = "hwServices/CISService.svc/GetAssetClass";
	public final static String CHECK_LOCATE_ADDITIONAL_SERVICES = "hwServices/CISService.svc/CheckLocateAdditionalServices";
	public final static String GPSURL = "hwServices/CISService.svc/GPSTracker";
	public final static String SAVE_NAMEPLATEDATA = "hwServices/CISService.svc/SaveNamePlateData";
	public final static String GET_NAMEPLATEDATA = "hwServices/CISService.svc/GetNamePlateData";
	public final static String GET_FEATURE_LAYERS = "hwServices/CISService.svc/GetGISLayers";
	public final static String GET_GIS_SETUP = "hwServices/CISService.svc/GetGISSetup";
	/**
	 * Static, so every task and caller shares one value; each membership request first blanks it
	 * and then stores the reply text.
	 */
	public static String authResult;
	
	
	/**
	 * The screenshot methods below compress at a fixed quality of 90 and do not read this value.
	 */
	public static final int IMAGE_JPEG_COMPRESSION_QUALITY = 75;
	public static final int IMAGE_WIDTH = 612;
	public static final int IMAGE_HEIGHT = 612;
	public static final int IMAGE_BORDER = 24;
	public static final int IMAGE_CORNER_RADIUS = 35;
	
	/* Get cached Instance */
	public static RestClient getInstance() {
		return instance;
	}

	/* Private constructor */
	private RestClient() {
	}

	/**
	 * Returns false when there is no active network; otherwise returns whether that network is
	 * connected or still connecting.
	 */
	public static boolean isOnline(Context con) {
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() == null){
			return false;
		}
		return cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Blocking call: it must run off the main thread. Returns the response body text, or null when
	 * the response has no entity or any JSON, encoding or I/O exception occurs.
	 */
	public String sendJson(final ArrayList<NameValuePair> post,
			final String urlString) {
		String result = null;
		final HttpClient httpclient = new DefaultHttpClient();

		// This 15000 ms limit covers only opening the connection; no read timeout is set, so
		// waiting for a slow reply is not bounded here.
		int timeOut = 15000;
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				timeOut); // Timeout Limit
		Results res = new Results();
		JSONObject json = new JSONObject();
		try {
			final HttpPost httppost = new HttpPost(urlString);

			// Duplicate names keep the last value, because JSONObject.put replaces it. A null
			// value removes that key instead of sending null.
			for (NameValuePair nvp : post) {
				json.put(nvp.getName(), nvp.getValue());
			}
			httppost.setEntity(new StringEntity(json.toString(), "UTF-8"));

			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			final HttpResponse response = httpclient.execute(httppost);

			final HttpEntity entity = response.getEntity();

			if (entity != null) {
				final InputStream inStream = entity.getContent();
				// CookieSyncManager.getInstance throws unless createInstance was called earlier in
				// the process.
				CookieSyncManager.getInstance().sync();

				CookieManager cookieManager = CookieManager.getInstance();
				// The cookie slot keyed "RESULTS" is blanked before reading, so it never keeps the
				// previous reply while this one is read.
				cookieManager.setCookie("RESULTS", "");

				final String jsonResults = convertStreamToString(inStream);
				Log.i("Read from server", jsonResults);
				cookieManager.setCookie("RESULTS", jsonResults);
				result = jsonResults;
			}
		} catch (JSONException e1) {

		} catch (UnsupportedEncodingException e1) {

		} catch (ClientProtocolException e1) {

		} catch (IOException e1) {

		}
		return result;
	}

	/**
	 * Reads line by line and appends "\n" after each line, so line endings are normalised and a
	 * final newline is always added: "a\r\nb" becomes "a\nb\n". An I/O error mid-read is printed
	 * and the text read so far is returned. The stream is always closed.
	 */
	public static String convertStreamToString(final InputStream is) {
		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(is));
		final StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Captures the activity's whole window and saves it as a JPEG at quality 90 under the external
	 * storage folder. For example, fileName "site1" gives .../appname/media/ZalvoVik
	 * Assets/site1.jpg. It then shows a toast, asks the media scanner to index the file, and
	 * returns the bitmap.
	 */
	public static Bitmap takeScreenShot_a(Activity activity, String fileName) {

		String extR = Environment.getExternalStorageDirectory().toString();
		File mFolder = new File(extR, "/appname/media/" + "ZalvoVik Assets"
				+ "/");
		// mkdirs also creates any missing parent folders; its result is not checked.
		if (!mFolder.isDirectory()) {
			mFolder.mkdirs();
		}
		File f = new File(mFolder, fileName + ".jpg");
		String s = f.getAbsolutePath();
		// create bitmap screen capture
		View v1 = activity.getWindow().getDecorView();
		v1.setDrawingCacheEnabled(true);
		v1.buildDrawingCache(true);
		// The drawing cache is copied before caching is turned off, because turning it off frees
		// the cache bitmap.
		Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
		v1.setDrawingCacheEnabled(false);

		if (bitmap != null) {
			try {
				// createNewFile returns false for an existing file, but the stream below truncates
				// it, so an older screenshot with the same name is overwritten.
				f.createNewFile();
				FileOutputStream ostream = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);

				ostream.flush();
				ostream.close();
				Toast.makeText(activity, "Screenshot Taken Successfully",
						Toast.LENGTH_SHORT).show();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// The scan is requested whether or not the write succeeded. The completion callback does
		// nothing.
		MediaScannerConnection.scanFile(activity, new String[] { s },
				null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {

					}
				});

		return bitmap;
	}

	/**
	 * Same capture as takeScreenShot_a, but the JPEG is written to the caller's full path. Only
	 * the "app images" folder is created, so the parent of path must already exist. Otherwise
	 * FileOutputStream throws FileNotFoundException, which is only printed.
	 */
	public static Bitmap takeScreenShot(Activity activity, String path) {

		String extR = Environment.getExternalStorageDirectory().toString();
		File mFolder = new File(extR, "/appname/media/app images/");
		if (!mFolder.isDirectory()) {
			mFolder.mkdirs();
		}
		File f = new File(mFolder, "hey" + ".jpg");
		String s = f.getAbsolutePath();

		// create bitmap screen capture
		View v1 = activity.getWindow().getDecorView();
		v1.setDrawingCacheEnabled(true);
		v1.buildDrawingCache(true);

		Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
		v1.setDrawingCacheEnabled(false);

		File imageFile = new File(path);
		if (bitmap != null) {
			try {
				imageFile.createNewFile();
				FileOutputStream ostream = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);

				ostream.flush();
				ostream.close();
				Toast.makeText(activity, "Screenshot Taken Successfully",
						Toast.LENGTH_SHORT).show();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		MediaScannerConnection.scanFile(activity, new String[] { imageFile.getAbsolutePath() },
				null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {

					}
				});

		return bitmap;
	}

	/**
	 * Expects params in this order: member key, member request, base URL. It POSTs the first two
	 * as JSON to base URL plus MEMBER_DATA. The dialog is shown before the background work and
	 * dismissed after it, both on the main thread.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public class getMemberShipDataSync extends AsyncTask<String, String, String> {
		ProgressDialog mProgressDialog;
		Context mContext;

		public getMemberShipDataSync(Context c) {
			super();
			this.mContext = c;
		}

		@Override
		protected void onPreExecute() {
			// run here ( on main thread ) that must be run before background
			// processing

			mProgressDialog = ProgressDialog.show(mContext, "",
					"Fetching Membership Data...", true);

		}

		@Override
		protected String doInBackground(String... params) {
			// Blanked first so a failed request leaves "" rather than an earlier reply.
			authResult = "";

			// Fewer than three params throws ArrayIndexOutOfBoundsException in the background
			// thread.
			String memberKey = params[0];

			String memberRequest = params[1];
			String memberUrl = params[2];

			ArrayList nameValuePairs = new ArrayList();

			nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));

			nameValuePairs
					.add(new BasicNameValuePair("member_request", memberRequest));

			final HttpClient httpclient = new DefaultHttpClient();
			int timeOut = 15000;
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
					timeOut); // Timeout Limit

			JSONObject json = new JSONObject();

			try {
				final HttpPost httppost = new HttpPost(memberUrl + MEMBER_DATA);

				// The unchecked cast holds because the raw list only ever receives
				// BasicNameValuePair items.
				for (NameValuePair nvp : (ArrayList<NameValuePair>) nameValuePairs) {
					json.put(nvp.getName(), nvp.getValue());
				}
				httppost.setEntity(new StringEntity(json.toString(), "UTF-8"));

				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");
				final HttpResponse response = httpclient.execute(httppost);

				final HttpEntity entity = response.getEntity();

				// Success returns the body directly. A missing entity or a caught exception falls
				// through to return the blanked authResult.
				if (entity != null) {
					InputStream inStream = entity.getContent();
					authResult = convertStreamToString(inStream);
					Log.i("Read from server", authResult);
					return authResult;
				}
			} catch (JSONException e1) {
				Log.e(TAG, "JSON parse error: " + e1.toString());

			} catch (UnsupportedEncodingException e1) {

			} catch (ClientProtocolException e1) {

			} catch (IOException e1) {
				Log.e(TAG, "HttpPost error: " + e1.toString());
			}

			return authResult;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed on success and failure alike, because onPostExecute runs
			// after every doInBackground that finishes.
			mProgressDialog.dismiss();
		}
	}
}
