/*
 * Runs a task's download on its own thread, first failing it with reason 2004 and notifying
 * observers when Connectivity reports no connection.
 */
package megabyte.tdm.downloadmanager.transfer;

import megabyte.tdm.util.Connectivity;

final class TaskThread extends Thread {

    final DownloadTask task;

    TaskThread(final DownloadTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void run() {
        if (!Connectivity.isConnected()) {
            task.fail(2004);
            task.notifyChanged();
            return;
        }
        task.runDownload();
    }
}
