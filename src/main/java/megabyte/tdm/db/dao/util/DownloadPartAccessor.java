/*
 * Adapts DownloadArtifact to the cache's accessor by casting each entry and delegating to its copy
 * and getDownloadId; an entry of any other type throws ClassCastException.
 */
package megabyte.tdm.db.dao.util;

import megabyte.tdm.downloadmanager.model.DownloadArtifact;

final class DownloadPartAccessor implements DownloadArtifactCache.DownloadArtifactAccessor {
    @Override
    public final Object copy(Object object) {
        return ((DownloadArtifact) object).copy();
    }

    @Override
    public final long getDownloadId(Object downloadArtifact) {
        return ((DownloadArtifact) downloadArtifact).getDownloadId();
    }
}
