/*
 * Adds torrents by handing magnet links to MainActivity as VIEW intents, then follows a tap on the
 * list into TorrentDetailsActivity. The details screen is built from the intent the tap started
 * and recreated once. It is then checked for its single details fragment, its text, its share
 * chooser and its home button; a separate test builds it with no intent at all. The torrents come
 * from the in-memory TorrentManagerJni, which decides which links add a row and what name each row
 * shows.
 */
package megabyte.tdm.activity.torrentdetails;

import static megabyte.tdm.Fixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import megabyte.tdm.R;
import megabyte.tdm.activity.MainActivity;
import megabyte.tdm.activity.torrentdetails.fragment.TorrentDetailsFragment;

@RunWith(RobolectricTestRunner.class)
public class TorrentDetailsTest {
    @Test
    public void tappedTorrentShowsItsDetailsAndSharesItsMagnetLink() {
        ActivityController<MainActivity> main = addMagnets("magnet:?xt=urn:btih:C0FFEE01&dn=First+torrent",
                "magnet:?xt=urn:btih:C0FFEE02&dn=Second+torrent");
        ListFragment page = (ListFragment) main.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The position is looked up by row text, so the tap lands on "Second torrent" whatever
        // order the list shows it in.
        page.onListItemClick(page.getListView(), null, rows(main.get()).indexOf("Second torrent"), 0);

        Intent started = shadowOf(main.get()).getNextStartedActivity();
        // Turning the screen recreates the activity, which gets back its one fragment.
        TorrentDetailsActivity details = Robolectric.buildActivity(TorrentDetailsActivity.class, started).setup().recreate().get();
        assertEquals(1, details.getSupportFragmentManager().getFragments().size());
        TextView shown = (TextView) details.getSupportFragmentManager().findFragmentByTag(TorrentDetailsFragment.TAG).getView();
        // The fragment's view is a TextView holding the name, a newline, then the info hash.
        assertEquals("Second torrent\nC0FFEE02", shown.getText().toString());

        details.onOptionsItemSelected(new RoboMenuItem(R.string.torrentShareTxt));
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Torrent: Second torrent", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The name comes back as "Second+torrent" because getMagnetLink re-encodes it with
        // URLEncoder, which turns spaces into plus signs.
        assertEquals("magnet:?xt=urn:btih:C0FFEE02&dn=Second+torrent", share.getStringExtra(Intent.EXTRA_TEXT));

        details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(details.isFinishing());
    }

    @Test
    public void withoutATorrentIdTheScreenCloses() {
        // Only create() runs, and with no intent, so the activity has no torrent id and finishes
        // during creation.
        assertTrue(Robolectric.buildActivity(TorrentDetailsActivity.class).create().get().isFinishing());
    }

    @Test
    public void magnetNamesAreDecodedOrTheHashAndLinksWithoutAHashAddNothing() {
        // Both %20 and + decode to a space, so the first name reads "Big Buck Bunny"; the second
        // link has no dn and the third has no xt.
        ActivityController<MainActivity> main = addMagnets("magnet:?xt=urn:btih:BEEF01&dn=Big%20Buck+Bunny",
                "magnet:?xt=urn:btih:BEEF02", "magnet:?dn=No+hash");
        List<String> rows = rows(main.get());

        assertTrue(rows.contains("Big Buck Bunny"));
        assertTrue(rows.contains("BEEF02"));
        assertFalse(rows.contains("No hash"));
    }

    /** Hands the magnet links to MainActivity, as a browser does. */
    private static ActivityController<MainActivity> addMagnets(String... links) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        for (String link : links) {
            main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        return main;
    }
}
