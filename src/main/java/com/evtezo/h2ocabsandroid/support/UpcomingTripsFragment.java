/*
 * Shows the signed-in customer's upcoming booked rides in a list read from Firebase, or a monthly
 * subscription prompt when the customer has no bookings. The first onCreateView attaches a lasting
 * listener on the customer's booking id list. Every change to that list rebuilds the id
 * collections and calls loadBookingRideDetails, which starts one single read per id into shared
 * lists and counts the answers. When the count reaches the number of ids, it sorts the rides and
 * builds a RidesAdapter. The adapter keeps rides dated today or later, and each row's button
 * either marks the booking inactive and reloads, or opens driver tracking. onDestroy detaches the
 * listener.
 */
package com.evtezo.h2ocabsandroid.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.evtezo.h2ocabsandroid.R;
import com.evtezo.h2ocabsandroid.activities.BookingMonthlySubscriptionActivity;
import com.evtezo.h2ocabsandroid.activities.EvteZoApplication;
import com.evtezo.h2ocabsandroid.activities.MainActivity;
import com.evtezo.h2ocabsandroid.models.BookingRidesDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Besides being the page, the fragment is the click listener for the monthly subscription button,
 * wired in onCreateView.
 */
public class UpcomingTripsFragment extends Fragment implements View.OnClickListener{

    /**
     * Copied from the "tabSelected" argument in onCreate.
     */
    private int tabSelected;
    private ArrayList<String> tripDates;

    private Activity mActivity;
    public int selectedPosition;
    private ListView previousTripsListView;

    /**
     * Both arrays are filled from string array resources in onCreate.
     */
    private String[] weekDays;
    private String[] months;

    private LinearLayout progressBarLayout;

    private Dialog dialog;
    private EvteZoApplication evteZoApplication;

    /**
     * Snapshot keys of the bookings that deserialized to a non-null object, in the order their
     * reads answered. Each reload replaces this list and bookingRideDetails with new objects.
     */
    public ArrayList<String> bookingRideDetailsKeys;
    /**
     * Copies of each loaded booking, each carrying its snapshot key as bookingDetailsId. Once
     * every read has answered, this list is sorted in place with CustomSort, so its order no
     * longer matches bookingRideDetailsKeys.
     */
    public ArrayList<BookingRidesDetails> bookingRideDetails;

    private ArrayList<String> bookingRideDetailsIds;
    /**
     * Maps each snapshot key to the object Jackson produced, not to the copy stored in
     * bookingRideDetails.
     */
    private HashMap<String,BookingRidesDetails> bookingRideDetailsMap;

    private TextView bookMonthlySubscriptionButton;

    private LinearLayout monthlyBookingLayout;

    private ListView ridesListview;

    private RidesAdapter ridesAdapter;

    /**
     * Holds Object because each child's getValue() is untyped, so a booking id may arrive as a
     * String or another value type.
     */
    public HashSet<Object> bookingIdsSet;

    /**
     * Built from bookingIdsSet, so its order follows HashSet iteration, not the order of the
     * children in the database.
     */
    public ArrayList<String> bookingIdsList;

    public HashSet<Object> cancelledTripsSet;

    private int monthNumber;
    private String startTime;
    private String endTime;
    private String tripDateToCancel;
    private String selectedMeridian;

    /**
     * Returns the list object itself. Each reload assigns a new list, so a caller holding an
     * earlier one does not see later loads.
     */
    public ArrayList<BookingRidesDetails> getBookingRideDetails() {
        return bookingRideDetails;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param tabSelected the selected tab.
     * @return A new instance of fragment UpcomingTripsFragment.
     */
    public static UpcomingTripsFragment newInstance(int tabSelected) {
        // The tab index travels in the arguments Bundle under "tabSelected", which is where
        // onCreate reads it back.
        UpcomingTripsFragment fragment = new UpcomingTripsFragment();
        Bundle args = new Bundle();
        args.putInt("tabSelected", tabSelected);
        fragment.setArguments(args);
        return fragment;
    }
    public UpcomingTripsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object supplies string resources, the customer id and shared
        // preferences. This cast needs the fragment to be attached, which holds during onCreate.
        evteZoApplication = (EvteZoApplication) getActivity().getApplication();
        if (getArguments() != null) {
            tabSelected = getArguments().getInt("tabSelected");
            Log.d("testcal", "tripDates" + tripDates + "tabSelected" + tabSelected);
        }
        // The Firebase client needs an Android context before references are built. The code
        // repeats this call before creating references elsewhere.
        Firebase.setAndroidContext(evteZoApplication.getApplicationContext());
        weekDays = evteZoApplication.getResources().getStringArray(R.array.week_days);
        months = evteZoApplication.getResources().getStringArray(R.array.months);
    }

    /**
     * Caching the inflated view makes a repeated onCreateView return the same hierarchy instead of
     * inflating again and attaching a second booking id listener.
     */
    private View view;
    /**
     * The reference and its listener are kept together so that onDestroy can detach exactly this
     * listener.
     */
    private Firebase bookingIdsFirebase;
    private ValueEventListener bookingIdsListener;
    /**
     * Counts the booking reads that have answered during the current load. loadBookingRideDetails
     * resets it to 0, and the adapter is built when it equals the number of ids.
     */
    private int bookingsLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(view==null){
            // Only the first call inflates, starts the listener and looks up the views. Later
            // calls skip all of it, so getBookingIdsList runs once per fragment instance.
            view = inflater.inflate(R.layout.fragment_trips, container, false);
            // The listener's callbacks use monthlyBookingLayout, ridesListview and
            // progressBarLayout. Those callbacks arrive asynchronously, after the lines below have
            // assigned these fields.
            getBookingIdsList();

            monthlyBookingLayout = (LinearLayout) view.findViewById(R.id.monthly_booking_layout);
            progressBarLayout = (LinearLayout) view.findViewById(R.id.progress_bar);
            bookMonthlySubscriptionButton = (TextView) view.findViewById(R.id.book_monthly_subscription_button);
            bookMonthlySubscriptionButton.setOnClickListener(this);
            ridesListview = (ListView) view.findViewById(R.id.rides_listview);
        }
        // Shown on every call; it is hidden again once the list is built or by the empty-list
        // branch of loadBookingRideDetails.
        progressBarLayout.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // The reference exists only if onCreateView ran. Without this removal, the lasting
        // listener would keep firing loads into a destroyed fragment.
        if (bookingIdsFirebase != null) {
            bookingIdsFirebase.removeEventListener(bookingIdsListener);
        }
        super.onDestroy();
    }
    /**
     * Listens, without stopping, on the customer's bookingIdList node, whose path is built from
     * the base_url string resource and the customer id. The first read and every later change both
     * rerun the full ride load.
     */
    private void getBookingIdsList(){
        Log.d("test27","inside method");
        // The set is emptied on each callback, so removed ids leave it and repeated ids collapse
        // into one entry.
        bookingIdsSet = new HashSet<>();
        Firebase.setAndroidContext(evteZoApplication.getApplicationContext());
        bookingIdsFirebase = new Firebase(evteZoApplication.getString(R.string.base_url) +"/customers/"
                + evteZoApplication.getCustomerId() + "/bookingIdList");
        bookingIdsListener = bookingIdsFirebase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                bookingIdsSet.clear();
                // get all bookingIDs from firebase and add it to an arraylist. booking_ride_details
                for(DataSnapshot eachRide : dataSnapshot.getChildren()){
                    // The child's value, not its key, is what gets used as the booking id.
                    bookingIdsSet.add(eachRide.getValue());
                    Log.d("test27","eachRide : " + eachRide.getValue());
                }
                Log.d("test27","bookingIdsSet: " + bookingIdsSet);
                setBookingIdsSet(bookingIdsSet);

                // The raw ArrayList constructor copies the set's untyped values into a list
                // declared as String. The values are only concatenated into paths later, so a
                // numeric value such as 42 still gives ".../booking_ride_details/42".
                bookingIdsList = new ArrayList(bookingIdsSet);
                setBookingIdsList(bookingIdsList);
                Log.d("test27","bookingIdsList at last: " + bookingIdsList);
                // The id list must be filled before this call, because loadBookingRideDetails
                // branches on whether it is empty.
                loadBookingRideDetails();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // A failed or denied read hides the spinner and shows the Firebase error text
                // through the custom toast.
                progressBarLayout.setVisibility(View.GONE);
                showToastMessage(firebaseError.getMessage());
            }
        });

    }
    /**
     * Rebuilds the ride lists from scratch and reads each booking id once. With no ids it shows
     * the monthly subscription layout and hides the list and the progress bar.
     */
    public void loadBookingRideDetails(){

        Log.d("test27","inside method 1");
        Firebase.setAndroidContext(evteZoApplication.getApplicationContext());
            // New objects are made instead of clearing the old ones, so an adapter built by an
            // earlier load keeps the list it was given.
            bookingRideDetails = new ArrayList<BookingRidesDetails>();
            bookingRideDetailsKeys = new ArrayList<String>();
            bookingRideDetailsMap = new HashMap<String, BookingRidesDetails>();
            bookingsLoaded = 0;
            Log.d("test27", "bookingIdsList at begining: " + bookingIdsList);
            // The null check covers a call made before the first listener callback has filled the
            // list, since this method is public and the cancel flow also calls it.
            if(bookingIdsList != null && !bookingIdsList.isEmpty()) {
                monthlyBookingLayout.setVisibility(View.GONE);
                ridesListview.setVisibility(View.VISIBLE);


            for (int count = 0; count < bookingIdsList.size(); count++) {
                Log.d("test27", "dataSnapshot : " + bookingIdsList.get(count));
                // One reference per booking id, under booking_ride_details. Each gets a
                // single-value listener, which fires once and is not kept, so nothing needs
                // removing later.
                Firebase bookedRidesFirebase = new Firebase(evteZoApplication.getString(R.string.base_url) + "/booking_ride_details/" + bookingIdsList.get(count));
                bookedRidesFirebase.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.d("test27789", "dataSnapshot onDataChange: " + dataSnapshot);
                        ObjectMapper eachBookingRideDetailsMapper = new ObjectMapper();
                        // Turning off FAIL_ON_UNKNOWN_PROPERTIES lets nodes that carry fields
                        // BookingRidesDetails lacks still deserialize instead of throwing.
                        eachBookingRideDetailsMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // convertValue maps the untyped Map from getValue() onto the model. A node
                        // that does not exist yields a null value, Jackson returns null for it,
                        // and the booking is skipped but still counted below.
                        BookingRidesDetails eachBookingRideDetails = eachBookingRideDetailsMapper.convertValue(dataSnapshot.getValue(), BookingRidesDetails.class);
                        if (eachBookingRideDetails != null) {
                            bookingRideDetailsKeys.add(dataSnapshot.getKey());
                            // The copy takes each field plus the snapshot key as bookingDetailsId.
                            // The cancel button later builds the is_active path from that id.
                            BookingRidesDetails bookingRidesDetailsTemp = new BookingRidesDetails();
                            bookingRidesDetailsTemp.setDate(eachBookingRideDetails.getDate());
                            bookingRidesDetailsTemp.setRide_type(eachBookingRideDetails.getRide_type());
                            bookingRidesDetailsTemp.setCustomerId(eachBookingRideDetails.getCustomerId());
                            bookingRidesDetailsTemp.setDriverId(eachBookingRideDetails.getDriverId());
                            bookingRidesDetailsTemp.setDropPoint(eachBookingRideDetails.getDropPoint());
                            bookingRidesDetailsTemp.setIs_active(eachBookingRideDetails.getIs_active());
                            bookingRidesDetailsTemp.setPickUpPoint(eachBookingRideDetails.getPickUpPoint());
                            bookingRidesDetailsTemp.setRide_time(eachBookingRideDetails.getRide_time());
                            bookingRidesDetailsTemp.setRideId(eachBookingRideDetails.getRideId());
                            bookingRidesDetailsTemp.setBookingDetailsId(dataSnapshot.getKey());
                            bookingRideDetails.add(bookingRidesDetailsTemp);
                            bookingRideDetailsMap.put(dataSnapshot.getKey(), eachBookingRideDetails);

                            Log.d("test27789", "Today's date: " + convertDateToTimestamp(convertTimestampToDate((new Date()).getTime())));

                            // Formatting now as dd-MM-yyyy and parsing it back gives the start of
                            // today in the device time zone, for example 00:00 of the current day
                            // when run at 14:45. A ride whose type is "free" in any case and whose
                            // stored date equals exactly that instant sets hasFreeRide to true.
                            // The flag is never set to false in this file.
                            if (eachBookingRideDetails.getRide_type().equalsIgnoreCase("free") && Long.valueOf(convertDateToTimestamp(convertTimestampToDate((new Date()).getTime()))).equals(eachBookingRideDetails.getDate())) {
                                evteZoApplication.getSharedPreferences().edit().putBoolean("hasFreeRide", true).commit();
                            }
                        }
                        Log.d("test27", "bookingRideDetails : " + bookingRideDetails);
                        setBookingRideDetails(bookingRideDetails);
                        setBookingRideDetailsIds(bookingRideDetailsKeys);
                        setBookingRideDetailsMap(bookingRideDetailsMap);
                        // The adapter is built once every id's callback has fired, in whatever order
                        // they arrive, and then it sorts with CustomSort. An empty list has no row
                        // to hide the spinner.
                        if(++bookingsLoaded == bookingIdsList.size()) {
                            // Sorting after retrieving all the rides.
                            Collections.sort(bookingRideDetails,new CustomSort());
                            Log.d("test2718","Sorted Booking Ride Details : " + bookingRideDetails);
                            // The adapter receives the sorted ride list and the key list, which is
                            // still in arrival order. It then filters the rides by date itself.
                            ridesAdapter = new RidesAdapter(bookingRideDetails, bookingRideDetailsKeys);
                            ridesListview.setAdapter(ridesAdapter);
                            ridesAdapter.notifyDataSetChanged();
                            progressBarLayout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {

                    }
                });
            }

            Log.d("test27", "adapter set" + bookingRideDetails + bookingRideDetailsKeys);
        }else{
                monthlyBookingLayout.setVisibility(View.VISIBLE);
                ridesListview.setVisibility(View.GONE);
                progressBarLayout.setVisibility(View.GONE);
            }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The switch handles only the subscription button. The Intent uses the application
            // object as its Context, but the fragment's startActivity launches it.
            case R.id.book_monthly_subscription_button : Intent bookingIntent = new Intent(evteZoApplication, BookingMonthlySubscriptionActivity.class);
            startActivity(bookingIntent);
                break;
        }

    }


    /**
     * Inner adapter that reads the fragment's own fields, namely progressBarLayout, the
     * application object and ridesAdapter, and calls loadBookingRideDetails after a cancellation.
     * Its rows are built only from upcomingTrips.
     */
    private class RidesAdapter extends BaseAdapter{

        /**
         * These view fields are reassigned on every getView, so they always point at the views of
         * whichever row was bound last, not at a particular row.
         */
        private TextView rideDate;
        private TextView startsAtPlace;
        private TextView rideType;
        private  String startsAtPlaceText;

        private  TextView routeName;
        private  TextView cancelRide;
        private  String routeNameText;
        private  String cancelRideText;

        private  TextView rideStartingTime;
        private String rideStartingTimeText;

        private  TextView vacanciesAvailable;
        private String vacanciesAvailableText;

        private  ArrayList<BookingRidesDetails> rideDetails;

        /**
         * The constructor sets these to the lists it was given. They remain the same objects even
         * after the fragment reloads.
         */
        public ArrayList<String> bookingRideDetailsIds = null;
        public ArrayList<BookingRidesDetails> bookingRideDetails = null;

        private HashMap<Integer,String> buttonText = new HashMap<>();

        private ArrayList<String> upcomingTripsIds;

        private ArrayList<String> previousTripsIds;

        private ArrayList<BookingRidesDetails> upcomingTrips;

        private ArrayList<BookingRidesDetails> previousTrips;

        private LinkedList<Integer> upcomingTripsIndexes;

        private LinkedList<Integer> previousTripsIndexes;


        public RidesAdapter(UpcomingTripsFragment tripsFragment) {
        }

        public RidesAdapter(ArrayList<BookingRidesDetails> bookingRideDetails,ArrayList<String> bookingRideDetailsKeys) {
            this.bookingRideDetails = bookingRideDetails;
            this.bookingRideDetailsIds = bookingRideDetailsKeys;
            Log.d("test27","bookingRideDetails RidesAdapter: " + this.bookingRideDetails.size() + "<--->" + bookingRideDetailsIds.size());
            upcomingTrips = new ArrayList<BookingRidesDetails>();
            previousTrips = new ArrayList<BookingRidesDetails>();
            previousTripsIndexes = new LinkedList<Integer>();
            upcomingTripsIndexes = new LinkedList<Integer>();
            // keep only the rides dated today or later
            for(BookingRidesDetails rideDetailsTemp : bookingRideDetails){
                // Null entries and rides with no date are left out of the list entirely.
                if(rideDetailsTemp!=null && rideDetailsTemp.getDate()!=null) {
                    // Each ride's stored date is compared with today's start-of-day timestamp. A
                    // ride dated today stays in the list even if its time has already passed,
                    // while anything dated before today is dropped.
                    if (rideDetailsTemp.getDate() >= convertDateToTimestamp(convertTimestampToDate((new Date()).getTime()))) {
                        upcomingTrips.add(rideDetailsTemp);
                    }
                }
            }
        }

        /**
         * Positions index the filtered upcomingTrips list, not the full list handed to the
         * constructor.
         */
        public int getCount() {
            return upcomingTrips.size();
        }

        public Object getItem(int position) {
            return upcomingTrips.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View view, ViewGroup viewGroup) {

            // The spinner is hidden again on each row bind.
            progressBarLayout.setVisibility(View.GONE);

            Log.d("testtime", "current-hours" + (new Date()).getHours());
            Log.d("testtime", "current-minutes" + (new Date()).getMinutes());

            // ride_time is expected to look like "3:30 pm". Splitting on ":" gives "3" and "30
            // pm", and the first two characters of the second part give the minutes "30". A value
            // with no colon or fewer than two characters after it would throw here.
            String retrievedTime = String.valueOf(upcomingTrips.get(position).getRide_time()).trim();
           String[] retrievedTimeArray = retrievedTime.split(":");

            Log.d("testtime", "retrieved-hours" + retrievedTimeArray[0]);
            Log.d("testtime", "retrieved-minutes" + retrievedTimeArray[1].substring(0,2));

            Log.d("testtime", "retrieved-minutes" + retrievedTimeArray[1].substring(0,2));

            Date currentDate = new Date();
            // getDate returns dd-MM-yyyy, so after the split, index 0 is the day, 1 the month and
            // 2 the year.
            String retrievedDate = getDate(upcomingTrips.get(position).getDate());
            String retrievedDateArray[] = retrievedDate.split("-");

            // Builds "now" in the same year-month-day hour:minute order as the ride string, but
            // takes the year from the ride's date rather than the clock. Its fields are not
            // zero-padded, so a time of 9:07 appears as "9:7".
            String currentDateString = retrievedDateArray[2] + "-" + (currentDate.getMonth() + 1) + "-" + currentDate.getDate() + " " + currentDate.getHours() + ":" + currentDate.getMinutes();
            String retrievedDateString = "";

            // Any time containing "am" keeps its hour, 12 am being 0. Otherwise 12 is added, so
            // "3:30 pm" becomes "15:30" and "12:15 pm" becomes "12:15".
            if(retrievedTime.contains("am")){
                retrievedDateString = retrievedDateArray[2] + "-" + retrievedDateArray[1] + "-" + retrievedDateArray[0] + " " + Integer.parseInt(retrievedTimeArray[0]) % 12 + ":" + retrievedTimeArray[1].substring(0,2);
            }else{
                int twentyFourHourFormat = Integer.parseInt(retrievedTimeArray[0]) % 12 + 12;
                retrievedDateString = retrievedDateArray[2] + "-" + retrievedDateArray[1] + "-" + retrievedDateArray[0] + " " + twentyFourHourFormat + ":" + retrievedTimeArray[1].substring(0,2);
            }

            Log.d("testtime", "currentDateString" + currentDateString);
            Log.d("testtime", "retrievedDateString" + retrievedDateString);
            Log.d("testtime", "difference" + (convertDateToFullTimestamp(currentDateString) - convertDateToFullTimestamp(retrievedDateString)));

            Log.d("test27","getview called" + position);
            if(upcomingTrips!=null){
                // A new row layout is inflated only when the list has no recycled view to offer. A
                // recycled row keeps whatever its last bind set unless a branch below overwrites
                // it.
                if(view == null){
                    LayoutInflater inflater = (LayoutInflater)
                            evteZoApplication.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        view = inflater.inflate(R.layout.all_types_rides_list_view_item, null);
                }
                rideDate = (TextView)view.findViewById(R.id.ride_date);
                startsAtPlace = (TextView)view.findViewById(R.id.ride_starts_at);
                rideStartingTime = (TextView)view.findViewById(R.id.ride_starting_time);
                rideType = (TextView)view.findViewById(R.id.ride_type);
                cancelRide = (TextView)view.findViewById(R.id.cancel_ride);
                // A fresh listener is attached on every bind. It replaces the one from the row's
                // previous use and captures this position.
                cancelRide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The action follows the label the tapped view itself carries, which
                            // was set during the bind for that row, not the shared cancelRide
                            // field.
                            final TextView buttonTextView = (TextView)view;
                            Log.d("testtext", "button text" + cancelRide.getText() + "view.getTag()-->" + view.getTag());
                            if(buttonTextView.getText().toString().equalsIgnoreCase("cancel ride")){
                                ridesAdapter.notifyDataSetChanged();
                                Log.d("testtext", "booking id-" + upcomingTrips.get(position).getBookingDetailsId());
                                // Points at the is_active flag of the booking id stored on the
                                // copy. Writing false is how a cancellation gets recorded.
                                Firebase bookedRidesFirebase = new Firebase(evteZoApplication.getString(R.string.base_url) + "/booking_ride_details/" + upcomingTrips.get(position).getBookingDetailsId() + "/is_active");
                                // The write marks the booking inactive. One read of the same node
                                // then greys the tapped button and reloads the rides.
                                bookedRidesFirebase.setValue(false);
                                bookedRidesFirebase.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                         // The tapped view is greyed and made unclickable
                                         // directly. The reload that follows rebuilds the adapter,
                                         // and the row then shows "Cancelled" because is_active is
                                         // false.
                                         buttonTextView.setText("Cancelled");
                                        buttonTextView.setBackgroundColor(evteZoApplication.getResources().getColor(R.color.app_grey));
                                        buttonTextView.setClickable(false);

                                        ridesAdapter.notifyDataSetChanged();
                                        // Re-reads every booking id and builds a new adapter,
                                        // replacing this one in the list view.
                                        loadBookingRideDetails();
                                    }

                                    @Override
                                    public void onCancelled(FirebaseError firebaseError) {

                                    }
                                });
                            }else if(buttonTextView.getText().toString().equalsIgnoreCase("track driver")){
                                Log.d("testtext", "driver id-" + upcomingTrips.get(position).getDriverId());
                                Intent trackDriverIntent = new Intent(evteZoApplication, MainActivity.class);
                                // Driver id, ride id, customer id and ride type go to MainActivity
                                // as extras under these exact keys.
                                trackDriverIntent.putExtra("driverId", upcomingTrips.get(position).getDriverId());
                                Log.d("testinfo1", "ride id"+upcomingTrips.get(position).getRideId());
                                trackDriverIntent.putExtra("rideId", upcomingTrips.get(position).getRideId());
                                trackDriverIntent.putExtra("customerId", upcomingTrips.get(position).getCustomerId());
                                trackDriverIntent.putExtra("rideType", upcomingTrips.get(position).getRide_type());
                                startActivity(trackDriverIntent);
                            }
                        }
                });

                if(upcomingTrips!=null && upcomingTrips.get(position)!=null){
                    Log.d("test2718","bookingRideDetails789-->" + bookingRideDetails);
                    if(upcomingTrips.get(position).getDate()!=null){
                        rideDate.setText(" :\u2002" + getDate(upcomingTrips.get(position).getDate()).trim());
                    }
                    startsAtPlace.setText(" :\u2002" + upcomingTrips.get(position).getPickUpPoint().trim());
                    rideStartingTime.setText(" :" + String.valueOf(upcomingTrips.get(position).getRide_time()).trim());
                    // Capitalises the first letter of the ride type, so "free" shows as "Free".
                    // This needs a non-empty string.
                    rideType.setText(" :\u2002" + upcomingTrips.get(position).getRide_type().substring(0, 1).toUpperCase().trim()
                            + upcomingTrips.get(position).getRide_type().substring(1).trim());

                    // setting cancel ride. If it is a free ticket, no need to check for timing. You can track the driver
                    if(!upcomingTrips.get(position).getRide_type().equalsIgnoreCase("free")) {

                        if (upcomingTrips.get(position).getIs_active()) {
                            // Resetting the background and clickability matters for recycled rows,
                            // which may still be grey and unclickable from a cancelled booking.
                            cancelRide.setBackground(evteZoApplication.getResources().getDrawable(R.drawable.button_feedback));
                            cancelRide.setClickable(true);
                            // This is the absolute gap, in milliseconds, between now and the
                            // ride's start.
                            long timeToRideDifference = (convertDateToFullTimestamp(currentDateString) - convertDateToFullTimestamp(retrievedDateString));
                            if(timeToRideDifference<0){
                                timeToRideDifference = -1 *timeToRideDifference;
                            }

                            // Cancelling is offered only when the ride is still ahead and more
                            // than 2,300,000 ms away. With a ride at 15:30, now at 14:30 gives a
                            // gap of 3,600,000 and shows "Cancel Ride". Now at 15:00 gives
                            // 1,800,000 and shows "Track Driver", and so does any time after
                            // 15:30, because the second test fails.
                            if (timeToRideDifference > 2300000 && convertDateToFullTimestamp(retrievedDateString) >= convertDateToFullTimestamp(currentDateString)) {
                                cancelRide.setText("Cancel Ride");
                                cancelRide.setTag(position);
                                cancelRideText = "Cancel Ride";
                            } else {
                                cancelRide.setText("Track Driver");
                                cancelRide.setTag(position);
                                cancelRideText = "Track Driver";
                            }

                        }else{
                            // An inactive booking is shown greyed and cannot be tapped, whatever
                            // its time.
                            cancelRide.setText("Cancelled");
                            cancelRide.setBackgroundColor(evteZoApplication.getResources().getColor(R.color.app_grey));
                            cancelRide.setClickable(false);
                            cancelRide.setTag(position);
                            cancelRideText = "Cancelled";
                        }
                    }else{
                        cancelRide.setVisibility(View.VISIBLE);
                        cancelRide.setText("Track Driver");
                        cancelRide.setBackground(evteZoApplication.getResources().getDrawable(R.drawable.button_feedback));
                        cancelRide.setClickable(true);
                        cancelRide.setTag(position);
                        cancelRideText = "Track Driver";
                    }

                }
            }else{
                return null;
            }
            return view;
        }
        /**
         * Formats a millisecond timestamp as dd-MM-yyyy in the device time zone, the same form
         * convertDateToTimestamp parses.
         */
        private String getDate(long timestamp){

            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(timestamp);
            String date = DateFormat.format("dd-MM-yyyy", cal).toString();
            return date;
        }
    }
    public void setBookingIdsSet(HashSet<Object> bookingIdsSet) {
        this.bookingIdsSet = bookingIdsSet;
    }

    public void setBookingIdsList(ArrayList<String> bookingIdsList) {
        this.bookingIdsList = bookingIdsList;
    }

    public void setBookingRideDetails(ArrayList<BookingRidesDetails> bookingRideDetails) {
        this.bookingRideDetails = bookingRideDetails;
    }

    public void setBookingRideDetailsIds(ArrayList<String> bookingRideDetailsIds) {
        this.bookingRideDetailsIds = bookingRideDetailsIds;
    }

    public void setBookingRideDetailsMap(HashMap<String, BookingRidesDetails> bookingRideDetailsMap) {
        this.bookingRideDetailsMap = bookingRideDetailsMap;
    }

    // get timestamp from date
    public long convertDateToTimestamp(String stringDate)
    {
        // Parses a dd-MM-yyyy string in the default time zone, giving that day's midnight in
        // milliseconds. If parsing fails, the stack trace is printed, date stays null and
        // date.getTime() throws a NullPointerException.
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
    /**
     * Used together with convertDateToTimestamp, this truncates a timestamp to the start of its
     * day. For example, a time of 14:45 formats to that day's string, which parses back to 00:00
     * of the same day.
     */
    public String convertTimestampToDate(long timestamp){
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timestamp);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }
    public long convertDateToFullTimestamp(String stringDate)
    {
        // SimpleDateFormat parses leniently by default, so unpadded fields such as "9:7" are
        // accepted as 09:07. Parsing uses the default time zone, the same zone used to build both
        // strings in getView. A failed parse ends in the same NullPointerException as
        // convertDateToTimestamp.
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
    protected void showToastMessage(String message){
        // The inflater comes from getActivity(), so this method needs the fragment to still be
        // attached when it is called.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.toast_message_layout, null);

        TextView text = (TextView) layout.findViewById(R.id.text);

        text.setText(message);

        // The toast is built on the application context with the custom layout, centred vertically
        // and shown for the short duration.
        Toast toast = new Toast(evteZoApplication);

        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

        toast.setDuration(Toast.LENGTH_SHORT);

        toast.setView(layout);

        toast.show();
    }

}
