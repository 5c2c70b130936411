/*
 * Robolectric entry point that runs the app without a device: main hands the class to JUnitCore,
 * so the runner sets up the Android environment before start runs. The steps are to build the
 * activity and let it settle, optionally select a menu item and build whatever activity it asked
 * for, settle again, then dump the views and render the screenshot.
 */
package megabyte.tdm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import megabyte.tdm.activity.MainActivity;

/**
 * Starts the app with Robolectric as its host: MainActivity (given -Dstart.uri, as a VIEW intent
 * with it), then the menu item -Dstart.click (its label) if given, and the screen that it opens.
 * Prints the shown views with their text and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        JUnitCore.main(Start.class.getName());
    }

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String uri = System.getProperty("start.uri", "");
        if (!uri.isEmpty()) {
            // The URI is parsed as given, so any scheme, http or magnet for example, becomes the
            // intent's data.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        // setup() runs create, start, postCreate, resume and visible in turn.
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();

        String click = System.getProperty("start.click", "");
        // The menu is filled into a RoboMenu because no real options menu is inflated here.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu item: " + menu.getItem(i).getTitle());
            // Every title is printed, and each one equal to click, ignoring case, is selected.
            if (menu.getItem(i).getTitle().toString().equalsIgnoreCase(click)) {
                activity.onOptionsItemSelected(menu.getItem(i));
            }
        }
        if (!click.isEmpty()) {
            settle();
            // Robolectric records startActivity instead of launching, so the next activity is
            // built here from the recorded Intent.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                settle();
            } else if (next != null) {
                System.out.println("Started: " + next);
            }
        }

        System.out.println(activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        View decor = activity.getWindow().getDecorView();
        print(decor, "  ");
        // Sized from the laid-out decor view; the native graphics mode makes draw produce real
        // pixels.
        Bitmap screenshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screenshot));
        // The target folder must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /** Lets the main looper and the background work (downloads, feeds) settle. */
    private static void settle() throws InterruptedException {
        // About 2 s in all: twenty rounds of idling and 100 ms sleeps let background threads post
        // their results to the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view, String indent) {
        // Invisible or gone views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        System.out.println(indent + view.getClass().getSimpleName()
                + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
