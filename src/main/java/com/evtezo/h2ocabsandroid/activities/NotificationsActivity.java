/*
 * Lets the signed-in customer choose how close a cab must be before they are alerted, by reading
 * and writing the notifyWhen value under the customer's Firebase record. onCreate wires the views,
 * then attaches a persistent listener on the customer node. That listener maps the stored number
 * to a checked radio button each time the data changes. Tapping done takes the checked button's
 * label, derives a value from its first two characters and writes it to notifyWhen, then a
 * single-value read reports the outcome as a toast. The persistent listener and its reference are
 * kept in fields so onDestroy can detach them.
 */
package com.evtezo.h2ocabsandroid.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.evtezo.h2ocabsandroid.R;
import com.evtezo.h2ocabsandroid.models.Customer;

public class NotificationsActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup distanceSelection;
    private RadioButton distanceSelectionRadioButton;
    /**
     * Label text of the button checked when done was last tapped.
     */
    private String distanceSelected;
    private Toolbar toolBar;
    private Button doneButton;
    /**
     * Last notifyWhen value read from Firebase; only 0, 1, 2 and 5 select a button.
     */
    private int alertMeWhen;
    private LinearLayout progressBar;
    private EvteZoApplication evteZoApplication;
    /**
     * Kept alongside customerListener so onDestroy can remove the listener from the same
     * reference.
     */
    private Firebase customerFirebase;
    private ValueEventListener customerListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        evteZoApplication = (EvteZoApplication) getApplication();
        doneButton = (Button) findViewById(R.id.done_button);
        distanceSelection = (RadioGroup) findViewById(R.id.distance_selection);
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        doneButton.setOnClickListener(this);
        // onClick matches only done_button, so clicks on the group itself take no action.
        distanceSelection.setOnClickListener(this);
        getNotificationDistanceValue();
        initView();
    }

    private void getNotificationDistanceValue() {

        // Firebase needs an Android context before any reference is created.
        Firebase.setAndroidContext(getApplicationContext());
        // Path is base_url + "/customers/" + the customer id, i.e. the whole customer node.
        customerFirebase = new Firebase(getString(R.string.base_url) + "/customers/" + evteZoApplication.getCustomerId());
        // A value listener fires once with the current data and again on every later change, so an
        // edit made elsewhere re-checks the matching button while this screen is open.
        customerListener = customerFirebase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                ObjectMapper objectMapper = new ObjectMapper();
                // Lets the customer node carry fields that Customer does not declare without the
                // mapping throwing.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                Customer customerObject = objectMapper.convertValue(dataSnapshot.getValue(), Customer.class);
                Log.d("test123", "dataSnapshot" + customerObject);
                alertMeWhen = customerObject.getNotifyWhen();
                Log.d("test123", "dataSnapshot" + alertMeWhen);

                // A stored value outside 0, 1, 2 and 5 (for example 3) checks nothing and leaves
                // the current selection as it is.
                switch (alertMeWhen) {
                    case 0:
                        distanceSelection.check(R.id.none);
                        break;
                    case 1:
                        distanceSelection.check(R.id.one_km_away);
                        break;
                    case 2:
                        distanceSelection.check(R.id.two_km_away);
                        break;
                    case 5:
                        distanceSelection.check(R.id.five_km_away);
                        break;
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_notifications;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = false;
        // The toolbar's up arrow arrives as android.R.id.home and is handled as a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            returnVal = true;
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    private void initView() {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        if (toolBar != null) {
            setSupportActionBar(toolBar);
            // getSupportActionBar is non-null here because setSupportActionBar was just called.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            // With the action bar title turned off, the title is set directly on the toolbar.
            toolBar.setTitle("Alert Settings");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.done_button:
                progressBar.setVisibility(View.VISIBLE);
                Firebase.setAndroidContext(context);
                // Returns -1 when nothing is checked, and findViewById(-1) then yields null.
                int distanceSelectionId = distanceSelection.getCheckedRadioButtonId();
                distanceSelectionRadioButton = (RadioButton) findViewById(distanceSelectionId);
                // Nothing is checked before the stored value arrives; there is nothing to save.
                if (distanceSelectionRadioButton == null) {
                    progressBar.setVisibility(View.GONE);
                    break;
                }
                // The label must be at least two characters long, or the substring calls below
                // throw.
                distanceSelected = distanceSelectionRadioButton.getText().toString();
                // Writes target only the notifyWhen child, leaving the rest of the customer node
                // untouched.
                Firebase notifyWhenFirebase = new Firebase(getString(R.string.base_url) + "/customers/"+evteZoApplication.getCustomerId()+"/notifyWhen");

                if (!TextUtils.isEmpty(distanceSelected)) {
                    Log.d("test789", "distanceSelected->" + distanceSelected.substring(0, 2).trim());
                }

                // A label such as "None" gives "No" and stores the integer 0; a label such as "5
                // km" gives "5 " trimmed to "5" and stores the string "5".
                if (distanceSelected.substring(0, 2).trim().equalsIgnoreCase("no")) {
                    notifyWhenFirebase.setValue(0);
                } else {
                    notifyWhenFirebase.setValue(distanceSelected.substring(0, 2).trim());
                }

                // The listener is attached after the write. Its one callback hides the progress
                // view and reports the save.
                notifyWhenFirebase.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        progressBar.setVisibility(View.GONE);
                        showToastMessage("Settings Saved");
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                        progressBar.setVisibility(View.GONE);
                        showToastMessage("Failed! Try Again");
                    }
                });
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the persistent listener so Firebase updates stop reaching this activity's views
        // after it is destroyed.
        customerFirebase.removeEventListener(customerListener);
        finish();
        super.onDestroy();
    }
}
