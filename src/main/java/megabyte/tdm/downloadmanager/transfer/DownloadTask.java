/*
 * Holds the state of one download (id, URL, path, size, bytes, status and error reason) and writes
 * each change to the download DAO. start() runs the subclass's runDownload() on a dedicated
 * TaskThread; pause() and abort() record a new status and interrupt that thread, and awaitFinish()
 * joins it. Nearly every accessor synchronizes on the task, so updates from chunk threads and
 * control calls from other threads are serialized. Status and path changes are persisted
 * immediately, byte counts only at completion or at least 500 ms apart, and observers are told of
 * changes through notifyChanged().
 */
package megabyte.tdm.downloadmanager.transfer;

import android.app.DownloadManager;
import android.os.SystemClock;
import android.util.Log;

import java.util.Observable;

import megabyte.tdm.db.Database;
import megabyte.tdm.db.dao.DownloadDao;

public abstract class DownloadTask extends Observable {
    private static final String LOG_TAG = DownloadTask.class.getSimpleName();
    private long downloadId;
    private String url;
    private String path;
    /**
     * -1 marks an unknown size; isSizeUnknown() and the clamp in addDownloadedBytes test for it.
     */
    private long fileSize = -1;
    private long downloadedBytes = 0L;
    private int status;
    private int errorReason;
    /**
     * Time of the last byte-count write to the database, used to throttle writes to one every 500
     * ms.
     */
    private long lastUpdateTime;
    /**
     * Baseline bytes and time for the speed calculation; moved forward at most every 10 seconds,
     * so the speed is averaged over a window of up to about 10 seconds.
     */
    private long lastSpeedBytes;
    private long lastSpeedTime;
    private DownloadDao dao;
    private Thread worker;

    public DownloadTask(long downloadId, String url, String path) {
        status = DownloadManager.STATUS_PENDING;
        errorReason = DownloadManager.ERROR_UNKNOWN;
        lastUpdateTime = SystemClock.elapsedRealtime();
        lastSpeedTime = SystemClock.elapsedRealtime();
        dao = Database.getDownloadDao();
        // The worker is created once, so calling start() a second time makes Thread.start throw
        // IllegalThreadStateException.
        worker = new TaskThread(this);
        this.downloadId = downloadId;
        this.url = url;
        this.path = path;
    }

    public abstract boolean checkComplete();

    public abstract void runDownload();

    public final synchronized void start() {
        worker.start();
    }

    /**
     * Writes status 4 (paused) with reason 0. Because failUnlessPaused() skips tasks at 4, the
     * pause is kept when the worker later stops.
     */
    public final synchronized void pause() throws InterruptedException {
        abort(DownloadManager.STATUS_PAUSED, 0);
    }

    /**
     * The status is written before the interrupt, so the worker, once woken, already sees it when
     * it decides whether to mark the task failed.
     */
    public final synchronized void abort(int status, int error) throws InterruptedException {
        updateStatus(status, error);
        worker.interrupt();
    }

    /**
     * Not synchronized: holding the task lock while joining would block the worker's own
     * synchronized updates, and it could never finish.
     */
    public final void awaitFinish() throws InterruptedException {
        worker.join();
    }

    public final synchronized long getDownloadId() {
        return downloadId;
    }

    public final synchronized String getUrl() {
        return url;
    }

    public final synchronized String getPath() {
        return path;
    }

    public final synchronized void setPath(String path) {
        this.path = path;
        dao.updatePath(downloadId, path);
    }

    public final synchronized boolean isSizeUnknown() {
        return fileSize == -1;
    }

    private synchronized boolean isSizeKnown() {
        return !isSizeUnknown();
    }

    public final synchronized long getFileSize() {
        return fileSize;
    }

    public final synchronized void setFileSize(long fileSize) {
        this.fileSize = fileSize;
        dao.updateSize(downloadId, fileSize);
    }

    public final synchronized long getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * Also resets the speed baseline, so the next reported speed counts only bytes added after
     * this point.
     */
    public final synchronized void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
        lastSpeedBytes = downloadedBytes;
        lastUpdateTime = SystemClock.elapsedRealtime();
        lastSpeedTime = SystemClock.elapsedRealtime();
        dao.updateBytesDownloaded(downloadId, downloadedBytes);
    }

    public final synchronized int getStatus() {
        return status;
    }

    public final synchronized int getErrorReason() {
        return errorReason;
    }

    public final synchronized boolean isCompleted() {
        return status == DownloadManager.STATUS_SUCCESSFUL;
    }

    public final synchronized boolean isDone() {
        return status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED;
    }

    /**
     * 2004 is the reason runDownload assigns on a socket timeout and TaskThread assigns when there
     * is no connection.
     */
    public final synchronized boolean isTimedOut() {
        return status == DownloadManager.STATUS_FAILED && errorReason == 2004;
    }

    protected final synchronized void setStatus(int status) {
        updateStatus(status, DownloadManager.ERROR_UNKNOWN);
    }

    private synchronized void updateStatus(int status, int error) {
        this.status = status;
        errorReason = error;
        dao.updateStatus(downloadId, status, errorReason);
    }

    /**
     * The first failure reason is kept; a later call while the task is already failed changes
     * nothing.
     */
    protected final synchronized void fail(int errorReason) {
        if(status != DownloadManager.STATUS_FAILED) {
            updateStatus(DownloadManager.STATUS_FAILED, errorReason);
        }
    }

    protected final synchronized void failUnlessPaused(int errorReason) {
        if(getStatus() != DownloadManager.STATUS_PAUSED) {
            fail(errorReason);
        }
    }

    /**
     * Bytes added beyond a known size are clamped to that size and a warning is logged.
     */
    protected final synchronized void addDownloadedBytes(long addedBytes) {
        downloadedBytes += addedBytes;

        if(downloadedBytes > fileSize && isSizeKnown()) {
            Log.w(LOG_TAG, "!!!!! downloaded is greater then file size !!!!! " + downloadedBytes + " > " + fileSize);
            downloadedBytes = fileSize;
        }

        long now = SystemClock.elapsedRealtime();

        // Written at completion or when 500 ms have passed since the last write. With the last
        // write at 0 ms, bytes arriving at 200 ms stay in memory and bytes arriving at 600 ms are
        // written together with the speed.
        if(downloadedBytes == fileSize || now - lastUpdateTime >= 500) {
            dao.updateBytesDownloaded(downloadId, downloadedBytes);
            dao.updateDownloadSpeed(downloadId, calcDownloadSpeed(downloadedBytes, now));
            lastUpdateTime = now;

            if(now - lastSpeedTime >= 10000) {
                lastSpeedBytes = downloadedBytes;
                lastSpeedTime = now;
            }
        }
    }

    /**
     * Averages the rate since the baseline. For example, 2,000,000 bytes over 4,000 ms gives 500
     * bytes/ms, or 500,000 bytes per second; zero elapsed time returns 0 to avoid dividing by
     * zero.
     */
    private long calcDownloadSpeed(long downloaded, long now) {
        long bytesSinceLast = downloaded - lastSpeedBytes;
        long timeSinceLast = now - lastSpeedTime;

        if(timeSinceLast > 0L) {
            double bytesPerMsec = (double) bytesSinceLast / (double) timeSinceLast;
            double bytesPerSec = bytesPerMsec * 1000.0D;
            return (long) bytesPerSec;
        }
        else {
            return 0L;
        }
    }

    /**
     * Observable.notifyObservers does nothing unless setChanged() has been called first.
     */
    protected final synchronized void notifyChanged() {
        Log.d(LOG_TAG, "Notifing observers, downloadId: " + getDownloadId() + ", file: " + getPath());
        setChanged();
        notifyObservers();
    }
}
