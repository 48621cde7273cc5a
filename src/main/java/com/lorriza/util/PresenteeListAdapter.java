/*
 * Feeds a list view from an ArrayList of MyFriendItem and hands the tapped friend's number and
 * name to GivePresent.SetPresent.
 */
package com.lorriza.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.calreto.hanpango.R;

import java.util.ArrayList;

/**
 * The present list: a row per friend who plays the game; picking one gives the present to them.
 */
class PresenteeListAdapter extends BaseAdapter
{
	private final Context mContext;
	private final int mLayout;
	private final ArrayList<MyFriendItem> mItems;

	PresenteeListAdapter(Context context, int layout, ArrayList<MyFriendItem> items)
	{
		mContext = context;
		mLayout = layout;
		mItems = items;
	}

	public int getCount()
	{
		return mItems.size();
	}

	public MyFriendItem getItem(int position)
	{
		// Unlike MyListAdapter, this returns the whole item.
		return mItems.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		final MyFriendItem item = mItems.get(position);
		View row = (convertView != null) ? convertView : LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		((TextView) row.findViewById(R.id.giftlistname)).setText(item.Name);
		((TextView) row.findViewById(R.id.giftlistnumber)).setText(item.phoneNumber);
		// The listener is set on every getView call, replacing the one a recycled row had, so a
		// tap always acts on the friend the row now shows.
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The item is captured as final for the listener; the number goes first, then the
				// name.
				GivePresent.SetPresent(item.phoneNumber, item.Name);
			}
		});
		return row;
	}
}
