/*
 * Binds a list of request items to list rows, where each normal row shows its task description
 * and, when tapped, asks the callback set through setCallback to open the hwmMapServiceRequests
 * screen with that task's id, code and description. A row whose task id is empty is drawn as a "No
 * requests found" placeholder instead. Alongside the adapter sit dialog helpers and an AsyncTask
 * that posts a JSON access check for a work order and, on success, shows a confirmation dialog.
 * getStatusGroup chains two GetMemberData lookups into two picker dialogs, and
 * getAdditionalServices can lead into it. These pickers share the dialog field and keep code lists
 * whose indexes line up with the rows shown.
 */
package com.zalvovik.upperarlington311.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvovik.upperarlington311.R;
import com.zalvovik.upperarlington311.fragments.hwListFragment;
import com.zalvovik.upperarlington311.map.hwmMapServiceRequests;
import com.zalvovik.upperarlington311.tasks.GetMemberData;
import com.zalvovik.upperarlington311.tasks.StartActivityForResultInterface;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestTypeAdapter. Lists the request types; tapping a row opens the service request map for that type.
 */
public class RequestTypeAdapter extends BaseAdapter {

    /**
     * Held as a FragmentActivity, not a plain Context, so alertResults can reach
     * getSupportFragmentManager. The same object is also used for preferences, inflating rows,
     * loading the font asset and building every dialog.
     */
    private FragmentActivity context;
    /**
     * The data source that getCount, getItem and getView read directly. It must not be null,
     * because getCount calls size() on it.
     */
    List<RequestItemGeneral> rowItem;
    /**
     * The picker dialog currently on screen. Each picker sets it to null, then stores its new
     * dialog here, so that the item click listeners can cancel it. The pickers share this one
     * field, so opening a later picker replaces the reference to an earlier one.
     */
    private Dialog dialog;
    /**
     * Set only when a row in the additional-services picker is tapped, to the code at that row's
     * position. It stays "" until then.
     */
    private String global_service_area_id = "";

    /**
     * Row clicks call this without a null check, so setCallback must run before any row can be
     * tapped, or the tap throws a NullPointerException.
     */
    private StartActivityForResultInterface myInterface;
    /**
     * The platform line separator, read once when the class loads.
     */
    public static String newline = System.getProperty("line.separator");
    /**
     * Codes from the additional-services response. Index i holds the code for the description
     * shown at picker row i.
     */
    ArrayList<String> stringAdditionalServiceAreaArrayList;
    /**
     * Codes from the status_group response, index-aligned with the status-group picker rows. The
     * list is rebuilt each time that response arrives.
     */
    ArrayList<String> stringStatusGroupArrayList;
    /**
     * Codes from the status response for the chosen group, index-aligned with the rows of the
     * second picker.
     */
    ArrayList<String> stringMarkerStatusArrayList;
    /**
     * Overwritten for each row while the status groups are parsed. A tap then replaces it with the
     * chosen group's code, which becomes the parameter of the "status" request.
     */
    private String return_code;
    /**
     * Passed on to alertConfirmed when an access check in TaskCheckWorkOrderAccess succeeds.
     */
    GetMemberData.FragmentCallback Tab1Callback;


    public void setCallback(StartActivityForResultInterface mCallback) {

        // Stores the object that launches the map screen for a result. Until this is called,
        // tapping a row fails.
        this.myInterface = mCallback;

    }

    /**
     * Constructor
     * @param context current
     * @param rowItem The data source
     */
    public RequestTypeAdapter(FragmentActivity context, List<RequestItemGeneral> rowItem, GetMemberData.FragmentCallback tab1Callback) {

        this.context = context;
        this.rowItem = rowItem;
        Tab1Callback = tab1Callback;
    }

    /**
     * Replaces the data source of the list
     * @param rowItem List of all new request items
     */
    public void setRowItems(List<RequestItemGeneral> rowItem) {
        // notifyDataSetChanged is not called here, so the list shows the new items only after the
        // caller notifies the adapter or the list redraws.
        this.rowItem = rowItem;
    }

    /**
     * Determine the number of rows in the list
     * @return the number of rows in the lsit
     */
    @Override
    public int getCount() {
        // Throws a NullPointerException if rowItem was set to null.
        return rowItem.size();
    }

    /**
     * Determine the RequestItem given the row
     * @param position the row number inside of the list
     * @return the RequestItem that matches the selected position
     */
    @Override
    public Object getItem(int position) {
        // Positions outside 0..size-1 throw IndexOutOfBoundsException from the list.
        return rowItem.get(position);
    }

    /**
     * Used to determine the row id.
     * @param position the row number
     * @return the row id (the position or row number inside the list)
     */
    @Override
    public long getItemId(int position) {
        // The id is just the row index. For example, the third row has id 2.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * @param groupPosition the row number of the list
     * @param convertView a previously created row view to reuse, or null
     * @param parent the parent view group
     * @return view object needed to show each row of the list
     */
    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup parent) {

        SharedPreferences prefs = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String bc = prefs.getString("access_barcode", null);
        // A new row is inflated only when the ListView offers no recycled view. A recycled row
        // keeps the visibility, text and listener of the item it last showed, which is why both
        // branches below reset every view they rely on.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means the root's layout_* attributes in list_group are
            // not applied against the parent; the ListView supplies its own layout params.
            convertView = mInflater.inflate(R.layout.list_group, null);
        }

        // Throws if groupPosition is outside the list.
        final RequestItemGeneral selected_request_item = rowItem.get(groupPosition);

        // The views are looked up on every bind, with no view holder. Every id must exist in
        // list_group, or the lookup returns null and a later setVisibility call throws.
        TextView title = convertView.findViewById(R.id.title);
        TextView txt1 = convertView.findViewById(R.id.txt1);
        TextView txt2 = convertView.findViewById(R.id.txt2);
        TextView txt3 = convertView.findViewById(R.id.txt3);
        TextView txt4 = convertView.findViewById(R.id.txt4);
        TextView txt7 = convertView.findViewById(R.id.txt7);
        TextView txt8 = convertView.findViewById(R.id.txt8);

        TextView txt6 = convertView.findViewById(R.id.txt6);
        TextView txt9 = convertView.findViewById(R.id.txt9);

        LinearLayout llPriority =  convertView.findViewById(R.id.llPriority);
        RelativeLayout rlContentContainer =  convertView.findViewById(R.id.rlContentContainer);
        ImageView iconCamera =  convertView.findViewById(R.id.iconCamera);
        ImageView iconBarcode =  convertView.findViewById(R.id.iconBarcode);
        ImageView iconDetails =  convertView.findViewById(R.id.iconDetails);
        ImageView iconHold =  convertView.findViewById(R.id.iconHold);
        FrameLayout flMain = convertView.findViewById(R.id.flMain);
        LinearLayout llActions = convertView.findViewById(R.id.llActions);
        LinearLayout llStatusBar = convertView.findViewById(R.id.llStatusBar);
        TextView txtstatuscode = convertView.findViewById(R.id.txtstatuscode);
        TextView txtstatus = convertView.findViewById(R.id.txtstatus);

        // Never reassigned, so it is effectively final and the click listener below can capture it
        // without the final keyword.
        String lTaskID = selected_request_item.getTaskID();
        final String lTaskCode = selected_request_item.getTaskCode();
        final String lTaskDesc = selected_request_item.getTaskDesc();


        // Both branches make the main frame visible, so every row, the first included, shows it.
        if(groupPosition > 0) {
            RequestItemGeneral previous_request_item = rowItem.get(groupPosition - 1);

            flMain.setVisibility(View.VISIBLE);
        } else {
            flMain.setVisibility(View.VISIBLE);
        }




        // A row whose task id is exactly "" is a placeholder meaning "no requests". It shows only
        // the status bar with that text, clears the title and click listener a recycled normal row
        // may have left, and returns early. A null id does not match here and is bound as a
        // normal row.
        if("".equals(lTaskID)) {
            llActions.setVisibility(View.GONE);
            llStatusBar.setVisibility(View.VISIBLE);
            iconCamera.setVisibility(View.GONE);
            iconDetails.setVisibility(View.GONE);
            iconBarcode.setVisibility(View.GONE);
            txtstatus.setVisibility(View.GONE);
            txtstatuscode.setText("No requests found");
            txtstatuscode.setVisibility(View.VISIBLE);
            title.setText("");
            flMain.setOnClickListener(null);
            return convertView;
        }

        // Normal rows reset the priority bar color and hide the hold icon, so nothing a recycled
        // view carried over remains.
        llPriority.setBackgroundResource(R.color.colorPrimaryDark);
        iconHold.setVisibility(View.GONE);

        // Normal rows show only the title. The action area, status bar and icons are hidden here,
        // since a recycled placeholder row may have left the status bar visible.
        llActions.setVisibility(View.GONE);
        llStatusBar.setVisibility(View.GONE);
        iconCamera.setVisibility(View.GONE);
        txtstatus.setVisibility(View.GONE);
        iconBarcode.setVisibility(View.GONE);
        iconDetails.setVisibility(View.GONE);

        // The font is loaded from the app's assets on every bind and is not cached between rows.
        Typeface century_gothic_bold = Typeface.createFromAsset(context.getAssets(),"fonts/CenturyGothic.ttf");
        title.setTypeface(century_gothic_bold, Typeface.BOLD);
        title.setText(lTaskDesc);

        // The listener is replaced on each bind, so a recycled row opens the item it now shows and
        // not the one it showed before.
        flMain.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // The three strings go into a Bundle under the keys task_id, task_code and
                // task_desc. The receiving screen can read them back only under those exact names.
                Intent mapIntent = new Intent(context, hwmMapServiceRequests.class);
                Bundle bundle = new Bundle();
                bundle.putString("task_id", lTaskID);
                bundle.putString("task_code", lTaskCode);
                bundle.putString("task_desc", lTaskDesc);
                mapIntent.putExtras(bundle);
                // Request code 1 is what the receiver of the result will see. This call throws if
                // setCallback was never called.
                RequestTypeAdapter.this.myInterface.myStartActivityForResult(mapIntent, 1);
            }
        });
        // These are hidden for normal rows, including txtstatuscode, which the placeholder branch
        // may have shown in a recycled view.
        txt1.setVisibility(View.GONE);
        txt2.setVisibility(View.GONE);
        txt3.setVisibility(View.GONE);
        txt4.setVisibility(View.GONE);
        txt4.setVisibility(View.GONE);
        txtstatuscode.setVisibility(View.GONE);
        txt6.setVisibility(View.GONE);
        txt7.setVisibility(View.GONE);
        txt8.setVisibility(View.GONE);
        txt9.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Checks whether the signed-in employee may take a work order. onPreExecute shows a spinner,
     * doInBackground posts the check and returns the raw body, and onPostExecute either asks for
     * confirmation or shows a toast. It is a non-static inner class, so it can call alertConfirmed
     * and read the adapter's Tab1Callback.
     */
    public class TaskCheckWorkOrderAccess extends AsyncTask<String , Void ,String> {


        private String crew_id;
        private String member_key;
        private String wo_id;
        Context context;
        ProgressDialog progressDialog;

        private String module;
        private String module_code;

        /**
         * The context must be able to host a dialog, because onPreExecute shows a ProgressDialog
         * with it.
         */
        public TaskCheckWorkOrderAccess(Context mContext, String mModule, String wo_id) {
            context = mContext;
            this.wo_id = wo_id;
            this.module = mModule;
        }


        @Override
        protected void onPreExecute() {

            // An indeterminate spinner with an empty title. The call does not make it cancelable,
            // so it stays up until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(context, "", "Checking Access", true);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The member key and employee id come from login_data, and the service base URL comes
            // from membership_data. Any missing value is read as null.
            SharedPreferences sharepreferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String mKey = sharepreferences.getString("memberKey", null);
            String employee_id = sharepreferences.getString("employeeID", null);
            SharedPreferences prefs = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String member_url_web_services = prefs.getString("member_url_web_services", null);

            String json = "";

            // These pairs are not form-encoded. The loop below copies them into a JSON object that
            // becomes the request body.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("member_key", mKey));
            nameValuePairs.add(new BasicNameValuePair("module", module));
            nameValuePairs.add(new BasicNameValuePair("wo_id", wo_id));
            nameValuePairs.add(new BasicNameValuePair("employee_id", employee_id));

            HttpClient httpClient = new DefaultHttpClient();
            // 15000 ms is the limit for opening the connection to the service.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);

            JSONObject jsonObject = new JSONObject();

            try
            {


                // The path is appended directly to the stored base URL, so that base must end with
                // a slash, for example ".../" + "hwServices/...".
                HttpPost request = new HttpPost(member_url_web_services + "hwServices/CISService.svc/CheckWorkOrderAccess");


                for (NameValuePair nvp : nameValuePairs)
                {
                    String name = nvp.getName();
                    String value = nvp.getValue();

                    // org.json's put with a null value removes the key, so a missing member key or
                    // employee id is left out of the body entirely.
                    jsonObject.put(name, value);
                }

                request.setEntity(new StringEntity(jsonObject.toString()));
                // These headers declare a JSON body and ask for a JSON reply.
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");

                //execute the request
                HttpResponse response = httpClient.execute(request);

                HttpEntity httpEntity = response.getEntity();


                 // If the response has no entity, json stays "".
                 if (httpEntity != null) {
                    json = RestClient.convertStreamToString(httpEntity.getContent());
                }
            }
            catch (JSONException | IOException ignored){
            }
            // Returns "" when a JSON or IO error occurs or no entity came back. onPostExecute
            // reads "" as a failed request.
            return json;
        }


        @Override
        protected void onPostExecute(String json) {


            super.onPostExecute(json);
            // The spinner is dismissed before parsing, so it closes on both the success and the
            // failure path.
            progressDialog.dismiss();

            String return_message = "";
            // This flag separates "no response" from "a response that denied access", which
            // decides which toast text appears below.
            boolean failed = "".equals(json);


            try {
                // The response body is wrapped as the value of a single key so that a bare
                // top-level JSON array can be read through JSONObject. The single-quoted key is
                // accepted by org.json's lenient parser. If the body is empty, because
                // doInBackground swallowed an error or got no entity, parsing throws,
                // return_message stays "", and the else branch shows that the check failed.
                json = "{'CheckAccessResults':" + json + "}";
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("CheckAccessResults");
                // Only the first element is read. For a body of "[]", the wrapped text is
                // "{'CheckAccessResults':[]}" and getJSONObject(0) throws. return_message stays
                // "", failed is false, and the "close another work order" toast appears.
                JSONObject jObject = jsonArray.getJSONObject(0);
                return_message = jObject.getString("return_message");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The comparison ignores case, so "success", "Success" and "SUCCESS" all pass. Any
            // other message is treated as a denial, unless the request itself failed.
            if(return_message.toUpperCase().equals("SUCCESS")) {

                // On success, the confirmation dialog receives this task's wo_id and the adapter's
                // Tab1Callback.
                alertConfirmed("Status", "Confirm you are In-Route?",wo_id, Tab1Callback);

            }else {

                // The toast is centered on screen. Its text depends on failed: a retry message for
                // an empty response, or the close-or-hold message for a denial.
                Toast toast = Toast.makeText(context, failed ? "Could not check access to this work order. Please try again." : "You must close another work order or place a work order on hold before getting access to this work order.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }

    }

    /**
     * Shows a message with a single Cancel button. It uses the context passed in, not the
     * adapter's activity. Because it is non-cancelable, only that button closes it.
     */
    public void alertNotification(Context context, String message_title, String message_body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(message_title);
        builder
                .setMessage(message_body)
                .setCancelable(false)
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Builds a non-cancelable yes/no dialog. Both the "Confirm Status" and the "Cancel" buttons
     * close it, and back presses and outside taps are ignored.
     */
    public void alertConfirmed(String message_title, String message_body, final String woid, final GetMemberData.FragmentCallback Tab1Callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder
                .setTitle(message_title);
        builder
                .setMessage(message_body)
                .setCancelable(false)
                .setPositiveButton("Confirm Status",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        dialog.cancel();

                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Shows a result message. Pressing Okay closes it and replaces whatever fragment sits in
     * R.id.container with a new hwListFragment, so the hosting activity must have a view with that
     * id.
     */
    public void alertResults(String message_title, String message_body) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(message_title);
        builder
                .setMessage(message_body)
                .setCancelable(false)
                .setPositiveButton("Okay",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        FragmentManager fragmentManager = context.getSupportFragmentManager();
                        hwListFragment fragment= new hwListFragment();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container,fragment);
                        // commit schedules the replacement rather than running it at once.
                        // Committing after the activity has saved its state throws
                        // IllegalStateException.
                        fragmentTransaction.commit();
                    }
                });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }

    /**
     * Fetches the "locate_additional_services" resource for a work order number through
     * GetMemberData and shows the result as a picker. A tap records the chosen code in
     * global_service_area_id and moves on to getStatusGroup for the same wo_id.
     */
    private void getAdditionalServices(String work_order_number, final String wo_id) {

        String resource_name = "locate_additional_services";
        String resource_param = work_order_number;
        GetMemberData.FragmentCallback local_callback =
                new GetMemberData.FragmentCallback() {

            @Override
            public void onTaskDone(String json) {

                try {

                    SharedPreferences prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    

                    SharedPreferences.Editor prfsEditor = prefs.edit();

                    String stringMarkerStatusArray[];
                    // The body is wrapped under one key so that a bare JSON array can be read
                    // through JSONObject, the same way as in the access check.
                    json = "{'AdditionalServicesData':" + json + "}";
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("AdditionalServicesData");
                    // Sized from the response, so row i of the picker shows element i's
                    // return_description.
                    stringMarkerStatusArray = new String[jsonArray.length()];
                    ListView modeList = new ListView(RequestTypeAdapter.this.context);
                    stringAdditionalServiceAreaArrayList = new ArrayList<>();
                    dialog = null;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject = jsonArray.getJSONObject(i);

                        final String return_service_id = jObject.getString("return_code");
                        String return_description = jObject.getString("return_description");
                        stringAdditionalServiceAreaArrayList.add(return_service_id);

                        stringMarkerStatusArray[i] = return_description;
                        // The click listener is set again on every loop pass, so only the listener
                        // from the last iteration stays on the ListView. It reads the tapped row's
                        // code by position. With an empty array no listener is set at all, and the
                        // dialog shows an empty list.
                        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The codes are copied to an array on each tap. Because codes and
                                // descriptions were filled in the same loop, position picks the
                                // matching code. For example, tapping row 1 of a two-entry list
                                // reads the second code.
                                String[] stringAdditionalServiceArrayAux = stringAdditionalServiceAreaArrayList.toArray(new String[stringAdditionalServiceAreaArrayList.size()]);
                                global_service_area_id = stringAdditionalServiceArrayAux[position];

                                if(dialog != null) {
                                    dialog.cancel();
                                }

                                // Moves on to the status-group picker for the same work order id.
                                RequestTypeAdapter.this.getStatusGroup(wo_id);
                            }
                        });

                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Select a Status");
                    final ArrayAdapter<String> modeArrayAdapter = new ArrayAdapter<>(context,
                            android.R.layout.simple_list_item_1, android.R.id.text1,
                            stringMarkerStatusArray);
                    modeList.setAdapter(modeArrayAdapter);
                    builder.setView(modeList);
                    // Stored in the shared field before it is shown, so the row listener can
                    // cancel this picker.
                    dialog = builder.create();
                    dialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        };

        // onTaskDone receives the response text that this picker is built from.
        GetMemberData getMemberData = new GetMemberData(this.context, resource_name, resource_param, local_callback);
        getMemberData.execute();

    }

    /**
     * Runs a two-step choice. It first fetches "status_group" with an empty parameter and lists
     * the groups. Tapping a group closes that picker and fetches "status" for the group's code,
     * then lists those statuses in a second picker that only closes on a tap.
     */
    private void getStatusGroup(final String lWOID) {


        String resource_name = "status_group";
        String resource_param = "";
        GetMemberData.FragmentCallback local_callback =
                new GetMemberData.FragmentCallback() {

                    @Override
                    public void onTaskDone(String json) {

                        try {

                            SharedPreferences prefs = RequestTypeAdapter.this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);


                            SharedPreferences.Editor prfsEditor = prefs.edit();

                            String stringMarkerStatusArray[];
                            // The body is wrapped as a single key so that a top-level array can be
                            // parsed as a JSONObject.
                            json = "{'MemberData':" + json + "}";
                            JSONObject jsonObject = new JSONObject(json);
                            JSONArray jsonArray = jsonObject.getJSONArray("MemberData");
                            stringMarkerStatusArray = new String[jsonArray.length()];
                            ListView modeList = new ListView(RequestTypeAdapter.this.context);
                            stringStatusGroupArrayList = new ArrayList<>();
                            // The code list is index-aligned with the displayed descriptions in
                            // stringMarkerStatusArray.
                            dialog = null;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObject = jsonArray.getJSONObject(i);

                                // This writes to the shared return_code field on every pass. After
                                // the loop it holds the last group's code until a tap replaces it.
                                return_code = jObject.getString("return_code");
                                String return_description = jObject.getString("return_description");
                                stringStatusGroupArrayList.add(return_code);

                                stringMarkerStatusArray[i] = return_description;
                                modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if(dialog != null) {
                                            // The group picker is closed before the status request
                                            // starts, so both pickers are never on screen at the
                                            // same time.
                                            dialog.cancel();
                                        }
                                        String[] stringStatusGroupArrayAux = stringStatusGroupArrayList.toArray(new String[stringStatusGroupArrayList.size()]);
                                        // The status code is looked up by the tapped list position
                                        // in stringStatusGroupArrayList.
                                        return_code = stringStatusGroupArrayAux[position];

                                        String resource_name = "status";
                                        // The second request is keyed by the tapped group's code.
                                        String resource_param = return_code;
                                        GetMemberData.FragmentCallback status_callback =
                                                new GetMemberData.FragmentCallback() {

                                                    @Override
                                                    public void onTaskDone(String json) {

                                                        try {

                                                            SharedPreferences prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);


                                                            SharedPreferences.Editor prfsEditor = prefs.edit();

                                                            String stringMarkerStatusArray[];
                                                            // The status response is wrapped under the same key
                                                            // name and parsed the same way as the group
                                                            // response.
                                                            json = "{'MemberData':" + json + "}";
                                                            JSONObject jsonObject = new JSONObject(json);
                                                            JSONArray jsonArray = jsonObject.getJSONArray("MemberData");
                                                            stringMarkerStatusArray = new String[jsonArray.length()];
                                                            ListView modeList = new ListView(context);
                                                            // Rebuilt for each status response, so it always
                                                            // matches the picker currently being built.
                                                            stringMarkerStatusArrayList = new ArrayList<>();
                                                            dialog = null;

                                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                                JSONObject jObject = jsonArray.getJSONObject(i);

                                                                String member_key = jObject.getString("return_code");
                                                                String return_description = jObject.getString("return_description");
                                                                stringMarkerStatusArrayList.add(member_key);

                                                                stringMarkerStatusArray[i] = return_description;
                                                                modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                        // Position indexes the codes array, just as in the
                                                                        // group picker. A tap then only closes the status
                                                                        // picker.
                                                                        String[] stringMarkerStatusArrayAux = stringMarkerStatusArrayList.toArray(new String[stringMarkerStatusArrayList.size()]);
                                                                        //TODO:: Update the Status Here

                                                                        if(dialog != null) {
                                                                            dialog.cancel();
                                                                        }

                                                                    }
                                                                });

                                                            }

                                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                            builder.setTitle("Select a Status");
                                                            final ArrayAdapter<String> modeArrayAdapter = new ArrayAdapter<>(context,
                                                                    android.R.layout.simple_list_item_1, android.R.id.text1,
                                                                    stringMarkerStatusArray);
                                                            modeList.setAdapter(modeArrayAdapter);
                                                            builder.setView(modeList);
                                                            // The shared dialog field now points at the status
                                                            // picker instead of the group picker.
                                                            dialog = builder.create();
                                                            dialog.show();

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }


                                                };
                                        // Uses the adapter's activity as the context, so the
                                        // second picker's dialog is built on it.
                                        GetMemberData getMemberData = new GetMemberData(context, resource_name, resource_param, status_callback);
                                        getMemberData.execute();


                                    }
                                });

                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // The first picker of the chain lists status group descriptions. Its
                            // single row listener, the one from the last loop pass, resolves each
                            // tap by position.
                            builder.setTitle("Select a Status Group");
                            final ArrayAdapter<String> modeArrayAdapter = new ArrayAdapter<>(context,
                                    android.R.layout.simple_list_item_1, android.R.id.text1,
                                    stringMarkerStatusArray);
                            modeList.setAdapter(modeArrayAdapter);
                            builder.setView(modeList);
                            dialog = builder.create();
                            dialog.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                };

        // Starts the chain with an empty parameter for the status_group resource.
        GetMemberData getMemberData = new GetMemberData(context, resource_name, resource_param, local_callback);
        getMemberData.execute();

    }
}
