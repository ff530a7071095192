/*
 * Shows the details of one ticket passed in through intent extras. onCreate styles the action bar
 * and wires the camera icon through setUpUI. It shows the reassign icon only when the stored login
 * data grants assign access, then reads the ticket number, work order number and action from the
 * extras. If a ticket number is present it starts getLocateDetails, whose callback parses the
 * server reply and adds a gray text row to the details section, or shows an error dialog through
 * alertNotification. Leaving by Up or by back finishes with result code 5.
 */
package com.zalvovik.upperarlington311;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvovik.upperarlington311.tasks.GetRequestDetails;
import com.zalvovik.upperarlington311.upload.UploadActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDetails extends AppCompatActivity {



	/**
	 * Line separator read from the JVM system property once at class load; being static, it is
	 * shared by every instance.
	 */
	public static String newline = System.getProperty("line.separator");
	private RelativeLayout relativeLayoutDetails;
	private ProgressDialog progressDialog;
	private Dialog dialog;

	private ImageView ivIconCamera;
	private ImageView ivIconHold;
	private ImageView ivIconReassign;


	private LinearLayout llDriverDetails;
	private LinearLayout llButtonContainer;
	private LinearLayout llConfirmRequest;
private LinearLayout llWaitingConfirmation;

	private Button btnSubmitRequest;
	private Button btnCancelRequest;


	private TextView txtPickUpAddress;
	private TextView txtDestAddress;
	private TextView txtEstimatedFare;
	private TextView txtCarType;

	private String return_code;


	private String global_service_area_id;


	private String ticket_number;
	private String lWOID;
	private String sAction;

	ArrayList<String> stringMarkerStatusArrayList;
	private ArrayList<String> stringCrewArrayList;


	ArrayList<String> stringStatusGroupArrayList;
	ArrayList<String> stringAdditionalServiceAreaArrayList;
	boolean blnAdditionalServicesStillExist = false;

	/**
	 * The Up arrow enabled in onCreate arrives as android.R.id.home and finishes with result code
	 * 5, as onBackPressed does, so the caller sees the same result either way; other items go to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case android.R.id.home:

			Intent intent_request = new Intent(this,RequestActivity.class);
			setResult(5, intent_request);
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Overrides the default so result code 5 is set before finish; without setResult the caller
	 * would receive the default canceled result.
	 */
	@Override
	public void onBackPressed() {


		Intent intent_request = new Intent(this,RequestActivity.class);
		setResult(5, intent_request);
		finish();

	}




	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_details);
		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setBackgroundDrawable(new ColorDrawable(0xFF886B25));
		supportActionBar.setDisplayShowTitleEnabled(true);
		// Show the Up button in the action bar.
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		Bundle extras;



		relativeLayoutDetails = (RelativeLayout) findViewById(R.id.details_section);


		ivIconCamera = (ImageView) findViewById(R.id.iconCamera);

	

		ivIconHold = (ImageView) findViewById(R.id.iconHold);

		ivIconReassign = (ImageView) findViewById(R.id.iconReassign);
		ivIconReassign.setVisibility(View.GONE);

		// Must run after the findViewById calls above, because it attaches a listener to
		// ivIconCamera.
		setUpUI();

		SharedPreferences userdetails = getSharedPreferences("login_data", MODE_PRIVATE);

		// A missing key yields the empty default, which hides the icon below; the check ignores
		// case, so a stored "true" becomes "TRUE" and shows it.
		String sAssignPermission = userdetails.getString("assign_access" , "");

		if ("TRUE".equals(sAssignPermission.toUpperCase())) {

			ivIconReassign.setVisibility(View.VISIBLE);
		}
		else
		{	
			ivIconReassign.setVisibility(View.GONE);
		}


		extras = getIntent().getExtras();
		if (extras != null)
		{
			ticket_number = extras.getString("ticket_number");
				lWOID= extras.getString("work_order_number");
			sAction = extras.getString("action");
			// A missing or empty ticket number shows a blocking error instead of loading, and the
			// activity stays open behind the dialog.
			if(ticket_number == null || "".equals(ticket_number))
			{
				alertNotification("Error","This locate ticket does not exist. Please contact support.");
			}
			else
			{
				supportActionBar.setTitle("#"+ticket_number);
					getLocateDetails(ticket_number);

			}
		}
		else
		{
			alertNotification("Error","This locate ticket does not exist. Please contact support.");
		}
	}




	/**
	 * The reply is expected to be a JSON array, wrapped in an object so getJSONArray can read it.
	 * Only the first element is used. Every key read from it must exist, because getString throws
	 * on a missing key and control then goes to the catch block and its error dialog. An empty
	 * array adds nothing.
	 */
	private void getLocateDetails(final String ticket_number)
	{
		GetRequestDetails getRequestDetails = new GetRequestDetails(this, ticket_number, new GetRequestDetails.FragmentCallback() {
			@Override
			public void onTaskDone(final String responseRequestDetail)
			{
				try {

					SharedPreferences userdetails = getSharedPreferences("login_data", MODE_PRIVATE);
					SharedPreferences.Editor userdetailseditor = userdetails.edit();

					// Wrap the returned array so it can be read as a named JSON array
					JSONObject details = new JSONObject("{'MemberData':" + responseRequestDetail + "}");
					JSONArray mArrayRequestDetail = details.getJSONArray("MemberData");



					if (mArrayRequestDetail.length() > 0)
					{

						String return_code_label = mArrayRequestDetail.getJSONObject(0).getString("return_code_label");

						String return_code = mArrayRequestDetail.getJSONObject(0).getString("return_code");

						String job_code = mArrayRequestDetail.getJSONObject(0).getString("job_code");


						String return_description_label = mArrayRequestDetail.getJSONObject(0).getString("return_description_label");
						String return_description = mArrayRequestDetail.getJSONObject(0).getString("return_description");

						LinearLayout.LayoutParams controlsParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						LinearLayout llRequestDetails = new LinearLayout(getBaseContext());
						llRequestDetails.setOrientation(LinearLayout.VERTICAL);



						String return_description3_label = mArrayRequestDetail.getJSONObject(0).getString("return_description3_label");
						String return_description3 = mArrayRequestDetail.getJSONObject(0).getString("return_description3");

						// The row appears only when description3 is non-empty; label and value are
						// joined with no separator, so "Note: " and "Gate locked" display as
						// "Note: Gate locked".
						if (return_description3 != null && !"".equals(return_description3))
						{
							TextView txtDetails = new TextView(RequestDetails.this);
							txtDetails.setText((return_description3_label + return_description3));
							txtDetails.setTextColor(Color.GRAY);
							llRequestDetails.addView(txtDetails);
						}


						// Each successful callback appends a new child to the details section
						// rather than replacing earlier content.
						relativeLayoutDetails.addView(llRequestDetails);



					}




				} catch (JSONException jsonEx) {
					jsonEx.printStackTrace();
					alertNotification("Error","The details of this request could not be loaded. Please try again.");
				}
			}
		});

		getRequestDetails.execute();

	}

	/**
	 * Back presses and outside touches cannot dismiss this dialog; the OK handler is empty, so
	 * pressing it only closes the dialog.
	 */
	private void alertNotification(String sServerAlertTitle,String sServerAlertMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(RequestDetails.this);
		builder.setTitle(sServerAlertTitle);
		builder.setMessage(sServerAlertMsg)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) {

					}

				});
		AlertDialog alert = builder.create();
		alert.show();
	}







	/**
	 * The listener reads lWOID when tapped, not when attached, so it sees the work order number
	 * that onCreate stores after this method runs; the upload screen gets it under the key wosoid,
	 * with module set to SO.
	 */
	private void setUpUI()
	{


		ivIconCamera.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

                    Bundle paramsBundle = new Bundle();
                Intent intent_upload = new Intent(RequestDetails.this,UploadActivity.class);
                paramsBundle.putString("wosoid",lWOID);

                paramsBundle.putString("module","SO");

                intent_upload.putExtras(paramsBundle);
                startActivity(intent_upload);


			}
		});




	}



}
