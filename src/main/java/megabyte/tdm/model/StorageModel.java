/*
 * ListFragment that lists one folder and keeps the current path in a field. When the view is
 * created it builds an SdCardNavigator over the action bar and passes itself as the
 * PathSelectedListener, so a picked root comes back through onPathSelected. refresh reads the
 * folder into entries and into the row names in the same sorted order, so a tapped list position
 * indexes entries directly. A tapped folder becomes the path and is handed to navigator.selectPath
 * so that the spinner follows it.
 */
package megabyte.tdm.model;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import megabyte.tdm.activity.navigation.NavigatorContract;
import megabyte.tdm.activity.navigation.PathSelectedListener;
import megabyte.tdm.activity.navigation.SdCardNavigator;

/**
 * The storage page: the entries of the current folder, which starts at the Downloads folder. The
 * action bar shows the storage roots in a spinner while the page is shown; tapping a folder
 * opens it.
 */
public final class StorageModel extends ListFragment implements PathSelectedListener {
    /**
     * Evaluated when the fragment is constructed, so the first listing is the public Downloads
     * folder.
     */
    private String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    private File[] entries;
    private NavigatorContract navigator;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navigator = new SdCardNavigator(getActionBar(), this, path, this);
        navigator.applySpinnerLayout();
        navigator.refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reverses the action bar set-up for the spinner, so the next page shows its title and no
        // custom view.
        getActionBar().setDisplayShowCustomEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
    }

    public void attachView(View view, ActionBar.LayoutParams layoutParams) {
        getActionBar().setCustomView(view, layoutParams);
    }

    /**
     * Lists the current folder again, folders marked by a trailing '/'.
     */
    public void refresh() {
        File[] files = new File(path).listFiles();
        // listFiles gives null for a missing or unreadable folder; the empty array keeps the
        // adapter and onListItemClick working.
        entries = files == null ? new File[0] : files;
        // File order compares paths, case-sensitively on Unix: Music sorts before notes.txt
        // because 'M' precedes 'n'.
        Arrays.sort(entries);
        List<String> names = new ArrayList<String>(entries.length);

        for (File entry : entries) {
            names.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
        }

        setListAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onPathSelected(String selectedPath) {
        path = selectedPath;
        refresh();
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // Taps on files are ignored; only folders open.
        if (entries[position].isDirectory()) {
            onPathSelected(entries[position].getPath());
            // Comes after onPathSelected, so selectPath receives the new folder and the spinner
            // can show its root.
            navigator.selectPath(path);
        }
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
}
