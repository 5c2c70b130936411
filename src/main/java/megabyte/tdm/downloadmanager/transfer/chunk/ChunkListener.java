/*
 * Callback for chunk completion, keyed by the byte offset at which the finished chunk began.
 */
package megabyte.tdm.downloadmanager.transfer.chunk;

public interface ChunkListener {
    /**
     * Called by a chunk thread once all its blocks are written.
     */
    void onChunkDone(long chunkStart);
}
