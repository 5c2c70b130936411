/*
 * Deletes the rows of one table whose given column equals a single value. The scheduler runs it
 * later with the database it supplies.
 */
package megabyte.tdm.db.dao.common.dbop;

import android.database.sqlite.SQLiteDatabase;

import megabyte.tdm.db.dao.common.DatabaseOperationScheduler.DbOperation;

public class DeleteByFieldValueDbOperation implements DbOperation {
    private String tableName;
    private String fieldName;
    private String fieldValue;

    public DeleteByFieldValueDbOperation(String tableName, String fieldName, String fieldValue) {
        this.tableName = tableName;
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }

    /**
     * Converts the number to its decimal text so it can be bound as a selection argument; for
     * example, 42 becomes "42".
     */
    public DeleteByFieldValueDbOperation(String tableName, String fieldName, long fieldValue) {
        this(tableName, fieldName, Long.toString(fieldValue));
    }

    @Override
    public void execute(SQLiteDatabase db) {
        // The value is bound to the ? placeholder, but the field name is concatenated straight
        // into the clause text.
        db.delete(tableName, fieldName + "=?", new String[] {
            fieldValue
        });
    }
}
