/*
 * Shows the splash layout, starts a one-time read of the customer's bookingIdList, and routes
 * onward after a fixed delay. The read collects each child's value into bookingIdsSet. The delayed
 * step does not wait for that read: after 2000 ms it opens TripsActivity when the customer id is
 * non-empty, otherwise CustomerSignInActivity, and then finishes. onDestroy clears the pending
 * callback.
 */
package com.evtezo.h2ocabsandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.evtezo.h2ocabsandroid.R;

import java.util.HashSet;

public class SplashScreenActivity extends Activity {
    private HashSet<Object> bookingIdsSet;
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        final EvteZoApplication evteZoApplication= (EvteZoApplication)getApplication();
        bookingIdsSet = new HashSet<>();

        Firebase.setAndroidContext(evteZoApplication.getApplicationContext());
        // The Firebase path is built from the application's user id. getCustomerId must not return
        // null here or in the routing check below.
        Firebase bookedRidesFirebase = new Firebase(evteZoApplication.getString(R.string.base_url) + "/customers/" + evteZoApplication.getCustomerId() + "/bookingIdList");

        // A single-value listener fires once and then detaches, so later changes to the list are
        // not seen here.
        bookedRidesFirebase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot eachRide : dataSnapshot.getChildren()) {
                    // Collects each child's value, whereas RidesActivity collects each child's
                    // key.
                    bookingIdsSet.add(eachRide.getValue());
                }

                // Passes the set already held in the field, so the reference stays the same.
                setBookingIdsSet(bookingIdsSet);

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

        handler = new Handler();
        // Routing runs 2000 ms after onCreate on the main thread's looper, whether or not the
        // Firebase read has finished.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                Log.d("testlogin","login->"+evteZoApplication.getCustomerId().trim());
                Log.d("testlogin","getProfile->"+evteZoApplication.getProfile());
                // Any non-empty customer id counts as signed in; an empty one sends the user to
                // sign in.
                if(!evteZoApplication.getCustomerId().isEmpty() ){
                    Intent intent = new Intent(getApplicationContext(), TripsActivity.class);
                    startActivity(intent);

                }else{
                    Intent intent = new Intent(getApplicationContext(), CustomerSignInActivity.class);
                    startActivity(intent);
                }
                // Finishing the splash keeps the back button from returning to it from the next
                // screen.
                finish();

            }

        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends routes nowhere.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setBookingIdsSet(HashSet<Object> bookingIdsSet) {
        this.bookingIdsSet = bookingIdsSet;
    }
}
