/*
 * A cache of download parts wired with the DownloadArtifact accessor; hasParts forwards to
 * hasArtifacts.
 */
package megabyte.tdm.db.dao.util;

public class DownloadPartCache extends DownloadArtifactCache {
    public DownloadPartCache() {
        super(new DownloadPartAccessor());
    }

    public boolean hasParts(long downloadId) {
        return hasArtifacts(downloadId);
    }
}
