package megabyte.tdm.activity;

import megabyte.tdm.screen.ScreenEvents;

final class StorageRefreshAction implements MenuAction
{
	final MainActivity activity;

	private StorageRefreshAction(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	/**
	 * The byte argument is unused; it only gives package code a non-private constructor.
	 */
	StorageRefreshAction(MainActivity mainActivity, byte marker)
	{
		this(mainActivity);
	}

	@Override
	public final void run()
	{
		ScreenEvents.onScreenChange();
		MainActivity.access$1300(activity, activity.storagePage);
	}
}
