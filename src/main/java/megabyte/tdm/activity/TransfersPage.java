/*
 * Builds the page's rows each time its view is made: the torrent manager's torrents first, by
 * name, then one row per HTTP download record. The torrent list is kept so that a tap on one of
 * the first rows maps to its torrent, whose id is passed to the details screen.
 */
package megabyte.tdm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import megabyte.tdm.R;
import megabyte.tdm.activity.torrentdetails.TorrentDetailsActivity;
import megabyte.tdm.db.Database;
import megabyte.tdm.downloadmanager.model.DownloadRecord;
import megabyte.tdm.torrentmanager.TorrentManagerJni;
import megabyte.tdm.torrentmanager.pojo.TorrentId;
import megabyte.tdm.util.FileUtils;

/**
 * The transfers page, read afresh each time it is shown: the torrents by name, then the HTTP
 * downloads with their status and bytes done of size. Tapping a torrent opens its details.
 */
public final class TransfersPage extends ListFragment
{
	/**
	 * Kept in row order; its size marks where the download rows begin.
	 */
	private List<TorrentId> torrents;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		torrents = TorrentManagerJni.getInstance().getTorrents();
		List<String> rows = new ArrayList<String>();
		for (TorrentId torrent : torrents)
			rows.add(TorrentManagerJni.getInstance().getTorrentInfo(torrent).getName());

		// Each status is a single bit, so its count of trailing zeros indexes the labels: 1 gives
		// 0, 4 (paused) gives 2, 16 gives 4.
		String[] statuses = getResources().getStringArray(R.array.downloadStatus);
		// A size that is not yet known shows as -1, the column's default.
		for (DownloadRecord download : Database.getDownloadDao().loadAll())
			rows.add(FileUtils.getFileName(download.getPath()) + "  "
				+ statuses[Integer.numberOfTrailingZeros(download.getStatus())] + "  "
				+ download.getDownloadedBytes() + " / " + download.getFileSize());

		setListAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id)
	{
		// Rows past the torrents are HTTP downloads and open nothing.
		if (position < torrents.size())
			startActivity(new Intent(getContext(), TorrentDetailsActivity.class)
				.putExtra("TORRENT_ID_PARAM", torrents.get(position)));
	}
}
