/*
 * Drives the settings screen under Robolectric, opened the way a user opens it from MainActivity's
 * menu. It checks two things: that the summaries of the speed and connection limit fields follow
 * what is typed, and that the notifyDownloadAdded switch decides whether MainActivity shows its
 * toast for a new download. Each test first builds a MainActivity, then builds SettingsActivity
 * from the intent that the menu click started, so the helpers must run in that order.
 */
package megabyte.tdm.activity.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import megabyte.tdm.Fixtures;
import megabyte.tdm.R;
import megabyte.tdm.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void summariesShowTheLimitsAndFollowEachChange() {
        SettingsActivity settings = openSettings();
        // Unset speed limits read "No limit" while the unset connection limit reads "0", so the
        // two kinds of field format their summaries differently.
        assertEquals("No limit", summary(settings, "torrentDownloadSpeedLimit"));
        assertEquals("No limit", summary(settings, "torrentUploadSpeedLimit"));
        assertEquals("0", summary(settings, "torrentConnectionsLimit"));

        edit(settings, "torrentDownloadSpeedLimit", "512");
        edit(settings, "torrentConnectionsLimit", "50");
        // The summary is rebuilt as soon as the text is set, and "512" gains its unit to read "512
        // kB/s".
        assertEquals("512 kB/s", summary(settings, "torrentDownloadSpeedLimit"));
        assertEquals("50", summary(settings, "torrentConnectionsLimit"));

        // An empty text and a non-number such as "fast" both fall back to "No limit" instead of
        // keeping the last summary.
        edit(settings, "torrentDownloadSpeedLimit", "");
        edit(settings, "torrentUploadSpeedLimit", "fast");
        assertEquals("No limit", summary(settings, "torrentDownloadSpeedLimit"));
        assertEquals("No limit", summary(settings, "torrentUploadSpeedLimit"));
    }

    @Test
    public void theNotifySwitchDecidesWhetherAddingADownloadShowsTheToast() throws Exception {
        try (Fixtures.Server server = new Fixtures.Server()) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            SettingsActivity settings = openSettings(main.get());
            ((SwitchPreference) settings.findPreference("notifyDownloadAdded")).setChecked(false);
            main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("quiet.bin"))));
            // Null means no toast at all so far in this test, since Robolectric resets the
            // recorded toasts between tests.
            assertNull(ShadowToast.getTextOfLatestToast());

            ((SwitchPreference) settings.findPreference("notifyDownloadAdded")).setChecked(true);
            main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("told.bin"))));
            assertEquals("Download added to the queue", ShadowToast.getTextOfLatestToast());
        }
    }

    private static SettingsActivity openSettings() {
        return openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Opens the settings from the main screen's menu. */
    private static SettingsActivity openSettings(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.string.settings));
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
    }

    private static void edit(SettingsActivity settings, String key, String text) {
        ((EditTextPreference) settings.findPreference(key)).setText(text);
    }

    private static String summary(SettingsActivity settings, String key) {
        return settings.findPreference(key).getSummary().toString();
    }
}
