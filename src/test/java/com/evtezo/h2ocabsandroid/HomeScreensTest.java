/*
 * Robolectric tests of the screens a signed-in customer uses: live driver tracking on the map, the
 * profile form, the alert-distance settings and the invite-and-share flow. Each test makes its own
 * customer through customer(), seeds records with put, and gives idleUntil a condition on screen
 * or backend state. Tracking tests keep the activity controller so they can drive the screen to
 * destroy and then check that updates and location listeners stop.
 */
package com.evtezo.h2ocabsandroid;

import static com.evtezo.h2ocabsandroid.LocalBackend.get;
import static com.evtezo.h2ocabsandroid.LocalBackend.idleUntil;
import static com.evtezo.h2ocabsandroid.LocalBackend.latestToast;
import static com.evtezo.h2ocabsandroid.LocalBackend.put;
import static com.evtezo.h2ocabsandroid.LocalBackend.settle;
import static com.evtezo.h2ocabsandroid.LocalBackend.toasts;
import static com.evtezo.h2ocabsandroid.LocalBackend.signedUpCustomer;
import static com.evtezo.h2ocabsandroid.LocalBackend.uniqueEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtezo.h2ocabsandroid.activities.EvteZoApplication;
import com.evtezo.h2ocabsandroid.activities.InviteAndEarnActivity;
import com.evtezo.h2ocabsandroid.activities.MainActivity;
import com.evtezo.h2ocabsandroid.activities.NotificationsActivity;
import com.evtezo.h2ocabsandroid.activities.UpdateProfileActivity;
import com.firebase.client.Firebase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResolveInfo;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    private EvteZoApplication application;
    /**
     * Controller of the last tracking screen, kept so that a test can pause, stop and destroy it.
     */
    private ActivityController<MainActivity> tracked;

    @Before
    public void setUp() {
        application = (EvteZoApplication) RuntimeEnvironment.getApplication();
        // the splash screen does this before any other screen opens; the tracking screen relies on it
        Firebase.setAndroidContext(application);
    }

    /**
     * Signs up a customer with the given extra JSON fields, makes it the application's current
     * user and returns its id.
     */
    private String customer(String json) {
        String uid = signedUpCustomer(uniqueEmail(), "secret123", json);
        application.setUserId(uid);
        return uid;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Starts tracking with four extras: the driver, the ride, the customer and the ride type.
     */
    private MainActivity track(String uid, String driverId, String rideId, String rideType) {
        Intent intent = new Intent(application, MainActivity.class).putExtra("driverId", driverId)
                .putExtra("rideId", rideId).putExtra("customerId", uid).putExtra("rideType", rideType);
        tracked = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return tracked.get();
    }

    /**
     * The map from the layout's map fragment, used to read markers and the camera target.
     */
    private static GoogleMap map(Activity activity) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * The customer's cabId points at a seeded cab. The driver's moves are copied into the customer
     * record and shown as a single cab marker that the camera follows.
     */
    @Test
    public void trackingFollowsTheDriverOfAConfirmedCustomer() {
        String driverId = "driver" + System.nanoTime();
        put("cabs/cab-" + driverId, "{\"number\":\"KA 05 MX 77\"}");
        put("drivers/" + driverId, "{\"name\":\"Ravi Kumar\",\"mobile\":\"9876543210\",\"driverLatitude\":12.5,\"driverLongitude\":77.5}");
        // The customer is confirmed, and cabId links it to the seeded cab.
        final String uid = customer("\"confirmed\":true,\"cabId\":\"cab-" + driverId + "\"");
        final MainActivity tracking = track(uid, driverId, "ride-1", "monthly");

        idleUntil(() -> "Ravi Kumar".equals(text(tracking, R.id.driver_name)));
        assertEquals("9876543210", text(tracking, R.id.driver_mobile_number));
        // Moving the driver must update the customer's driverLatitude to 12.75, and by then the
        // cab number must be shown.
        put("drivers/" + driverId + "/driverLatitude", "12.75");
        idleUntil(() -> Double.valueOf(12.75).equals(get("customers/" + uid + "/driverLatitude"))
                && "KA 05 MX 77".equals(text(tracking, R.id.cab_no)));
        // Longitude is copied too, even though only latitude changed.
        assertEquals(77.5, (Double) get("customers/" + uid + "/driverLongitude"), 0);
        MarkerOptions cab = map(tracking).getMarkers().get(0);
        assertEquals(1, map(tracking).getMarkers().size());
        assertEquals(12.75, cab.getPosition().latitude, 0);
        assertEquals(R.drawable.cab_icon, cab.getIcon().getResourceId());
        assertEquals(12.75, map(tracking).getCameraTarget().latitude, 0);

        // Driver details opens the contact panel and hides the button; closing reverses both.
        tracking.findViewById(R.id.driver_details).performClick();
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.driver_layout).getVisibility());
        assertEquals(View.GONE, tracking.findViewById(R.id.driver_details).getVisibility());
        tracking.findViewById(R.id.call_driver).performClick();
        Intent call = shadowOf(tracking).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Calling dials the driver's mobile number directly.
        assertEquals("tel:9876543210", call.getDataString());
        tracking.findViewById(R.id.close_driver_details_layout).performClick();
        assertEquals(View.GONE, tracking.findViewById(R.id.driver_layout).getVisibility());
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.driver_details).getVisibility());

        // once the screen is gone, the driver's moves are no longer copied to the customer
        tracked.pause().stop().destroy();
        put("drivers/" + driverId + "/driverLatitude", "13.0");
        settle();
        assertEquals(12.75, (Double) get("customers/" + uid + "/driverLatitude"), 0);
    }

    /**
     * For a free ride the customer record has no cabId, so the cab is found through
     * rides/<rideId>/cab_id.
     */
    @Test
    public void trackingTakesTheCabOfAFreeRideFromTheRide() {
        String driverId = "driver" + System.nanoTime();
        put("cabs/cab-" + driverId, "{\"number\":\"KA 03 FR 11\"}");
        put("rides/ride-" + driverId + "/cab_id", "\"cab-" + driverId + "\"");
        put("drivers/" + driverId, "{\"name\":\"Mohan\",\"mobile\":\"9000000001\",\"driverLatitude\":12.1,\"driverLongitude\":77.1}");
        String uid = customer("\"confirmed\":true");
        final MainActivity tracking = track(uid, driverId, "ride-" + driverId, "free");
        idleUntil(() -> "Mohan".equals(text(tracking, R.id.driver_name)));
        // The cab number is checked after a driver move.
        put("drivers/" + driverId + "/driverLongitude", "77.2");
        idleUntil(() -> "KA 03 FR 11".equals(text(tracking, R.id.cab_no)));
    }

    /**
     * An unconfirmed customer sees their own position. With location off the screen asks to open
     * GPS settings, and a location fix becomes the last marker.
     */
    @Test
    public void trackingShowsOwnLocationOfACustomerNotConfirmedAndAsksForGps() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final LocationManager locations = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(false);
        String uid = customer("\"confirmed\":false");
        final MainActivity tracking = track(uid, "driver-none", "ride-1", "monthly");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want open GPS setting?", shadowOf(prompt).getMessage().toString());

        // The map's my-location layer is on before location is switched back on.
        idleUntil(() -> map(tracking).isMyLocationEnabled());
        shadowOf(locations).setLocationEnabled(true);
        // Changing the customer record must not register a second location listener.
        put("customers/" + uid + "/notifyWhen", "1");
        settle();
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9);
        fix.setLongitude(77.6);
        shadowOf(locations).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix before the markers are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MarkerOptions own = map(tracking).getMarkers().get(map(tracking).getMarkers().size() - 1);
        assertEquals("Your Current Location", own.getTitle());
        assertEquals(77.6, own.getPosition().longitude, 0);

        // Logout clears the stored id and finishes the screen; destroying it then removes its
        // location listener.
        tracking.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals("", application.getCustomerId());
        assertTrue(tracking.isFinishing());
        tracked.pause().stop().destroy();
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    /**
     * The profile preselects the stored stops and shows the customer's fields. Save writes the
     * edited name and the new drop stop and keeps the pickup stop.
     */
    @Test
    public void profileShowsCustomerWithStopsAndSavesChanges() {
        String route = "route" + System.nanoTime();
        put("pickup_points/" + route, "{\"Stop A\":true,\"Stop B\":true}");
        put("drop_points/" + route, "{\"Stop C\":true,\"Stop D\":true}");
        final String uid = customer("\"routeId\":\"" + route + "\",\"pickUpPointPlace\":\"Stop B\",\"dropPointPlace\":\"Stop C\"");
        final Activity profile = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        final Spinner pickUp = (Spinner) profile.findViewById(R.id.pick_up_point);
        final Spinner drop = (Spinner) profile.findViewById(R.id.drop_point);
        // Both spinners must show the stored stops once the lists and the record have loaded.
        idleUntil(() -> "Stop B".equals(pickUp.getSelectedItem()) && "Stop C".equals(drop.getSelectedItem()));
        assertEquals("Asha Rao", text(profile, R.id.customer_name));
        assertEquals("9876500000", text(profile, R.id.customer_mobile));
        assertTrue(text(profile, R.id.customer_email).endsWith("@example.com"));

        ((TextView) profile.findViewById(R.id.customer_name)).setText("Asha R");
        // Index 1 of the drop list is Stop D.
        drop.setSelection(1);
        idleUntil(() -> drop.getSelectedItemPosition() == 1);
        profile.findViewById(R.id.save_button).performClick();
        idleUntil(() -> "Stop D".equals(get("customers/" + uid + "/dropPointPlace")));
        assertEquals("Asha R", get("customers/" + uid + "/name"));
        assertEquals("Stop B", get("customers/" + uid + "/pickUpPointPlace"));
        settle();
        // The toasts, in order: the pickup lookup message, then the success message.
        assertEquals(Arrays.asList("Pickup point location not found", "Profile Updated Successfully"), toasts());

        // the saved record is read again; the stop lists keep one entry for each stop
        put("pickup_points/" + route + "/Stop-E", "true");
        settle();
        assertNoDuplicates(pickUp);
    }

    /**
     * Fails, printing the list, when the spinner shows any item twice; the booking tests use it
     * too.
     */
    static void assertNoDuplicates(Spinner spinner) {
        List<String> items = LocalBackend.items(spinner);
        assertEquals(items.toString(), new HashSet<>(items).size(), items.size());
    }

    /**
     * A stored distance of 2 checks the two-km button. Saving 5 stores the string 5, None stores
     * the number 0, and a change made outside the screen moves the check without a toast.
     */
    @Test
    public void alertSettingsShowAndSaveTheDistance() {
        final String uid = customer("\"notifyWhen\":2");
        // offline, the stored distance has not arrived: nothing is checked, and Done saves nothing
        new Firebase(application.getString(R.string.base_url));
        Firebase.goOffline();
        final Activity alerts = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        final RadioGroup distances = (RadioGroup) alerts.findViewById(R.id.distance_selection);
        alerts.findViewById(R.id.done_button).performClick();
        assertEquals(View.GONE, alerts.findViewById(R.id.progress_bar).getVisibility());
        Firebase.goOnline();
        idleUntil(() -> distances.getCheckedRadioButtonId() == R.id.two_km_away);
        distances.check(R.id.five_km_away);
        alerts.findViewById(R.id.done_button).performClick();
        idleUntil(() -> "Settings Saved".equals(latestToast()));
        // Saved as the string 5, not as a number.
        assertEquals("5", get("customers/" + uid + "/notifyWhen"));
        distances.check(R.id.none);
        alerts.findViewById(R.id.done_button).performClick();
        // None is saved as the number 0, which is read back as a Double.
        idleUntil(() -> Double.valueOf(0).equals(get("customers/" + uid + "/notifyWhen")));
        settle();
        // Toasts are counted after the saves settle, so the check below sees only what the outside
        // change adds.
        int saved = toasts().size();
        put("customers/" + uid + "/notifyWhen", "1");
        idleUntil(() -> distances.getCheckedRadioButtonId() == R.id.one_km_away);
        settle();
        assertEquals(saved, toasts().size());

        // The up button finishes the screen.
        alerts.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(alerts.isFinishing());
    }

    /**
     * Two apps answer a plain-text send, but the share dialog lists only the allowed one. Picking
     * it starts a send aimed at that package, carrying the invite text.
     */
    @Test
    public void inviteShowsCodeAndSharesToAnAllowedApp() {
        customer("");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo whatsapp = ShadowResolveInfo.newResolveInfo("WhatsApp", "com.whatsapp", "com.whatsapp.Share");
        ResolveInfo other = ShadowResolveInfo.newResolveInfo("Other", "com.example.other", "com.example.other.Share");
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(send, whatsapp);
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(send, other);

        final Activity invite = Robolectric.buildActivity(InviteAndEarnActivity.class).setup().get();
        idleUntil(() -> "AB12cd".equals(text(invite, R.id.invite_code)));
        invite.findViewById(R.id.invite_friends).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share via", shadowOf(dialog).getTitle().toString());
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        // A row built with no view to reuse is a plain TextView holding the app's label.
        View row = dialog.getListView().getAdapter().getView(0, null, dialog.getListView());
        assertEquals("WhatsApp", ((TextView) row).getText().toString());

        // Clicking the only row starts the share.
        shadowOf(dialog).clickOnItem(0);
        Intent shared = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.whatsapp", shared.getComponent().getPackageName());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("H2o Cabs app"));
    }
}
