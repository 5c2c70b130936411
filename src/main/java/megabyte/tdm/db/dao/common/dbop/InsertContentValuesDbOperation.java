/*
 * Inserts one row built from ContentValues into a table, replacing any row that conflicts on a
 * unique key, and logs the values if the insert fails. It runs when the scheduler calls execute
 * with an open database.
 */
package megabyte.tdm.db.dao.common.dbop;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import megabyte.tdm.db.dao.common.DatabaseOperationScheduler.DbOperation;

public class InsertContentValuesDbOperation implements DbOperation {
    private static final String TAG = InsertContentValuesDbOperation.class.getSimpleName();

    private String tableName;
    private ContentValues contentValues;

    public InsertContentValuesDbOperation(String tableName, ContentValues contentValues) {
        this.tableName = tableName;
        this.contentValues = contentValues;
    }

    @Override
    public void execute(SQLiteDatabase db) {
        // CONFLICT_REPLACE removes the conflicting row before inserting, so inserting an existing
        // key overwrites that row instead of failing.
        long result = db.insertWithOnConflict(tableName, null,
                contentValues, SQLiteDatabase.CONFLICT_REPLACE);

        // insertWithOnConflict returns -1 on error instead of throwing; the failure is only logged
        // and is not reported to the caller.
        if(result == -1) {
            StringBuilder errLog = new StringBuilder();
            errLog.append("Insert failed for contentValues == { ");
            errLog.append(contentValues);
            errLog.append(" }");
            Log.e(TAG, errLog.toString());
        }
    }
}
