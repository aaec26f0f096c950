/*
 * Robolectric tests of booking: the monthly subscription form with its route, stop and timing
 * spinners, and the free-rides list with its claim window and confirmation. Tests seed the backend
 * with put, using nanoTime-based route ids so that records from other tests do not mix, and set
 * the clock with setLocalTime. Claims are made by building a list row through the adapter and
 * clicking its claim button.
 */
package com.evtezo.h2ocabsandroid;

import static com.evtezo.h2ocabsandroid.LocalBackend.get;
import static com.evtezo.h2ocabsandroid.LocalBackend.getMap;
import static com.evtezo.h2ocabsandroid.LocalBackend.idleUntil;
import static com.evtezo.h2ocabsandroid.LocalBackend.items;
import static com.evtezo.h2ocabsandroid.LocalBackend.latestToast;
import static com.evtezo.h2ocabsandroid.LocalBackend.midnight;
import static com.evtezo.h2ocabsandroid.LocalBackend.put;
import static com.evtezo.h2ocabsandroid.LocalBackend.setLocalTime;
import static com.evtezo.h2ocabsandroid.LocalBackend.settle;
import static com.evtezo.h2ocabsandroid.LocalBackend.toasts;
import static com.evtezo.h2ocabsandroid.LocalBackend.signedUpCustomer;
import static com.evtezo.h2ocabsandroid.LocalBackend.uniqueEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.evtezo.h2ocabsandroid.activities.BookingMonthlySubscriptionActivity;
import com.evtezo.h2ocabsandroid.activities.EvteZoApplication;
import com.evtezo.h2ocabsandroid.activities.RidesActivity;
import com.evtezo.h2ocabsandroid.activities.TripsActivity;
import com.evtezo.h2ocabsandroid.support.FreeRidesActivity;
import com.firebase.client.Firebase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Taken when JUnit creates the instance for each test, so it holds the zone that was in effect
     * before that test changed the clock.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private EvteZoApplication application;

    @Before
    public void setUp() {
        application = (EvteZoApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Selects an item by its text, then waits until the spinner reports that position before
     * returning.
     */
    private static void select(final Spinner spinner, String item) {
        final int position = items(spinner).indexOf(item);
        spinner.setSelection(position);
        idleUntil(() -> spinner.getSelectedItemPosition() == position);
    }

    @Test
    public void monthlySubscriptionFillsSpinnersAndSendsTheChoice() {
        String route = "route" + System.nanoTime();
        put("routes/" + route, "{\"name\":\"Route " + route + "\"}");
        put("pickup_points/" + route, "{\"Stop A\":true,\"Stop B\":true}");
        put("drop_points/" + route, "{\"Stop C\":true,\"Stop D\":true}");
        put("slots/" + route, "{\"start_time\":\"07:10\",\"end_time\":\"08:10\"}");
        // the connection goes offline, so the database's answers wait while the screen shows its placeholders
        Firebase.setAndroidContext(application);
        new Firebase(application.getString(R.string.base_url));
        Firebase.goOffline();
        final Activity booking = Robolectric.buildActivity(BookingMonthlySubscriptionActivity.class).setup().get();
        final Spinner routes = (Spinner) booking.findViewById(R.id.route);
        Spinner pickUp = (Spinner) booking.findViewById(R.id.pick_up_point);
        final Spinner drop = (Spinner) booking.findViewById(R.id.drop_point);
        final Spinner timing = (Spinner) booking.findViewById(R.id.timing);
        // Every spinner shows the placeholder while no data has arrived.
        for (Spinner spinner : new Spinner[] {routes, pickUp, drop, timing}) {
            assertEquals("loading...", spinner.getSelectedItem());
        }
        booking.findViewById(R.id.send_request).performClick();
        // Without a signed-in customer the request is refused before any data check.
        assertEquals("Invalid Customer", latestToast());
        final String uid = signedUpCustomer(uniqueEmail(), "secret123", "");
        application.setUserId(uid);
        booking.findViewById(R.id.send_request).performClick();
        // With a customer but still offline, the empty spinners make the request fail.
        assertEquals("Data is not availble", latestToast());
        Firebase.goOnline();

        // Once online, the route list fills. Picking the route loads its stops and its slot, which
        // is shown as start - end.
        idleUntil(() -> items(routes).contains("Route " + route));
        select(routes, "Route " + route);
        idleUntil(() -> items(drop).contains("Stop D") && items(timing).contains("07:10 - 08:10"));
        assertEquals(2, items(pickUp).size());
        // Adding a stop makes the pickup list load again, and the old entries must not be appended
        // a second time.
        put("pickup_points/" + route + "/Stop-E", "true");
        settle();
        HomeScreensTest.assertNoDuplicates(pickUp);
        select(drop, "Stop D");
        select(timing, "07:10 - 08:10");
        booking.findViewById(R.id.send_request).performClick();
        // The screen finishes once the request is sent.
        idleUntil(booking::isFinishing);
        assertEquals("Request Sent Successfully Confirmation Mail Coming Soon", latestToast());
        Map<String, Object> customer = getMap("customers/" + uid);
        assertEquals(true, customer.get("monthlySubscribed"));
        assertEquals("Route " + route, customer.get("routeName"));
        assertEquals(route, customer.get("routeId"));
        // Pickup was never chosen, so the first stop is the one stored.
        assertEquals("Stop A", customer.get("pickUpPointPlace"));
        assertEquals("Stop D", customer.get("dropPointPlace"));
        // The slot id is the route id, as slots are keyed by route.
        assertEquals(route, customer.get("slotId"));
        assertTrue(customer.containsKey("pickupPointLat") && customer.containsKey("pickupPointLong"));
        // The seeded stops carry no coordinates, and the toast list must include this message.
        assertTrue(toasts().contains("Pickup point location not found"));
    }

    /**
     * Seeds two pickup stops and one drop stop for the route, signs in a new customer and returns
     * its id.
     */
    private String freeRidesCustomer(String route) {
        put("pickup_points/" + route, "{\"Stop A\":true,\"Stop B\":true}");
        put("drop_points/" + route, "{\"Stop C\":true}");
        String uid = signedUpCustomer(uniqueEmail(), "secret123", "");
        application.setUserId(uid);
        return uid;
    }

    /**
     * Writes a ride with a numeric charge but with seats and time as strings. The driver and cab
     * ids come from the ride id, so ride open has driver driver-open.
     */
    private static void ride(String id, int charge, String route, String time, String seats) {
        put("rides/" + id, "{\"charge\":" + charge + ",\"cab_id\":\"cab-" + id + "\",\"driver_id\":\"driver-" + id
                + "\",\"route_id\":\"" + route + "\",\"ride_time\":\"" + time + "\",\"source\":\"Stop A\",\"available_seats\":\"" + seats + "\"}");
    }

    /** Each listed ride as "route|time|seats". */
    private static List<String> rows(Activity freeRides) {
        return LocalBackend.rows((ListView) freeRides.findViewById(R.id.rides_listview),
                R.id.route_name, R.id.ride_starting_time, R.id.vacancies_available);
    }

    /**
     * Opens the free-rides screen and waits until exactly the given number of rows is listed.
     */
    private static Activity openFreeRides(final int rows) {
        final Activity freeRides = Robolectric.buildActivity(FreeRidesActivity.class).setup().get();
        idleUntil(() -> rows(freeRides).size() == rows);
        return freeRides;
    }

    /**
     * Builds the row through the adapter with no view to reuse and clicks its claim button, so the
     * handler set up in getView runs without the list being laid out.
     */
    private static void claim(Activity freeRides, int position) {
        ListView list = (ListView) freeRides.findViewById(R.id.rides_listview);
        list.getAdapter().getView(position, null, list).findViewById(R.id.claim_ride).performClick();
    }

    /**
     * A paid ride alone shows the no-free-rides message. Two free rides, one without an
     * available_seats field, are both listed, and that one shows 0 seats.
     */
    @Test
    public void freeRidesListOnlyFreeOnesOrSayThereAreNone() {
        put("rides", "{}");
        ride("paid", 50, "north-south", "6:30pm", "4");
        Activity none = Robolectric.buildActivity(FreeRidesActivity.class).setup().get();
        idleUntil(() -> none.findViewById(R.id.no_free_rides_message).getVisibility() == View.VISIBLE);

        ride("free", 0, "north-south", "6:30pm", "4");
        put("rides/noseats", "{\"charge\":0,\"cab_id\":\"cab-1\",\"driver_id\":\"driver-1\",\"route_id\":\"north-south\",\"ride_time\":\"6:30pm\"}");
        // Route ids are shown with spaces around the hyphen, as north - south.
        assertEquals(java.util.Arrays.asList("north - south|6:30pm|4", "north - south|6:30pm|0"), rows(openFreeRides(2)));
    }

    /**
     * For a 6:30pm ride, 15:00 is before the 4 PM opening, 18:05 is inside the last half hour, and
     * 16:30 opens the stop dialog. A 12:30pm ride is already closed at 17:00.
     */
    @Test
    public void claimIsOpenFromFourUntilHalfAnHourBeforeTheRide() {
        String route = "r" + System.nanoTime();
        freeRidesCustomer(route);
        put("rides", "{}");
        ride("late", 0, route, "6:30pm", "4");

        setLocalTime(15, 0);
        claim(openFreeRides(1), 0);
        assertEquals("Free Ride booking starts at 4:00 PM", latestToast());
        setLocalTime(18, 5);
        claim(openFreeRides(1), 0);
        assertEquals("Booking closed for this Ride", latestToast());
        setLocalTime(16, 30);
        claim(openFreeRides(1), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final Spinner stops = (Spinner) dialog.findViewById(R.id.pick_up_point_spinner);
        idleUntil(() -> items(stops).size() == 2);
        // The dialog's spinner lists the route's pickup stops in order.
        assertEquals(java.util.Arrays.asList("Stop A", "Stop B"), items(stops));

        put("rides", "{}");
        ride("noon", 0, route, "12:30pm", "4");
        setLocalTime(17, 0);
        // Counting toasts checks that the refused claim shows exactly one message.
        int shown = toasts().size();
        claim(openFreeRides(1), 0);
        assertEquals(shown + 1, toasts().size());
        assertEquals("Booking closed for this Ride", latestToast());
    }

    /**
     * The list puts full before open, so position 0 has no seats and position 1 has four.
     */
    @Test
    public void confirmingTakesASeatAndBooksTheRideOnceADay() {
        String route = "r" + System.nanoTime();
        final String uid = freeRidesCustomer(route);
        put("rides", "{}");
        ride("full", 0, route, "6:30pm", "0");
        ride("open", 0, route, "6:30pm", "4");
        setLocalTime(16, 30);
        final Activity freeRides = openFreeRides(2);

        claim(freeRides, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.conform_booking).performClick();
        // A ride with zero seats is refused at confirmation, after the dialog has opened.
        assertEquals("No available seats", latestToast());

        // With hasFreeRide set, confirming is refused with the already-claimed message.
        application.getSharedPreferences().edit().putBoolean("hasFreeRide", true).commit();
        claim(freeRides, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.conform_booking).performClick();
        assertEquals("Your free ride has been claimed", latestToast());

        // Cleared again so the third claim goes through, this time picking Stop B instead of the
        // first stop.
        application.getSharedPreferences().edit().putBoolean("hasFreeRide", false).commit();
        claim(freeRides, 1);
        final Spinner stops = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.pick_up_point_spinner);
        idleUntil(() -> items(stops).size() == 2);
        select(stops, "Stop B");
        ShadowDialog.getLatestDialog().findViewById(R.id.conform_booking).performClick();
        // The booking id is taken from the customer's list, then the test waits until that
        // booking's details exist.
        idleUntil(() -> get("customers/" + uid + "/bookingIdList") != null);
        String bookingId = getMap("customers/" + uid + "/bookingIdList").keySet().iterator().next();
        idleUntil(() -> get("booking_ride_details/" + bookingId + "/ride_type") != null);
        Map<String, Object> booking = getMap("booking_ride_details/" + bookingId);
        assertEquals("free", booking.get("ride_type"));
        assertEquals("6:30pm", booking.get("ride_time"));
        assertEquals(uid, booking.get("customerId"));
        assertEquals("driver-open", booking.get("driverId"));
        assertEquals("open", booking.get("rideId"));
        assertEquals("Stop B", booking.get("pickUpPoint"));
        // The booking date must equal midnight(0), compared as doubles.
        assertEquals((double) midnight(0), (Double) booking.get("date"), 0);
        // Seats go from the string 4 to the number 3.0.
        assertEquals(3.0, get("rides/open/available_seats"));
        assertEquals(bookingId, get("drivers/driver-open/bookingIdList/" + bookingId));
        settle();
        // Exactly one success toast, even after everything has settled.
        assertEquals(1, Collections.frequency(toasts(), "You have claimed a free ride"));
        assertTrue(toasts().contains("Pickup point location not found"));
        // Trips is started once; the second read finds nothing more.
        Intent trips = shadowOf(freeRides).getNextStartedActivity();
        assertEquals(TripsActivity.class.getName(), trips.getComponent().getClassName());
        assertNull(shadowOf(freeRides).getNextStartedActivity());
        // The full ride's seats stay the original string, so nothing was taken from it.
        assertFalse(get("rides/full/available_seats") instanceof Double);
    }

    /**
     * The rides screen starts free rides straight after setup.
     */
    @Test
    public void ridesScreenOpensFreeRides() {
        Activity rides = Robolectric.buildActivity(RidesActivity.class).setup().get();
        assertEquals(FreeRidesActivity.class.getName(), shadowOf(rides).getNextStartedActivity().getComponent().getClassName());
    }
}
