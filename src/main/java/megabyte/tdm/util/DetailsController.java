/*
 * Logs lifecycle callbacks as events named after the activity's simple class name: for a class
 * FooActivity, onPause logs FooActivity_paused and entering multi-window logs
 * FooActivity_multi_window_on.
 */
package megabyte.tdm.util;

import android.app.Activity;

import megabyte.tdm.screen.ScreenController;

/**
 * Sends the lifecycle events of a details screen, named after its activity.
 */
public final class DetailsController implements LifecycleHelper {
    private String screen;

    public DetailsController(Activity activity, ScreenController screenController) {
        // The simple name has no package, and it is read once here rather than on every event.
        screen = activity.getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        Analytics.logEvent(screen + "_resumed");
    }

    @Override
    public void onPause() {
        Analytics.logEvent(screen + "_paused");
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        Analytics.logEvent(screen + (isInMultiWindowMode ? "_multi_window_on" : "_multi_window_off"));
    }
}
