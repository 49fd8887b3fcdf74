/*
 * Fills each row of the statistics list from its StatItem. getView inflates the row layout only
 * when no recycled row is given, and keeps its four child views in a ViewHolder set as the row's
 * tag. Later calls read that tag instead of searching the views again. Background, icon and label
 * are always set; the value text depends on PlayerManager.isPremium() at the moment the row is
 * bound.
 */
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
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.ui.StatItem;

import java.util.List;

/**
 * Rows of the statistics screen. The values are for premium players: others see a lock in their
 * place, so a notifyDataSetChanged after the premium purchase shows them.
 */
public class StatsAdapter extends ArrayAdapter<StatItem> {
	private Context 			context;
	private int 				layoutResourceId;
	private List<StatItem> 		items;

	public StatsAdapter(Context context, int layoutResourceId, List<StatItem> items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			// The context must be an Activity, or this cast throws ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(layoutResourceId, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.root = rowView.findViewById(R.id.root_item_stats);
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.iv_icon);
			viewHolder.label = (TextView) rowView.findViewById(R.id.tv_label);
			viewHolder.value = (TextView) rowView.findViewById(R.id.tv_value);
			rowView.setTag(viewHolder);
		}

		// Rows are recycled, so every field is set again on each call.
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// items is the list also given to the superclass, so position indexes the same data the
		// adapter counts.
		StatItem statItem = items.get(position);
		holder.root.setBackgroundResource(statItem.getIdBackground());
		holder.icon.setImageResource(statItem.getIdIcon());
		holder.label.setText(statItem.getLabel());
		if (PlayerManager.isPremium()) {
			holder.value.setText(statItem.getValue());
			// Clears a lock that a recycled row may still carry from a non-premium binding.
			holder.value.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			// The empty text leaves only the lock drawable showing at the end of the value view.
			holder.value.setText("");
			holder.value.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock, 0);
		}
		return rowView;
	}

	//----------------------------------------------
	//					Class
	//----------------------------------------------

	static class ViewHolder {
		/**
		 * Filled once per inflated row; root is the view that takes the item's background
		 * resource.
		 */
		public View 	  root;
		public ImageView  icon;
		public TextView   label;
		public TextView   value;
	}
}
