/*
 * Feeds a list view from an ArrayList of MyFriendItem, reusing recycled rows.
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
 * The SMS invite list: a row per contact with name and number; an item is the contact's number.
 */
class MyListAdapter extends BaseAdapter
{
	private final Context mContext;
	private final int mLayout;
	private final ArrayList<MyFriendItem> mItems;

	MyListAdapter(Context context, int layout, ArrayList<MyFriendItem> items)
	{
		mContext = context;
		mLayout = layout;
		mItems = items;
	}

	public int getCount()
	{
		return mItems.size();
	}

	public String getItem(int position)
	{
		// Returns the number string, not the MyFriendItem, so whoever reads the picked item gets
		// the number directly.
		return mItems.get(position).phoneNumber;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as it is and only its texts are set again; the layout must
		// contain the smslistname and smslistnumber TextViews.
		View row = (convertView != null) ? convertView : LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		((TextView) row.findViewById(R.id.smslistname)).setText(mItems.get(position).Name);
		((TextView) row.findViewById(R.id.smslistnumber)).setText(mItems.get(position).phoneNumber);
		return row;
	}
}
