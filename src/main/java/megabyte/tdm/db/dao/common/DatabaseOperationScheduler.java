/*
 * Both DAOs hand it their writes, and it applies each one at once, on the caller's thread, with
 * the helper's writable database.
 */
package megabyte.tdm.db.dao.common;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Runs the writes of the DAOs one at a time, in the order they are scheduled. Each runs before
 * schedule returns, so a later read sees it.
 */
public final class DatabaseOperationScheduler {
    private SQLiteOpenHelper helper;

    public DatabaseOperationScheduler(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * The lock is on the one scheduler both DAOs share, so their writes never interleave.
     */
    public synchronized void schedule(DbOperation operation) {
        operation.execute(helper.getWritableDatabase());
    }

    public interface DbOperation {
        void execute(SQLiteDatabase db);
    }
}
