/*
 * Holds the ride screens' shared helpers, but onCreate itself only fetches the application object
 * and immediately starts FreeRidesActivity. getBookingIdsList loads the keys under the customer's
 * bookingIdList into bookingIdsSet through a persistent Firebase listener. setRideData binds a map
 * of rides, keyed by list position, to a ListView through FreeRidesAdapter. For each row,
 * getWidgetsAndTheirData must run before the row's text is set, because it points four shared
 * TextView fields at that row's views. A pager adapter holds three tab titles.
 */
package com.evtezo.h2ocabsandroid.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.evtezo.h2ocabsandroid.R;
import com.evtezo.h2ocabsandroid.support.FreeRidesActivity;

import java.util.HashMap;
import java.util.HashSet;

public class RidesActivity extends BaseActivity {

    private ListView ridesListView;
    /**
     * Read by FreeRidesAdapter.getItem and getView when they look up a ride by position.
     */
    public HashMap<Integer, Object> rideDetails;
    public HashMap<Integer, Object> rideData;
    public HashSet<Object> bookingIdsSet;
    /**
     * Last map handed to setRideData.
     */
    private HashMap<Integer, Object> rideDataDetails;
    private Toolbar toolBar;
    private PagerSlidingTabStrip tabPagerStrip;
    private ViewPager ridesPager;
    private EvteZoApplication evteZoApplication;
    private TextView routeName;
    private TextView rideStartingTime;
    private TextView startsAtPlace;
    private TextView vacanciesAvailable;
    /**
     * Overwritten by each getView call, so it holds the routeId of the most recently bound row.
     */
    private String routeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        evteZoApplication = (EvteZoApplication) getApplication();
        Intent intent = new Intent(this, FreeRidesActivity.class);
        startActivity(intent);
    }

    public void setBookingIdsSet(HashSet<Object> bookingIdsSet) {
        this.bookingIdsSet = bookingIdsSet;
        Log.d("testpass1", "bookingIdsSet" + this.bookingIdsSet);
    }

    /**
     * Each call creates a fresh set. Within one call, keys accumulate across callbacks, so a
     * booking removed remotely stays in the set until the method is called again.
     */
    private void getBookingIdsList() {
        Log.d("test789", "inside method");
        bookingIdsSet = new HashSet<>();
        Firebase.setAndroidContext(getApplicationContext());
        Firebase bookedRidesFirebase = new Firebase(getString(R.string.base_url) + "/customers/" + evteZoApplication.getCustomerId() + "/bookingIdList");

        bookedRidesFirebase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot eachRide : dataSnapshot.getChildren()) {
                    // Stores each child's key (the booking id), not its value.
                    bookingIdsSet.add(eachRide.getKey());
                    Log.d("test7891", "eachRide : " + eachRide.getKey());
                }
                Log.d("bookingIdsSet", "bookingIdsSet: " + bookingIdsSet);
                // Passes the same set instance, so the field keeps the same reference and the call
                // only logs it.
                setBookingIdsSet(bookingIdsSet);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    private void initView() {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        if (toolBar != null) {
            setSupportActionBar(toolBar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setTitle("My Rides");
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_rides;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = false;
        // Compares against the app's own R.id.home resource rather than android.R.id.home.
        if (item.getItemId() == R.id.home) {
            onBackPressed();
            returnVal = true;
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    /**
     * Map keys are expected to run 0..n-1, because rows look rides up by position. For example,
     * keys {0, 1} give two filled rows, while keys {0, 2} give a count of 2 but a null lookup for
     * row 1.
     */
    public void setRideData(HashMap<Integer, Object> rideDetails) {
        rideDataDetails = rideDetails;
        Log.d("test789", "setData " + rideDataDetails);
        ridesListView = (ListView) findViewById(R.id.rides_listview);
        ridesListView.setAdapter(new FreeRidesAdapter(RidesActivity.this, rideDetails));
    }

    /**
     * Row count comes from the map passed to the constructor; row contents come from the
     * activity's rideDetails field.
     */
    public class FreeRidesAdapter extends BaseAdapter {

        public HashMap ridedetailstemp = new HashMap();

        public FreeRidesAdapter(RidesActivity ridesActivity, HashMap<Integer, Object> rideDetails) {
            Log.d("test27", "rideDetails--->" + rideDetails);
            this.ridedetailstemp = rideDetails;
        }

        @Override
        public int getCount() {
            return ridedetailstemp.size();
        }

        @Override
        public Object getItem(int position) {
            // Reads the activity's rideDetails field, not ridedetailstemp.
            return rideDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d("test12345", ridedetailstemp + "--->size789--->" + ridedetailstemp.size());
            // Inflates a row only when no recycled view is offered; otherwise the old row is
            // reused.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.free_rides_list_view_item, null);
            }
            // Must run before the setText calls below, since these point the shared TextView
            // fields at this row's views.
            getWidgetsAndTheirData(convertView);

            // Each value must be a HashMap<String, Object> with non-null cabId, charge, driverId,
            // routeId, time, available_seats and source entries, or toString throws.
            HashMap<String, Object> rideDetailsObject = (HashMap<String, Object>) rideDetails.get(position);
            Log.d("test789", "rideDetailsObject12345 : " + rideDetailsObject);
            // When no ride exists for this position, the row keeps whatever text it had, which for
            // a recycled view is the previous ride's data.
            if (rideDetailsObject != null) {
                String cabId;
                String charge;
                String driverId;
                Log.d("testqwert", "rideDetailsObject12345 : " + rideDetailsObject);
                String rideTime;
                cabId = rideDetailsObject.get("cabId").toString();
                charge = rideDetailsObject.get("charge").toString();
                driverId = rideDetailsObject.get("driverId").toString();
                routeId = rideDetailsObject.get("routeId").toString();
                rideTime = rideDetailsObject.get("time").toString();
                String availableSeats = rideDetailsObject.get("available_seats").toString();
                String source = rideDetailsObject.get("source").toString();

                rideStartingTime.setText(":  " + rideTime);
                // Hyphens become spaces for display, so a route id such as "north-loop" shows as
                // "north loop".
                routeName.setText(":   " + routeId.replace("-"," "));
                startsAtPlace.setText(":   " + source);
                vacanciesAvailable.setText(":   " + availableSeats);
        }
            return convertView;
        }
    }

    /**
     * Assigns activity-level fields rather than per-row holders, so the four fields always refer
     * to the last row passed in.
     */
    private void getWidgetsAndTheirData(View convertView) {
        routeName = (TextView)convertView.findViewById(R.id.route_name);
        rideStartingTime = (TextView)convertView.findViewById(R.id.ride_starting_time);
        startsAtPlace = (TextView)convertView.findViewById(R.id.ride_starts_at);
        vacanciesAvailable = (TextView)convertView.findViewById(R.id.vacancies_available);
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    /**
     * getCount reports a single page, so only TITLES[0] is ever requested as a title.
     */
    private class RidesPagerAdapter extends FragmentPagerAdapter {

        private final String[] TITLES = {"FREE RIDES", "MY RIDES", " DAILY RIDES "};
        public final HashSet<Object> bookingIdsSet;

        public RidesPagerAdapter(FragmentManager sfm , HashSet<Object> bookingIdsSet) {
            super(sfm);
            this.bookingIdsSet =  bookingIdsSet;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Fragment getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
}
