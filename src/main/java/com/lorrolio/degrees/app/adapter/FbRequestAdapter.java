/*
 * Shows Facebook app requests as list rows, each with the sender's profile picture, a title and
 * message, an action button and a checkbox. getView reuses rows through a ViewHolder kept as the
 * view's tag and rebinds every field on each call. Requests whose action type is "send" get an
 * accept button that calls ParentActivity.acceptSendRequest; all others get a send button that
 * calls acceptAskForRequest. Both calls pass the hosting context as a CallBackFbAppRequest, so the
 * buttons do nothing unless the context is both types. Tapping a row flips its checkbox and writes
 * the new state into the item.
 */
package com.lorrolio.degrees.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.AppRequestFb;

import java.util.List;

public class FbRequestAdapter extends ArrayAdapter<AppRequestFb> {
	/**
	 * Cast to Activity in getView to get the inflater, so the adapter must be built with an
	 * Activity context.
	 */
	private Context 				context;
	private int 					layoutResourceId;
	private List<AppRequestFb> 		items;

	public FbRequestAdapter(Context context, int layoutResourceId, List<AppRequestFb> items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(layoutResourceId, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.title = (TextView) rowView.findViewById(R.id.tv_title);
			viewHolder.message = (TextView) rowView.findViewById(R.id.tv_message);
			viewHolder.buttonTv = (TextView) rowView.findViewById(R.id.tv_button);
			viewHolder.actionButton = (Button) rowView.findViewById(R.id.bt_accept);
			viewHolder.image = (ProfilePictureView) rowView.findViewById(R.id.selection_profile_pic);
			viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.checkbox);
			
			// On API 17 and later a margin_4 dimension is added to the checkbox's existing left
			// padding; earlier versions replace the left padding with margin_8. This sits inside
			// the inflate branch, so a recycled row never gets the padding added twice.
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR1)
				viewHolder.checkBox.setPadding(viewHolder.checkBox.getPaddingLeft() + (int)context.getResources().getDimension(R.dimen.margin_4),  viewHolder.checkBox.getPaddingTop(), viewHolder.checkBox.getPaddingRight(), viewHolder.checkBox.getPaddingBottom());
			else
				viewHolder.checkBox.setPadding((int)context.getResources().getDimension(R.dimen.margin_8), viewHolder.checkBox.getPaddingTop(), viewHolder.checkBox.getPaddingRight(), viewHolder.checkBox.getPaddingBottom());
			
			rowView.setTag(viewHolder);
		}

		final ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.image.setCropped(true);
		holder.image.setProfileId(items.get(position).getFromId());
		// The comparison ignores case, so "SEND" also picks the accept layout; any other value
		// picks the ask-for layout.
		if (items.get(position).getActionType().equalsIgnoreCase("send")) {
			holder.title.setText(context.getString(R.string.request_send_pins_title_cell));
			holder.message.setText(context.getString(R.string.request_send_pins_cell_format, items.get(position).getFromName()));
			holder.actionButton.setBackgroundResource(R.drawable.bg_bt_apprequest_blue);
			holder.buttonTv.setText(context.getString(R.string.request_lbl_accept));
			// Listeners are replaced on every bind, so a recycled row always acts on the item at
			// its current position.
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (context instanceof ParentActivity && context instanceof CallBackFbAppRequest) 
						((ParentActivity) context).acceptSendRequest(items.get(position).getId(), items.get(position).getFromId(), (CallBackFbAppRequest)context);
				}
			});
		}
		else{
			holder.title.setText(context.getString(R.string.request_askfor_pins_title_cell));
			holder.message.setText(context.getString(R.string.request_askfor_pins_cell_format, items.get(position).getFromName()));
			holder.actionButton.setBackgroundResource(R.drawable.bg_bt_apprequest_green);
			holder.buttonTv.setText(context.getString(R.string.request_lbl_send));
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (context instanceof ParentActivity && context instanceof CallBackFbAppRequest)
						((ParentActivity) context).acceptAskForRequest(items.get(position).getId(), items.get(position).getFromId(), (CallBackFbAppRequest)context);
				}
			});
		}
		// Checked state comes from the model, not the recycled view, so a reused row never shows
		// the previous item's check.
		holder.checkBox.setChecked(items.get(position).isChecked());
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view is toggled first and its new state copied into the item, which keeps
				// the state when the row is later recycled.
				holder.checkBox.setChecked(!holder.checkBox.isChecked());
				items.get(position).setChecked(holder.checkBox.isChecked());
			}
		});
		return rowView;
	}
	
	//----------------------------------------------
	//					Class
	//----------------------------------------------
	
	static class ViewHolder {
		public ProfilePictureView image;
		public Button 			  actionButton;
		public TextView 		  title;
		public TextView 		  buttonTv;
		public TextView 		  message;
		public CheckBox 	 	  checkBox;
	}
	
	/**
	 * Implemented by the hosting activity and passed to ParentActivity's request methods; both
	 * methods take the sender's Facebook ID.
	 */
	public interface CallBackFbAppRequest{
		void onAskForRequestCompleted(String facebookIDFrom);
		void onSendForRequestCompleted(String facebookIDFrom);
	}
}
