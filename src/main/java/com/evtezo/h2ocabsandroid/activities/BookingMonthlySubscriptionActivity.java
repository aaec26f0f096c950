/*
 * Lets a signed-in customer pick a route, pick-up stop, drop stop and time slot from four
 * spinners, then saves them as a monthly subscription in the Firebase database. On create, every
 * spinner gets a single "loading..." placeholder. A listener on the routes node then fills the
 * route spinner and the name-to-key map in data. Choosing a route reads that route's pick-up
 * stops, its drop stops and the slots list once each, and refills the other three spinners. The
 * Send button writes the choices, the slot key looked up in slots and the geocoded pick-up
 * coordinates under the customer node, then closes the activity after the first read-back.
 */
package com.evtezo.h2ocabsandroid.activities;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.evtezo.h2ocabsandroid.R;
import com.evtezo.h2ocabsandroid.models.Route;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for the Send button and as the item-selection listener for all four
 * spinners; setSpinner registers it on each spinner it fills.
 */
public class BookingMonthlySubscriptionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Spinner route, pickUpPoint, dropPoint, timing;
    /**
     * Replaced by every load and by the save; each listener is attached right after the
     * assignment, so a later reassignment does not move it.
     */
    private Firebase ref;
    /**
     * updateRouteDetails refuses to save while any of these, or selectedTimeSlot, still equals the
     * "loading..." placeholder.
     */
    private String selectedRoute, selectedPickUpPoint, selectedDropPoint;
    /**
     * Route names in snapshot order, cleared and rebuilt on every routes update.
     */
    ArrayList<String> routeList = new ArrayList<>();
    /**
     * The same list instance backs all four placeholder adapters.
     */
    ArrayList<String> emptyList;
    private String customerId;
    private Button sendRequest;
    private EvteZoApplication evteZoApplication;
    public HashMap<String, Object> data;
    /**
     * Maps a slot label to its slot record key, for example start 08:00 and end 09:00 under key s1
     * give "08:00 - 09:00" -> s1; the label is shown and the key is saved as slotId.
     */
    public HashMap<String, Object> slots;
    private String selectedTimeSlot;
    /**
     * Slot labels in snapshot order, used as the timing spinner's items.
     */
    private ArrayList<String> slotIdsList;
    private String selectedRouteId;
    /**
     * Set by getLatLongFromAddress, and reset to zero when the lookup fails.
     */
    private double pickUpPointLong;
    private double pickUpPointLat;
    /**
     * Set on each Send click so the success toast shows once.
     */
    private boolean isConfirmationMessageRequired = false;

    /**
     * get all the routes data to particular data object
     * @return data
     */
    public HashMap<String, Object> getRouteData() {
        // Null until the first routes snapshot arrives, which onItemSelected checks before using
        // it.
        return data;
    }

    /**
     * Tasks when activity is loaded.
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        evteZoApplication = (EvteZoApplication) getApplication();
        Firebase.setAndroidContext(getApplicationContext());
        // Widgets must be found before the click listener is set and before placeholders fill the
        // spinners.
        getWidgets();
        sendRequest.setOnClickListener(this);
        // Placeholders go in before the asynchronous route load, so no spinner is empty while
        // waiting.
        setDummySpinners();
        populateDataForRoutes();
    }

    /**
     * set dummy spinners data when this spinners data still not loaded from firebase db.
     */
    private void setDummySpinners() {
        emptyList = new ArrayList<>();
        emptyList.add("loading...");
        setSpinner(emptyList, route);
        setSpinner(emptyList, pickUpPoint);
        setSpinner(emptyList, dropPoint);
        setSpinner(emptyList, timing);
    }

    /**
     * load widgets from layout file to java activity.
     */
    private void getWidgets() {
        route = (Spinner) findViewById(R.id.route);
        pickUpPoint = (Spinner) findViewById(R.id.pick_up_point);
        dropPoint = (Spinner) findViewById(R.id.drop_point);
        timing = (Spinner) findViewById(R.id.timing);
        sendRequest = (Button) findViewById(R.id.send_request);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_booking_monthly_subscription;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here; returning true only lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_request:
                isConfirmationMessageRequired = true;
                updateRouteDetails();
                break;
            default:
                break;
        }
    }

    /**
     * update route setails into firebase database
     */
    private void updateRouteDetails() {
        // Re-read on every save; a null or empty id stops the save with a toast.
        customerId = evteZoApplication.getCustomerId();
        if (!TextUtils.isEmpty(customerId)) {
            // A spinner that has not finished loading still shows the placeholder text and blocks
            // the save.
            if (!(selectedRoute.equals("loading...")) && !(selectedPickUpPoint.equals("loading..."))
                    && !(selectedDropPoint.equals("loading...")) && !(selectedTimeSlot.equals("loading..."))) {
                Firebase.setAndroidContext(getApplicationContext());
                // Path is base_url followed by the customers string; each value below is a
                // separate write under the customer's key.
                ref = new Firebase(getString(R.string.base_url) + getString(R.string.customers));
                ref.child("/" + customerId + "/monthlySubscribed").setValue(true);
                ref.child("/" + customerId + "/routeName").setValue(selectedRoute);
                ref.child("/" + customerId + "/pickUpPointPlace").setValue(selectedPickUpPoint);
                ref.child("/" + customerId + "/dropPointPlace").setValue(selectedDropPoint);
                // slots maps the shown label back to the slot record key, so the key is stored,
                // not the label.
                ref.child("/" + customerId + "/slotId").setValue(slots.get(selectedTimeSlot));
                ref.child("/" + customerId + "/routeId").setValue(selectedRouteId);
                // get the latitude and longitude from bus stop's Place
                getLatLongFromAddress(selectedPickUpPoint);
                // These writes come after the blocking geocoder call, so they carry the
                // coordinates it just set, or zero if it failed.
                ref.child("/" + customerId + "/pickupPointLat").setValue(pickUpPointLat);
                ref.child("/" + customerId + "/pickupPointLong").setValue(pickUpPointLong);
                // The first snapshot of the customer after the writes closes the screen. The flag
                // limits the toast to one showing.
                ref.child("/" + customerId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (isConfirmationMessageRequired) {
                            showToastMessage("Request Sent Successfully Confirmation Mail Coming Soon");
                            isConfirmationMessageRequired = false;
                        }
                        // The activity closes on the first snapshot whether or not the toast
                        // showed.
                        finish();// close the activity
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                        // A cancelled read leaves the activity open.
                        showToastMessage("Request Failure");
                    }
                });
            } else {
                showToastMessage("Data is not availble");
            }
        } else {
            showToastMessage("Invalid Customer");
        }
    }

    /**
     * Look up the latitude and longitude of the given address and
     * keep them as the pick-up point coordinates.
     *
     * @param strAddress
     */
    public void getLatLongFromAddress(String strAddress) {
        Geocoder coder = new Geocoder(this);
        List<Address> address = new ArrayList<>();
        try {
            try {
                // Asks for up to 5 matches but only the first is used. An empty result makes
                // get(0) throw, and the outer catch reports that no coordinates are known.
                address = coder.getFromLocationName(strAddress, 5);
            } catch (IOException e) {
                // An IOException leaves address as the empty list created above, so get(0) also
                // throws and the outer catch handles it.
                e.printStackTrace();
            }
            if (address != null) {
                Address location = address.get(0);
                pickUpPointLat = location.getLatitude();
                pickUpPointLong = location.getLongitude();
            }
        } catch (Exception e) {
            // Every failure, including no match, zeroes both coordinates, so values from an
            // earlier lookup are not reused.
            pickUpPointLat = 0;
            pickUpPointLong = 0;
            showToastMessage("Pickup point location not found");
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the spinner's view id, since one listener serves all four spinners.
        switch (parent.getId()) {
            case R.id.route:
                // Picking a route reloads both stop spinners and the slot spinner for that route.
                selectedRoute = parent.getItemAtPosition(position).toString();
                if (getRouteData() != null) { // routes may not be loaded yet
                    selectedRouteId = getRouteData().get(selectedRoute).toString();
                    String pickUpPoints = getString(R.string.pick_up_points);
                    // Stops come from base_url plus the pick_up_points string plus the route key;
                    // drop stops use the same path with drop_points.
                    getSpinnerData(pickUpPoints, (String) getRouteData().get(selectedRoute), pickUpPoint);
                    String dropPoints = getString(R.string.drop_points);
                    getSpinnerData(dropPoints, (String) getRouteData().get(selectedRoute), dropPoint);
                    populateDataForSlots((String) getRouteData().get(selectedRoute));
                }
                break;
            case R.id.pick_up_point:
                selectedPickUpPoint = parent.getItemAtPosition(position).toString();
                break;
            case R.id.drop_point:
                selectedDropPoint = parent.getItemAtPosition(position).toString();
                break;
            case R.id.timing:
                // Trimmed before it is used to look up the slot key in slots.
                selectedTimeSlot = parent.getItemAtPosition(position).toString().trim();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Populate the routes data from firebase
     */
    private void populateDataForRoutes() {
        Firebase.setAndroidContext(getApplicationContext());
        ref = new Firebase(getString(R.string.base_url) + getString(R.string.routes));
        // Unlike the single reads elsewhere, this listener stays attached, so each change under
        // routes rebuilds data and routeList and resets the route spinner.
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A fresh map for each snapshot, so routes removed from the database drop out of
                // the lookup.
                data = new HashMap<>();
                routeList.clear();
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown fields in a route record are ignored, so only fields Route declares
                    // are mapped.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Route routeRecord = objectMapper.convertValue(postSnapshot.getValue(), Route.class);
                    routeList.add(routeRecord.getName());
                    data.put(routeRecord.getName(), postSnapshot.getKey());
                }
                Log.d("test987", "getRouteData--->" + getRouteData());
                setSpinner(routeList, route);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.d("EvteZo", "firebaseError->" + firebaseError);
            }
        });
    }


    /**
     * Populate Bus stop from route
     *
     * @param points     pointsType
     * @param routeKey   route key
     * @param spinner    putting data
     */
    private void getSpinnerData(String points, final String routeKey, final Spinner spinner) {
        // A null or empty route key skips the read and leaves the spinner as it was.
        if (!TextUtils.isEmpty(routeKey)) {
            Firebase.setAndroidContext(getApplicationContext());
            // Path is base_url + points type + "/" + route key. The child keys under it are the
            // stop names shown in the spinner. Each route choice reads them once.
            ref = new Firebase(getString(R.string.base_url) + points + "/" + routeKey);
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                // Created with the listener, so each route choice collects into its own new list.
                ArrayList<String> list = new ArrayList<>();

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        list.add(postSnapshot.getKey());
                    }
                    Log.d("test987", "pickUpPointsObject--->" + snapshot.getValue());
                    setSpinner(list, spinner);
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    Log.d("EvteZo", "firebaseError->" + firebaseError);
                }
            });
        }
    }


    /**
     * to populate data for the slots
     * @param routeKey route key
     */
    private void populateDataForSlots(final String routeKey) {
        // Both collections are recreated on each call, so labels from an earlier route choice do
        // not carry over.
        slotIdsList = new ArrayList<>();
        slots = new HashMap<>();
        Firebase.setAndroidContext(getApplicationContext());
        ref = new Firebase(getString(R.string.base_url) + "/slots");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    Log.d("test123", "postSnapshot--->" + postSnapshot.getKey());
                    Log.d("test123", "postSnapshot--->" + postSnapshot.getValue());
                    String recordId = postSnapshot.getKey();
                    // Each slot record is read as a map holding start_time and end_time strings.
                    HashMap<Object,String> slotTimes = (HashMap<Object,String>) postSnapshot.getValue();
                    String startTime = slotTimes.get("start_time");
                    String endTime = slotTimes.get("end_time");
                    Log.d("test123", "startNendTimes--->" + startTime +"-"+endTime);
                    slots.put(startTime + " - " + endTime, recordId);
                    slotIdsList.add(startTime + " - " + endTime);
                    setSlots(slots);
                }
                // The spinner is filled once, after all slot labels are collected.
                setSpinner(slotIdsList, timing);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.d("EvteZo", "firebaseError->" + firebaseError);
            }
        });
    }

    /**
     * get the slots and save this on variable
     * @param slots : slots
     */
    public void setSlots(HashMap<String, Object> slots) {
        this.slots = slots;
    }

    /**
     * to set arraylist data into spinners.
     * @param arrayList
     * @param spinner
     */
    private void setSpinner(ArrayList arrayList, Spinner spinner) {
        Log.d("test1234", "spinner is " + spinner);
        //Set values to the spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_spinner_dropdown, arrayList);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(spinnerAdapter);
        // Registering this activity here is what sends later selections to onItemSelected.
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Destroy
     */
    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();

    }
}
