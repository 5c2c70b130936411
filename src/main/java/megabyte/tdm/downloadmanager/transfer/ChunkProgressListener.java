/*
 * Counts distinct chunk start offsets reported as done and releases the shared connection once as
 * many distinct chunks as expected have finished, provided the holder still reports itself valid.
 */
package megabyte.tdm.downloadmanager.transfer;

import java.util.HashSet;
import java.util.Set;

import megabyte.tdm.downloadmanager.transfer.chunk.ChunkListenerBase;
import megabyte.tdm.downloadmanager.transfer.chunk.ConnectionHolder;

final class ChunkProgressListener extends ChunkListenerBase {

    /**
     * Keyed by chunk start offset, so a chunk that reports twice is counted once and cannot
     * trigger an early release.
     */
    private Set completedChunks;
    private ConnectionHolder connection;
    private int expectedCount;

    public ChunkProgressListener(ConnectionHolder connection, int expectedCount) {
        this.connection = connection;
        this.expectedCount = expectedCount;
        completedChunks = new HashSet(expectedCount);
    }

    /**
     * Synchronized because one listener instance is passed to every chunk thread of a download,
     * which may report completion concurrently.
     */
    @Override
    public final synchronized void onChunkDone(long chunkStart) {
        completedChunks.add(chunkStart);

        if(completedChunks.size() == expectedCount && connection.isValid()) {
            connection.release();
        }
    }
}
