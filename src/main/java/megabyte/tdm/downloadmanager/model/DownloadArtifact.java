package megabyte.tdm.downloadmanager.model;

/**
 * One chunk of a download. Chunk i owns the blocks [i * stride + k * count, i * stride + k * count
 * + stride) for k = 0, 1, ... up to the file size: stride is the block length and count the
 * distance between two of its blocks (chunks times block length). downloaded is the start of the
 * block being fetched and end the offset reached, so the bytes done are
 * downloaded / count * stride + (end - downloaded). Chunks are equal when download and index are.
 */
public final class DownloadArtifact {
    private long downloadId;
    private long index;
    private long downloaded;
    private long end;
    private long stride;
    private long count;

    public DownloadArtifact(long downloadId, long index, long downloaded, long end, long stride, long count) {
        this.downloadId = downloadId;
        this.index = index;
        this.downloaded = downloaded;
        this.end = end;
        this.stride = stride;
        this.count = count;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public long getIndex() {
        return index;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getStride() {
        return stride;
    }

    public long getCount() {
        return count;
    }

    public DownloadArtifact copy() {
        return new DownloadArtifact(downloadId, index, downloaded, end, stride, count);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof DownloadArtifact && ((DownloadArtifact) object).downloadId == downloadId
                && ((DownloadArtifact) object).index == index;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(downloadId * 31 + index);
    }
}
