/*
 * Holds a chunk's mutable progress, which ChunkDownloadThread advances block by block and
 * DownloadPartDao saves. For example, with 4 chunks and blocks of 1000 bytes, the stride is 4000.
 * Chunk 1 owns 1000 to 2000, 5000 to 6000 and so on. At blockStart 5000 and position 5300, it has
 * done 5000 / 4000 * 1000 + 300 = 1300 bytes.
 */
package megabyte.tdm.downloadmanager.model;

/**
 * One chunk of a download. Chunk i owns the blocks [i * blockSize + k * stride, i * blockSize + k *
 * stride + blockSize) for k = 0, 1, ... up to the file size: stride is the distance between two of
 * its blocks (chunks times block size). blockStart is the start of the block being fetched and
 * position the offset reached, so the bytes done are
 * blockStart / stride * blockSize + (position - blockStart). Chunks are equal when download and
 * index are.
 */
public final class DownloadArtifact {
    private long downloadId;
    private long index;
    private long blockStart;
    /**
     * Ranges from blockStart to the end of that block, cut at the file size.
     */
    private long position;
    private long blockSize;
    private long stride;

    public DownloadArtifact(long downloadId, long index, long blockStart, long position, long blockSize, long stride) {
        this.downloadId = downloadId;
        this.index = index;
        this.blockStart = blockStart;
        this.position = position;
        this.blockSize = blockSize;
        this.stride = stride;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public long getIndex() {
        return index;
    }

    public long getBlockStart() {
        return blockStart;
    }

    public void setBlockStart(long blockStart) {
        this.blockStart = blockStart;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getBlockSize() {
        return blockSize;
    }

    public long getStride() {
        return stride;
    }

    /**
     * A new object with the same fields, so a snapshot stays put while the original moves on.
     */
    public DownloadArtifact copy() {
        return new DownloadArtifact(downloadId, index, blockStart, position, blockSize, stride);
    }

    @Override
    public boolean equals(Object object) {
        // Progress is ignored, so a cache can find a chunk's saved copy by download and index.
        return object instanceof DownloadArtifact && ((DownloadArtifact) object).downloadId == downloadId
                && ((DownloadArtifact) object).index == index;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(downloadId * 31 + index);
    }
}
