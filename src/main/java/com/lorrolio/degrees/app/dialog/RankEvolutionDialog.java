/*
 * Shows how far the player's rank moved: a signed, colored delta, a singular or plural place
 * suffix, a subtitle, and a button that opens StatsActivity. Both factories store their inputs in
 * the arguments Bundle, which onCreateView reads back; only the second one stores dayNoPlay, which
 * the time-popup subtitle uses. onCreate sets the title-less style, onCreateDialog makes the
 * window transparent and not cancelable by an outside touch, and onStart sizes the window below
 * API 11.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.StatsActivity;

public class RankEvolutionDialog extends DialogFragment {

	/* *********** */
	/* METHODS * */
	/* ********* */
	public static RankEvolutionDialog newInstance(int delta, boolean isTimePopup) {
		RankEvolutionDialog rankEvolutionDialog = new RankEvolutionDialog();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isTimePopup", isTimePopup);
		bundle.putInt("delta", delta);
		rankEvolutionDialog.setArguments(bundle);
		return rankEvolutionDialog;
	}

	/**
	 * Only this overload stores dayNoPlay. A time popup built with the two-argument overload reads
	 * it as 0, since Bundle.getInt returns 0 for an absent key.
	 */
	public static RankEvolutionDialog newInstance(int delta, boolean isTimePopup, int dayNoPlay) {
		RankEvolutionDialog rankEvolutionDialog = new RankEvolutionDialog();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isTimePopup", isTimePopup);
		bundle.putInt("delta", delta);
		bundle.putInt("dayNoPlay", dayNoPlay);
		rankEvolutionDialog.setArguments(bundle);
		return rankEvolutionDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate layout
		View v = inflater.inflate(R.layout.dialog_delta_rank, container,
				false);

		// Layout components
		TextView deltaTv =  (TextView)v.findViewById(R.id.delta_tv);
		TextView placeTv =  (TextView)v.findViewById(R.id.place_tv);
		TextView subtitleTv = (TextView)v.findViewById(R.id.subtitle_tv);

		int delta = getArguments().getInt("delta");
		boolean isTimePopup = getArguments().getBoolean("isTimePopup", false);

		// Only a positive delta counts as up: 3 shows "+3" in green_multi. Zero and negative
		// values show as is, e.g. "0" or "-2", in red_burning with the down subtitle.
		if (delta > 0) {
			//up
			deltaTv.setText("+"+delta);
			deltaTv.setTextColor(getResources().getColor(R.color.green_multi));
			subtitleTv.setText(getString(R.string.evolution_content_up));
		} else {
			//down, equal are down
			deltaTv.setText(String.valueOf(delta));
			deltaTv.setTextColor(getResources().getColor(R.color.red_burning));
			subtitleTv.setText(getString(R.string.evolution_content_down));
		}

		// The time popup replaces whichever up or down subtitle was just set, formatting dayNoPlay
		// into evolution_content_longtime_format; the delta text and color stay.
		if (isTimePopup) {
			//time popup
			subtitleTv.setText(getString(R.string.evolution_content_longtime_format, getArguments().getInt("dayNoPlay")));
		}

		// The suffix depends on magnitude: 1, -1 and 0 take the singular string, and anything
		// above 1 or below -1 takes the plural, e.g. -4 is plural.
		if (delta == 1) {
			placeTv.setText(getString(R.string.evolution_delta_singular_suffix));
		} else if(delta > 1) {
			placeTv.setText(getString(R.string.evolution_delta_plural_suffix));
		} else if(delta == -1) {
			placeTv.setText(getString(R.string.evolution_delta_singular_suffix));
		}else if(delta < -1) {
			placeTv.setText(getString(R.string.evolution_delta_plural_suffix));
		}else {
			// equal = 0 in fact
			placeTv.setText(getString(R.string.evolution_delta_singular_suffix));
		}

		Button seeBt = (Button) v.findViewById(R.id.bt_see);
		seeBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Statistics screen
				Intent statsIntent = new Intent(getActivity(),
						StatsActivity.class);
				// The stats screen is started with the host activity as context, and then the
				// dialog dismisses itself.
				startActivity(statsIntent);
				dismissAllowingStateLoss();
			}
		});

		ImageButton closeIb = (ImageButton) v.findViewById(R.id.ib_close);
		closeIb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissAllowingStateLoss();
			}
		});
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Below API 11 the width is 95% of the screen in portrait and 80% in landscape. For
		// example, a 480 px portrait screen gives 456 px, and any other orientation leaves the
		// width at 0.
		if (android.os.Build.VERSION.SDK_INT < 11 && getDialog() != null) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			int widthScreen = displaymetrics.widthPixels;
			int widthLayout = 0;
			if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
				widthLayout = (int) (widthScreen * 0.95f);
			} else if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
				widthLayout = (int) (widthScreen * 0.8f);
			}
			getDialog().getWindow().setLayout(widthLayout, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Outside taps do not close this dialog; it closes through its two buttons or the back
		// key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle has to run here, before onCreateDialog creates the Dialog, for the no-title
		// style and the GeneralDialog theme to apply.
		super.onCreate(savedInstanceState);
		// Dialog without a title
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
	}

}
