/*
 * Robolectric tests of the customer account screens: sign-up, sign-in, forgot password, password
 * change and logout. Each test fills fields by id and clicks buttons, then checks field errors,
 * the latest toast, the next screen started and the records the backend holds. uniqueEmail keeps
 * each test's customer apart, and idleUntil is given a condition on screen or backend state before
 * the test asserts.
 */
package com.evtezo.h2ocabsandroid;

import static com.evtezo.h2ocabsandroid.LocalBackend.getMap;
import static com.evtezo.h2ocabsandroid.LocalBackend.idleUntil;
import static com.evtezo.h2ocabsandroid.LocalBackend.latestToast;
import static com.evtezo.h2ocabsandroid.LocalBackend.signedUpCustomer;
import static com.evtezo.h2ocabsandroid.LocalBackend.uniqueEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evtezo.h2ocabsandroid.activities.CustomerSignInActivity;
import com.evtezo.h2ocabsandroid.activities.CustomerSignUpActivity;
import com.evtezo.h2ocabsandroid.activities.EvteZoApplication;
import com.evtezo.h2ocabsandroid.activities.ForgotPasswordActivity;
import com.evtezo.h2ocabsandroid.activities.TripsActivity;
import com.evtezo.h2ocabsandroid.activities.UpdateProfileActivity;

import com.firebase.client.Firebase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private EvteZoApplication application;

    /**
     * Runs before each test. The phone-state permission and the fixed device id are set here so
     * that the sign-in test can find that id in the installation record.
     */
    @Before
    public void setUp() {
        application = (EvteZoApplication) RuntimeEnvironment.getApplication();
        // the splash screen does this before any other screen opens; forgot password relies on it
        Firebase.setAndroidContext(application);
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the error shown on a field, or null when it shows none, so tests can compare it with
     * assertEquals and assertNull.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Peeks without consuming, so a later check sees the same intent. Returns null when nothing
     * was started or when the intent has no component, as with a home intent.
     */
    private static String startedScreen(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /**
     * A five-digit mobile number is refused first. With ten digits the form submits, opens sign-in
     * and stores a record holding the defaults checked below.
     */
    @Test
    public void signUpChecksFieldsThenCreatesAccountAndRecord() {
        final Activity signUp = Robolectric.buildActivity(CustomerSignUpActivity.class).setup().get();
        String email = uniqueEmail();
        type(signUp, R.id.customer_name, "Asha Rao");
        type(signUp, R.id.customer_email, email);
        type(signUp, R.id.customer_mobile, "98765");
        type(signUp, R.id.company_name, "Evtezo");
        type(signUp, R.id.customer_password, "secret123");
        type(signUp, R.id.customer_conform_password, "secret123");
        signUp.findViewById(R.id.customer_sign_up).performClick();
        // The error is already set when the click returns.
        assertEquals("Invalid Mobile Number", error(signUp, R.id.customer_mobile));

        type(signUp, R.id.customer_mobile, "9876543210");
        signUp.findViewById(R.id.customer_sign_up).performClick();
        idleUntil(() -> CustomerSignInActivity.class.getName().equals(startedScreen(signUp)));
        assertEquals("Account Successfully Created!", latestToast());

        // The customers node holds every test's records, so the one with this test's email is
        // picked out. If none matched, customer stays null and the next line throws.
        Map<String, Object> customer = null;
        for (Object record : getMap("customers").values()) {
            if (email.equals(((Map<?, ?>) record).get("emailId"))) {
                customer = (Map<String, Object>) record;
            }
        }
        assertEquals("Asha Rao", customer.get("name"));
        assertEquals("9876543210", customer.get("mobileNumber"));
        // Gender was never typed, so Male is the form's default.
        assertEquals("Male", customer.get("gender"));
        assertEquals("Evtezo", customer.get("companyName"));
        assertTrue(((String) customer.get("inviteCode")).matches("[A-Za-z0-9]{6}"));
        assertEquals(true, customer.get("active"));
        assertEquals(false, customer.get("confirmed"));
        assertEquals(false, customer.get("monthlySubscribed"));
        // A new customer has no route and no alert distance; notifyWhen is read back as a Double,
        // hence 0.0.
        assertEquals("", customer.get("routeId"));
        assertEquals(0.0, customer.get("notifyWhen"));
        // The password must not be copied into the customer record.
        assertFalse(customer.containsKey("password"));
    }

    /**
     * Each click comes with one more field corrected, so each assertion checks a single rule: an
     * empty name, an email with no domain suffix, a six-character password, and then a mismatched
     * confirmation.
     */
    @Test
    public void formsRefuseMissingOrMalformedFields() {
        Activity signUp = Robolectric.buildActivity(CustomerSignUpActivity.class).setup().get();
        signUp.findViewById(R.id.customer_sign_up).performClick();
        assertEquals("Name Required", error(signUp, R.id.customer_name));
        type(signUp, R.id.customer_name, "Asha Rao");
        type(signUp, R.id.customer_email, "asha@example");
        signUp.findViewById(R.id.customer_sign_up).performClick();
        assertEquals("Invalid Email", error(signUp, R.id.customer_email));
        type(signUp, R.id.customer_email, "asha@example.com");
        type(signUp, R.id.customer_mobile, "9876543210");
        type(signUp, R.id.customer_password, "secret");
        type(signUp, R.id.customer_conform_password, "secret");
        signUp.findViewById(R.id.customer_sign_up).performClick();
        assertEquals("Invalid Password", error(signUp, R.id.customer_password));
        type(signUp, R.id.customer_password, "secret123");
        type(signUp, R.id.customer_conform_password, "secret124");
        signUp.findViewById(R.id.customer_sign_up).performClick();
        assertEquals("Password Mismatch", error(signUp, R.id.customer_conform_password));

        // Sign-in with an email but no password is refused, and so is a six-character password,
        // without leaving the screen.
        Activity signIn = Robolectric.buildActivity(CustomerSignInActivity.class).setup().get();
        type(signIn, R.id.customer_email, "asha@example.com");
        signIn.findViewById(R.id.customer_sign_in).performClick();
        assertEquals("Password Required", error(signIn, R.id.customer_password));
        type(signIn, R.id.customer_password, "secret");
        signIn.findViewById(R.id.customer_sign_in).performClick();
        assertEquals("Invalid Password", error(signIn, R.id.customer_password));
        // getNextStartedActivity consumes the intent; null here means neither refused attempt
        // started a screen.
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    /**
     * Covers the empty-email error, the backend's wrong-password message, a successful sign-in
     * that stores the customer and device, and the three navigation actions.
     */
    @Test
    public void signInChecksFieldsAndPasswordThenStoresCustomerAndOpensTrips() {
        final String email = uniqueEmail();
        final String uid = signedUpCustomer(email, "secret123", "");
        final Activity signIn = Robolectric.buildActivity(CustomerSignInActivity.class).setup().get();
        signIn.findViewById(R.id.customer_sign_in).performClick();
        assertEquals("Email Required", error(signIn, R.id.customer_email));

        type(signIn, R.id.customer_email, email);
        type(signIn, R.id.customer_password, "wrongpass");
        signIn.findViewById(R.id.customer_sign_in).performClick();
        // The wrong-password answer arrives later, so the test waits for any toast before
        // comparing it.
        idleUntil(() -> latestToast() != null);
        assertEquals("The specified password is incorrect.", latestToast());

        type(signIn, R.id.customer_password, "secret123");
        signIn.findViewById(R.id.customer_sign_in).performClick();
        idleUntil(() -> TripsActivity.class.getName().equals(startedScreen(signIn)));
        // Cleared so that the next check sees only screens started from here on.
        shadowOf(signIn).clearNextStartedActivities();
        // Changing the stored record after sign-in must not start Trips a second time.
        LocalBackend.put("customers/" + uid + "/notifyWhen", "1");
        LocalBackend.settle();
        assertNull(startedScreen(signIn));
        assertEquals(uid, application.getCustomerId());
        assertEquals(email, application.getProfile().getEmailId());
        // The installation record must come to contain both the email and the device id set in
        // setUp.
        idleUntil(() -> LocalBackend.installations().contains(email));
        assertTrue(LocalBackend.installations().contains("\"deviceId\":\"356938035643809\""));

        shadowOf(signIn).clearNextStartedActivities();
        signIn.findViewById(R.id.sign_up).performClick();
        assertEquals(CustomerSignUpActivity.class.getName(), startedScreen(signIn));
        shadowOf(signIn).clearNextStartedActivities();
        signIn.findViewById(R.id.forgot_password).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), startedScreen(signIn));
        shadowOf(signIn).clearNextStartedActivities();
        // Back from sign-in starts the home screen.
        signIn.onBackPressed();
        assertTrue(shadowOf(signIn).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * A registered email gets the mailed-password toast; a fresh, unregistered one gets Failure!
     */
    @Test
    public void forgotPasswordTellsKnownFromUnknownEmail() {
        String email = uniqueEmail();
        signedUpCustomer(email, "secret123", "");
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.email_id, email);
        forgot.findViewById(R.id.send).performClick();
        idleUntil(() -> latestToast() != null);
        assertEquals("Password is mailed to you", latestToast());

        type(forgot, R.id.email_id, uniqueEmail());
        forgot.findViewById(R.id.send).performClick();
        idleUntil(() -> "Failure!".equals(latestToast()));
    }

    /**
     * Opens the profile for this customer and waits until its email is shown, then tries a
     * mismatched and then a matching new password.
     */
    @Test
    public void changePasswordChecksMatchThenChangesIt() {
        final String email = uniqueEmail();
        final String uid = signedUpCustomer(email, "secret123", "");
        application.setUserId(uid);
        final Activity profile = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        idleUntil(() -> email.equals(((TextView) profile.findViewById(R.id.customer_email)).getText().toString()));
        type(profile, R.id.current_password, "secret123");
        type(profile, R.id.new_password, "newsecret1");
        type(profile, R.id.conform_new_password, "newsecret2");
        profile.findViewById(R.id.reset_password_button).performClick();
        // The mismatch is reported by toast as soon as the click returns.
        assertEquals("Password Mismatch", latestToast());

        type(profile, R.id.conform_new_password, "newsecret1");
        profile.findViewById(R.id.reset_password_button).performClick();
        idleUntil(() -> "Password Reset Successful!".equals(latestToast()));
        // Waits until the customer record holds no password field.
        idleUntil(() -> LocalBackend.get("customers/" + uid + "/password") == null);
        // Only the new password signs in afterwards.
        assertTrue(LocalBackend.signInWorks(email, "newsecret1"));
        assertFalse(LocalBackend.signInWorks(email, "secret123"));
    }

    /**
     * On Trips, the settings menu item acts as logout: the stored id becomes empty, the profile
     * becomes null and the screen finishes.
     */
    @Test
    public void logoutClearsStoredCustomer() {
        String uid = signedUpCustomer(uniqueEmail(), "secret123", "");
        application.setUserId(uid);
        Activity trips = Robolectric.buildActivity(TripsActivity.class).setup().get();
        trips.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals("", application.getCustomerId());
        assertNull(application.getProfile());
        assertTrue(trips.isFinishing());
    }
}
