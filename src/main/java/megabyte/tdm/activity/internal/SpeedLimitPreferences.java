/*
 * Writes readable summaries for the torrent speed and connection limit preferences. It reads the
 * current values from app settings and finds each preference by key through the host.
 */
package megabyte.tdm.activity.internal;

import android.content.res.Resources;

import megabyte.tdm.R;
import megabyte.tdm.config.AppSettings;

final class SpeedLimitPreferences {
	private ActivityHost prefs;
	private Resources resources;

	public SpeedLimitPreferences(ActivityHost activityhost, Resources resources1) {
		prefs = activityhost;
		resources = resources1;
	}

	/**
	 * Positive values become text such as "512 kB/s"; zero or a negative value means no limit and
	 * uses the localized text.
	 */
	private String formatLimit(int i) {
		if (i > 0) {
			return i + " kB/s";
		} else {
			return resources.getString(R.string.noLimit);
		}
	}

	public final void updateSummaries() {
		String summary = formatLimit(AppSettings.getTorrentDownloadSpeedLimit());
		prefs.findPreference("torrentDownloadSpeedLimit").setSummary(summary);

		summary = formatLimit(AppSettings.getTorrentUploadSpeedLimit());
		prefs.findPreference("torrentUploadSpeedLimit").setSummary(summary);

		summary = Integer.toString(AppSettings.getTorrentConnectionsLimit());
		prefs.findPreference("torrentConnectionsLimit").setSummary(summary);
	}
}
