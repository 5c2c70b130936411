/*
 * The values of one downloads row, fixed once read. DownloadDao builds them, and DownloadManager
 * and TransfersPage read them. Each status is a single bit, which lets TransfersPage turn it into
 * a label index.
 */
package megabyte.tdm.downloadmanager.model;

/**
 * A download as the database keeps it. Status 1 pending, 2 running, 4 paused, 8 complete, 16
 * stopped with a reason.
 */
public final class DownloadRecord {
    private long id;
    private String url;
    private String path;
    /**
     * -1 while the size is unknown, the column's default.
     */
    private long fileSize;
    private long downloadedBytes;
    private int status;
    /**
     * Read from the reason column, which is written together with the status.
     */
    private int errorReason;

    public DownloadRecord(long id, String url, String path, long fileSize, long downloadedBytes, int status, int errorReason) {
        this.id = id;
        this.url = url;
        this.path = path;
        this.fileSize = fileSize;
        this.downloadedBytes = downloadedBytes;
        this.status = status;
        this.errorReason = errorReason;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorReason() {
        return errorReason;
    }
}
