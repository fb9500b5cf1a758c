/*
 * Checks SettingsActivity under Robolectric. Each header fragment, opened by class name through
 * the show-fragment extra, should show the stored preference as its summary. Two panes should
 * appear only on an extra-large screen.
 */
package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Builds a fresh SettingsActivity opened straight on the given header, then looks the key up
     * in the first fragment the platform fragment manager holds. That fragment is taken to be the
     * header's PreferenceFragment.
     */
    private Preference preference(Class<? extends Fragment> header, String key) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, header.getName())).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
        return fragment.findPreference(key);
    }

    @Test
    public void headerFragmentsShowStoredValues() {
        // The values are committed before preference() builds each activity, whose fragment is
        // then expected to show them as summaries.
        PreferenceManager.getDefaultSharedPreferences(TestGoals.context()).edit()
                .putString("pref_user_name", "Ann").putString("pref_notification_time", "18:00").commit();
        assertEquals("Ann", preference(SettingsActivity.GeneralPreferenceFragment.class, "pref_user_name").getSummary().toString());
        Preference time = preference(SettingsActivity.NotificationPreferenceFragment.class, "pref_notification_time");
        // Stored in 24-hour form as 18:00 but expected back in 12-hour form.
        assertEquals("6:00 PM", time.getSummary().toString());
        // The listener is called directly, as a user's change would call it, and is expected to
        // clear the summary rather than show 07:15.
        time.getOnPreferenceChangeListener().onPreferenceChange(time, "07:15");
        assertNull(time.getSummary());
    }

    @Test
    public void twoPanesOnlyOnXlarge() {
        assertFalse(Robolectric.buildActivity(SettingsActivity.class).setup().get().onIsMultiPane());
        // The qualifier takes effect for activities built after it, so only the second build sees
        // an extra-large screen.
        RuntimeEnvironment.setQualifiers("xlarge");
        assertTrue(Robolectric.buildActivity(SettingsActivity.class).setup().get().onIsMultiPane());
    }
}
