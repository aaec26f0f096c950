/*
 * Registers a new customer. onClick copies every form field with getWidgetsData, and hasValidData
 * checks them in a fixed order. Only if all pass does registerCustomer create a Firebase
 * email/password account. When creation succeeds, a Customer holding the form values and default
 * empty, false or zero fields is written under /customers/<uid>, and the sign-in screen is opened.
 * The string fields are filled before validation and are read later by the asynchronous success
 * callback. The progress bar is shown on click and hidden on a validation failure, a creation
 * error, or success.
 */
package com.evtezo.h2ocabsandroid.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.evtezo.h2ocabsandroid.R;
import com.evtezo.h2ocabsandroid.helpers.GenerateInviteCode;
import com.evtezo.h2ocabsandroid.models.Customer;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomerSignUpActivity extends BaseActivity implements View.OnClickListener {
    private EditText customerName, customerEmail, customerPassword, customerConformPassword, customerMobile, companyName;
    private RadioGroup customerGender;
    private Button customerSignUp;
    private String name, password, confirmPassword, mobileNumber, gender, email, company;
    private LinearLayout progressBar;
    /**
     * Held as a field so the success callback can build the new customer's child path from the
     * same reference.
     */
    private Firebase ref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWidgets();
        Firebase.setAndroidContext(getApplicationContext());
        customerSignUp.setOnClickListener(this);


    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_customer_sign_up;
    }


    private void registerCustomer() {

//to create user with email and password
        ref = new Firebase(getString(R.string.base_url) + "/customers");
        // Account creation is asynchronous; on success the result map carries the new account's
        // "uid".
        ref.createUser(email, password, new Firebase.ValueResultHandler<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {

                //storing data in firebase

                Firebase customerRef = ref.child("/" + result.get("uid"));
                // The record is keyed by the uid from createUser, which is the key the sign-in
                // screen reads after authenticating.
                Customer customer = new Customer();
                customer.setName(name);
                customer.setEmailId(email);
                customer.setGender(gender);
                customer.setMobileNumber(mobileNumber);
                customer.setCompanyName(company);
                // createdAt and updatedAt each get their own Date, taken a moment apart, rather
                // than one shared instance.
                customer.setCreatedAt(new Date());
                customer.setUpdatedAt(new Date());
                customer.setInviteCode(GenerateInviteCode.randomAlphaNumeric());
                //setting empty values initially

                customer.setIdNumber("");
                customer.setDriverId("");
                customer.setRouteId("");
                customer.setStartDate("");
                customer.setRouteName("");
                customer.setPickUpPointPlace("");
                customer.setDropPointPlace("");
                customer.setSlotId("");
                customer.setIdType("");

                // A new account starts active but unconfirmed, unsubscribed and not renewed, with
                // zero paid, notifyWhen 0 and driver coordinates at 0.0, 0.0.
                customer.setIsActive(true);
                customer.setIsConfirmed(false);
                customer.setIsMonthlySubscribed(false);
                customer.setIsRenewed(false);
                customer.setDriverLatitude(0.0);
                customer.setDriverLongitude(0.0);
                customer.setAmountPaid(0);
                customer.setNotifyWhen(0);


                // No completion listener is attached, so the screen moves on without waiting for
                // this write to finish.
                customerRef.setValue(customer);


                progressBar.setVisibility(View.GONE);
                showToastMessage("Account Successfully Created!");
                Intent intent = new Intent(getApplicationContext(), CustomerSignInActivity.class);
                // Opens the sign-in screen rather than signing in directly, so the user then
                // authenticates with the new credentials.
                startActivity(intent);


            }

            @Override
            public void onError(FirebaseError firebaseError) {
                // there was an error

                progressBar.setVisibility(View.GONE);
                showToastMessage(firebaseError.getMessage());
            }
        });

    }


    /**
     * Like the sign-in screen's version, but it also subscribes this device to a Parse push
     * channel named after the email before saving the installation.
     */
    private void getCustomerRegisterToParse(String email) {

        Log.d("test789", "email" + email);

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("username", email);
        installation.put("deviceId", telephonyManager.getDeviceId());

        ParsePush push = new ParsePush();
        push.subscribeInBackground(email);
        installation.saveInBackground();
    }

    private void getWidgets() {
        customerName = (EditText) findViewById(R.id.customer_name);
        customerGender = (RadioGroup) findViewById(R.id.customer_gender);
        customerEmail = (EditText) findViewById(R.id.customer_email);
        customerPassword = (EditText) findViewById(R.id.customer_password);
        customerMobile = (EditText) findViewById(R.id.customer_mobile);
        companyName = (EditText) findViewById(R.id.company_name);
        customerConformPassword = (EditText) findViewById(R.id.customer_conform_password);
        customerSignUp = (Button) findViewById(R.id.customer_sign_up);
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so no options items appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_sign_up:
                progressBar.setVisibility(View.VISIBLE);
                getWidgetsData();
                if (hasValidData()) {
                    registerCustomer();


                } else {
                    progressBar.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }

    private boolean hasValidData() {

        // Stops at the first failure, as on the sign-in screen. The confirmation must be non-empty
        // and equal to the password; both are trimmed first, so "secret12 " and "secret12" count
        // as a match.
        if (TextUtils.isEmpty(name)) {
            customerName.setError("Name Required");
        } else if (TextUtils.isEmpty(email)) {
            customerEmail.setError("Email Required");
        } else if (!isValidEmail(email)) {
            customerEmail.setError("Invalid Email");
        } else if (TextUtils.isEmpty(mobileNumber)) {
            customerMobile.setError("Mobile Number Required");
        } else if (mobileNumber.length() < 10) {
            customerMobile.setError("Invalid Mobile Number");
        } else if (TextUtils.isEmpty(password)) {
            customerPassword.setError("Password Required");
        } else if (!isValidPassword(password)) {
            customerPassword.setError("Invalid Password");
        } else if (!TextUtils.isEmpty(confirmPassword) && password.equals(confirmPassword))
            return true;
        else customerConformPassword.setError("Password Mismatch");


        return false;
    }


    private void getWidgetsData() {
        // The name is not trimmed, so a name made only of spaces is not empty and passes the name
        // check.
        name = customerName.getText().toString();

        email = customerEmail.getText().toString().trim();
        int genderId = customerGender.getCheckedRadioButtonId();
        RadioButton genderRadioButtonId = (RadioButton) findViewById(genderId);
        // Gender is stored as the label text of the checked radio button, not its id.
        gender = genderRadioButtonId.getText().toString();

        // Unlike on the sign-in screen, the password is trimmed here, so surrounding spaces are
        // dropped before the account is created.
        password = customerPassword.getText().toString().trim();

        confirmPassword = customerConformPassword.getText().toString().trim();

        mobileNumber = customerMobile.getText().toString().trim();

        company = companyName.getText().toString().trim();

    }

    private boolean isValidEmail(String email) {
        // Same pattern as on the sign-in screen; the last domain label needs two or more letters.
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }


    private boolean isValidPassword(String pass) {
        // Strictly more than six characters, so a 6-character password is rejected.
        return pass != null && pass.length() > 6;
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }
}
