/*
 * Static toggles of ActionBar display options; StorageModel.onDestroyView sets setUpNavigation's
 * two flags back by hiding the custom view and showing the title again.
 */
package megabyte.tdm.util;

import android.support.v7.app.ActionBar;

public final class ActionBarHelper {
    /**
     * Shows the up arrow.
     */
    public static void setUp(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows the custom view, the storage navigation spinner, in place of the title.
     */
    public static void setUpNavigation(ActionBar actionBar) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }
}
