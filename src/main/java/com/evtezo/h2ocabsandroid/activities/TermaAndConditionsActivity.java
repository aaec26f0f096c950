/*
 * Shows the terms-and-conditions text in the shared single-text layout; the base class must
 * install that layout before the text view is looked up.
 */
package com.evtezo.h2ocabsandroid.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.evtezo.h2ocabsandroid.R;

public class TermaAndConditionsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.text)).setText(R.string.terms_and_conditions_text);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.text_screen;
    }
}
