/*
 * Lets the user choose where a service issue is by moving a Google map or picking an address
 * suggestion, then hands that place and the chosen task to SubmitRequestActivity. onCreate reads
 * member settings from the "membership_data" preferences and the task from the launching intent,
 * then asks for the map; onMapReady centers the camera on the device's last fix, then the member's
 * stored coordinates, then the geocoded member address. Every camera stop runs a background
 * reverse geocode that fills the shared current* address fields and the search box, and picking a
 * suggestion fills the same fields by forward geocoding. The action-bar next item checks that a
 * task and address exist before starting the next screen, while a dialog form and SendTask build
 * request parameters from the same shared state.
 */
package com.zalvovik.upperarlington311.map;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvovik.upperarlington311.R;
import com.zalvovik.upperarlington311.SubmitRequestActivity;
import com.zalvovik.upperarlington311.util.PlacesAutoCompleteAdapter;
import com.zalvovik.upperarlington311.util.ReverseGeocodingHelperV2;
import com.zalvovik.upperarlington311.util.ReverseGeocodingResult;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class hwmMapServiceRequests extends AppCompatActivity implements
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraChangeListener,
        OnMapReadyCallback {
    private static final String TAG = "ZalvoVik";
    /**
     * Labels for the map-type picker. Index i here must match case i in showMapTypeSelectorDialog,
     * and the "getMapType() - 1" preselection assumes this order.
     */
    private static final CharSequence[] MAP_TYPE_ITEMS =
            {"Road Map", "Satellite", "Terrain", "Hybrid"};
    final int PLACES = 0;
    final int PLACES_DETAILS = 1;
    /**
     * Static copies of member settings, overwritten every time onCreate reads "membership_data".
     * They stay null when a key is missing, because null is the default passed for these four.
     */
    public static String member_url_web_services;
    public static String usercode;
    public static String memberKey;
    public static String defaultModule;
    public String sCurrentCity = "";
    /**
     * Null until onMapReady runs. checkReady guards on this, and showMapTypeSelectorDialog and
     * onResume dereference it, so those paths assume the map has arrived.
     */
    private GoogleMap mMap;
    private LocationSource.OnLocationChangedListener mListener;
    LatLng currentmarkerposition;
    String memberState;
    String memberCity;
    /**
     * The current* fields describe the last resolved location. The autocomplete handler and the
     * reverse-geocoding task both write them, so whichever finishes last wins.
     * submitServiceRequest and SendTask read them.
     */
    String currentaddress;
    String currentcity;
    String currentcounty;
    String currentstreetnumber;
    String currentneighborhood;
    String currentpremise;
    String currentstate;
    String currentpostalcode;
    String currentcountrycode;
    String markerID;
    /**
     * These are boxed, so they stay null until a geocode succeeds. String.valueOf then yields the
     * text "null" where they are passed on as extras or parameters.
     */
    Double currentlat;
    Double currentlng;
    ArrayList<String> stringArrayList;
    ArrayList<String> stringJobTypeArrayList;
    Marker tappedmarker;
    String FILENAME_SAN_PU = "XML_SAN_PU";
    /**
     * Set to 1 whenever a location is resolved by either path, and reset to 0 at the end of
     * submitServiceRequest.
     */
    public int tapFlag = 0;
    /**
     * onLocationChanged auto-zooms only while this is not 1, and sets it to 1 after the first such
     * move, so the camera follows the user at most once.
     */
    public int intOnLoad = 0;
    File get_FILENAME_SAN_PU;
    String SavedFiles[];
    String action;
    AutoCompleteTextView autoCompView;
    MarkerOptions markerOptions;
    TextView snippetAddress;
    TextView snippetUi;
    TextView snippetTask;
    TextView snippetCrew;
    TextView snippetCode;
    /**
     * Holds the "task_code" intent extra. Both submitServiceRequest and setAlert_ServiceRequest
     * refuse to continue when it is null or empty.
     */
    String sTaskID;
    String sTaskFromSpinner;
    String sCrewFromSpinner;
    String sCrewID;
    String sLeakSourceFromSpinner;
    String sLeakSourceID;
    String sProjecCode;
    String sProjectDesc;
    String sJobTypeCode;
    String sDashboardMode;
    SubMenu subMenu1;
    String service_type;
    String sJobTypeFromSpinner;
    ArrayList<String> crewArrayList;
    ArrayList<String> leaksourceArrayList;
    Bitmap mapBitmapDisplay;
    private String provider;
    public String serviceType;
    LatLng latLng;
    SupportMapFragment mapFragment;
    private LocationManager locationManager;
    TextView titleUi;
    private ProgressDialog progressDialog;
    ActionBar actionBar;
    private int mhour;
    private int mminute;
    private String sRequestTaskDesc;
    private String sServiceAction;
    Button btnclear;
    private Button submit_service_request;
    private Button mapLayers;
    public String tempCrews;
    public String tempTasks;
    private String sLeakDate;
    private String sLeakTime;
    View textEntryView;
    boolean isGPSEnabled = false;
    boolean blndone = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    String townsList = "";
    Context mContext = this;
    hwmMapServiceRequests item = null;
    private String stCode;
    private String stID;
    private String stDesc;
    private String sTaskDesc;
    private String sFullName;
    private String sEmail;
    private String sPhoneNo;
    String sComments;
    CheckBox cb_leak_flag;
    CheckBox cb_noise_flag;
    private String cbFlag;
    private String cbNoiseFlag;
    private String leakGrade;
    private String sNoisePresent;
    private String[] cb_leak_source_spinner;
    Marker lastOpenned = null;
    Boolean blnTraffic = false;
    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;
    private String member_latitude;
    private String member_longitude;
    private Spinner spinner_crew;
    private Spinner spinner_leak_source;
    private LinearLayout llCrews;
    private int year;
    private int month;
    private int day;
    LayoutInflater factory;
    private ImageButton ib;
    private Calendar cal;
    public final static String DATE_FORMAT_NOW = "yyyy/MM/dd";
    RatingBar leakrating;
    TextView lblLeakGrade;
    private String member_address1;

    /**
     * Maps the spinner position to an id by index into crewArrayList. The list must hold at least
     * pos+1 entries, in the same order as the spinner's items, or the lookup throws or picks the
     * wrong id.
     */
    private AdapterView.OnItemSelectedListener crewSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Copies the whole list into an array on every selection, only to read one
                    // element by position.
                    String[] crewIds = crewArrayList.toArray(new String[crewArrayList.size()]);
                    sCrewID = crewIds[pos];
                    sCrewFromSpinner = "";
                    sCrewFromSpinner = spinner_crew.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };

    /**
     * Same scheme as the crew listener: position pos selects leaksourceArrayList[pos] as
     * sLeakSourceID, so that list and the spinner's items must stay in step.
     */
    private AdapterView.OnItemSelectedListener leaksourceeSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    String[] leakSourceIds = leaksourceArrayList.toArray(new String[leaksourceArrayList.size()]);
                    sLeakSourceID = leakSourceIds[pos];
                    sLeakSourceFromSpinner = "";
                    sLeakSourceFromSpinner = spinner_leak_source.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };


    /**
     * Startup order matters. The layout is set before any findViewById, preferences are read
     * before the map callback can need member coordinates, and autoCompView is found before
     * setupAutoComplete dereferences it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Initialize Layout
        setContentView(R.layout.activity_map_service_request);

        setProgressBarVisibility(false);

        // Defaults differ by key. The coordinate and address keys fall back to "" so
        // getMemberLocation and zoomToMemberCity can test for emptiness, while module, key, user
        // code and URL fall back to null.
        SharedPreferences sharedPreferences = getSharedPreferences("membership_data", MODE_PRIVATE);
        defaultModule = sharedPreferences.getString("defaultModule", null);
        hwmMapServiceRequests.memberKey = sharedPreferences.getString("member_key", null);
        hwmMapServiceRequests.usercode = sharedPreferences.getString("userCode", null);
        member_address1 = sharedPreferences.getString("member_address1", "");
        memberState = sharedPreferences.getString("member_state", "");
        memberCity = sharedPreferences.getString("member_city", "");
        member_latitude = sharedPreferences.getString("member_latitude", "");
        member_longitude = sharedPreferences.getString("member_longitude", "");
        member_url_web_services = sharedPreferences.getString("member_url_web_services", null);

        //get data from intents
        Bundle extras = getIntent().getExtras();
        // Without extras the fields keep their null defaults, which submitServiceRequest later
        // reports as "Task was not selected".
        if (extras != null) {
            sTaskID = extras.getString("task_code");
            sTaskDesc = extras.getString("task_desc");
        }

        //Retrieve map
        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map));
        // Returns at once. onMapReady is called later on the main thread, and until then mMap is
        // null.
        mapFragment.getMapAsync(this);

        TextView txtInstruction = (TextView)findViewById(R.id.txtInstruction);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/CenturyGothic.ttf");
        txtInstruction.setTypeface(face);

        // Must come before setupAutoComplete, which sets the adapter, typeface and listeners on
        // this view.
        autoCompView = (AutoCompleteTextView) findViewById(R.id.autocomplete);
        setupAutoComplete();

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Where is the issue?");
        }
        // Runs after setContentView, so the button ids resolve in the inflated layout.
        setUpBtns();
        setProgressBarVisibility(false);
    }

    /**
     * Registers this activity for long clicks, camera changes and clicks, then positions the
     * camera using a three-step fallback: last device fix, stored member coordinates, then the
     * member's geocoded street address.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The camera-change listener registered below drives all reverse geocoding, so nothing
        // resolves an address until the map has arrived here.
        mMap = googleMap;

        mMap.getUiSettings();
        mMap.setOnMapLongClickListener(this);
        mMap.setOnCameraChangeListener(this);
        mMap.setOnMapClickListener(this);

        //Set map type
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Turns on the my-location layer. The map library requires location permission to be
        // granted for this call.
        mMap.setMyLocationEnabled(true);
        LocationManager systemLocationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        systemLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        systemLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        double latitude = 0;
        double longitude = 0;

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        Criteria criteria = new Criteria();

        // Empty Criteria with enabledOnly false means any provider may be returned, including a
        // disabled one, so the last known location can be null.
        provider = locationManager.getBestProvider(criteria, false);

        // Example: a fix at latitude 40.0 and longitude -83.0 zooms straight to it at level 18. A
        // null fix, or one whose longitude is exactly 0, falls through to getMemberLocation.
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            // A longitude of exactly 0 is treated as no fix, even if the latitude is real.
            if (longitude == 0) {
                getMemberLocation();
            } else {

                LatLng latLng = new LatLng(latitude, longitude);

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
                // The camera is already at zoom 18, so this animation to the same zoom mainly
                // triggers a camera-change event over 2000 ms.
                mMap.animateCamera(CameraUpdateFactory.zoomTo(18), 2000, null);
            }
        } else{

            getMemberLocation();
        }
    }

    /**
     * Centers on the member's stored coordinates at zoom 17, or defers to zoomToMemberCity when no
     * usable latitude is stored.
     */
    private void getMemberLocation() {
        // Rejects both an empty string and the literal text "null", since either may be stored.
        // Only the latitude is tested, so member_longitude must hold a number whenever
        // member_latitude does, or parseDouble throws NumberFormatException.
        if(!"".equals(member_latitude) && !"null".equals(member_latitude) && member_latitude != null) {
            double latitude = Double.parseDouble(member_latitude);
            double longitude = Double.parseDouble(member_longitude);

            LatLng latLng = new LatLng(latitude, longitude);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 17);
            mMap.animateCamera(update);

        } else{
            zoomToMemberCity();
        }
    }

    /**
     * Suggestions start after 4 typed characters. Touching the box clears it and drops the
     * threshold to 1, and a resolved location raises it to 1000, which suppresses suggestions
     * until the next touch. The clear button re-runs this method to restore the adapter and the
     * threshold of 4.
     */
    private void setupAutoComplete(){
        autoCompView.setAdapter(new PlacesAutoCompleteAdapter(hwmMapServiceRequests.this,
                R.layout.autocomplete_list_item));
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/CenturyGothic.ttf");
        autoCompView.setTypeface(face, Typeface.BOLD);
        autoCompView.setThreshold(4);

        // Each touch wipes the box, including an address filled in by reverse geocoding, so the
        // user always starts a fresh search.
        autoCompView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                autoCompView.setText("");
                autoCompView.setThreshold(1); // will start working from first character

                // Returning false lets the view's normal touch handling, such as focus and cursor
                // placement, still run.
                return false;
            }
        });
        // Geocodes the chosen suggestion text synchronously on the UI thread, asking for at most
        // one match, and copies its parts into the shared current* fields.
        autoCompView.setOnItemClickListener(new
           AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(
                       AdapterView<?> lv, View view, int position, long id) {
                   String selectedAddress = autoCompView.getText().toString();
                   Toast.makeText(getBaseContext(), selectedAddress, Toast.LENGTH_SHORT).show();
                   autoCompView.setText(selectedAddress);

                   Geocoder geocoder = new Geocoder(getBaseContext());

                   try {
                       // An IOException here skips all updates, leaving the previous location in
                       // the fields, and clears the search box. The keyboard is still hidden
                       // afterwards.
                       List<Address> listAddresses = geocoder.getFromLocationName(selectedAddress, 1);
                       if(listAddresses.size() > 0){

                           double latitude = listAddresses.get(0).getLatitude();
                           double longitude = listAddresses.get(0).getLongitude();

                           Address address = listAddresses.get(0);

                           String streetnumber = address.getSubThoroughfare();
                           String premise = address.getThoroughfare();
                           // Builds the street line. For example, number "123" and street "Main
                           // St" give "123 Main St". A missing street gives "" and drops the
                           // number, and a missing number keeps the street alone.
                           if (premise == null) {
                               premise = "";
                           } else if(!"".equals(streetnumber) && streetnumber != null){
                               premise = streetnumber + " " + premise;
                           }
                           // A null locality or country name is formatted as the text "null", for
                           // example "123 Main St, null, United States".
                           String currentaddress = String.format("%s, %s, %s",
                                   premise,
                                   address.getLocality(),
                                   address.getCountryName());
                           String city = address.getLocality();
                           String county = address.getSubAdminArea();
                           streetnumber = address.getSubThoroughfare();
                           String neighborhood = address.getSubLocality();
                           String state = address.getAdminArea();
                           String postalcode = address.getPostalCode();
                           String countrycode = address.getCountryCode();
                           double currentlat = listAddresses.get(0).getLatitude();
                           double currentlng = listAddresses.get(0).getLongitude();
                           currentcity = city;
                           currentcounty = county;
                           currentstreetnumber = streetnumber;
                           currentneighborhood = neighborhood;
                           currentpremise = premise;
                           currentstate = state;
                           currentpostalcode = postalcode;
                           currentcountrycode = countrycode;
                           // Marks that a location was resolved. submitServiceRequest clears it
                           // again.
                           tapFlag = 1;
                           hwmMapServiceRequests.this.currentlat = currentlat;
                           hwmMapServiceRequests.this.currentlng = currentlng;
                           hwmMapServiceRequests.this.currentaddress = currentaddress;


                           // Stops the adapter from offering suggestions for the address just
                           // filled in, until the next touch restores a threshold of 1.
                           autoCompView.setThreshold(1000); // don't start looking autocomplete from first char
                           latLng = new LatLng(currentlat, currentlng);

                           if (mMap != null) {
                               mMap.clear();

                               // Moving the camera fires onCameraChange, which starts a reverse
                               // geocode of the new center. That task then rewrites the current*
                               // fields and the search text with its own result.
                               mMap.animateCamera(
                                       CameraUpdateFactory.newLatLng(latLng));
                           }
                       }
                   } catch (IOException e) {
                       e.printStackTrace();
                       // The stored location is still the old one, so the chosen text is not kept.
                       autoCompView.setText("");
                       Toast.makeText(getBaseContext(), "Address not found. Please try again.", Toast.LENGTH_SHORT).show();
                   }
                   // Runs whether or not geocoding succeeded.
                   hideKeyBoard(autoCompView);
               }
           });
    }

    /**
     * Dispatches on the clicked view's id. The submit button is registered with this listener but
     * has no case, so its clicks do nothing here.
     */
    private final class ButtonsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mapLayers:
                    showMapTypeSelectorDialog();
                    break;

                // Clearing the text and re-running setupAutoComplete resets the suggestion
                // threshold to 4 and installs a new adapter.
                case R.id.btn_clear:
                    autoCompView.setText("");
                    setupAutoComplete();
                    break;
            }
        }
    }

    /**
     * Must run after setContentView. All three buttons share one listener, which tells them apart
     * by view id.
     */
    private void setUpBtns(){
        ButtonsClickListener clickListener = new ButtonsClickListener();
        mapLayers = (Button) findViewById(R.id.mapLayers);
        mapLayers.setOnClickListener((clickListener));

        btnclear = (Button) findViewById(R.id.btn_clear);
        submit_service_request = (Button) findViewById(R.id.btn_service_request);
        // The in-layout submit button stays hidden. Submission goes through the action-bar next
        // item instead.
        submit_service_request.setVisibility(View.GONE);

        submit_service_request.setOnClickListener(clickListener);
        btnclear.setOnClickListener(clickListener);
    }


    /**
     * Forward-geocodes "address1, city, state" and, on a match, centers the camera there at zoom
     * 16. No match or an IOException leaves the camera where it was.
     */
    private void zoomToMemberCity() {
        String memberAddress = member_address1 + ", " + memberCity + ", " + memberState;

        // The joined string always contains the ", " separators, so this test always passes, even
        // when all three parts are blank and the query is just ", , ".
        if(memberAddress != null && !memberAddress.equals("")){
            Geocoder geocoder = new Geocoder(getBaseContext());

            try {
                List<Address> listAddresses = geocoder.getFromLocationName(memberAddress, 1);
                if(listAddresses.size() > 0){

                    double latitude = listAddresses.get(0).getLatitude();
                    double longitude = listAddresses.get(0).getLongitude();

                    LatLng latLng = new LatLng(latitude, longitude);

                    if (mMap != null) {

                        // Jumps to the target first, so the animation below only changes the zoom.
                        mMap.moveCamera(
                                CameraUpdateFactory.newLatLng(latLng));

                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 16);
                        mMap.animateCamera(update);

                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Make sure Google Map is ok for use, toast if not
     * @return true if the map is ready to use */
    private boolean checkReady() {
        if (mMap == null) {
            Toast.makeText(mContext, "Maps Not Ready. Please Wait.",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** Called when the 'Traffic' checkbox is clicked */
    public void onTrafficToggled(View v) {
        if (!checkReady()) {
            return;
        }
        // The clicked view must be a CheckBox; its checked state switches the traffic layer on or
        // off.
        mMap.setTrafficEnabled (((CheckBox) v).isChecked());
    }

    /**
     * Fires after each camera move. It shows placeholder text, then starts a reverse geocode of
     * the camera's current center.
     */
    @Override
    public void onCameraChange(final CameraPosition position) {
        // Until the task finishes, the search box holds this placeholder. submitServiceRequest
        // refuses it as an address.
        autoCompView.setText("searching for address...");
        LatLng target = mMap.getCameraPosition().target;

        // AsyncTask.execute uses a serial executor by default, so queued lookups run one at a time
        // and the newest position's result is applied last.
        if(target != null)
            new ReverseGeocodingTaskLatLong(this).execute(target);
        else
            autoCompView.setText("");
    }

    /**
     * Resolves a coordinate to an address off the UI thread. It tries the platform Geocoder first
     * and falls back to ReverseGeocodingHelperV2, then writes the outer activity's current* fields
     * directly from the background thread.
     */
    private class ReverseGeocodingTaskLatLong extends AsyncTask<LatLng, Void, String> {
        Context mContext;
        ProgressDialog progressDialog;

        public ReverseGeocodingTaskLatLong(Context context){
            super();
            mContext = context;
        }

        // Finding address using reverse geocoding
        @Override
        protected String doInBackground(LatLng... params) {
            // Only params[0] is read. An IOException from the Geocoder is printed and treated like
            // an empty result, which routes to the fallback helper.
            setProgressBarVisibility(true);
            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;
            String countrycode = "";
            String currentaddress = "";
            String streetnumber = "";
            String premise = "";
            String city = "";
            String county = "";
            String neighborhood = "";
            String state = "";
            String postalcode = "";
            // Every part starts as "". The fallback branch never sets streetnumber or
            // neighborhood, so after a fallback those fields become empty strings.
            List<Address> addresses = null;
            // Multiple results if available from service
            try {
                // Asks for at most one address at the exact camera center.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                streetnumber = address.getSubThoroughfare();
                premise = address.getThoroughfare();
                // Same street-line rule as the autocomplete path: "123" plus "Main St" gives "123
                // Main St", and a null street becomes "" with the number dropped.
                if(premise != null) {
                    premise = "".equals(streetnumber) || streetnumber == null ? premise :
                            streetnumber + " " + premise;
                }
                else premise = "";

                // A null locality or country name is formatted as "null" in this text.
                currentaddress =
                        String.format("%s, %s, %s",
                        premise,
                        address.getLocality(),
                        address.getCountryName());

                city = address.getLocality();
                county = address.getSubAdminArea();
                streetnumber = address.getSubThoroughfare();
                neighborhood = address.getSubLocality();
                state = address.getAdminArea();
                postalcode = address.getPostalCode();
                countrycode = address.getCountryCode();
                Log.i("Read from server", currentstreetnumber + currentpremise + currentcity +
                        currentstate + currentpostalcode);
            }
            else {
                // Geocoder gave no result, fall back to the web geocoding helper
                ReverseGeocodingResult reverseGeocodingResult = ReverseGeocodingHelperV2.
                        getGeocodingResult(latitude, longitude);
                // In this branch the street line is street number, a space, then street name, for
                // example "12" and "Elm St" giving "12 Elm St".
                city = reverseGeocodingResult.getCurrentCity();
                county = reverseGeocodingResult.getCurrentCounty();
                premise = reverseGeocodingResult.getStreetNo() + " " +
                        reverseGeocodingResult.getStreetName();
                state = reverseGeocodingResult.getState();
                postalcode = reverseGeocodingResult.getPostalCode();
                countrycode = reverseGeocodingResult.getCountry();
                currentaddress = reverseGeocodingResult.getAddress();
            }

            // These writes replace whatever the autocomplete handler stored. The coordinates
            // stored are the camera center, not a geocoded point.
            currentcity = city;
            currentcounty = county;
            currentstreetnumber = streetnumber;
            currentneighborhood = neighborhood;
            currentpremise = premise;
            currentstate = state;
            currentpostalcode = postalcode;
            currentcountrycode = countrycode;
            tapFlag = 1;
            currentlat = latitude;
            currentlng = longitude;
            hwmMapServiceRequests.this.currentaddress = currentaddress;
            setProgressBarVisibility(false);

            // The return value goes to onPostExecute, which runs on the UI thread.
            return currentaddress;
        }

        /**
         * Shows the resolved parts as "premise,city, state postal", for example "12 Elm
         * St,Springfield, OH 43201", then raises the threshold to 1000 so that setting the text
         * does not pop up suggestions.
         */
        @Override
        protected void onPostExecute(String currentaddress) {
            super.onPostExecute(currentaddress);
            autoCompView.setText("");
            if(currentaddress != null){
                // Reads the outer fields rather than the returned string, so the box shows the
                // structured parts, not the formatted address.
                autoCompView.setText(currentpremise+","+currentcity+", "+currentstate+ " "+currentpostalcode);
                autoCompView.setThreshold(1000); // don't start looking return autocomplete from first char
            }
        }
    }

    /**
     * locationManager is assigned in onMapReady only after mMap, so a non-null manager means the
     * map exists and the my-location layer can be re-enabled.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (locationManager != null) {
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * The listener is registered in onMapReady, but long presses and clicks are ignored.
     */
    @Override
    public void onMapLongClick(LatLng arg0) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * Returning false keeps the map's default marker behavior of centering on the marker and
     * opening its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * Does nothing unless mListener has been set. Otherwise it forwards the fix, and while
     * intOnLoad is not 1 it zooms to the fix at 18 if the fix lies outside the visible area.
     */
    public void onLocationChanged(Location location) {

        if (mListener != null) {
            mListener.onLocationChanged(location);
            LatLngBounds bounds = mMap.getProjection()
                    .getVisibleRegion().latLngBounds;
            // Move the camera to the user's location once it's available!
            if (intOnLoad != 1) {
                // A fix already inside the visible bounds leaves intOnLoad at 0, so later fixes
                // are checked again.
                if (!bounds.contains(new LatLng(location.getLatitude(), location.getLongitude()))) {
                    // move camera to zoom on map
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location
                            .getLatitude(), location.getLongitude()), 18f));
                    intOnLoad = 1;
                }
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Cannot be dismissed by tapping outside. "Back to Map" only closes the dialog, while "Done"
     * finishes the activity.
     */
    public void alertDialogInvalidConfigurationTasks(Context context, String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Invalid Configuration");
        builder.setMessage(s)
                .setCancelable(false)
                .setPositiveButton("Back to Map",new DialogInterface.OnClickListener() { // Yes
                    public void onClick(final DialogInterface cdialog,final int id) {
                    }
                })
                .setNegativeButton("Done", new DialogInterface.OnClickListener() { // No
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Shows the service request form dialog.
    private void setAlert_ServiceRequest() {
        // The inflated view is kept in textEntryView because updatetime and the date listener look
        // up its fields later, after the pickers return.
        factory = LayoutInflater.from(mContext);
        textEntryView = factory.inflate(R.layout.sr_new, null);
        ib = (ImageButton) textEntryView.findViewById(R.id.imageButton1);

        // get the current date
        cal = Calendar.getInstance();
        // Seeds the picker fields with the current date and time. onCreateDialog reads them, so
        // the pickers open at "now".
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);

        mhour = cal.get(Calendar.HOUR_OF_DAY);
        mminute = cal.get(Calendar.MINUTE);
        // find date fields.
        final EditText et = (EditText) textEntryView.findViewById(R.id.editText);
        final EditText mTimeDisplay = (EditText) textEntryView.findViewById(R.id.time);
        final LinearLayout llLeakDateInfo = (LinearLayout) textEntryView.findViewById(R.id.llLeakDateInfo);

        // showDialog creates the dialog for an id once through onCreateDialog and reuses it, so
        // later openings keep the first picker instance.
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });

        // To open time picker dialog

        ImageButton timepicker = (ImageButton) textEntryView.findViewById(R.id.timepicker);
        // Opens the time picker. The date listener also opens it right after a date is chosen.
        timepicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(TIME_DIALOG_ID);
            }
        });

        final EditText txtComments = (EditText) textEntryView.findViewById(R.id.txtComments);
        TextView requesttype = (TextView) textEntryView.findViewById(R.id.requesttype);
        final EditText txtFullName = (EditText) textEntryView.findViewById(R.id.txtFullName);
        final EditText txtEmail = (EditText) textEntryView.findViewById(R.id.txtEmail);
        final EditText txtPhoneNo = (EditText) textEntryView.findViewById(R.id.txtPhoneNo);
        spinner_crew = (Spinner) textEntryView.findViewById(R.id.crew_spinner);
        spinner_leak_source = (Spinner) textEntryView.findViewById(R.id.leak_source_spinner);
        CheckBox cb_flag = (CheckBox) textEntryView.findViewById(R.id.cbLeakFlag);
        lblLeakGrade = (TextView) textEntryView.findViewById(R.id.lblleakgrade);
        cb_noise_flag = (CheckBox) textEntryView.findViewById(R.id.cbGasNoiseFlag);
        leakrating = (RatingBar) textEntryView.findViewById(R.id.ratingBar1);

        // All leak-detail widgets start hidden. Only the leak checkbox below can reveal them.
        spinner_leak_source.setVisibility(View.GONE);
        lblLeakGrade.setVisibility(View.GONE);
        leakrating.setVisibility(View.GONE);
        cb_noise_flag.setVisibility(View.GONE);
        llLeakDateInfo.setVisibility(View.GONE);
        lblLeakGrade.setText("Leak Grade/(1 most hazardous)");

        requesttype.setText(sTaskFromSpinner);

        leakrating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // The "#" pattern rounds to a whole number using DecimalFormat's default half-even
                // rounding, so 2.5 becomes "2" and 3.5 becomes "4". leakGrade stays null if the
                // rating never changes.
                DecimalFormat myFormatter = new DecimalFormat("#");
                leakGrade = myFormatter.format(ratingBar.getRating());
            }
        });
        // Both flags reset to "0" each time the form is built, because they are shared fields.
        cbFlag = "0";
        cbNoiseFlag = "0";

        // For the "SO" action with WATER or GAS service, checking the leak box shows source, grade
        // and noise widgets. WATER then hides the noise box and the date row, while GAS shows the
        // date row. Any other service type hides all leak widgets.
        if ("SO".equals(sServiceAction)) {
            spinner_crew.setVisibility(View.GONE);
            if ("WATER".equals(service_type) || "GAS".equals(service_type)) {
                cb_flag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == true) {
                            cbFlag = "1";
                            spinner_leak_source.setVisibility(View.VISIBLE);
                            lblLeakGrade.setVisibility(View.VISIBLE);
                            leakrating.setVisibility(View.VISIBLE);
                            cb_noise_flag.setVisibility(View.VISIBLE);
                            cb_noise_flag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {

                                    if (isChecked == true) {
                                        cbNoiseFlag = "1";
                                    } else {
                                        cbNoiseFlag = "0";
                                    }

                                }

                            });
                            // Runs after the noise box was made visible above, so for WATER it
                            // ends up hidden again.
                            if ("WATER".equals(service_type)) {
                                cb_noise_flag.setVisibility(View.GONE);
                                llLeakDateInfo.setVisibility(View.GONE);
                            } else {
                                llLeakDateInfo.setVisibility(View.VISIBLE);
                            }
                        } else {
                            cbFlag = "0";
                            spinner_leak_source.setVisibility(View.GONE);
                            cb_noise_flag.setVisibility(View.GONE);
                            lblLeakGrade.setVisibility(View.GONE);
                            leakrating.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                cb_flag.setVisibility(View.GONE);
                cb_noise_flag.setVisibility(View.GONE);
                lblLeakGrade.setVisibility(View.GONE);
                leakrating.setVisibility(View.GONE);
                llLeakDateInfo.setVisibility(View.GONE);
            }
        } else {
            spinner_crew.setVisibility(View.GONE);
            cb_flag.setVisibility(View.GONE);
        }

        // This check runs after the view is inflated and the listeners are set, but before any
        // dialog is built, so a missing task shows only the error.
        if ("".equals(sTaskID) || sTaskID == null) {
            alertError("Please select a task first.");
            return;
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        adb.setView(textEntryView);
        // Shows the address resolved before the form opened. On submit the address is re-read from
        // the search box instead.
        adb.setMessage("Location: " + currentaddress);

        adb.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                // The progress dialog opens before validation, so each early return must dismiss
                // it.
                progressDialog = ProgressDialog.show(mContext, "","Loading...", true);
                sFullName = txtFullName.getText().toString();
                sEmail = txtEmail.getText().toString();
                sPhoneNo = txtPhoneNo.getText().toString();
                sComments = txtComments.getText().toString();
                // Overwrites the geocoded currentaddress with whatever text is in the search box
                // at submit time.
                currentaddress = autoCompView.getText().toString();
                sLeakDate = et.getText().toString();
                sLeakTime = mTimeDisplay.getText().toString();
                // With the leak box checked, a source id of "0" or "" stops the submit with an
                // error and nothing is sent.
                if(cbFlag == "1"){
                    if(sLeakSourceID == "0" || sLeakSourceID == "") {
                            progressDialog.dismiss();
                            alertError("If there is a leak, you must select a leak source.");
                            return;
                        }
                    }
                    // Starts SendTask from a new thread, then keeps the progress dialog up for a
                    // fixed 5000 ms before dismissing it, whether or not the task has finished.
                    Thread timer = new Thread() {
                    public void run() {
                        try {
                            new SendTask(getBaseContext())
                                    .execute(sTaskID, currentaddress, sComments, sFullName,
                                            sPhoneNo, sEmail, sLeakDate, sLeakTime);
                            sleep(5000);
                        } catch (Exception e) {
                        }
                        progressDialog.dismiss();
                    }
                };
                timer.start();
            }
        });

        // Only closes the form. The entered values are discarded.
        adb.setNegativeButton("Back to Map", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
            }

        });

        adb.show();
    }

    /**
     * Builds the request parameters from the form values passed in and from shared activity state.
     * The constructor ignores its argument, so mContext below is the outer activity's field.
     */
    private class SendTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        public SendTask(Context context){}

        @Override
        protected void onPreExecute() {
        }

        /**
         * The eight parameters must come in this order: task id, address, comments, full name,
         * phone, email, leak date, leak time. setAlert_ServiceRequest passes them this way.
         */
        @Override
        protected String doInBackground(String... params) {
            String taskID = params[0];
            String currentaddress = params[1];
            String sComments = params[2];
            String sFullName = params[3];
            String sPhoneNo = params[4];
            String sEmail = params[5];
            String sLeakDate = params[6];
            String sLeakTime = params[7];

            // CookieSyncManager.createInstance must be called before CookieManager is used on
            // older platform versions. All WebView cookies are then removed.
            CookieSyncManager.createInstance(mContext);
            CookieManager.getInstance().removeAllCookie();

            // The URL comes from "membership_data", while credentials come from "login_data",
            // under keys that differ from those read in onCreate.
            SharedPreferences preferences_membership = getSharedPreferences("membership_data",Context
                    .MODE_PRIVATE);
            String member_url_web_services = preferences_membership.getString(
                    "member_url_web_services", null);

            // Each login value defaults to null if absent, except loginValid, which defaults to
            // true.
            SharedPreferences preferences_login = getSharedPreferences("login_data",Context
                    .MODE_PRIVATE);
            String memberKey = preferences_login.getString("memberKey", null);
            String memberID = preferences_login.getString("memberID", null);
            String userCode = preferences_login.getString("userCode",null);
            String employeeID  = preferences_login.getString("employeeID",null);
            String userName = preferences_login.getString("userName",null);
            boolean loginValid = preferences_login.getBoolean("loginValid", true);

            // Location parameters come from the shared current* fields, not from the address
            // argument, so they reflect the last geocode rather than the edited search text.
            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
            nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
            nameValuePairs.add(new BasicNameValuePair("Address",currentpremise));
            nameValuePairs.add(new BasicNameValuePair("Locality",currentcity));
            nameValuePairs.add(new BasicNameValuePair("PostalCode",currentpostalcode));
            nameValuePairs.add(new BasicNameValuePair("StateName",currentstate));
            nameValuePairs.add(new BasicNameValuePair("CountryCode",currentcountrycode));
            // Sent as the text "null" when no location has been resolved.
            nameValuePairs.add(new BasicNameValuePair("Latitude",String.valueOf(currentlat)));
            nameValuePairs.add(new BasicNameValuePair("Longitude",String.valueOf(currentlng)));
            // These three keys are always sent with empty values.
            nameValuePairs.add(new BasicNameValuePair("Northernly",""));
            nameValuePairs.add(new BasicNameValuePair("Easterly",""));
            nameValuePairs.add(new BasicNameValuePair("TaskID", taskID));
            nameValuePairs.add(new BasicNameValuePair("SvcType", service_type));
            nameValuePairs.add(new BasicNameValuePair("SvcTypeID", stID));
            nameValuePairs.add(new BasicNameValuePair("SOConditionCode", ""));
            nameValuePairs.add(new BasicNameValuePair("rec_source", sServiceAction));
            nameValuePairs.add(new BasicNameValuePair("rec_source_ref_no", markerID));
            nameValuePairs.add(new BasicNameValuePair("full_name", sFullName));
            nameValuePairs.add(new BasicNameValuePair("phone_no", sPhoneNo));
            nameValuePairs.add(new BasicNameValuePair("email", sEmail));
            nameValuePairs.add(new BasicNameValuePair("comments", sComments));
            nameValuePairs.add(new BasicNameValuePair("crew_id", sCrewID));

            // Leak details are added only when the leak box is checked and a source was chosen. An
            // unchecked box sends leak_flag "0" alone.
            if(cbFlag == "1") {
                    if (sLeakSourceID != "0" && sLeakSourceID != "") {
                        nameValuePairs.add(new BasicNameValuePair("leak_flag", "1"));
                        nameValuePairs.add(new BasicNameValuePair("leak_source_id", sLeakSourceID));
                        nameValuePairs.add(new BasicNameValuePair("leak_grade", leakGrade));
                        nameValuePairs.add(new BasicNameValuePair("noise_present_flag", cbNoiseFlag));
                        nameValuePairs.add(new BasicNameValuePair("leak_date", sLeakDate));
                        nameValuePairs.add(new BasicNameValuePair("leak_time", sLeakTime));
                    }
            } else {
                nameValuePairs.add(new BasicNameValuePair("leak_flag", "0"));
            }

            String httpGetResults = "";

            // job_type_code is added for every action other than "SR".
            if (!"SR".equals(sServiceAction)) {
                nameValuePairs.add(new BasicNameValuePair("job_type_code", sJobTypeCode));
            }

            return httpGetResults;

        }

        /**
         * Expects a JSON object with a "return_message" key. A parse failure, including an empty
         * string, is printed and no confirmation is shown.
         */
        @Override
        protected void onPostExecute(String httpresults){
            super.onPostExecute(httpresults);

            try {
                // On success the server message is shown with an added prompt, and the raw
                // response is also handed to the dialog.
                JSONObject jsonObject = new JSONObject(httpresults);
                String returnMessage = jsonObject.getString("return_message");
                alertDialogJobSuccess(mContext
                        , returnMessage + " Submit another service request or go back to your dashboard."
                        , httpresults);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cannot be dismissed by tapping outside. "Back to Map" keeps this screen open, while "Done"
     * finishes the activity.
     */
    public void alertDialogJobSuccess(Context context, String val, String JSONresults){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirmation");
        builder.setMessage(val)
                .setCancelable(false)
                .setNeutralButton("Back to Map",new DialogInterface.OnClickListener() {
                    //Back to map
                    public void onClick(final DialogInterface cdialog,final int id) {
                    }
                })
                .setNegativeButton("Done", new DialogInterface.OnClickListener() {
                    //Done
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Cannot be dismissed by tapping outside, so the user must press its single button, which only
     * closes it.
     */
    public void alertError(String val){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error:");
        builder.setMessage(val)
                .setCancelable(false)
                .setNegativeButton("Back to Map", new DialogInterface.OnClickListener() { // No
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Needs the field's window token, so the view must be attached to a window. Flag 0 requests no
     * special hide behavior.
     */
    public void hideKeyBoard(AutoCompleteTextView myEditText) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
    }

    /**
     * Stores the picked time in the shared hour and minute fields, which the time picker also uses
     * as its start value when first built.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mhour = hourOfDay;
                    mminute = minute;
                    updatetime();
                }
            };

    /**
     * Requires textEntryView to be inflated, meaning setAlert_ServiceRequest has run, since it
     * looks up the time field there.
     */
    public void updatetime() {
        EditText mTimeDisplay = (EditText) textEntryView.findViewById(R.id.time);
        // The empty separator joins the parts directly, so 14:30 becomes "1430" and 9:05 becomes
        // "0905".
        mTimeDisplay.setText(new StringBuilder()
                .append(pad(mhour)).append("")
                .append(pad(mminute)));
    }

    /**
     * Left-pads values under 10 with one zero, so 7 becomes "07" and 12 stays "12".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    //Date picker listener
    private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {
        // Like updatetime, this needs textEntryView to be inflated.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            EditText et = (EditText) textEntryView.findViewById(R.id.editText);
            // The picker's month is zero-based, hence the +1. Month index 0 and day 5 give "1/5/"
            // followed by the year, with no zero padding.
            et.setText((selectedMonth + 1) + "/" + selectedDay + "/" + selectedYear);
            // Chains straight into the time picker, so choosing a date always asks for a time
            // next.
            showDialog(TIME_DIALOG_ID);
        }
    };

    /**
     * Called by showDialog the first time each id is used. Pickers are seeded from the year,
     * month, day, hour and minute fields set in setAlert_ServiceRequest.
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // set date picker as current date
                return new DatePickerDialog(this, datePickerListener,
                        year, month, day);
            // The false argument selects a 12-hour display, but onTimeSet still receives hours
            // from 0 to 23.
            case TIME_DIALOG_ID:
                return new TimePickerDialog(this, mTimeSetListener, mhour, mminute
                        , false);
        }
        // An unknown id gets no dialog.
        return null;
    }

    /**
     * mMap must already be set by onMapReady, because its type is read and changed here without a
     * null check.
     */
    private void showMapTypeSelectorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Map Type");
        // For example, MAP_TYPE_SATELLITE (2) preselects index 1, "Satellite".
        int checkedItem = mMap.getMapType() - 1; // GoogleMap.MAP_TYPE_ values start at 1
        // A single tap applies the chosen type and closes the dialog, so no confirm button is
        // needed.
        builder.setSingleChoiceItems(MAP_TYPE_ITEMS, checkedItem,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                break;
                            case 1:
                                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                break;
                            case 2:
                                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                break;
                            case 3:
                                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                break;
                            default:
                                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                        dialog.dismiss();
                    }
                }
        );
        AlertDialog alert = builder.create();
        // Tapping outside cancels the dialog without changing the map type.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Inflates the shared global menu, whose action_next item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.global, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up/Home finishes this screen. action_next validates and moves on. Any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
                // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.finish();
                return true;

            // Returns true even when validation fails and only an error dialog appears.
            case R.id.action_next:
                submitServiceRequest();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The task is checked first. With both task and address empty, the user sees "Task was not
     * selected". The address test requires the search box to be non-empty and not the lookup
     * placeholder.
     */
    private void submitServiceRequest() {
        String strAddress = autoCompView.getText().toString();
        // The placeholder "searching for address..." shown during a lookup is no address, since the
        // current* fields then still hold the previous resolution.
        if("".equals(strAddress) || strAddress == null || "searching for address...".equals(strAddress) || "".equals(sTaskID) || sTaskID == null){
            if("".equals(sTaskID) || sTaskID == null){
                alertError("Task was not selected. Please try again.");
            }else{
                alertError("Address not selected. Please try again.");
            }

        }else{
            // Hands the location to the next screen as string extras. This screen stays on the
            // back stack.
            Intent intent = new Intent(this, SubmitRequestActivity.class);
            Bundle args = new Bundle();
            args.putString("task_id",sTaskID);
            // task_id and task_code both carry sTaskID.
            args.putString("task_code",sTaskID);
            args.putString("task_desc",sTaskDesc);
            args.putString("currentpremise",currentpremise);
            args.putString("currentcity",currentcity);
            args.putString("currentpostalcode",currentpostalcode);
            args.putString("currentstate",currentstate);
            args.putString("currentcountrycode",currentcountrycode);
            // Boxed coordinates that were never set arrive as the text "null".
            args.putString("currentlat",String.valueOf(currentlat));
            args.putString("currentlng",String.valueOf(currentlng));

            intent.putExtras(args);
            startActivity(intent);
        }

        // Runs on every path, including the error paths, so any pending resolve flag is cleared
        // after each attempt.
        if (tapFlag == 1) {
            tapFlag = 0;
        }
    }
}
