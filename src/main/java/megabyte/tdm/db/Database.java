/*
 * Opens the downloads database and builds the two DAOs over it, which share one write scheduler.
 * All access goes through the static instance that open sets, and the getters read it under the
 * same lock.
 */
package megabyte.tdm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import megabyte.tdm.db.dao.DownloadDao;
import megabyte.tdm.db.dao.DownloadPartDao;
import megabyte.tdm.db.dao.common.DatabaseOperationScheduler;

/**
 * The downloads and their chunks. The application opens it when it starts.
 */
public final class Database extends SQLiteOpenHelper {
    /**
     * null until open runs, so a getter called before then throws.
     */
    private static Database instance;

    private DownloadDao downloadDao;
    private DownloadPartDao chunkDao;

    private Database(Context context) {
        super(context, "downloads.db", null, 1);
        // With one scheduler for both DAOs, their writes run under one lock, in one order.
        DatabaseOperationScheduler scheduler = new DatabaseOperationScheduler(this);
        downloadDao = new DownloadDao(this, scheduler);
        chunkDao = new DownloadPartDao(this, scheduler);
    }

    public static synchronized void open(Context context) {
        // A second call replaces the instance and its DAOs; the chunk DAO reads every saved chunk
        // as it is built.
        instance = new Database(context);
    }

    public static synchronized DownloadDao getDownloadDao() {
        return instance.downloadDao;
    }

    public static synchronized DownloadPartDao getChunkDao() {
        return instance.chunkDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New rows start with size -1, 0 bytes done and status 1, pending.
        db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY, url TEXT, path TEXT,"
                + " size INTEGER DEFAULT -1, downloaded INTEGER DEFAULT 0, speed INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT 1, reason INTEGER DEFAULT 1000)");
        // The key allows one row per chunk of a download.
        db.execSQL("CREATE TABLE chunks (download_id INTEGER, idx INTEGER, downloaded INTEGER,"
                + " end_offset INTEGER, stride INTEGER, count INTEGER, PRIMARY KEY (download_id, idx))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
