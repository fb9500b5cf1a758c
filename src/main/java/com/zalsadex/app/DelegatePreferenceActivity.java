package com.zalsadex.app;

import android.preference.PreferenceActivity;

import androidx.appcompat.app.ActionBar;

// The PreferenceActivity under SettingsActivity, with the action bar under its support name.
public class DelegatePreferenceActivity extends PreferenceActivity {
    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
