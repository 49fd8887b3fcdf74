package com.lorrolio.degrees.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.ui.MenuItem;

import java.util.List;

/**
 * Drawer rows: the icon and the title of each menu entry.
 */
public class SlidingMenuAdapter extends ArrayAdapter<MenuItem> {

	private int layoutResourceId;
	private List<MenuItem> items;

	public SlidingMenuAdapter(Context context, int layoutResourceId, List<MenuItem> items) {
		super(context, layoutResourceId, items);
		this.layoutResourceId = layoutResourceId;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			rowView = inflater.inflate(layoutResourceId, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.iv_icon);
			viewHolder.title = (TextView) rowView.findViewById(R.id.tv_title);
			rowView.setTag(viewHolder);
		}

		// Rows are reused, and an entry's icon and title change (sound toggles, counters).
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.icon.setImageResource(items.get(position).getIdDrawable());
		holder.title.setText(items.get(position).getTitle());
		return rowView;
	}

	static class ViewHolder {
		public ImageView icon;
		public TextView title;
	}
}
