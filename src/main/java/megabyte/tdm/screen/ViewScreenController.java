/*
 * Logs name_shown on start and name_destroyed on destroy, so screens' events differ only by the
 * name prefix.
 */
package megabyte.tdm.screen;

import android.app.Activity;
import android.view.View;

import megabyte.tdm.util.Analytics;

/**
 * Sends the screen-view events of one named screen.
 */
public final class ViewScreenController implements ScreenController {
    private String name;

    public ViewScreenController(Activity activity, View view, String name) {
        this.name = name;
    }

    @Override
    public void start() {
        Analytics.logEvent(name + "_shown");
    }

    @Override
    public void destroy() {
        Analytics.logEvent(name + "_destroyed");
    }
}
