/*
 * Screen that shows one torrent's details. onCreate reads the torrent id from the launching
 * intent's extras and finishes at once if it is absent. Otherwise it adds the details fragment on
 * first creation, starts a screen controller over the root view and builds a details controller
 * from it. Resume, pause and multi-window changes are forwarded to that details controller, and
 * the options menu offers to share the torrent's magnet link as plain text.
 */
package megabyte.tdm.activity.torrentdetails;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import megabyte.tdm.R;
import megabyte.tdm.activity.torrentdetails.fragment.TorrentDetailsFragment;
import megabyte.tdm.screen.ScreenController;
import megabyte.tdm.screen.ViewScreenController;
import megabyte.tdm.torrentmanager.TorrentManagerJni;
import megabyte.tdm.torrentmanager.TorrentSession;
import megabyte.tdm.torrentmanager.pojo.TorrentId;
import megabyte.tdm.util.ActionBarHelper;
import megabyte.tdm.util.ActivityTheme;
import megabyte.tdm.util.DetailsController;
import megabyte.tdm.util.LifecycleHelper;

public class TorrentDetailsActivity extends AppCompatActivity {
    private static final String TAG = TorrentDetailsActivity.class.getSimpleName();

    private TorrentId torrentId;
    private TorrentSession torrentSession = new TorrentSession();
    private ScreenController screenController;
    private LifecycleHelper detailsController;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // The four-argument onCreateView overload exists only from Honeycomb on, so older versions
        // fall back to the three-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return super.onCreateView(parent, name, context, attrs);

        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is in effect when the content view
        // is inflated.
        ActivityTheme.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.torrent_details_main_content_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBarHelper.setUp(getSupportActionBar());
        // The extra is read only when the intent carries a bundle; otherwise torrentId stays null.
        torrentId = (TorrentId) (getIntent().getExtras() == null ? null : getIntent().getExtras().get("TORRENT_ID_PARAM"));

        if (torrentId == null) {
            finish();
        } else {
            // A recreated activity gets its fragment back from the saved state.
            if (savedInstanceState == null) {
                TorrentDetailsFragment fragment = TorrentDetailsFragment.newInstance(torrentId);

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.contentContainer, fragment, TorrentDetailsFragment.TAG)
                        .commit();
            }

            View multipaneContainer = findViewById(R.id.torrentDetailsRoot);
            screenController = new ViewScreenController(this, multipaneContainer, "TorrentDetails");
            screenController.start();

            detailsController = new DetailsController(this, screenController);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        detailsController.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        detailsController.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Not created when the activity finished early for a missing torrent id
        if (screenController != null) {
            screenController.destroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        // The string resource id also serves as the menu item id, which onOptionsItemSelected
        // matches in its share case.
        MenuItem item = optionsMenu.add(Menu.NONE, R.string.torrentShareTxt, Menu.NONE, R.string.torrentShareTxt);
        item.setIcon(R.drawable.ic_menu_share);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Returning true makes the menu display.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the home and share cases report the event as consumed; only the
        // default case defers to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            default:
                handled = super.onOptionsItemSelected(item);
                break;

            case android.R.id.home:
                // The toolbar's up button behaves like the back key.
                onBackPressed();
                break;

            case R.string.torrentShareTxt:
                // The name and magnet link come from the native torrent manager for this
                // activity's torrent id, before the share intent is built.
                String name = TorrentManagerJni.getInstance().getTorrentInfo(torrentId).getName();
                String magnetUri = TorrentManagerJni.getInstance().getMagnetLink(torrentId);
                try {
                    // The subject is the localized torrent label, a space and the name; the body
                    // carries the magnet URI.
                    String title = getResources().getString(R.string.torrentWithColonTxt) + " " + name;
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TEXT, magnetUri);
                    // Wrapping the intent in a chooser lets the user pick any app that accepts
                    // plain text.
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.initEntryShare)));
                } catch (ActivityNotFoundException ex) {
                    // Shown when no activity can receive the share intent.
                    Toast.makeText(this, R.string.noEmailAppMsg, Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return handled;
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Forwards the multi-window state change to the details controller.
        detailsController.onMultiWindowModeChanged(isInMultiWindowMode);
    }
}
