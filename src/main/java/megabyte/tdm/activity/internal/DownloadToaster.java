package megabyte.tdm.activity.internal;

import android.content.Context;
import android.widget.Toast;

import megabyte.tdm.R;
import megabyte.tdm.config.AppSettings;

public final class DownloadToaster {
	public static void showDownloadAddedToast(Context context) {
		boolean flag = AppSettings.shouldNotifyDownloadAdded();
		// Shown only when the user setting allows it; 0 is Toast.LENGTH_SHORT.
		if (flag)
			Toast.makeText(context, R.string.downloadAddedToQueue, 0).show();
	}
}
