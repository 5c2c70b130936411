/*
 * Reads the settings from the app's default shared preferences, which the settings screen writes.
 * The numbers are stored as text and parsed again on every read.
 */
package megabyte.tdm.config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import megabyte.tdm.DownloadManagerApplication;

/**
 * The user's settings, as the settings screen stores them.
 */
public final class AppSettings {
    public static boolean shouldNotifyDownloadAdded() {
        // true while the setting has never been stored.
        return preferences().getBoolean("notifyDownloadAdded", true);
    }

    public static int getTorrentDownloadSpeedLimit() {
        return getInt("torrentDownloadSpeedLimit");
    }

    public static int getTorrentUploadSpeedLimit() {
        return getInt("torrentUploadSpeedLimit");
    }

    public static int getTorrentConnectionsLimit() {
        return getInt("torrentConnectionsLimit");
    }

    /**
     * The feed URLs, one per line.
     */
    public static String[] getFeedUrls() {
        // Splits on any run of whitespace, so "a\n\nb" gives a and b; an empty setting gives one
        // empty string.
        return preferences().getString("feedUrls", "").trim().split("\\s+");
    }

    /**
     * An empty or non-numeric value reads as 0.
     */
    private static int getInt(String key) {
        try {
            // Trimmed first, so " 250 " reads as 250.
            return Integer.parseInt(preferences().getString(key, "").trim());
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(DownloadManagerApplication.getInstance());
    }
}
