/*
 * A sign-in screen that sends the user to MainMenu_A in three cases: at once when a Facebook id is
 * already stored, after a Facebook Graph profile fetch succeeds, or when the continue button is
 * pressed. It also holds a credential path in which getLoginAccess first calls getMembershipData,
 * which fetches member service URLs and stores them in the "membership_data" preferences. The task
 * then posts the credentials and a GCM registration id to the stored web-services URL. On
 * "success" it saves the account fields into "login_data" and opens RequestActivity. The GCM id is
 * cached together with the app version code, so an app upgrade makes the tasks register again. The
 * activity and its inner tasks share gcm, regid, progressDialog, access_barcode and these
 * preference files.
 */
package com.zalvovik.upperarlington311.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalvovik.upperarlington311.MainMenu_A;
import com.zalvovik.upperarlington311.R;
import com.zalvovik.upperarlington311.RequestActivity;
import com.zalvovik.upperarlington311.util.RestClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds both the UI callbacks and the AsyncTask subclasses; the inner tasks read and write this
 * activity's fields directly, so they must be created from a live instance.
 */
public class LoginActivity extends AppCompatActivity {

	/**
	 * Request code handed to getErrorDialog, so the Play Services resolution result comes back to
	 * onActivityResult with this code.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private static final String EMAIL = "email";
	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	/**
	 * Sender id passed to every gcm.register call made by the tasks and by registerInBackground.
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Shared by getLoginAccess and checkDeviceIDMatches: each assigns it in onPreExecute and
	 * dismisses it in onPostExecute, so only one of those tasks should run at a time;
	 * getMemberShipDataSync declares its own field of the same name, which hides this one.
	 */
	ProgressDialog progressDialog;
	private Button btnContinue;
	EditText txtPassword = null;
	EditText txtUsername = null;
	EditText txtMember = null;
	/**
	 * Loaded by doLogin through getRegistrationId; an empty string makes the background tasks call
	 * gcm.register and overwrite it.
	 */
	String regid;
	Context context;
	DefaultHttpClient httpClient = null;
	/**
	 * Set in getLoginAccess.onPostExecute before saveLoginInfo runs, because saveLoginInfo writes
	 * this field rather than a parameter.
	 */
	private String access_barcode;
	/**
	 * Read from "login_data" in onCreate; any non-empty value sends the user straight to the main
	 * menu.
	 */
	private String facebookID;
	/**
	 * Loaded in onCreate and sent as member_key by updateUsersDeviceID; getLoginAccess declares
	 * its own memberKey, which hides this field inside that task.
	 */
	private String memberKey;
	private CallbackManager callbackManager;
	private LoginButton loginButton;
	/**
	 * Loaded from the "employeeID" key in onCreate and sent as employee_id by updateUsersDeviceID.
	 */
	private String empId;

	/**
	 * Tag used on log messages.
	 */
	private static final String TAG = "ANDGRAM";

	/**
	 * Key for the cached GCM registration id in the preference file returned by getGcmPreferences.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Key for the version code stored next to the registration id, compared by getRegistrationId
	 * to detect app upgrades.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";

	private ActionBar actionbar;

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Builds the screen and reads stored login state. If a Facebook id exists it starts MainMenu_A
	 * and calls finish, but the method keeps running and still wires the continue button and the
	 * Facebook login button.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.login);

    context = getApplicationContext();

        actionbar = getSupportActionBar();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF4E3D17));

        actionbar.setHomeButtonEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setTitle("");
        ActivityCompat.invalidateOptionsMenu(this);
	 initUI();
		
	  
	SharedPreferences prefs;
	boolean isValidMembershipData;

		prefs = this.getSharedPreferences(
				"membership_data", Context.MODE_PRIVATE); //Free Preference file to store data
		// The membership flag is read here into a local only.
		isValidMembershipData = prefs.getBoolean("membershipValid", false);
		
		final SharedPreferences prefsLogin = 
				this.getSharedPreferences("login_data", Context.MODE_PRIVATE); //Free Preference file to store data
		// The empty-string default lets a missing key count as "no Facebook login" in the check
		// below, without a null test.
		facebookID = prefsLogin.getString("facebook_id", "");
		memberKey = prefsLogin.getString("memberKey", null);
		empId = prefsLogin.getString("employeeID", null);

                if(!"".equals(facebookID)){
                    final Intent mainActivity = new Intent(this,
                            MainMenu_A.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainMenu_A instance and drops
                    // activities above it; finish removes this screen, so Back does not return to
                    // login.
                    mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainActivity);
                    finish();
                }

	ButtonsClickListener listener = new ButtonsClickListener();
	btnContinue = (Button) findViewById(R.id.btnContinue);
	btnContinue.setOnClickListener(listener);

        // The callback manager must exist before registerCallback and before onActivityResult
        // forwards results into it.
        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // The email permission is needed because onCompleted reads "email" with getString, which
        // throws when the field is absent; the user then stays on this screen.
        loginButton.setReadPermissions(Arrays.asList(
                    "public_profile", "email"));
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // The me-request runs asynchronously, so navigation happens inside onCompleted
                // rather than in onSuccess.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                Log.v("LoginActivity", response.toString());
                                // A null object means the Graph call failed; returning leaves the
                                // user on the login screen without storing anything.
                                if (object == null) return;

                                try {
									// If any of these three keys is missing, getString throws; the
									// empty catch below then skips both the save and the
									// navigation.
									String useremail = object.getString("email");
									String username = object.getString("name");
									String userfacebookid = object.getString("id");

									final SharedPreferences prefsLogin = LoginActivity.this.getSharedPreferences("login_data", Context.MODE_PRIVATE); //Free Preference file to store data
									SharedPreferences.Editor editor = prefsLogin.edit();

									// Once facebook_id is stored, the next onCreate skips this
									// screen entirely.
									editor.putString("facebook_id", userfacebookid);
									editor.putString("facebook_email", useremail);
									editor.putString("facebook_name", username);
									// commit writes synchronously, so the id is on disk before
									// this activity finishes.
									editor.commit();
                                    final Intent mainActivity = new Intent(LoginActivity.this,
                                            MainMenu_A.class);
                                    mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mainActivity);
                                    finish();
                                } catch (JSONException e) {
                                }

                            }
                        });
                Bundle parameters = new Bundle();
                // Gender and birthday are requested too, but the callback reads only id, name and
                // email.
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();


            }

            // Cancelling and failing both leave the user on this screen with no message.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
	}

    /**
     * Forwarding to the callback manager is how the Facebook login button receives its result;
     * without it onSuccess never fires.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	private void initUI(){}
	
	/**
	 * Handles only btnContinue, and opens MainMenu_A without any credential or Facebook check.
	 */
	private final class ButtonsClickListener implements View.OnClickListener
	   {
	      public void onClick(View v) 
	      {
	    	  if (v.getId() == R.id.btnContinue) {

			  final Intent mainActivity = new Intent(LoginActivity.this,
					  MainMenu_A.class);
			  mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					  | Intent.FLAG_ACTIVITY_SINGLE_TOP
					  | Intent.FLAG_ACTIVITY_NEW_TASK);
			  startActivity(mainActivity);
			  finish();

		  }
	    		  
	      }
	   }

	/**
	 * Writes the account fields into "login_data" and marks loginValid. The password argument is
	 * not stored, and any earlier "password" entry is removed. Always returns true.
	 */
	public boolean saveLoginInfo(String memberKey, String memberID, String memberName,
								 String employeeID, String userCode, String employeeName,
								 String password, String defaultModule, String sState, String sCity){

		final SharedPreferences prefs = this.getSharedPreferences(
				"login_data", Context.MODE_PRIVATE); //Free Preference file to store data

		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("loginValid", true);
		editor.putString("memberKey", memberKey);
		editor.putString("memberName", memberName);
		editor.putString("memberID", memberID);
		editor.putString("employeeID", employeeID);
		editor.putString("userCode", userCode);
		editor.putString("userName", employeeName);
		editor.remove("password");
		editor.putString("defaultModule", defaultModule);
		editor.putString("memberState", sState);
		editor.putString("memberCity", sCity);
		// access_barcode comes from the activity field, so the caller must set it before calling
		// this method.
		editor.putString("access_barcode", access_barcode);

		editor.commit();

		return true;
	}
	
	/**
	 * Empties "login_data", including facebook_id, memberKey and employeeID, and then records
	 * loginValid as false. getLoginAccess calls it first, so even a failed credential login drops
	 * a stored Facebook session.
	 */
	public void clearCookies(){		 
		SharedPreferences prefs = this.getSharedPreferences(
				"login_data", Context.MODE_PRIVATE); //Free Preference file to store data
	
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		
		editor.putBoolean("loginValid", false);
		editor.commit();		
	}
	
	/**
	 * Entry point of the credential login, with the View parameter an android:onClick handler
	 * needs. checkPlayServices may already show its own dialog or finish the activity before the
	 * alert below appears.
	 */
	public void doLogin(View view) {

		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			// An empty result (nothing cached, or the app version changed) makes getLoginAccess
			// register a fresh id.
			regid = getRegistrationId(context);
			// The base context becomes the task's mContext, which it later uses for the welcome
			// Toast.
			new getLoginAccess(getBaseContext()).execute();
		} else {
			alertDialogError("Error",
					"No valid Google Play Services APK found. Please download the Google Play Services from the Play Store.");
		} 
	}


	/**
	 * Treats the mere presence of active network info as being connected.
	 */
	private boolean isNetworkConnected() {
		 ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo ni = cm.getActiveNetworkInfo();
		  if (ni == null) {
		   // There are no active networks.
		   return false;
		  } else
		   return true;
		 }

	/**
	 * Opens RequestActivity, not MainMenu_A, and only when a network is present; otherwise it
	 * shows the no-connection alert and stays here. The login and device-id tasks all finish
	 * through this method.
	 */
	public void openMainActivity(){

	if (isNetworkConnected() == true) {

		  final Intent mainActivity = new Intent(this,
				  RequestActivity.class);
		  mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		                | Intent.FLAG_ACTIVITY_SINGLE_TOP
		                | Intent.FLAG_ACTIVITY_NEW_TASK);
		  startActivity(mainActivity);
		  finish();
	} else {
		alertDialogError("No Connection", "You must have a connection to login to CivicDesk.");
	}


	}	
    

	/**
	 * Runs a blocking HTTP POST, so it is called only from doInBackground. It stores the member
	 * URLs and the membershipValid flag in "membership_data", and callers read the outcome from
	 * there rather than from a return value.
	 */
	public void getMembershipData(final Context mContext, final String membercode) {
		String return_message = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("member_code", membercode.toUpperCase()));
		HttpClient client = new DefaultHttpClient();
		// The 15000 ms limit applies to opening the connection only.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        JSONObject json = new JSONObject();

		try {
			HttpPost post = new HttpPost("https://registration.example/hwServices/CISService.svc/MobileRegistration");
            // The pairs are copied into a flat JSON object because the service takes a JSON body,
            // not form fields; here the body is {"member_code": <upper-cased code>}.
            for (NameValuePair nameValuePair : nameValuePairs) {
            	json.put(nameValuePair.getName(), nameValuePair.getValue());
            }
			StringEntity se = new StringEntity(json.toString());
	        post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            
            
		    
			// Network and JSON-building failures are swallowed by the outer catches, so
			// membershipValid keeps whatever an earlier call stored, and the caller acts on that.
			HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				if (entity != null) {

					final String retSrc = RestClient.convertStreamToString(entity.getContent());
					// Remove all the "\\" escapes so the JSON can be parsed
					String result = retSrc.replace("\\", "");

					try {
						JSONObject memapp_detail = new JSONObject(
								result);

						// All five URLs and return_message must be present; any missing key
						// throws, and the inner catch marks the membership invalid.
						String member_url = memapp_detail.getString("member_url");
						String member_url_inspections = memapp_detail.getString("member_url_inspections");
						String member_url_executive = memapp_detail.getString("member_url_executive");
						String member_url_web_services = memapp_detail.getString("member_url_web_services");
						String member_url_photo = memapp_detail.getString("member_url_photo");
						return_message = memapp_detail.getString("return_message");

						final SharedPreferences prefs;
						prefs = this.getSharedPreferences(
								"membership_data", Context.MODE_PRIVATE); //Free Preference file to store data

						SharedPreferences.Editor editor = prefs.edit();

						// URLs are stored only on an exact "success". Otherwise only the flag is
						// cleared, and URLs saved by an earlier success stay in the file.
						if (return_message.equals("success")) {
							editor.putBoolean("membershipValid", true);
							editor.putString("member_url", member_url);
							editor.putString("member_url_inspections", member_url_inspections);
							editor.putString("member_url_executive", member_url_executive);
							editor.putString("member_url_web_services", member_url_web_services);
							editor.putString("member_url_photo", member_url_photo);

							editor.commit();
						} else {
							editor.putBoolean("membershipValid", false);
							editor.commit();
						}

					} catch (JSONException e) {
						// Malformed JSON, including text that breaks once the backslashes are
						// stripped, marks the membership invalid.
						this.getSharedPreferences("membership_data", Context.MODE_PRIVATE).edit().putBoolean("membershipValid", false).commit();
					}
				}
		    }  catch (JSONException e) {

		   	}
		catch (IOException e) {

			}
		
	}
	
	/**
	 * The dialog cannot be dismissed by Back or an outside tap; only "Try Again" closes it.
	 */
	public void alertDialogError(String title,String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg)
		
		       .setCancelable(false)
		       .setNegativeButton("Try Again", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Same non-cancelable dialog, with fixed wording for a rejected login.
	 */
	public void alertDialogInvalidCredentials() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Credentials");
		builder.setMessage("Invalid User ID or Password")
		
		       .setCancelable(false)
		       .setNegativeButton("Try Again", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Performs the credential login. doInBackground returns null for no connection or a network
	 * failure, "" for an invalid membership, a build error or an empty body, and the server's JSON
	 * text otherwise. onPostExecute maps these to the no-connection alert, the invalid-credentials
	 * alert or the success path.
	 */
	private class getLoginAccess extends AsyncTask<String, String, String>{		
		String authResult; //Return web service call value
		Context mContext;
		String username;
		String password;
		String usercode;
		String member;
		CookieStore cookieStore;
		JSONObject json;
		/**
		 * These result fields hide the activity's memberKey inside this task.
		 */
		String memberKey = null;
		String memberID = null;
		String employeeID = null;
		String employeeName = null;
		String memberName = null;
		String defaultModule = null;
		String sState = null;
		String sCity = null;
		String member_url_web_services;
		


		public getLoginAccess (Context context){
			mContext = context;		    
		}
		
		/**
		 * Assigns the activity's shared progressDialog, which onPostExecute dismisses.
		 */
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(LoginActivity.this, "", "Logging in...", true);
		} 

		@Override 
		protected String doInBackground(String... params) { 
			 authResult = "";
			 // Login data is wiped before anything else, so a failed attempt leaves the user
			 // logged out.
			 LoginActivity.this.clearCookies();
			
			usercode = username.toUpperCase();
			
			  // Runs synchronously on this background thread; the stored preferences are read
			  // right after it returns.
			  getMembershipData(mContext, member);
				
			  final SharedPreferences prefsMembership; //Free Preference file to store data
			  prefsMembership = LoginActivity.this.getSharedPreferences(
						"membership_data", Context.MODE_PRIVATE); 
			  
			  
			  // Get Membership Data
			  member_url_web_services = null;
			  
			  member_url_web_services =  
					  prefsMembership.getString("member_url_web_services", null);
			  
			  final boolean bIsMembershipValid = prefsMembership.getBoolean("membershipValid", false); 

			 // An empty result makes onPostExecute show the invalid-credentials dialog. A null
			 // from the offline check below shows the no-connection dialog instead.
			 if (bIsMembershipValid == false)
				 return "";   

			 //Verify internet access

			 if(!RestClient.isOnline(getApplicationContext())) 
					 return null;

			 // An empty regid triggers a blocking gcm.register. The id is then stored with the
			 // current version code even when it came from the cache, which keeps the version
			 // check in getRegistrationId current.
			 try {
				// If a new ID has not been generated
				if (regid.isEmpty())
				{
					if (gcm == null)
				    	gcm = GoogleCloudMessaging.getInstance(context);
				    regid = gcm.register(SENDER_ID);
				}
				
				
				 //Store the current Registration ID
				  storeRegistrationId(context, regid);
				  
			  // Body sent to LoginDetail: member_code, user_code (the upper-cased username),
			  // password and device_id.
			  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			  nameValuePairs.add(new BasicNameValuePair("member_code", member));
			  nameValuePairs.add(new BasicNameValuePair("user_code",  usercode));
			  nameValuePairs.add(new BasicNameValuePair("password", password));
			  nameValuePairs.add(new BasicNameValuePair("device_id", regid));

			  HttpClient client = new DefaultHttpClient();
			  HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
	          json = new JSONObject(); 


			
            	// The stored base URL is expected to end with a slash, so plain concatenation
            	// yields the full endpoint path.
            	HttpPost post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/LoginDetail"); 
            
            for (NameValuePair nameValuePair : nameValuePairs) {
            	json.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            
            StringEntity se = new StringEntity(json.toString());
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            
            
			    
				HttpResponse response = client.execute(post);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
							authResult = RestClient.convertStreamToString(entity.getContent());	
					}

			    } catch (JSONException e) {					
			    	// A JSON build error, like an UnsupportedEncodingException, leaves authResult
			    	// as "", which onPostExecute reports as invalid credentials.
			    	Log.e(TAG, "JSON parse error: " + e.toString());

				} catch (UnsupportedEncodingException e) {
				} catch (ClientProtocolException e) {
					// Protocol and I/O failures return null, so the user sees the no-connection
					// alert rather than an invalid-credentials one.
					authResult = null;
				} catch (IOException e) {
					Log.e(TAG, "HttpPost error: " + e.toString());
					authResult = null;
				} 				
			return authResult;	
		}
		
		/**
		 * Runs on the main thread; the shared progress dialog is dismissed before any alert or
		 * navigation.
		 */
		protected void onPostExecute(String authResult){
			super.onPostExecute(authResult);
			progressDialog.dismiss();
			if (authResult == null) {
				alertDialogError("No Connection", "You must have a connection to login to CivicDesk.");
			} else if (!"".equals(authResult)) {

				String return_message = "";
				try {
					json = new JSONObject( authResult );
					// Every key read below must exist. A missing key throws a JSONException that
					// is only printed, leaving the user on this screen with no dialog.
					memberKey = json.getString("member_key");
					memberID = json.getString("member_id");
					memberName = json.getString("member_name");
					employeeID = json.getString("employee_id");
					employeeName = json.getString("employee_name");
					defaultModule = json.getString("default_module");


					// org.json's getString returns the text "null" for a JSON null, so this test
					// treats that case as absent and sCity stays null.
					if (!("null".equals(json.getString("city")))) {
						if (json.getString("city") != null) {
							sCity = json.getString("city");
						}
					}

					if (!("null".equals(json.getString("state")))) {
						if (json.getString("state") != null) {
							sState = json.getString("state");
						}
					}


					// For example, {"access_barcode": null} stores "NO", while {"access_barcode":
					// "123"} stores "123".
					if (!("null".equals(json.getString("access_barcode")))) {
						if (json.getString("access_barcode") != null) {
							access_barcode = json.getString("access_barcode");
						}
					} else {
						access_barcode = "NO";
					}




					return_message = json.getString("return_message");

					  // Only an exact "success" saves the login; any other message shows the
					  // invalid-credentials dialog.
					  if (return_message.equals("success")) {
							
							// The upper-cased username is what gets saved as userCode.
							boolean LoginResults = saveLoginInfo(memberKey, memberID, memberName, employeeID, usercode,
									employeeName, password, defaultModule,
									sState,sCity);

							if (LoginResults) {
								Toast.makeText(mContext, "Welcome to Excellence " + employeeName, Toast.LENGTH_LONG).show();
								final SharedPreferences prefs = LoginActivity.this.getSharedPreferences("login_data", Context.MODE_PRIVATE); //Free Preference file to store data

								memberKey =
										prefs.getString("memberKey", null);

								final SharedPreferences prefsMembership; //Free Preference file to store data
								prefsMembership = LoginActivity.this.getSharedPreferences(
										"membership_data", Context.MODE_PRIVATE);

								member_url_web_services = null;

								member_url_web_services =
										prefsMembership.getString("member_url_web_services", null);

								// openMainActivity checks the network again, so a connection lost
								// at this point shows the no-connection alert even though the
								// login was already saved.
								openMainActivity();
							}
							

					  }else {
						  alertDialogInvalidCredentials();
					  }

				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
			}
			else {
				// Reached when authResult is "", meaning an invalid membership, a request build
				// error or an empty response body.
				alertDialogInvalidCredentials();
				Log.e(TAG, "Cookie error");
			}
		}
	}
	

	/**
	 * Sends a new GCM registration id to the UpdateZalvoVikCitizenDeviceID endpoint, using the
	 * memberKey and empId that onCreate loaded. checkDeviceIDMatches starts it with the id as
	 * params[0]. onPostExecute opens the main screen whatever the result.
	 */
	private class updateUsersDeviceID extends AsyncTask<String, String, String>{
		String authResult; //Return web service call value
		Context mContext;
		String username;
		String password;
		String usercode;
		String member;
		CookieStore cookieStore;
		JSONObject json;
		String member_url_web_services;
			
		
		public updateUsersDeviceID (Context context){
			mContext = context;		    
		}
		
		protected void onPreExecute() {
			
		} 

		



		@Override 
		protected String doInBackground(String... params) { 
			 authResult = "";
				
			usercode = username.toUpperCase();
			
			  // Refreshes the membership URLs the same way getLoginAccess does, so the endpoint
			  // below uses the latest stored base URL.
			  getMembershipData(mContext, member);
				
			  final SharedPreferences prefsMembership; //Free Preference file to store data
			  prefsMembership = LoginActivity.this.getSharedPreferences(
						"membership_data", Context.MODE_PRIVATE); 
			  
			  
			  // Get Membership Data
			  member_url_web_services = null;
			  
			  member_url_web_services =  
					  prefsMembership.getString("member_url_web_services", null);
			  
			  final boolean bIsMembershipValid = prefsMembership.getBoolean("membershipValid", false); 

			 // The id passed in by checkDeviceIDMatches replaces the activity's regid before the
			 // empty check below.
			 regid = params[0];

			 try {
				// If a new ID has not been generated
				if (regid.isEmpty())
				{
					if (gcm == null)
				    	gcm = GoogleCloudMessaging.getInstance(context);
				    regid = gcm.register(SENDER_ID);
				}
				
				
				 //Store the current Registration ID
				  storeRegistrationId(context, regid);
				  
			  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			  nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
			  nameValuePairs.add(new BasicNameValuePair("employee_id",  empId));

			  nameValuePairs.add(new BasicNameValuePair("device_id", regid));

			  HttpClient client = new DefaultHttpClient();
			  HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
	          json = new JSONObject(); 


			
            	// The endpoint is built from the stored base URL plus a fixed path, with the same
            	// trailing-slash rule as the login request.
            	HttpPost post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/UpdateZalvoVikCitizenDeviceID"); 
            
            for (NameValuePair nameValuePair : nameValuePairs) {
            	json.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            
            StringEntity se = new StringEntity(json.toString());
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            
            
			    
				HttpResponse response = client.execute(post);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
							authResult = RestClient.convertStreamToString(entity.getContent());	
					}

			    } catch (JSONException e) {
				} catch (UnsupportedEncodingException e) {
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				} 				
			// Every failure is swallowed, so the result is "" or the raw response, and
			// onPostExecute ignores it either way.
			return authResult;	
		}
		
		protected void onPostExecute(String authResult){
			super.onPostExecute(authResult);
			openMainActivity();

		}

	}


	/**
	 * Compares the current registration id with the one stored before this task ran. A match opens
	 * the main screen; a mismatch hands the new id to updateUsersDeviceID.
	 */
	private class checkDeviceIDMatches extends AsyncTask<String, String, String> {
		String authResult; //Return web service call value
		Context mContext;
		/**
		 * The field initializers run at construction and use the activity's context field set in
		 * onCreate. sDeviceID therefore holds the id stored before doInBackground writes a new
		 * one.
		 */
		final SharedPreferences prefsGCM = LoginActivity.this.getGcmPreferences(context);
		String sDeviceID = prefsGCM.getString(PROPERTY_REG_ID, "");

		public checkDeviceIDMatches(Context context) {
			mContext = context;
		}

		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(LoginActivity.this, "", "Verifying Credentials...", true);
		}



		@Override
		protected String doInBackground(String... params) {
			authResult = "";

			try {
				// If a new ID has not been generated
				if (regid.isEmpty()) {
					if (gcm == null)
						gcm = GoogleCloudMessaging.getInstance(context);
					regid = gcm.register(SENDER_ID);
				}


				//Store the current Registration ID
				storeRegistrationId(context, regid);


			} catch (IOException e) {
			}

			// If gcm.register throws, regid keeps its earlier value and storeRegistrationId is
			// skipped, since it follows register inside the try.
			return regid;
		}

		protected void onPostExecute(String retRegId) {
			super.onPostExecute(retRegId);
			progressDialog.dismiss();

			// For example, a stored "" and a new "abc" differ, so updateUsersDeviceID is started
			// with "abc".
			if (retRegId.equals(sDeviceID)) {
				openMainActivity();
			} else {
				new updateUsersDeviceID(getBaseContext()).execute(retRegId);
			}
		}

	}

		/**
		 * Public task taking three strings in order: member key, member request and base URL. It
		 * posts the first two to MemberData, stores the response in the "user_data" preferences as
		 * townsList, and then opens the main screen.
		 */
		public class getMemberShipDataSync extends AsyncTask<String, String, String>{
		ProgressDialog progressDialog;
		String authResult = ""; //Return web service call value
		JSONObject json;
  	  	Context mContext;

		public getMemberShipDataSync (Context context){
			mContext = context;
		}

		protected void onPreExecute() {	  
			// The dialog is built from the context given to the constructor, so it needs an
			// activity context to display.
			progressDialog = ProgressDialog.show(mContext, "", "Fetching Membership Data...", true);
		}

		@Override 
		protected String doInBackground(String... mem_data) { 
			  String member_key;
			  String member_request;
			  String member_url;
			  
			  member_key = mem_data[0];
			  member_request = mem_data[1];
			  member_url =   mem_data[2];

			  
			  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			  nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
			  nameValuePairs.add(new BasicNameValuePair("member_request", member_request));

			  HttpClient client = new DefaultHttpClient();
			  HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
	          json = new JSONObject();
		    
			    try {
					HttpPost post = new HttpPost(member_url + "hwServices/CISService.svc/MemberData");
		            
		            for (NameValuePair nameValuePair : nameValuePairs) {
		            	json.put(nameValuePair.getName(), nameValuePair.getValue());
		            }
		            
		            StringEntity se = new StringEntity(json.toString());
		            post.setEntity(se);
		            post.setHeader("Accept", "application/json");
		            post.setHeader("Content-type", "application/json");
		            
		            
				    
					HttpResponse response = client.execute(post);
					HttpEntity entity = response.getEntity();
					// Returns the body as soon as it is read; a null entity or a swallowed
					// exception falls through and returns the initial "".
					if (entity != null)
					{
							authResult = RestClient.convertStreamToString(entity.getContent());
							Log.i("Read from server", authResult);			
							return authResult;
					}							

			    } catch (JSONException e) {					
			    	Log.e(TAG, "JSON parse error: " + e.toString());

				} catch (UnsupportedEncodingException e) {
				} catch (ClientProtocolException e) {
				} catch (IOException e) {

					Log.e(TAG, "HttpPost error: " + e.toString());
				} 				
			return authResult;	
		}
		
		protected void onPostExecute(String authResult){
			super.onPostExecute(authResult);	
			
			// Any non-null result, including the "" left by a failed request, is stored and
			// flagged as a valid towns list.
			if (authResult != null)
			{
				SharedPreferences prefs = getSharedPreferences("user_data", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isTownsListValid", true);

				editor.putString("townsList", authResult);
				editor.commit();
				
			}
			// openMainActivity may finish this activity before the dialog is dismissed on the next
			// line.
			openMainActivity();	  
			progressDialog.dismiss();
		}
	}

	/**
	 * Checks Play Services on every resume; the result is ignored here, but checkPlayServices
	 * itself may show a dialog or finish the activity.
	 */
	@Override
    public void onResume() {
        super.onResume();
        // Check device for Play Services APK.
        checkPlayServices();
    }

    // - Google Play Services APK
    private boolean checkPlayServices() {
        // A recoverable error shows Google's resolution dialog, and an unsupported device finishes
        // this activity; both cases return false.
        int resultCode = 
        		GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }


	
	/**
	 * Returns the package versionCode. Not finding this app's own package is treated as impossible
	 * and rethrown unchecked.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	/**
	 * Stores the id together with the current version code so getRegistrationId can discard it
	 * after an upgrade.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();

	}
	
	
	/**
	 * Shared by storeRegistrationId, getRegistrationId and checkDeviceIDMatches, so all three use
	 * the same keys in the same file.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
	    // The registration ID is kept in a preference file named after this activity.
	    return getSharedPreferences(LoginActivity.class.getSimpleName(),
	            Context.MODE_PRIVATE);
	}


	private void sendRegistrationIdToBackend() {
	}
	
	
	/**
	 * Returns "" when no id is stored or the stored version differs. For example, an id saved at
	 * version 3 and read at version 4 yields "".
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}
	
	/**
	 * Registers with GCM off the main thread and stores the new id. The status message it builds
	 * is passed to an empty onPostExecute and shown nowhere.
	 */
	private void registerInBackground() {
	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {

	                if (gcm == null) {
				        gcm = GoogleCloudMessaging.getInstance(context);
				    }
	                regid = gcm.register(SENDER_ID);
	                msg = "Device registered, registration ID=" + regid;

	                sendRegistrationIdToBackend();

	                // Persist the regID - no need to register again.
	                storeRegistrationId(context, regid);
	            } catch (IOException ex) {
	                msg = "Error :" + ex.getMessage();
	            }
	            return msg;
	        }

	        @Override
	        protected void onPostExecute(String msg) {
	        }
	    }.execute(null, null, null);
	}

}
