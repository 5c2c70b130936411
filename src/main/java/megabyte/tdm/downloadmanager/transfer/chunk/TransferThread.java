/*
 * Base of the threads that fill the download file. run calls the subclass's transfer, stores
 * whether it finished, and turns any exception into an error code. copy is the shared write loop:
 * it checks isStopping before every read and adds each block to the control's byte count.
 * ChunkState is answered from the volatile done and errorReason fields, which other threads read
 * while the thread runs or after it ends.
 */
package megabyte.tdm.downloadmanager.transfer.chunk;

import android.app.DownloadManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import megabyte.tdm.downloadmanager.error.DownloadException;

/**
 * A thread that writes a response into the download's file. It stops when the task is no longer
 * running (status 2), the control is cancelled or the thread is interrupted; on an error it
 * cancels the control, so that the other chunks of the task stop too.
 */
abstract class TransferThread extends Thread implements ChunkState {
    final String path;
    final long fileSize;
    final ChunkControl control;
    private int bufferSize;
    /**
     * Volatile because ChunkState callers on other threads read it; it is set once, from
     * transfer's result.
     */
    private volatile boolean done;
    private volatile int errorReason;

    TransferThread(String path, long fileSize, int bufferSize, ChunkControl control) {
        this.path = path;
        this.fileSize = fileSize;
        this.bufferSize = bufferSize;
        this.control = control;
    }

    /**
     * Returns whether all the bytes are written.
     */
    abstract boolean transfer() throws Exception;

    @Override
    public void run() {
        try {
            done = transfer();
        }
        catch (Exception e) {
            // A DownloadException supplies its own code and anything else maps to ERROR_UNKNOWN,
            // so errorReason is nonzero after any failure and hasError turns true.
            errorReason = e instanceof DownloadException ? ((DownloadException) e).getErrorCode() : DownloadManager.ERROR_UNKNOWN;
            control.cancel();
        }
    }

    /**
     * Copies the stream into the file from position up to end, or to the stream's end; returns
     * the position reached.
     */
    final long copy(InputStream in, RandomAccessFile file, long position, long end) throws IOException {
        byte[] buffer = new byte[bufferSize];
        file.seek(position);
        int read;

        // isStopping is checked before each read, so a stop takes effect after at most one more
        // block. The requested length never passes end: with an 8192-byte buffer and position 1000
        // short of end, it asks for 1000 bytes. The int cast stays in range because the min is at
        // most buffer.length.
        while (position < end && !isStopping()
                && (read = in.read(buffer, 0, (int) Math.min(buffer.length, end - position))) != -1) {
            file.write(buffer, 0, read);
            position += read;
            // Counted after the write, so the control never reports bytes that are not yet in the
            // file.
            control.addDownloadedBytes(read);
        }

        // Less than end when the stream ended early or a stop was seen.
        return position;
    }

    final boolean isStopping() {
        return control.getStatus() != DownloadManager.STATUS_RUNNING || control.isCancelled() || isInterrupted();
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public boolean isStopped() {
        // True after a failed or stopped run, and also before start(), when isAlive is false as
        // well.
        return !isAlive() && !done;
    }

    @Override
    public boolean hasError() {
        return errorReason != 0;
    }

    @Override
    public int getErrorReason() {
        return errorReason;
    }
}
