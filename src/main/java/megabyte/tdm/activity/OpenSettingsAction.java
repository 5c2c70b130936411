/*
 * Menu action that opens the settings screen by passing its main activity to the settings
 * launcher.
 */
package megabyte.tdm.activity;

import megabyte.tdm.util.SettingsLauncher;

final class OpenSettingsAction implements MenuAction
{
	final MainActivity activity;

	OpenSettingsAction(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public final void run()
	{
		SettingsLauncher.open(activity);
	}
}
