/*
 * Signs a customer in with email and password. onClick copies the two fields with getSignInData,
 * and hasValidData marks the first failing field; only if both pass does getCustomerAuthentication
 * ask Firebase to authenticate. On success it does a one-shot read of the customer's record under
 * /customers/<uid> and maps it to a Customer, which is stored through the application's setUserId
 * and saveProfile. It then tags the Parse installation and starts TripsActivity. The email and
 * password fields must be filled by getSignInData before validation or authentication reads them.
 * The progress bar is shown on click and hidden again on a validation failure, an auth error, or
 * either result of the record read.
 */
package com.evtezo.h2ocabsandroid.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.AuthData;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.gc.materialdesign.widgets.Dialog;
import com.evtezo.h2ocabsandroid.R;
import com.evtezo.h2ocabsandroid.models.Customer;
import com.parse.ParseInstallation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomerSignInActivity extends BaseActivity implements View.OnClickListener {
    private Button customerSignIn;
    private TextView forgotPassword, signUp, send, cancel;
    private EditText emailId, customerEmail, customerPassword;
    /**
     * Refilled from the input views on each sign-in click; validation and the asynchronous
     * authentication read these copies rather than the views.
     */
    private String email, password;
    private LinearLayout progressBar;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPreferencesEditor;
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android accepts window features only before any content is added, so this request comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Firebase needs an Android context before any reference is built, and sign-in builds one
        // as soon as the button is clicked.
        Firebase.setAndroidContext(getApplicationContext());

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        Log.d("test789", "device id " + telephonyManager.getDeviceId());
        // Same "customer" preferences file name that EvteZoApplication reads and writes, opened
        // here in multi-process mode.
        sharedPreferences = getSharedPreferences("customer", Context.MODE_MULTI_PROCESS);
        sharedPreferencesEditor = sharedPreferences.edit();

        getWidgets();
        applyActions();


    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_customer_sign_in;
    }

    //adding click listener to all view widgets

    private void applyActions() {
        // Only these three views get this listener, so onClick's switch only ever sees their ids.
        customerSignIn.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
        signUp.setOnClickListener(this);


    }

    private void getWidgets() {
        customerEmail = (EditText) findViewById(R.id.customer_email);
        customerPassword = (EditText) findViewById(R.id.customer_password);
        customerSignIn = (Button) findViewById(R.id.customer_sign_in);
        forgotPassword = (TextView) findViewById(R.id.forgot_password);
        signUp = (TextView) findViewById(R.id.sign_up);
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
    }


    //adding click actions on widgets

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_sign_in:
                // The bar is shown before validation, so the else branch must hide it again when a
                // field fails.
                progressBar.setVisibility(View.VISIBLE);
                getSignInData();
                if (hasValidData()) {
                    getCustomerAuthentication();


                } else {
                    progressBar.setVisibility(View.GONE);
                }
                break;
            case R.id.sign_up:
                Intent intent = new Intent(getApplicationContext(), CustomerSignUpActivity.class);
                startActivity(intent);
                break;
            case R.id.forgot_password:
                Intent intent2 = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
                startActivity(intent2);
                break;


            default:
                break;
        }
    }


    //get data from sign in screen

    private void getSignInData() {
        // The email is trimmed but the password is not, so surrounding spaces count toward the
        // password length and are sent to Firebase as typed.
        email = customerEmail.getText().toString().trim();
        password = customerPassword.getText().toString();
    }


    //validation on sign in widgets

    private boolean hasValidData() {
        // Checks stop at the first failure, so one error shows per click; an empty email together
        // with a short password marks only the email field.
        if (TextUtils.isEmpty(email)) {
            customerEmail.setError("Email Required");
        } else if (!isValidEmail(email)) {
            customerEmail.setError("Invalid Email");
        } else if (TextUtils.isEmpty(password)) {
            customerPassword.setError("Password Required");
        } else if (!isValidPassword(password)) {
            customerPassword.setError("Invalid Password");
        } else {
            return true;
        }

        return false;
    }


    //authenticate customer

    private void getCustomerAuthentication() {
        Firebase ref = new Firebase(getString(R.string.base_url) + "/customers");
        // Authentication is asynchronous: this method returns at once, and the result arrives on
        // one of the two callbacks below.
        ref.authWithPassword(email, password, new Firebase.AuthResultHandler() {
                    @Override
                    public void onAuthenticated(final AuthData authData) {

                        // Authenticated successfully with payload authData
                        showToastMessage("Login Successful");

                        Firebase.setAndroidContext(getApplicationContext());
                        // The uid from authentication keys the customer's record, which is the
                        // same child path the sign-up screen writes.
                        Firebase ref = new Firebase(getString(R.string.base_url) + "/customers/" + authData.getUid());
                        ref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(final DataSnapshot snapshot) {

                                ObjectMapper mapper = new ObjectMapper();
                                // Properties in the stored record that Customer does not declare
                                // are skipped instead of failing the conversion.
                                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);


                                final Customer customObject = mapper.convertValue(snapshot.getValue(), Customer.class);

                                // The uid and profile go through the application class into the
                                // "customer" preferences, where other screens can read them after
                                // this activity is gone.
                                final EvteZoApplication evteZoApplication = (EvteZoApplication) getApplication();
                                evteZoApplication.setUserId(authData.getUid());
                                evteZoApplication.saveProfile(customObject);

                                // The Parse installation is tagged only when the stored email is
                                // non-empty after trimming.
                                if (customObject.getEmailId().trim() != null && !customObject.getEmailId().trim().isEmpty())
                                    getCustomerRegisterToParse(customObject.getEmailId().trim());

                                Log.d("test7893", "" + evteZoApplication.getProfile());

                                progressBar.setVisibility(View.GONE);

                                Intent intent = new Intent(getApplicationContext(), TripsActivity.class);
                                startActivity(intent);
                                // With false, the task goes to the back only if this activity is
                                // the root of its task.
                                moveTaskToBack(false);


                            }

                            @Override
                            public void onCancelled(FirebaseError firebaseError) {
                                Log.d("test7893", "firebaseError->" + firebaseError);
                                progressBar.setVisibility(View.GONE);
                                showToastMessage(firebaseError.getMessage());
                            }
                        });


                        // This runs right after the read is started, without waiting for
                        // onDataChange, so the read callbacks fire after this activity has been
                        // told to finish.
                        finish();
                        Log.d("test789", "User ID: " + authData.getUid() + ", Provider: " + authData.getProvider());
                    }


                    @Override
                    public void onAuthenticationError(FirebaseError firebaseError) {
                        // there was an error
                        if (firebaseError.getCode() == FirebaseError.NETWORK_ERROR) {
                            showToastMessage("Network Error. Please Check Your Network Connection");
                        } else {
                            showToastMessage(firebaseError.getMessage());
                        }
                        progressBar.setVisibility(View.GONE);
                        Log.d("test789", "firebaseError->" + firebaseError);


                    }
                }
        );
    }


    /**
     * Stores the email and the telephony device id on this device's Parse installation, then saves
     * it in the background without waiting for the result.
     */
    private void getCustomerRegisterToParse(String email) {

        Log.d("test789", "email" + email);

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("username", email);
        installation.put("deviceId", telephonyManager.getDeviceId());

        installation.saveInBackground();
    }

    //email pattern validation
    private boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }


    //password pattern validation
    private boolean isValidPassword(String password) {
        // Requires strictly more than six characters: "abcdef" (6) is rejected and "abcdefg" (7)
        // is accepted.
        return password != null && password.length() > 6;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back first launches the home screen, then the default handling finishes this activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        super.onBackPressed();
    }
}
