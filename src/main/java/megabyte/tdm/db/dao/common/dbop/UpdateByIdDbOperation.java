/*
 * Updates the rows matched by a caller-supplied where clause with ContentValues, binding each id
 * as a text argument, and logs the ids when no row changed. The single-id constructor wraps the id
 * in a one-element array.
 */
package megabyte.tdm.db.dao.common.dbop;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Arrays;

import megabyte.tdm.db.dao.common.DatabaseOperationScheduler.DbOperation;

public class UpdateByIdDbOperation implements DbOperation {
    private String logTag;
    private String tableName;
    /**
     * Must hold one ? placeholder per entry in idValues, in the same order, because each id is
     * bound by position.
     */
    private String idWhereClause;
    private long[] idValues;
    private ContentValues contentValues;

    public UpdateByIdDbOperation(String logTag, String tableName, String idWhereClause, long idValue, ContentValues contentValues) {
        this(logTag, tableName, idWhereClause, new long[] { idValue }, contentValues);
    }

    public UpdateByIdDbOperation(String logTag, String tableName, String idWhereClause, long[] idValues, ContentValues contentValues) {
        this.logTag = logTag;
        this.tableName = tableName;
        this.idWhereClause = idWhereClause;
        this.idValues = idValues;
        this.contentValues = contentValues;
    }

    @Override
    public void execute(SQLiteDatabase db) {
        int result = db.update(tableName, contentValues, idWhereClause, getWhereClauseValues());

        // update returns the number of changed rows. Zero means no row matched the ids; it is
        // logged as a failure but nothing is thrown.
        if(result == 0) {
            StringBuilder errLog = new StringBuilder();
            errLog.append("Update failed for Id == ");
            errLog.append(Arrays.toString(idValues));
            Log.e(logTag, errLog.toString());
        }
    }

    /**
     * Turns each id into decimal text for binding; for example, {7, 12} gives {"7", "12"}, and an
     * empty array gives an empty array.
     */
    private String[] getWhereClauseValues() {
        String[] values = new String[idValues.length];
        for(int i = 0; i < idValues.length; ++i) {
            values[i] = Long.toString(idValues[i]);
        }

        return values;
    }
}
