/*
 * Accepts every artifact, so getAll returns copies of the whole cache.
 */
package megabyte.tdm.db.dao.util;

final class MatchAllPredicate implements ArtifactPredicate {
    @Override
    public final boolean matches(Object downloadArtifact) {
        return true;
    }
}
