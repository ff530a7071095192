/*
 * Feeds a ListView from a list of DirectoryItemGeneral rows, drawing each into the list_group
 * layout. A row with an empty title becomes a "no services" notice, and every other row shows its
 * type in bold and opens its getTxt4 value in PopupWebView when tapped. The class also has dialog
 * helpers and a chain of server-fed pickers: getAdditionalServices leads to getStatusGroup and
 * then to a status list, each step fetched through GetMemberData and shown as a ListView inside an
 * AlertDialog. The pickers share the dialog field and per-step code lists, so a tap reads the list
 * built from the latest response and cancels whichever picker is open. TaskCheckWorkOrderAccess
 * posts stored member and employee values as JSON to a work-order access service and, on a SUCCESS
 * reply, opens the in-route confirmation dialog.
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

import com.zalvovik.upperarlington311.PopupWebView;
import com.zalvovik.upperarlington311.R;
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

public class OnlineServicesAdapter extends BaseAdapter {

    /**
     * Backing list read directly by getCount and getItem, so it must be non-null before the
     * ListView asks for rows; it is held by reference, not copied.
     */
    List<DirectoryItemGeneral> rowItem;
    /**
     * Platform line separator, read from the system property once when the class loads.
     */
    public static String newline = System.getProperty("line.separator");
    private FragmentActivity context;
    /**
     * Shared by the status-group picker: its parse loop writes each code here in turn, and a tap
     * then overwrites it with the chosen code before the "status" request reads it.
     */
    private String return_code;
    /**
     * Holds the service code of the row last tapped in the additional-services picker.
     */
    private String global_service_area_id ="";
    /**
     * Status-group codes, index-aligned with the descriptions shown in that picker and rebuilt on
     * each response.
     */
    ArrayList<String> stringStatusGroupArrayList;
    /**
     * The picker dialog currently open. Each step clears it, builds a new dialog into it, and its
     * click listeners cancel whatever it holds at tap time.
     */
    private Dialog dialog;
    /**
     * Status codes for the third picker, index-aligned with its shown descriptions.
     */
    ArrayList<String> stringMarkerStatusArrayList;
    /**
     * Additional-service codes, index-aligned with the rows of the first picker.
     */
    ArrayList<String> stringAdditionalServiceAreaArrayList;
    /**
     * Callback from the constructor, handed to alertConfirmed when the access check succeeds.
     */
    GetMemberData.FragmentCallback Tab1Callback;

    /**
     * Stays null until setCallback is called.
     */
    private StartActivityForResultInterface myInterface;
    public void setCallback(StartActivityForResultInterface myInterface) {
        this.myInterface= myInterface;
    }

    /**
     * The context must be a FragmentActivity because alertResults uses its support fragment
     * manager to swap fragments.
     */
    public OnlineServicesAdapter(FragmentActivity context,
                       List<DirectoryItemGeneral> rowItem, GetMemberData.FragmentCallback mTab1Callback) {
        this.context = context;
        this.rowItem = rowItem;
        this.Tab1Callback = mTab1Callback;
    }

    /**
     * Replaces the backing list by reference; this method does not call notifyDataSetChanged, so
     * the caller must do that for the ListView to redraw.
     */
    public void setRowItems(List<DirectoryItemGeneral> rowItem){
        this.rowItem = rowItem;
    }


    @Override
    public int getCount() {
        // A placeholder row with an empty title counts toward this size like any other row.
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

    /**
     * Reuses convertView when the ListView supplies one and inflates list_group otherwise. Because
     * a recycled view keeps the visibility, text and click listener of the row it last showed,
     * both branches below reset those before returning.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        SharedPreferences lSharedPreferences = context.getSharedPreferences("login_data", android.content.Context.MODE_PRIVATE);
        final String access_token=lSharedPreferences.getString("access_barcode", null);


        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated with no parent, so the ListView attaches it itself.
            vi = mInflater.inflate(R.layout.list_group, null);
        }

        // getItem returns Object, so the cast restores the row type from rowItem.
        DirectoryItemGeneral i = (DirectoryItemGeneral) getItem(position);

        TextView txt1 = (TextView) vi.findViewById(R.id.title);
        TextView txt2 = (TextView) vi.findViewById(R.id.txt1);
        TextView txt3= (TextView) vi.findViewById(R.id.txt2);
        TextView txt4 = (TextView) vi.findViewById(R.id.txt3);
        TextView txt5 = (TextView) vi.findViewById(R.id.txt4);
        TextView txt6=(TextView) vi.findViewById(R.id.txt7);
        TextView txt7=(TextView) vi.findViewById(R.id.txt8);
        TextView txt8 = (TextView) vi.findViewById(R.id.txt6);
        TextView txt9 = (TextView) vi.findViewById(R.id.txt9);
        LinearLayout llPriority = (LinearLayout) vi.findViewById(R.id.llPriority);
        RelativeLayout rlContentContainer = (RelativeLayout) vi.findViewById(R.id.rlContentContainer);
        ImageView iconCamera = (ImageView) vi.findViewById(R.id.iconCamera);
        ImageView iconBarcode = (ImageView) vi.findViewById(R.id.iconBarcode);
        ImageView iconDetails = (ImageView) vi.findViewById(R.id.iconDetails);
        ImageView iconHold = (ImageView) vi.findViewById(R.id.iconHold);
        FrameLayout flMain = (FrameLayout) vi.findViewById(R.id.flMain);
        LinearLayout llActions = (LinearLayout)vi.findViewById(R.id.llActions);
        LinearLayout llStatusBar = (LinearLayout)vi.findViewById(R.id.llStatusBar);
        TextView txtstatuscode = (TextView)vi.findViewById(R.id.txtstatuscode);

        TextView txtstatus=(TextView)vi.findViewById(R.id.txtstatus);

        // The title only decides between placeholder and normal row; the text actually shown comes
        // from the type.
        final String title=i.getTitle();
        final String txt1Item = i.getType();
        // The item's txt4 value is the URL a tap on this row opens; it is captured as final for
        // the click listener.
        final String lDirectoryURL = i.getTxt4();

        // flMain is made visible at every position, which undoes any hidden state a recycled view
        // carried.
        if((position > 0)) {
                        final DirectoryItemGeneral prevIRow= (DirectoryItemGeneral) getItem(position-1);

            flMain.setVisibility(View.VISIBLE);
        } else {
            flMain.setVisibility(View.VISIBLE);
        }


        // An empty title marks a placeholder row. It shows only the status bar with the "no
        // services" message and clears the title and click listener a recycled normal row may
        // have left, so tapping it opens nothing.
        if("".equals(title))
        {
            llActions.setVisibility(View.GONE);
            llStatusBar.setVisibility(View.VISIBLE);
            iconCamera.setVisibility(View.GONE);
            iconDetails.setVisibility(View.GONE);
            iconBarcode.setVisibility(View.GONE);
            txtstatus.setVisibility(View.GONE);
            txtstatuscode.setText("No services available at this time.");
            txtstatuscode.setVisibility(View.VISIBLE);
            txt1.setText("");
            flMain.setOnClickListener(null);
            // Returning early skips the font and click listener set below, so a placeholder row
            // keeps the cleared listener.
            return vi;

        } else {
            // Resets the colour bar and hides the action icons and status bar, since a recycled
            // view may last have shown a placeholder with the status bar visible.
            llPriority.setBackgroundResource(R.color.colorPrimaryDark);
            iconHold.setVisibility(View.GONE);
            llActions.setVisibility(View.GONE);
            llStatusBar.setVisibility(View.GONE);
            iconCamera.setVisibility(View.GONE);
            txtstatus.setVisibility(View.GONE);
            iconBarcode.setVisibility(View.GONE);
            iconDetails.setVisibility(View.GONE);
        }

        // The font is loaded from the app's assets on each bind of a normal row.
        Typeface font1 = Typeface.createFromAsset(context.getAssets(), "fonts/CenturyGothic.ttf");
        txt1.setTypeface(font1, Typeface.BOLD);
        // Example: an item with title "Trash" and type "Bulk pickup" shows "Bulk pickup" in bold
        // here.
        txt1.setText(txt1Item);

        // Setting a new listener replaces the one a recycled view had, so each row opens its own
        // captured URL rather than a previous row's.
        flMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the item's URL in the popup web view
                Intent i=new Intent(context,PopupWebView.class);
                Bundle oBundle = new Bundle();
                // The URL travels to PopupWebView under this extra key; a null URL is stored as
                // null.
                oBundle.putString("requested_311_url", lDirectoryURL);


                i.putExtras(oBundle);

                // The context is an activity, so the web view starts in the current task without
                // any extra Intent flags.
                context.startActivity(i);

            }
        });

        txt2.setTypeface(font1, Typeface.NORMAL);

        // The literal-first equals calls cannot throw on null, so a null type reaches the null
        // check safely; the text "null" is treated like a missing value.
        if(!"".equals(txt1Item) && txt1Item!=null && !"null".equals(txt1Item))
        {
            txt2.setText("");
            txt2.setVisibility(View.GONE);
        }
        else
        {
            txt2.setVisibility(View.GONE);
        }

        // txt3 is the one detail text left visible; its text is not set in this method. All other
        // detail texts and the status code are hidden.
        txt3.setVisibility(View.VISIBLE);
        txt4.setVisibility(View.GONE);
        txt5.setVisibility(View.GONE);
        txt5.setVisibility(View.GONE);

        txtstatuscode.setVisibility(View.GONE);
        txt8.setVisibility(View.GONE);
        txt6.setVisibility(View.GONE);
        txt7.setVisibility(View.GONE);
        txt9.setVisibility(View.GONE);

         return vi;
    }



    /**
     * Uses the context passed in, not the adapter's field, so any caller can show it. The dialog
     * cannot be dismissed by back or an outside tap, only by its Cancel button.
     */
    public void alertNotification(Context context, String title, String item_text) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle(title);
        builder1.setMessage(item_text).setCancelable(
                false)

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * The dialog is not cancelable, so the user must press Confirm Status or Cancel; in the shown
     * code both buttons simply close it.
     */
    public void alertConfirmed(String title, String item_text,String work_order_id, GetMemberData.FragmentCallback Tab1Callback) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle(title);
        builder1.setMessage(item_text).setCancelable(
                false)

                .setPositiveButton("Confirm Status",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }



    /**
     * Pressing Okay closes the dialog and replaces whatever fragment sits in R.id.container with a
     * new hwListFragment, so the hosting activity's layout must contain that container.
     */
    public void alertResults(String title, String item_text) {


        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle(title);
        builder1.setMessage(item_text).setCancelable(
                false)

                .setPositiveButton("Okay",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                FragmentManager fragmentManager = context.getSupportFragmentManager();
                                hwListFragment fragment;
                                fragment = new hwListFragment();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.container, fragment)
                                        .commit();
                            }
                        });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * First step of the picker chain. It requests "locate_additional_services" for the given
     * status code. Tapping a row stores that row's code in global_service_area_id, closes the
     * picker and moves on to getStatusGroup with the same work-order id.
     */
    private void getAdditionalServices(String wo_status_code, final String wo_id) {

        GetMemberData.FragmentCallback callBack = new GetMemberData.FragmentCallback() {

            public void onTaskDone(String results) {

                try {
                    SharedPreferences lSharedPreferences = context.getSharedPreferences("login_data", android.content.Context.MODE_PRIVATE);
                    SharedPreferences.Editor lDataEditor = lSharedPreferences.edit();
                    // The raw response is wrapped under a key so that a top-level JSON array can
                    // be read with getJSONArray. For example,
                    // [{"return_code":"A","return_description":"Alpha"}] yields one row showing
                    // "Alpha" with code "A". A null response becomes the text null, which is not
                    // an array, so getJSONArray throws and no picker appears.
                    JSONObject responseMainObject = new JSONObject("{'AdditionalServicesData':" + results + "}");
                    JSONArray responseObject = responseMainObject.getJSONArray("AdditionalServicesData");

                    // sItems[i] and the code list entry i always come from the same response
                    // element, so a row's position finds its code.
                    String[] sItems = new String[responseObject.length()];
                    ListView modeList = new ListView(context);
                    stringAdditionalServiceAreaArrayList = new ArrayList<String>();
                    // The listener reads the dialog field only at tap time, after the new picker
                    // has been stored in it below.
                    dialog = null;

                    for (int i = 0; i < responseObject.length(); i++) {
                        // A missing return_code or return_description throws JSONException, which
                        // leaves the loop and skips showing the picker entirely.
                        final String return_service_id = responseObject.getJSONObject(i).getString("return_code");
                        String return_description= responseObject.getJSONObject(i).getString("return_description");
                        stringAdditionalServiceAreaArrayList.add(return_service_id);
                        sItems[i]  = return_description;
                        // Each pass of the loop replaces the list's single click listener. The
                        // listener that runs reads the tapped row's return_service_id by
                        // position.
                        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, final View view,
                                                    int position, long id) {

                                // Example: tapping the second row gives position 1, which picks
                                // the second code parsed from the response.
                                String[] theArray = stringAdditionalServiceAreaArrayList
                                        .toArray(new String[stringAdditionalServiceAreaArrayList
                                                .size()]);

                                global_service_area_id=theArray[position];

                                // The null check covers a tap when no dialog has been stored in
                                // the field.
                                if(dialog != null) {
                                    dialog.cancel();
                                }

                                //Next dialog box
                                getStatusGroup(wo_id);

                            }
                        });

                    }

                    // The picker is a plain ListView placed inside an AlertDialog, with the
                    // descriptions as rows.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Select a Status");
                    modeList.setAdapter(new ArrayAdapter<String>(context,
                            android.R.layout.simple_list_item_1, android.R.id.text1,
                            sItems));
                    builder.setView(modeList);
                    dialog = builder.create();
                    dialog.show();


                } catch (JSONException e) {

                    // On a parse failure the stack trace is printed and no picker is shown to the
                    // user.
                    e.printStackTrace();



                }



            }



        };

        // Starts the request; the callback above builds the picker from the results string it
        // receives.
        new GetMemberData(context, "locate_additional_services", wo_status_code, callBack).execute();

    }
    /**
     * Second step of the chain. It fetches the status groups with an empty code and shows them as
     * "Select a Status Group". A tap stores the chosen code in return_code and requests "status"
     * for it, then shows a third picker whose tap reads the chosen status code and closes that
     * picker.
     */
    private void getStatusGroup(final String lWOID) {

        GetMemberData.FragmentCallback callBack = new GetMemberData.FragmentCallback() {

            public void onTaskDone(String results) {

                try {
                    SharedPreferences lSharedPreferences = context.getSharedPreferences("login_data", android.content.Context.MODE_PRIVATE);
                    SharedPreferences.Editor lDataEditor = lSharedPreferences.edit();

                    // The same array-wrapping approach as in getAdditionalServices; a response
                    // that is not a JSON array ends in the catch below.
                    JSONObject responseMainObject = new JSONObject("{'MemberData':" + results + "}");
                    JSONArray responseObject = responseMainObject.getJSONArray("MemberData");

                    String[] sItems = new String[responseObject.length()];
                    ListView modeList = new ListView(context);
                    stringStatusGroupArrayList = new ArrayList<String>(responseObject.length());
                    // Entry p of this list is the code of response item p, index-aligned with
                    // the shown descriptions in sItems.
                    dialog = null;

                    for (int i = 0; i < responseObject.length(); i++) {

                        // This writes the shared field with each code in turn, so after the loop
                        // it holds the last code until a row is tapped.
                        return_code = responseObject.getJSONObject(i).getString("return_code");
                        String return_description= responseObject.getJSONObject(i).getString("return_description");
                        stringStatusGroupArrayList.add(return_code);

                        sItems[i]  = return_description;
                        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, final View view,
                                                    int position, long id) {

                                if(dialog != null) {
                                    dialog.cancel();
                                }
                                String[] theArray = stringStatusGroupArrayList
                                        .toArray(new String[stringStatusGroupArrayList
                                                .size()]);

                                // Overwrites the field with the tapped group's code; the "status"
                                // request below sends this value.
                                return_code=theArray[position];
                                // The names in the nested callback shadow the outer ones, so this
                                // third picker gets its own response, row texts and ListView.
                                GetMemberData.FragmentCallback callBack = new GetMemberData.FragmentCallback() {
                                    public void onTaskDone(String results) {

                                        try {

                                            SharedPreferences lSharedPreferences = context.getSharedPreferences("login_data", android.content.Context.MODE_PRIVATE);
                                            SharedPreferences.Editor lDataEditor = lSharedPreferences.edit();

                                            JSONObject responseMainObject = new JSONObject("{'MemberData':" + results + "}");
                                            JSONArray responseObject = responseMainObject.getJSONArray("MemberData");

                                            String[] sItems = new String[responseObject.length()];
                                            ListView modeList = new ListView(context);
                                            // The capacity is only a sizing hint. As in the
                                            // status group list, row positions match this list's
                                            // indexes directly.
                                            stringMarkerStatusArrayList = new ArrayList<String>(responseObject.length());
                                            // Cleared for the same reason as in the earlier
                                            // pickers: the third picker is stored in this field
                                            // below, where its listener will find it.
                                            dialog = null;
                                            for (int i = 0; i < responseObject.length(); i++) {

                                                // This local return_code shadows the field, so
                                                // parsing the status list leaves the chosen group
                                                // code in the field untouched.
                                                final String return_code = responseObject.getJSONObject(i).getString("return_code");
                                                String return_description= responseObject.getJSONObject(i).getString("return_description");

                                                stringMarkerStatusArrayList.add(return_code);

                                                sItems[i]  = return_description;
                                                modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, final View view,
                                                                            int position, long id) {

                                                        String[] theArray = stringMarkerStatusArrayList
                                                                .toArray(new String[stringMarkerStatusArrayList
                                                                        .size()]);

                                                        String selectedFromList = theArray[position];

                                                        if(dialog != null) {
                                                            dialog.cancel();
                                                        }

                                                    }

                                                });

                                            }

                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setTitle("Select a Status");
                                            modeList.setAdapter(new ArrayAdapter<String>(context,
                                                    android.R.layout.simple_list_item_1, android.R.id.text1,
                                                    sItems));
                                            builder.setView(modeList);
                                            dialog = builder.create();
                                            dialog.show();

                                        } catch (JSONException e) {

                                            e.printStackTrace();
                                        }
                                    }
                                };

                                // The field is read here, at tap time, so it holds the group code
                                // just chosen.
                                new GetMemberData(context, "status", return_code , callBack).execute();
                            }

                        });

                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Select a Status Group");
                    modeList.setAdapter(new ArrayAdapter<String>(context,
                            android.R.layout.simple_list_item_1, android.R.id.text1,
                            sItems));
                    builder.setView(modeList);
                    dialog = builder.create();
                    // The group picker becomes the current dialog, and its listener cancels it
                    // before the status request goes out.
                    dialog.show();

                } catch (JSONException e) {

                    e.printStackTrace();

                }

            }

        };

        // Status groups are requested without a code, unlike the other two steps.
        new GetMemberData(context, "status_group", "", callBack).execute();

    }

    @Override
    public boolean hasStableIds() {
        // Each row's id is its position, as returned by getItemId.
        return true;
    }


    /**
     * Asks the server whether the signed-in employee may take this work order. On success it asks
     * the user to confirm being in route; a failed request shows a toast saying the check failed;
     * otherwise a toast says another work order must be closed or held first.
     */
    public class TaskCheckWorkOrderAccess extends AsyncTask<String, Void, String> {
        private String wo_id;
        private String crew_id;
        private String module_code;
        ProgressDialog progressDialog;
        /**
         * This Context shadows the adapter's field inside the task; alertConfirmed, called on
         * success, still uses the adapter's activity.
         */
        Context context;
        private String member_key;
        private String module;
        /**
         * Only the context, module and work-order id are set here.
         */
        public TaskCheckWorkOrderAccess(Context mContext, String module, String wo_id) {
            this.context = mContext;
            this.wo_id = wo_id;
            this.module = module;
        }
        @Override
        protected void onPreExecute() {

            // An indeterminate progress dialog covers the request and is dismissed first thing in
            // onPostExecute.
            progressDialog = ProgressDialog.show(context, "", "Checking Access", true);

        }
        @Override
        protected String doInBackground(String... params) {

            // Missing preference values come back as null. Because JSONObject.put with a null
            // value removes the key, those fields are simply left out of the request body.
            SharedPreferences lSharedPreferences = context.getSharedPreferences("login_data", android.content.Context.MODE_PRIVATE);
            String member_key = lSharedPreferences.getString("memberKey", null);
            String employee_id=lSharedPreferences.getString("employeeID", null);

            SharedPreferences memberSharedPreferences = context.getSharedPreferences("membership_data", android.content.Context.MODE_PRIVATE);
            String member_url_web_services = memberSharedPreferences.getString("member_url_web_services", null);

            String restnetServicesURLValue = null;
            ArrayList<NameValuePair> restnetArrayListNameValuePair = new ArrayList<NameValuePair>();

            restnetArrayListNameValuePair.add(new BasicNameValuePair("member_key", member_key));
            restnetArrayListNameValuePair.add(new BasicNameValuePair("module", module));
            restnetArrayListNameValuePair.add(new BasicNameValuePair("wo_id", wo_id));
            restnetArrayListNameValuePair.add(new BasicNameValuePair("employee_id", employee_id));

            String result = "";
            InputStream inputStream = null;
            HttpClient client = new DefaultHttpClient();
            // Caps connection setup at 15000 ms, that is 15 seconds.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit

            JSONObject jsonObj = new JSONObject();
            try {
                restnetServicesURLValue = "/CheckWorkOrderAccess";

                String urlServerAddon = "hwServices/CISService.svc";

                // Plain concatenation: a stored base URL ending in a slash yields the base
                // followed by hwServices/CISService.svc/CheckWorkOrderAccess.
                String url=member_url_web_services + urlServerAddon+ restnetServicesURLValue;

                HttpPost httpPost = new HttpPost(url);
                // Post the arguments
                for (NameValuePair anArrayListNameValuePair : restnetArrayListNameValuePair) {
                    // Each pair becomes one JSON property, so the body looks like
                    // {"member_key":…,"module":…,"wo_id":…,"employee_id":…}.
                    jsonObj.put(anArrayListNameValuePair.getName(),
                            anArrayListNameValuePair.getValue());
                }
                StringEntity se = new StringEntity(jsonObj.toString());
                httpPost.setEntity(se);
                // Set the in and out header
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = client.execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();
                // A response without an entity leaves result as the empty string.
                if (entity != null) {
                    inputStream = entity.getContent();
                    result = RestClient.convertStreamToString(inputStream);
                }
            } catch (JSONException | IOException e) {
            }

            return result;
        }
        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            // The progress dialog is closed before either the confirmation or the toast appears.
            progressDialog.dismiss();
            String return_message="";
            if (results!= null)
            {
                try {
                    // doInBackground returns "" rather than null when the request fails or has no
                    // body, so the null check does not catch that case. Parsing "" throws
                    // JSONException, return_message stays "", and the toast says the check
                    // failed rather than that access was denied.
                    JSONObject responseMainObject = new JSONObject("{'CheckAccessResults':" + results + "}");
                    JSONArray responseObject = responseMainObject.getJSONArray("CheckAccessResults");

                    // Only the first element is read; an empty array throws here and leaves
                    // return_message empty.
                    return_message= responseObject.getJSONObject(0).getString("return_message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The check ignores case, so "Success" and "success" both pass.
            if(return_message.toUpperCase().equals("SUCCESS")){

                // Hands the work-order id and the adapter's callback on to the confirmation
                // dialog.
                alertConfirmed("Status", "Confirm you are In-Route?",wo_id, Tab1Callback);

            } else {

                Toast toast ;
                // Example: the body [{"return_message":"DENIED"}] parses but fails the check, so
                // the close-another-order message is shown. An empty result gives the
                // could-not-check message instead.
                toast = Toast.makeText(context, "".equals(results) ? "Could not check access to this work order. Please try again." : "You must close another work order or place a work order on hold before getting access to this work order.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        }
    }

}
