/*
 * Menu action that signals a screen change, then switches the main activity to its feeds page.
 */
package megabyte.tdm.activity;

import megabyte.tdm.screen.ScreenEvents;

final class ReloadFeedsAction implements MenuAction
{
	final MainActivity activity;

	ReloadFeedsAction(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public final void run()
	{
		ScreenEvents.onScreenChange();
		MainActivity.showPage(activity, activity.feedsPage);
	}
}
