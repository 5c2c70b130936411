/*
 * Turns spinner selections into path callbacks. A new position is stored on the navigator and
 * mapped to the storage root at that index, while reselecting the current position does nothing.
 */
package megabyte.tdm.activity.navigation;

import android.view.View;
import android.widget.AdapterView;

import megabyte.tdm.util.DirectoryUtils;

final class SpinnerSelectionListener
	implements android.widget.AdapterView.OnItemSelectedListener
{
	final SdCardNavigator navigator;

	SpinnerSelectionListener(SdCardNavigator navigator)
	{
		this.navigator = navigator;
	}

	public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
	{
		if (i != navigator.selectedIndex)
		{
			navigator.selectedIndex = i;
			String s = (String) DirectoryUtils.getStorageRoots().get(i);
			navigator.listener.onPathSelected(s);
		}
	}

	public final void onNothingSelected(AdapterView adapterview)
	{
	}
}
