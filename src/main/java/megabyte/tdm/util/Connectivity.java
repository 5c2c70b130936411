/*
 * Looks up the connectivity service through the application instance, so it needs no caller
 * context. getActiveNetworkInfo is null when no network is active, and that case counts as not
 * connected.
 */
package megabyte.tdm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import megabyte.tdm.DownloadManagerApplication;

public final class Connectivity {
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) DownloadManagerApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
