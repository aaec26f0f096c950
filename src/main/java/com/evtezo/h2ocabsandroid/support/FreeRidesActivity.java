/*
 * Lists zero-charge rides from the Firebase "/rides" node and lets the customer claim a seat on
 * one. A live listener rebuilds a position-keyed map of ride fields, and the inner adapter reads
 * that map to draw each row. A claim click checks a time window and opens a dialog whose pickup
 * and drop spinners are filled from Firebase. Confirming decrements the ride's seats, pushes a
 * booking record, writes the booking id to the customer and driver nodes, and opens TripsActivity.
 * The steps share state through activity fields: the selected position, the spinner texts and the
 * booking id.
 */
package com.evtezo.h2ocabsandroid.support;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.evtezo.h2ocabsandroid.R;
import com.evtezo.h2ocabsandroid.activities.BaseActivity;
import com.evtezo.h2ocabsandroid.activities.EvteZoApplication;
import com.evtezo.h2ocabsandroid.activities.TripsActivity;
import com.evtezo.h2ocabsandroid.models.BookingRidesDetails;
import com.evtezo.h2ocabsandroid.models.Rides;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as its own click, item-click and spinner-selection listener, so onClick and
 * onItemSelected tell their sources apart by view id.
 */
public class FreeRidesActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener ,View.OnClickListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Maps a list position (0, 1, 2… in the order free rides appear in the snapshot) to a map of
     * that ride's string fields.
     */
    public HashMap<Integer, Object> rideDetails = new HashMap<>();
    /**
     * Set by setRideData to the same map object as rideDetails, so both names read the same
     * entries.
     */
    public HashMap<Integer, Object> rideDataDetails = new HashMap<>();
    private ListView freeRidesListView;
    private TextView noFreeRidesMessage;
    private EvteZoApplication evteZoApplication;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Set once any free ride is seen and cleared only in onDestroy, so a later empty snapshot does
     * not show the empty message again.
     */
    private boolean hasFreeRides;
    private LinearLayout progressBar;
    private TextView vacanciesAvailable;
    private TextView startsAtPlace;
    private TextView rideStartingTime;
    private TextView routeName;
    ArrayList customersList = new ArrayList();
    ArrayList bookingIdList = new ArrayList();
    private long rideBookingTime;

    private String routeId;
    public String pickUpPointText;
    private String dropPointText;
    private TextView claimRide;
    private Toolbar toolBar;
    private String routeNameText;
    private String startsAtPlaceText;
    private String rideStartingTimeText;
    private String vacanciesAvailableText;
    private View view;
    private int count=0;
    public String bookingId;
    private Dialog dialog;
    /**
     * Position of the ride whose dialog is open; the confirm step and bookingRide read it instead
     * of a parameter.
     */
    private int selectedItemPosition;
    private TextView conformBooking;
    /**
     * Filled by getLatLongFromAddress; it is 0 when the pickup point cannot be geocoded.
     */
    public double tempPickUpPointLong;
    public double tempPickUpPointLat;
    /**
     * Gets one entry each time the adapter binds a row.
     */
    private LinkedList<Boolean> positionWiseClickable;
    private long bookingEndTime;
    private long currentTime;
    private boolean firstTimeClaim=false;
    /**
     * Kept so onDestroy can detach ridesListener from the same reference.
     */
    private Firebase ridesFirebase;
    private ValueEventListener ridesListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        Log.d("test789","oncreate : ");


        noFreeRidesMessage = (TextView) findViewById(R.id.no_free_rides_message);
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        evteZoApplication = (EvteZoApplication)getApplication();
        Firebase.setAndroidContext(getApplicationContext());

//To get the offer rides
        Firebase.setAndroidContext(getApplicationContext());
        // Registers a persistent listener, so every later change under "/rides" reruns
        // onDataChange, including this activity's own seat decrement.
        ridesFirebase = new Firebase(getString(R.string.base_url) + "/rides");
        ridesListener = ridesFirebase.addValueEventListener(new ValueEventListener() {


            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Counts only rides that pass the free filter, so keys stay contiguous from 0 and
                // match adapter positions. It restarts at 0 for each snapshot, so new entries
                // overwrite the old ones by position.
                int i = 0 ;
                for(DataSnapshot eachRide : dataSnapshot.getChildren()){

                    Log.d("test789", "eachRide : "+eachRide);

                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown fields in a ride node are ignored instead of failing the conversion
                    // to Rides.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Rides ride = objectMapper.convertValue(eachRide.getValue(), Rides.class);
                    Log.d("test789", "eachRide value : "+eachRide.getValue());
                    Map<String, Object> eachRideDetails = new LinkedHashMap<String, Object>();
                    Log.d("test789", "ride : "+ride);

                    //only rides without a charge are listed
                    if(ride != null){
                        if(ride.getCharge() == 0){
                            hasFreeRides = true;
                            eachRideDetails.put("rideId",eachRide.getKey());
                            eachRideDetails.put("cabId",ride.getCabId().trim());
                            eachRideDetails.put("charge",ride.getCharge().toString().trim());
                            eachRideDetails.put("driverId",ride.getDriverId().trim());
                            eachRideDetails.put("routeId",ride.getRouteId().trim());
                            eachRideDetails.put("time",ride.getRide_time().trim());
                            if(ride.getSource()!=null&&ride.getAvailable_seats()!=null) {
                                eachRideDetails.put("source", ride.getSource().trim());
                                eachRideDetails.put("available_seats", ride.getAvailable_seats().trim());
                            } else {
                                // a ride without them is listed with no seats to claim
                                eachRideDetails.put("source", "");
                                // A seat count of "0" makes checkAvailableSeats answer "No
                                // available seats" for such a ride.
                                eachRideDetails.put("available_seats", "0");
                            }

                            Log.d("test789", "eachRideDetails : "+eachRideDetails);
                            rideDetails.put(i++,eachRideDetails);

                        }
                    }
                }
               // When rides exist, the progress bar is hidden later by the adapter's getView
               // instead.
               if(!hasFreeRides){
                  progressBar.setVisibility(View.GONE);
                  noFreeRidesMessage.setVisibility(View.VISIBLE);
              }

                // Runs even with no free rides, so a new adapter is installed on every snapshot.
                setRideData(rideDetails);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // A cancelled read hides the spinner and shows the Firebase error text; the
                // empty-list message is not shown.
                progressBar.setVisibility(View.GONE);
                showToastMessage(firebaseError.getMessage());
            }
        });

        positionWiseClickable = new LinkedList<>();
    }
    /**
     * Only configures the toolbar when the layout contains one; the title is set on the toolbar
     * itself because the action bar title is hidden.
     */
    private void initView() {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        if (toolBar != null) {
            setSupportActionBar(toolBar);
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setTitle("Free Rides");
        }
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_rides;
    }

    public static interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so the options menu holds no items.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean status = false;
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            status = true;
        } else {
            status = super.onOptionsItemSelected(item);
        }
        return status;
    }
    //add the booking id to the driver's booking list
    private void  setBookingIdsToDriver(HashMap selectedRide ){

        // Must run after setBookingId, since the child key and value are both the current
        // bookingId. updateChildren merges, so the driver's earlier booking ids stay in place.
        Firebase bookingIdsRef = new Firebase(getString(R.string.base_url) + "/drivers/" + selectedRide.get("driverId")+"/bookingIdList");
        Map<String, Object> bookingIdMap = new HashMap<String, Object>();
        bookingIdMap.put(bookingId, bookingId);
        bookingIdsRef.updateChildren(bookingIdMap);
    }
    /**
     * Sets up the list view based on the data from the booking details.
     *
     * @param rideDetails = details of rides packed into an hashtable
     */
    public void setRideData(HashMap<Integer, Object> rideDetails) {
        // Keeps the map so the dialog and confirm steps can look up a ride by list position.
        this.rideDataDetails = rideDetails;
        Log.d("test789","setData "+ rideDataDetails );
        freeRidesListView = (ListView)findViewById(R.id.rides_listview);
        freeRidesListView.setAdapter(new FreeRidesAdapter(this,rideDetails));

    }


   @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
    }


    /**
     * Listens on the current customer's bookingIdList and gathers its keys into a list local to
     * each callback.
     */
    private void getBookindRideData(int position, long timeStamp){

            Firebase.setAndroidContext(evteZoApplication.getApplicationContext());
            final Firebase bookingFirebase = new Firebase(evteZoApplication.getString(R.string.base_url)+"/customers/"+evteZoApplication.getCustomerId()+"/bookingIdList");
            bookingFirebase.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    ArrayList list = new ArrayList();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        String bookingKey = String.valueOf(postSnapshot.getKey());
                        list.add(bookingKey);
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });



    }

    /**
     * Records the position for the confirm step and builds the dialog. The spinners are filled
     * asynchronously from the ride's routeId, and the confirm button routes back to onClick.
     */
    private void claimFreeRide(final int position, long timeStamp){

        selectedItemPosition = position;
        dialog = new Dialog(FreeRidesActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rides_item_dialog_view);
        dialog.setCancelable(true);
        final Spinner pickUpPointSpinner = (Spinner) dialog.findViewById(R.id.pick_up_point_spinner);
        final Spinner dropPointSpinner = (Spinner) dialog.findViewById(R.id.drop_point_spinner);
        conformBooking = (TextView) dialog.findViewById(R.id.conform_booking);
        conformBooking.setOnClickListener(this);

        final HashMap selectedRide = (HashMap) rideDataDetails.get(position);
        Log.d("test098","object : "+selectedRide);

        // Pickup and drop lists are both read from nodes keyed by the same routeId.
        getSpinnerData("/pickup_points",selectedRide.get("routeId").toString(),pickUpPointSpinner);
          getSpinnerData("/drop_points",selectedRide.get("routeId").toString(),dropPointSpinner);

        dialog.show();

    }


    /**
     * Parses a local-time "yyyy-MM-dd HH:mm" string into epoch milliseconds. Single-digit parts
     * such as "9:5" are accepted, which the adapter's unpadded strings rely on.
     */
    public long convertDateToFullTimestamp(String stringDate){

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = formatter.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println("Today is " +date.getTime());
        return date.getTime();
    }


    /**
     * Reads points/routeId once and uses each child key as a spinner item. An empty routeId skips
     * the read, leaving the spinner without an adapter.
     */
    private void getSpinnerData(String points,String routeId,final Spinner spinner){
        if(!TextUtils.isEmpty(routeId)) {
            Firebase.setAndroidContext(getApplicationContext());

            Firebase ref = new Firebase(getString(R.string.base_url) + points+"/"+routeId);


            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                // Each call creates its own listener, so each spinner gets a fresh list.
                ArrayList<String> list = new ArrayList<String>();



                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        list.add(postSnapshot.getKey());
                    }

                    Log.d("test987","pickUpPointsObject--->"+snapshot.getValue());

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
     * Points the activity's row view fields at this row's views, so they always refer to the most
     * recently bound row. The position tag is what onClick uses to find the ride.
     */
    private void getWidgetsAndTheirData(View convertView, int position) {
        routeName = (TextView) convertView.findViewById(R.id.route_name);
         rideStartingTime =(TextView) convertView.findViewById(R.id.ride_starting_time);
        vacanciesAvailable =(TextView) convertView.findViewById(R.id.vacancies_available);
        claimRide = (TextView) convertView.findViewById(R.id.claim_ride);

        // Recycled rows get their tag overwritten on each bind, so a click always resolves to the
        // position currently shown.
        claimRide.setTag(position);
        claimRide.setOnClickListener(this);



        routeNameText =routeName.getText().toString();
        rideStartingTimeText =rideStartingTime.getText().toString();

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.pick_up_point_spinner:
                pickUpPointText = parent.getItemAtPosition(position).toString();
                break;
            case R.id.drop_point_spinner:
                dropPointText = parent.getItemAtPosition(position).toString();
                break;
            default:
                break;
        }



    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }



    @Override
    public void onClick(View v) {

       switch (v.getId())
       {
           case R.id.claim_ride:

               Log.d("positionWiseClickable", "positionWiseClickable"+positionWiseClickable);


                   Long currentTime = new Date().getTime();



                 // The ride time is expected as hour, colon, two-digit minutes, then an am/pm
                 // suffix, such as "7:30pm".
                 String time =(String) ((HashMap) rideDetails.get((Integer)v.getTag())).get("time");
                 Log.d("test111", "time:" + time);


                 String[] split = time.split(":");
                 // Converts to 24-hour form. "7:30pm" gives 7 % 12 = 7, plus 12 for a non-am
                 // suffix, which is 19. "12:15am" gives 0, and "12:00pm" gives 0 + 12 = 12.
                 Integer hour = Integer.valueOf(split[0]) % 12;
                 Integer minutes = Integer.valueOf(split[1].substring(0,2));

                   if(!split[1].substring(2).equalsIgnoreCase("am")){
                           hour = hour+12;
                   }
                  // Rebuilt only for the log line below; the Date setters use hour and minutes
                  // directly.
                  time = " "+hour+":" +minutes;

                   Log.d("test111", "time:" + time);

                   // Uses today's date in local time, so the window is always computed for the
                   // current day.
                   Date date = new Date();
                   date.setHours(hour);
                   date.setMinutes(minutes);
                   date.setSeconds(0);
                   Long rideStartTime = date.getTime();

                   // Reuses the same Date object, moved to 16:00 today, as the moment booking
                   // opens.
                   date.setHours(16);
                   date.setMinutes(0);
                   date.setSeconds(0);
                   Long bookingStartTime = date.getTime();

                   //booking closes half an hour before the ride starts
                   rideStartTime = rideStartTime - 1800000;



                   Log.d("test111", "bookingStartTime:" +bookingStartTime);
                   Log.d("test111", "rideStartTime:" +rideStartTime);


                   // Example: for "7:30pm", claims are accepted from 16:00 until 19:00; before
                   // 16:00 the opening time is shown, and after 19:00 booking is closed.
                   if(currentTime < bookingStartTime) {
                       showToastMessage("Free Ride booking starts at 4:00 PM");
                   }else if(currentTime>rideStartTime){
                       showToastMessage("Booking closed for this Ride");

                   }else {


                       claimFreeRide((int) v.getTag(), rideBookingTime);
                   }
               break;
           // The dialog is dismissed before the seat check, so every outcome is reported by toast.
           case R.id.conform_booking:
               dialog.dismiss();
               checkAvailableSeats(selectedItemPosition);
               Log.d("test456", "conform booking--->");
               break;
       }

    }

    /**
     * Reads the ride at selectedItemPosition. The seat count comes from the cached snapshot
     * string, not a fresh read. A claim goes ahead only when seats are non-zero and the
     * "hasFreeRide" preference is false.
     */
    private void checkAvailableSeats(int position){

        final HashMap selectedRide = (HashMap) rideDataDetails.get(selectedItemPosition);

        Log.d("test456", "conform_booking"+selectedItemPosition);
        Log.d("test456", "ride--->"+selectedRide);
        int seatsAvailable = Integer.parseInt(selectedRide.get("available_seats").toString());
        if(seatsAvailable != 0) {

            if(evteZoApplication.getSharedPreferences().getBoolean("hasFreeRide",false) == false ) {

                seatsAvailable = seatsAvailable - 1;

                // Writes the decremented count. This change also fires the "/rides" listener,
                // which rebuilds the list with the new count.
                availableSeatsFirebase = new Firebase(getString(R.string.base_url) + "/rides/" + selectedRide.get("rideId") + "/available_seats");
                availableSeatsFirebase.setValue(seatsAvailable);
                //set BookingRideData and driver data and customer data

                bookingRide(selectedRide);



                availableSeatsFirebase.addValueEventListener(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {


                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {

                    }
                });
            }
            else{
                showToastMessage("Your free ride has been claimed");
            }
        }
        else{
            showToastMessage("No available seats");
        }


    }
    /**
     * Runs only from bookingRide after the booking id is set. It writes the driver, route and
     * geocoded pickup coordinates as temp fields under the customer, then the booking id under the
     * customer and the driver.
     */
    private void setRideConformationData( HashMap selectedRide,String key ){


        Firebase customerRef = new Firebase(getString(R.string.base_url) + "/customers/" + evteZoApplication.getCustomerId()+"/");
        Log.d("test765" ,"booking id :"+ bookingId);
        if(bookingId !=  null) {

            customerRef.child("tempDriverId/").setValue(selectedRide.get("driverId"));
            customerRef.child("tempRouteId/").setValue(selectedRide.get("routeId"));
            // Must run before the two writes below, which read the fields it sets.
            getLatLongFromAddress(pickUpPointText);
            customerRef.child("tempPickupPointLat/").setValue(tempPickUpPointLat);
            customerRef.child("tempPickupPointLong/").setValue(tempPickUpPointLong);
            customerRef.child("bookingIdList/"+bookingId+"/").setValue(bookingId);
            setBookingIdsToDriver(selectedRide);
             showToastMessage("You have claimed a free ride");
             // Opening TripsActivity is the last step of a successful claim.
             Intent intent = new Intent(FreeRidesActivity.this,
                     TripsActivity.class);
             startActivity(intent);

        }
        else{
             //restore the seat count
             availableSeatsFirebase = new Firebase(getString(R.string.base_url) + "/rides/" + selectedRide.get("rideId") + "/available_seats");
             // Writes back the count held in the cached ride map so the seat taken by the earlier
             // decrement is returned.
             availableSeatsFirebase.setValue(Integer.parseInt(selectedRide.get("available_seats").toString()));
              showToastMessage("Try Again");
        }



 }

  /**
   * push() creates a unique key locally. A single read at that empty location returns a snapshot
   * whose key is that id, and that key becomes the booking id.
   */
  private void bookingRide(final HashMap selectedRide){

      final Firebase bookingRef = new Firebase(getString(R.string.base_url) + "/booking_ride_details").push();
      bookingRef.addListenerForSingleValueEvent(new ValueEventListener() {

          @Override
          public void onDataChange(DataSnapshot dataSnapshot) {

              // Must come before setRideConformationData, which checks bookingId for null.
              setBookingId(dataSnapshot.getKey());
              setRideConformationData(selectedRide,dataSnapshot.getKey());
              Log.d("test765","key"+ dataSnapshot.getKey());
              final BookingRidesDetails bookingRidesDetails = new BookingRidesDetails();
              Log.d("test456", "ride123--->" );
              bookingRidesDetails.setRideId(selectedRide.get("rideId").toString());
              bookingRidesDetails.setCustomerId(evteZoApplication.getCustomerId());
              bookingRidesDetails.setPickUpPoint(pickUpPointText);
              bookingRidesDetails.setDropPoint(dropPointText);
              bookingRidesDetails.setDriverId(selectedRide.get("driverId").toString());
              bookingRidesDetails.setRide_type("free");
              // Reads the ride time through selectedItemPosition again rather than from
              // selectedRide.
              HashMap rideDataDetailsTemp = (HashMap) rideDataDetails.get(selectedItemPosition);
              Log.d("test2718", "rideDataDetailsTemp123" +rideDataDetailsTemp);
              bookingRidesDetails.setRide_time(rideDataDetailsTemp.get("time").toString());
              // Formats now as "dd-MM-yyyy" and parses it back, which gives local midnight of
              // today; a claim at 15:42 stores that day's 00:00.
              bookingRidesDetails.setDate(convertDateToTimestamp(convertTimestampToDate(new Date().getTime())));

              bookingRef.setValue(bookingRidesDetails);

      }
          @Override
          public void onCancelled(FirebaseError firebaseError) {

          }
      });




  }

    /**
     * Holds the reference to the ride's seat-count node, shared by checkAvailableSeats and
     * setRideConformationData.
     */
    private Firebase availableSeatsFirebase;
    public String convertDateToString(Date date){
        SimpleDateFormat formatDateJava = new SimpleDateFormat("dd-MM-yyyy");
        String dateToString =formatDateJava.format(date);
        return  dateToString;
    }

    /**
     * Parsing a day-only pattern yields midnight local time for that day.
     */
    public long convertDateToTimestamp(String stringDate){
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        try {
            date = formatter.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println("Today is " +date.getTime());
        return date.getTime();
    }

  // timestamp to date
   public String convertTimestampToDate(long time){
       // Interprets the timestamp in the device's default time zone; only day, month and year are
       // kept.
       Calendar cal = Calendar.getInstance(Locale.ENGLISH);
       cal.setTimeInMillis(time);
       String date = DateFormat.format("dd-MM-yyyy", cal).toString();
       return date;
   }

    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }

    /**
     * bookingId is later read by setRideConformationData and setBookingIdsToDriver.
     */
    public void setBookingId(String  key){
        bookingId=key;
    }

    public void setCount(int count){
        this.count=count;
    }

    private void setSpinner(ArrayList arrayList, Spinner spinner) {
        Log.d("test1234","spinner is "+spinner);
        // The same layout is used for the closed spinner and its dropdown rows, and the activity
        // receives selections through onItemSelected.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown, arrayList);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void showToastMessage(String message) {
        // Replaces the base toast with a custom layout, centred vertically, for a short duration.
        View layout = getLayoutInflater().inflate(R.layout.toast_message_layout, null);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Asks for up to five matches and uses the first. An IOException leaves the list empty, so
     * get(0) throws; that, or a null address, lands in the outer catch, which sets both
     * coordinates to 0 and shows a toast.
     */
    public void getLatLongFromAddress(String strAddress) {
        Geocoder coder = new Geocoder(getApplicationContext());
        List<Address> address = new ArrayList<>();
        try {
            try {
                address = coder.getFromLocationName(strAddress, 5);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (address != null) {
                Address location = address.get(0);
                tempPickUpPointLat = location.getLatitude();
                tempPickUpPointLong = location.getLongitude();
            }
        } catch (Exception e) {
            tempPickUpPointLat = 0;
            tempPickUpPointLong = 0;
            showToastMessage("Pickup point location not found");
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener stops later "/rides" changes from rebuilding the list of a
        // destroyed activity. Clearing hasFreeRides lets the next instance start clean.
        ridesFirebase.removeEventListener(ridesListener);
        hasFreeRides = false;
        super.onDestroy();
    }

/**
 * A non-static inner class that reads the activity's maps and row view fields directly. The map
 * passed to its constructor is kept only for logging.
 */
public class FreeRidesAdapter extends BaseAdapter {
    private long currentTime;
    private long rideBookingTime;

    public HashMap ridedetailstemp= new HashMap();
    public FreeRidesAdapter(FreeRidesActivity freeRidesActivity, HashMap<Integer, Object> rideDetails) {

        ridedetailstemp = rideDetails;
    }

    @Override
    public int getCount() {
        // The count comes from the activity's rideDetails, which is the same map that getItem and
        // getView read through rideDataDetails.
        return rideDetails.size();
    }

    @Override
    public Object getItem(int i) {

        return rideDataDetails.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Hiding the progress bar here ties its removal to the first row being drawn.
        progressBar.setVisibility(View.GONE);
        Log.d("test12345",ridedetailstemp+"--->size789--->" + ridedetailstemp.size());
        if (convertView == null) {

            //Inflating layout
            LayoutInflater mInflater =
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflates only when there is no recycled row; recycled rows are rebound below.
            convertView = mInflater.inflate(R.layout.free_rides_list_view_item, null);


        }

        // Must run before the setText calls below, because it points the activity's view fields at
        // this row.
        getWidgetsAndTheirData(convertView,position);
        HashMap<String, Object> rideDetailsObject = (HashMap) rideDataDetails.get(position);
        Log.d("test789","rideDetailsObject12345 : "+rideDetailsObject);

        if(rideDetailsObject != null){

            Log.d("testqwert","rideDetailsObject12345 : "+rideDetailsObject);
            String cabId = rideDetailsObject.get("cabId").toString();
            String charge = rideDetailsObject.get("charge").toString();
            String driverId = rideDetailsObject.get("driverId").toString();
            // Also overwrites the activity's routeId field with this row's route.
            routeId = rideDetailsObject.get("routeId").toString();
            String time = rideDetailsObject.get("time").toString().trim();

            String availableSeats = rideDetailsObject.get("available_seats").toString();
            String source = rideDetailsObject.get("source").toString();



            rideStartingTime.setText(":   "+time);
            // Spaces out the hyphens for display, so "A-B" shows as "A - B".
            routeName.setText(":   " + routeId.replace("-"," - "));
            vacanciesAvailable.setText(":   " + availableSeats);
            String[] retrievedTimeArray = time.split(":");
            Log.d("testtime","retrieved-hours"+ retrievedTimeArray[0]);
            Log.d("testtime","retrieved-minutes"+ retrievedTimeArray[1].substring(0,2));

            /**
             * to get the current date time
             */
            Log.d("testtime1", "current date time" +Calendar.getInstance().get(Calendar.YEAR)+"-"+ (new Date().getMonth() + 1)+"-"+ new Date().getDate() + " "+ new Date().getHours()+":"+ new Date().getMinutes());

            /**
             * this is made with format year-month-date hours:minutes
             */
            Log.d("testtime2", "retrieved date time" +Calendar.getInstance().get(Calendar.YEAR)+"-"+ (new Date().getMonth() + 1)+"-"+ new Date().getDate() + " "+ retrievedTimeArray[0]+":"+ retrievedTimeArray[1].substring(0,2));
            // Builds now, truncated to the minute, as a string for convertDateToFullTimestamp.
            // Date months start at 0, hence the +1.
            long currentDateTime = convertDateToFullTimestamp(Calendar.getInstance().get(Calendar.YEAR)+"-"+ (new Date().getMonth() + 1)+"-"+ new Date().getDate() + " "+ new Date().getHours()+":"+ new Date().getMinutes());
            long rideElapsedDateTime = 0;
            // Same 12-to-24-hour rule as the claim check: "9:45am" becomes 9:45, "9:45pm" becomes
            // 21:45 and "12:10am" becomes 0:10.
            if(retrievedTimeArray[1].contains("am")){
                rideElapsedDateTime = convertDateToFullTimestamp(Calendar.getInstance().get(Calendar.YEAR)+"-"+ (new Date().getMonth() + 1)+"-"+ new Date().getDate() + " "+ Integer.parseInt(retrievedTimeArray[0]) % 12+":"+ retrievedTimeArray[1].substring(0,2));

            }else {
                rideElapsedDateTime = convertDateToFullTimestamp(Calendar.getInstance().get(Calendar.YEAR) + "-" + (new Date().getMonth() + 1) + "-" + new Date().getDate() + " " + (Integer.parseInt(retrievedTimeArray[0]) % 12 + 12) + ":" + retrievedTimeArray[1].substring(0, 2));
                }
                Log.d("rideElapsedDateTime", "rideElapsedDateTime" + rideElapsedDateTime);

                // Moves the ride time earlier by 2,300,000 ms, about 38 minutes 20 seconds, to
                // mark where the row stops being clickable.
                rideElapsedDateTime = rideElapsedDateTime-2300000;

                Log.d("rideElapsedDateTime", "rideElapsedDateTime" + rideElapsedDateTime);
                Log.d("rideElapsedDateTime", "currentDateTime" + currentDateTime);
                // Each bind appends one entry, including rebinds when a row scrolls back, so the
                // list's indexes do not follow row positions.
                if(currentDateTime>=rideElapsedDateTime) {

                    positionWiseClickable.add(false);
                }
                else{
                    positionWiseClickable.add(true);
                }

            }



        return convertView;
    }

}}
