/*
 * Reads and writes the downloads table. Reads query the database on the calling thread and return
 * records ordered by id. Every insert and update goes through the shared scheduler, which applies
 * it before schedule returns, and an update changes only the columns it is given, in the row
 * matched by id.
 */
package megabyte.tdm.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import megabyte.tdm.db.dao.common.DatabaseOperationScheduler;
import megabyte.tdm.db.dao.common.dbop.InsertContentValuesDbOperation;
import megabyte.tdm.db.dao.common.dbop.UpdateByIdDbOperation;
import megabyte.tdm.downloadmanager.model.DownloadRecord;

public final class DownloadDao {
    private static final String TAG = DownloadDao.class.getSimpleName();
    private static final String TABLE = "downloads";
    /**
     * The order fixes the cursor indexes that query reads; speed is written but not read back.
     */
    private static final String[] COLUMNS = { "_id", "url", "path", "size", "downloaded", "status", "reason" };

    private SQLiteOpenHelper helper;
    private DatabaseOperationScheduler scheduler;

    public DownloadDao(SQLiteOpenHelper helper, DatabaseOperationScheduler scheduler) {
        this.helper = helper;
        this.scheduler = scheduler;
    }

    /**
     * Adds a pending download of unknown size and returns its id.
     */
    public synchronized long insert(String url, String path) {
        // The next id is one past the largest: 1 for an empty table, 8 when the largest is 7. The
        // method is synchronized so that two inserts cannot read the same largest id before either
        // row is written.
        long id = DatabaseUtils.longForQuery(helper.getReadableDatabase(), "SELECT IFNULL(MAX(_id), 0) + 1 FROM downloads", null);
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("url", url);
        values.put("path", path);
        scheduler.schedule(new InsertContentValuesDbOperation(TABLE, values));
        // The row is in the table by now, since the scheduler runs the insert before it returns.
        return id;
    }

    public void updatePath(long id, String path) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        update(id, values);
    }

    public void updateSize(long id, long size) {
        update(id, "size", size);
    }

    public void updateBytesDownloaded(long id, long bytes) {
        update(id, "downloaded", bytes);
    }

    public void updateDownloadSpeed(long id, long bytesPerSecond) {
        update(id, "speed", bytesPerSecond);
    }

    public void updateStatus(long id, int status, int reason) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Status and reason are set together, in one update.
        values.put("reason", reason);
        update(id, values);
    }

    /**
     * null when no download has the id.
     */
    public DownloadRecord load(long id) {
        List<DownloadRecord> records = query("_id=?", new String[] { Long.toString(id) });
        // The id is the key, so there is at most one record.
        return records.isEmpty() ? null : records.get(0);
    }

    public List<DownloadRecord> loadAll() {
        return query(null, null);
    }

    private List<DownloadRecord> query(String where, String[] whereValues) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, where, whereValues, null, null, "_id");
        // Sized to the row count, which is read before the rows.
        List<DownloadRecord> records = new ArrayList<DownloadRecord>(cursor.getCount());

        while (cursor.moveToNext()) {
            // The indexes follow COLUMNS: 3 is size, 4 bytes done, 5 status, 6 reason.
            records.add(new DownloadRecord(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                    cursor.getLong(3), cursor.getLong(4), cursor.getInt(5), cursor.getInt(6)));
        }

        cursor.close();
        return records;
    }

    private void update(long id, String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        update(id, values);
    }

    private void update(long id, ContentValues values) {
        // Every update, whichever method asked for it, ends here and matches its row by _id.
        scheduler.schedule(new UpdateByIdDbOperation(TAG, TABLE, "_id=?", id, values));
    }
}
