/*
 * Shows the region of each Localization as the text of the closed spinner and of its drop-down
 * rows. The superclass inflates or recycles each row, and that row must be a TextView for the
 * casts to hold; only its text is replaced.
 */
package com.lorrolio.degrees.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrolio.degrees.app.model.game.Localization;

import java.util.List;

/**
 * Spinner rows naming the region of each localization of one language.
 */
public class SpinnerRegionAdapter extends ArrayAdapter<Localization> {

	public SpinnerRegionAdapter(Context context, int layoutResourceId, List<Localization> items) {
		super(context, layoutResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) super.getView(position, convertView, parent);
		textView.setText(getItem(position).getRegion());
		return textView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The drop-down list builds its rows through a separate call, so it needs the same text
		// override.
		TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
		textView.setText(getItem(position).getRegion());
		return textView;
	}
}
