package megabyte.tdm.activity;

import megabyte.tdm.util.SettingsLauncher;

final class OpenSettingsAction implements MenuAction
{
	final MainActivity activity;

	private OpenSettingsAction(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	/**
	 * The byte argument is unused; it only exposes a package-visible constructor.
	 */
	OpenSettingsAction(MainActivity mainActivity, byte marker)
	{
		this(mainActivity);
	}

	@Override
	public final void run()
	{
		SettingsLauncher.open(activity);
	}
}
