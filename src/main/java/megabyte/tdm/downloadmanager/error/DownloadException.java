/*
 * Carries a failure's reason code along with its message; ChunkDownloadThread throws it with one
 * of the platform DownloadManager error codes.
 */
package megabyte.tdm.downloadmanager.error;

/**
 * A download failure with the reason code that the download's record keeps.
 */
public class DownloadException extends Exception {
    private int errorCode;

    public DownloadException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
