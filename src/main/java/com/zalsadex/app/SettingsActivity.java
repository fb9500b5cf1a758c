/*
 * Settings screen built from preference headers, shown as two panes on extra-large screens. Each
 * of the two fragments loads its preference XML and binds one preference through the shared
 * summaryUpdater listener. The bound summary shows the current value on load and after each
 * change. isValidFragment limits which fragment classes the headers may open. In the activity's
 * own menu the home button finishes the activity, while in either fragment it starts a new
 * SettingsActivity.
 */
package com.zalsadex.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;

import java.util.List;

public class SettingsActivity extends DelegatePreferenceActivity {

    private static boolean isXLargeTablet(Context context) {
        // Masks out the size bits of screenLayout; XLARGE is the largest size class, so this
        // matches only extra-large screens.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * One listener shared by every bound preference; returning true lets each new value be saved.
     */
    private static Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            CharSequence summary = stringValue;
            // For list preferences the summary shows the entry label instead of the stored value;
            // a value not in the list gives index -1 and clears the summary.
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                summary = index >= 0 ? listPreference.getEntries()[index] : null;
            }
            preference.setSummary(summary);

            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this);
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
	public void onBuildHeaders(List<Header> target) {
		// pref_headers defines the sections; in single-pane mode they appear as a list, and each
		// one opens its fragment.
		loadHeadersFromResource(R.xml.pref_headers, target);
	}
	
	@Override
    protected boolean isValidFragment(String fragmentName) {
        // Header fragments are created from class names, so only these three names are accepted
        // and any other is refused.
        return PreferenceFragment.class.getName().equals(fragmentName) ||
                GeneralPreferenceFragment.class.getName().equals(fragmentName) ||
                NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        public GeneralPreferenceFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);
            // Keeps the summary of pref_user_name in step with its stored value.
            bindPreferenceSummaryToValue(findPreference("pref_user_name"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Home starts SettingsActivity again, which shows the header list.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment {
        public NotificationPreferenceFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notification);
            setHasOptionsMenu(true);
            // Keeps the summary of pref_notification_time in step with its stored value.
            bindPreferenceSummaryToValue(findPreference("pref_notification_time"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        final int id = item.getItemId();
        // Default handling runs first; only when it did not handle home does the activity navigate
        // up to its declared parent.
        final boolean res = super.onMenuItemSelected(featureId, item);

        if (id == android.R.id.home) {
            if (!res) {
                NavUtils.navigateUpFromSameTask(this);
            }
            return true;
        }

        return res;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // In the activity's own menu, home just closes settings.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the listener for later changes and calls it once now with the stored value, or an empty
     * string when none is saved, so the summary is filled before any change.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryUpdater);

        summaryUpdater.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }
}
