/*
 * Activity callbacks forwarded to a helper such as DetailsController.
 */
package megabyte.tdm.util;

public interface LifecycleHelper {
    void onResume();

    void onPause();

    void onMultiWindowModeChanged(boolean isInMultiWindowMode);
}
