/*
 * Builds the main menu screen: a grid of labelled icons fed to MainGridViewAdapter, a styled
 * action bar, and a request for location permission. On create it starts a GetMember task. The
 * task's callback parses the returned member record and caches it in the "membership_data"
 * preferences. On success it then sends the push token through UpdateDeviceID, gated on the
 * web-services URL read back from that same store. The options menu reads "login_data" to title
 * its first item Login or Logout, and selecting that item clears the store and returns to
 * LoginActivity.
 */
package com.zalvovik.upperarlington311;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalvovik.upperarlington311.login.LoginActivity;
import com.zalvovik.upperarlington311.tasks.GetMember;
import com.zalvovik.upperarlington311.tasks.UpdateDeviceID;
import com.zalvovik.upperarlington311.util.MainGridViewAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenu_A extends AppCompatActivity {

	Context context;
	CoordinatorLayout rootLayoutAndroid;
	Toolbar toolbar;
	ActionBar actionBar;

	GridView gridView;
	/**
	 * Grid labels; each index pairs with the drawable at the same index in gridViewImages, so both
	 * arrays must keep the same length and order.
	 */
	public static String[] gridViewStrings = {
			"New Requests",
			"View Requests",
			"City Website",
			"Construction Updates",
			"Directory",
			"Facebook",
			"Twitter"
	};

	/**
	 * Icons for the grid, matched to gridViewStrings by position.
	 */
	public static int[] gridViewImages = {
			R.drawable.icn_311_requests,
			R.drawable.icn_311_map_requests,
			R.drawable.icn_311_cityhall,
			R.drawable.icn_311_projects,
			R.drawable.icn_311_phone,
			R.drawable.icn_311_facebook,
			R.drawable.icn_311_twitter
	};

	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private static final int REQUEST_FINE_LOCATION = 11;

	private int MY_PERMISSIONS_REQUEST_READ_STORAGE = 34;
	private String android_id;
	ArrayList arrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu_a);

		setupPermissions();

		// The device's ANDROID_ID; the registration token is only sent later when this is
		// non-null.
		android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		TextView txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		Typeface font = Typeface.createFromAsset( getAssets(), "fonts/CenturyGothic.ttf" );
		txtHeaderTitle.setTypeface(font, Typeface.BOLD);

		// set up the action bar with a custom logo view and a background colour
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		// setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM, so the custom
		// logo view set next is what the bar shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.custom_logo);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#886B25")));

		gridView = (GridView) findViewById(R.id.grid);

		MainGridViewAdapter mainGridViewAdapter = new MainGridViewAdapter(this, gridViewStrings, gridViewImages);
		gridView.setAdapter(mainGridViewAdapter);

		// Starts the membership lookup; its result arrives later in the callback, not before this
		// method returns.
		initMember();
		initInstances();
	}

	private void setupPermissions() {
		checkLocationPermissions();
	}

	/**
	 * Returns true when fine location is already granted. Otherwise it asks for fine location and
	 * phone state together and returns false, and the answer arrives later in
	 * onRequestPermissionsResult.
	 */
	private boolean checkLocationPermissions() {
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		else {
			requestPermissions();
		}
		return false;
	}

	private void requestPermissions() {
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE},
				REQUEST_FINE_LOCATION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Only the first entry, fine location, is examined, and a denial triggers no action here.
		switch (requestCode) {
			case REQUEST_FINE_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if ((grantResults.length <= 0)
						|| (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
					// denied: respected, not asked again until the menu is opened again
				}
			}
		}
	}

	private void initInstances() {
		String member_name = null;
		String member_latitude = null;
		String member_longitude = null;

		SharedPreferences pref = this.getSharedPreferences("membership_data", MODE_PRIVATE);

		member_name = pref.getString("member_name", null);
		member_latitude = pref.getString("member_latitude", null);
		member_longitude = pref.getString("member_longitude", null);
	}

	/**
	 * Requests the member record for the code "UA"; onTaskDone below receives the raw reply text.
	 */
	private void initMember() {
		new GetMember(MainMenu_A.this,
				"YOUR_MEMBER_KEY",
				"UA",
				new GetMember.FragmentCallback() {
					@Override
					public void onTaskDone(String returnResult) {
						try {
							String memberName = null;
							String memberKey = null;
							String memberURL = null;
							String memberAddress1 = null;
							String memberCity = null;
							String memberState = null;
							String memberLatitude = null;
							String memberLongitude = null;

							String memberURLInspections = null;
							String memberURLExecutive = null;
							String memberURLWebServices = null;

							String returnMessage = null;

							// Every backslash is removed so an escaped JSON reply becomes
							// parseable, then it is wrapped as the MemberData value. For example
							// [{\"member_name\":\"X\"}] becomes
							// {'MemberData':[{"member_name":"X"}]}. The reply must therefore be a
							// JSON array, and only its first element is read.
							returnResult = returnResult.replace("\\", "");
							JSONObject jsonObject = new JSONObject("{'MemberData':" + returnResult + "}");
							JSONArray jsonArray = jsonObject.getJSONArray("MemberData");
							// getString throws JSONException when any of these keys is missing,
							// which lands in the catch below and marks the membership invalid.
							memberName = jsonArray.getJSONObject(0).getString("member_name");
							memberKey = jsonArray.getJSONObject(0).getString("member_key");
							memberURL = jsonArray.getJSONObject(0).getString("member_url");

							memberAddress1 = jsonArray.getJSONObject(0).getString("member_address1");
							memberCity = jsonArray.getJSONObject(0).getString("member_city");
							memberState = jsonArray.getJSONObject(0).getString("member_state");

							memberLatitude = jsonArray.getJSONObject(0).getString("member_latitude");
							memberLongitude = jsonArray.getJSONObject(0).getString("member_longitude");

							memberURLInspections = jsonArray.getJSONObject(0).getString("member_url_inspections");
							memberURLExecutive = jsonArray.getJSONObject(0).getString("member_url_executive");
							memberURLWebServices = jsonArray.getJSONObject(0).getString("member_url_web_services");

							returnMessage = jsonArray.getJSONObject(0).getString("return_message");

							SharedPreferences.Editor editor = getSharedPreferences("membership_data", MODE_PRIVATE).edit();

							// Only a "success" message stores the fields; any other message just
							// sets membershipValid to false and leaves earlier cached fields in
							// place.
							if (returnMessage.equals("success")) {
								editor.putBoolean("membershipValid", true);
								editor.putString("member_name", memberName);
								editor.putString("member_url", memberURL);
								editor.putString("member_key", memberKey);
								editor.putString("member_address1", memberAddress1);
								editor.putString("member_city", memberCity);
								editor.putString("member_state", memberState);
								editor.putString("member_latitude", memberLatitude);
								editor.putString("member_longitude", memberLongitude);

								editor.putString("member_url_inspections", memberURLInspections);
								editor.putString("member_url_executive", memberURLExecutive);
								editor.putString("member_url_web_services", memberURLWebServices);
								// Saved before sendRegistrationToServer runs, because that method
								// reads member_url_web_services back from this store.
								editor.commit();

								// getToken returns null while no token has been issued yet, in
								// which case nothing is sent.
								String token = FirebaseInstanceId.getInstance().getToken();
								if ((token != null) && (android_id != null))
								{
									sendRegistrationToServer(token);
								}
							} else {
								editor.putBoolean("membershipValid", false);
								editor.commit();
							}
						} catch (JSONException e) {
							// A malformed or incomplete reply marks the membership invalid without
							// touching the other cached fields.
							getSharedPreferences("membership_data", MODE_PRIVATE).edit().putBoolean("membershipValid", false).commit();
						}
					}

				})
				.execute();
	}


	/**
	 * The parameter holds the push token, and android_id is sent alongside it. The guard rejects a
	 * null value or the literal text "null" for both the token and the stored web-services URL.
	 * That URL only gates the call and is not passed to UpdateDeviceID.
	 */
	private void sendRegistrationToServer(String device_id)
	{
		SharedPreferences pref = this.getSharedPreferences("membership_data", MODE_PRIVATE);
		String member_url_web_services = pref.getString("member_url_web_services", null);

		if ((!("null".equals(device_id))) && (device_id != null) && (!("null".equals(member_url_web_services))) && (member_url_web_services != null))
		{
			new UpdateDeviceID(MainMenu_A.this,
					android_id,
					device_id,
					new UpdateDeviceID.FragmentCallback() {
						// The server's reply is ignored.
						@Override
						public void onTaskDone(String returnResult) {

						}

					})
					.execute();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Handle item selection
		switch (item.getItemId()) {
			// The same item is titled Login or Logout by onCreateOptionsMenu, and either way it
			// signs out, wipes login_data and opens LoginActivity.
			case R.id.action_login:

				LoginManager.getInstance().logOut();

				SharedPreferences.Editor editor = this.getSharedPreferences("login_data", MODE_PRIVATE).edit();
				editor.remove("facebook_id");
				editor.remove("facebook_name");
				editor.remove("facebook_email");
				// clear() empties the whole login_data store on commit, so the three removes above
				// are covered by it as well.
				editor.clear();
				editor.commit();

				Intent intent = new Intent(this, LoginActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task and drops
				// the activities above it, and finish() then removes this menu.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		SharedPreferences sharedPreferences = this.getSharedPreferences("login_data", MODE_PRIVATE);
		String facebook_id = sharedPreferences.getString("facebook_id", "");

		// The empty default means a missing facebook_id gives the menu item at index 0 the title
		// "Login".
		if (!"".equals(facebook_id))
		{
			menu.getItem(0).setTitle("Logout");
		}
		else
		{
			menu.getItem(0).setTitle("Login");
		}

		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Fetches a bitmap from the first URL on a background thread, then sets it as the ImageView's
	 * background on the UI thread. If the fetch fails, the error is printed and a null bitmap is
	 * passed on.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bmp = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bmp = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bmp;
		}

		protected void onPostExecute(Bitmap result) {
			Drawable drawable = new BitmapDrawable(getResources(), result);

			this.bmImage.setBackgroundDrawable(drawable);
		}
	}
}
