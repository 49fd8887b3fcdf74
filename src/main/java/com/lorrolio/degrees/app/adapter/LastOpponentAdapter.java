/*
 * Fills each row of a list with the username of the item at that position, passed through
 * Utils.capitalizeStr. A row is inflated only when no recycled view is given, and its TextView is
 * cached in a ViewHolder tag; recycled rows reuse that holder, so each call only resets the text.
 */
package com.lorrolio.degrees.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.ui.LastOpponentItem;
import com.lorrolio.degrees.app.utils.Utils;

import java.util.List;

/**
 * Previous opponent rows showing the capitalised username.
 */
public class LastOpponentAdapter extends ArrayAdapter<LastOpponentItem> {

	private int layoutResourceId;
	private List<LastOpponentItem> items;

	public LastOpponentAdapter(Context context, int layoutResourceId, List<LastOpponentItem> items) {
		super(context, layoutResourceId, items);
		this.layoutResourceId = layoutResourceId;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			// The cast needs the adapter to be built with an Activity context, since any other
			// Context throws ClassCastException here.
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			rowView = inflater.inflate(layoutResourceId, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) rowView.findViewById(R.id.tv_name);

			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Reads the list kept by this adapter, so the position must be below its size.
		holder.name.setText(Utils.capitalizeStr(items.get(position).getUsername()));
		return rowView;
	}

	//-----------------------------------
	//			Class Holder
	//-----------------------------------

	static class ViewHolder {
		public TextView name;
	}
}
