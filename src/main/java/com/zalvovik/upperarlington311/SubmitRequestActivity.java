/*
 * Collects a service request for the address passed in the intent, optionally with a photo from
 * the camera or gallery, posts it as JSON to the member's web service, then uploads the photo
 * against the record id the server returns. onCreate reads the extras and stored login data,
 * builds the form and wires the buttons. Camera and gallery results set tempFile and fullImagePath
 * and start GenerateThumbnailTask for the preview. The submit button runs SendTask, whose result
 * must set sJobID before uploadFileBase64 runs, because the photo upload is keyed to that id. Both
 * paths end in a confirmation dialog that closes the activity.
 */
package com.zalvovik.upperarlington311;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zalvovik.upperarlington311.tasks.UploadPhotoTask_b;
import com.zalvovik.upperarlington311.upload.ImageProcessor;
import com.zalvovik.upperarlington311.upload.ImageUploader;
import com.zalvovik.upperarlington311.upload.UploadsDbAdapter;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitRequestActivity extends AppCompatActivity  {
	private EditText txtFullName,txtEmail,txtPhoneNo,txtComments;
	private Button submit_service_request;
	private TextView txtRequestTypeDesc, txtTaskDesc;
	/**
	 * sJobID holds the record id from the server's reply, or "" when the reply carries none; it
	 * goes into photo file names and is handed to the photo upload.
	 */
	private String sTaskDesc, sRequestTaskDesc, sFullName,sEmail,sPhoneNo,sComments,sJobID;
	/**
	 * sModule is set to "SR" in onCreate; createTempImageFile falls back to "CM" when it is null
	 * or empty.
	 */
	private String sServiceAction,sModule,sNoisePresent,cbFlag, cbNoiseFlag, leakGrade;
	String service_type;
	static String memberID, employeeID, userName, userCode;
	String action,sPath,sURL,sServiceType,sJobCode,currentaddress,sDashboardMode;
	/**
	 * Both stay null unless onCreate parses the intent's coordinates; SendTask then sends them
	 * through String.valueOf, which gives the text "null".
	 */
	Double currentlat,currentlng;
	String currentstreetnumber, currentneighborhood;
	String currentpremise,currentcity,currentpostalcode,currentstate,currentcountrycode;
	/**
	 * Holds either the FileProvider URI handed to the camera or the URI returned by the gallery
	 * picker; onActivityResult reads it to tell whether a capture can be used.
	 */
	private Uri imageUri = null;
	private ImageView imgtask;
	private LinearLayout llCrews;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the gallery pick and the
	 * camera capture apart by these two values.
	 */
	private final static int ACTIVITY_PICK_IMAGE = 2;
	Context mContext = SubmitRequestActivity.this;
	private TextView txtAddress;
	private ProgressDialog progressDialog;
	public String tempCrews;
	Button btnclear;
	private ImageButton ib;
	ActionBar actionBar;
	private Calendar cal;
    private int day,month,year;         //for the date 
    private int mhour,mminute;          //for the time 
    static final int DATE_DIALOG_ID = 0; //for unique caller id
    static final int TIME_DIALOG_ID = 1;
	RatingBar leakrating;
	public String tempTasks;
	private String facebook_name,facebook_id,facebook_email;
	private static final String TAG = "Examplesoft";
    public static final String DATE_FORMAT_NOW = "yyyy/MM/dd";
	private Spinner spinner_crew, spinner_leak_source;
	private String[] cb_leak_source_spinner;
	CheckBox cb_leak_flag;
	CheckBox cb_noise_flag;
	TextView lblLeakGrade;
	public static String member_url_web_services;
	static String member_url_executive;
	public static String memberKey;
	public static String usercode;
	public static String defaultModule;
	File get_FILENAME_SAN_PU;
	final int PLACES = 0;
	final int PLACES_DETAILS = 1;
	String mCurrentPhotoPath;
	private Exception ex;
    public enum Error {FILE_NOT_FOUND, HOST_NOT_FOUND, NETWORK, BAD_URL, BAD_INTENT}
    private final static int REQUEST_IMAGE_CAPTURE = 1;
    private NfcAdapter mNfcAdapter;
    private String mImageURL;
    private String mFilePath;
    private String mMimeType;
    private byte[] mThumbnail;
    private Long mUploadRowId;
    private UploadsDbAdapter mDbHelper;
    private TextView mUploadDateTextView;
    private ImageView mThumbnailView;
    private TextView mImageURLTextView;
    private String mUploadDate;
	private Intent mIntent;
	private Button mGalleryButton;
	private Button mShareButton;
	private Button mConfirmButton;
	private Button mTakePicButton;
	private Button mUploadImageButton;
	private TextView mMimeTypeTextView;
	private TextView mFilePathTextView;
    private TextView mCameraTextView;
    public String sCurrentCity = "";
	private EditText mTapTextView;
	private String mComment;
	private boolean mIntentOk;
	public static String[] imageIDs;
	/**
	 * Used both for the storage permission request from the gallery button and as the switch case
	 * in onRequestPermissionsResult that opens the picker once access is granted.
	 */
	private final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 34;
	String[] SavedFiles;
	String FILENAME_SAN_PU = "XML_SAN_PU";
	/**
	 * Either the generated camera name or the picked file's own name; it is passed on to
	 * UploadPhotoTask_b.
	 */
	String sFinalFileName;
	/**
	 * Absolute path of the photo to send; SendTask skips the photo upload when this is null or
	 * empty, which is how a request without a picture is detected.
	 */
	private String fullImagePath;
	/**
	 * The image file shown as the thumbnail and uploaded after the request; onActivityResult sets
	 * it to null when the camera returns without a photo.
	 */
	private File tempFile;
	/**
	 * Filled by SendTask.onPostExecute so the photo upload callback can show the same server
	 * message in its confirmation dialog.
	 */
	private String globalHttpMsg,globalRetMsg;
	public int tapFlag = 0, intOnLoad = 0;
	String currentcounty;
	public String serviceType;
	TextView titleUi,snippetUi, snippetTask, snippetAddress, snippetCrew, snippetCode;
	View textEntryView;
	String sRecSource, sTaskID, sTaskFromSpinner;
	String markerID;
	private String woid;
	private String provider, lRootUrl2;
	boolean isGPSEnabled = false, blndone = false, isNetworkEnabled = false, canGetLocation = false;
	String townsList = "";

	@Override
	public void onBackPressed() {
		// custom action
		finish();
	}

	/**
	 * The action bar's up arrow, enabled in initUI, closes the activity just like the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			// custom action
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does nothing beyond showing an error when no address came in the extras; otherwise it
	 * restores or looks up any stored upload, inflates the layout, fills and hides fields, and
	 * picks the initial button state from what is already known about the photo.
	 */
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
		// The font is read from the app's assets and applied to the buttons and text fields below.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/CenturyGothic.ttf");
		Bundle extras = getIntent().getExtras();

		// Without extras every address field stays null, so the premise check below shows the
		// error dialog.
		if (extras != null) {
			sTaskID = extras.getString("task_id");
			sTaskID = extras.getString("task_code");
			sTaskDesc = extras.getString("task_desc");
			sModule = "SR";
			currentpremise = extras.getString("currentpremise");
			currentcity = extras.getString("currentcity");
			currentpostalcode = extras.getString("currentpostalcode");
			currentstate = extras.getString("currentstate");
			currentcountrycode = extras.getString("currentcountrycode");
			String sLat = extras.getString("currentlat");
			String sLng =extras.getString("currentlng");
			// Coordinates are parsed only when the latitude is not null, "null", "" or "0" and the
			// longitude is not "" or "0"; for example "40.1" and "-83.1" are parsed, while a
			// latitude of "0" leaves both null.
			if (sLat != null && !"null".equals(sLat) && !"".equals(sLat) && !"".equals(sLng) && !"0".equals(sLat) && !"0".equals(sLng)) {
				currentlat = Double.parseDouble(sLat);
				currentlng = Double.parseDouble(sLng);
			}
		}
		// alertError's only button finishes the activity, so nothing else is set up in this case,
		// not even the layout.
		if (currentpremise == null || "".equals(currentpremise)) {
			alertError("Address was not found. Please try again.");
		} else {
			// Login values come from the "login_data" preferences; the Facebook values default to
			// "" so the prefill checks further down can compare against the empty string.
			SharedPreferences pref = getSharedPreferences("login_data", MODE_PRIVATE);
			userCode = pref.getString("userCode", null);
			memberKey = pref.getString("memberKey", null);
			memberID = pref.getString("memberID", null);
			employeeID = pref.getString("employeeID", null);
			userName = pref.getString("userName", null);

			facebook_name = pref.getString("facebook_name", "");
			facebook_id = pref.getString("facebook_id", "");
			facebook_email = pref.getString("facebook_email", "");

			SharedPreferences pref_membersetup = getSharedPreferences("membership_data", MODE_PRIVATE);
			member_url_executive = pref_membersetup.getString("member_url_executive", null);

			mComment = "";
			// Restores the photo and upload details written by onSaveInstanceState when the
			// activity is recreated.
			if (savedInstanceState != null) {
				Log.d("onCreate", "got saved instance state");
				mImageURL = savedInstanceState.getString("mImageURL");
				mFilePath = savedInstanceState.getString("mFilePath");
				mMimeType = savedInstanceState.getString("mMimeType");

				// Bundle.getLong returns 0 when the key is missing, and onSaveInstanceState writes
				// "mUploadId" only for a non-null id, so 0 is turned back into null.
				mUploadRowId = savedInstanceState.getLong("mUploadId");
				if (mUploadRowId == 0)
					mUploadRowId = null;

				mComment = savedInstanceState.getString("mComment");
				mUploadDate = savedInstanceState.getString("mUploadDate");
				mThumbnail = savedInstanceState.getByteArray("mThumbnail");
			}

			mIntent = getIntent();
			// When nothing was restored, the id is taken from an "_id" extra; with no extras or no
			// such key it stays null.
			if (mUploadRowId == null) {
				Log.d("onCreate", "no mUploadRowId, tring to get it from the intent");
				Bundle intentExtras = mIntent.getExtras();
				mUploadRowId = intentExtras != null ? intentExtras.containsKey("_id") ? intentExtras.getLong("_id") : null : null;
			}

			// The layout must be set before any findViewById call below, and initUI configures the
			// action bar of this activity.
			setContentView(R.layout.request_submit);
			initUI();

			mThumbnailView = (ImageView)findViewById(R.id.largeThumbnailView);
			mMimeTypeTextView = (TextView)findViewById(R.id.mimeType);
			mFilePathTextView = (TextView)findViewById(R.id.filePath);
			mUploadDateTextView = (TextView)findViewById(R.id.uploadDate);
			mImageURLTextView = (TextView)findViewById(R.id.imageURL);
			mGalleryButton = (Button)findViewById(R.id.buttonGallery);
			mShareButton = (Button)findViewById(R.id.buttonShare);
			mConfirmButton = (Button)findViewById(R.id.buttonSave);
			mTakePicButton = (Button)findViewById(R.id.buttonTakePic);
			mUploadImageButton = (Button) findViewById(R.id.buttonUploadImage);
			mUploadImageButton.setTypeface(tf);
			mTakePicButton.setTypeface(tf);
			mConfirmButton.setTypeface(tf);
			mGalleryButton.setTypeface(tf);

			txtAddress = (TextView) findViewById(R.id.txtAddress);
			txtAddress.setTypeface(tf);

			txtAddress.setText(currentpremise);
			txtTaskDesc = (TextView) findViewById(R.id.txtTaskDesc);
			txtTaskDesc.setTypeface(tf);
			txtTaskDesc.setText(sTaskDesc);

			ib = (ImageButton) findViewById(R.id.imageButton1);                         //date picker
			// The current date and time seed the date and time picker dialogs opened by the two
			// image buttons.
			cal = Calendar.getInstance();
			day = cal.get(Calendar.DAY_OF_MONTH);
			month = cal.get(Calendar.MONTH);
			year = cal.get(Calendar.YEAR);
			mhour = cal.get(Calendar.HOUR_OF_DAY);
			mminute = cal.get(Calendar.MINUTE);

			final EditText et = (EditText) findViewById(R.id.editText);                 //date picker
			final EditText et2 = (EditText) findViewById(R.id.time);
			LinearLayout llLeakDateInfo = (LinearLayout) findViewById(R.id.llLeakDateInfo);

			ib.setOnClickListener(new View.OnClickListener() {                            //the onclick daterpicker
				public void onClick(View v) {
					showDialog(DATE_DIALOG_ID);
				}
			});
			ImageButton tp = (ImageButton) findViewById(R.id.timepicker);
			tp.setOnClickListener(new View.OnClickListener() {                           //the onclick timepicker
				public void onClick(View v) {
					showDialog(TIME_DIALOG_ID);
				}
			});

			txtComments = (EditText) findViewById(R.id.txtComments);
			txtRequestTypeDesc = (TextView) findViewById(R.id.requesttype);
			txtFullName = (EditText) findViewById(R.id.txtFullName);
			txtEmail = (EditText) findViewById(R.id.txtEmail);
			txtPhoneNo = (EditText) findViewById(R.id.txtPhoneNo);

			spinner_crew = (Spinner) findViewById(R.id.crew_spinner);
			spinner_leak_source = (Spinner) findViewById(R.id.leak_source_spinner);
			cb_leak_flag = (CheckBox) findViewById(R.id.cbLeakFlag);
			lblLeakGrade = (TextView) findViewById(R.id.lblleakgrade);
			cb_noise_flag = (CheckBox) findViewById(R.id.cbGasNoiseFlag);
			leakrating = (RatingBar) findViewById(R.id.ratingBar1);

			txtComments.setTypeface(tf);
			txtRequestTypeDesc.setTypeface(tf);
			txtFullName.setTypeface(tf);
			txtEmail.setTypeface(tf);
			txtPhoneNo.setTypeface(tf);

			if (!"".equals(facebook_name)) {
				txtFullName.setText(facebook_name);
			}
			if (!"".equals(facebook_email)) {
				txtEmail.setText(facebook_email);
			}

			// Leak-related widgets are hidden for this request form; only the contact and comment
			// fields stay visible.
			spinner_leak_source.setVisibility(View.GONE);
			lblLeakGrade.setVisibility(View.GONE);
			leakrating.setVisibility(View.GONE);
			cb_noise_flag.setVisibility(View.GONE);
			llLeakDateInfo.setVisibility(View.GONE);

			lblLeakGrade.setText("Leak Grade/(1 most hazardous)");
			txtRequestTypeDesc.setText(sTaskFromSpinner);
			// Whether or not the user moved the bar, leakGrade gets the rating as a whole number.
			leakrating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// DecimalFormat "#" rounds half to even, so a rating of 2.5 gives "2" and 3.5
					// gives "4".
					DecimalFormat df = new DecimalFormat("#");
					if (fromUser)
						leakGrade = df.format(ratingBar.getRating());
					else
						leakGrade = df.format(ratingBar.getRating());
				}});

			// Both flags start unchecked as "0".
			cbFlag = "0";
			cbNoiseFlag = "0";
			spinner_crew.setVisibility(View.GONE);
			cb_leak_flag.setVisibility(View.GONE);

			// guiEmpty disables share and confirm before the click handlers are attached; the
			// buttons were found just above, so both calls need that lookup done first.
			guiEmpty();
			setupGuiElements();

			// A known upload row with any cached field missing shows what is cached and enables
			// all buttons.
			if (mUploadRowId != null && (mThumbnail == null || mFilePath == null || mImageURL == null || mComment == null) ) {
				populateFields();
				guiDone();
			} else {
				// Without an image URL the thumbnail is generated from tempFile, which does
				// nothing while tempFile is still null; with one, the state restored from the
				// bundle is shown directly.
				if (mImageURL == null) {
					generateThumbnail(tempFile);
					if (mIntentOk)
						mFilePathTextView.setText(mFilePath);
					guiProcessing();
				} else {
					Log.d("onCreate","recovered from saved instance nothing to do");
					populateFields();
					guiDone();
				}
			}
		}
	 }

	private boolean checkPhoneStatePermissions() {
		 if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			 return true;
		 }  else {
			 return false;
		 }
	}

	private void initUI() {
		ActivityCompat.invalidateOptionsMenu(this);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("Enter Request Details");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
				
				/**
				 * Acts only once mImageURL is set: the first call inserts a row and keeps its id,
				 * so every later call updates only the comment of that row.
				 */
				private void saveState() {                                            
					if (mImageURL != null) {
						Log.d("saveState", "mImageURL: " + mImageURL);
	                    if (mUploadRowId == null) {
	                            Log.d("saveState", "stored new upload");
	                            generateThumbnail(tempFile);
	                            mUploadRowId = mDbHelper.createUpload(mImageURL, mFilePath, mMimeType, mThumbnail, mComment);
	                    } else {
	                            Log.d("saveState", "mUploadRowId: " + mUploadRowId);
	                            mDbHelper.updateCommentOnUpload(mUploadRowId, mComment);
	                            Log.d("saveState", "update comment");
	                    }
					} else {
							Log.d("saveState", "mImageURL: null, nothing to be done");
					}
				}
				
				/**
				 * saveState runs only while the database helper is open; onDestroy sets it to null
				 * after closing it.
				 */
				@Override
				protected void onSaveInstanceState(Bundle outState) {
						Log.d("persistance","onSaveInstanceState");
						if (mDbHelper != null) {
							Log.d("persistance","onSaveInstanceState, savestate.");
							saveState();
						}
						if (mImageURL != null) {
							outState.putString("mImageURL", mImageURL);
						}
						outState.putString("mMimeType", mMimeType);
						outState.putString("mFilePath", mFilePath);
						// The id is left out when null, which onCreate reads back as 0 and maps to
						// null again.
						if (mUploadRowId != null) {
							outState.putLong("mUploadId", mUploadRowId);
						}
						outState.putString("mComment", mComment);
						outState.putByteArray("mThumbnail", mThumbnail);
						outState.putString("mUploadDate", mUploadDate);
				}
				
				/**
				 * Closing and clearing the helper here makes the null check in onSaveInstanceState
				 * skip any later save.
				 */
				@Override
				protected void onDestroy() {
						Log.d("persistance","onDestroy");
						super.onDestroy();
						if (mDbHelper != null) {
							mDbHelper.close();
							mDbHelper = null;
						}
				}
			
				@Override
				protected void onPause() {
						// Saving happens before super.onPause so the upload row is stored while
						// the activity is still in front.
						Log.d("persistance","onPause");
						saveState();
						super.onPause();
				}
				
				/**
				 * Chooses the title and message string resources by the Error value and keeps the
				 * exception in the activity's field.
				 */
				protected void errorDialogue(Exception ex,Error error) {
					this.ex = ex;
		        	AlertDialog.Builder b = new AlertDialog.Builder(this);
		        	b.setIcon(android.R.drawable.ic_dialog_alert);
					Log.d("errorDialogue", "error: "+error.toString(),ex);
		        	switch(error) {
						case HOST_NOT_FOUND:
								b.setTitle(R.string.errorTitleHostNotFound);
								b.setMessage(R.string.errorMessageHostNotFound);
								break;
							case NETWORK:
								b.setTitle(R.string.errorTitleNetwork);
								b.setMessage(R.string.errorMessageNetwork);
								break;
							case FILE_NOT_FOUND:
								b.setTitle(R.string.errorTitleFileNotFound);
								b.setMessage(R.string.errorMessageFileNotFound);
								break;
							case BAD_URL:
								b.setTitle(R.string.errorTitleBadURL);
								b.setMessage(R.string.errorMessageBadURL);
								break;
							case BAD_INTENT:
								b.setTitle(R.string.errorTitleBadIntent);
								b.setMessage(R.string.errorMessageBadIntent);
								break;
							default:
								b.setTitle(R.string.errorTitle);
								b.setMessage(R.string.errorMessage);
		        	}
		        	// With an exception the dialog offers yes and no buttons, both of which just
		        	// close it; without one it offers a single Ok.
		        	if (ex != null) {
		        			b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int whichButton) {
	                            }
	                        });
		        			b.setNegativeButton(android.R.string.no,null);
		        	} else {
		        	    b.setNeutralButton("Ok", null);
		        	}
		        	b.show();
				}
					
				private void sendError(String subject, String message) {
						Intent i = new Intent(android.content.Intent.ACTION_SEND);
						 i.setType("plain/text");
						 i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email )});
						 i.putExtra(android.content.Intent.EXTRA_CC, "support@mail.example");
						 i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + subject);
						 i.putExtra(android.content.Intent.EXTRA_TEXT, message);
						 
						 startActivity(Intent.createChooser(i, getString(R.string.errorSendAction)));
				}
				
				private void fetchFromDb() {
						if (mUploadRowId != null) {
						    Cursor rec = mDbHelper.fetchUpload(mUploadRowId);
						    startManagingCursor(rec);
						    
						    mComment = rec.getString(rec.getColumnIndexOrThrow("comment"));
						    mImageURL = rec.getString(rec.getColumnIndexOrThrow("url"));
						    mFilePath = rec.getString(rec.getColumnIndexOrThrow("filename"));
						    mMimeType = rec.getString(rec.getColumnIndexOrThrow("mimetype"));
						    mUploadDate = rec.getString(rec.getColumnIndexOrThrow("upload_date"));
						    mThumbnail = rec.getBlob(rec.getColumnIndex("thumbnail"));
						}
				}
				
				/**
				 * Decodes the cached thumbnail bytes into the preview, or shows the platform
				 * gallery icon when there are none, for example after a cancelled capture.
				 */
				private void populateFields() {
						mFilePathTextView.setText(mFilePath);
						if (mThumbnail != null) {
							mThumbnailView.setImageBitmap(BitmapFactory.decodeByteArray(mThumbnail, 0, mThumbnail.length));
						} else {
								mThumbnailView.setImageResource(android.R.drawable.ic_menu_gallery);
						}
				}
		
				
				/**
				 * A null file means nothing to preview; otherwise the thumbnail is built off the
				 * UI thread and lands in mThumbnail through GenerateThumbnailTask.onPostExecute.
				 */
				private void generateThumbnail(File tempFile) {
					if (tempFile != null) {
						String image_path = tempFile.getAbsolutePath();
						if (image_path != null) {
				        	new GenerateThumbnailTask().execute(image_path);
						};
					}
				}
				
				/**
				 * The gallery button stays enabled in every state; share and confirm are enabled
				 * only by guiDone.
				 */
				private void guiEmpty() {
							mGalleryButton.setEnabled(true);
							mShareButton.setEnabled(false);
							mConfirmButton.setEnabled(false);
				}
	
				private void guiProcessing() {
	                mGalleryButton.setEnabled(true);
	                mShareButton.setEnabled(false);
	                mConfirmButton.setEnabled(false);
			}
			
			/**
			 * Turns the image URL text into a tappable link once an upload is known.
			 */
			private void guiDone() {
				mGalleryButton.setEnabled(true);
	            mShareButton.setEnabled(true);
	            mConfirmButton.setEnabled(true);
	            
	            Linkify.addLinks(mImageURLTextView, Linkify.ALL);
			}
	         
	        private void setupBeam() {
	        }
	        
	        /**
	         * Connects the submit, gallery, share, confirm and camera buttons to their actions;
	         * the submit button sends the request first, and any photo follows only after the
	         * server replies.
	         */
	        private void setupGuiElements() {
		        mUploadImageButton.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View view) {
		                SubmitRequest();
			        }
		        });

		        // The storage check uses the storage request code, so a grant reported to
		        // onRequestPermissionsResult opens the picker without a second tap.
		        mGalleryButton.setOnClickListener(new Button.OnClickListener() {
			        public void onClick(View v) {
				        if (ContextCompat.checkSelfPermission(SubmitRequestActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					        // Should we show an explanation?
					        if (!ActivityCompat.shouldShowRequestPermissionRationale(SubmitRequestActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						        // No explanation needed, we can request the permission.
						        ActivityCompat.requestPermissions(SubmitRequestActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_STORAGE);
					        }
				        } else {
					        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					        photoPickerIntent.setType("image/*");
					        startActivityForResult(photoPickerIntent, ACTIVITY_PICK_IMAGE);
				        }

							}
				});
				                                
	                // Shares the uploaded image URL as plain text through the system chooser.
	                mShareButton.setOnClickListener(new Button.OnClickListener() {
							public void onClick(View v) {
									Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
									shareIntent.setType("text/plain");
									shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
									shareIntent.putExtra(Intent.EXTRA_TEXT, mImageURL);
									startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title))); 
								}
						});
	
	                // Saves the upload state, reports RESULT_OK to the caller and closes the
	                // activity.
	                mConfirmButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
									saveState();
									setResult(RESULT_OK);
									finish();
								}
						});
	                
	                // Camera permission uses request code 123; onRequestPermissionsResult calls
	                // takePicture when that code comes back granted.
	                mTakePicButton.setOnClickListener(new View.OnClickListener() {
	                	public void onClick(View v) {
	                		if (ContextCompat.checkSelfPermission(SubmitRequestActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
								// Should we show an explanation?
								if (!ActivityCompat.shouldShowRequestPermissionRationale(SubmitRequestActivity.this, Manifest.permission.CAMERA)) {
									// No explanation needed, we can request the permission.
									ActivityCompat.requestPermissions(SubmitRequestActivity.this, new String[]{Manifest.permission.CAMERA}, 123);
								}
							} else {
								takePicture();
							}
	                	}
					});

		}

		public void checkPermissionReadStorage(Context context, Activity activity) {
			if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
					Manifest.permission.READ_EXTERNAL_STORAGE)) {
					ActivityCompat.requestPermissions(activity,
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						MY_PERMISSIONS_REQUEST_READ_STORAGE);
				}
			}
		}

	    /**
	     * Finishes the action that asked for the permission: the gallery pick for the storage
	     * code, the capture for 123.
	     */
	    @Override
	    public void onRequestPermissionsResult
		    (int requestCode, String permissions[], int[] grantResults) {
	        switch (requestCode) {
		        case MY_PERMISSIONS_REQUEST_READ_STORAGE: {
			        // If request is cancelled, the result arrays are empty.
			        if (grantResults.length > 0
				        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				        photoPickerIntent.setType("image/*");
				        startActivityForResult(photoPickerIntent, ACTIVITY_PICK_IMAGE);
			        } else {
				        Toast.makeText(this, "We Need permission Storage", Toast.LENGTH_SHORT).show();
			        }
			        return;
		        }
		        // 123 is the camera request code used by the take-picture button.
		        case 123: {
					if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						takePicture();
					}
		        }
			}
	    }

	    private void takePicture_old(){
	    	Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if(takePictureIntent.resolveActivity(getPackageManager()) != null)
			{
	           setResult(1);
				if ("".equals(sModule) || sModule == null) sModule = "CM";
				if ("".equals(sJobID) || sJobID == null) sJobID = "";
		        SimpleDateFormat timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
				sFinalFileName = "IMG_" + sModule + sJobID + "_" +timestamp.format(new Date())+".jpg";
		        File avatarImage = new File(Environment.getExternalStorageDirectory() + "/Examplesoft Assets/");
				if (!avatarImage.isDirectory()) avatarImage.mkdirs();
				File tempFile = new File(avatarImage, sFinalFileName);
				fullImagePath = tempFile.getAbsolutePath();
				imageUri = Uri.fromFile(tempFile);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	            MediaScannerConnection.scanFile(getBaseContext(), new String[] { fullImagePath }, null,
		        new MediaScannerConnection.OnScanCompletedListener() {
		          public void onScanCompleted(String path, Uri uri) {
		          }
		        });
	            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
	        }
	    }

		/**
		 * Prepares a file for the full-size photo, lets every camera app write to it and starts
		 * the capture; onActivityResult continues with REQUEST_IMAGE_CAPTURE.
		 */
		private void takePicture() {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Goes ahead when some activity handles the capture intent or when the device reports
			// a camera.
			if (takePictureIntent.resolveActivity(getPackageManager()) != null || (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))) {
				setResult(1);
				// createTempImageFile also sets sFinalFileName and fullImagePath as a side effect.
				tempFile = createTempImageFile();
				if (tempFile == null) {
					Toast.makeText(this, "There is an issue with taking photos on this device. Please contact Examplesoft support.",Toast.LENGTH_LONG).show();
					return;
				}
				// The authority is the package name plus ".profileimage.fileprovider" and has to
				// match the provider declared for the app, or getUriForFile throws.
				imageUri = FileProvider.getUriForFile(
					this,
					getApplicationContext().getPackageName()
						+ ".profileimage.fileprovider", tempFile);
				// Each activity able to take the picture gets read and write access to the URI,
				// since the camera app writes into a file owned by this app.
				List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
						Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				// EXTRA_OUTPUT makes the camera write the full image into tempFile instead of
				// returning a small bitmap.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				MediaScannerConnection.scanFile(getBaseContext(), new String[] { fullImagePath }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
				startActivityForResult(takePictureIntent,REQUEST_IMAGE_CAPTURE);
			}
		}

		/**
		 * Builds the name IMG_ + module + job id + _ + time in yyyyMMdd_HHmmss + .jpg; with module
		 * SR and no job id it begins IMG_SR_. Returns null when the file cannot be created.
		 */
		private File createTempImageFile() {
			try {
				if ("".equals(sModule) || sModule == null) sModule = "CM";
				if ("".equals(sJobID) || sJobID == null) sJobID = "";
				SimpleDateFormat timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
				sFinalFileName = "IMG_"+ sModule + sJobID + "_" +timestamp.format(new Date())+".jpg";
				fullImagePath = getExternalFilesDir("images") + "/" + sFinalFileName;
				// File.createTempFile adds random digits and the ".jpg" suffix after that name, so
				// the created file's path is not fullImagePath; callers read the real path from
				// the returned File.
				return File.createTempFile(sFinalFileName, ".jpg", getExternalFilesDir("images"));
			} catch (IOException e) {
				return null;
			}
		}

		private void decodeIntent() {
	        String action = mIntent.getAction();
	        Log.d("decodeIntent","decoding...");
	        if (Intent.ACTION_SEND.equals(action)) {
	        		Bundle extras = mIntent.getExtras();
	    				if ((extras.containsKey(Intent.EXTRA_STREAM))) {
	    						Uri uri = (Uri)extras.getParcelable(Intent.EXTRA_STREAM);
	    						String scheme = uri.getScheme();
	    						mMimeType = null;
	    						mFilePath = null;
	    						if (scheme.equals("content")) {
	    							mMimeType = mIntent.getType();
						        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
						        cursor.moveToFirst();
						        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						        mFilePath = cursor.getString(column_index);
	                        mIntentOk = true;
	    						} else if (scheme.equals("file")) {
                        mMimeType = mIntent.getType();
                        mFilePath = uri.getPath();
                        mIntentOk = true;
	    						} else {
                        Log.d("decodeIntent","no content scheme, is: "+scheme);
	    							errorDialogue(null,Error.BAD_INTENT);
	    						}
	    				} else {
                    Log.d("decodeIntent","no EXTRA_STREAM");
	    					errorDialogue(null,Error.BAD_INTENT);
	    				}
	        } else {
               Log.d("decodeIntent","no ACTION_SEND");
	        	errorDialogue(null,Error.BAD_INTENT);
	        }
	    }

	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// On success both branches keep the chosen image in tempFile and fullImagePath for
			// SendTask and start the thumbnail build.
			switch(requestCode) {
				case REQUEST_IMAGE_CAPTURE:
					if (resultCode != Activity.RESULT_OK) {
						// No photo was taken: the empty temp file is not sent, and no thumbnail
						// is shown for it.
						tempFile = null;
						fullImagePath = null;
						mThumbnail = null;
						populateFields();
					} else if(imageUri != null){
						// fullImagePath and the thumbnail come from tempFile, which is the file
						// actually handed to the camera.
						fullImagePath = tempFile.getAbsolutePath();
						mCurrentPhotoPath = fullImagePath;
						galleryAddPic();
						generateThumbnail(tempFile);
					}else{
						Toast.makeText(this, "There is an issue with taking photos on this device. Please contact Examplesoft support.",Toast.LENGTH_LONG).show();

					}
					break;
				case ACTIVITY_PICK_IMAGE:
					if (resultCode == Activity.RESULT_OK) {
						// Picking a photo enables the submit button.
						mUploadImageButton.setEnabled(true);
						imageUri = data.getData();
						if (imageUri != null) {
							// The gallery URI is turned into a file path, or into a copy inside
							// the app's files, so the thumbnail task and the upload can read it as
							// a File.
							tempFile = new File(getRealPathFromURI(imageUri));
							sFinalFileName = tempFile.getName();
							mCurrentPhotoPath = tempFile.getAbsolutePath();
							fullImagePath = mCurrentPhotoPath;
							generateThumbnail(tempFile);
						} else {
							Toast.makeText(this, "There is an issue with selecting from your gallery on this device. Please contact Examplesoft support.", Toast.LENGTH_LONG).show();
						}
					} else if (resultCode == Activity.RESULT_CANCELED) {
						Toast.makeText(this, getString(R.string.noGalleryToast), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, getString(R.string.noGalleryToast), Toast.LENGTH_LONG).show();
					}
						break;
			}
		}

		/**
		 * Broadcasts a media scan for the captured photo so it shows up in gallery apps.
		 */
		private void galleryAddPic() {
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(mCurrentPhotoPath);
			Uri contentUri = Uri.fromFile(f);
			mediaScanIntent.setData(contentUri);
			this.sendBroadcast(mediaScanIntent);
		}

		/**
		 * Uses the MediaStore DATA column to get a file path for a content URI, or a copy of the
		 * image when the provider gives no path.
		 */
		private String getRealPathFromURI(Uri contentURI) {
			// A null cursor falls back to the path part of the URI itself.
			Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
			if (cursor == null) {
				return contentURI.getPath();
			} else {
				// Only the first row is read; getColumnIndex gives -1 when the provider has no
				// DATA column, which leads to a null path below.
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				String realPth = idx >= 0 ? cursor.getString(idx) : null;
				cursor.close();
				if (realPth == null) {
					// Without a file path the picked image is copied into a file of the app;
					// failing that, the URI's own path is used as when there is no cursor.
					realPth = contentURI.getPath();
					File copy = createTempImageFile();
					if (copy != null) {
						try {
							ImageProcessor.copy(this, contentURI, copy);
							realPth = copy.getAbsolutePath();
						} catch (IOException e) {
							// the URI's own path stays
						}
					}
				}
				return realPth;
			}
		}

	    /**
	     * Starts the photo upload for the record in sJobID and returns at once; the int returned
	     * is the value of Log.i, not an upload status, and the confirmation dialog comes from the
	     * callback.
	     */
	    public int uploadFileBase64(File imageFile, String sFileName) {
	
			// sFileName receives fullImagePath from SendTask, while sFinalFileName, sModule and
			// sJobID come from the activity's fields at this moment.
			UploadPhotoTask_b uploadTask = new UploadPhotoTask_b(this,imageFile, sFileName, sFinalFileName, sModule, sJobID, new UploadPhotoTask_b.GetPhotoUploadDone() {
				
				@Override
				public void onPhotoUploadDone(String result) {
					// The toast appears only when the result contains "success" in any case. The
					// confirmation dialog is shown either way, also when the upload failed (null).
					if (result != null && result.toLowerCase().contains("success")) Toast.makeText(SubmitRequestActivity.this, result, Toast.LENGTH_SHORT).show();

					alertDialogJobSuccess(mContext, globalRetMsg, globalHttpMsg, true);
					
				}
			});
			
			uploadTask.execute();
					
			return Log.i("Data fline_Image ", "Status--> Completed");
		}
		
	
		public static Bitmap resizeBitMapImage1(String filePath, int targetWidth, int targetHeight) {
			Bitmap bitMapImage = null;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);
				double sampleSize = 0;
				Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth - targetWidth);
				if (options.outHeight * options.outWidth * 2 >= 1638) {
					sampleSize = scaleByHeight ? options.outHeight / targetHeight : options.outWidth / targetWidth;
					sampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize) / Math.log(2d)));
				}
				options.inJustDecodeBounds = false;
				options.inTempStorage = new byte[128];
				while (true) {
					try {
						options.inSampleSize = (int) sampleSize;
						bitMapImage = BitmapFactory.decodeFile(filePath, options);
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
				
	
		/**
		 * Field values are read on the UI thread and passed in the order SendTask.doInBackground
		 * reads them: task id, address, comments, name, phone, email.
		 */
		private void SubmitRequest() {
			sFullName = txtFullName.getText().toString();
		    sEmail = txtEmail.getText().toString();
		    sPhoneNo = txtPhoneNo.getText().toString();
		    sComments = txtComments.getText().toString();
		    new SendTask(this).execute(sTaskID, currentaddress, sComments, sFullName, sPhoneNo, sEmail);
		}
	
		
		/**
		 * Not cancelable, so only Done closes it; with blnMenu true it returns to MainMenu_A,
		 * clearing activities above it, otherwise it only finishes this activity.
		 */
		public void alertDialogJobSuccess(Context mContext, String retmsg, String httpmsg, final Boolean blnMenu) {	
			new AlertDialog.Builder(this).setTitle("Confirmation")
			.setMessage(retmsg)
			.setCancelable(false)
			.setNegativeButton("Done", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				if (blnMenu) {
					Intent intent = new Intent(getApplicationContext(), MainMenu_A.class); //call on the mainmenu
		            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(intent);
		            finish();	
				} else {
					finish();	
				}
				
		    }
		})
		.create()
		.show();
		}
		
			/**
			 * Not cancelable; its only button finishes the activity, as onCreate needs when no
			 * address was given.
			 */
			public void alertError(String m) {
			new AlertDialog.Builder(this).setTitle("Error:")
			.setMessage(m)
			.setCancelable(false)
			.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			})
			.create()
			.show();
			}
		
		/**
		 * Posts the request on a background thread while a progress dialog is shown, then on the
		 * UI thread decides between a plain confirmation and the photo upload.
		 */
		private class SendTask extends AsyncTask<String, Void, String> {
			JSONObject json;
		     ProgressDialog progressDialog;
		     Context mContext;
		     
		     public SendTask(Context context) {
		         mContext = context;
		     }
		     
		     /**
		      * The indeterminate dialog stays until onPostExecute dismisses it.
		      */
		     protected void onPreExecute() {
		         super.onPreExecute();
		         progressDialog = ProgressDialog.show(mContext, "",
		             "Sending Request", true);
		     }
		 
		    /**
		     * Builds the JSON body from the passed fields plus the activity's address and
		     * coordinate fields, posts it and returns the raw reply text, or "" on any network or
		     * JSON failure.
		     */
		    @Override
		    protected String doInBackground(String... param) {
		    	String result = "";
		    	String sTaskID = param[0];
		    	String currentaddress = param[1];
		    	String sComments = param[2];
		    	String sFullName = param[3];
		    	String sPhoneNo = param[4];
		    	String sEmail = param[5];
		    	String strService = "GPSTracker";
				// The base URL and member key come from the "membership_data" preferences, not
				// from the fields set in onCreate.
				SharedPreferences pref_membership = getSharedPreferences("membership_data", MODE_PRIVATE);
				String webServicesUrl = pref_membership.getString("member_url_web_services", null);
				String memberKeyValue = pref_membership.getString("member_key", null);
				// Every request is sent with the fixed user code "INTERNET_USER" and rec_source
				// "SR".
				String user_code = "INTERNET_USER";
	            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();		        
		        // Only the connection timeout of 15 seconds is set on the client.
		        int TimeoutMilliSeconds = 15000;
		 		nameValuePairs.add(new BasicNameValuePair("member_key",memberKeyValue));
				nameValuePairs.add(new BasicNameValuePair("user_code",user_code));
				nameValuePairs.add(new BasicNameValuePair("Address",currentpremise));
				nameValuePairs.add(new BasicNameValuePair("Locality",currentcity));
				nameValuePairs.add(new BasicNameValuePair("PostalCode",currentpostalcode));
				nameValuePairs.add(new BasicNameValuePair("StateName", currentstate));
				nameValuePairs.add(new BasicNameValuePair("CountryCode", currentcountrycode));
				nameValuePairs.add(new BasicNameValuePair("Latitude", String.valueOf(currentlat)));
				nameValuePairs.add(new BasicNameValuePair("Longitude", String.valueOf(currentlng)));
				nameValuePairs.add(new BasicNameValuePair("Northernly", ""));
				nameValuePairs.add(new BasicNameValuePair("Easterly", ""));
				nameValuePairs.add(new BasicNameValuePair("TaskID",sTaskID));
				nameValuePairs.add(new BasicNameValuePair("SvcType", service_type));
				nameValuePairs.add(new BasicNameValuePair("SOConditionCode", ""));
				nameValuePairs.add(new BasicNameValuePair("rec_source", "SR"));
				nameValuePairs.add(new BasicNameValuePair("full_name", sFullName));
				nameValuePairs.add(new BasicNameValuePair("phone_no", sPhoneNo));
				nameValuePairs.add(new BasicNameValuePair("email", sEmail));
				nameValuePairs.add(new BasicNameValuePair("comments", sComments));
				nameValuePairs.add(new BasicNameValuePair("leak_flag", "0"));
		 		
		 		try {
		 			// The service path is appended with nothing in between, so the stored base URL
		 			// needs its trailing slash.
		 			String strURL = webServicesUrl + "hwServices/CISService.svc/" + strService;
		    		HttpClient httpClient = new DefaultHttpClient();
		            HttpParams httpParams = httpClient.getParams();
		            HttpConnectionParams.setConnectionTimeout(httpParams, TimeoutMilliSeconds);
		            json = new JSONObject();
		            HttpPost httpPost = new HttpPost(strURL);
		    		
			           // JSONObject.put drops a key whose value is null, so a missing member key
			           // or a null field is left out of the body instead of being sent as null.
			           for (NameValuePair nameValuePair : nameValuePairs) {
			           	json.put(nameValuePair.getName(), nameValuePair.getValue());
			           }

			           // The body is UTF-8 JSON, with matching Accept and Content-type headers.
			           StringEntity se = new StringEntity(json.toString(), "UTF-8");
			           httpPost.setEntity(se);
			           httpPost.setHeader("Accept", "application/json");
			           httpPost.setHeader("Content-type", "application/json");
			           
		            HttpResponse response = httpClient.execute(httpPost);
		            HttpEntity entity = response.getEntity();
		            
		            // With no entity in the reply the result stays "", which onPostExecute treats
		            // like a failure.
		            if (entity != null) {
		        	    result = RestClient.convertStreamToString(entity.getContent());
		            }     
		 		  } catch (JSONException e) {
		              // an empty result is returned on failure
		          } catch (IOException e) {
		              // an empty result is returned on failure
		          }
		         
		        
		        return result;
		    }
		 
		    /**
		     * Reads "return_message" and "rec_id" from the reply; the photo is uploaded only when
		     * both a record id and a photo path exist, otherwise the confirmation is shown right
		     * away.
		     */
		    @Override
		    protected void onPostExecute(String httpresults) {
		        super.onPostExecute(httpresults);
		        // The progress dialog is dismissed first so it also closes when parsing fails.
		        progressDialog.dismiss();
		        String retmsg = "";
		        try {
					
					// An empty httpresults, which doInBackground returns after any network or JSON
					// failure, makes this constructor throw JSONException. The catch below then
					// tells the user that the request was not sent.
					JSONObject jObject = new JSONObject(httpresults);
					// A reply without "return_message" throws here and ends in the same toast as
					// an empty reply.
					retmsg = jObject.getString("return_message");
					// A response without "rec_id" gives null, and its message is shown like
					// that of a request without a record.
					String rec_id = jObject.optString("rec_id", null);
					// Kept for the confirmation dialog that the photo upload callback shows later.
					globalRetMsg = retmsg;
					globalHttpMsg = httpresults;
					if (!"".equals(rec_id) && rec_id !=null){
						sJobID = rec_id;
					}else{
						sJobID = "";
					}
					// For example, rec_id "123" with no photo shows the confirmation that returns
					// to the menu, and a reply with no rec_id shows one that only closes this
					// screen.
					if ("".equals(sJobID) || "".equals(fullImagePath) || rec_id == null || fullImagePath == null) {
						if (!"".equals(rec_id) && rec_id !=null){
							alertDialogJobSuccess(mContext, "" + retmsg, httpresults, true);
						}else{
							alertDialogJobSuccess(mContext, "" + retmsg, httpresults, false);
						}
					} else {
						// sJobID now holds the record id, which the upload task reads when it is
						// created.
						uploadFileBase64(tempFile,fullImagePath);
					}
	
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "The request could not be sent. Please try again.", Toast.LENGTH_LONG).show();
				}
		    }
		}
		
		private class ImageUploadTask extends AsyncTask<String,Integer,URL> {
			private Exception ex;
			private Error error;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected URL doInBackground(String... params) {
				URL result = null;
				try {
					result = ImageUploader.upload(mContext,params[0],sServiceType,"","","SO",sJobCode);
				} catch (FileNotFoundException e2) {
					error = Error.FILE_NOT_FOUND;
				} catch (UnknownHostException e) {
					error = Error.HOST_NOT_FOUND;
				} catch (MalformedURLException e) {
					error = Error.BAD_URL;
					ex = e;
				} catch (ProtocolException e1) {
					ex = e1;
				} catch (IOException e) {
					error = Error.NETWORK;
				} catch (Exception e) {
					// unknown exception
					ex = e;
				}
				
				return result;
			}
			
			protected void onPostExecute(URL result) {
				if ( (ex != null) || (error != null) ) {
					errorDialogue(ex,error);
				} else {
					if (result != null) {
						mImageURL = result.toString();
	                    populateFields();
	                    guiDone();
	                    Toast.makeText(mContext, getString(R.string.image_success), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, getString(R.string.image_failed), Toast.LENGTH_LONG).show();
					}
				}
			}

		}
		
		/**
		 * Builds JPEG thumbnail bytes for the preview from an image path off the UI thread and
		 * hands them to populateFields.
		 */
		private class GenerateThumbnailTask extends AsyncTask<String,Integer,byte[]> {
			private Exception ex;
			private Error error;

			@Override
			protected void onPreExecute() {
			}

			/**
			 * Any exception leaves the result null, so the earlier thumbnail stays on screen.
			 */
			@Override
			protected byte[] doInBackground(String... params) {
				byte[] thumbnail = null;
				try {
					DisplayMetrics metrics = new DisplayMetrics();
					SubmitRequestActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// The size is 100 density-independent pixels in device pixels: 480 dpi gives
					// 300 and 160 dpi gives 100.
					thumbnail = ImageProcessor.thumbnail(params[0],metrics.densityDpi*100/160);
				} catch (Exception e) {
				}
				return thumbnail;
			}
			
			/**
			 * Runs on the UI thread, so the preview view can be updated directly.
			 */
			protected void onPostExecute(byte[] result) {
				if ( (ex == null) && (error == null) ) {
					if (result != null) {
							mThumbnail = result;
							populateFields();
	                }
	            } else {
	                errorDialogue(ex,error);
	            }
			}

		}
				
}
