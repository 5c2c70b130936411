/*
 * Wraps the deletion of every row in one table as an operation that the scheduler runs later; the
 * table name is fixed at construction.
 */
package megabyte.tdm.db.dao.common.dbop;

import android.database.sqlite.SQLiteDatabase;

import megabyte.tdm.db.dao.common.DatabaseOperationScheduler.DbOperation;

public class DeleteAllDbOperation implements DbOperation {
    private String tableName;

    public DeleteAllDbOperation(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void execute(SQLiteDatabase db) {
        // Passing null for both the where clause and its arguments makes SQLiteDatabase delete all
        // rows.
        db.delete(tableName, null, null);
    }
}
