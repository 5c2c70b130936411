/*
 * Action bar spinner for switching between storage roots. Display names are built in the same
 * order as the storage roots, so a spinner position is also an index into the root list. The
 * selection listener uses that index to report the chosen root path, and selectPath moves the
 * spinner to the root that contains a given path.
 */
package megabyte.tdm.activity.navigation;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import megabyte.tdm.R;
import megabyte.tdm.model.StorageModel;
import megabyte.tdm.util.ActionBarHelper;
import megabyte.tdm.util.DirectoryUtils;
import megabyte.tdm.util.FileUtils;

public final class SdCardNavigator
	implements NavigatorContract
{
	private ActionBar actionBar;
	private StorageModel storage;
	private Spinner spinner;
	PathSelectedListener listener;
	/**
	 * Position of the current root. It is shared with the selection listener so that reselecting
	 * the same entry can be skipped.
	 */
	int selectedIndex;

	public SdCardNavigator(ActionBar ab, StorageModel s, String selectedPath, PathSelectedListener l)
	{
		actionBar = ab;
		storage = s;
		listener = l;

		selectedIndex = indexOfPath(selectedPath);

		Context context = storage.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		spinner = (Spinner) inflater.inflate(R.layout.sd_card_navigation_list, null);
		List items = buildDisplayNames();
		SpinnerAdapter adapter = new NavigationAdapter(context, items);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
		// Set after the listener and selectedIndex are in place, so this first selection equals
		// selectedIndex and fires no path callback.
		spinner.setSelection(selectedIndex);
	}

	@Override
	public final void applySpinnerLayout()
	{
		ActionBarHelper.setUpNavigation(actionBar);
		ActionBar.LayoutParams layoutparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT);
		storage.attachView(spinner, layoutparams);
	}

	@Override
	public final void refresh()
	{
		storage.refresh();
	}

	@Override
	public final void selectPath(String path)
	{
		int i = indexOfPath(path);
		if (i == -1)
		{
			return;
		} else
		{
			selectedIndex = i;
			spinner.setSelection(selectedIndex);
			return;
		}
	}

	// Picks the storage root holding the path, preferring the longest matching root
	private static int indexOfPath(String path)
	{
		List<String> paths = DirectoryUtils.getStorageRoots();
		path = FileUtils.normalizePath(path);
		String best = "";
		for (String root : paths)
		{
			String normalizedRoot = FileUtils.normalizePath(root);
			if (path.startsWith(normalizedRoot) && normalizedRoot.length() > best.length())
				best = root;
		}

		// For example, with roots "/mnt/sdcard" and "/mnt/sdcard/ext" and the path
		// "/mnt/sdcard/ext/a", both roots match, the longer one wins and index 1 is returned. If
		// no root matches, best stays empty and the method falls back to index 0.
		int i = paths.indexOf(best);
		if (i == -1)
			return 0;
		else
			return i;
	}

	private static List buildDisplayNames()
	{
		List<String> paths = DirectoryUtils.getStorageRoots();
		List<String> names = new ArrayList<String>(paths.size());
		for (String root : paths)
		{
			String name = FileUtils.getFileName(root);
			if (name.length() == 0)
				name = "root";
			names.add(name);
		}

		return names;
	}


}
