/*
 * Lists the item titles of every configured RSS feed. Each time the page's view is made, a new
 * thread fetches the feeds in turn and gathers the titles of all of them into one list. It then
 * hands that list to the UI thread as the page's adapter.
 */
package megabyte.tdm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Xml;
import android.view.View;
import android.widget.ArrayAdapter;

import org.xmlpull.v1.XmlPullParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import megabyte.tdm.config.AppSettings;
import megabyte.tdm.util.HttpUtils;

/**
 * The feeds page: the title of each RSS item of the feeds in the settings, fetched off the main
 * thread each time the page is shown. A feed that fails is skipped.
 */
public final class FeedsPage extends ListFragment
{
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Held for the worker thread, which needs it to reach the UI thread.
		final Activity activity = getActivity();
		new Thread(() -> {
			final List<String> titles = new ArrayList<String>();
			// An empty setting gives one empty string, whose URL fails and is skipped, so the list
			// stays empty.
			for (String url : AppSettings.getFeedUrls())
			{
				try
				{
					readTitles(url, titles);
				}
				catch (Exception e)
				{
					// a feed that fails is skipped
				}
			}
			activity.runOnUiThread(() -> setListAdapter(
				new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles)));
		}).start();
	}

	private static void readTitles(String url, List<String> titles) throws Exception
	{
		HttpURLConnection connection = HttpUtils.getResponse(HttpUtils.request(new URL(url), "GET", ""));
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(connection.getInputStream(), null);
			// True only between an item's tags, so the channel's own title is not listed.
			boolean inItem = false;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG && parser.getName().equals("item"))
					inItem = true;
				else if (event == XmlPullParser.END_TAG && parser.getName().equals("item"))
					inItem = false;
				else if (event == XmlPullParser.START_TAG && inItem && parser.getName().equals("title"))
					titles.add(parser.nextText());
			}
		}
		finally
		{
			connection.disconnect();
		}
	}
}
