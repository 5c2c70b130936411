/*
 * Menu action that marks the application as exiting, then finishes the main activity it was built
 * with.
 */
package megabyte.tdm.activity;

import megabyte.tdm.DownloadManagerApplication;

final class ExitAppAction implements MenuAction
{
	final MainActivity activity;

	ExitAppAction(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public final void run()
	{
		DownloadManagerApplication.getInstance().setExitRequested(true);
		activity.finish();
	}
}
