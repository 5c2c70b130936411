package megabyte.tdm.activity;

import megabyte.tdm.screen.ScreenEvents;

final class ReloadTorrentsAction implements MenuAction
{
	final MainActivity activity;

	private ReloadTorrentsAction(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	/**
	 * The byte argument is unused; it only exposes a package-visible constructor alongside the
	 * private one.
	 */
	ReloadTorrentsAction(MainActivity mainActivity, byte marker)
	{
		this(mainActivity);
	}

	@Override
	public final void run()
	{
		ScreenEvents.onScreenChange();
		megabyte.tdm.activity.MainActivity.access$1300(activity, activity.torrentsPage);
	}
}
