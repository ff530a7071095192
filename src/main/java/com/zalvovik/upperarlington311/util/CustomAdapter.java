/*
 * Binds a list of RequestItemGeneral rows into list_group views for a ListView and sends a tap on
 * a row to one of two screens through the StartActivityForResultInterface given to setCallback. A
 * row whose task id is empty is drawn as a "No requests found" placeholder instead. The class also
 * holds a chain of selection dialogs: getAdditionalServices fetches options through GetMemberData,
 * a pick there calls getStatusGroup, and a pick of a group fetches and lists its statuses. The
 * shared dialog field and the code lists let each click handler close the open dialog and map a
 * clicked position back to a code. TaskCheckWorkOrderAccess posts a JSON request to the web
 * service and shows the alertConfirmed dialog when the reply reports success.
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

import com.zalvovik.upperarlington311.R;
import com.zalvovik.upperarlington311.TaskInfoActivity;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter reads straight from the rowItem list given at construction or by setRowItems, and a
 * list position is used directly as the index into it.
 */
public class CustomAdapter extends BaseAdapter {

    /**
     * A FragmentActivity rather than a plain Context is kept because alertResults needs
     * getSupportFragmentManager. It also supplies the preferences, the inflater, the font assets
     * and the dialogs.
     */
    private FragmentActivity context;
    List<RequestItemGeneral> rowItem;
    public static String newline = System.getProperty("line.separator");

    /**
     * Starts empty and is set to the id of the additional service picked in the
     * getAdditionalServices dialog.
     */
    private String global_service_area_id = "";

    /**
     * Holds the selection dialog currently on screen. Each step clears it before building its own
     * dialog, and a click handler cancels it when it is not null, so a newer dialog replaces the
     * reference to an older one.
     */
    private Dialog dialog;

    /**
     * Each of these lists holds codes in the same order as the descriptions shown in its dialog,
     * so a clicked position indexes the matching code.
     */
    ArrayList<String> stringMarkerStatusArrayList;
    ArrayList<String> stringStatusGroupArrayList;
    ArrayList<String> stringAdditionalServiceAreaArrayList;

    /**
     * While the status-group list is being built, this field is overwritten on each pass and ends
     * up holding the last row's code. A click then replaces it with the chosen group's code, which
     * is sent in the "status" request.
     */
    private String return_code;

    /**
     * Kept from the constructor and handed to alertConfirmed when the access check succeeds.
     */
    GetMemberData.FragmentCallback Tab1Callback;

    /**
     * Stays null until setCallback runs, and a row tap calls it without a check. setCallback must
     * therefore come before any row can be tapped.
     */
    private StartActivityForResultInterface myInterface;

    public void setCallback(StartActivityForResultInterface myInterface)
    {
        this.myInterface = myInterface;
    }

    public CustomAdapter(FragmentActivity context,
                         List<RequestItemGeneral> rowItem,
                         GetMemberData.FragmentCallback mTab1Callback) {
        this.context = context;
        this.rowItem = rowItem;
        this.Tab1Callback = mTab1Callback;
    }

    /**
     * Only the list reference is swapped here. The caller must still call notifyDataSetChanged for
     * the ListView to redraw with the new rows.
     */
    public void setRowItems(List<RequestItemGeneral> rowItem) {
        this.rowItem = rowItem;
    }

    @Override
    public int getCount() {
        return rowItem.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final String access_msid;

        SharedPreferences prefs = context.getSharedPreferences(
                "login_data", Context.MODE_PRIVATE);
        access_msid = prefs.getString(
                "access_barcode", null);

        View view = convertView;

        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root's layout parameters from the XML are not
            // applied against the ListView.
            view = mInflater.inflate(R.layout.list_group, null);
        }

        RequestItemGeneral row_pos = rowItem.get(position);

        TextView title = (TextView) view.findViewById(R.id.title);

        TextView txt1 = (TextView) view.findViewById(R.id.txt1);
        TextView txt2 = (TextView) view.findViewById(R.id.txt2);
        TextView txt3 = (TextView) view.findViewById(R.id.txt3);
        TextView txt4 = (TextView) view.findViewById(R.id.txt4);
        TextView txt7 = (TextView) view.findViewById(R.id.txt7);
        TextView txt8 = (TextView) view.findViewById(R.id.txt8);
        TextView txt6 = (TextView) view.findViewById(R.id.txt6);
        TextView txt9 = (TextView) view.findViewById(R.id.txt9);

        LinearLayout llPriority = (LinearLayout) view.findViewById(R.id.llPriority);
        RelativeLayout rlRequestItem = (RelativeLayout) view.findViewById(R.id.rlContentContainer);

        ImageView iconMap = (ImageView) view.findViewById(R.id.iconCamera);
        ImageView iconBarcode = (ImageView) view.findViewById(R.id.iconBarcode);
        ImageView iconDetails = (ImageView) view.findViewById(R.id.iconDetails);
        ImageView iconHandle = (ImageView) view.findViewById(R.id.iconHold);

        FrameLayout flMain = (FrameLayout) view.findViewById(R.id.flMain);

        LinearLayout llActions = (LinearLayout) view.findViewById(R.id.llActions);
        LinearLayout llStatusBar = (LinearLayout) view.findViewById(R.id.llStatusBar);

        TextView txtstatuscode = (TextView) view.findViewById(R.id.txtstatuscode);
        TextView txtstatus = (TextView) view.findViewById(R.id.txtstatus);

        // The values are copied into finals so the anonymous click listener can read this row's
        // data. Rebinding a recycled view installs a new listener with the new row's values.
        final String lTaskID = row_pos.getTaskID();
        final String lTaskCode = row_pos.getTaskCode();
        final String lTaskDesc = row_pos.getTaskDesc();
        final String lGetUserInfoOnly = row_pos.getIusr_information_only();
        final String lGetTaskFooterText = row_pos.getTask_footer_text();

        if(position > 0) {

            RequestItemGeneral last_row = rowItem.get(position-1);

            flMain.setVisibility(View.VISIBLE);
        }
        else {
            flMain.setVisibility(View.VISIBLE);
        }

        // An empty task id marks a placeholder row; it shows only the status bar with a "No
        // requests found" message, and the listener a recycled row may carry from an earlier
        // item is cleared.
        if ("".equals(lTaskID)) {
            llActions.setVisibility(View.GONE);
            llStatusBar.setVisibility(View.VISIBLE);
            iconMap.setVisibility(View.GONE);
            iconDetails.setVisibility(View.GONE);
            iconBarcode.setVisibility(View.GONE);
            txtstatus.setVisibility(View.GONE);
            txtstatuscode.setVisibility(View.VISIBLE);
            txtstatuscode.setText("No requests found");
            flMain.setOnClickListener(null);
            return view;
        }

        // A recycled view may come from the placeholder branch, which made the status bar and
        // status code visible. Every optional part is therefore reset here before a real row is
        // shown.
        llPriority.setBackgroundResource(R.color.colorPrimaryDark);
        iconHandle.setVisibility(View.GONE);
        llActions.setVisibility(View.GONE);
        llStatusBar.setVisibility(View.GONE);
        iconMap.setVisibility(View.GONE);
        txtstatus.setVisibility(View.GONE);

        iconBarcode.setVisibility(View.GONE);
        iconDetails.setVisibility(View.GONE);

        // The title is drawn bold in CenturyGothic, loaded from the app assets on each bind.
        title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CenturyGothic.ttf"), Typeface.BOLD);
        title.setText(lTaskDesc);

        // The tap starts the next screen with request code 1 through myInterface, so the host
        // receives its result.
        flMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The match is exact and case-sensitive, and safe on null. Only "True" opens
                // TaskInfoActivity, which also receives the footer text. Any other value,
                // including null, opens hwmMapServiceRequests without the footer text.
                if("True".equals(lGetUserInfoOnly)) {
                    Intent intentTaskInfo = new Intent(context, TaskInfoActivity.class);

                    Bundle mBundle = new Bundle();
                    mBundle.putString("task_id", lTaskID);
                    mBundle.putString("task_code", lTaskCode);
                    mBundle.putString("task_desc", lTaskDesc);
                    mBundle.putString("task_footer_text", lGetTaskFooterText);
                    intentTaskInfo.putExtras(mBundle);

                    myInterface.myStartActivityForResult(intentTaskInfo, 1);

                }
                else {
                    Intent intentTaskInfo = new Intent(context, hwmMapServiceRequests.class);

                    Bundle mBundle = new Bundle();
                    mBundle.putString("task_id", lTaskID);
                    mBundle.putString("task_code", lTaskCode);
                    mBundle.putString("task_desc", lTaskDesc);
                    intentTaskInfo.putExtras(mBundle);

                    myInterface.myStartActivityForResult(intentTaskInfo, 1);
                }

            }
        });

        // txt1 is given the description but is hidden below with the other text fields, leaving
        // the title as the visible text.
        txt1.setText(lTaskDesc);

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

        return view;
    }

    /**
     * This method takes its own Context parameter, which hides the field, so the dialog can be
     * shown on any given context. Because it is not cancelable, back or an outside tap does not
     * close it; only Cancel does.
     */
    public void alertNotification(Context context, String title, String message) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertNotification = alert.create();
        alertNotification.show();
    }

    /**
     * Shows a non-cancelable dialog with a confirm button and a cancel button; each button closes
     * the dialog. It is built on the adapter's activity.
     */
    public void alertConfirmed(String title, String message, final String woid, final GetMemberData.FragmentCallback Tab1Callback) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message)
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

        AlertDialog alertNotification = alert.create();
        alertNotification.show();

    }

    /**
     * Pressing Okay closes the dialog and replaces whatever is in R.id.container with a new
     * hwListFragment. The activity's layout must therefore contain that container. commit
     * schedules the swap rather than running it at once.
     */
    public void alertResults(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        FragmentManager fragmentManager = context.getSupportFragmentManager();
                        hwListFragment fragment = new hwListFragment();
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, fragment)
                                .commit();
                    }
                });

        AlertDialog alertNotification = alert.create();
        alertNotification.show();
    }

    /**
     * Requests the "locate_additional_services" data for ticket_number and lists the returned
     * descriptions in a dialog. A pick stores the service id and moves on to getStatusGroup with
     * the same wo_id.
     */
    private void getAdditionalServices(final String ticket_number, final String wo_id) {

        GetMemberData getMemberData = new GetMemberData(context, "locate_additional_services", ticket_number, new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
                try {
                    SharedPreferences preferences = context.getSharedPreferences("login_data", context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    // The reply is wrapped as the value of a one-key object so that a top-level
                    // array can be read. org.json accepts the single-quoted key. An empty or
                    // non-array reply, or any entry without return_code or return_description,
                    // throws JSONException and no dialog is shown.
                    JSONArray jsonArray = new JSONObject("{'AdditionalServicesData':" + results + "}").getJSONArray("AdditionalServicesData");

                    String[] stringArray = new String[jsonArray.length()];

                    ListView listView = new ListView(context);
                    stringAdditionalServiceAreaArrayList = new ArrayList<String>();

                    // The old dialog reference is dropped until the new one is assigned just
                    // before show, so a handler that finds null skips the cancel.
                    dialog = null;
                    //  Create the list in a dialog box.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        final String return_service_id = jsonArray.getJSONObject(i).getString("return_code");
                        final String description =
                                jsonArray.getJSONObject(i).getString("return_description");


                        stringAdditionalServiceAreaArrayList.add(return_service_id);
                        stringArray[i] = description;

                        // The same listener is set again on every pass, so only the last one set
                        // stays on the ListView; it still works because it reads the clicked
                        // position's id from the shared list.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The shared list is copied to an array only to index it. With
                                // three services, a click at position 2 picks the third id added
                                // in the loop.
                                String[] stringArray = stringAdditionalServiceAreaArrayList.toArray(new String[stringAdditionalServiceAreaArrayList.size()]);
                                // The ids line up with the descriptions shown in the dialog.
                                global_service_area_id = stringArray[position];
                                if (dialog != null) {
                                    dialog.cancel();
                                }

                                getStatusGroup(wo_id);
                            }
                        });
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Select a Status");
                    // simple_list_item_1 with text1 puts description i at position i, which keeps
                    // display order equal to the order of the id list.
                    listView.setAdapter(new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,android.R.id.text1, stringArray));
                    builder.setView(listView);
                    dialog = builder.create();
                    dialog.show();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        getMemberData.execute();
    }

    /**
     * Get a Status Group.
     */
    private void getStatusGroup(final String lWOID) {
        // Fetches "status_group" with an empty argument and lists the groups. Picking one requests
        // "status" for that group's code and replaces the first dialog with a second list of
        // statuses.
        GetMemberData getMemberData = new GetMemberData(context, "status_group", "", new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
                try {
                    SharedPreferences preferences = context.getSharedPreferences("login_data", context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    JSONArray jsonArray = new JSONObject("{'MemberData':" + results + "}").getJSONArray("MemberData");

                    String[] stringArray = new String[jsonArray.length()];

                    ListView listView = new ListView(context);
                    stringStatusGroupArrayList = new ArrayList<String>();
                    // Codes line up with the descriptions in stringArray.
                    dialog = null;

                    //  Create the list in a dialog box.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        final String return_id = jsonArray.getJSONObject(i).getString("return_code");
                        final String description =
                                jsonArray.getJSONObject(i).getString("return_description");

                        return_code = return_id;

                        stringStatusGroupArrayList.add(return_id);
                        stringArray[i] = description;
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The group dialog is closed before the status request starts, so
                                // only one selection dialog is open at a time.
                                if (dialog != null) {
                                    dialog.cancel();

                                }
                                String[] stringArray = stringStatusGroupArrayList.toArray(new String[stringStatusGroupArrayList.size()]);

                                // The clicked position is the code of the description at the same
                                // position in the dialog.
                                return_code = stringArray[position];

                                // This nested request uses the group code just chosen. Its reply
                                // rebuilds stringMarkerStatusArrayList and reassigns the shared
                                // dialog field.
                                GetMemberData getMemberData =
                                    new GetMemberData(context, "status", return_code, new GetMemberData.FragmentCallback() {
                                    @Override
                                    public void onTaskDone(String results) {
                                        try {
                                            SharedPreferences preferences = context.getSharedPreferences("login_data", context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferences.edit();

                                            // The same wrapping as for the group list applies
                                            // here. A reply that is not a JSON array throws, and
                                            // the status dialog is never shown.
                                            JSONArray jsonArray = new JSONObject("{'MemberData':" + results + "}").getJSONArray("MemberData");

                                            String[] stringArray = new String[jsonArray.length()];

                                            ListView listView = new ListView(context);
                                            stringMarkerStatusArrayList = new ArrayList<String>();
                                            dialog = null;
                                            //  Create the list in a dialog box.
                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                final String return_id = jsonArray.getJSONObject(i).getString("return_code");
                                                final String description =
                                                        jsonArray.getJSONObject(i).getString("return_description");
                                                stringMarkerStatusArrayList.add(return_id);
                                                stringArray[i] = description;
                                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                        String[] stringArray = stringMarkerStatusArrayList.toArray(new String[stringMarkerStatusArrayList.size()]);
                                                        // This local return_code hides the field, so
                                                        // choosing a status leaves the field holding the
                                                        // group code; the handler then closes the dialog.
                                                        String return_code = stringArray[position];

                                                        if (dialog != null) {
                                                            dialog.cancel();

                                                        }

                                                    }
                                                });
                                            }

                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setTitle("Select a Status");
                                            listView.setAdapter(new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,android.R.id.text1, stringArray));
                                            builder.setView(listView);
                                            dialog = builder.create();
                                            dialog.show();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                getMemberData.execute();
                            }
                        });
                    }

                    // This dialog is created after the loop, so its list of descriptions and the
                    // code list are both complete before it shows.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Select a Status Group");
                    listView.setAdapter(new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,android.R.id.text1, stringArray));
                    builder.setView(listView);
                    dialog = builder.create();
                    dialog.show();



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        getMemberData.execute();
    }

    /**
     * Checks with the web service whether the employee may access a work order.
     */
    public class TaskCheckWorkOrderAccess extends AsyncTask<String, Void, String> {

        /**
         * This context hides the outer activity field, and the preference reads and the progress
         * dialog inside the task use it.
         */
        Context context;
        ProgressDialog progressDialog;

        private String crew_id;

        private String wo_id;
        private String module;
        private String module_code;
        private String member_key;

        /**
         * The module and the work order id become fields of the request body. The member key and
         * employee id come from preferences at run time instead.
         */
        public TaskCheckWorkOrderAccess(Context mContext, String in_module, String lWOID) {
            context = mContext;
            wo_id = lWOID;
            module = in_module;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the request starts, with an empty title and an
            // indeterminate spinner. It stays up until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(context, "","Checking Access", true);
        }

        @Override
        protected String doInBackground(String... args) {
            InputStream inStream = null;
            String result = "";

            // The member key and employee id come from login_data, and the base service URL comes
            // from membership_data. Any of them is null when it has not been stored.
            SharedPreferences prefs = context.getSharedPreferences(
                    "login_data", Context.MODE_PRIVATE);
            String member_key = prefs.getString("memberKey", null);
            String employeeID = prefs.getString("employeeID", null);

            SharedPreferences prefsMembershipData = context.getSharedPreferences(
                    "membership_data", Context.MODE_PRIVATE);
            String member_url_web_services = prefsMembershipData.getString("member_url_web_services", null);

            // These pairs are copied into a JSON object below. Because org.json removes a key that
            // is put with a null value, a missing member key or employee id is left out of the
            // body rather than sent as null.
            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();

            nvps.add(new BasicNameValuePair("member_key", member_key));
            nvps.add(new BasicNameValuePair("module", module));
            nvps.add(new BasicNameValuePair("wo_id", wo_id));
            nvps.add(new BasicNameValuePair("employee_id", employeeID));

            HttpClient client = new DefaultHttpClient();
            // The 15-second limit applies to opening the connection.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
            HttpResponse response;
            JSONObject json = new JSONObject();
            // Send the parameters as a JSON body
            try {
                // The endpoint path is appended directly to the stored base URL, so that URL has
                // to end with a slash.
                HttpPost post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/CheckWorkOrderAccess");

                for (NameValuePair nvp : nvps) {
                    json.put(nvp.getName(), nvp.getValue());
                }

                StringEntity se = new StringEntity(json.toString());

                post.setEntity(se);
                post.setHeader("Accept", "application/json");
                // These headers mark both the body and the expected reply as JSON.
                post.setHeader("Content-type", "application/json");

                response = client.execute(post);
                HttpEntity httpEntity = response.getEntity();
                // A response without an entity leaves result as the empty string.
                if (httpEntity != null) {
                    inStream = httpEntity.getContent();
                    result = RestClient.convertStreamToString(inStream);
                }

            } catch (JSONException ex) {

            } catch (IOException ex) {

            }

            // A JSON or IO failure above also leaves result empty, and onPostExecute reports that
            // as a failed check rather than as a refusal.
            return result;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);

            // Close the progress dialog
            progressDialog.dismiss();

            String return_message = "";

            try {
                // The response body is wrapped as the value of a one-key object so a top-level
                // JSON array can be read through JSONObject; an empty or non-JSON result throws
                // and leaves return_message empty, which falls through to a toast.
                String json_array_data = "{'CheckAccessResults':" + results + "}";
                JSONArray jsonArray = new JSONObject(json_array_data).getJSONArray("CheckAccessResults");

                // Only the first element's return_message is read. An empty array throws and is
                // handled like any other parse failure.
                return_message = jsonArray.getJSONObject(0).getString("return_message");

            } catch (JSONException e) {
                return_message="";
                e.printStackTrace();
            }
            // The comparison ignores case, so "Success" or "success" also grants access; a failed
            // request (empty result) says the check failed, and anything else is a refusal.
            if(return_message.toUpperCase().equals("SUCCESS")) {
                // The outer adapter's Tab1Callback is passed, since the task keeps no callback of
                // its own.
                alertConfirmed("Status","Confirm you are In-Route?", wo_id, Tab1Callback);
            }
            else {
                // The toast text depends only on whether the raw result was empty. A non-empty
                // reply that could not be parsed therefore gets the refusal message.
                final Toast toast = Toast.makeText(context, "".equals(results) ? "Could not check access to this work order. Please try again." : "You must close another work order or place a work order on hold before getting access to this work order.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

}
