/*
 * Hosts the three pages and the menu. Page changes go through a TaskQueue gated by this screen,
 * which is open only from onResumeFragments until onPause, so a change asked for at any other time
 * waits for the next flush. Each creation clears the exit flag and resumes the saved downloads.
 * Each intent may add a download or magnet, and then the transfers page is shown.
 */
package megabyte.tdm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import megabyte.tdm.DownloadManagerApplication;
import megabyte.tdm.R;
import megabyte.tdm.activity.deferred.PendingTask;
import megabyte.tdm.activity.deferred.TaskGate;
import megabyte.tdm.activity.deferred.TaskQueue;
import megabyte.tdm.activity.internal.DownloadToaster;
import megabyte.tdm.model.StorageModel;
import megabyte.tdm.torrentmanager.TorrentManagerJni;

/**
 * The main screen: one of three pages (transfers, feeds, storage) and a menu of six actions. A VIEW
 * intent with an http(s) URL adds a download, one with a magnet link a torrent.
 */
public class MainActivity extends AppCompatActivity
	implements TaskGate
{
	// Each menu item's id is its title's string id, which onOptionsItemSelected matches on.
	private static final int[] MENU_ITEMS = { R.string.reloadTorrents, R.string.reloadFeeds,
		R.string.storageRefresh, R.string.settings, R.string.getApp, R.string.exit };

	Fragment torrentsPage;
	Fragment feedsPage;
	Fragment storagePage;
	private TaskQueue pageChanges = new TaskQueue(this);
	private boolean resumed;

	/**
	 * Shows the page freshly loaded, as soon as a fragment transaction is safe.
	 */
	static void showPage(final MainActivity activity, final Fragment page)
	{
		// Queued because a fragment transaction committed after the state is saved throws.
		activity.pageChanges.enqueue(new PendingTask()
		{
			@Override
			public void run()
			{
				FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
				// Detaching and attaching a shown page builds its view, and so its content, again.
				if (page.isAdded())
					transaction.detach(page).attach(page);
				else
					transaction.replace(android.R.id.content, page);
				// commitNow applies the change at once, so a task queued after this one finds this
				// page in place.
				transaction.commitNow();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A new screen starts with the flag clear, so only an Exit chosen in it makes closing
		// pause the downloads.
		DownloadManagerApplication.getInstance().setExitRequested(false);
		torrentsPage = new TransfersPage();
		feedsPage = new FeedsPage();
		storagePage = new StorageModel();
		// resumeAll skips downloads that are already running, so a recreated screen never starts
		// one twice.
		DownloadManagerApplication.getInstance().getDownloadManager().resumeAll();
		// A screen recreated from its saved state has handled its intent already.
		handleIntent(savedInstanceState == null ? getIntent() : new Intent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent)
	{
		Uri uri = intent.getData();
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null)
		{
			// Any other scheme, not only http(s), goes to the download manager.
			if ("magnet".equals(uri.getScheme()))
				TorrentManagerJni.getInstance().addMagnet(uri.toString());
			else
			{
				DownloadManagerApplication.getInstance().getDownloadManager().add(uri.toString());
				DownloadToaster.showDownloadAddedToast(this);
			}
		}
		// Runs for every intent, including one with no URL, so each lands on the transfers page.
		showPage(this, torrentsPage);
	}

	@Override
	protected void onResumeFragments()
	{
		super.onResumeFragments();
		// Set before the flush, so the queued tasks find the gate open.
		resumed = true;
		pageChanges.flush();
	}

	@Override
	protected void onPause()
	{
		// Cleared before super.onPause, so a page change asked for from here on is queued rather
		// than run.
		resumed = false;
		super.onPause();
	}

	@Override
	public boolean isOpen()
	{
		return resumed;
	}

	@Override
	protected void onDestroy()
	{
		// Only after Exit: a screen destroyed for a rotation or by the system leaves the downloads
		// running.
		if (DownloadManagerApplication.getInstance().isExitRequested())
			DownloadManagerApplication.getInstance().getDownloadManager().pauseAll();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		for (int item : MENU_ITEMS)
			menu.add(Menu.NONE, item, Menu.NONE, item);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		MenuAction action;
		switch (item.getItemId())
		{
		case R.string.reloadTorrents:
			action = new ReloadTorrentsAction(this);
			break;
		case R.string.reloadFeeds:
			action = new ReloadFeedsAction(this);
			break;
		case R.string.storageRefresh:
			action = new StorageRefreshAction(this);
			break;
		case R.string.settings:
			action = new OpenSettingsAction(this);
			break;
		case R.string.getApp:
			action = new GetFvdAppAction(this);
			break;
		case R.string.exit:
			action = new ExitAppAction(this);
			break;
		default:
			// Ids not in the list are left to the default handling.
			return super.onOptionsItemSelected(item);
		}
		action.run();
		return true;
	}
}
