/*
 * Shows a pull-to-refresh list of service types fetched by a GetServiceTypes background task, and
 * fills a city field from the device location through the platform Geocoder. When the activity is
 * created, the fragment wires the swipe layout, starts the first fetch and configures the list.
 * Each fetch replaces rowItems and installs a fresh ServiceTypeAdapter whose callback is this
 * fragment, so the adapter can start activities through myStartActivityForResult. The location
 * code shares s_city_name and edCity: getLocation and onLocationChanged turn coordinates into a
 * city with getLocationName, and getLocation is called only from onRequestPermissionsResult when
 * the fine-location request comes back granted.
 */
package com.zalvovik.upperarlington311.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.LocationListener;
import com.zalvovik.upperarlington311.R;
import com.zalvovik.upperarlington311.tasks.GetMemberData;
import com.zalvovik.upperarlington311.tasks.GetServiceTypes;
import com.zalvovik.upperarlington311.tasks.StartActivityForResultInterface;
import com.zalvovik.upperarlington311.util.ServiceTypeAdapter;
import com.zalvovik.upperarlington311.util.ServiceTypeItemGeneral;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hwServiceTypeFragment  extends ListFragment
        implements LocationListener, StartActivityForResultInterface, AdapterView.OnItemClickListener ,
        SwipeRefreshLayout.OnRefreshListener {
    private static final int REQUEST_BARCODE = 1;
    ServiceTypeAdapter adapter;
    ListView		listView;
    TextView txtLat;

    private Handler 				handler;

    GetMemberData.FragmentCallback mTab1Callback;

    public static Fragment _tempFragment;
    private ProgressBar mProgress;
    FragmentActivity mContext;

    TypedArray menuIcons;
    FragmentActivity mActivity;

    String[]      menutitles;

    String sPriorityCode = "";

    SwipeRefreshLayout swipeLayout;
    TextView tvStatus;

    protected LocationManager locationManager;
    protected boolean gps_enabled,network_enabled;
    protected LocationListener locationListener;
    protected Context context;
    protected String latitude,longitude;

    String provider;
    String s_city_name;


    private List<ServiceTypeItemGeneral> rowItems;
    ArrayList<String> stringPriorityCodeArrayList;

    private EditText edCity;
    private static final int REQUEST_FINE_LOCATION = 11;
    private boolean blnFirstLoadCompleted = false;

    /**
     * Only an exactly empty city name skips the reload; a null s_city_name, as before any location
     * lookup, compares unequal to "" and still calls getServiceTypes.
     */
    @Override
    public void onRefresh() {
        if ("".equals(s_city_name)) {

        } else {
            getServiceTypes();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        // Inflating with a null parent and attachToRoot false returns the bare layout, and the
        // fragment manager then adds it to the container itself.
        return inflater.inflate(R.layout.list_group_main, null, false);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // getView() is available here because onCreateView has already returned the inflated
        // layout earlier in the lifecycle.
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);




        // edCity is looked up in the host activity's layout, not the fragment's, so the activity
        // must contain that view before getLocation or onLocationChanged write to it.
        edCity=(EditText)getActivity().findViewById(R.id.edCity);

            getServiceTypes();

        // The child views inside each row may take focus while the list itself stays unfocusable
        // and unclickable, so taps go to the widgets within a row rather than to onListItemClick.
        listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setItemsCanFocus(true);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(false);

        mProgress=(ProgressBar)getView().findViewById(R.id.progressBarUpload);
        mProgress.setVisibility(View.INVISIBLE);

        // Resolves the theme's actionBarSize attribute to a dimension resource and uses its pixel
        // size as the refresh spinner's end offset, so the spinner comes to rest below the bar;
        // for example, a 56dp bar on a 3x density screen gives 168 px.
        TypedValue typed_value = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
        swipeLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }
    @Override
    public void myStartActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
    /**
     * Each call starts a new GetServiceTypes task whose callback rebuilds the whole list from the
     * result string, discarding the previous rowItems and adapter.
     */
    public void getServiceTypes() {
        Paint paint = new Paint();

        Point point = new Point();

        GetServiceTypes.FragmentCallback tFragmentCallback= new GetServiceTypes.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
                // The refresh spinner is cleared first, so it stops whether the parsing below
                // succeeds or fails.
                swipeLayout.setRefreshing(false);

                try {
                    // The result is treated as a bare JSON array and is wrapped as the value of a
                    // ServiceTypes key so JSONObject can parse it, for example "[{...}]" becomes
                    // "{'ServiceTypes':[{...}]}"; an empty result leaves no value after the colon
                    // and ends in the catch block.
                    JSONArray jsonResults = new JSONObject("{'ServiceTypes':" + results + "}").getJSONArray("ServiceTypes");
                    boolean blnDataFound = false;
                    rowItems = new ArrayList<ServiceTypeItemGeneral>();
                    for( int i = 0; i < jsonResults.length(); i++) {
                        // Each element must carry all four fields; if one is missing, getString
                        // throws JSONException, which drops every row built so far and takes the
                        // catch path.
                        String serviceTypeId = jsonResults.getJSONObject(i).getString("ServiceTypeID");
                        String serviceTypeCode = jsonResults.getJSONObject(i).getString("ServiceTypeCode");
                        String serviceTypeName = jsonResults.getJSONObject(i).getString("ServiceTypeName");
                        String serviceTypeDesc = jsonResults.getJSONObject(i).getString("ServiceTypeDesc");
                        // Entries with an empty ServiceTypeID are left out of the list.
                        if(!"".equals(serviceTypeId)) {

                            ServiceTypeItemGeneral item = new ServiceTypeItemGeneral(serviceTypeId,serviceTypeCode,serviceTypeName,serviceTypeDesc);
                            rowItems.add(item);
                            blnDataFound = true;
                        }
                    }
                    // When no entry was kept, including an empty array, the list gets one
                    // placeholder row with four empty strings, so the adapter is never given zero
                    // rows on this path.
                    if (blnDataFound == false) {
                        rowItems = new ArrayList<ServiceTypeItemGeneral>();
                        String serviceTypeId ="";
                        String serviceTypeCode ="";
                        String serviceTypeName="";
                        String serviceTypeDesc="";
                        ServiceTypeItemGeneral item = new ServiceTypeItemGeneral(serviceTypeId,serviceTypeCode,serviceTypeName,serviceTypeDesc);
                        rowItems.add(item);
                    }
                    // A new adapter is created for every fetch and pointed back at this fragment
                    // before it is installed on the list.
                    adapter = new ServiceTypeAdapter(getActivity(), rowItems, mTab1Callback);
                    adapter.setCallback(hwServiceTypeFragment.this);
                    listView.setAdapter(adapter);


                } catch (JSONException e) {
                    // A parse failure shows a single placeholder row built with the three-argument
                    // ServiceTypeItemGeneral constructor.
                    rowItems = new ArrayList<ServiceTypeItemGeneral>();
                    ServiceTypeItemGeneral item = new ServiceTypeItemGeneral("", "", "");
                    rowItems.add(item);
                    adapter = new ServiceTypeAdapter(getActivity(), rowItems, mTab1Callback);
                    adapter.setCallback(hwServiceTypeFragment.this);
                    listView.setAdapter(adapter);

                }
            }
        };

        GetServiceTypes serviceTypesTask = new GetServiceTypes(getActivity(),tFragmentCallback);
        serviceTypesTask.execute();

    }
    private void setIndicator(boolean activated)
    {
        // getActivity() returns null once the fragment is detached, and then the indicator call is
        // skipped.
        if (getActivity()!=null) {
            getActivity().setProgressBarIndeterminateVisibility(activated);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a FragmentActivity.
        mActivity = (FragmentActivity) activity;
    }
    private void getLocation() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(getActivity().LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();

            // An empty Criteria sets no accuracy or power requirement, and enabledOnly false
            // allows a provider that is currently switched off to be picked; getLastKnownLocation
            // then returns only a cached fix, or null.
            provider = locationManager.getBestProvider(criteria, false);
            @SuppressLint("MissingPermission") Location location = locationManager.getLastKnownLocation(provider);

            // With no cached fix, both s_city_name and the city field stay as they were.
            if (location != null){
                double lattitude = location.getLatitude();
                double longitude = location.getLongitude();
                s_city_name = getLocationName(lattitude,longitude);
                // A "Not Found" result from getLocationName is replaced by a fixed fallback city
                // name; the field is then filled and the service types are fetched again.
                if ("Not Found".equals(s_city_name)) s_city_name="GRIFFIN";
                if (!"".equals(s_city_name)){
                    edCity.setText(s_city_name);
                    getServiceTypes();
                } else {
                    edCity.setText("Location not detected. Enter your City Name here");
                }
            }
    }
    /**
     * Returns true when fine location is already granted; otherwise it sends a new permission
     * request and returns false, and the user's answer arrives asynchronously.
     */
    private boolean checkPermissions() {
        int permissionState = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions();
            return false;
        }
    }
    /**
     * Performs the same check and request as checkPermissions.
     */
    private boolean checkLocationPermissions() {
        int permissionState = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions();
            return false;
        }
    }
    private void requestPermissions() {
        // The request is made through the host activity and uses REQUEST_FINE_LOCATION as its
        // code, which is the value onRequestPermissionsResult checks for.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_FINE_LOCATION);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_FINE_LOCATION) {
            // An empty grantResults array, which the platform delivers when the request is
            // interrupted, is treated as a denial, and the permission is requested again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                getLocation();
            } else {
                checkPermissions();
            }
        }
    }
    @Override
    public void onLocationChanged(Location location) {
        // Uses the same lookup as getLocation but a different fallback name for "Not Found", and
        // only updates the text field without fetching the service types again.
        double lattitude = location.getLatitude();
        double longitude = location.getLongitude();
        s_city_name = getLocationName(lattitude,longitude);
        if ("Not Found".equals(s_city_name)) s_city_name="WAKULLA";
        if (!"".equals(s_city_name)){
            edCity.setText(s_city_name);
        } else {
            edCity.setText("Location not detected. Enter your City Name here");
        }
    }
    @Nullable
    public String getLocationName(double lattitude, double longitude){
        // "Not Found" is kept when the geocoder returns no non-empty locality among up to 10
        // candidates, or when getFromLocation throws IOException, as it does when the lookup
        // service or network is unavailable.
        String cityName = "Not Found";
        Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(lattitude, longitude, 10);
            // the last address that has a locality wins
            for (Address address : addresses) {
                if (address != null) {
                    String city = address.getLocality();
                    if(city != null && !city.equals("")) {
                        cityName = city;
                        System.out.println("city ::  "+cityName);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return cityName;


    }
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
