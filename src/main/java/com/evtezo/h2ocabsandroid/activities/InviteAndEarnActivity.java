/*
 * Shows the signed-in customer's invite code, kept current from the realtime database, and lets
 * the user share an invitation text through a chosen app. onCreate finds the views, then registers
 * a value listener on the customer's record; each snapshot is mapped to a Customer and its invite
 * code written into the view. Tapping the invite view builds a dialog of share apps filtered by
 * isMatch, and picking one launches a plain-text send aimed at that app. The listener and its
 * reference are kept in fields so onDestroy can detach it.
 */
package com.evtezo.h2ocabsandroid.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.evtezo.h2ocabsandroid.R;
import com.evtezo.h2ocabsandroid.models.Customer;
import com.evtezo.h2ocabsandroid.support.ShareIntentListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InviteAndEarnActivity extends BaseActivity implements View.OnClickListener {

    //Firebase
    private Firebase ref;

    //Model
    private Customer customerObject;

    private TextView inviteFriends;
    private LinearLayout progressBar;
    private TextView inviteCode;
    /**
     * Kept as a field because the dialog's click callback reads the chosen ResolveInfo back from
     * it by position.
     */
    private ShareIntentListAdapter objShareIntentListAdapter;

    /**
     * Read by isMatch: any package name stored as a key here is left out of the share dialog.
     */
    private SharedPreferences globalPreference;
    private EvteZoApplication evteZoApplication;
    private Firebase customerFirebase;
    /**
     * Handle returned by addValueEventListener, needed to detach the same listener in onDestroy.
     */
    private ValueEventListener customerListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        evteZoApplication = (EvteZoApplication) getApplication();
        // Views are looked up before the listener is registered, so inviteCode is set before any
        // snapshot callback writes to it.
        getWidgets();
        populateData();
        inviteFriends.setOnClickListener(this);
        // isMatch reads this field, but it is only reached through a click, which cannot happen
        // before onCreate returns.
        globalPreference = getSharedPreferences(getString(R.string.navigation_shared_pref), MODE_MULTI_PROCESS);
    }

    private void populateData() {
        Firebase.setAndroidContext(getApplicationContext());
        ref = new Firebase(getString(R.string.base_url) + "/customers");
        // Listens on base_url/customers/<customerId>, so every change to that one record re-runs
        // onDataChange.
        customerFirebase = ref.child("/" + evteZoApplication.getCustomerId());
        customerListener = customerFirebase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                ObjectMapper objectMapper = new ObjectMapper();
                // Properties in the record that Customer does not map are ignored instead of
                // failing the conversion.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                customerObject = objectMapper.convertValue(snapshot.getValue(), Customer.class);
                getWidgetsData(customerObject);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.d("EvteZo", "firebaseError->" + firebaseError);
            }
        });
    }

    private void getWidgetsData(Customer customerObject) {
        inviteCode.setText(customerObject.getInviteCode());
    }

    private void getWidgets() {
        inviteFriends = (TextView) findViewById(R.id.invite_friends);
        inviteCode = (TextView) findViewById(R.id.invite_code);
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_invite_and_earn;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_friends:
                // Shown while the app list is built; shareItem hides it itself, and the catch
                // hides it if building fails.
                progressBar.setVisibility(View.VISIBLE);
                try {
                    shareItem();
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                break;
        }
    }

    private void shareItem() throws Exception {
        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Lists every activity able to receive a plain-text send, possibly several from the same
        // package.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(sharingIntent, 0);
        Set<String> packageNames = new HashSet<>();
        List<ResolveInfo> resolveInfoList = new ArrayList<>();
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                String packageName = info.activityInfo.packageName;
                // Set.add returns false for a package already seen, so only the first activity of
                // each package can be offered; a package with two share activities shows once.
                boolean isNewPackage = packageNames.add(packageName);
                if (isNewPackage && isMatch(packageName)) {
                    resolveInfoList.add(info);
                }
            }
        }
        // The adapter gets only entries that passed isMatch, so an empty filtered list yields a
        // dialog with no choices.
        objShareIntentListAdapter = new ShareIntentListAdapter(context, resolveInfoList.toArray());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(context.getString(R.string.share_via));
        builder.setAdapter(objShareIntentListAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                ResolveInfo info = (ResolveInfo) objShareIntentListAdapter.getItem(item);
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                // Rechecked at pick time; if the package no longer matches, the intent is started
                // without any text.
                if (isMatch(info.activityInfo.packageName)) {

                    Log.d("test123", "ismatch " + info.activityInfo.packageName);
                    // Of the matching packages, only the five compared below get this text; any
                    // other listed package is launched with no extras.
                    String share = "Hey, have you tried the H2o Cabs app? It's awesome! Enjoy commuting to office in WiFi enabled cabs.\n" + "Download: http://play.google.com/store/apps/details?id=com.evtezo.h2ocabsandroid";
                    if (getString(R.string.twitter_package).equals(info.activityInfo.packageName)) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, share);
                    } else if (context.getString(R.string.facebook_package).equals(info.activityInfo.packageName)) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, share);
                    } else if (context.getString(R.string.watsapp_package).equals(info.activityInfo.packageName)) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, share);
                    } else if (context.getString(R.string.google_plus_package).equals(info.activityInfo.packageName)) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, share);
                    } else if (context.getString(R.string.gmail_package).equalsIgnoreCase(info.activityInfo.packageName)) {
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Friend's invitation to try EvteZo");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, share);
                    }
                }
                startActivity(shareIntent);
            }
        });
        // Hidden before the dialog is shown, so the spinner is gone while the user chooses.
        progressBar.setVisibility(View.GONE);
        AlertDialog alert = builder.create();
        alert.show();
    }

    //true if the package is an allowed share target and not stored in the preferences
    public boolean isMatch(final String currentPackage) {
        List<String> shareActions = Arrays.asList(context.getResources().getStringArray(R.array.share_actions));
        // Both must hold: a package in share_actions is still excluded once it appears as a key in
        // the preferences, and a package absent from share_actions never matches.
        return !globalPreference.contains(currentPackage) && shareActions.contains(currentPackage);

    }

    @Override
    protected void onDestroy() {
        // Detaches the record listener so snapshots no longer reach this activity's views after it
        // is destroyed.
        customerFirebase.removeEventListener(customerListener);
        finish();
        super.onDestroy();
    }
}
