/*
 * Robolectric tests of the main screen: the options menu and its order, page changes tied to the
 * resume state, downloads and a magnet link listed by Reload torrents, and the store action with
 * and without an app that can handle it.
 */
package megabyte.tdm.activity;

import static megabyte.tdm.Fixtures.await;
import static megabyte.tdm.Fixtures.randomBytes;
import static megabyte.tdm.Fixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import megabyte.tdm.Fixtures;
import megabyte.tdm.R;
import megabyte.tdm.activity.internal.SettingsActivity;
import megabyte.tdm.db.Database;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensOnTransfersWithSixMenuActions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        assertEquals(6, menu.size());
        String[] titles = new String[6];
        for (int i = 0; i < 6; i++) {
            titles[i] = menu.getItem(i).getTitle().toString();
        }
        assertEquals(Arrays.asList("Reload torrents", "Reload feeds", "Storage refresh", "Settings", "Get app", "Exit"), Arrays.asList(titles));
        assertTrue(shownPage(activity) instanceof TransfersPage);

        // findItem takes an item id, so the items' ids are the string resource ids of their
        // titles.
        activity.onOptionsItemSelected(menu.findItem(R.string.settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesChangeOnlyWhileResumed() {
        // Only create and start run, so no page is shown until resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        assertNull(shownPage(controller.get()));
        controller.resume();
        assertTrue(shownPage(controller.get()) instanceof TransfersPage);

        controller.pause();
        // Selected while paused; the page changes only at the next resume.
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.string.reloadFeeds));
        assertTrue(shownPage(controller.get()) instanceof TransfersPage);
        controller.resume();
        assertTrue(shownPage(controller.get()) instanceof FeedsPage);
    }

    @Test
    public void reloadTorrentsListsTorrentsAndDownloads() throws Exception {
        try (Fixtures.Server server = new Fixtures.Server()) {
            // Both files exceed 1 MB, so the server sends each in many 64 KiB pieces.
            server.files.put("one.bin", randomBytes(1500000));
            server.files.put("two.bin", randomBytes(2000000));
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // newIntent delivers each VIEW intent to the already running activity, as a second
            // launch would.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("one.bin"))));
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("two.bin"))));
            // dn is URL-encoded; the row shows it as Reload me.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("magnet:?xt=urn:btih:AB12&dn=Reload+me")));
            // In a fresh database the two downloads get ids 1 and 2; 8 is
            // DownloadManager.STATUS_SUCCESSFUL.
            await(() -> Database.getDownloadDao().load(1).getStatus() == 8 && Database.getDownloadDao().load(2).getStatus() == 8);

            controller.get().onOptionsItemSelected(new RoboMenuItem(R.string.reloadTorrents));
            // Each download row gives the name, the status and the downloaded / total bytes,
            // separated by two spaces.
            assertTrue(rows(controller.get()).containsAll(Arrays.asList("Reload me",
                    "one.bin  Complete  1500000 / 1500000", "two.bin  Complete  2000000 / 2000000")));
        }
    }

    @Test
    public void getAppOpensTheStoreOrToastsWithoutOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.string.getApp));
        // Without activity checks, Robolectric records the market intent as started.
        assertEquals(Uri.parse("market://details?id=com.example.fvd"), shadowOf(activity).getNextStartedActivity().getData());

        // From here on, an intent that no activity resolves throws, so the action takes its
        // no-store path and shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.string.getApp));
        assertEquals("No store app is installed", ShadowToast.getTextOfLatestToast());
    }

    private static Fragment shownPage(MainActivity activity) {
        // Idles so that pending fragment transactions are committed before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
