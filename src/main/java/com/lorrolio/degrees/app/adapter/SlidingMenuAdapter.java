package com.lorrolio.degrees.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.ui.MenuItem;

import java.util.List;

/**
 * Drawer rows: the title of each menu entry with its icon on the left.
 */
public class SlidingMenuAdapter extends ArrayAdapter<MenuItem> {

	public SlidingMenuAdapter(Context context, int layoutResourceId, List<MenuItem> items) {
		super(context, layoutResourceId, R.id.tv_title, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = super.getView(position, convertView, parent);
		// Rows are reused, and an entry's icon and title change (sound toggles, counters).
		TextView titleTv = (TextView) rowView.findViewById(R.id.tv_title);
		titleTv.setText(getItem(position).getTitle());
		titleTv.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIdDrawable(), 0, 0, 0);
		return rowView;
	}
}
