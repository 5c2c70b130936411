/*
 * Builds a plain text view for one torrent, taking the id from the fragment arguments and the name
 * from the torrent manager.
 */
package megabyte.tdm.activity.torrentdetails.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import megabyte.tdm.torrentmanager.TorrentManagerJni;
import megabyte.tdm.torrentmanager.pojo.TorrentId;

/**
 * Shows a torrent's name and info hash.
 */
public class TorrentDetailsFragment extends Fragment {
    public static final String TAG = TorrentDetailsFragment.class.getSimpleName();

    /**
     * The id travels in the arguments, which the framework restores when it recreates the
     * fragment; the key matches the one TransfersPage puts in its intent.
     */
    public static TorrentDetailsFragment newInstance(TorrentId torrentId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("TORRENT_ID_PARAM", torrentId);
        TorrentDetailsFragment fragment = new TorrentDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment made without newInstance has no arguments and fails here.
        TorrentId torrentId = (TorrentId) getArguments().getSerializable("TORRENT_ID_PARAM");
        TextView view = new TextView(getContext());
        view.setPadding(24, 24, 24, 24);
        view.setText(TorrentManagerJni.getInstance().getTorrentInfo(torrentId).getName() + "\n" + torrentId.getInfoHash());
        return view;
    }
}
