/*
 * Static helper that shows a short toast, using the given context, to confirm a download was added
 * to the queue.
 */
package megabyte.tdm.activity.internal;

import android.content.Context;
import android.widget.Toast;

import megabyte.tdm.R;
import megabyte.tdm.config.AppSettings;

public final class DownloadToaster {
	public static void showDownloadAddedToast(Context context) {
		// Shown only when the user setting allows it.
		if (AppSettings.shouldNotifyDownloadAdded())
			Toast.makeText(context, R.string.downloadAddedToQueue, Toast.LENGTH_SHORT).show();
	}
}
