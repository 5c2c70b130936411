/*
 * Holds the state the whole process shares: a static handle to the application, set in onCreate,
 * the database opened once at start, the single DownloadManager, and a flag that tells the main
 * screen whether closing should pause the downloads.
 */
package megabyte.tdm;

import android.app.Application;

import megabyte.tdm.db.Database;
import megabyte.tdm.downloadmanager.DownloadManager;

public class DownloadManagerApplication extends Application {
    private static DownloadManagerApplication instance;

    /**
     * volatile, so a read on any thread sees the latest write.
     */
    private volatile boolean exitRequested;
    private DownloadManager downloadManager;

    public static DownloadManagerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Database.open(this);
        downloadManager = new DownloadManager();
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * Set by the Exit menu item: the main screen then pauses the downloads as it closes.
     */
    public void setExitRequested(boolean exitRequested) {
        this.exitRequested = exitRequested;
    }

    public boolean isExitRequested() {
        return exitRequested;
    }
}
