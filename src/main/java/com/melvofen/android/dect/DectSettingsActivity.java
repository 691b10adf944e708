/*
 * A screen that runs the base activity's setup, shows the DECT settings layout and then sets up
 * the toolbar.
 */
package com.melvofen.android.dect;

import android.os.Bundle;

import app.activity.BaseActivity;

import com.melvofen.android.R;

public final class DectSettingsActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupToolbar always shows the back (up) button.
        setContentView(R.layout.activity_dect_settings);

        // Runs after setContentView, so the views of activity_dect_settings already exist when
        // setupToolbar is called.
        setupToolbar();
    }
}
