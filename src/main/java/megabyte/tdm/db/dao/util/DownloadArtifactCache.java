/*
 * Keeps an in-memory list of download artifacts and hands out copies made by the accessor instead
 * of the stored objects. Lookups and removals by download id go through predicates that read each
 * entry's id via the same accessor. Membership relies on the list's equals checks, so insert skips
 * artifacts that are already present and replace acts only on those.
 */
package megabyte.tdm.db.dao.util;

import java.util.ArrayList;
import java.util.List;

public class DownloadArtifactCache {
    private ArtifactPredicate matchAllPredicate = new MatchAllPredicate();
    /**
     * Entries are stored as plain Object; every entry added through insert is the accessor's copy,
     * not the caller's object.
     */
    private List downloadArtifactsList = new ArrayList();
    private DownloadArtifactAccessor downloadArtifactAccessor;

    public DownloadArtifactCache(DownloadArtifactAccessor downloadArtifactAccessor) {
        this.downloadArtifactAccessor = downloadArtifactAccessor;
    }

    public List getAll() {
        return getByPredicate(matchAllPredicate);
    }

    public List getByDownloadId(long downloadId) {
        return getByPredicate(new DownloadIdPredicate(downloadArtifactAccessor, downloadId));
    }

    public boolean hasArtifacts(long downloadId) {
        return containsByPredicate(new DownloadIdPredicate(downloadArtifactAccessor, downloadId));
    }

    public boolean contains(Object downloadArtifact) {
        return downloadArtifactsList.contains(downloadArtifact);
    }

    public void insert(Object downloadArtifact) {
        // An equal artifact already in the list is left untouched; otherwise the stored entry is
        // the accessor's copy of the argument.
        if(!contains(downloadArtifact)) {
            downloadArtifactsList.add(downloadArtifactAccessor.copy(downloadArtifact));
        }
    }

    public void replace(Object downloadArtifact) {
        // Does nothing when no equal artifact is cached. Otherwise the first equal entry is
        // dropped and a copy of the given one is appended at the end of the list, so the entry's
        // position changes.
        if(contains(downloadArtifact)) {
            remove(downloadArtifact);
            insert(downloadArtifact);
        }
    }

    public void removeByDownloadId(long downloadId) {
        removeByPredicate(new DownloadIdPredicate(downloadArtifactAccessor, downloadId));
    }

    public void remove(Object partInfo) {
        downloadArtifactsList.remove(partInfo);
    }

    public void clear() {
        downloadArtifactsList.clear();
    }

    private List getByPredicate(ArtifactPredicate artifactPredicate) {
        // Each match is copied again on the way out, so changing the returned objects leaves the
        // cached entries as they were.
        List copyDownloadParts = new ArrayList(downloadArtifactsList.size());

        for(Object downloadArtifact : downloadArtifactsList) {
            if(artifactPredicate.matches(downloadArtifact)) {
                copyDownloadParts.add(downloadArtifactAccessor.copy(downloadArtifact));
            }
        }

        return copyDownloadParts;
    }

    private boolean containsByPredicate(ArtifactPredicate artifactPredicate) {
        for(Object downloadArtifact : downloadArtifactsList) {
            if(artifactPredicate.matches(downloadArtifact)) {
                return true;
            }
        }

        return false;
    }

    // Keeps only the artifacts that the predicate does not match
    private void removeByPredicate(ArtifactPredicate eliminationPredicate) {
        // Builds a new list and swaps it in instead of removing entries inside the for-each loop,
        // which would throw ConcurrentModificationException.
        List copyList = new ArrayList(downloadArtifactsList.size());

        for(Object downloadArtifact : downloadArtifactsList) {
            if(!eliminationPredicate.matches(downloadArtifact)) {
                copyList.add(downloadArtifact);
            }
        }

        downloadArtifactsList = copyList;
    }

    /**
     * Supplies the type-specific copying and download-id lookup the cache needs, because its
     * entries are held as plain Object.
     */
    public interface DownloadArtifactAccessor {
        Object copy(Object downloadArtifact);
        long getDownloadId(Object downloadArtifact);
    }
}
