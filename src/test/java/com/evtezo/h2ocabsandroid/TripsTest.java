/*
 * Tests the trips home screen against the local backend reached through LocalBackend. Each test
 * signs up a fresh customer with a unique email and writes its booking records. It then opens
 * TripsActivity and waits with idleUntil for the asynchronous lists and reads to arrive. Booking
 * ids carry a nanoTime suffix so records left by earlier tests never collide. openTrips records
 * the uid in a field that later backend writes use. The default time zone is captured per instance
 * and restored after each test, because setLocalTime replaces it.
 */
package com.evtezo.h2ocabsandroid;

import static com.evtezo.h2ocabsandroid.LocalBackend.idleUntil;
import static com.evtezo.h2ocabsandroid.LocalBackend.latestToast;
import static com.evtezo.h2ocabsandroid.LocalBackend.midnight;
import static com.evtezo.h2ocabsandroid.LocalBackend.put;
import static com.evtezo.h2ocabsandroid.LocalBackend.setLocalTime;
import static com.evtezo.h2ocabsandroid.LocalBackend.settle;
import static com.evtezo.h2ocabsandroid.LocalBackend.signedUpCustomer;
import static com.evtezo.h2ocabsandroid.LocalBackend.uniqueEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    /**
     * JUnit creates a new instance per test, so this captures the zone before any test changes it.
     */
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

    /**
     * Order matters: the customer record, user id and profile exist before the activity is built,
     * and the drawer header test expects the name and email saved here. An empty customerJson adds
     * no fields.
     */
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

    /**
     * Writes one booking whose pickUpPoint is "Stop " plus the id and whose driverId is "driver-"
     * plus the id. For id "u5a" that gives "Stop u5a" and "driver-u5a", the values the row and
     * intent assertions match.
     */
    private static void booking(String id, String customerId, long date, String time, String type, boolean active) {
        put("booking_ride_details/" + id, "{\"customerId\":\"" + customerId + "\",\"driverId\":\"driver-" + id
                + "\",\"rideId\":\"ride-" + id + "\",\"date\":" + date + ",\"ride_time\":\"" + time
                + "\",\"ride_type\":\"" + type + "\",\"pickUpPoint\":\"Stop " + id + "\",\"dropPoint\":\"MG Road\",\"is_active\":" + active + "}");
    }

    /**
     * Returns the view of the first attached fragment of that class, or fails if none exists.
     */
    private static <T extends Fragment> View tab(TripsActivity trips, Class<T> type) {
        for (Fragment fragment : trips.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static <T extends Fragment> ListView list(TripsActivity trips, Class<T> type) {
        return (ListView) tab(trips, type).findViewById(R.id.rides_listview);
    }

    /**
     * Loads the booking that the trip lists ask for last (in the order of their id set), so that its
     * answer comes from the local cache before the others.
     */
    private static String answerFirst(String... ids) {
        // HashSet iteration order picks the last id; ids must be distinct, or the set is smaller
        // and get(ids.length - 1) is out of range.
        Set<String> set = new HashSet<>(Arrays.asList(ids));
        String last = new ArrayList<>(set).get(ids.length - 1);
        // A one-element array lets the anonymous listener write a flag that the lambda reads.
        final boolean[] loaded = {false};
        // The Firebase client needs the Android context set before a reference is created.
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        new Firebase("http://localhost:5000/booking_ride_details/" + last).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Only an existing record counts, so a booking that was never written makes
                // idleUntil fail after its timeout.
                loaded[0] = snapshot.exists();
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        idleUntil(() -> loaded[0]);
        return last;
    }

    /** Each row as "pick-up|type|button". */
    private static List<String> rows(ListView list) {
        // The three views read per row: pick-up point, ride type and action button text.
        return LocalBackend.rows(list, R.id.ride_starts_at, R.id.ride_type, R.id.cancel_ride);
    }

    private String startedScreen(TripsActivity trips) {
        Intent next = shadowOf(trips).getNextStartedActivity();
        // Folds both outcomes into one string: the started class name, or, when nothing started,
        // the latest toast text such as "Get Monthly Subscription".
        return next == null ? latestToast() : next.getComponent().getClassName();
    }

    @Test
    public void homeShowsToolbarTabsAndHeader() {
        TripsActivity trips = openTrips("");

        assertEquals("My Trips", ((Toolbar) trips.findViewById(R.id.toolbar)).getTitle().toString());
        ViewPager pager = (ViewPager) trips.findViewById(R.id.trips_pager);
        assertEquals("PREVIOUS TRIPS", pager.getAdapter().getPageTitle(0).toString().trim());
        assertEquals("UPCOMING TRIPS", pager.getAdapter().getPageTitle(1).toString().trim());
        // Page 1, upcoming trips, is the tab selected first.
        assertEquals(1, pager.getCurrentItem());

        ListView drawer = (ListView) trips.findViewById(R.id.left_drawer);
        // Passing position 1's row as the convert view for position 2 checks that a recycled row
        // is rebound to the new item's text.
        View reused = drawer.getAdapter().getView(2, drawer.getAdapter().getView(1, null, drawer), drawer);
        assertEquals(drawer.getAdapter().getItem(2), ((TextView) reused.findViewById(R.id.drawer_item_name)).getText().toString());
        // Position 0 is the header, so drawer items sit one position later than in the
        // drawer_items array.
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("Asha Rao", ((TextView) header.findViewById(R.id.name)).getText().toString());
        assertEquals(application.getProfile().getEmailId(), ((TextView) header.findViewById(R.id.email)).getText().toString());
        header.findViewById(R.id.circular_image_view).performClick();
        assertEquals(UpdateProfileActivity.class.getName(), startedScreen(trips));
    }

    @Test
    public void homeDropsYesterdaysFreeRideFlag() {
        application.setFreeRideDate("01-01-2015");
        // A stored date in the past plus hasFreeRide true; since getBoolean defaults to true
        // below, assertFalse proves false was written when the screen opened.
        application.getSharedPreferences().edit().putBoolean("hasFreeRide", true).commit();
        TripsActivity trips = openTrips("");
        assertFalse(application.getSharedPreferences().getBoolean("hasFreeRide", true));
        // The free ride date must become today's, formatted by the activity's own converter.
        assertEquals(trips.convertDateToString(new java.util.Date()), application.getFreeRideDate());
        assertEquals(uid, application.getCustomerId());
        assertNotNull(application.getProfile());
    }

    private static void tap(TripsActivity trips, String label) {
        ListView drawer = (ListView) trips.findViewById(R.id.left_drawer);
        // drawer_items index plus one for the header row; index 0 gives position 1.
        int position = Arrays.asList(trips.getResources().getStringArray(R.array.drawer_items)).indexOf(label) + 1;
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    private String tapDrawer(TripsActivity trips, String label) {
        tap(trips, label);
        // Runs the tasks the click posted before reading what started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return startedScreen(trips);
    }

    @Test
    public void drawerItemsOpenTheirScreensForACustomerNotSubscribed() {
        final TripsActivity trips = openTrips("\"monthlySubscribed\":false");
        // Login is checked before the subscription item, whose answer arrives asynchronously.
        assertEquals(CustomerSignInActivity.class.getName(), tapDrawer(trips, "Login"));
        tap(trips, "Book Monthly Subscription");
        // The subscription state comes from the database, so the booking screen is awaited rather
        // than read at once.
        idleUntil(() -> BookingMonthlySubscriptionActivity.class.getName().equals(startedScreen(trips)));
        // After that read, a later change to the customer record must not start another screen.
        put("customers/" + uid + "/notifyWhen", "1");
        settle();
        assertNull(shadowOf(trips).getNextStartedActivity());
        assertEquals("Get Monthly Subscription", tapDrawer(trips, "Trips"));
        assertEquals(InviteAndEarnActivity.class.getName(), tapDrawer(trips, "Invite Friends"));
        assertEquals(NotificationsActivity.class.getName(), tapDrawer(trips, "Alerts"));
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        // The day is read from the default-zone calendar at test time; on Saturday or Sunday a
        // toast comes instead of the free rides screen.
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
        // Each retry taps again until the subscribed flag has arrived and "Trips" reopens
        // TripsActivity; startedScreen consumes each intent it reads.
        idleUntil(() -> TripsActivity.class.getName().equals(tapDrawer(trips, "Trips")));
        tap(trips, "Book Monthly Subscription");
        idleUntil(() -> "Already booked monthly subscription".equals(latestToast()));
    }

    @Test
    public void upcomingTripsListSortedRidesWithTheirActionsAndCancelOne() {
        // Local time becomes 10:00, so today's 12:15am ride is already past and the 10:20am and
        // 6:30pm rides are still ahead. midnight is called afterwards and so uses the new zone.
        setLocalTime(10, 0);
        String id = "u" + System.nanoTime();
        String customer = "\"bookingIdList\":{\"" + id + "a\":\"" + id + "a\",\"" + id + "b\":\"" + id + "b\",\""
                + id + "c\":\"" + id + "c\",\"" + id + "d\":\"" + id + "d\",\"" + id + "e\":\"" + id + "e\",\"" + id + "f\":\"" + id + "f\"}";
        booking(id + "a", "c", midnight(2), "8:30am", "monthly", true);
        booking(id + "b", "c", midnight(0), "6:30pm", "monthly", true);
        booking(id + "c", "c", midnight(0), "10:20am", "monthly", true);
        booking(id + "d", "c", midnight(1), "6:30pm", "free", true);
        booking(id + "e", "c", midnight(-1), "6:30pm", "monthly", true);
        booking(id + "f", "c", midnight(0), "12:15am", "monthly", true);
        // Runs before opening the screen so one booking is already cached when the lists request
        // them.
        answerFirst(id + "a", id + "b", id + "c", id + "d", id + "e", id + "f");
        final TripsActivity trips = openTrips(customer);

        final ListView upcoming = list(trips, UpcomingTripsFragment.class);
        // Five of the six rides appear; e, dated yesterday, is left out. The customerId "c"
        // differs from the uid, so the lists come from bookingIdList.
        idleUntil(() -> rows(upcoming).size() == 5);
        List<String> shown = rows(upcoming);
        // Tomorrow's ride comes after today's three, and the ride in two days comes last; today's
        // three may appear in any order.
        assertEquals("Stop " + id + "d|Free|Track Driver", shown.get(3));
        assertEquals("Stop " + id + "a|Monthly|Cancel Ride", shown.get(4));
        assertTrue(shown.subList(0, 3).contains("Stop " + id + "f|Monthly|Track Driver"));

        int later = shown.indexOf("Stop " + id + "b|Monthly|Cancel Ride");
        assertTrue(later >= 0 && shown.subList(0, 3).contains("Stop " + id + "c|Monthly|Track Driver"));
        // The same view id carries both actions; on b it cancels, and the wait covers both the
        // backend write and the reloaded row.
        upcoming.getAdapter().getView(later, null, upcoming).findViewById(R.id.cancel_ride).performClick();
        idleUntil(() -> Boolean.FALSE.equals(LocalBackend.get("booking_ride_details/" + id + "b/is_active"))
                && rows(upcoming).contains("Stop " + id + "b|Monthly|Cancelled"));

        // the reloaded list may order rides of one date differently
        int earlier = rows(upcoming).indexOf("Stop " + id + "c|Monthly|Track Driver");
        View track = upcoming.getAdapter().getView(earlier, null, upcoming);
        // On a "Track Driver" row the button opens MainActivity with that booking's driver and
        // ride type as extras.
        track.findViewById(R.id.cancel_ride).performClick();
        Intent tracking = shadowOf(trips).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals("driver-" + id + "c", tracking.getStringExtra("driverId"));
        assertEquals("monthly", tracking.getStringExtra("rideType"));
    }

    @Test
    public void previousTripsListPastRidesDoneOrCancelled() {
        String id = "p" + System.nanoTime();
        // a is past and active, b past and inactive, c in the future, and d has no date; only a
        // and b may show, in that order.
        booking(id + "a", "c", midnight(-3), "8:30am", "monthly", true);
        booking(id + "b", "c", midnight(-1), "6:30pm", "free", false);
        booking(id + "c", "c", midnight(1), "6:30pm", "monthly", true);
        put("booking_ride_details/" + id + "d", "{\"customerId\":\"c\",\"ride_time\":\"6:30pm\",\"ride_type\":\"free\",\"pickUpPoint\":\"Stop\",\"is_active\":true}");
        answerFirst(id + "a", id + "b", id + "c", id + "d");
        final TripsActivity trips = openTrips("\"bookingIdList\":{\"" + id + "a\":\"" + id + "a\",\"" + id + "b\":\"" + id + "b\",\""
                + id + "c\":\"" + id + "c\",\"" + id + "d\":\"" + id + "d\"}");

        final ListView previous = list(trips, PreviousTripsFragment.class);
        idleUntil(() -> rows(previous).size() == 2);
        assertEquals(Arrays.asList("Stop " + id + "a|Monthly|Ride Done", "Stop " + id + "b|Free|Cancelled"), rows(previous));
    }

    @Test
    public void aListWithNoRideHidesItsSpinnerAndAChangedRideStaysOneRow() {
        // Run both ways: a future ride fills upcoming while previous hides its spinner, and a past
        // ride does the reverse.
        oneRide(1, UpcomingTripsFragment.class, PreviousTripsFragment.class);
        oneRide(-1, PreviousTripsFragment.class, UpcomingTripsFragment.class);
    }

    private void oneRide(int days, Class<? extends Fragment> shown, final Class<? extends Fragment> empty) {
        // Each call signs up a new customer, so the uid field is overwritten.
        String id = "o" + System.nanoTime();
        booking(id, "c", midnight(days), "6:30pm", "monthly", true);
        final TripsActivity trips = openTrips("\"bookingIdList\":{\"" + id + "\":\"" + id + "\"}");
        final ListView list = list(trips, shown);
        idleUntil(() -> rows(list).size() == 1 && tab(trips, empty).findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // Changing a field of a shown booking must update its row, not add a second one.
        put("booking_ride_details/" + id + "/dropPoint", "\"Church Street\"");
        settle();
        assertEquals(1, rows(list).size());
    }

    @Test
    public void noBookingsShowTheSubscriptionPrompt() {
        TripsActivity trips = openTrips("");
        // Fragment index 1 is taken as the upcoming tab, which shows the subscription prompt when
        // the customer has no bookings.
        final Fragment upcoming = trips.getSupportFragmentManager().getFragments().get(1);
        idleUntil(() -> upcoming.getView().findViewById(R.id.monthly_booking_layout).getVisibility() == View.VISIBLE);
        upcoming.getView().findViewById(R.id.book_monthly_subscription_button).performClick();
        assertEquals(BookingMonthlySubscriptionActivity.class.getName(), startedScreen(trips));
    }
}
