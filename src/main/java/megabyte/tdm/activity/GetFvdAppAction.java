/*
 * Menu action that logs an analytics event, then opens a store listing page through a view intent.
 * If no activity can handle that intent, it shows a short toast instead.
 */
package megabyte.tdm.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import megabyte.tdm.R;
import megabyte.tdm.util.Analytics;

final class GetFvdAppAction implements MenuAction
{
	final MainActivity activity;

	GetFvdAppAction(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public final void run()
	{
		Analytics.logEvent("get_fvd_app");
		launchGooglePlay(activity);
	}

	private static void launchGooglePlay(Context context)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.example.fvd"));
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// Reached when no installed app handles market: URIs, so the user gets a message
			// rather than a crash.
			Toast toast = Toast.makeText(context, R.string.googlePlayNotFound, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
