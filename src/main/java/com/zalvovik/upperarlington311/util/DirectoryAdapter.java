/*
 * Backs a ListView of directory entries. getView fills each row from a DirectoryItemGeneral,
 * showing the entry's type as the heading and its txt6 value as a phone number; tapping the row
 * hands a call intent for that number to the registered StartActivityForResultInterface. An entry
 * with an empty title is drawn as a single status row instead. The rest chains network lookups
 * into list dialogs: getAdditionalServices records the tapped service code and opens
 * getStatusGroup, whose tapped group code fetches that group's statuses into a third dialog, with
 * the shared dialog field letting each tap close the dialog it sits in. TaskCheckWorkOrderAccess
 * posts a JSON access check and, on a SUCCESS message, opens the alertConfirmed dialog.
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
import android.net.Uri;
import android.os.AsyncTask;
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
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryAdapter extends BaseAdapter {

    /**
     * Platform line separator, read once when the class loads.
     */
    public static String newline = System.getProperty ( "line.separator" );

    // declare variables
    private String return_code;
    /**
     * Codes of the status groups listed by getStatusGroup, kept at the same index as the
     * descriptions shown, so a tapped position maps straight to its code; rebuilt on each
     * response.
     */
    ArrayList<String> stringStatusGroupArrayList;
    /**
     * Codes of the statuses listed for the chosen group, aligned by index with the rows of the
     * third dialog.
     */
    ArrayList<String> stringMarkerStatusArrayList;
    /**
     * Codes of the additional services, aligned with the rows of the services dialog; its item
     * listener reads the tapped position from here.
     */
    ArrayList<String> stringAdditionalServiceAreaArrayList;
    /**
     * Receives the call intent from a row tap; the click listener calls it without a null check,
     * so setCallback has to run before any row can be tapped.
     */
    private StartActivityForResultInterface myInterface;

    public void setCallback( StartActivityForResultInterface callback ) {
        myInterface = callback;
    }

    /**
     * Held as a FragmentActivity because alertResults needs its support FragmentManager; it also
     * serves for inflating rows, reading preferences, loading fonts and building dialogs.
     */
    private FragmentActivity context;
    /**
     * Starts empty and is set only when an additional service is tapped.
     */
    private String global_service_area_id = "";
    /**
     * The one dialog tracked across the chained pickers: each response clears it, builds its list,
     * then stores the new dialog here so a row tap can cancel it.
     */
    private Dialog dialog;

    /**
     * Kept from construction; TaskCheckWorkOrderAccess passes it on to alertConfirmed.
     */
    GetMemberData.FragmentCallback Tab1Callback;

    // class variable
    List<DirectoryItemGeneral> rowItem;
    

    /**
     * Constructor Class to populate List View
     */
    public DirectoryAdapter( FragmentActivity context, List<DirectoryItemGeneral> rowItem,
                             GetMemberData.FragmentCallback Tab1Callback ) {

        this.context = context;
        // Only the reference is kept, so getCount and getView always read the caller's current
        // list contents.
        this.rowItem = rowItem;

        this.Tab1Callback = Tab1Callback;

    }

    /**
     * Nothing here signals a data change, so the ListView draws from the new list only once the
     * adapter's observers are notified.
     */
    public void setRowItems( List<DirectoryItemGeneral> rowItem ) {
        this.rowItem = rowItem;
    }

    @Override
    public int getCount() {
        // An empty list gives no rows at all, so the "No services" row appears only when the list
        // holds an entry whose title is empty.
        return rowItem.size();
    }

    @Override
    public Object getItem( int groupPosition ) {
        return rowItem.get( groupPosition );
    }

    @Override
    public long getItemId( int groupPosition ) {
        // The position doubles as the id, as hasStableIds reports.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Fills one row, inflating list_group only when the ListView passes no recycled view in
     * convertView.
     */
    @Override
    public View getView( final int groupPosition, View convertView, ViewGroup parent ) {

        // Set up the view
        View view = null;

        SharedPreferences sp = context.getSharedPreferences("login_data",
                Context.MODE_PRIVATE);

        String memberKey = sp.getString("access_barcode", null);

        view = convertView;

        if ( convertView == null ) {

            LayoutInflater inflater = ( LayoutInflater ) context
                    .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            // Inflated with a null parent, so the root layout parameters from list_group are not
            // applied.
            view = inflater.inflate( R.layout.list_group, null );
        }
        // get the item in group position
        final DirectoryItemGeneral row_pos = rowItem.get( groupPosition );

        // Setup Labels
        TextView title = ( TextView ) view.findViewById( R.id.title );
        TextView txt1 = ( TextView ) view.findViewById( R.id.txt1 );
        TextView txt2 = ( TextView ) view.findViewById( R.id.txt2 );
        TextView txt3 = ( TextView ) view.findViewById( R.id.txt3 );
        TextView txt4 = ( TextView ) view.findViewById( R.id.txt4 );
        TextView txt7 = ( TextView ) view.findViewById( R.id.txt7 );
        TextView txt8 = ( TextView ) view.findViewById( R.id.txt8 );
        TextView txt6 = ( TextView ) view.findViewById( R.id.txt6 );
        TextView txt9 = ( TextView ) view.findViewById( R.id.txt9 );
        LinearLayout llPriority= ( LinearLayout ) view.findViewById( R.id.llPriority );

        RelativeLayout rlContentContainer = ( RelativeLayout ) view.findViewById( R.id.rlContentContainer );
        ImageView iconCamera = ( ImageView ) view.findViewById( R.id.iconCamera );
        ImageView iconBarcode = ( ImageView ) view.findViewById( R.id.iconBarcode );
        ImageView iconDetails = ( ImageView ) view.findViewById( R.id.iconDetails );
        ImageView iconHold = ( ImageView ) view.findViewById( R.id.iconHold );

        FrameLayout flMain = ( FrameLayout ) view.findViewById( R.id.flMain );
        LinearLayout llActions = ( LinearLayout ) view.findViewById( R.id.llActions );
        LinearLayout llStatusBar = ( LinearLayout ) view.findViewById( R.id.llStatusBar );

        TextView txtstatuscode = ( TextView ) view.findViewById( R.id.txtstatuscode );
        TextView txtstatus = ( TextView ) view.findViewById( R.id.txtstatus );

        // The title only picks the empty-row case; the type becomes the heading and txt6 is the
        // number dialled.
        final String ltitle = row_pos.getTitle();
        final String ltxt1 = row_pos.getType();
        final String lTXT6 = row_pos.getTxt6();

        // Both branches make flMain visible, so every row shows its main frame whatever its
        // position.
        if ( groupPosition > 0 ) {
            DirectoryItemGeneral row_last = rowItem.get( groupPosition - 1 );
            flMain.setVisibility( View.VISIBLE );

        }
        else {
            flMain.setVisibility( View.VISIBLE );
        }

        // an empty title means there are no services to list
        if ( "".equals( ltitle ) ) {

            llActions.setVisibility( View.GONE );
            llStatusBar.setVisibility( View.VISIBLE );
            iconCamera.setVisibility( View.GONE );
            iconDetails.setVisibility( View.GONE );
            iconBarcode.setVisibility( View.GONE );

            txtstatus.setVisibility( View.GONE );
            txtstatuscode.setVisibility( View.VISIBLE );
            txtstatuscode.setText( "No services available at this time." );
            // a recycled row must not keep the call listener of an earlier entry
            flMain.setOnClickListener( null );

            return view;

        }
        else {

            // Regular rows colour the priority strip with the dark primary colour and hide every
            // action icon and status view.
            llPriority.setBackgroundResource( R.color.colorPrimaryDark );

            iconHold.setVisibility( View.GONE );
            llActions.setVisibility( View.GONE );
            llStatusBar.setVisibility( View.GONE );
            iconCamera.setVisibility( View.GONE );
            txtstatus.setVisibility( View.GONE );
            iconBarcode.setVisibility( View.GONE );
            iconDetails.setVisibility( View.GONE );

        }

        // setup Fonts
        Typeface font_general = Typeface.createFromAsset( context.getAssets(), "fonts/CenturyGothic.ttf" );

        // The bold heading shows the entry's type, not its title.
        title.setTypeface( font_general, Typeface.BOLD );
        title.setText( ltxt1 );

        // The whole frame acts as the call button; ACTION_CALL places the call directly rather
        // than opening the dialer, which on Android needs the CALL_PHONE permission, and request
        // code 1 goes along with the intent.
        flMain.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {


                Intent callIntent = new Intent( Intent.ACTION_CALL );
                // A null txt6 turns into the literal text "tel:null" through string concatenation.
                callIntent.setData( Uri.parse( "tel:" + lTXT6 ) );

                // Throws NullPointerException when setCallback was never called.
                myInterface.myStartActivityForResult( callIntent, 1 );

            }
        } );

        txt1.setTypeface(font_general, Typeface.NORMAL);

        // Hide the number when the type is blank
        if ( "".equals( ltxt1 ) || null == ltxt1 || "null".equals( ltxt1 ) ) {
            txt1.setVisibility( View.GONE );

        }
        else {

            // The type decides only whether txt1 shows; the text shown is the txt6 number.
            // "".equals(null) is false, so testing the empty string before null is harmless, and
            // the "null" check also hides a type stored as that literal word.
            txt1.setText( lTXT6 );
            txt1.setVisibility( View.VISIBLE );
        }

        // After a regular row only title, txt2 and, when a type exists, txt1 stay visible; txt2 is
        // shown with whatever text it already holds.
        txt2.setVisibility( View.VISIBLE );
        txt3.setVisibility( View.GONE );
        txt4.setVisibility( View.GONE );
        txt4.setVisibility( View.GONE );
        txtstatuscode.setVisibility( View.GONE );
        txt6.setVisibility( View.GONE );
        txt7.setVisibility( View.GONE );
        txt8.setVisibility( View.GONE );
        txt9.setVisibility( View.GONE );

        return view;

    }

    /**
     * Non-cancelable, so the user can close it only through its single Cancel button; it is built
     * on the given context rather than the adapter's activity.
     */
    public void alertNotification( Context mContext, String title, String mess ) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( mContext );

        alertDialogBuilder.setTitle( title );

        alertDialogBuilder
                .setMessage( mess )
                .setCancelable( false )
                .setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id ) {
                        dialog.cancel();
                    }
                } );

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Non-cancelable two-button confirmation; each button cancels the dialog and does nothing else
     * here.
     */
    public void alertConfirmed( String title, String mess, final String woid,
                                final GetMemberData.FragmentCallback Tab1Callback ) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( context );

        alertDialogBuilder.setTitle( title );
        alertDialogBuilder
                .setMessage(mess)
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

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * After Okay, replaces whatever fragment sits in R.id.container with a new hwListFragment;
     * commit() schedules the change rather than running it at once, and the transaction is not
     * added to the back stack.
     */
    public void alertResults( String title, String mess ) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( context );

        alertDialogBuilder.setTitle( title );
        alertDialogBuilder
                .setMessage( mess )
                .setCancelable( false )
                .setPositiveButton( "Okay", new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id ) {

                        dialog.cancel();

                        FragmentManager fragmentManager = context.getSupportFragmentManager();
                        hwListFragment listFragment = new hwListFragment();
                        fragmentManager.beginTransaction().replace( R.id.container, listFragment ).commit();

                    }
                } );

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Fetches the additional services for ticket_number through GetMemberData and lists their
     * descriptions in a dialog; wo_id is carried into getStatusGroup once a row is tapped.
     */
    private void getAdditionalServices( String ticket_number, final String wo_id ) {

        new GetMemberData( context, "locate_additional_services", ticket_number, new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone( String result ) {

                try {

                    context.getSharedPreferences( "login_data", Context.MODE_PRIVATE ).edit();

                    // The response is taken as a bare JSON array: wrapping it as the value of a
                    // key makes it parse as an object, and org.json accepts the single-quoted key.
                    // Anything else, including an empty result, throws JSONException, so no dialog
                    // appears.
                    JSONObject json = new JSONObject( "{'AdditionalServicesData':" + result + "}" );
                    JSONArray services = json.getJSONArray( "AdditionalServicesData" );

                    // Descriptions and codes are written at the same index i, which is what lets a
                    // tapped position map back to its code.
                    String[] descriptions = new String[ services.length() ];
                    ListView lvServices = new ListView( context );
                    stringAdditionalServiceAreaArrayList = new ArrayList<String>();
                    dialog = null;

                    for ( int i = 0; i < services.length(); i++ ) {

                        // Each element needs both return_code and return_description; one missing
                        // key throws and abandons the whole dialog.
                        final String return_service_id = services.getJSONObject( i ).getString( "return_code" );
                        String return_description = services.getJSONObject( i ).getString( "return_description" );

                        stringAdditionalServiceAreaArrayList.add( return_service_id );
                        descriptions[ i ] = return_description;

                        // The listener is replaced on each pass of the loop, so only the last one
                        // remains. A click stores the return_code at the tapped position.
                        lvServices.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

                                global_service_area_id = stringAdditionalServiceAreaArrayList.get( position );

                                if ( dialog != null ) {
                                    dialog.cancel();
                                }

                                // The status-group lookup starts only after this dialog is
                                // cancelled, so the two never show together.
                                getStatusGroup( wo_id );

                            }
                        } );
                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( context );
                    alertDialogBuilder.setTitle( "Select a Status" );
                    lvServices.setAdapter( new ArrayAdapter<String>( context, android.R.layout.simple_list_item_1,
                            android.R.id.text1, descriptions ) );
                    alertDialogBuilder.setView( lvServices );

                    // Stored in the shared field before showing, so the item listener can cancel
                    // it when a row is tapped.
                    dialog = alertDialogBuilder.create();
                    dialog.show();

                } catch ( JSONException e ) {

                    e.printStackTrace();

                }
            }
        } ).execute();

    }

    /**
     * Fetches every status group (an empty key argument), lists them, and on a tap fetches the
     * statuses of that group into a third dialog.
     */
    private void getStatusGroup( final String lWOID ) {

        new GetMemberData( context, "status_group", "", new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone( String result ) {

                try {

                    context.getSharedPreferences( "login_data", Context.MODE_PRIVATE ).edit();

                    // Same array-in-object wrapping as the services lookup; a reply that is not an
                    // array throws and shows nothing.
                    JSONObject json = new JSONObject( "{'MemberData':" + result + "}" );
                    JSONArray groups = json.getJSONArray( "MemberData" );

                    String[] descriptions = new String[ groups.length() ];
                    ListView lvGroups = new ListView( context );
                    stringStatusGroupArrayList = new ArrayList<String>();
                    // the code list lines up with the descriptions
                    dialog = null;

                    for ( int i = 0; i < groups.length(); i++ ) {

                        // return_code is the adapter's field, so after the loop it holds the last
                        // group's code until a tap overwrites it.
                        return_code = groups.getJSONObject( i ).getString( "return_code" );
                        String return_description = groups.getJSONObject( i ).getString( "return_description" );

                        stringStatusGroupArrayList.add( return_code );
                        descriptions[ i ] = return_description;

                        // As with the services list, each pass replaces the listener, so the last
                        // one set handles every tap; it reads codes from the shared list rather
                        // than from the loop variables.
                        lvGroups.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

                                if ( dialog != null ) {
                                    dialog.cancel();
                                }

                                // The array copy is only for indexing; e.g. with codes [G1, G2,
                                // G3], a tap on row 2 sets return_code to G3 and requests that
                                // group's statuses.
                                String[] groupCodes = stringStatusGroupArrayList
                                        .toArray( new String[ stringStatusGroupArrayList.size() ] );
                                // The position indexes the code list, so the request for a
                                // tapped group uses that group's code.
                                return_code = groupCodes[ position ];

                                // load the statuses of the selected group
                                new GetMemberData( context, "status", return_code, new GetMemberData.FragmentCallback() {
                                    @Override
                                    public void onTaskDone( String result ) {

                                        try {

                                            context.getSharedPreferences( "login_data", Context.MODE_PRIVATE ).edit();

                                            // A failed or non-array status reply throws here and
                                            // leaves the group dialog already closed with no new
                                            // one shown.
                                            JSONObject json = new JSONObject( "{'MemberData':" + result + "}" );
                                            JSONArray statuses = json.getJSONArray( "MemberData" );

                                            String[] statusDescriptions = new String[ statuses.length() ];
                                            ListView lvStatuses = new ListView( context );
                                            // Status codes and descriptions are again kept at
                                            // matching indexes, rebuilt for each group chosen.
                                            stringMarkerStatusArrayList = new ArrayList<String>();
                                            dialog = null;

                                            for ( int j = 0; j < statuses.length(); j++ ) {

                                                String status_code = statuses.getJSONObject( j ).getString( "return_code" );
                                                String status_description = statuses.getJSONObject( j )
                                                        .getString( "return_description" );

                                                stringMarkerStatusArrayList.add( status_code );
                                                statusDescriptions[ j ] = status_description;

                                                lvStatuses.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick( AdapterView<?> parent, View view,
                                                                             int position, long id ) {

                                                        // A tap on a status closes this third dialog and
                                                        // ends the chain.
                                                        if ( dialog != null ) {
                                                            dialog.cancel();
                                                        }

                                                    }
                                                } );
                                            }

                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( context );
                                            alertDialogBuilder.setTitle( "Select a Status" );
                                            lvStatuses.setAdapter( new ArrayAdapter<String>( context,
                                                    android.R.layout.simple_list_item_1, android.R.id.text1,
                                                    statusDescriptions ) );
                                            alertDialogBuilder.setView( lvStatuses );

                                            dialog = alertDialogBuilder.create();
                                            dialog.show();

                                        } catch ( JSONException e ) {

                                            e.printStackTrace();

                                        }
                                    }
                                } ).execute();

                            }
                        } );
                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( context );
                    alertDialogBuilder.setTitle( "Select a Status Group" );
                    lvGroups.setAdapter( new ArrayAdapter<String>( context, android.R.layout.simple_list_item_1,
                            android.R.id.text1, descriptions ) );
                    alertDialogBuilder.setView( lvGroups );

                    // Stored before showing so a group tap can cancel it before the status lookup
                    // starts.
                    dialog = alertDialogBuilder.create();
                    dialog.show();

                } catch ( JSONException e ) {

                    e.printStackTrace();

                }
            }
        } ).execute();

    }

    /**
     * Checks on a background thread whether the member may take a work order: shows a blocking
     * progress dialog, posts member key, module, work order id and employee id as JSON, then on
     * the UI thread either shows a refusal toast or asks to confirm In-Route. Its own Context
     * field shadows the adapter's activity, so the progress dialog and toast use the context
     * passed in, while alertConfirmed still uses the adapter's.
     */
    public class TaskCheckWorkOrderAccess extends AsyncTask<String, Void, String> {

        Context context;
        ProgressDialog progressDialog;

        // declare other objects
        private String module_code;
        private String module;
        private String wo_id;
        private String member_key;
        private String crew_id;

        public TaskCheckWorkOrderAccess( Context context, String module, String wo_id ) {

            this.context = context;
            this.wo_id = wo_id;
            this.module = module;

        }

        @Override
        protected void onPreExecute() {

            // Indeterminate and dismissed in onPostExecute; ProgressDialog needs a context that
            // can host a window, such as an activity.
            progressDialog = ProgressDialog.show( context, "", "Checking Access", true );

        }

        @Override
        protected String doInBackground( String... arg0 ) {

            SharedPreferences prefs_login_data = context.getSharedPreferences(
                    "login_data", Context.MODE_PRIVATE );

            // Reads "memberKey", while getView reads "access_barcode" from the same preferences
            // file. org.json's put drops a key whose value is null, so a missing preference leaves
            // that field out of the request body.
            String memberKey = prefs_login_data.getString( "memberKey", null );
            String employeeId = prefs_login_data.getString( "employeeID", null );

            SharedPreferences sharedpreferences_membership_data = context
                    .getSharedPreferences( "membership_data", Context.MODE_PRIVATE );
            String member_web_url = sharedpreferences_membership_data
                    .getString( "member_url_web_services", null );

            HttpPost httpPost;
            InputStream getResponseData;

            String jsonResults = "";
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add( new BasicNameValuePair( "member_key", memberKey ) );
            nameValuePairs.add( new BasicNameValuePair( "module", module ) );
            nameValuePairs.add( new BasicNameValuePair( "wo_id", wo_id ) );
            nameValuePairs.add( new BasicNameValuePair( "employee_id", employeeId ) );

            HttpClient httpClient = new DefaultHttpClient();

            HttpParams httpParams = httpClient.getParams();
            // Caps connection setup at 15000 ms; the socket read timeout is left at the client's
            // default.
            HttpConnectionParams.setConnectionTimeout( httpParams, 15000 );

            // The path is appended directly, so the stored base URL has to end with a slash.
            String url = member_web_url + "hwServices/CISService.svc/CheckWorkOrderAccess";
            JSONObject jsonObject = new JSONObject();

            try {

                httpPost = new HttpPost( url );

                // Copies the pairs into a flat JSON object, giving a body like
                // {"member_key":"...","module":"...","wo_id":"...","employee_id":"..."}; the
                // name-value list is only a staging step.
                for ( NameValuePair nvp : nameValuePairs ) {

                    String name = nvp.getName();
                    String value = nvp.getValue();
                    jsonObject.put( name, value );

                }

                StringEntity stringEntity = new StringEntity( jsonObject.toString() );
                httpPost.setEntity( stringEntity );
                httpPost.setHeader( "Accept", "application/json" );
                httpPost.setHeader( "Content-type", "application/json" );

                HttpResponse response = httpClient.execute( httpPost );

                HttpEntity httpEntity = response.getEntity();
                // A response with no entity also yields the empty result.
                if ( httpEntity != null ) {

                    getResponseData = httpEntity.getContent();
                    jsonResults = RestClient.convertStreamToString( getResponseData );
                }
                else {

                    jsonResults = "";

                }

            } catch ( JSONException | IOException e ) {

                // a failed request leaves the result empty

            }
            // An empty result makes the JSON parsing in onPostExecute fail, which then reports the
            // failed check.
            return jsonResults;

        }

        @Override
        protected void onPostExecute( String result ) {

            super.onPostExecute( result );

            // Dismissed before parsing so the progress dialog closes whichever way the check ends.
            progressDialog.dismiss();

            String is_available = "";
            JSONObject json;

            try {

                // Only the first element's return_message is read; an empty array throws and
                // leaves is_available empty.
                json = new JSONObject( "{'CheckAccessResults':" + result + "}" );
                JSONArray accessResults = json.getJSONArray( "CheckAccessResults" );
                is_available = accessResults.getJSONObject( 0 ).getString( "return_message" );

            } catch ( JSONException e ) {

                e.printStackTrace();

            }

            // The comparison ignores case, so "success" also passes. An empty result (a failed
            // request) or a parse failure leaves "" and shows a toast.
            if ( !is_available.toUpperCase().equals( "SUCCESS" ) ) {

                // An empty result means the request failed or returned nothing; any other
                // non-SUCCESS reply, including text that will not parse, gets the work-order
                // conflict message.
                Toast toast = Toast
                        .makeText(
                                context,
                                "".equals( result ) ? "Could not check access to this work order. Please try again." :
                                "You must close another work order or place a work order on hold before getting access to this work order.",
                                Toast.LENGTH_LONG );
                toast.setGravity( Gravity.CENTER, 0, 0 );
                toast.show();
            }
            else {

                // On success asks for In-Route confirmation, passing the work order id and the
                // adapter's callback.
                alertConfirmed( "Status", "Confirm you are In-Route?", wo_id, Tab1Callback );

            }
        }

    }

}
