/*
 * SettingsActivity implements it through PreferenceActivity's own findPreference method.
 */
package megabyte.tdm.activity.internal;

import android.preference.Preference;

/**
 * The screen that holds the preferences whose summaries SpeedLimitPreferences writes.
 */
public interface ActivityHost {
	Preference findPreference(CharSequence key);
}
