/*
 * Binds a list of RowItemGeneral entries to rows that show completed ticket summaries. Each row is
 * coloured by priority and due date, and its icons are wired to actions: map directions, photo
 * upload, a details screen and an additional-services picker. Rows are grouped by work order
 * title, so a header shows only on the first row of each run of equal titles. The services picker
 * runs a chain of GetMemberData requests. Each result is shown as a list dialog whose click starts
 * the next request, and all of these dialogs share one dialog field so each step can close the
 * previous one. A nested AsyncTask posts a JSON access check to the web service and, on success,
 * shows a confirmation dialog.
 */
package com.zalvovik.upperarlington311.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zalvovik.upperarlington311.R;
import com.zalvovik.upperarlington311.RequestDetails;
import com.zalvovik.upperarlington311.fragments.hwListFragment;
import com.zalvovik.upperarlington311.tasks.GetMemberData;
import com.zalvovik.upperarlington311.tasks.StartActivityForResultInterface;
import com.zalvovik.upperarlington311.upload.UploadActivity;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a caller-supplied list. Item ids are positions and rows are recycled, so getView
 * sets every view state it depends on.
 */
public class CompletedAdapter extends BaseAdapter {

    /**
     * Held as a FragmentActivity rather than a plain Context because alertResults needs its
     * support fragment manager and showPopupCommentsDialog needs its layout inflater.
     */
    private FragmentActivity context;
    /**
     * Shared with the caller and never copied. getCount, getItem and getView read it on every
     * call.
     */
    List<RowItemGeneral> rowItem;
    /**
     * Passed on to alertConfirmed by the access check task; the adapter never invokes it directly.
     */
    GetMemberData.FragmentCallback Tab1Callback;

    /**
     * Receives the detail-screen launches. setCallback must be called before a row's details icon
     * or header is clicked, because the click handlers call it without a null check.
     */
    private StartActivityForResultInterface myInterface;

    /**
     * Status group codes from the last status_group response, index-aligned with the list shown
     * in its dialog.
     */
    ArrayList<String> stringStatusGroupArrayList;
    /**
     * Service ids from the last additional-services response, index-aligned with the list shown
     * in its dialog.
     */
    ArrayList<String> stringAdditionalServiceAreaArrayList;
    /**
     * Status codes from the last status response, index-aligned with the list shown in its dialog.
     */
    ArrayList<String> stringMarkerStatusArrayList;

    /**
     * Holds whichever picker dialog is open, so a list click can cancel it before the next
     * request. It is reset to null while a new dialog is built.
     */
    private Dialog dialog;
    /**
     * Last status group code. It is overwritten for each parsed entry and again when a group is
     * clicked.
     */
    private String return_code;
    /**
     * Platform line separator, shared by all instances.
     */
    public static String newline = System.getProperty("line.separator");
    /**
     * Service id captured when an additional service is clicked; empty until then.
     */
    private String global_service_area_id= "";

    /**
     * Registers the receiver through which detail screens are launched for a result.
     */
    public void setCallback(StartActivityForResultInterface callback){
        myInterface = callback;
    }

    /**
     * Stores references only; neither the list nor the callback is copied.
     */
    public CompletedAdapter(FragmentActivity context, List<RowItemGeneral> rowItem, GetMemberData.FragmentCallback Tab1CallbackRef) {

        this.context = context;
        this.rowItem = rowItem;
        Tab1Callback = Tab1CallbackRef;

    }

    /**
     * Swaps the backing list reference without notifying the list view, so callers must trigger a
     * refresh themselves for the change to show.
     */
    public void setRowItems(List<RowItemGeneral> rowItem) {
        this.rowItem = rowItem;
    }

    @Override
    public int getCount() {
        // Throws if the list is null, so callers must always pass a list, even an empty one.
        return rowItem.size();
    }

    @Override
    public Object getItem(int groupPosition) {
        return rowItem.get(groupPosition);
    }

    @Override
    public long getItemId(int groupPosition) {

        // The position doubles as the id, and hasStableIds reports these ids as stable.
        return groupPosition;
    }

    /**
     * Builds a row in stages: reuse or inflate the view, find its children, read the item fields,
     * decide header visibility, handle the no-tickets placeholder, apply priority and due-date
     * colours, attach click handlers, then set texts and hide unused fields.
     */
    @Override
    public View getView(int groupPosition, View row, ViewGroup arg2) {

        SharedPreferences login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String strAccessBarcode = login_data.getString("access_barcode", null);

        // Inflates only when no recycled view is given. A reused row keeps its previous visibility
        // and colours, which is why later steps set both states explicitly.
        if (row == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, so the root layout params of list_group are not resolved
            // against the list.
            row = inflater.inflate(R.layout.list_group, null);

        }

        // This local shadows the rowItem field, so the list itself is reached through this.rowItem
        // below.
        RowItemGeneral rowItem = this.rowItem.get(groupPosition);


        TextView txt5 = (TextView) row.findViewById(R.id.title);

        TextView txt1 = (TextView) row.findViewById(R.id.txt1);
        TextView txt2 = (TextView) row.findViewById(R.id.txt2);
        TextView txt3 = (TextView) row.findViewById(R.id.txt3);

        TextView txt4 = (TextView) row.findViewById(R.id.txt4);

        TextView txt7 = (TextView) row.findViewById(R.id.txt7);

        TextView txt8 = (TextView) row.findViewById(R.id.txt8);
        TextView txt6 = (TextView) row.findViewById(R.id.txt6);
        TextView txt9 = (TextView) row.findViewById(R.id.txt9);

        LinearLayout llPriority = (LinearLayout) row.findViewById(R.id.llPriority);

        RelativeLayout rl = (RelativeLayout) row.findViewById(R.id.rlContentContainer);
        ImageView ivCamera = (ImageView) row.findViewById(R.id.iconCamera);

        ImageView ivBarcode = (ImageView) row.findViewById(R.id.iconBarcode);
        ImageView ivMore = (ImageView) row.findViewById(R.id.iconDetails);
        ImageView ivAdditionalServices = (ImageView) row.findViewById(R.id.iconHold);

        FrameLayout flMain = (FrameLayout) row.findViewById(R.id.flMain);
        LinearLayout llActions = (LinearLayout) row.findViewById(R.id.llActions);
        LinearLayout llStatusBar = (LinearLayout) row.findViewById(R.id.llStatusBar);
        TextView txtStatusCode = (TextView) row.findViewById(R.id.txtstatuscode);
        TextView txtStatus = (TextView) row.findViewById(R.id.txtstatus);

        // Values come from generically named getters: getTitle is the work order, getTxt9 the
        // ticket number, getTxt1 the category, getTxt2 the due date text, getTxt4 the coordinates,
        // and getPriorityLevel2 the priority letter.
        final String member_city = rowItem.getTxt5();
        final String job_number = rowItem.getType();
        final String priority = rowItem.getPriority();
        final String job_category = rowItem.getTxt1();
        final String due_date_text = rowItem.getTxt2();
        final String job_location = rowItem.getTxt6();
        final String work_order_number = rowItem.getTitle();
        final String member_state = rowItem.getTitle();
        final String job_contact_number = rowItem.getTxt5();
        final String job_agency_number = rowItem.getTxt3();
        final String status_key = rowItem.getTxt7();
        final String PriorityLevel2 = rowItem.getPriorityLevel2();
        final String job_assigned_number = rowItem.getTxt8();
        // Shown in txt1; for example, a getTxt9 value of 1042 gives "Ticket #: 1042".
        final String job_name = "Ticket #: " + rowItem.getTxt9();
        final String ticket_number = rowItem.getTxt9();
        final String l_coordinates = rowItem.getTxt4();

        // Hide the header when the previous row belongs to the same work order
        if (groupPosition > 0) {
            // Rows must arrive ordered so that equal titles are adjacent. For titles A, A, B, the
            // header shows on rows 0 and 2 and is hidden on row 1.
            if (work_order_number.equals(this.rowItem.get(groupPosition - 1).getTitle())) {
                flMain.setVisibility(View.GONE);
            } else {
                flMain.setVisibility(View.VISIBLE);
            }
        } else {
            // The first row always shows its header. Setting VISIBLE here and in the else branch
            // above undoes a GONE left on a recycled view.
            flMain.setVisibility(View.VISIBLE);
        }


        // An empty work order title marks a placeholder row. Only the status bar with the
        // no-tickets text is shown, and the header click handler a recycled row may carry is
        // cleared before returning.
        if("".equals(work_order_number)){
            llActions.setVisibility(View.GONE);
            llStatusBar.setVisibility(View.VISIBLE);
            ivCamera.setVisibility(View.GONE);
            ivMore.setVisibility(View.GONE);
            ivBarcode.setVisibility(View.GONE);
            ivAdditionalServices.setVisibility(View.GONE);
            txtStatus.setVisibility(View.GONE);
            txtStatusCode.setVisibility(View.VISIBLE);
            txtStatusCode.setText("No tickets found");
            flMain.setOnClickListener(null);

            return row;
        }



        // The priority letter picks the stripe and txt4 colour: E is red, and P and R each get
        // their own fixed colour. Any other value clears the stripe a recycled row may carry.
        llPriority.setBackgroundColor(Color.TRANSPARENT);
        if("E".equals(PriorityLevel2)){
            llPriority.setBackgroundColor(Color.RED);
            txt4.setTextColor(Color.RED);
        }
        else if("P".equals(PriorityLevel2)){
            llPriority.setBackgroundColor(Color.argb(255, 255, 204, 51));
            txt4.setTextColor(Color.argb(255, 255, 204, 51));
        }else if("R".equals(PriorityLevel2)){
            llPriority.setBackgroundColor(Color.argb(255, 0, 61, 245));
            txt4.setTextColor(Color.argb(255, 0, 61, 245));
        }

        // The due date text must be in yyyy/MM/dd form. Anything else throws ParseException, which
        // is logged, and the row gets no date colouring.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date today = new Date();
        Date job_due_date;
        try {
            job_due_date = formatter.parse(due_date_text);

            Calendar cal = Calendar.getInstance();
            cal.setTime(today);
            // Tomorrow is today plus one calendar day; Calendar carries over month and year ends.
            cal.add(Calendar.DATE, 1);
            Date tomorrow = cal.getTime();

            // All three dates are cut to midnight, so the comparisons below are by calendar day,
            // not by time of day.
            Date dCompleteDate = getZeroTimeDate(job_due_date);
            Date dTomorrow = getZeroTimeDate(tomorrow);
            Date dToday = getZeroTimeDate(today);

            // Priority E is red whatever the due date. Otherwise, a due date before today is red,
            // today gets one colour with black text, tomorrow another with white text, and any
            // later day a third with white text. Order matters: for a due date of tomorrow, the
            // dTomorrow test fires before the after-today branch.
            if("E".equals(PriorityLevel2)){
                rl.setBackgroundColor(Color.RED);
                txt5.setTextColor(Color.BLACK);
                txt1.setTextColor(Color.BLACK);
                txt2.setTextColor(Color.BLACK);
            }else{

                if(dCompleteDate.before(dToday)){
                    rl.setBackgroundColor(Color.RED);
                    txt5.setTextColor(Color.BLACK);
                    txt1.setTextColor(Color.BLACK);
                    txt2.setTextColor(Color.BLACK);
                } else if (dCompleteDate.equals(dToday) && "E".equals(PriorityLevel2)) {
                    rl.setBackgroundColor(Color.RED);
                    txt5.setTextColor(Color.BLACK);
                    txt1.setTextColor(Color.BLACK);
                    txt2.setTextColor(Color.BLACK);
                } else if (dCompleteDate.equals(dToday) && !"E".equals(PriorityLevel2)) {
                    rl.setBackgroundColor(Color.argb(255, 255, 255, 51));
                    txt5.setTextColor(Color.BLACK);
                    txt1.setTextColor(Color.BLACK);
                    txt2.setTextColor(Color.BLACK);
                } else if (dCompleteDate.equals(dTomorrow)) {
                    rl.setBackgroundColor(Color.argb(255, 51, 153, 51));
                    txt5.setTextColor(Color.WHITE);
                    txt1.setTextColor(Color.WHITE);
                    txt2.setTextColor(Color.WHITE);
                } else if (dCompleteDate.after(dToday)) {
                    rl.setBackgroundColor(Color.argb(255, 6, 140, 255));
                    txt5.setTextColor(Color.WHITE);
                    txt1.setTextColor(Color.WHITE);
                    txt2.setTextColor(Color.WHITE);

                }

            }

        } catch (ParseException dateException) {

            dateException.printStackTrace();
            rl.setBackgroundColor(Color.TRANSPARENT);
            txt5.setTextColor(Color.BLACK);
            txt1.setTextColor(Color.BLACK);
            txt2.setTextColor(Color.BLACK);

        }


        // The hold icon is always shown on real rows and opens the additional-services picker.
        ivAdditionalServices.setVisibility(View.VISIBLE);

        ivAdditionalServices.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Does nothing for an empty ticket number. The ticket number is sent as the lookup
                // id, and the work order is carried along for the status group step.
                if(!"".equals(ticket_number)){
                    getAdditionalServices(ticket_number, work_order_number);
                }
            }
        });

        // Real tickets hide both bars. The placeholder branch shows the status bar, so a recycled
        // row needs this reset.
        llActions.setVisibility(View.GONE);
        llStatusBar.setVisibility(View.GONE);

        ivCamera.setVisibility(View.VISIBLE);

        txtStatus.setVisibility(View.VISIBLE);

        // Tapping the status text opens driving directions to the ticket's coordinates.
        txtStatus.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                String lat, lng;
                // Coordinates are "lat,lng": for "12.5,-7.25", lat is 12.5 and lng is -7.25. Text
                // without a comma leaves both empty.
                String[] coords = l_coordinates.split(",");

                if (coords.length > 1){
                    lat = coords[0];
                    lng = coords[1];
                }else{
                    lat = "";
                    lng = "";
                }

                // An empty latitude, the literal "null" or "0" counts as missing and only shows a
                // toast; longitude is not checked.
                if( lat.equals("") || "null".equals(lat) || lat.equals("0")){
                    Toast toast = Toast.makeText(context, "Sorry, Coordinates do not exist for this locate.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else{

                    String uri = "http://maps.google.com/maps?daddr=" + lat + "," + lng;
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    // Pins the intent to the maps app activity by class name. startActivity throws
                    // ActivityNotFoundException when no such activity is installed.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    context.startActivity(intent);

                }

            }

        });

        ivCamera.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Opens the upload screen for this work order, tagged with module SO.
                Intent cameraIntent = new Intent(context, UploadActivity.class);

                Bundle uploadDetails = new Bundle();
                uploadDetails.putString("wosoid", work_order_number);
                uploadDetails.putString("module", "SO");
                cameraIntent.putExtras(uploadDetails);

                context.startActivity(cameraIntent);

            }
        });


        // The barcode icon is always hidden on these rows.
        ivBarcode.setVisibility(View.GONE);

        ivMore.setVisibility(View.VISIBLE);
        // Tags the details icon with its row item.
        ivMore.setTag(rowItem);
        ivMore.setClickable(true);
        ivMore.setFocusable(true);

        ivMore.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Launches the detail screen with action COMPLETED and request code 1, through the
                // registered interface, so the result returns to its owner.
                Intent RequestDetailsActivity = new Intent(context, RequestDetails.class);

                Bundle customerJob = new Bundle();
                customerJob.putString("ticket_number", ticket_number);
                customerJob.putString("work_order_number", work_order_number);
                customerJob.putString("action", "COMPLETED");
                RequestDetailsActivity.putExtras(customerJob);

                myInterface.myStartActivityForResult(RequestDetailsActivity,1);


            }

        });

        txt5.setText(job_category);

        // Clicking the header does the same as the details icon.
        flMain.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent RequestDetailsActivity = new Intent(context, RequestDetails.class);

                Bundle customerJob = new Bundle();
                customerJob.putString("ticket_number", ticket_number);
                customerJob.putString("work_order_number", work_order_number);
                customerJob.putString("action", "COMPLETED");
                RequestDetailsActivity.putExtras(customerJob);

                myInterface.myStartActivityForResult(RequestDetailsActivity,1);

            }

        });

        // Only the header title and the ticket line stay visible. Every other text field is
        // hidden, including txt2, whose due date text is set just before.
        txt1.setText(job_name);
        txt2.setText("Due Date: " + due_date_text);
        txt2.setVisibility(View.GONE);
        txt3.setVisibility(View.GONE);

        txt4.setVisibility(View.GONE);
        txt4.setVisibility(View.GONE);
        txtStatusCode.setVisibility(View.GONE);

        txt6.setVisibility(View.GONE);
        txt7.setVisibility(View.GONE);
        txt8.setVisibility(View.GONE);
        txt9.setVisibility(View.GONE);

        return row;
    }

    /**
     * Returns a new Date at 00:00:00.000 of the same day in the default time zone and leaves the
     * argument unchanged. For example, 15:30 becomes midnight that morning. A null argument fails
     * inside Calendar.setTime.
     */
    public static Date getZeroTimeDate(Date fecha) {
        Date res = fecha;
        Calendar calendar = Calendar.getInstance();

        calendar.setTime( fecha );
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        res = calendar.getTime();

        return res;
    }

    /**
     * Shows a non-cancellable dialog whose only button closes it. It uses the context passed in,
     * not the adapter's.
     */
    public void alertNotification(Context context, String strTitle, String strMessage){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(strTitle);
        builder.setMessage(strMessage)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        return;
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds a comment dialog from popup_asset_edit. On Submit, it reads the comment text with
     * each apostrophe replaced by a double quote.
     */
    private void showPopupCommentsDialog(final String lWoID, final String sStatusCode) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        final View textEntryView = inflater.inflate(R.layout.popup_asset_edit, null);
        alert.create();
        alert.setView(textEntryView);

        alert.setCancelable(false).setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        EditText myEditText = (EditText) textEntryView.findViewById(R.id.txtCommentText);
                        String strCommentsTextBox = myEditText.getText().toString().replaceAll("'", "\"");
                    }
                }
        ).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // The layout's own save button is hidden, leaving the dialog's Submit and Cancel as the
        // only actions.
        final Button btnClickSave = (Button) textEntryView.findViewById(R.id.btnSaveStatus);
        btnClickSave.setVisibility(View.GONE);

        alert.show();
    }




    /**
     * Shows a non-cancellable confirmation dialog; both of its buttons just close it.
     */
    public void alertConfirmed(String strTitle, String strMessage, final String woid, final GetMemberData.FragmentCallback Tab1CallbackRef){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(strTitle);
        builder.setMessage(strMessage)

                .setCancelable(false)
                .setPositiveButton("Confirm Status", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On Okay, replaces the fragment in R.id.container with a new hwListFragment so the list is
     * rebuilt.
     */
    public void alertResults(String strTitle, String strMessage){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(strTitle);
        builder.setMessage(strMessage)
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        final FragmentManager fm = context.getSupportFragmentManager();
                        hwListFragment fragOne = new hwListFragment();
                        fm.beginTransaction().replace(R.id.container, fragOne).commit();

                        return;
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * First step of the picker chain. It loads additional services for the ticket and lists their
     * descriptions; a click records a service id in global_service_area_id and moves on to the
     * status groups for the work order.
     */
    private void getAdditionalServices(String wo_id, final String lWOID){

        AsyncTask<String, Void, String> TaskLoadList = new GetMemberData(context,"locate_additional_services", wo_id, new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {

                try {

                    SharedPreferences settings = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor settingsEditor = settings.edit();

                    // The response must be a JSON array, and wrapping it under a key lets
                    // JSONObject parse it. A non-array or empty response throws JSONException,
                    // which is logged, and no dialog is shown.
                    JSONObject jsonResponse = new JSONObject("{'AdditionalServicesData':" + results + "}");
                    JSONArray jsonMainNode = jsonResponse.getJSONArray("AdditionalServicesData");
                    String [] serviceList = new String[jsonMainNode.length()];

                    final ListView lv = new ListView(context);
                    stringAdditionalServiceAreaArrayList = new ArrayList<String>();

                    // Cleared so the click handler below can only cancel the dialog created in
                    // this callback.
                    dialog = null;

                    for (int i = 0; i < jsonMainNode.length(); i++) {

                        String return_service_id = jsonMainNode.getJSONObject(i).getString("return_code");
                        String return_description = jsonMainNode.getJSONObject(i).getString("return_description");

                        stringAdditionalServiceAreaArrayList.add(return_service_id);
                        serviceList[i] = return_description;

                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                String[] serviceIds = stringAdditionalServiceAreaArrayList.toArray(new String[stringAdditionalServiceAreaArrayList.size()]);
                                global_service_area_id  = serviceIds[position];

                                // Closes the services dialog before the next request opens its
                                // own.
                                if (dialog != null) {

                                    dialog.cancel();

                                }
                                getStatusGroup(lWOID);

                            }
                        });
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Select a Status");
                    // The list shows descriptions, and its positions line up with the ids in
                    // stringAdditionalServiceAreaArrayList.
                    lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,android.R.id.text1, serviceList));
                    builder.setView(lv);
                    dialog = builder.create();
                    dialog.show();

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });
        // Runs asynchronously; the callback above runs when the request finishes.
        TaskLoadList.execute();
    }


    /**
     * Second step of the chain. It loads all status groups and lists their descriptions. Choosing
     * one requests that group's statuses and lists them in a third dialog, whose click closes it.
     */
    private void getStatusGroup(final String lWOID){

        AsyncTask<String, Void, String> TaskLoadList = new GetMemberData(context,"status_group", "" , new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {

                try {

                    SharedPreferences settings = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor settingsEditor = settings.edit();

                    JSONObject jsonResponse = new JSONObject("{'MemberData':" + results + "}");
                    JSONArray jsonMainNode = jsonResponse.getJSONArray("MemberData");
                    String [] serviceList = new String[jsonMainNode.length()];

                    final ListView lv = new ListView(context);
                    stringStatusGroupArrayList = new ArrayList<String>();

                    dialog = null;

                    for (int i = 0; i < jsonMainNode.length(); i++) {

                        // Writes the shared return_code field on each pass, so after the loop it
                        // holds the last group's code until a click replaces it.
                        return_code = jsonMainNode.getJSONObject(i).getString("return_code");
                        String return_description = jsonMainNode.getJSONObject(i).getString("return_description");

                        stringStatusGroupArrayList.add(return_code);
                        serviceList[i] = return_description;

                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                if (dialog != null) {

                                    dialog.cancel();

                                }

                                String[] groupCodes = stringStatusGroupArrayList.toArray(new String[stringStatusGroupArrayList.size()]);
                                return_code = groupCodes[position];

                                // Requests the statuses for the chosen group code; the nested
                                // callback parses them the same way as the groups.
                                AsyncTask<String, Void, String> TaskLoadList = new GetMemberData(context,"status", return_code , new GetMemberData.FragmentCallback() {
                                    @Override
                                    public void onTaskDone(String results) {

                                        try {

                                            SharedPreferences settings = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor settingsEditor = settings.edit();

                                            JSONObject jsonResponse = new JSONObject("{'MemberData':" + results + "}");
                                            JSONArray jsonMainNode = jsonResponse.getJSONArray("MemberData");
                                            String [] serviceList = new String[jsonMainNode.length()];

                                            // A new ListView and code list replace the group ones,
                                            // and the dialog field moves on to the status dialog.
                                            final ListView lv = new ListView(context);
                                            stringMarkerStatusArrayList = new ArrayList<String>();

                                            dialog = null;

                                            for (int i = 0; i < jsonMainNode.length(); i++) {

                                                String status_code = jsonMainNode.getJSONObject(i).getString("return_code");
                                                String return_description = jsonMainNode.getJSONObject(i).getString("return_description");

                                                stringMarkerStatusArrayList.add(status_code);
                                                serviceList[i] = return_description;

                                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                                        String[] statusCodes = stringMarkerStatusArrayList.toArray(new String[stringMarkerStatusArrayList.size()]);
                                                        // This local shadows the return_code field, which
                                                        // keeps the group code.
                                                        String return_code = statusCodes[position];

                                                        if (dialog != null) {

                                                            dialog.cancel();

                                                        }
                                                    }
                                                });
                                            }

                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setTitle("Select a Status");
                                            lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,android.R.id.text1, serviceList));
                                            builder.setView(lv);
                                            dialog = builder.create();
                                            dialog.show();

                                        } catch (JSONException e) {

                                            e.printStackTrace();

                                        }
                                    }
                                });
                                TaskLoadList.execute();
                            }
                        });
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Select a Status Group");
                    lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,android.R.id.text1, serviceList));
                    builder.setView(lv);
                    // Stored in the shared field so that a group click can close it.
                    dialog = builder.create();
                    dialog.show();

                } catch (JSONException e) {

                    e.printStackTrace();

                }
            }
        });
        TaskLoadList.execute();
    }


    @Override
    public boolean hasStableIds() {

        return true;

    }

    /**
     * Checks whether the current employee may take a work order. It shows a progress dialog, posts
     * the member key, module, work order and employee id as JSON to CheckWorkOrderAccess, then
     * either shows a refusal toast or asks the user to confirm In-Route.
     */
    public class TaskCheckWorkOrderAccess extends AsyncTask<String, Void, String> {

        private String wo_id;
        private String member_key;
        private String module;
        private String crew_id;
        private String module_code;


        ProgressDialog progressDialog;
        Context mContext;

        /**
         * Stores the context, module code and work order id; the member_key, crew_id and
         * module_code fields are not set here.
         */
        public TaskCheckWorkOrderAccess(Context mContextRef, String strModuleCode, String strWoID) {
            mContext = mContextRef;
            wo_id = strWoID;
            module = strModuleCode;
        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request and shows an indeterminate progress dialog,
            // which onPostExecute dismisses.
            progressDialog = ProgressDialog.show(mContext, "","Checking Access", true);
        }

        @Override
        protected String doInBackground(String... args) {
            // Reads the member key and employee id from login_data and the service base URL from
            // membership_data; missing keys come back null.
            SharedPreferences login_data = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String member_key = login_data.getString("memberKey", null);
            String employee_id = login_data.getString("employeeID", null);
            SharedPreferences membership_data = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String BaseUrl = membership_data.getString("member_url_web_services", null);


            String result = "";

            // The path is appended directly, so the stored base URL must end with a slash.
            String url_select = BaseUrl + "hwServices/CISService.svc/CheckWorkOrderAccess";

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

            param.add(new BasicNameValuePair("member_key", member_key));
            param.add(new BasicNameValuePair("module", module));
            param.add(new BasicNameValuePair("wo_id", wo_id));
            param.add(new BasicNameValuePair("employee_id", employee_id));

            // Sets a connect timeout of 15000 ms (15 seconds); no read timeout is set here.
            int timeoutConnection = 15000;
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutConnection);
            JSONObject jsonObject;

            try {

                HttpPost httpPost = new HttpPost(url_select);
                jsonObject = new JSONObject();

                // The pairs are sent as one JSON object body, not as form fields. JSONObject.put
                // with a null value removes that key, so missing preferences are simply left out.
                for(NameValuePair nameValuePair : param) {
                    jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
                }

                StringEntity se = new StringEntity(jsonObject.toString());
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                // The body is read whatever the HTTP status code.
                HttpEntity entity = httpClient.execute(httpPost).getEntity();

                if (entity != null) {

                    result = RestClient.convertStreamToString(entity.getContent());
                }else{
                    result = "";
                }

            } catch (JSONException e) {

                // A JSON build failure yields an empty result.
                result = "";

            } catch (IOException e) {

                // Network failures also yield an empty string, which onPostExecute reports as a
                // failed check.
                result = "";
            }

            return result;
        }


        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            // Dismissed first, so the progress dialog closes whatever the outcome.
            progressDialog.dismiss();
            String return_status ="";
            String return_message ="";

            try {

                // Expects a JSON array whose first object has return_message. An empty or
                // malformed result throws here, leaving return_message empty.
                JSONObject jsonResponse = new JSONObject("{'CheckAccessResults':" + results + "}");
                JSONArray jsonMainNode = jsonResponse.getJSONArray("CheckAccessResults");
                JSONObject jsonChildNode;

                jsonChildNode = jsonMainNode.getJSONObject(0);
                return_message = jsonChildNode.getString("return_message");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Compares with SUCCESS ignoring case. An empty result after a failed request shows
            // that the check failed; anything else shows the refusal toast.
            if(!return_message.toUpperCase().equals("SUCCESS")){

                Toast toast = Toast.makeText(mContext,"".equals(results) ? "Could not check access to this work order. Please try again." : "You must close another work order or place a work order on hold before getting access to this work order.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();


            }
            else{

                // On success, asks the user to confirm In-Route for this work order.
                alertConfirmed("Status", "Confirm you are In-Route?", wo_id, Tab1Callback);
            }

        }

    }


}
