/*
 * Static analytics hook; every call logs the same screen_change event and sends no other data.
 */
package megabyte.tdm.screen;

import megabyte.tdm.util.Analytics;

public final class ScreenEvents {
    /**
     * Counts a change of the page shown on the main screen.
     */
    public static void onScreenChange() {
        Analytics.logEvent("screen_change");
    }
}
