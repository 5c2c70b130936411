/*
 * Keeps one running task per download id. add records a new download and starts it, resumeAll
 * restarts the saved ones from their chunks, and pauseAll stops them all. When a task's run ends,
 * it reports through update, which drops the task from the map and, for a completed download,
 * deletes its saved chunks. The map is touched only under the manager's lock.
 */
package megabyte.tdm.downloadmanager;

import static android.app.DownloadManager.STATUS_PAUSED;
import static android.app.DownloadManager.STATUS_PENDING;
import static android.app.DownloadManager.STATUS_RUNNING;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import megabyte.tdm.db.Database;
import megabyte.tdm.downloadmanager.model.DownloadRecord;
import megabyte.tdm.downloadmanager.transfer.DownloadTask;
import megabyte.tdm.downloadmanager.transfer.MultiPartDownloadTask;
import megabyte.tdm.util.FileUtils;

/**
 * Runs the HTTP downloads, one task each, into the public Downloads folder.
 */
public final class DownloadManager implements Observer {
    /**
     * Every task splits its file into this many chunks.
     */
    private static final int CHUNK_COUNT = 4;

    private Map<Long, DownloadTask> running = new HashMap<Long, DownloadTask>();

    /**
     * Adds the download under the URL's file name, or a free name beside it, and starts it.
     */
    public void add(String url) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        String name = FileUtils.getAvailableName(FileUtils.resolveFile(folder.getPath(), FileUtils.getFileName(Uri.parse(url).getPath())).getPath());
        String path = FileUtils.resolveFile(folder.getPath(), name).getPath();
        // The record is written before the task starts, so the task has a row to update.
        long id = Database.getDownloadDao().insert(url, path);
        start(id, url, path);
    }

    /**
     * Starts again, from its saved chunks, each download that is not running, not complete and
     * not stopped for a reason: left pending or running, or paused by the user (4).
     */
    public synchronized void resumeAll() {
        for (DownloadRecord record : Database.getDownloadDao().loadAll()) {
            int status = record.getStatus();
            // The map check keeps a running download from getting a second task; the constants are
            // 1, 2 and 4, as in DownloadRecord.
            if (!running.containsKey(record.getId())
                    && (status == STATUS_PENDING || status == STATUS_RUNNING || status == STATUS_PAUSED)) {
                start(record.getId(), record.getUrl(), record.getPath());
            }
        }
    }

    /**
     * Pauses every running download and waits until each has stopped and saved its chunks.
     */
    public void pauseAll() {
        List<DownloadTask> tasks;
        synchronized (this) {
            // Copied under the lock and waited on outside it, since a task that ends calls update,
            // which needs the same lock.
            tasks = new ArrayList<DownloadTask>(running.values());
        }

        try {
            for (DownloadTask task : tasks) {
                task.pause();
                // One task at a time: each is paused, then awaited, before the next.
                task.awaitFinish();
            }
        }
        catch (InterruptedException e) {
            // Tasks after the interrupted wait are left unpaused, and the interrupt is kept for
            // the caller.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A task notifies once, when its run ends: it is dropped, and its chunks with it when complete.
     */
    @Override
    public synchronized void update(Observable observable, Object data) {
        DownloadTask task = (DownloadTask) observable;
        running.remove(task.getDownloadId());

        if (task.isCompleted()) {
            Database.getChunkDao().deleteAll(task.getDownloadId());
        }
    }

    private synchronized void start(long id, String url, String path) {
        DownloadTask task = new MultiPartDownloadTask(id, url, path, CHUNK_COUNT, this);
        // Put in before start, so the entry is there for update to remove.
        running.put(id, task);
        task.start();
    }
}
