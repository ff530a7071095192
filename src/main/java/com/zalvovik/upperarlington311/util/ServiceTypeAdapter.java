/*
 * Feeds a list of service types into a ListView, drawing each row with its name and optional
 * description. Tapping a row passes its ID, code and name to RequestActivity through the
 * StartActivityForResultInterface given to setCallback. A row whose ID is the empty string is
 * drawn instead as a "No services available" message with no tap action. Two chained pickers fetch
 * code and description lists through GetMemberData, show them as tappable lists, and keep the
 * chosen codes in shared fields (dialog, return_code, global_service_area_id). The inner
 * TaskCheckWorkOrderAccess posts a JSON access check on a background thread and, on a success
 * reply, opens the confirmation prompt.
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
import com.zalvovik.upperarlington311.RequestActivity;
import com.zalvovik.upperarlington311.fragments.hwListFragment;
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

public class ServiceTypeAdapter extends BaseAdapter {
    /**
     * Owning activity, used for preferences, assets, layout inflation, dialog building and the
     * support fragment manager.
     */
    private FragmentActivity context;

    /**
     * Line separator read once from the system property when the class loads.
     */
    public static String newline = System.getProperty("line.separator");

    /**
     * Status-group code shared between the group loop and its tap handler: the loop overwrites it
     * for each row, then a tap sets it to the chosen row's code before the status request is made
     * with it.
     */
    private String return_code;
    /**
     * The one dialog currently opened by a picker flow; each flow nulls it while building its list
     * and sets it after create(), and the tap handlers cancel it through this field.
     */
    private Dialog dialog;
    /**
     * Codes from the status-group reply, in reply order, matching the displayed rows by index.
     */
    ArrayList<String> stringStatusGroupArrayList;
    /**
     * Codes from the status reply, in the same order as the second picker's rows.
     */
    ArrayList<String> stringMarkerStatusArrayList;
    /**
     * Codes from the additional-services reply, in the same order as that picker's rows.
     */
    ArrayList<String> stringAdditionalServiceAreaArrayList;
    /**
     * Callback given to the constructor; the access-check task forwards it to alertConfirmed.
     */
    GetMemberData.FragmentCallback Tab1Callback ;

    /**
     * Code chosen in the additional-services picker; it stays "" until a row there is tapped.
     */
    private String global_service_area_id="";


    /**
     * Backing list; it must be non-null, since getCount and getView index it directly.
     */
    List<ServiceTypeItemGeneral> rowItem;
    private StartActivityForResultInterface myInterface;
    /**
     * Must be called before any normal row is tapped, because the row's click listener calls
     * myInterface without a null check.
     */
    public void setCallback(StartActivityForResultInterface myInterface) {
        this.myInterface = myInterface;
    }
    public ServiceTypeAdapter(FragmentActivity context, List<ServiceTypeItemGeneral> items, GetMemberData.FragmentCallback mTab1Callback) {
        this.context = context;
        this.rowItem = items;
        this.Tab1Callback = mTab1Callback;

    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller triggers that for
     * the ListView to redraw.
     */
    public void setRowItems(List<ServiceTypeItemGeneral> rowItem) {
        this.rowItem = rowItem;
    }

    @Override
    public int getCount() {
        return rowItem.size();
    }

    @Override
    public Object getItem(int groupPosition) {
        return rowItem.get(groupPosition);
    }



    @Override
    public long getItemId(int groupPosition) {
        // The row position is the ID.
        return groupPosition;
    }

    /**
     * Builds or reuses a row view. Every visibility a row can change is set on each call, because
     * a recycled view may come from either row kind; for example a placeholder view reused for a
     * normal row gets its status bar hidden again below.
     */
    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup arg2) {

        SharedPreferences login_data = context.getSharedPreferences("login_data",
                Context.MODE_PRIVATE);

        String memberAccessBarcode = login_data.getString("access_barcode", null);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates only when the ListView offers no recycled view; otherwise the old view's
        // children are looked up and rebound.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_group, null);
        }
        final ServiceTypeItemGeneral items = rowItem.get(groupPosition);
        TextView stTitle = (TextView) convertView.findViewById(R.id.title);
        TextView stContent = (TextView) convertView.findViewById(R.id.txt1);
        TextView stStatus1 = (TextView) convertView.findViewById(R.id.txt2);
        TextView stStatus2 = (TextView) convertView.findViewById(R.id.txt3);
        TextView stStatus3 = (TextView) convertView.findViewById(R.id.txt4);
        TextView stStatus5 = (TextView) convertView.findViewById(R.id.txt7);
        TextView stStatus6 = (TextView) convertView.findViewById(R.id.txt8);
        TextView stStatus7 = (TextView) convertView.findViewById(R.id.txt6);
        TextView stStatus8 = (TextView) convertView.findViewById(R.id.txt9);
        LinearLayout stPriority = (LinearLayout) convertView.findViewById(R.id.llPriority);
        RelativeLayout rlContentContainer = (RelativeLayout) convertView.findViewById(R.id.rlContentContainer);
        ImageView iconCamera = (ImageView) convertView.findViewById(R.id.iconCamera);
        ImageView iconBarcode = (ImageView) convertView.findViewById(R.id.iconBarcode);
        ImageView iconDetails = (ImageView) convertView.findViewById(R.id.iconDetails);
        ImageView iconHold = (ImageView) convertView.findViewById(R.id.iconHold);
        FrameLayout flmain = (FrameLayout) convertView.findViewById(R.id.flMain);
        LinearLayout llActions = (LinearLayout) convertView.findViewById(R.id.llActions);
        LinearLayout llStatusContainer = (LinearLayout) convertView.findViewById(R.id.llStatusBar);
        TextView txtStatusCode = (TextView) convertView.findViewById(R.id.txtstatuscode);
        TextView txtstatus = (TextView) convertView.findViewById(R.id.txtstatus);


        final String lServiceTypeID = items.getServiceTypeID();
        final String lServiceTypeCode = items.getServiceTypeCode();
        String lServiceTypeDesc = items.getServiceTypeDesc();
        String lServiceTypeName = items.getServiceTypeName();

        // Both branches make the main frame visible, so it shows for every row.
        if (groupPosition > 0) {
            final ServiceTypeItemGeneral row_pos = rowItem.get(groupPosition - 1);
            flmain.setVisibility(View.VISIBLE);

        } else {
            flmain.setVisibility(View.VISIBLE);
        }

        // An empty ID marks the placeholder row. It returns early, after clearing the title,
        // description and click listener a recycled normal row may have left. A null ID skips this
        // branch and is treated as a normal row.
        if("".equals(lServiceTypeID)){
            llActions.setVisibility(View.GONE);
            llStatusContainer.setVisibility(View.VISIBLE);
            iconCamera.setVisibility(View.GONE);
            iconDetails.setVisibility(View.GONE);
            iconBarcode.setVisibility(View.GONE);
            txtstatus.setVisibility(View.GONE);
            txtStatusCode.setText("No services available at this time." );
            txtStatusCode.setVisibility(View.VISIBLE);
            stTitle.setText("");
            stContent.setVisibility(View.GONE);
            flmain.setOnClickListener(null);

            return convertView;
        }else{
            // Normal rows get the primary dark color on the priority strip.
            stPriority.setBackgroundResource(R.color.colorPrimaryDark);
        }

        // Resets the hold icon, action icons and status bar that a recycled placeholder or earlier
        // row may have left visible.
        iconHold.setVisibility(View.GONE);
        llActions.setVisibility(View.GONE);
        llStatusContainer.setVisibility(View.GONE);
        iconCamera.setVisibility(View.GONE);
        txtstatus.setVisibility(View.GONE);
        iconBarcode.setVisibility(View.GONE);
        iconDetails.setVisibility(View.GONE);

        // Loads the bundled font from assets on each call; the title uses it bold and the
        // description uses it normal.
        Typeface fontCenturyGothic = Typeface.createFromAsset(context.getAssets(),"fonts/CenturyGothic.ttf");
        stTitle.setTypeface(fontCenturyGothic, Typeface.BOLD);
        stTitle.setText(lServiceTypeName);

        // The listener captures this row's ID and code as final locals, so each rebind installs a
        // fresh listener for the row now shown.
        flmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is passed to myStartActivityForResult. The display name goes
                // under the service_type_desc key, and the row's description is not sent.
                Intent intent = new Intent(context, RequestActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("service_type_id", lServiceTypeID);
                bundle.putString("service_type_code", lServiceTypeCode);
                bundle.putString("service_type_desc", lServiceTypeName);
                intent.putExtras(bundle);
                myInterface.myStartActivityForResult(intent, 1);
            }
        });


        stContent.setTypeface(fontCenturyGothic, Typeface.NORMAL);

        // The literal text "null" counts as missing, so a description of "null" hides the view
        // rather than showing the word. "".equals accepts null without throwing, so the order of
        // the tests is harmless.
        if("".equals(lServiceTypeDesc) || lServiceTypeDesc == null  || "null".equals(lServiceTypeDesc)) {
            stContent.setVisibility(View.GONE);
        }else {
            stContent.setText(lServiceTypeDesc);
            stContent.setVisibility(View.VISIBLE);
        }

        // Hides all secondary status lines; a normal row shows only its title and description.
        stStatus1.setVisibility(View.GONE);


        stStatus2.setVisibility(View.GONE);
        stStatus3.setVisibility(View.GONE);
        stStatus5 .setVisibility(View.GONE);

        txtstatus.setVisibility(View.GONE);
        txtStatusCode.setVisibility(View.GONE);
        stStatus7.setVisibility(View.GONE);
        stStatus8.setVisibility(View.GONE);
        stStatus6.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * getItemId returns the row position, so a stable ID here follows the position, not the item.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    //This showes the alert
    public void alertNotification(Context c, String title, String msg)
    {

        // Built with the given context rather than the adapter's activity; the dialog cannot be
        // dismissed by back or an outside touch, only by its Cancel button.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
    /**
     * Shows a non-cancelable prompt with Confirm Status and Cancel buttons; both buttons only
     * dismiss it.
     */
    public void alertConfirmed(String title, String msg, final String woid, final GetMemberData.FragmentCallback Tab1Callback)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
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

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
    //Default alert view.
    public void alertResults(String title, String msg)
    {

            // Like the other alerts it cannot be cancelled by back or an outside touch; Okay is
            // the only way out, and it also swaps in the list fragment.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            // set title
            alertDialogBuilder.setTitle(title);

            // set dialog message
            alertDialogBuilder
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();


                            // replace the current screen with a new list fragment
                            FragmentManager fragmentManager = context.getSupportFragmentManager();
                            hwListFragment hwlistfragment = new hwListFragment();

                            // Replaces whatever fragment sits in R.id.container of the adapter's
                            // activity, so that activity's layout must contain that container;
                            // commit() schedules the change rather than running it at once.
                            fragmentManager.beginTransaction()
                                    .replace(R.id.container, hwlistfragment)
                                    .commit();

                        }
                    });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();


    }
    /**
     * Requests the additional services for a service type and shows them as a picker. Picking one
     * stores its code in global_service_area_id, closes the picker and opens the status-group
     * picker for wo_id, so the two selections always happen in that order.
     */
    private void getAdditionalServices(String service_type_id, final String wo_id){
        GetMemberData getMember = new GetMemberData(context,  "locate_additional_services", service_type_id,  new GetMemberData.FragmentCallback() {
            public void onTaskDone(String results) {
                try {

                    SharedPreferences login_data = context.getSharedPreferences("login_data",
                            Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = login_data.edit();

                    // The reply is expected to be a JSON array; wrapping it in an object lets
                    // org.json parse it, e.g. [{"return_code":"7","return_description":"Trash"}]
                    // becomes one row labeled Trash with code 7. An empty or non-array reply
                    // throws, and no dialog is shown.
                    JSONObject jObject = new JSONObject("{'AdditionalServicesData':" + results + "}");
                    final JSONArray jsonArray = jObject.getJSONArray("AdditionalServicesData");
                    
                    // values and the code list are filled in the same loop, so row i's label and
                    // code share index i.
                    String values[] = new String[jsonArray.length()];
                    ListView lst = new ListView(context);
                    stringAdditionalServiceAreaArrayList = new ArrayList<String>();
                    // Cleared here and set again after create(), so until the new dialog is built
                    // the tap handler has nothing to cancel.
                    dialog = null;
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // getString throws when either key is missing, which ends the loop and
                        // shows nothing.
                        final String return_service_id = jsonArray.getJSONObject(i).getString("return_code");
                        final String return_service_description = jsonArray.getJSONObject(i).getString("return_description");
                        stringAdditionalServiceAreaArrayList.add(return_service_id);
                        values[i] = return_service_description;


                        // The listener is replaced on every loop pass, so only the last one stays.
                        // It reads the tapped row's return code by position.
                        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {
                                // codes[position] relies on the code order matching the adapter
                                // order; position 0 picks the first code in the reply.
                                String[] codes = stringAdditionalServiceAreaArrayList.toArray(new String[stringAdditionalServiceAreaArrayList.size()]);
                                global_service_area_id = codes[position];

                                if (dialog != null) {
                                    dialog.cancel();
                                }
                                getStatusGroup(wo_id);
                            }
                        });
                    }

                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Select a Status");

                    ArrayAdapter adapter = new ArrayAdapter(context,
                            android.R.layout.simple_list_item_1, android.R.id.text1, values);
                    lst.setAdapter(adapter);

                    builder.setView(lst);
                    // The stored dialog is what the tap handler cancels before moving on.
                    dialog = builder.create();
                    dialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The picker appears only once onTaskDone receives the reply.
        getMember.execute();
    }

    /**
     * Runs a two-step picker: it fetches all status groups with an empty parameter, and tapping a
     * group fetches that group's statuses into a second picker. Tapping a status reads its code
     * into member_marker_status and closes the dialog.
     */
    private void getStatusGroup(final String lWOID){

        GetMemberData getMember = new GetMemberData(context,  "status_group", "",  new GetMemberData.FragmentCallback() {
            public void onTaskDone(String results) {
                try {

                    SharedPreferences login_data = context.getSharedPreferences("login_data",
                            Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = login_data.edit();

                    // Same array wrapping as the additional-services reply; an empty or malformed
                    // reply throws and leaves no dialog.
                    JSONObject jObject = new JSONObject("{'MemberData':" + results + "}");
                    final JSONArray jsonArray = jObject.getJSONArray("MemberData");

                    String values[] = new String[jsonArray.length()];
                    ListView lst = new ListView(context);
                    stringStatusGroupArrayList = new ArrayList<String>();
                    // The codes are index-aligned with the displayed descriptions.

                    dialog = null;
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Writes to the field, so after the loop it holds the last row's code
                        // until a tap replaces it.
                        return_code = jsonArray.getJSONObject(i).getString("return_code");
                        final String return_description = jsonArray.getJSONObject(i).getString("return_description");
                        stringStatusGroupArrayList.add(return_code);
                        values[i] = return_description;

                        // wire handlers
                        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {

                                // Cancels the group picker before the status request starts, so
                                // only one picker is open at a time.
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                                String[] codes = stringStatusGroupArrayList.toArray(new String[stringStatusGroupArrayList.size()]);
                                // The chosen group code is kept in the field and sent as the
                                // parameter of the status request.
                                return_code = codes[position];

                                GetMemberData getMember = new GetMemberData(context, "status", return_code, new GetMemberData.FragmentCallback() {
                                    public void onTaskDone(String results) {
                                        try {

                                            SharedPreferences login_data = context.getSharedPreferences("login_data",
                                                    Context.MODE_PRIVATE);

                                            SharedPreferences.Editor editor = login_data.edit();

                                            // Parsed the same way as the group reply; rows, codes
                                            // and labels again line up by index.
                                            JSONObject jObject = new JSONObject("{'MemberData':" + results + "}");
                                            final JSONArray jsonArray = jObject.getJSONArray("MemberData");

                                            String values[] = new String[jsonArray.length()];
                                            ListView lst = new ListView(context);
                                            stringMarkerStatusArrayList = new ArrayList<String>();
                                            // Reset, then pointed at the status picker once it is
                                            // built; the group picker it held was already
                                            // cancelled.
                                            dialog = null;
                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                // This local shadows the return_code field, so the
                                                // status loop leaves the chosen group code in the
                                                // field untouched.
                                                final String return_code = jsonArray.getJSONObject(i).getString("return_code");
                                                final String return_description = jsonArray.getJSONObject(i).getString("return_description");
                                                stringMarkerStatusArrayList.add(return_code);
                                                values[i] = return_description;

                                                // wire handlers
                                                lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                                                            long id) {
                                                        String[] codes = stringMarkerStatusArrayList.toArray(new String[stringMarkerStatusArrayList.size()]);
                                                        // The position maps to the status code at the same
                                                        // index.
                                                        String member_marker_status = codes[position];
                                                        if (dialog != null) {
                                                            dialog.cancel();
                                                        }
                                                    }
                                                });
                                            }

                                            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setTitle("Select a Status");


                                            ArrayAdapter adapter = new ArrayAdapter(context,
                                                    android.R.layout.simple_list_item_1, android.R.id.text1, values);
                                            lst.setAdapter(adapter);

                                            builder.setView(lst);
                                            dialog = builder.create();
                                            dialog.show();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                // The status picker opens only after this request replies.
                                getMember.execute();
                            }
                        });
                    }

                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Select a Status Group");


                    ArrayAdapter adapter = new ArrayAdapter(context,
                            android.R.layout.simple_list_item_1, android.R.id.text1, values);
                    lst.setAdapter(adapter);

                    builder.setView(lst);
                    dialog = builder.create();
                    dialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The group picker shows only once the reply arrives in onTaskDone.
        getMember.execute();



    }
    /**
     * Non-static inner task so onPostExecute can call the adapter's alertConfirmed and read its
     * Tab1Callback. Its own context field shadows the adapter's context inside the task.
     */
    public class TaskCheckWorkOrderAccess extends AsyncTask<String, Void, String> {

        Context context = null;
        ProgressDialog progressDialog;
        private String member_key, module, wo_id, module_code, crew_id;
        /**
         * Keeps only the module and work order ID; the member key and employee ID are read from
         * preferences in the background step.
         */
        public TaskCheckWorkOrderAccess(Context mContext, String _module, String _wo) {
            context = mContext;
            wo_id = _wo;
            module = _module;


        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the background work; onPostExecute dismisses it on
            // every outcome.
            progressDialog = ProgressDialog.show(context, "", "Checking Access", true);
        }

        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences login_data = context.getSharedPreferences("login_data",
                    Context.MODE_PRIVATE);
            // Read off the UI thread; a missing key yields null.
            member_key = login_data.getString("memberKey", null);

            String employee_id = login_data.getString("employeeID", null);

            SharedPreferences membership_data = context.getSharedPreferences("membership_data",
                    Context.MODE_PRIVATE);
            String member_url = membership_data.getString("member_url_web_services", null);

            String api = "hwServices/CISService.svc/CheckWorkOrderAccess";
            // The relative path is appended with no separator, so the stored base URL must end
            // with one.
            String url = member_url + api;

            String content = "";

            //build vars
            List<NameValuePair> post_data = new ArrayList<NameValuePair>();
            post_data.add(new BasicNameValuePair("member_key", member_key));
            post_data.add(new BasicNameValuePair("module", module));
            post_data.add(new BasicNameValuePair("wo_id", wo_id));
            post_data.add(new BasicNameValuePair("employee_id", employee_id));

            HttpClient client = new DefaultHttpClient();
            // Sets the connection-setup timeout to 15000 ms (15 s); it covers opening the
            // connection, not reading the reply.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
            HttpResponse response;

            JSONObject postjson = new JSONObject();
            try {
                HttpPost post = new HttpPost(url);
                // Copies each pair into one JSON object; org.json's put removes a key whose value
                // is null, so a missing member key or employee ID is absent from the body.
                for(NameValuePair vars : post_data) {
                    postjson.put(vars.getName(), vars.getValue());
                }
                StringEntity params =new StringEntity(postjson.toString());
                post.setEntity(params);
                post.setHeader("Accept","application/json");
                post.setHeader("Content-type","application/json");
                // Runs synchronously on the task's background thread.
                response = client.execute(post);

                final HttpEntity entity = response.getEntity();
                // With no entity the content stays "", which onPostExecute reports as a failed
                // check.
                if (entity != null) {

                    InputStream instream = entity.getContent();
                    content = RestClient.convertStreamToString(instream);
                }

            } catch (JSONException e){

            } catch (IOException e1) {

            }

            // Returns "" when the request failed or had no body, since both catch blocks leave
            // content unchanged.
            return content;

        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);


            // Dismissed first so the progress indicator goes away on every outcome, including a
            // parse failure.
            progressDialog.dismiss();

            String member_access_status = "";
            try {
                // An empty or non-array body throws here. The status then stays empty, so it falls
                // through to the toast, which tells a failed request ("") from a denial.
                JSONObject jObject = new JSONObject("{'CheckAccessResults':" + results + "}");
                final JSONArray jsonArray = jObject.getJSONArray("CheckAccessResults");


                // The status always comes from the first element; with an empty array the loop
                // does not run and the status stays "".
                for (int i = 0; i < jsonArray.length(); i++) {
                    member_access_status = jsonArray.getJSONObject(0).getString("return_message");
                }


            } catch (JSONException e2) {
                e2.printStackTrace();
            }
                // Case-insensitive check, so "success" and "Success" both pass. E.g. "[]" leaves
                // the status "", and since results is not "", the denial message is shown.
                if(!member_access_status.toUpperCase().equals("SUCCESS")) {


                    // Empty results mean the request itself failed; any other non-success reply is
                    // shown as a denial.
                    Toast toast = Toast.makeText(context, "".equals(results) ? "Could not check access to this work order. Please try again." : "You must close another work order or place a work order on hold before getting access to this work order.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else {

                    // Passes the work order ID and the adapter's callback on to the confirmation
                    // prompt.
                    alertConfirmed("Status", "Confirm you are In-Route?", wo_id, Tab1Callback);
                }
        }
    }
}
