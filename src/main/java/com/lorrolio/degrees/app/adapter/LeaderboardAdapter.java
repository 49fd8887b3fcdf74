/*
 * Renders leaderboard rows from RatingCard items. Positions 0, 1 and 2 each use their own layout;
 * later positions use the supplied layout, which adds a background root and a rank-evolution icon.
 * getView inflates a new row on every call and sets a ViewHolder tag that is only read back within
 * the same call. Rows from position 3 on are highlighted when their user ID matches the signed-in
 * Parse user, and get an up, down or equal icon from the item's rank evolution.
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
import com.lorrolio.degrees.app.model.ui.RatingCard;
import com.lorrolio.degrees.app.utils.Utils;
import com.parse.ParseUser;

import java.util.List;

public class LeaderboardAdapter extends ArrayAdapter<RatingCard> {

	private int layoutResourceId;
	private List<RatingCard> items;

	public LeaderboardAdapter(Context context, int layoutResourceId, List<RatingCard> items) {
		super(context, layoutResourceId, items);
		this.layoutResourceId = layoutResourceId;
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never used; each call inflates a fresh view, so a row built for a
		// top-three layout is never bound at a later position.
		View rowView = null;

		if (position == 0) {
			rowView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.item_rating_one, null);
			ViewHolder viewHolder = new ViewHolder();
			// The top-three layouts have no root or evolution views, so these stay null and the
			// null checks below skip them.
			viewHolder.root = null;
			viewHolder.positionRank = (TextView) rowView.findViewById(R.id.position_tv);
			viewHolder.name = (TextView) rowView.findViewById(R.id.name_tv);
			viewHolder.rating = (TextView) rowView.findViewById(R.id.rating_tv);
			viewHolder.evolution = null;
			rowView.setTag(viewHolder);
		}
		else if (position == 1) {
			rowView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.item_rating_second, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.root = null;
			viewHolder.positionRank = (TextView) rowView.findViewById(R.id.position_tv);
			viewHolder.name = (TextView) rowView.findViewById(R.id.name_tv);
			viewHolder.rating = (TextView) rowView.findViewById(R.id.rating_tv);
			viewHolder.evolution = null;
			rowView.setTag(viewHolder);
		}
		else if (position == 2) {
			rowView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.item_rating_third, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.root = null;
			viewHolder.positionRank = (TextView) rowView.findViewById(R.id.position_tv);
			viewHolder.name = (TextView) rowView.findViewById(R.id.name_tv);
			viewHolder.rating = (TextView) rowView.findViewById(R.id.rating_tv);
			viewHolder.evolution = null;
			rowView.setTag(viewHolder);
		}
		else {
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			rowView = inflater.inflate(layoutResourceId, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.root = rowView.findViewById(R.id.root_item_rating_classic);
			viewHolder.positionRank = (TextView) rowView.findViewById(R.id.position_tv);	
			viewHolder.name = (TextView) rowView.findViewById(R.id.name_tv);
			viewHolder.rating = (TextView) rowView.findViewById(R.id.rating_tv);
			viewHolder.evolution = (ImageView) rowView.findViewById(R.id.evolution_iv);
			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		// The shown rank is one-based: position 0 shows "#1" and position 4 shows "#5".
		holder.positionRank.setText("#" + String.valueOf(position + 1));
		holder.name.setText(Utils.capitalizeStr(items.get(position).getName()));
		holder.rating.setText(String.valueOf(items.get(position).getRating()));
		// Only positions 3 and above get highlight or normal styling; the top three keep their
		// layouts' own colours.
		if(position >2){
			// The match ignores case and is skipped when no one is signed in, in which case every
			// such row gets the normal style.
			if(ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId().equalsIgnoreCase(items.get(position).getUserId()))
			{
				holder.rating.setBackgroundResource(R.drawable.bg_leaderboard_classic_score_highlight);
				if(holder.root != null)
					holder.root.setBackgroundResource(R.drawable.bg_leaderboard_classic_item_highlight);
				holder.name.setTextColor(getContext().getResources().getColor(R.color.text_on_color));
				holder.positionRank.setTextColor(getContext().getResources().getColor(R.color.text_on_color));
			}
			else{
				holder.rating.setBackgroundResource(R.drawable.bg_leaderboard_classic_score);
				if(holder.root != null)
					holder.root.setBackgroundResource(R.drawable.bg_leaderboard_classic_item);
				holder.name.setTextColor(getContext().getResources().getColor(R.color.text_grey_2));
				holder.positionRank.setTextColor(getContext().getResources().getColor(R.color.text_grey_2));
			}
		}

		if(holder.evolution != null){
			// An evolution of 1 shows the up icon and 2 the down icon; any other value, such as 0,
			// shows the equal icon.
			if(items.get(position).getRankEvolution() == 1){
				holder.evolution.setImageResource(R.drawable.ic_classement_up);
				holder.evolution.setVisibility(View.VISIBLE);
			}
			else if(items.get(position).getRankEvolution() == 2)
			{
				holder.evolution.setImageResource(R.drawable.ic_classement_down);
				holder.evolution.setVisibility(View.VISIBLE);
			}
			else  {
				holder.evolution.setImageResource(R.drawable.ic_classement_equal);
				holder.evolution.setVisibility(View.VISIBLE);
			}
		}
		return rowView;
	}

	//----------------------------------------------
	//							Class
	//----------------------------------------------

	static class ViewHolder {
		public View 	  root;
		public TextView   positionRank;
		public TextView   name;
		public TextView   rating;
		public ImageView  evolution;
	}
}
