/*
 * Spinner adapter over a list of strings that shows each one as a title. It uses one layout for
 * the closed spinner and another for its dropdown rows.
 */
package megabyte.tdm.activity.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

import megabyte.tdm.R;

public final class NavigationAdapter extends BaseAdapter
	implements SpinnerAdapter
{
	private LayoutInflater inflater;
	private List items;

	public final Object getItem(int i)
	{
		return getItemText(i);
	}

	public NavigationAdapter(Context context, List list)
	{
		inflater = LayoutInflater.from(context);
		items = list;
	}

	/**
	 * Reuses the recycled row when one is given, and inflates a new dropdown row only when view is
	 * null.
	 */
	public final View getDropDownView(int i, View view, ViewGroup viewgroup)
	{
		View view1 = view;
		if (view == null)
			view1 = inflater.inflate(R.layout.navigation_list_dropdown_item, viewgroup, false);
		((TextView) view1.findViewById(R.id.title)).setText(getItemText(i));
		return view1;
	}

	public final int getCount()
	{
		return items.size();
	}

	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		View view1 = view;
		if (view == null)
			view1 = inflater.inflate(R.layout.navigation_list_item, viewgroup, false);
		((TextView) view1.findViewById(R.id.title)).setText(getItemText(i));
		return view1;
	}

	/**
	 * Items must be Strings; any other element type fails the cast here.
	 */
	private String getItemText(int i)
	{
		return (String) items.get(i);
	}

	/**
	 * Ids are simply positions, so they are not stable if the list changes.
	 */
	public final long getItemId(int i)
	{
		return i;
	}
}
