/*
 * Common setup for the app's screens. onCreate keeps the activity as context and installs the
 * layout each subclass names, so subclass code running after super.onCreate can already find its
 * views. showToastMessage inflates a custom toast view, puts the message in it and shows it
 * briefly, centred vertically.
 */
package com.evtezo.h2ocabsandroid.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evtezo.h2ocabsandroid.R;

/**
 * Base of the app's screens: sets the screen's layout and shows the app's toast messages.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutResource());
    }

    protected abstract int getLayoutResource();

    protected void showToastMessage(String message) {
        // When the current screen has no view with that root id, the root is null and inflate
        // returns the new toast view itself.
        View layout = getLayoutInflater().inflate(R.layout.toast_message_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
