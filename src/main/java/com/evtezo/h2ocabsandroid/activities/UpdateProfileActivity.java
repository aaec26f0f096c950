/*
 * Shows a customer's profile stored under the Firebase customers node and lets them edit it.
 * onCreate binds the views, then attaches a lasting listener on the customer's record that fills
 * the name, email and mobile fields and keeps the stored pickup and drop places. With those places
 * it loads the route's pickup and drop point keys into two spinners and preselects the stored
 * ones. Spinner choices replace the place fields, and Save writes name, mobile, places and
 * geocoded pickup coordinates back as separate child values. A toggled section checks three
 * password fields before asking Firebase to change the account password.
 */
package com.evtezo.h2ocabsandroid.activities;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.evtezo.h2ocabsandroid.R;
import com.evtezo.h2ocabsandroid.models.Customer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the three buttons and its own item listener for both
 * spinners, telling them apart by view id.
 */
public class UpdateProfileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener{

    private TextView customerEmail;
    private TextView changePassword;
    private LinearLayout changePasswordLayout;
    private Button resetPasswordButton;
    private Button saveButton;
    private EditText customerName;
    private EditText customerMobile;
    private EditText currentPassword;
    private EditText newPassword;
    private EditText conformNewPassword;
    private String mCurrentPassword;
    private String mNewPassword;
    private String mConformNewPassword;
    /**
     * Key of the customer's record under customers, read from the application object in
     * populateData.
     */
    private String customerId;
    private Spinner pickUpPoint;
    private Spinner dropPoint;
    /**
     * Currently chosen pickup place: first the stored value from the snapshot, then any spinner
     * selection; updateProfile writes it and geocodes it.
     */
    private String pickUpPointPlace;
    private String dropPointPlace;
    private String previousPlace = null;
    /**
     * Filled by getLatLongFromAddress; set to 0 when the lookup fails.
     */
    private double pickUpPointLat;
    private double pickUpPointLong;
    /**
     * Set only by the Save click so that just that save's read-back shows the success toast.
     */
    private boolean isConfirmationMessageRequired = false;
    private Customer customerObject;
    private String name;
    private String mobileNumber;
    /**
     * Shared reference that populateData, getSpinnerData, updateProfile and changePassword each
     * reassign before use.
     */
    private Firebase ref;
    private LinearLayout progressBar;
    private Firebase customerFirebase;
    /**
     * Kept with customerFirebase so onDestroy can detach the lasting listener.
     */
    private ValueEventListener customerListener;
    EvteZoApplication evteZoApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before populateData, because its callbacks write into them.
        evteZoApplication = (EvteZoApplication) getApplication();
        getWidgets();
        populateData();
        applyActions();
    }


    private void populateData() {
        Firebase.setAndroidContext(getApplicationContext());
        customerId = evteZoApplication.getCustomerId();
        ref = new Firebase(getString(R.string.base_url)+"/customers");
        customerFirebase = ref.child("/"+ customerId);
        // addValueEventListener fires now and again on every change to the record, so each Save
        // here also refreshes the fields and rebuilds both spinners.
        customerListener = customerFirebase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                ObjectMapper objectMapper = new ObjectMapper();
                // Lets the snapshot hold keys that Customer has no property for without failing
                // the conversion.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                customerObject = objectMapper.convertValue(snapshot.getValue(), Customer.class);
                customerName.setText(customerObject.getName());
                customerEmail.setText(customerObject.getEmailId());
                customerMobile.setText(customerObject.getMobileNumber());
                pickUpPointPlace = customerObject.getPickUpPointPlace();
                dropPointPlace = customerObject.getDropPointPlace();
                // Spinner loading waits for this snapshot because it needs the customer's routeId
                // and stored places.
                getWidgetsData(customerObject);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.d("EvteZo", "firebaseError->"+firebaseError);
            }
        });
    }


    public void setPickUpPointPlace(String pickUpPointPlace) {
        this.pickUpPointPlace = pickUpPointPlace;
    }


    public void setDropPointPlace(String dropPointPlace) {
        this.dropPointPlace = dropPointPlace;
    }

    private void getWidgetsData(Customer customer) {
        getSpinnerData(customer, "pickup_points", pickUpPoint);
        getSpinnerData(customer, "drop_points", dropPoint);
    }


    private void getSpinnerData(Customer customer, String points, Spinner spinner){
        // With no routeId neither spinner gets an adapter, and the place fields keep their stored
        // values.
        if (!TextUtils.isEmpty(customer.getRouteId())) {
            Firebase.setAndroidContext(getApplicationContext());
            // Reads either pickup_points/<routeId> or drop_points/<routeId>, depending on the
            // points argument.
            ref = new Firebase(getString(R.string.base_url)+"/"+points+"/"+customer.getRouteId());
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                // This list belongs to the one-time listener, so it is filled once per
                // getSpinnerData call.
                ArrayList<String> list = new ArrayList<String>();
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    for (DataSnapshot postSnapshot: snapshot.getChildren()) {
                       // Only child keys become spinner items; child values are ignored.
                       list.add(postSnapshot.getKey());
                    }
                    Log.d("test987", "pickUpPointsObject--->"+snapshot.getValue());
                    setSpinner(list, spinner);
                }
                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    Log.d("EvteZo", "firebaseError->"+firebaseError);
                }
            });
        }

    }


    private void applyActions() {
        resetPasswordButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        changePassword.setOnClickListener(this);
    }

    private void getWidgets() {
        customerEmail = (TextView) findViewById(R.id.customer_email);
        customerName = (EditText) findViewById(R.id.customer_name);
        customerMobile = (EditText) findViewById(R.id.customer_mobile);
        changePassword = (TextView) findViewById(R.id.change_password);
        changePasswordLayout = (LinearLayout) findViewById(R.id.change_password_layout);
        currentPassword = (EditText) findViewById(R.id.current_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        conformNewPassword = (EditText) findViewById(R.id.conform_new_password);
        resetPasswordButton = (Button) findViewById(R.id.reset_password_button);
        saveButton = (Button) findViewById(R.id.save_button);
        pickUpPoint =   (Spinner) findViewById(R.id.pick_up_point);
        dropPoint =   (Spinner) findViewById(R.id.drop_point);
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.update_profile;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items to the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each tap toggles the password section between shown and gone.
            case R.id.change_password:
                if (changePasswordLayout.getVisibility() == View.VISIBLE) {
                    changePasswordLayout.setVisibility(View.GONE);
                } else {
                    changePasswordLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.reset_password_button:
                // The progress bar is shown before validation, so every failing branch below has
                // to hide it again.
                progressBar.setVisibility(View.VISIBLE);
                if (hasValidPasswordsToReset()) {
                    // TextUtils.equals also treats two nulls as equal; both strings come from the
                    // fields and are never null here.
                    if (TextUtils.equals(mNewPassword, mConformNewPassword)) {
                        changePassword();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        showToastMessage("Password Mismatch");
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                break;
            case R.id.save_button:
                isConfirmationMessageRequired = true;
                progressBar.setVisibility(View.VISIBLE);
                updateProfile();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the three fields and checks them in order, setting an error only on the first field
     * that fails and returning false; true only when all three pass.
     */
    private boolean hasValidPasswordsToReset() {
        getTextviewData();
        if (TextUtils.isEmpty(mCurrentPassword)) {
            currentPassword.setError("Password Required");
        } else if (!isValidPassword(mCurrentPassword)) {
            currentPassword.setError("Invalid Password");
        } else if (TextUtils.isEmpty(mNewPassword)) {
            newPassword.setError("Password Required");
        } else if (!isValidPassword(mNewPassword)) {
            newPassword.setError("Invalid Password");
        } else if (TextUtils.isEmpty(mConformNewPassword)) {
            conformNewPassword.setError("Password Required");
        } else if (!isValidPassword(mConformNewPassword)) {
            conformNewPassword.setError("Invalid Password");
        } else {
            return true;
        }
        return false;
    }

    private boolean isValidPassword(String password) {
        // More than six characters: "abcdef" (6) fails, "abcdefg" (7) passes.
        return (password != null && password.length() > 6);
    }

    private void updateProfile() {
            Firebase.setAndroidContext(getApplicationContext());
            ref = new Firebase(getString(R.string.base_url)+"/customers");
            // Each field is a separate setValue on its own child, not one write of the whole
            // record.
            ref.child("/"+ customerId+"/name").setValue(customerName.getText().toString());
            ref.child("/"+ customerId+"/mobileNumber").setValue(customerMobile.getText().toString());
            ref.child("/"+ customerId+"/pickUpPointPlace").setValue(pickUpPointPlace);
            ref.child("/"+ customerId+"/dropPointPlace").setValue(dropPointPlace);
            // Runs before the coordinate writes so they use this place's lookup; a failed lookup
            // writes 0 for both.
            getLatLongFromAddress(pickUpPointPlace);
            ref.child("/"+ customerId+"/pickupPointLat").setValue(pickUpPointLat);
            ref.child("/"+ customerId+"/pickupPointLong").setValue(pickUpPointLong);
            // A single read of the record after the writes hides the progress bar and shows the
            // toast only when the Save flag is set, then clears it.
            ref.child("/"+ customerId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    progressBar.setVisibility(View.GONE);
                    if (isConfirmationMessageRequired) {
                        showToastMessage("Profile Updated Successfully");
                        isConfirmationMessageRequired = false;
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    progressBar.setVisibility(View.GONE);
                    showToastMessage("Profile not Updated");
                }
            });
    }

    private void changePassword() {
        // Re-reads the fields so the values sent match what is typed now.
        getTextviewData();
        Firebase.setAndroidContext(getApplicationContext());
        ref = new Firebase(getString(R.string.base_url)+"/customers");
        // The email shown in customerEmail, filled from the snapshot, names the account whose
        // password changes.
        ref.changePassword(customerEmail.getText().toString(), mCurrentPassword, mNewPassword, new Firebase.ResultHandler() {
            @Override
            public void onSuccess() {
                ref = new Firebase(getString(R.string.base_url)+"/customers");
                // After a successful change the customer's password child is deleted from the
                // record.
                ref.child("/"+ customerId+"/password").removeValue();
                progressBar.setVisibility(View.GONE);
                showToastMessage("Password Reset Successful!");
            }
            @Override
            public void onError(FirebaseError firebaseError) {
                progressBar.setVisibility(View.GONE);
                showToastMessage("Password Reset Failure!\nReason : " + firebaseError);
            }
        });

    }

    private void getTextviewData() {
        mCurrentPassword = currentPassword.getText().toString();
        mNewPassword = newPassword.getText().toString();
        mConformNewPassword = conformNewPassword.getText().toString();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // Stores the chosen key as the new place; nothing is written until Save is tapped.
        switch (adapterView.getId()) {
            case R.id.pick_up_point:
                pickUpPointPlace = adapterView.getItemAtPosition(pos).toString();
                break;
            case R.id.drop_point:
                dropPointPlace = adapterView.getItemAtPosition(pos).toString();
                break;
            default:
                break;
        }
    }


    /**
     * Returns the last position whose item equals myString, or 0 if none does: items [A, B, A]
     * with "A" give 2.
     */
    private int getIndex(Spinner spinner, String myString){

        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).equals(myString)){
                index = i;
            }
        }
        return index;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void setSpinner(ArrayList arrayList, Spinner spinner) {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_dropdown, arrayList);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(spinnerAdapter);
        Log.d("test123", "pickuppoint lat"+pickUpPointPlace+" getIndex "+getIndex(spinner, pickUpPointPlace));
        if(spinner.getId()==R.id.pick_up_point && pickUpPointPlace != null) {
            // ArrayAdapter.getPosition returns -1 if the stored place is not among the keys.
            int spinnerPosition = spinnerAdapter.getPosition(pickUpPointPlace);
            spinner.setSelection(spinnerPosition);
        }
        // Only the branch matching this spinner's id runs, so each spinner restores just its own
        // place.
        if(spinner.getId()==R.id.drop_point && dropPointPlace != null){
            int spinnerPosition = spinnerAdapter.getPosition(dropPointPlace);
            spinner.setSelection(spinnerPosition);
        }

        // The item listener is attached after the stored selection is set.
        spinner.setOnItemSelectedListener(this);
    }

    public void getLatLongFromAddress(String strAddress) {

        Geocoder coder = new Geocoder(this);
        List<Address> address = new ArrayList<Address>();
        try {
            try {
                // Asks for up to five matches, but only the first is used.
                address = coder.getFromLocationName(strAddress, 5);
            } catch (IOException e) {
                e.printStackTrace();
            }


            // An empty result throws here; no coordinates are then known for the place
            if (address != null) {
                Address pickUpPointLocation = address.get(0);
                pickUpPointLat = pickUpPointLocation.getLatitude();
                pickUpPointLong = pickUpPointLocation.getLongitude();
            }
        } catch (Exception e) {
            // Any exception in the lookup, including an empty result, resets both coordinates to 0
            // and warns the user.
            pickUpPointLat = 0;
            pickUpPointLong = 0;
            showToastMessage("Pickup point location not found");
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener added in populateData so later changes to the record no longer
        // reach this activity's views.
        customerFirebase.removeEventListener(customerListener);
        finish();
        super.onDestroy();
    }
}
