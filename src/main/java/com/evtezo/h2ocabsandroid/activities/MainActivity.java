/*
 * Shows a map that tracks the driver of a customer's ride, using Firebase listeners and Android
 * location updates. onCreate reads the ride extras from the intent and listens for the cab id,
 * which is read from the ride for free rides and from the customer otherwise. Each cab id then
 * triggers a single read of that cab's number. Each change to the logged-in customer's record
 * decides the mode: a confirmed customer gets a listener on the driver's record that mirrors the
 * position back to the customer and draws a cab marker, and any other customer gets GPS updates of
 * their own position. The shared fields cabNumber, customObject, driverObject and googleMap carry
 * state between these callbacks, and onDestroy detaches every listener that was registered.
 */
package com.evtezo.h2ocabsandroid.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evtezo.h2ocabsandroid.R;
import com.evtezo.h2ocabsandroid.models.Customer;
import com.evtezo.h2ocabsandroid.models.Driver;
import com.evtezo.h2ocabsandroid.support.FreeRidesActivity;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays null until googleMapSetup succeeds. The driver callback checks it before drawing, and
     * MyLocationListener is only registered when it is non-null.
     */
    private GoogleMap googleMap;
    private String[] drawerItems;
    private View drawerHeaderView;
    private Toolbar toolBar;
    private ListView drawerList;
    private DrawerLayout drawerLayout;
    private LayoutInflater layoutInflaterService;
    private ActionBarDrawerToggle drawerToggle;
    private TextView headerName, headerEmail;
    private EvteZoApplication evteZoApplication;
    /**
     * firebase is reset to the database root on each driver update. The other three keep the
     * references whose listeners onDestroy removes.
     */
    private Firebase firebase, customerFireBase, driverFireBase, cabFireBase;
    private Customer customObject;
    private Driver driverObject;
    /**
     * Each is kept so it can be removed later from the matching reference in trackDriverLocation
     * or onDestroy.
     */
    private ValueEventListener customerFireBaseListener, driverFireBaseListener, cabFireBaseListener;
    private LocationListener locationListener;
    private TextView bookingCab, driverDetails, driverName, driverMobileNumber, cabNo;
    private Button closeButton, callDriver;
    private LinearLayout driverLayout;
    /**
     * Refreshed on every customer snapshot. It is false when the snapshot maps to no customer.
     */
    public boolean isMonthlySubscribedCustomer;
    /**
     * customer holds the logged-in id from the application, and customerId comes from the intent.
     * Only the cab-id path for non-free rides uses customerId, while customer and driver tracking
     * use the application's id.
     */
    private String cabNumber, driverId,customerId, rideId, rideType, customer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);


        // Only the GPS provider is checked. The prompt does not block, so onCreate carries on
        // whatever the user picks.
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Ask the user to open the GPS settings when GPS is off
        if (!enabled) {

            displayPromptForEnablingGPS(this);
        }


        // The cast holds only if the manifest declares EvteZoApplication as the application class,
        // otherwise it throws ClassCastException.
        evteZoApplication = (EvteZoApplication) getApplication();
        customer = evteZoApplication.getCustomerId();
        Log.d("test1115", "customerId " + customer);

        // This must run before setActions, which attaches click handlers to these views, and
        // before any Firebase callback writes into them.
        getWidgets();
        setActions();

        // rideType must be supplied, because it is dereferenced below. Other missing extras become
        // null and end up in the Firebase paths as the text "null".
        driverId = getIntent().getStringExtra("driverId");
        rideId = getIntent().getStringExtra("rideId");
        customerId = getIntent().getStringExtra("customerId");
        rideType = getIntent().getStringExtra("rideType");

        Log.d("testinfo", "rideId" + rideId);

        // This local hides the field of the same name. Only cabFireBase keeps this reference after
        // onCreate.
        Firebase firebase;

        // Free rides keep the cab on the ride, other rides on the customer
        if (rideType.equalsIgnoreCase("free"))
        {
            // The match ignores case, so "FREE" takes this branch, which gives a path of the form
            // base/rides/<rideId>/cab_id.
            firebase = new Firebase(getString(R.string.base_url) + "/rides/" + rideId + "/cab_id");
        }

        else
        {
            firebase = new Firebase(getString(R.string.base_url)+"/customers/"+customerId+"/cabId");
        }

        cabFireBase = firebase;
        // A value listener fires once with the current value and again on every change. When the
        // cab is reassigned, a fresh number lookup runs for the new id.
        cabFireBaseListener = firebase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The stored value must be a string. Any other type makes this cast throw
                // ClassCastException.
                String cabId = (String) dataSnapshot.getValue();

                Log.d("testinfo", "cabId" + cabId);

                // The value is null when the path is empty, for example before a cab is assigned.
                // No lookup runs then.
                if (cabId != null) {
                    Firebase cabNumberFirebase = new Firebase(getString(R.string.base_url) + "/cabs/" + cabId + "/number");
                    // A single-value listener detaches itself after one read, so it is not tracked
                    // for removal.
                    cabNumberFirebase.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The number is read once for each cab id and shown at once.
                            cabNumber = (String) dataSnapshot.getValue();

                            Log.d("testinfo", "cabNumber" + cabNumber);

                            setCabNumber(cabNumber);
                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {

                        }
                    });
                }
            }

            // A cancelled listen is ignored, and the last shown cab number stays on screen.
            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        // Only DrawerListViewAdapter uses this inflater.
        layoutInflaterService = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initView();

        googleMapSetup();

        // The customer listener is attached last, after the widgets and the map are set up, so its
        // callbacks find them ready.
        validateCustomerStatusToTrackDriver();
    }

    /**
     * Stores the value and shows it. setDriverDetails shows it again with the driver.
     */
    public void setCabNumber(String cabNumber) {
        // The value is kept so that setDriverDetails, which runs on every driver update, can write
        // it into cabNo again.
        this.cabNumber = cabNumber;
        cabNo.setText(cabNumber);
    }

    /**
     * The activity handles clicks for all four views, and onClick dispatches by view id.
     */
    private void setActions() {

        driverDetails.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        callDriver.setOnClickListener(this);
        bookingCab.setOnClickListener(this);
    }

    private void getWidgets() {

        driverDetails = (TextView) findViewById(R.id.driver_details);

        bookingCab = (TextView) findViewById(R.id.booking_cab);

        closeButton = (Button) findViewById(R.id.close_driver_details_layout);

        callDriver = (Button) findViewById(R.id.call_driver);

        driverLayout = (LinearLayout) findViewById(R.id.driver_layout);

        driverName = (TextView) findViewById(R.id.driver_name);

        driverMobileNumber = (TextView) findViewById(R.id.driver_mobile_number);

        cabNo = (TextView) findViewById(R.id.cab_no);
    }

    /**
     * Listens to the logged-in customer's whole record, and every change runs the tracking
     * decision again through validatingCustomerStatus.
     */
    private void validateCustomerStatusToTrackDriver() {

        Firebase.setAndroidContext(getApplicationContext());

        customerFireBase = new Firebase(getString(R.string.base_url) + "/customers/" + evteZoApplication.getCustomerId());

        customerFireBaseListener = customerFireBase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Unknown fields are ignored so that extra keys in the record don't fail the
                // mapping. A missing record maps to null through convertValue.
                ObjectMapper objectMapper = new ObjectMapper();

                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                customObject = objectMapper.convertValue(dataSnapshot.getValue(), Customer.class);

                Log.d("test789", "customObject--->" + String.valueOf(customObject));

                validatingCustomerStatus(customObject);

                // A null customer counts as not subscribed.
                setIsMonthlySubscribedCustomer(customObject != null && customObject.isMonthlySubscribed());

                Log.d("test789", "isMonthlySubscribed--->" + isMonthlySubscribedCustomer);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                showToastMessage(firebaseError.getMessage());
            }
        });
    }

    public void setIsMonthlySubscribedCustomer(boolean isMonthlySubscribedCustomer) {

        this.isMonthlySubscribedCustomer = isMonthlySubscribedCustomer;
    }

    /**
     * Whatever the customer's state, this shows the driver-details label and hides the booking
     * entry, so booking_cab is reachable only before the first snapshot.
     */
    private void validatingCustomerStatus(Customer customObject) {

        Log.d("test789", "validatingCustomerStatus--->" + evteZoApplication.getProfile());

        driverDetails.setVisibility(View.VISIBLE);

        bookingCab.setVisibility(View.GONE);

        trackDriverLocation(customObject);
    }

    /**
     * A confirmed customer gets driver tracking. Anything else, including a null customer, gets
     * own-location updates, but only once the map exists. The method runs again on every customer
     * update.
     */
    private void trackDriverLocation(Customer customObject) {

        Log.d("test1234", "profile :" + evteZoApplication.getProfile());

        if (customObject != null && customObject.isConfirmed()) {

            Firebase.setAndroidContext(getApplicationContext());

            Log.d("test271893", "driverId" + driverId);

            // The driver listener of an earlier customer update is replaced, not added to.
            if (driverFireBase != null) {
                driverFireBase.removeEventListener(driverFireBaseListener);
            }
            // The driver id comes from the intent extras, not from the customer record.
            driverFireBase = new Firebase(getString(R.string.base_url) + "/drivers/" + driverId);

            driverFireBaseListener = driverFireBase.addValueEventListener(new ValueEventListener() {
                // The customer id is captured once, when the listener is created.
                String userId = evteZoApplication.getCustomerId();

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The field is reset to the database root so that the child paths below are
                    // relative to it.
                    firebase = new Firebase(getString(R.string.base_url));

                    ObjectMapper objectMapper = new ObjectMapper();

                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    driverObject = objectMapper.convertValue(snapshot.getValue(), Driver.class);

                    if (driverObject != null) {

                        Log.d("test7893", "userId"+userId);

                        Log.d("test7893", "Driver driverObject->" + String.valueOf(driverObject));

                        // Copy the driver's position onto the customer record
                        firebase.child("customers/" + userId + "/driverLatitude").setValue(driverObject.getDriverLatitude());

                        // Both writes land under the same customer record that
                        // customerFireBaseListener watches. A changed position therefore also runs
                        // trackDriverLocation again, which swaps in a fresh driver listener.
                        firebase.child("customers/" + userId + "/driverLongitude").setValue(driverObject.getDriverLongitude());

                        setDriverDetails();
                    }

                    // The same driver snapshot is mapped again, this time as a Customer, and its
                    // driverLatitude and driverLongitude fields place the marker.
                    Customer driverPosition = objectMapper.convertValue(snapshot.getValue(), Customer.class);

                    if (driverPosition != null && googleMap != null) {

                        // Clearing first leaves exactly one cab marker on the map.
                        googleMap.clear();

                        LatLng point = new LatLng(driverPosition.getDriverLatitude(), driverPosition.getDriverLongitude());

                        googleMap.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.cab_icon)));

                        // Zoom level 15 is a street-level view, and the camera animates to centre
                        // on the cab.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    showToastMessage(firebaseError.getMessage());
                }
            });
        } else if (googleMap != null) {

            googleMap.setMyLocationEnabled(true);

            // One listener serves every customer update; registering it again replaces it.
            if (locationListener == null) {
                locationListener = new MyLocationListener();
            }

            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Updates arrive at most every 5000 ms and only after a move of at least 5 metres.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, locationListener);

            Criteria criteria = new Criteria();

            // Passing true limits the choice to enabled providers, so the result may be null. The
            // next line guards that case.
            String provider = lm.getBestProvider(criteria, true);

            Location loc = provider == null ? null : lm.getLastKnownLocation(provider);
        }
    }

    /**
     * cabNumber may still be null if the cab lookup has not answered yet. setCabNumber fills cabNo
     * in when it arrives.
     */
    private void setDriverDetails() {

        // The caller has already checked that driverObject is not null.
        driverName.setText(driverObject.getName());

        driverMobileNumber.setText(driverObject.getMobile());

        cabNo.setText(cabNumber);
    }

    /**
     * Any exception from the fragment lookup or the map calls is printed, and googleMap may stay
     * null.
     */
    private void googleMapSetup() {

        try {
            // The map is fetched only once and reused on later calls.
            if (googleMap == null) {
                googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            }
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar is optional in the layout. When present, its home button shows as up, and
     * onOptionsItemSelected routes it to onBackPressed.
     */
    private void initView() {

        toolBar = (Toolbar) findViewById(R.id.toolbar);

        if (toolBar != null) {

            setSupportActionBar(toolBar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setHomeButtonEnabled(true);

            toolBar.setTitle("Driver Tracking");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two checks are independent, and both paths still reach the superclass handler.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // The application's logout runs before the activity finishes.
            logout();
            finish();
        }

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void logout() {
        evteZoApplication.logout();
    }

    /**
     * Builds a drawer toggle whose open callback sets the toolbar title to "Home". Closing the
     * drawer leaves the title as it is.
     */
    private void getDrawerFunctionality() {

        new ActionBarDrawerToggle(this, drawerLayout, toolBar, R.string.home, R.string.home) {

            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

                toolBar.setTitle("Home");
            }
        };
    }

    @Override
    public void onClick(View view) {
        // close_driver_details_layout and driver_details switch between the compact label and the
        // full driver panel, so only one of them is visible at a time.
        switch (view.getId()) {
            case R.id.close_driver_details_layout:
                driverLayout.setVisibility(View.GONE);
                driverDetails.setVisibility(View.VISIBLE);
                break;
            case R.id.call_driver:
                call();
                break;
            case R.id.driver_details:

                driverDetails.setVisibility(View.GONE);
                driverLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.booking_cab:

                Intent intent = new Intent(getApplicationContext(), BookingMonthlySubscriptionActivity.class);
                startActivity(intent);

                break;
        }
    }

    /**
     * ACTION_CALL places the call directly with the shown number. Only ActivityNotFoundException
     * is caught and logged.
     */
    private void call() {

        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // The number comes from the TextView, so it is empty until setDriverDetails has run.
            callIntent.setData(Uri.parse("tel:" + driverMobileNumber.getText().toString()));
            startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            Log.e("test123", "Call failed :" + activityException);
        }
    }

    @Override
    public void onBackPressed() {

        // finish is called before the default back handling.
        finish();
        super.onBackPressed();
    }

    /**
     * Shows a short toast, centred vertically, built from a custom layout with the message in its
     * text view.
     */
    protected void showToastMessage(String message) {

        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.toast_message_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        // Detaching listeners stops callbacks from writing to a destroyed activity. The customer
        // and driver references may be null, while cabFireBase is always set in onCreate.
        if (customerFireBase != null) {
            customerFireBase.removeEventListener(customerFireBaseListener);
        }
        if (driverFireBase != null) {
            driverFireBase.removeEventListener(driverFireBaseListener);
        }
        cabFireBase.removeEventListener(cabFireBaseListener);
        // Location updates are removed only if the listener was ever registered.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        finish();
        super.onDestroy();
    }

    /**
     * Adapts the drawerItems labels for a ListView, and each row's id is its position.
     */
    private class DrawerListViewAdapter extends BaseAdapter {

        public DrawerListViewAdapter(MainActivity mainActivity) {

        }

        @Override
        public int getCount() {
            return drawerItems.length;
        }

        @Override
        public Object getItem(int i) {
            return drawerItems[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A recycled row view is reused as it is, and only its text is replaced.
            if (view == null) {

                view = layoutInflaterService.inflate(R.layout.drawer_item_layout, viewGroup, false);
            }

            TextView item_name = (TextView) view.findViewById(R.id.drawer_item_name);

            item_name.setText(drawerItems[i]);

            return view;
        }
    }

    /**
     * Matches the clicked item's text after lowercasing and trimming, so "  Trips " becomes
     * "trips". Labels with no matching case do nothing.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            Log.d("onitemclick", "value->" + i);

            if (adapterView.getItemAtPosition(i) != null) {

                switch (adapterView.getItemAtPosition(i).toString().toLowerCase().trim()) {

                    case "trips":

                        Log.d("test345", "isMonthlySubscribedCustomer" + isMonthlySubscribedCustomer);

                        // This reads customObject directly rather than
                        // isMonthlySubscribedCustomer. Both come from the same snapshot, so they
                        // agree.
                        if (customObject != null && (customObject.isMonthlySubscribed())) {

                            Intent intent = new Intent(getApplicationContext(), TripsActivity.class);
                            startActivity(intent);

                        } else {

                            showToastMessage("Get Monthly Subscription");
                        }

                        break;
                    case "book monthly subscription":

                        Intent intent1 = new Intent(getApplicationContext(), BookingMonthlySubscriptionActivity.class);
                        startActivity(intent1);

                        break;
                    case "invite friends":

                        Intent intent2 = new Intent(getApplicationContext(), InviteAndEarnActivity.class);
                        startActivity(intent2);

                        break;
                    case "claim free rides":

                        Intent freeRides = new Intent(getApplicationContext(), FreeRidesActivity.class);
                        startActivity(freeRides);
                        break;
                    case "about us":

                        Intent aboutUsIntent = new Intent(getApplicationContext(), AboutUsActivity.class);
                        startActivity(aboutUsIntent);
                        break;
                    case "login":

                        Intent intent3 = new Intent(getApplicationContext(), CustomerSignInActivity.class);
                        startActivity(intent3);

                        break;
                    case "logout":

                        // Clears the session and opens sign-in. This activity is not finished
                        // here.
                        logout();
                        Intent intent4 = new Intent(getApplicationContext(), CustomerSignInActivity.class);
                        startActivity(intent4);

                        break;
                    case "terms and conditions":

                        Intent terms_and_conditionIntent = new Intent(getApplicationContext(), TermaAndConditionsActivity.class);
                        startActivity(terms_and_conditionIntent);
                        break;
                    case "alerts":

                        Intent alerts = new Intent(getApplicationContext(), NotificationsActivity.class);
                        startActivity(alerts);
                        break;
                }
            }
        }
    }

    /**
     * Draws the customer's own position on each GPS fix. It uses googleMap without a check because
     * it is registered only when the map exists.
     */
    private class MyLocationListener implements LocationListener {

        public void onLocationChanged(Location location) {

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            LatLng latLng = new LatLng(latitude, longitude);

            // Clearing removes the marker from the previous fix. Two markers are then added at the
            // same point, one plain and one titled.
            googleMap.clear();

            googleMap.addMarker(new MarkerOptions().position(latLng));

            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

            // This zooms to level 15 after the camera has moved to the new point.
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));

            googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title("Your Current Location"));
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Shows a dialog where OK opens the system location settings and Cancel just closes it.
     * Nothing checks GPS again when the user returns.
     */
    public static void displayPromptForEnablingGPS(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // This is the system location source settings screen.
        final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        final String message = "Do you want open GPS setting?";

        builder.setMessage(message).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        activity.startActivity(new Intent(action));
                        d.dismiss();
                    }
                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.cancel();
                    }
                });
        builder.create().show();
    }
}
