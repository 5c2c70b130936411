/*
 * Downloads a URL either as one stream or as several ranged chunk threads, resuming from chunk
 * records stored in the database. runDownload issues a GET and takes the single-stream path when
 * the length is missing, when it is at most 1 MiB, or when a 0-0 range request is not answered
 * with 206; otherwise it checks free space, builds or reloads chunk artifacts, and creates a
 * ChunkDownloadThread for each. It then joins all threads; if one stopped, it retries once as a
 * single stream over the initial response, and otherwise it sets success when the byte count
 * matches. Exceptions are mapped to an error reason and recorded unless the task is paused. Every
 * thread kept in the chunks list is cast to ChunkState, so each must implement it.
 */
package megabyte.tdm.downloadmanager.transfer;

import android.app.DownloadManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import megabyte.tdm.db.Database;
import megabyte.tdm.downloadmanager.error.DownloadException;
import megabyte.tdm.downloadmanager.model.DownloadArtifact;
import megabyte.tdm.downloadmanager.model.DownloadRecord;
import megabyte.tdm.downloadmanager.transfer.chunk.ChunkControl;
import megabyte.tdm.downloadmanager.transfer.chunk.ChunkDownloadThread;
import megabyte.tdm.downloadmanager.transfer.chunk.ChunkListener;
import megabyte.tdm.downloadmanager.transfer.chunk.ChunkListenerBase;
import megabyte.tdm.downloadmanager.transfer.chunk.ChunkState;
import megabyte.tdm.downloadmanager.transfer.chunk.ConnectionHolder;
import megabyte.tdm.downloadmanager.transfer.chunk.SingleStreamThread;
import megabyte.tdm.util.FileUtils;
import megabyte.tdm.util.HttpUtils;
import megabyte.tdm.util.StorageUtils;

public class MultiPartDownloadTask extends DownloadTask {

    private static final String LOG_TAG = MultiPartDownloadTask.class.getSimpleName();
    /**
     * Shared no-op listener used when the initial connection is no longer valid, so there is
     * nothing for a ChunkProgressListener to release.
     */
    private static final ChunkListenerBase defaultListener = new ChunkListenerBase();
    private int chunkCount;
    /**
     * Threads of the current attempt; resetWithDownloaded clears it before each new set is
     * created.
     */
    private List<Thread> chunks;

    private MultiPartDownloadTask(long downloadId, String url, String path, int chunkCount) {
        super(downloadId, url, path);
        chunks = new ArrayList<Thread>(32);
        this.chunkCount = chunkCount;
    }

    public MultiPartDownloadTask(long downloadId, String url, String path, int chunkCount, Observer observer) {
        this(downloadId, url, path, chunkCount);
        addObserver(observer);
    }

    @Override
    public final synchronized boolean checkComplete() {
        // With threads present, the result is the first thread's isDone(). Otherwise it is true
        // when chunk records exist for this download or no bytes have been counted.
        return chunks.size() > 0 ? ((ChunkState) chunks.get(0)).isDone() : Database.getChunkDao().hasParts(getDownloadId()) || getDownloadedBytes() == 0;
    }

    @Override
    public final void runDownload() {

        // Only a pending task runs; for example, a task already paused (status 4) before its
        // worker ran just notifies observers and returns without touching the network.
        if(getStatus() != DownloadManager.STATUS_PENDING) {
            notifyChanged();
            return;
        }

        ConnectionHolder connection = null;
        try {
            // The initial GET response is kept in a holder so it can later serve as the
            // single-stream source or the fallback, and be released once.
            connection = new ConnectionHolder(HttpUtils.getResponse(HttpUtils.request(new URL(getUrl()), "GET", "")));

            // Loaded before setFileSize writes the new size, so the record still holds the size
            // stored by an earlier run for the remote-change check.
            DownloadRecord record = Database.getDownloadDao().load(getDownloadId());
            setStatus(DownloadManager.STATUS_RUNNING);

            // check filename
            HttpURLConnection responseConnection = connection.getConnection();
            // An extension from the MIME type is added only for a named path with no extension and
            // no file yet. An unused name is then chosen in the same directory.
            if(responseConnection.getResponseCode() == HttpURLConnection.HTTP_OK && !FileUtils.isUnnamed(getPath()) && FileUtils.getFileName(getPath()).indexOf('.') < 0 && !FileUtils.exists(getPath())) {
                String filename = null;
                String mime = responseConnection.getContentType();
                if(mime != null) {
                    // guess extension
                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                    filename = extension;
                }

                if(filename != null) {
                    filename = getPath() + "." + filename;
                    setPath(FileUtils.resolveFile(FileUtils.getDirectory(filename), FileUtils.getAvailableName(filename)).getAbsolutePath());
                }
            }

            // Only a 200 response reaches the single-stream branches here; any other code falls
            // through to the multipart branch, where 404 and other non-200 codes are turned into
            // errors.
            if(responseConnection.getResponseCode() == HttpURLConnection.HTTP_OK && !HttpUtils.hasContentLength(responseConnection)) {
                // unknown size, single stream
                startSingleStream(connection);
            }
            else {
                if(responseConnection.getResponseCode() == HttpURLConnection.HTTP_OK && HttpUtils.hasContentLength(responseConnection) && HttpUtils.getContentLength(responseConnection) <= 1048576L) {
                    // small size, single stream
                    startSingleStream(connection);
                }
                else {
                    // bigger size, multipart

                    if(responseConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                        throw new DownloadException("Remote file not found from URL: " + getUrl(), 2002);
                    }
                    else if(responseConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new DownloadException("Bad status code received for URL: " + getUrl() + ", code: " + responseConnection.getResponseCode(), DownloadManager.ERROR_UNHANDLED_HTTP_CODE);
                    }

                    if(!HttpUtils.hasContentLength(responseConnection)) {
                        throw new DownloadException("Can't get ContentLenght from URL: " + getUrl(), DownloadManager.ERROR_HTTP_DATA_ERROR);
                    }

                    long filesize = HttpUtils.getContentLength(responseConnection);
                    // Only the bytes still missing must fit. For example, a 100 MiB file with 40
                    // MiB already on disk needs 60 MiB free.
                    BigInteger freeSize = StorageUtils.getFreeSpace(FileUtils.getDirectory(getPath()));
                    if(freeSize == null) {
                        // fail() is called before throwing, and the catch's later failUnlessPaused
                        // then leaves this reason in place because fail() skips a task that is
                        // already failed.
                        fail(DownloadManager.ERROR_DEVICE_NOT_FOUND);
                        throw new Exception("Storage device missing or not mounted");
                    }
                    if(freeSize.compareTo(BigInteger.valueOf(filesize - FileUtils.getLocalSize(getPath()))) < 0) {
                        fail(DownloadManager.ERROR_INSUFFICIENT_SPACE);
                        throw new Exception("No enough space to store file, filesize: " + filesize + ", space: " + freeSize);
                    }

                    setFileSize(filesize);

                    // Makes a second request, a 0-0 byte range, separate from the GET above.
                    if(supportsRanges()) {

                        List<DownloadArtifact> chunks = createChunks();

                        // Progress comes from the stored chunk records; if there is progress but
                        // the local file is missing, the download cannot resume.
                        long bytesReadOverall = calculateDownloadedBytes(chunks);
                        if(bytesReadOverall > 0 && !FileUtils.exists(getPath())) {
                            throw new DownloadException("Local file deleted for an already started download", 2001);
                        }

                        // A stored size above zero that differs from the server's current length
                        // means the stored chunks no longer match the remote file.
                        if(record.getFileSize() > 0 && record.getFileSize() != getFileSize()) {
                            throw new DownloadException("Remote file changed, URL: " + getUrl(), 2003);
                        }


                        // On a fresh start, the response stays open as a possible fallback until
                        // every chunk reports done. When resuming, it is released here, and the
                        // listener choice below depends on whether the holder still reports itself
                        // valid.
                        if(bytesReadOverall > 0) {
                            connection.release();
                        }
                        ChunkListener listener = connection.isValid() ? new ChunkProgressListener(connection, chunks.size()) : defaultListener;
                        startChunkThreads(chunks, bytesReadOverall, listener);
                    }
                    else {
                        // no ranged download support, single stream
                        startSingleStream(connection);
                    }
                }
            }

            // Waits for whichever threads the chosen branch created.
            joinChunks();

            if(hasStoppedChunk()) {
                // Read before the fallback, because the fallback replaces the chunk list and the
                // stopped chunk's reason would be lost.
                int errorReason = getChunkErrorReason();

                // a chunk stopped: retry as a single stream over the still open connection
                if(!fallbackDownload(connection)) {
                    fail(errorReason);
                }
            }
            else {
                finishIfDone();
            }
        }
        catch(Exception exception) {
            // An interrupt from pause() or abort() arrives here and is logged only at debug level.
            if(exception instanceof InterruptedException) {
                Log.d(LOG_TAG, "Interrupting download id: " + getDownloadId() + ", path: " + getPath());
            }
            else {
                Log.w(LOG_TAG, exception);
            }

            // Any running threads are stopped and joined before a failure is recorded, so none
            // keeps updating the byte count afterwards.
            interruptChunks();
            int errorReason;

            // A DownloadException carries its own code, a malformed URL maps to 2009, a socket
            // timeout to 2004 (which isTimedOut tests), and anything else to ERROR_UNKNOWN.
            if(exception instanceof DownloadException) {
                errorReason = ((DownloadException) exception).getErrorCode();
            }
            else if(exception instanceof MalformedURLException) {
                errorReason = 2009;
            }
            else if(exception instanceof SocketTimeoutException) {
                errorReason = 2004;
            }
            else {
                errorReason = DownloadManager.ERROR_UNKNOWN;
            }

            // Skipped when the task is paused (4) or already at 16, so a pause or the first reason
            // survives.
            failUnlessPaused(errorReason);
        }
        finally {
            if(connection != null) {
                connection.release();
            }
        }
        // Reached after success, failure or exception, so observers are notified once per run
        // after the connection is released.
        notifyChanged();
    }

    /**
     * Runs only when the initial response is still valid. The status is set back to running
     * because finishIfDone marks success only from that status. It returns true whenever the
     * stream finished without an exception, even if the final status is not successful; on false
     * the caller records the chunk's error reason.
     */
    private boolean fallbackDownload(ConnectionHolder connection) {
        boolean ok = false;

        try {
            if(connection.isValid()) {
                setStatus(DownloadManager.STATUS_RUNNING);
                startSingleStream(connection);
                joinChunks();
                finishIfDone();

                Log.d(LOG_TAG, "Fallback download ending with state: " + getStatus() + ", errorReason: " + getErrorReason());

                ok = true;
            }
        }
        catch(Exception e) {
            Log.w(LOG_TAG, "Fallback download failed: " + e.getMessage());
        }

        return ok;
    }

    private boolean hasStoppedChunk() {
        for(Thread chunk : chunks) {
            if(((ChunkState) chunk).isStopped()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The first thread in list order that has an error supplies the reason; with none,
     * ERROR_UNKNOWN is returned.
     */
    private int getChunkErrorReason() {
        for(Thread chunk : chunks) {
            if(((ChunkState) chunk).hasError()) {
                return ((ChunkState) chunk).getErrorReason();
            }
        }

        return DownloadManager.ERROR_UNKNOWN;
    }

    private void finishIfDone() {
        boolean hasError = false;

        for(Thread chunk : chunks) {
            if(((ChunkState) chunk).hasError()) {
                hasError = true;
                break;
            }
        }

        // Success requires a running status and either a byte count equal to the size or an
        // unknown size; a paused task or a short count leaves the status unchanged.
        if(hasError) {
            failUnlessPaused(getChunkErrorReason());
        }
        else if(getStatus() == DownloadManager.STATUS_RUNNING && (getDownloadedBytes() == getFileSize() || isSizeUnknown())) {
            setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
    }

    /**
     * Reuses stored artifacts when any exist, in which case chunkCount is ignored. Otherwise it
     * splits the file. For example, with a length of 52,428,800 (50 MiB) and chunkCount 8: count =
     * min(50, 8) = 8, size = min(16 MiB, 50 MiB) / 8 = 2,097,152, and stride = 16 MiB, so chunk i
     * starts at i × 2 MiB and the chunks cover one 16 MiB span together.
     */
    private List<DownloadArtifact> createChunks() {
        List<DownloadArtifact> chunks = new ArrayList<DownloadArtifact>(chunkCount);
        List<DownloadArtifact> loaded = Database.getChunkDao().loadAll(getDownloadId());

        if(loaded.size() == 0) {
            long maxStride = 16777216L;
            long length = getFileSize();

            // Ceiling division gives one chunk per started MiB, capped by chunkCount; 3,000,000
            // bytes gives min(3, chunkCount).
            long count = Math.min((length + 1048576L - 1) / 1048576L, chunkCount);
            long size = Math.min(maxStride, length) / count;
            long stride = count * size;

            for (long i = 0; i < count; i++) {
                long pointer = i * size;
                DownloadArtifact chunk = new DownloadArtifact(getDownloadId(), i, pointer, pointer, size, stride);

                chunks.add(chunk);
            }
        }
        else {
            chunks.addAll(loaded);
        }

        return chunks;
    }

    /**
     * Counts, for each chunk, the whole blocks already passed (blockStart / stride, integer
     * division) times the block size, plus the offset into the current block. For example,
     * blockStart 18 MiB, stride 16 MiB, size 2 MiB and position 19 MiB give 2 MiB + 1 MiB = 3 MiB.
     */
    private static long calculateDownloadedBytes(List<DownloadArtifact> chunks) {
        long bytesReadOverall = 0L;

        for (DownloadArtifact chunk : chunks) {
            bytesReadOverall += (chunk.getBlockStart() / chunk.getStride() * chunk.getBlockSize()) + (chunk.getPosition() - chunk.getBlockStart());
        }

        return bytesReadOverall;
    }

    private boolean supportsRanges() throws Exception {
        HttpURLConnection connection = null;
        try {
            connection = HttpUtils.getResponse(HttpUtils.requestRange(new URL(getUrl()), 0L, 0L));

            // 206 is the status code for partial content. If we don't get it
            // we can determine that range support isn't present.
            return connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
        }
        finally {
            // The probe connection is disconnected on both return and exception.
            if(connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Uses the filesystem block size when it exceeds 8192, otherwise 8192; for example, 4096 gives
     * 8192 and 65536 gives 65536.
     */
    private int getBufferSize() {
        Long blockSize = StorageUtils.getBlockSize(FileUtils.getDirectory(getPath()));
        return blockSize != null && blockSize.longValue() > 8192L ? blockSize.intValue() : 8192;
    }

    private void interruptChunks() {
        try {
            for(Thread chunk : chunks) {
                chunk.interrupt();
            }

            joinChunks();
        }
        catch(InterruptedException exception) {
            Log.w(LOG_TAG, exception);
        }
    }

    private void joinChunks() throws InterruptedException {
        for(Thread chunk : chunks) {
            chunk.join();
        }
    }

    /**
     * A single stream counts from zero because it rewrites the file from the start; the size
     * passed may be -1 when the length is unknown.
     */
    private void startSingleStream(ConnectionHolder connection) throws MalformedURLException {
        resetWithDownloaded(0L);
        chunks.add(new SingleStreamThread(connection, getPath(), getFileSize(), getBufferSize(), new ChunkTaskAdapter(this)));
    }

    /**
     * The byte count starts at the resumed total, and one control adapter and one listener are
     * shared by all the threads created for the artifacts.
     */
    private void startChunkThreads(List<DownloadArtifact> chunks, long bytesReadOverall, ChunkListener listener) throws MalformedURLException {
        resetWithDownloaded(bytesReadOverall);
        ChunkControl control = new ChunkTaskAdapter(this);

        for (DownloadArtifact chunk : chunks) {
            Log.d(LOG_TAG, "Making thread for chunk: " + chunk.getBlockStart() + ", pos: " + chunk.getPosition());
            this.chunks.add(new ChunkDownloadThread(getUrl(), getPath(), getFileSize(), getBufferSize(), control, chunk, listener));
        }
    }

    /**
     * Via setDownloadedBytes, this also persists the count and resets the speed baseline before
     * the previous threads are dropped from the list.
     */
    private void resetWithDownloaded(long size) {
        setDownloadedBytes(size);
        chunks.clear();
    }
}
