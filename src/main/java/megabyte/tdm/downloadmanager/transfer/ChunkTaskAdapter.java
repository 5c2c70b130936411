/*
 * Gives chunk threads a narrow view of their owning task, forwarding status, byte-count and
 * timeout queries to it. Cancellation is kept in this adapter's own flag and is not passed to the
 * task.
 */
package megabyte.tdm.downloadmanager.transfer;

import java.util.concurrent.atomic.AtomicBoolean;

import megabyte.tdm.downloadmanager.transfer.chunk.ChunkControl;

final class ChunkTaskAdapter implements ChunkControl{

    final MultiPartDownloadTask owner;
    /**
     * One adapter is shared by all chunk threads created in a single startChunkThreads call, so a
     * cancel through it is seen by each of them through isCancelled.
     */
    private AtomicBoolean cancelled;

    ChunkTaskAdapter(MultiPartDownloadTask multiPartDownloadTask) {
        this.owner = multiPartDownloadTask;
        cancelled = new AtomicBoolean(false);
    }

    @Override
    public final int getStatus() {
        return owner.getStatus();
    }

    @Override
    public final void addDownloadedBytes(long addedBytes) {
        owner.addDownloadedBytes(addedBytes);
    }

    @Override
    public final boolean isTimedOut() {
        return owner.isTimedOut();
    }

    @Override
    public final void cancel() {
        cancelled.set(true);
    }

    @Override
    public final boolean isCancelled() {
        return cancelled.get();
    }
}
