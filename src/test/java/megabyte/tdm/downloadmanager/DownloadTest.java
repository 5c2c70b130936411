/*
 * Runs whole downloads end to end. Each test puts bytes on a local Fixtures.Server, hands the URL
 * to MainActivity as a VIEW intent, polls the Database until the record's status reaches 8 or
 * more, and compares the saved file with what was served. Switches on the server steer the path
 * the download takes, and rangeStarts keeps the first byte of each ranged request for the
 * assertions. The resume tests exit mid-download through the menu, reopen the Database and start
 * MainActivity again, so the download and chunk rows must outlast the activity.
 */
package megabyte.tdm.downloadmanager;

import static megabyte.tdm.Fixtures.await;
import static megabyte.tdm.Fixtures.randomBytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import megabyte.tdm.DownloadManagerApplication;
import megabyte.tdm.Fixtures;
import megabyte.tdm.R;
import megabyte.tdm.activity.MainActivity;
import megabyte.tdm.db.Database;
import megabyte.tdm.downloadmanager.model.DownloadRecord;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which stopServer
     * closes again.
     */
    private final Fixtures.Server server = new Fixtures.Server();

    public DownloadTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void smallFileIsFetchedInOneStreamIntoTheDownloadsFolder() throws Exception {
        byte[] body = randomBytes(300000);
        DownloadRecord record = download("small.bin", body);

        assertEquals(8, record.getStatus());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "small.bin").getPath(), record.getPath());
        assertArrayEquals(body, Files.readAllBytes(new File(record.getPath()).toPath()));
        assertTrue(server.rangeStarts.isEmpty());
        assertEquals("Download added to the queue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void largeFileIsFetchedInRangedChunksAtOnce() throws Exception {
        server.delayMillis = 20;
        byte[] body = randomBytes(5 * 1048576 + 3);
        DownloadRecord record = download("large.bin", body);

        assertEquals(8, record.getStatus());
        assertArrayEquals(body, Files.readAllBytes(new File(record.getPath()).toPath()));
        assertTrue(server.maxRangesAtOnce.get() >= 2);
        // This is polled rather than asserted once, because the chunk parts of this id only have
        // to be gone eventually after the status reads 8.
        await(() -> !Database.getChunkDao().hasParts(record.getId()));
    }

    @Test
    public void serverIgnoringRangeOrLengthGivesOneStream() throws Exception {
        byte[] body = randomBytes(3 * 1048576);
        server.honourRange = false;
        DownloadRecord whole = download("whole.bin", body);
        // honourRange stays false, so the unsized download runs with both range support and the
        // length turned off.
        server.sendLength = false;
        DownloadRecord unsized = download("unsized.bin", body);

        assertEquals(8, whole.getStatus());
        assertArrayEquals(body, Files.readAllBytes(new File(whole.getPath()).toPath()));
        assertEquals(8, unsized.getStatus());
        assertArrayEquals(body, Files.readAllBytes(new File(unsized.getPath()).toPath()));
    }

    @Test
    public void badResponsesStopTheDownloadWithTheirReason() throws Exception {
        // A null body puts no file on the server, so nothing stands behind this URL; the 500
        // status set next applies only to broken.bin.
        DownloadRecord missing = download("missing.bin", null);
        server.status = 500;
        DownloadRecord broken = download("broken.bin", new byte[10]);

        // Both downloads end with status 16, which awaitEnd accepts because it waits for any
        // status of 8 or more, and each carries its own reason code.
        assertEquals(16, missing.getStatus());
        assertEquals(2002, missing.getErrorReason());
        assertEquals(16, broken.getStatus());
        assertEquals(1002, broken.getErrorReason());
    }

    @Test
    public void exitPausesAndTheNextStartResumesFromTheSavedChunks() throws Exception {
        byte[] body = randomBytes(6 * 1048576);
        server.files.put("big.bin", body);
        startAndExit(server.url("big.bin"));

        DownloadRecord paused = Database.getDownloadDao().loadAll().get(0);
        assertEquals(4, paused.getStatus());
        assertEquals(0, paused.getErrorReason());
        List<?> chunks = Database.getChunkDao().loadAll(paused.getId());
        // The 6 MiB body is split into four chunk rows of 1572864 bytes each (6291456 / 4).
        assertEquals(4, chunks.size());

        // A new process reads the saved rows afresh.
        Database.open(DownloadManagerApplication.getInstance());
        // Clearing rangeStarts leaves only the requests made by the resumed run for the check
        // below.
        server.delayMillis = 0;
        server.rangeStarts.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        DownloadRecord resumed = awaitEnd(paused.getId());

        assertEquals(8, resumed.getStatus());
        assertArrayEquals(body, Files.readAllBytes(new File(resumed.getPath()).toPath()));
        // Past the probe of byte 0, no chunk starts over from its first byte.
        for (long start : server.rangeStarts.subList(1, server.rangeStarts.size())) {
            // With four equal chunks, chunk k starts at k × 1572864 (0, 1572864, 3145728,
            // 4718592), so a request starting at such a multiple would mean a chunk began again
            // from its first byte.
            assertFalse(start % 1572864 == 0);
        }
    }

    @Test
    public void resumeStopsWhenTheLocalFileIsGoneOrTheRemoteSizeChanged() throws Exception {
        server.files.put("gone.bin", randomBytes(6 * 1048576));
        server.files.put("changed.bin", randomBytes(6 * 1048576 + 1));
        startAndExit(server.url("gone.bin"), server.url("changed.bin"));

        List<DownloadRecord> records = Database.getDownloadDao().loadAll();
        // Deleting the first record's file, the one for gone.bin, relies on loadAll listing
        // records in the order the URLs were added.
        assertTrue(new File(records.get(0).getPath()).delete());
        // changed.bin grows to 7 MiB, which differs from the 6 MiB plus one byte it had when the
        // download started.
        server.files.put("changed.bin", randomBytes(7 * 1048576));
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(2001, awaitEnd(records.get(0).getId()).getErrorReason());
        // Each cause gives its own reason: 2001 for the missing local file and 2003 for the
        // changed remote size.
        assertEquals(2003, awaitEnd(records.get(1).getId()).getErrorReason());
    }

    /** Hands the URLs to MainActivity, as a browser does, and exits from its menu mid-download. */
    private void startAndExit(String... urls) throws Exception {
        server.delayMillis = 50;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (String url : urls) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        // the probe of byte 0, then the four chunks of each download
        await(() -> server.rangeStarts.size() >= 5 * urls.length);
        // The pause lets each chunk fetch bytes past its start, so no resumed request begins at a
        // chunk boundary.
        Thread.sleep(300);
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.string.exit));
        assertTrue(controller.get().isFinishing());
        // After the menu exit, the controller drives pause, stop and destroy, as the system would
        // once the activity finishes.
        controller.pause().stop().destroy();
    }

    private DownloadRecord download(String name, byte[] body) throws Exception {
        if (body != null) {
            server.files.put(name, body);
        }
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(server.url(name)))).setup();
        List<DownloadRecord> records = Database.getDownloadDao().loadAll();
        return awaitEnd(records.get(records.size() - 1).getId());
    }

    private static DownloadRecord awaitEnd(long id) throws Exception {
        await(() -> Database.getDownloadDao().load(id).getStatus() >= 8);
        return Database.getDownloadDao().load(id);
    }
}
