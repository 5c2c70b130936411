/*
 * Loads the preferences from the settings XML, then keeps the speed limit summaries current. The
 * summaries are written once at creation and again on every change to the shared preferences,
 * which this screen listens to from onCreate until onDestroy.
 */
package megabyte.tdm.activity.internal;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import megabyte.tdm.R;

/**
 * The settings screen; the limits' summaries follow every change.
 */
public class SettingsActivity extends PreferenceActivity
	implements ActivityHost, SharedPreferences.OnSharedPreferenceChangeListener {
	private SpeedLimitPreferences speedLimits;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// Made after the preferences are loaded, since it reaches them through findPreference.
		speedLimits = new SpeedLimitPreferences(this, getResources());
		speedLimits.updateSummaries();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Any key refreshes all the summaries.
		speedLimits.updateSummaries();
	}
}
