/*
 * Shows the customer's trips in a two-tab pager (previous and upcoming) with a navigation drawer.
 * On creation it resets a once-per-day free-ride flag, starts a live Firebase listener that caches
 * the customer record and its monthly-subscription flag, then builds the pager, toolbar and
 * drawer. Drawer taps are routed by the tapped row's label text, lower-cased and trimmed, to other
 * activities. Some routes are gated by Firebase reads, by the cached customer record or by the
 * weekday. The cached record is null until the listener's first answer arrives.
 */
package com.evtezo.h2ocabsandroid.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.evtezo.h2ocabsandroid.R;
import com.evtezo.h2ocabsandroid.models.Customer;
import com.evtezo.h2ocabsandroid.support.FreeRidesActivity;
import com.evtezo.h2ocabsandroid.support.PreviousTripsFragment;
import com.evtezo.h2ocabsandroid.support.UpcomingTripsFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TripsActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
View.OnClickListener,AdapterView.OnItemClickListener {
    private ViewPager tripsPager;
    private PagerSlidingTabStrip tabPagerStrip;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private Toolbar toolBar;
    private CircleImageView circularImageView;
    private String[] drawerItems;
    private TextView editProfile;
    private View drawerHeaderView;
    private LayoutInflater layoutInflaterService;
    private EvteZoApplication evteZoApplication;
    /**
     * Replaced by the live listener in validateCustomerStatusToTrackDriver on each change; stays
     * null until the first answer, which the "trips" drawer route treats as not subscribed.
     */
    private Customer customObject;
    /**
     * Written by the live listener but only logged, never read for a decision; the "trips" route
     * checks customObject instead.
     */
    private boolean isMonthlySubscribedCustomer;
    private boolean isconfirmed;
    private TextView headerName;
    private TextView headerEmail;
    /**
     * Set true just before each subscription read and cleared after the "already booked" toast.
     */
    private boolean isConfirmationMessageRequired = false;
    private String timeStampFormatDate;
    /**
     * Filled by getAndConvertStartDate with "dd-MM-yyyy" strings.
     */
    public ArrayList<String> previousDates;
    public ArrayList<String> upcomingDates;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: refreshHasFreeRideField and both Firebase paths read the application
        // object.
        evteZoApplication = (EvteZoApplication)getApplication();
        refreshHasFreeRideField();
        // The Firebase client needs an Android context before any Firebase reference is built, so
        // this precedes the listener below.
        Firebase.setAndroidContext(getApplicationContext());
        validateCustomerStatusToTrackDriver();


        setViewPagerProperties();
        // Must be set before configureToolBarAndDrawerLayout, which inflates the drawer header
        // with it, and before the drawer adapter inflates rows.
        layoutInflaterService = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
        configureToolBarAndDrawerLayout();


    }

    /**
     * Keeps the free ride valid for one calendar day. An empty stored date is first set to today,
     * so the comparison below then matches and nothing is cleared. A stored day string that
     * differs from today's clears the free ride, writes hasFreeRide=false and stores today.
     * commit() writes synchronously before the new date is saved.
     */
    private void refreshHasFreeRideField() {
        if(evteZoApplication.getFreeRideDate().equals("")){
            evteZoApplication.setFreeRideDate(convertDateToString(new Date()));
        }
        String date = evteZoApplication.getFreeRideDate();
        if(!date.equals(convertDateToString(new Date()))){
            evteZoApplication.clearFreeRide();
            SharedPreferences sharedPreferences = evteZoApplication.getSharedPreferences();
            sharedPreferences.edit().putBoolean("hasFreeRide",false).commit();
            evteZoApplication.setFreeRideDate( convertDateToString(new Date()));
        }
    }
    public String convertDateToString(Date date) {
        // Formats with the default locale and time zone. A new formatter is made per call, so no
        // instance is shared between threads.
        SimpleDateFormat formatDateJava = new SimpleDateFormat("dd-MM-yyyy");
        String dateToString = formatDateJava.format(date);
        return dateToString;
    }

    private void setViewPagerProperties() {
        tripsPager = (ViewPager)findViewById(R.id.trips_pager);
        tripsPager.setAdapter(new TripsPagerAdapter(getSupportFragmentManager()));
        // Index 1 is UpcomingTripsFragment, so the screen opens on the upcoming tab.
        tripsPager.setCurrentItem(1);
        tabPagerStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        // Called after the adapter is set, because the strip reads its titles and count from the
        // pager's adapter.
        tabPagerStrip.setViewPager(tripsPager);
        tabPagerStrip.setBackgroundColor(getResources().getColor(R.color.theme_color));

    }

    /**
     * Reads the stored start date once per change and splits it into days before today
     * (previousDates) and from today on (upcomingDates). Both lists are rebuilt from scratch on
     * every change.
     */
    private void getAndConvertStartDate() {
        Firebase mFireBaseref = new Firebase(this.getString(R.string.base_url) + "/customers/" + evteZoApplication.getCustomerId() + "/startDate");

        mFireBaseref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Log.d("testcal", "timestamp->" + dataSnapshot.getValue().toString());

                timeStampFormatDate = dataSnapshot.getValue().toString();
                String date = timeStampFormatDate;
                Log.d("testcal","date->"+date);

                // Expects "day-month-year" with a numeric month, for example "12-3-…" gives
                // startDate 12, startMonth 3.
                String[] dateParts = date.split("-");
                int startDate = Integer.parseInt(dateParts[0]);
                int startMonth  = Integer.parseInt(dateParts[1]);
                int startYear = Integer.parseInt(dateParts[2]);
                Log.d("testcal","startDate"+startDate + "startMonth" + startMonth + "startYear" + startYear);

                Calendar c = Calendar.getInstance();

                // Only the day-of-month part is compared below. With currentDate 15 and startDate
                // 12, days 12 to 14 go to previousDates and days 15 to 29 go to upcomingDates,
                // less Mondays and Tuesdays.
                String currentFullDate = getConvertedDate(System.currentTimeMillis());
                Log.d("testcal", "Date->"+currentFullDate.substring(0,2)+"Month->"+currentFullDate.substring(3,5)+
                "Year->"+currentFullDate.substring(6,10)+"Day->"+Calendar.getInstance());

                previousDates = new ArrayList<>();
                upcomingDates = new ArrayList<>();
                int currentDate = Integer.parseInt(currentFullDate.substring(0,2));
                for(int temp = startDate; temp < 30; temp++) {
                    String tempDate = DateFormat.format(temp+"-"+startMonth+"-"+startYear, c).toString();
                    // GregorianCalendar months are zero-based, hence startMonth - 1.
                    GregorianCalendar gregorianCalendar = new GregorianCalendar(startYear,startMonth - 1,temp);
                    int day = gregorianCalendar.get(Calendar.DAY_OF_WEEK);
                    Log.d("testcal","day->"+day);
                    // Mondays and Tuesdays are skipped
                    if ((day != Calendar.MONDAY)&&(day != Calendar.TUESDAY)) {
                        if(temp < currentDate)
                            previousDates.add(tempDate);
                        else
                            upcomingDates.add(tempDate);
                    }
                }
                Log.d("testcal","previousDates"+previousDates);
                Log.d("testcal","upcomingDates"+upcomingDates);

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        }


    /**
     * month is zero-based as in Calendar. Day 5 is only a valid starting day; it is then replaced
     * by the month's actual maximum. For example, month 1 (February) in a leap year gives day 29.
     */
    public static Date getLastDateOfMonth(int year, int month) {
        Calendar calendar = new GregorianCalendar(year,month,5);
        calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    private void getLastDateOfMonth() {

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR);
        int lastDate = calendar.getActualMaximum(Calendar.DATE);
        Log.d("testcal",""+lastDate);
    }
    /**
     * Produces "dd-MM-yyyy", so substring(0,2) is the day, (3,5) the month and (6,10) the year.
     */
    private String getConvertedDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }

    public void setTimeStampFormatDate(String timeStampFormatDate){
        this.timeStampFormatDate = timeStampFormatDate;
    }
    private void initView() {
        toolBar  = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is made the action bar only if the layout has one. The home button shows a
        // menu icon instead of an up arrow.
        if (toolBar != null) {
            setSupportActionBar(toolBar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_24);
            toolBar.setTitle("My Trips");
        }
    }

    private void configureToolBarAndDrawerLayout() {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerItems = getResources().getStringArray(R.array.drawer_items);

        // The toggle ties the drawer to the toolbar's navigation button; both accessibility
        // strings reuse the app name.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolBar, R.string.app_name, R.string.app_name);

        drawerLayout.setDrawerListener(drawerToggle);

        // Inflated with no parent because ListView attaches header views itself.
        drawerHeaderView = layoutInflaterService.inflate(R.layout.header, null, false);
        headerName = (TextView)drawerHeaderView.findViewById(R.id.name);
        headerEmail = (TextView)drawerHeaderView.findViewById(R.id.email);
        // The header is filled only when a customer id is stored and a profile is already loaded.
        if( !TextUtils.isEmpty( evteZoApplication.getCustomerId() ) && evteZoApplication.getProfile() != null){
            headerName.setText(evteZoApplication.getProfile().getName().toString());
            headerEmail.setText(evteZoApplication.getProfile().getEmailId().toString());
        }else{
            Log.d("firstTime","customer Data :"+ evteZoApplication.getProfile());
        }

        circularImageView = (CircleImageView)drawerHeaderView.findViewById(R.id.circular_image_view);
        circularImageView.setOnClickListener(this);

        drawerList = (ListView) findViewById(R.id.left_drawer);
        // The header takes list position 0 and is added before setAdapter. Drawer labels therefore
        // sit at positions 1 and up. The header's own item is null, which onItemClick's null check
        // skips.
        drawerList.addHeaderView(drawerHeaderView);
        drawerList.setAdapter(new DrawerListViewAdapter(this));
        drawerList.setOnItemClickListener(this);
    }
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_trips;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_settings){
            evteZoApplication.logout();
            finish();
        }
        if(id == android.R.id.home){
            onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Uses a persistent listener, so the cached customer is refreshed on every change to the
     * record, not read once.
     */
    private void validateCustomerStatusToTrackDriver(){
        Firebase.setAndroidContext(getApplicationContext());
        Firebase customerFireBase = new Firebase(this.getString(R.string.base_url)+"/customers/"+evteZoApplication.getCustomerId());
        customerFireBase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ObjectMapper objectMapper = new ObjectMapper();
                // Ignoring unknown properties lets the record hold keys that Customer lacks
                // without the conversion throwing.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                customObject = objectMapper.convertValue(dataSnapshot.getValue(),Customer.class);
                Log.d("test789","customObject--->"+customObject);
                setIsMonthlySubscribedCustomer(customObject.isMonthlySubscribed());
                Log.d("test789","isMonthlySubscribed--->"+customObject.isMonthlySubscribed());
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem is called
     * only when a position has no fragment yet.
     */
    private class TripsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The tab count comes from this array's length; getItem covers exactly positions 0 and 1.
         */
        private final String[] TITLES = { " PREVIOUS TRIPS "," UPCOMING TRIPS " };

        public TripsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch(position){

                case 0 :
                        fragment = PreviousTripsFragment.newInstance(position);
                        break;
                case 1 :
                        fragment = UpcomingTripsFragment.newInstance(position);
                        break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

    }

    @Override
    public void onClick(View view) {
        // Only the avatar in the drawer header is registered with this listener, and it opens
        // profile editing.
        switch(view.getId()) {
            case R.id.circular_image_view:   Intent intent = new Intent(getApplicationContext(), UpdateProfileActivity.class);
                startActivity(intent);
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        Log.d("onitemclick", "value->" + position);
        if(parent.getItemAtPosition(position)!=null) {
            switch (parent.getItemAtPosition(position).toString().toLowerCase().trim()) {
                case "login":
                    Intent intent = new Intent(getApplicationContext(), CustomerSignInActivity.class);
                    startActivity(intent);
                    break;
                case "book monthly subscription":
                    // The customer is read once for each tap. The flag limits the "already
                    // booked" toast to that answer.
                    isConfirmationMessageRequired = true;
                    // With no customer id stored, the booking screen opens at once without a
                    // subscription check.
                    if(evteZoApplication.getCustomerId()!=null){
                        Firebase confirmRef = new Firebase(getString(R.string.base_url) + "/customers/" + evteZoApplication.getCustomerId());
                        // A single-value read, unlike the persistent listener, answers once per
                        // tap with the current record.
                        confirmRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                ObjectMapper objectMapper = new ObjectMapper();
                                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                                Customer customerObject = objectMapper.convertValue(dataSnapshot.getValue(), Customer.class);
                                if(customerObject!=null){
                                    if(!customerObject.isMonthlySubscribed()){
                                        Intent intent = new Intent(getApplicationContext(), BookingMonthlySubscriptionActivity.class);
                                        startActivity(intent);
                                    }else if(isConfirmationMessageRequired){
                                        showToastMessage("Already booked monthly subscription");
                                        isConfirmationMessageRequired = false;
                                    }
                            }
                            }
                            @Override
                            public void onCancelled(FirebaseError firebaseError) {

                            }
                        });
                    }else{
                        Intent intent1 = new Intent(getApplicationContext(), BookingMonthlySubscriptionActivity.class);
                        startActivity(intent1);
                    }
                    break;
                case "trips":
                    Log.d("test345", "isMonthlySubscribedCustomer" + isMonthlySubscribedCustomer);
                    // Relies on the record cached by the live listener, not a fresh read. Before
                    // its first answer the customer is treated as unsubscribed.
                    if (customObject != null && customObject.isMonthlySubscribed()) {
                        Intent intent3 = new Intent(getApplicationContext(), TripsActivity.class);
                        startActivity(intent3);
                    } else {
                        showToastMessage("Get Monthly Subscription");
                    }
                    break;
                case "invite friends":
                    Intent intent1 = new Intent(getApplicationContext(), InviteAndEarnActivity.class);
                    startActivity(intent1);
                    break;
                case "alerts":
                    Intent intent2 = new Intent(getApplicationContext(), NotificationsActivity.class);
                    startActivity(intent2);
                    break;
                case "claim a free ride":
                    // Uses the device's default time zone, so the weekend check follows the
                    // phone's local day.
                    Calendar c = Calendar.getInstance();
                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    Log.d("testday","dayOfWeek"+dayOfWeek);
                    if((dayOfWeek == Calendar.SATURDAY)||(dayOfWeek==Calendar.SUNDAY)){
                        showToastMessage("No Free Rides on Weekends");
                    }else{
                        Intent intent4 = new Intent(getApplicationContext(), FreeRidesActivity.class);
                        startActivity(intent4);
                    }
                    break;
                case "about us":
                    Intent intent5 = new Intent(getApplicationContext(), AboutUsActivity.class);
                    startActivity(intent5);
                    break;
                case "terms and conditions":
                    Intent intent6 = new Intent(getApplicationContext(), TermaAndConditionsActivity.class);
                    startActivity(intent6);
                    break;
        }
    }
}
    /**
     * Called from the live listener on each record change.
     */
    public void setIsMonthlySubscribedCustomer(boolean isMonthlySubscribedCustomer){
        this.isMonthlySubscribedCustomer = isMonthlySubscribedCustomer;
    }
    @Override
    protected void onDestroy() {
        moveTaskToBack(false);
        finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the launcher before the normal back handling runs.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Row labels come from the activity's drawerItems array. The constructor argument is not
     * stored.
     */
    private class DrawerListViewAdapter extends BaseAdapter{

        public DrawerListViewAdapter(TripsActivity tripsActivity) {
        }

        @Override
        public int getCount() {
            return drawerItems.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the label string that onItemClick lower-cases to pick a route.
            return drawerItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A new row is inflated only when there is no view to reuse; every row is labelled.
            if (convertView == null) {
                convertView = layoutInflaterService.inflate(R.layout.drawer_item_layout, viewGroup, false);
            }
            TextView drawerItemName = (TextView)convertView.findViewById(R.id.drawer_item_name);
            // The label is set on every call, so a reused row never keeps another position's text.
            drawerItemName.setText(drawerItems[position]);
            return convertView;
        }
    }
}
