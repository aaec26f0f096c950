/*
 * Lists the signed-in customer's past rides. onCreateView inflates the view once and starts
 * getBookingIdsList, which keeps a Firebase listener on the customer's booking id list; every
 * snapshot rebuilds the id list and calls loadBookingRideDetails. That method issues one single
 * read per id, and each callback deserializes the ride with Jackson and appends it to shared
 * lists. When the callback count reaches the id count, the rides are sorted by CustomSort and
 * handed to RidesAdapter, which keeps only rides dated before the start of today. The id listener
 * is detached in onDestroy.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.evtezo.h2ocabsandroid.R;
import com.evtezo.h2ocabsandroid.activities.BookingMonthlySubscriptionActivity;
import com.evtezo.h2ocabsandroid.activities.EvteZoApplication;
import com.evtezo.h2ocabsandroid.models.BookingRidesDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class PreviousTripsFragment extends Fragment implements View.OnClickListener {

  /**
   * Bundle key for the tab index; newInstance writes it and onCreate reads it back.
   */
  private static final String ARG_TAB_SELECTED = "tabSelected";
  private ArrayList<String> tripDates;

  private int tabSelected;

  /**
   * Returns the live list, which each load replaces and callbacks append to, so it can be partial
   * until every read of the current load has answered.
   */
  public ArrayList<BookingRidesDetails> getBookingRideDetails() {
    return bookingRideDetails;
  }

  /**
   * Node keys in callback arrival order, appended at the same index as bookingRideDetails; the
   * sort reorders only the details, so after it the two indexes need not match.
   */
  public ArrayList<String> bookingRideDetailsKeys;
  public ArrayList<BookingRidesDetails> bookingRideDetails;
  public ArrayList<String> bookingIdsList;

  /**
   * Holds raw snapshot values as Object, so a repeated id appears once; the list built from it
   * follows hash order, not database order.
   */
  public HashSet<Object> bookingIdsSet;
  private HashMap<String, BookingRidesDetails> bookingRideDetailsMap;
  /**
   * Kept with the listener below so onDestroy can detach the exact listener that was added.
   */
  private Firebase bookingIdsFirebase;
  private ValueEventListener bookingIdsListener;
  /**
   * Counts finished reads of the current load; reset to zero before the reads start and compared
   * with the id count.
   */
  private int bookingsLoaded;
  private ArrayList<String> bookingRideDetailsIds;
  private LinearLayout monthlyBookingLayout;
  private EvteZoApplication evteZoApplication;
  private Dialog dialog;
  private String[] weekDays;
  private String[] months;
  private ListView ridesListview;
  private RidesAdapter ridesAdapter;
  private TextView bookMonthlySubscriptionButton;
  /**
   * Cached so a recreated fragment view reuses the same layout and does not attach a second id
   * listener.
   */
  private View view;
  private LinearLayout progressBarLayout;


  /**
   * @return A new instance of fragment PreviousTripsFragment.
   */
  public static PreviousTripsFragment newInstance(int tabSelected) {
    PreviousTripsFragment fragment = new PreviousTripsFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_TAB_SELECTED, tabSelected);
    fragment.setArguments(args);
    return fragment;
  }

  public PreviousTripsFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Requires the host application to be EvteZoApplication, or the cast throws
    // ClassCastException.
    evteZoApplication = (EvteZoApplication) getActivity().getApplication();

    if (getArguments() != null) {
      tabSelected = getArguments().getInt(ARG_TAB_SELECTED);

      Log.d("testcal", "tripDates" + tripDates + "tabSelected" + tabSelected);
    }
    // Firebase needs an Android context before any reference is built.
    Firebase.setAndroidContext(evteZoApplication.getApplicationContext());
    weekDays = evteZoApplication.getResources().getStringArray(R.array.week_days);
    months = evteZoApplication.getResources().getStringArray(R.array.months);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Only the first call inflates and starts loading; later calls return the cached view.
    if (view == null) {
      view = inflater.inflate(R.layout.fragment_trips, container, false);

      // The lookups below must finish before the first snapshot arrives, because
      // loadBookingRideDetails uses monthlyBookingLayout, ridesListview and progressBarLayout.
      getBookingIdsList();
      monthlyBookingLayout = (LinearLayout) view.findViewById(R.id.monthly_booking_layout);
      progressBarLayout = (LinearLayout) view.findViewById(R.id.progress_bar);
      bookMonthlySubscriptionButton = (TextView) view.findViewById(R.id.book_monthly_subscription_button);
      bookMonthlySubscriptionButton.setOnClickListener(this);

      ridesListview = (ListView) view.findViewById(R.id.rides_listview);
    }

    // The spinner shows on every view creation. It is hidden when the list is built or when there
    // are no bookings.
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
    // Null when onCreateView never ran, so there is no listener to remove.
    if (bookingIdsFirebase != null) {
      bookingIdsFirebase.removeEventListener(bookingIdsListener);
    }
    super.onDestroy();
  }

  /**
   * Listens to the customer's bookingIdList node and reloads ride details on every change. The set
   * drops duplicate ids; it is emptied on each snapshot, so removed ids leave it.
   */
  private void getBookingIdsList() {
    Log.d("test27", "inside method");
    bookingIdsSet = new HashSet<>();

    Firebase.setAndroidContext(evteZoApplication.getApplicationContext());

    // Path is the base_url resource, then customers, the customer id and bookingIdList.
    bookingIdsFirebase = new Firebase(evteZoApplication.getString(R.string.base_url) + "/customers/" + evteZoApplication.getCustomerId() + "/bookingIdList");
    bookingIdsListener = bookingIdsFirebase.addValueEventListener(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {

        bookingIdsSet.clear();
        for (DataSnapshot eachRide : dataSnapshot.getChildren()) {
          // Each child value is used as a booking id; only its value is kept, not its key.
          bookingIdsSet.add(eachRide.getValue());
          Log.d("test27", "eachRide : " + eachRide.getValue());
        }

        Log.d("test27", "bookingIdsSet: " + bookingIdsSet);
        setBookingIdsSet(bookingIdsSet);
        // The raw copy skips the element type check, so ids are expected to be strings when later
        // joined into paths.
        bookingIdsList = new ArrayList(bookingIdsSet);
        setBookingIdsList(bookingIdsList);
        Log.d("test27", "bookingIdsList at last: " + bookingIdsList);

        // Each change to the id list triggers a full reload of every ride.
        loadBookingRideDetails();
      }

      @Override
      public void onCancelled(FirebaseError firebaseError) {

      }
    });
  }

  /**
   * Resets the collected lists and reads each booking id once. Each read appends its ride when
   * its snapshot arrives.
   */
  public void loadBookingRideDetails() {

    Log.d("test27", "inside method 1");

    Firebase.setAndroidContext(evteZoApplication.getApplicationContext());
    // Fresh collections for this load; the adapter from a previous load keeps its own list.
    bookingRideDetails = new ArrayList<>();
    bookingRideDetailsKeys = new ArrayList<>();
    bookingRideDetailsMap = new HashMap<>();
    bookingsLoaded = 0;
    Log.d("test27", "bookingIdsList at begining: " + bookingIdsList);
    // Null before the first snapshot arrives; empty when the customer has no bookings.
    if (bookingIdsList != null && !bookingIdsList.isEmpty()) {

      monthlyBookingLayout.setVisibility(View.GONE);
      ridesListview.setVisibility(View.VISIBLE);

      for (int i = 0; i < bookingIdsList.size(); i++) {
        Log.d("test27", "dataSnapshot : " + bookingIdsList.get(i));


        // One reference per booking id, read once, so the callbacks of one load can finish in any
        // order.
        Firebase bookedRidesFirebase = new Firebase(evteZoApplication.getString(R.string.base_url) + "/booking_ride_details/" + bookingIdsList.get(i));
        bookedRidesFirebase.addListenerForSingleValueEvent(new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot dataSnapshot) {

            Log.d("test27789", "dataSnapshot onDataChange: " + dataSnapshot);

            ObjectMapper objectMapper = new ObjectMapper();
            // Ignoring unknown properties lets extra database fields through without failing the
            // conversion.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // A missing node gives a null value, which converts to null; such an id is skipped
            // below but still counted toward bookingsLoaded.
            BookingRidesDetails eachBookingRideDetails = objectMapper.convertValue(dataSnapshot.getValue(), BookingRidesDetails.class);

            if (eachBookingRideDetails != null) {
              // Key and details are appended together so both lists grow in the same arrival
              // order.
              bookingRideDetailsKeys.add(dataSnapshot.getKey());
              bookingRideDetails.add(eachBookingRideDetails);

              bookingRideDetailsMap.put(dataSnapshot.getKey(), eachBookingRideDetails);

              Log.d("test27789", "Today's date: " + convertDateToTimestamp(convertTimestampToDate(new Date().getTime())));

              // A free ride booked for today sets hasFreeRide; nothing here ever sets it back to
              // false.
              if (eachBookingRideDetails.getRide_type().equalsIgnoreCase("free")) {
                // Matches only when the stored date equals today's midnight exactly: a time of
                // 15:30 formats to its day string and parses back to 00:00 of that day, so a
                // stored ride date at 09:00 would not match.
                if (Long.valueOf(convertDateToTimestamp(convertTimestampToDate(new Date().getTime()))).equals(eachBookingRideDetails.getDate())) {
                  // commit writes the preference synchronously on this callback's thread.
                  evteZoApplication.getSharedPreferences().edit().putBoolean("hasFreeRide", true).commit();
                }
              }

            }

            Log.d("test27", "bookingRideDetails : " + bookingRideDetails);
            setBookingRideDetails(bookingRideDetails);
            setBookingRideDetailsIds(bookingRideDetailsKeys);
            setBookingRideDetailsMap(bookingRideDetailsMap);

            // The list is sorted and the adapter built once every id's callback has fired, in
            // whatever order they arrive. An empty list has no row to hide the spinner.
            if (++bookingsLoaded == bookingIdsList.size()) {
              // With three ids, the third callback raises bookingsLoaded to 3, so the sort and
              // adapter run once, after all three rides are in.
              Collections.sort(bookingRideDetails, new CustomSort());
              Log.d("test2718", "Sorted Booking Ride Details : " + bookingRideDetails);
              // The adapter receives the sorted list, so past trips keep ascending date order
              // after filtering.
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
    } else {

      // With no ids, the monthly subscription prompt replaces the list and the spinner is hidden.
      monthlyBookingLayout.setVisibility(View.VISIBLE);
      ridesListview.setVisibility(View.GONE);
      progressBarLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View view) {
    Intent intent;
    switch (view.getId()) {
      // The only handled click opens the monthly subscription booking screen.
      case R.id.book_monthly_subscription_button: {
        intent = new Intent(evteZoApplication, BookingMonthlySubscriptionActivity.class);
        startActivity(intent);
        break;
      }
      default: {
        break;
      }
    }
  }

  /**
   * Shows one row per past trip; its list is fixed at construction, so a new load must build a new
   * adapter.
   */
  private class RidesAdapter extends BaseAdapter {

    /**
     * These shadow the fragment's fields of the same names and point at the lists passed in.
     */
    public ArrayList<String> bookingRideDetailsIds = null;
    public ArrayList<BookingRidesDetails> bookingRideDetails = null;
    private TextView rideDate;
    private TextView startsAtPlace;
    private TextView rideStartingTime;
    private TextView rideType;
    private TextView cancelRide;
    /**
     * Filtered copy holding only rides dated before today; null entries and rides without a date
     * are dropped.
     */
    private ArrayList<BookingRidesDetails> previousTrips;

    public RidesAdapter(ArrayList<BookingRidesDetails> bookingRideDetails, ArrayList<String> bookingRideDetailsKeys) {
      super();
      this.bookingRideDetails = bookingRideDetails;
      this.bookingRideDetailsIds = bookingRideDetailsKeys;
      Log.d("test27", "bookingRideDetails RidesAdapter: " + this.bookingRideDetails.size() + "<--->" + this.bookingRideDetailsIds.size());

      // Keep only rides dated before today
      previousTrips = new ArrayList<>();
      for (BookingRidesDetails rideDetailsTemp : this.bookingRideDetails) {

        // The cutoff is today's midnight, recomputed for each ride; a ride on today's date is
        // equal, not less, so it is excluded.
        if (rideDetailsTemp!=null && rideDetailsTemp.getDate() != null && rideDetailsTemp.getDate() < convertDateToTimestamp(convertTimestampToDate(new Date().getTime()))) {
          previousTrips.add(rideDetailsTemp);
        }
      }
    }

    @Override
    public int getCount() {
      return previousTrips.size();
    }

    @Override
    public Object getItem(int i) {
      return previousTrips.get(i);
    }

    @Override
    public long getItemId(int i) {
      // Row ids are positions, so they change whenever the filtered list changes.
      return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View view = null;
      // Any row being drawn also hides the spinner.
      progressBarLayout.setVisibility(View.GONE);
      Log.d("test27", "getview called" + position);
      if (previousTrips != null) {
        // A recycled row is reused; only a new row is inflated.
        if (convertView == null) {
          LayoutInflater inflater = (LayoutInflater) evteZoApplication.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          // Inflating with no parent drops the root's layout parameters from the XML.
          convertView = inflater.inflate(R.layout.all_types_rides_list_view_item, null);
        }
        // These fields are overwritten on every call, so they always hold the views of the row
        // drawn last.
        rideDate = (TextView) convertView.findViewById(R.id.ride_date);
        startsAtPlace = (TextView) convertView.findViewById(R.id.ride_starts_at);
        rideStartingTime = (TextView) convertView.findViewById(R.id.ride_starting_time);
        rideType = (TextView) convertView.findViewById(R.id.ride_type);

        cancelRide = (TextView) convertView.findViewById(R.id.cancel_ride);

        if (previousTrips != null && previousTrips.get(position) != null) {
          Log.d("test2718", "bookingRideDetails789-->" + bookingRideDetails);

          if (previousTrips.get(position).getDate() != null) {
            // The date line is set only when a date exists, so a recycled row could keep the text
            // of an earlier row.
            rideDate.setText(" :\u2002" + getDate(previousTrips.get(position).getDate()).trim());
          }
          startsAtPlace.setText(" :\u2002" + previousTrips.get(position).getPickUpPoint().trim());
          rideStartingTime.setText(" :" + String.valueOf(previousTrips.get(position).getRide_time()).trim());
          // Capitalizes the first letter: "free" becomes "Free"; an empty type throws
          // StringIndexOutOfBoundsException at substring(0, 1).
          rideType.setText(" :\u2002" + previousTrips.get(position).getRide_type().substring(0, 1).toUpperCase().trim() + previousTrips.get(position).getRide_type().substring(1).trim());

          cancelRide.setClickable(false);

          // An inactive ride shows Cancelled in grey; any other state shows Ride Done in the theme
          // color.
          if (previousTrips.get(position).getIs_active() == false) {
            cancelRide.setText("Cancelled");
            cancelRide.setBackgroundColor(evteZoApplication.getResources().getColor(R.color.app_grey));
          } else {
            cancelRide.setText("Ride Done");
            cancelRide.setBackgroundColor(evteZoApplication.getResources().getColor(R.color.theme_color));
          }
        }
        view = convertView;
      }

      return view;
    }

    /**
     * Formats epoch milliseconds as dd-MM-yyyy in the device's default time zone.
     */
    private String getDate(long time) {
      Calendar cal = Calendar.getInstance(Locale.ENGLISH);
      cal.setTimeInMillis(time);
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

  /**
   * Parses dd-MM-yyyy to midnight of that day in the default time zone; on a parse failure date
   * stays null and getTime throws NullPointerException.
   */
  public long convertDateToTimestamp(String stringDate) {
    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    Date date = null;
    try {
      date = formatter.parse(stringDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    System.out.println("Today is " + date.getTime());

    return date.getTime();
  }

  /**
   * Formats epoch milliseconds as a dd-MM-yyyy day string; paired with convertDateToTimestamp it
   * rounds a time down to its midnight.
   */
  public String convertTimestampToDate(long bookedDateTimestamp) {
    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
    cal.setTimeInMillis(bookedDateTimestamp);
    String date = DateFormat.format("dd-MM-yyyy", cal).toString();
    return date;
  }
}
