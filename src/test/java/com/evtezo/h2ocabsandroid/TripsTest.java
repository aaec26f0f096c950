package com.evtezo.h2ocabsandroid;

import static com.evtezo.h2ocabsandroid.LocalBackend.idleUntil;
import static com.evtezo.h2ocabsandroid.LocalBackend.latestToast;
import static com.evtezo.h2ocabsandroid.LocalBackend.midnight;
import static com.evtezo.h2ocabsandroid.LocalBackend.put;
import static com.evtezo.h2ocabsandroid.LocalBackend.setLocalTime;
import static com.evtezo.h2ocabsandroid.LocalBackend.signedUpCustomer;
import static com.evtezo.h2ocabsandroid.LocalBackend.uniqueEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtezo.h2ocabsandroid.activities.AboutUsActivity;
import com.evtezo.h2ocabsandroid.activities.BookingMonthlySubscriptionActivity;
import com.evtezo.h2ocabsandroid.activities.CustomerSignInActivity;
import com.evtezo.h2ocabsandroid.activities.EvteZoApplication;
import com.evtezo.h2ocabsandroid.activities.InviteAndEarnActivity;
import com.evtezo.h2ocabsandroid.activities.MainActivity;
import com.evtezo.h2ocabsandroid.activities.NotificationsActivity;
import com.evtezo.h2ocabsandroid.activities.TermaAndConditionsActivity;
import com.evtezo.h2ocabsandroid.activities.TripsActivity;
import com.evtezo.h2ocabsandroid.activities.UpdateProfileActivity;
import com.evtezo.h2ocabsandroid.models.Customer;
import com.evtezo.h2ocabsandroid.support.FreeRidesActivity;
import com.evtezo.h2ocabsandroid.support.PreviousTripsFragment;
import com.evtezo.h2ocabsandroid.support.UpcomingTripsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    private final TimeZone zone = TimeZone.getDefault();
    private EvteZoApplication application;
    private String uid;

    @Before
    public void setUp() {
        application = (EvteZoApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private TripsActivity openTrips(String customerJson) {
        String email = uniqueEmail();
        uid = signedUpCustomer(email, "secret123", customerJson);
        application.setUserId(uid);
        Customer profile = new Customer();
        profile.setName("Asha Rao");
        profile.setEmailId(email);
        application.saveProfile(profile);
        return Robolectric.buildActivity(TripsActivity.class).setup().get();
    }

    private static void booking(String id, String customerId, long date, String time, String type, boolean active) {
        put("booking_ride_details/" + id, "{\"customerId\":\"" + customerId + "\",\"driverId\":\"driver-" + id
                + "\",\"rideId\":\"ride-" + id + "\",\"date\":" + date + ",\"ride_time\":\"" + time
                + "\",\"ride_type\":\"" + type + "\",\"pickUpPoint\":\"Stop " + id + "\",\"dropPoint\":\"MG Road\",\"is_active\":" + active + "}");
    }

    private static <T extends Fragment> ListView list(TripsActivity trips, Class<T> type) {
        for (Fragment fragment : trips.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (ListView) fragment.getView().findViewById(R.id.rides_listview);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Each row as "pick-up|type|button". */
    private static List<String> rows(ListView list) {
        return LocalBackend.rows(list, R.id.ride_starts_at, R.id.ride_type, R.id.cancel_ride);
    }

    private String startedScreen(TripsActivity trips) {
        Intent next = shadowOf(trips).getNextStartedActivity();
        return next == null ? latestToast() : next.getComponent().getClassName();
    }

    @Test
    public void homeShowsToolbarTabsAndHeader() {
        TripsActivity trips = openTrips("");

        assertEquals("My Trips", ((Toolbar) trips.findViewById(R.id.toolbar)).getTitle().toString());
        ViewPager pager = (ViewPager) trips.findViewById(R.id.trips_pager);
        assertEquals("PREVIOUS TRIPS", pager.getAdapter().getPageTitle(0).toString().trim());
        assertEquals("UPCOMING TRIPS", pager.getAdapter().getPageTitle(1).toString().trim());
        assertEquals(1, pager.getCurrentItem());

        ListView drawer = (ListView) trips.findViewById(R.id.left_drawer);
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("Asha Rao", ((TextView) header.findViewById(R.id.name)).getText().toString());
        assertEquals(application.getProfile().getEmailId(), ((TextView) header.findViewById(R.id.email)).getText().toString());
        header.findViewById(R.id.circular_image_view).performClick();
        assertEquals(UpdateProfileActivity.class.getName(), startedScreen(trips));
    }

    @Test
    public void homeDropsYesterdaysFreeRideFlag() {
        application.setFreeRideDate("01-01-2015");
        application.getSharedPreferences().edit().putBoolean("hasFreeRide", true).commit();
        TripsActivity trips = Robolectric.buildActivity(TripsActivity.class).setup().get();
        assertFalse(application.getSharedPreferences().getBoolean("hasFreeRide", true));
        assertEquals(trips.convertDateToString(new java.util.Date()), application.getFreeRideDate());
    }

    private static void tap(TripsActivity trips, String label) {
        ListView drawer = (ListView) trips.findViewById(R.id.left_drawer);
        int position = Arrays.asList(trips.getResources().getStringArray(R.array.drawer_items)).indexOf(label) + 1;
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    private String tapDrawer(TripsActivity trips, String label) {
        tap(trips, label);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return startedScreen(trips);
    }

    @Test
    public void drawerItemsOpenTheirScreensForACustomerNotSubscribed() {
        final TripsActivity trips = openTrips("\"monthlySubscribed\":false");
        assertEquals(CustomerSignInActivity.class.getName(), tapDrawer(trips, "Login"));
        tap(trips, "Book Monthly Subscription");
        idleUntil(() -> BookingMonthlySubscriptionActivity.class.getName().equals(startedScreen(trips)));
        assertEquals("Get Monthly Subscription", tapDrawer(trips, "Trips"));
        assertEquals(InviteAndEarnActivity.class.getName(), tapDrawer(trips, "Invite Friends"));
        assertEquals(NotificationsActivity.class.getName(), tapDrawer(trips, "Alerts"));
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        assertEquals(weekend ? "No Free Rides on Weekends" : FreeRidesActivity.class.getName(), tapDrawer(trips, "Claim a Free Ride"));
        assertEquals(AboutUsActivity.class.getName(), tapDrawer(trips, "About Us"));
        assertEquals(TermaAndConditionsActivity.class.getName(), tapDrawer(trips, "Terms and Conditions"));

        TextView about = (TextView) Robolectric.buildActivity(AboutUsActivity.class).setup().get().findViewById(R.id.text);
        assertEquals(trips.getString(R.string.about_us_text), about.getText().toString());
        TextView terms = (TextView) Robolectric.buildActivity(TermaAndConditionsActivity.class).setup().get().findViewById(R.id.text);
        assertEquals(trips.getString(R.string.terms_and_conditions_text), terms.getText().toString());
    }

    @Test
    public void drawerKnowsASubscribedCustomer() {
        final TripsActivity trips = openTrips("\"monthlySubscribed\":true");
        idleUntil(() -> TripsActivity.class.getName().equals(tapDrawer(trips, "Trips")));
        tap(trips, "Book Monthly Subscription");
        idleUntil(() -> "Already booked monthly subscription".equals(latestToast()));
    }

    @Test
    public void upcomingTripsListSortedRidesWithTheirActionsAndCancelOne() {
        setLocalTime(10, 0);
        String id = "u" + System.nanoTime();
        String customer = "\"bookingIdList\":{\"" + id + "a\":\"" + id + "a\",\"" + id + "b\":\"" + id + "b\",\""
                + id + "c\":\"" + id + "c\",\"" + id + "d\":\"" + id + "d\",\"" + id + "e\":\"" + id + "e\"}";
        booking(id + "a", "c", midnight(2), "8:30am", "monthly", true);
        booking(id + "b", "c", midnight(0), "6:30pm", "monthly", true);
        booking(id + "c", "c", midnight(0), "10:20am", "monthly", true);
        booking(id + "d", "c", midnight(1), "6:30pm", "free", true);
        booking(id + "e", "c", midnight(-1), "6:30pm", "monthly", true);
        final TripsActivity trips = openTrips(customer);

        final ListView upcoming = list(trips, UpcomingTripsFragment.class);
        idleUntil(() -> rows(upcoming).size() == 4);
        List<String> shown = rows(upcoming);
        assertEquals("Stop " + id + "d|Free|Track Driver", shown.get(2));
        assertEquals("Stop " + id + "a|Monthly|Cancel Ride", shown.get(3));

        int later = shown.get(0).startsWith("Stop " + id + "b") ? 0 : 1;
        assertEquals("Stop " + id + "b|Monthly|Cancel Ride", shown.get(later));
        assertEquals("Stop " + id + "c|Monthly|Track Driver", shown.get(1 - later));
        upcoming.getAdapter().getView(later, null, upcoming).findViewById(R.id.cancel_ride).performClick();
        idleUntil(() -> Boolean.FALSE.equals(LocalBackend.get("booking_ride_details/" + id + "b/is_active"))
                && rows(upcoming).contains("Stop " + id + "b|Monthly|Cancelled"));

        View track = upcoming.getAdapter().getView(1 - later, null, upcoming);
        track.findViewById(R.id.cancel_ride).performClick();
        Intent tracking = shadowOf(trips).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals("driver-" + id + "c", tracking.getStringExtra("driverId"));
        assertEquals("monthly", tracking.getStringExtra("rideType"));
    }

    @Test
    public void previousTripsListPastRidesDoneOrCancelled() {
        String id = "p" + System.nanoTime();
        booking(id + "a", "c", midnight(-3), "8:30am", "monthly", true);
        booking(id + "b", "c", midnight(-1), "6:30pm", "free", false);
        booking(id + "c", "c", midnight(1), "6:30pm", "monthly", true);
        final TripsActivity trips = openTrips("\"bookingIdList\":{\"" + id + "a\":\"" + id + "a\",\"" + id + "b\":\"" + id + "b\",\""
                + id + "c\":\"" + id + "c\"}");

        final ListView previous = list(trips, PreviousTripsFragment.class);
        idleUntil(() -> rows(previous).size() == 2);
        assertEquals(Arrays.asList("Stop " + id + "a|Monthly|Ride Done", "Stop " + id + "b|Free|Cancelled"), rows(previous));
    }

    @Test
    public void noBookingsShowTheSubscriptionPrompt() {
        TripsActivity trips = openTrips("");
        final Fragment upcoming = trips.getSupportFragmentManager().getFragments().get(1);
        idleUntil(() -> upcoming.getView().findViewById(R.id.monthly_booking_layout).getVisibility() == View.VISIBLE);
        upcoming.getView().findViewById(R.id.book_monthly_subscription_button).performClick();
        assertEquals(BookingMonthlySubscriptionActivity.class.getName(), startedScreen(trips));
    }
}
