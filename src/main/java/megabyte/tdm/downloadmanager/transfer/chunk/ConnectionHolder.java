/*
 * Wraps one HttpURLConnection so that several threads can read it and one can release it, all
 * under the holder's lock. After release the field is null, so getConnection returns null and
 * isValid returns false; a caller must check before using the connection.
 */
package megabyte.tdm.downloadmanager.transfer.chunk;

import java.net.HttpURLConnection;

/**
 * The task's first response, held open for a single stream until it is released.
 */
public final class ConnectionHolder {
    private HttpURLConnection connection;

    public ConnectionHolder(HttpURLConnection connection) {
        this.connection = connection;
    }

    public synchronized HttpURLConnection getConnection() {
        return connection;
    }

    public synchronized boolean isValid() {
        return connection != null;
    }

    /**
     * Disconnects; later calls do nothing.
     */
    public synchronized void release() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
