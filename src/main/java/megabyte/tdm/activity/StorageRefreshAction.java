/*
 * Menu action that signals a screen change, then switches the main activity to its storage page.
 */
package megabyte.tdm.activity;

import megabyte.tdm.screen.ScreenEvents;

final class StorageRefreshAction implements MenuAction
{
	final MainActivity activity;

	StorageRefreshAction(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public final void run()
	{
		ScreenEvents.onScreenChange();
		MainActivity.showPage(activity, activity.storagePage);
	}
}
