/*
 * Opens SettingsActivity from the given context through an explicit Intent that names its class.
 */
package megabyte.tdm.util;

import android.content.Context;
import android.content.Intent;

import megabyte.tdm.activity.internal.SettingsActivity;

public final class SettingsLauncher {
    public static void open(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }
}
