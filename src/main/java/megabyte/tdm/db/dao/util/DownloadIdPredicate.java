/*
 * Matches artifacts whose download id, read through the accessor, equals the id given at
 * construction. The cache uses it to get, test for and remove one download's artifacts.
 */
package megabyte.tdm.db.dao.util;

final class DownloadIdPredicate implements ArtifactPredicate {
    private DownloadArtifactCache.DownloadArtifactAccessor accessor;
    private long downloadId;

    public DownloadIdPredicate(DownloadArtifactCache.DownloadArtifactAccessor accessor, long downloadId) {
        this.accessor = accessor;
        this.downloadId = downloadId;
    }

    @Override
    public final boolean matches(Object downloadArtifact) {
        return downloadId == accessor.getDownloadId(downloadArtifact);
    }
}
