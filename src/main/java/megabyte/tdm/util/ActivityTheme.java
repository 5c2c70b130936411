/*
 * Applies one fixed theme; setTheme only affects views inflated afterwards, so it belongs before
 * setContentView.
 */
package megabyte.tdm.util;

import android.app.Activity;

import megabyte.tdm.R;

public final class ActivityTheme {
    /**
     * The app's theme has no window action bar, so an activity can set its own Toolbar.
     */
    public static void apply(Activity activity) {
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
    }
}
