/*
 * Keeps the chunk rows in memory as well as in the table. The constructor loads the whole table
 * into the cache once. After that, reads come only from the cache, while save and deleteAll change
 * the cache first and then schedule the matching write. The methods are synchronized, so a read
 * does not see the cache half updated.
 */
package megabyte.tdm.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import megabyte.tdm.db.dao.common.DatabaseOperationScheduler;
import megabyte.tdm.db.dao.common.dbop.DeleteByFieldValueDbOperation;
import megabyte.tdm.db.dao.common.dbop.InsertContentValuesDbOperation;
import megabyte.tdm.db.dao.util.DownloadPartCache;
import megabyte.tdm.downloadmanager.model.DownloadArtifact;

/**
 * The saved chunks of the downloads. Every row is kept in a cache too, which the reads use.
 */
public final class DownloadPartDao {
    private static final String TABLE = "chunks";

    private DatabaseOperationScheduler scheduler;
    /**
     * Filled in the constructor and kept in step by every write.
     */
    private DownloadPartCache cache = new DownloadPartCache();

    public DownloadPartDao(SQLiteOpenHelper helper, DatabaseOperationScheduler scheduler) {
        this.scheduler = scheduler;
        // Runs while Database is being built, so the table is read on the thread that opens the
        // database.
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[] { "download_id", "idx", "downloaded", "end_offset", "stride", "count" }, null, null, null, null, null);

        while (cursor.moveToNext()) {
            cache.insert(new DownloadArtifact(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                    cursor.getLong(3), cursor.getLong(4), cursor.getLong(5)));
        }

        cursor.close();
    }

    public synchronized boolean hasParts(long downloadId) {
        return cache.hasParts(downloadId);
    }

    /**
     * Served from the cache, with no query.
     */
    public synchronized List<DownloadArtifact> loadAll(long downloadId) {
        return cache.getByDownloadId(downloadId);
    }

    /**
     * Stores the chunk's progress, replacing what was saved for it before.
     */
    public synchronized void save(DownloadArtifact chunk) {
        // replace acts only on a chunk already cached, insert only on a new one.
        cache.replace(chunk);
        cache.insert(chunk);

        ContentValues values = new ContentValues();
        values.put("download_id", chunk.getDownloadId());
        values.put("idx", chunk.getIndex());
        // The columns keep the names the saved rows have: stride holds the block size, count the stride.
        values.put("downloaded", chunk.getBlockStart());
        values.put("end_offset", chunk.getPosition());
        values.put("stride", chunk.getBlockSize());
        values.put("count", chunk.getStride());
        // The row carries both key columns, so it belongs to this one chunk.
        scheduler.schedule(new InsertContentValuesDbOperation(TABLE, values));
    }

    public synchronized void deleteAll(long downloadId) {
        // Called when a download completes; after it, hasParts reports false for that id.
        cache.removeByDownloadId(downloadId);
        scheduler.schedule(new DeleteByFieldValueDbOperation(TABLE, "download_id", downloadId));
    }
}
