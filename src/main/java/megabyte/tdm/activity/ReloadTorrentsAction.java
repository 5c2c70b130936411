/*
 * Menu action that signals a screen change, then switches the main activity to its torrents page.
 */
package megabyte.tdm.activity;

import megabyte.tdm.screen.ScreenEvents;

final class ReloadTorrentsAction implements MenuAction
{
	final MainActivity activity;

	ReloadTorrentsAction(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public final void run()
	{
		ScreenEvents.onScreenChange();
		MainActivity.showPage(activity, activity.torrentsPage);
	}
}
