package megabyte.tdm.util;

import android.util.Log;

/**
 * Stand-in for an analytics service, which no file of the app names: each event is written to the
 * log.
 */
public final class Analytics {
    public static void logEvent(String event) {
        Log.i("Analytics", event);
    }
}
