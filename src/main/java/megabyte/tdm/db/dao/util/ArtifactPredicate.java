/*
 * Tests one cached artifact against a rule, which lets the cache filter, find and remove entries.
 */
package megabyte.tdm.db.dao.util;

interface ArtifactPredicate {
    boolean matches(Object downloadArtifact);
}
