/*
 * Lists Facebook friends, each row showing a FriendFbItem's name, capitalized by
 * Utils.capitalizeStr, and its cropped profile picture. getView inflates a row only when no
 * recycled view is given, caches its two views in a ViewHolder tag, and rebinds both on every
 * call. The context must be an Activity, since the inflater is taken from it.
 */
package com.lorrolio.degrees.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.ui.FriendFbItem;
import com.lorrolio.degrees.app.utils.Utils;

import java.util.List;

public class FriendsFbAdapter extends ArrayAdapter<FriendFbItem> {

	private int layoutResourceId;
	private List<FriendFbItem> items;

	public FriendsFbAdapter(Context context, int layoutResourceId, List<FriendFbItem> items) {
		super(context, layoutResourceId, items);
		this.layoutResourceId = layoutResourceId;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			rowView = inflater.inflate(layoutResourceId, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) rowView.findViewById(R.id.tv_name);
			viewHolder.image = (ProfilePictureView) rowView.findViewById(R.id.selection_profile_pic);
			
			rowView.setTag(viewHolder);
		}

		// Both fields are set on every call, so a recycled row never keeps the previous friend's
		// name or picture; the picture is looked up by the item's id.
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.name.setText(Utils.capitalizeStr(items.get(position).getName()));
		holder.image.setCropped(true);
		holder.image.setProfileId(items.get(position).getId());
		return rowView;
	}
	
	//-----------------------------------
	//			Class Holder
	//-----------------------------------
	
	static class ViewHolder {
		public ProfilePictureView image;
		public TextView 	      name;
	}
}
