/*
 * Sets up the app process and keeps the signed-in customer in the "customer" SharedPreferences
 * file. onCreate points Firebase authentication at the configured server and starts Parse and
 * Bugsnag. The accessors store the customer id under "customerId", the profile as Gson JSON under
 * "customerDetails", and a free-ride date under "date". Sign-in calls setUserId and saveProfile
 * after login, and logout blanks and clears these entries.
 */
package com.evtezo.h2ocabsandroid.activities;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.evtezo.h2ocabsandroid.R;
import com.firebase.client.Config;
import com.firebase.client.Firebase;
import com.google.gson.Gson;
import com.evtezo.h2ocabsandroid.models.Customer;
import com.parse.Parse;
import com.parse.ParseInstallation;

public class EvteZoApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        // Sign-in goes to the server named in the resources; the config freezes once the first
        // Firebase reference exists.
        Config firebaseConfig = Firebase.getDefaultConfig();
        if (!firebaseConfig.isFrozen()) {
            firebaseConfig.setAuthenticationServer(getString(R.string.auth_server));
        }
        // Parse must be initialized before the next line fetches and saves the current
        // installation.
        Parse.initialize(this,"YOUR_PARSE_APPLICATION_ID","YOUR_PARSE_CLIENT_KEY");
        ParseInstallation.getCurrentInstallation().saveInBackground();
        Bugsnag.register(this, "YOUR_BUGSNAG_API_KEY");
        Bugsnag.setReleaseStage("production");

    }


    /**
     * Every accessor below uses this private handle to the "customer" file, which is the same file
     * name the sign-in screen opens.
     */
    public SharedPreferences getSharedPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences("customer", Context.MODE_PRIVATE);
        return sharedPreferences;

    }

        public void setUserId(String customerId){
        SharedPreferences sharedPreferences = getSharedPreferences();
        // commit writes synchronously, so the id is stored before this method returns.
        sharedPreferences.edit().putString("customerId", customerId).commit();
    }


   public String getCustomerId(){
        // Returns "" when no id has been stored.
        return getSharedPreferences().getString("customerId", "");
    }

    public Customer getProfile() {
        // When nothing is saved, the empty default makes Gson return null, so callers get a null
        // profile.
        String customerDetails = getSharedPreferences().getString("customerDetails","");
        Gson gson = new Gson();
        Customer customerModel = gson.fromJson(customerDetails, Customer.class);
        return customerModel;
    }


    public void saveProfile(Customer model) {
        Gson gson = new Gson();
        // A null model serializes to the text "null", which getProfile later reads back as a null
        // Customer.
        String jsonString = gson.toJson(model);
        // a profile saved from an older record can hold the password, so its JSON is not logged
        Log.d("test1234","in save profile");
        SharedPreferences sharedPreferences = getSharedPreferences();
        sharedPreferences.edit().putString("customerDetails", jsonString).commit();



    }

    public void clearFreeRide(){
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Two separate edits, each committed: the free-ride flag is set to false, then the date is
        // removed.
        sharedPreferences.edit().putBoolean("hasFreeRide",false).commit();
        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
       sharedPreferencesEditor.remove("date").commit();


 }


    /**
     * After the keys are blanked and the file is cleared, saveProfile(null) stores "null" and
     * setUserId stores "". So after logout getProfile returns null and getCustomerId returns "".
     */
    protected void logout(){
        Log.d("test7893", "logout");
        SharedPreferences sharedPreferences = getSharedPreferences("customer",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("customerDetails", "").commit();
        sharedPreferences.edit().putString("customerId", "").commit();


        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.clear().commit();
        saveProfile(null);
        setUserId("");

    }



    public void setFreeRideDate(String date){
        SharedPreferences sharedPreferences = getSharedPreferences();
        sharedPreferences.edit().putString("date", date).commit();
    }

    public String getFreeRideDate(){
        // Returns "" when no date has been set or after clearFreeRide has removed it.
        return getSharedPreferences().getString("date", "");
    }

}
