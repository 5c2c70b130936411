/*
 * A chunk thread reports its bytes through it and reads the task's status, timeout and
 * cancellation.
 */
package megabyte.tdm.downloadmanager.transfer.chunk;

/**
 * What a chunk thread sees of its download task.
 */
public interface ChunkControl {
    int getStatus();

    void addDownloadedBytes(long addedBytes);

    boolean isTimedOut();

    void cancel();

    boolean isCancelled();
}
