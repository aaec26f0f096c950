/*
 * Lets a customer request a password reset email. Pressing send shows the progress bar and asks
 * Firebase to reset the password for the typed address; either callback hides the bar and shows a
 * toast.
 */
package com.evtezo.h2ocabsandroid.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.evtezo.h2ocabsandroid.R;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener{
    private Button send;
    private EditText emailId;
    private LinearLayout progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWidgets();
        send.setOnClickListener(this);



    }

    private void getWidgets() {
        emailId = (EditText) findViewById(R.id.email_id);
        send = (Button) findViewById(R.id.send);
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.email_request_layout;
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
            case R.id.send:
                progressBar.setVisibility(View.VISIBLE);
                // The typed address is sent as entered, without trimming or validation, and the
                // reply arrives asynchronously on the handler below.
                Firebase ref = new Firebase(getString(R.string.base_url) + "/customers/");
                ref.resetPassword(emailId.getText().toString(), new Firebase.ResultHandler() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        showToastMessage("Password is mailed to you");
                    }

                    @Override
                    public void onError(FirebaseError firebaseError) {
                        progressBar.setVisibility(View.GONE);
                        // Every error shows the same fixed toast rather than Firebase's message,
                        // so the cause is not shown to the user.
                        showToastMessage("Failure!");


                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }


}
