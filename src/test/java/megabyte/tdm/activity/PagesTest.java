/*
 * Robolectric tests of two list pages: feeds read from the feedUrls preference, and the storage
 * page with its root spinner and folder taps. The storage test creates a folder and a file in the
 * emulated Downloads folder, then checks the rows and the spinner position as the page moves
 * between roots.
 */
package megabyte.tdm.activity;

import static megabyte.tdm.Fixtures.await;
import static megabyte.tdm.Fixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.Spinner;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import megabyte.tdm.DownloadManagerApplication;
import megabyte.tdm.Fixtures;
import megabyte.tdm.R;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    @Test
    public void reloadFeedsListsTheItemTitlesOfEachFeedAndSkipsAFailingOne() throws Exception {
        try (Fixtures.Server server = new Fixtures.Server()) {
            server.files.put("one.xml", ("<rss><channel><title>Channel</title><item><title>First</title></item>"
                    + "<item><title>Second</title></item></channel></rss>").getBytes());
            server.files.put("two.xml", "<rss><channel><item><title>Third</title></item></channel></rss>".getBytes());
            // Newline-separated URLs; the middle one is not served, so it gets a 404.
            PreferenceManager.getDefaultSharedPreferences(DownloadManagerApplication.getInstance()).edit()
                    .putString("feedUrls", server.url("one.xml") + "\n" + server.url("gone.xml") + "\n" + server.url("two.xml")).commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

            activity.onOptionsItemSelected(new RoboMenuItem(R.string.reloadFeeds));
            await(() -> rows(activity).size() > 0);
            // Only item titles appear, not the channel's, in feed order; the failing feed adds
            // nothing.
            assertEquals(Arrays.asList("First", "Second", "Third"), rows(activity));
        }
    }

    @Test
    public void storageListsDownloadsPicksARootAndFollowsTappedFolders() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Asserting true requires each entry to be newly created.
        assertTrue(new File(downloads, "Music").mkdirs());
        assertTrue(new File(downloads, "notes.txt").createNewFile());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.onOptionsItemSelected(new RoboMenuItem(R.string.storageRefresh));
        assertTrue(rows(activity).containsAll(Arrays.asList("Music/", "notes.txt")));
        Spinner spinner = (Spinner) activity.getSupportActionBar().getCustomView();
        // Starts on position 1, not on the "/" root at position 0.
        assertEquals(1, spinner.getSelectedItemPosition());

        // Choosing the root "/" lists it; tapping down the folders to Download moves the spinner back.
        spinner.setSelection(0);
        assertTrue(rows(activity).contains("tmp/"));
        // Dropping the leading '/' and splitting gives the folder names from the root down, and
        // each is tapped in turn.
        for (String folder : downloads.getPath().substring(1).split("/")) {
            ListFragment page = (ListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
            // The row index is also the entries index, since refresh keeps both in the same order;
            // the null view and id 0 are never read.
            page.onListItemClick(page.getListView(), null, rows(activity).indexOf(folder + "/"), 0);
        }
        assertTrue(rows(activity).contains("Music/"));
        // Idled so that the spinner selection set by the last tap is applied before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, spinner.getSelectedItemPosition());
    }
}
