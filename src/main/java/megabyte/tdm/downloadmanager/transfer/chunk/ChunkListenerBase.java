/*
 * No-op ChunkListener for callers that need an instance but ignore chunk completion.
 */
package megabyte.tdm.downloadmanager.transfer.chunk;

public class ChunkListenerBase implements ChunkListener {
    @Override
    public void onChunkDone(long chunkStart) {
    }
}
