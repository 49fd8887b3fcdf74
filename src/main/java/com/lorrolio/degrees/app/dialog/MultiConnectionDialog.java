/*
 * Shows a title-less dialog offering a Facebook login, a pseudo login and pseudo creation, each
 * forwarded to the ButtonMultiConnectionDialogCallback supplied through newInstance. onCreate sets
 * the style, onCreateDialog makes the window transparent and lets an outside touch cancel it,
 * onCreateView binds the views and click listeners, and onStart sizes the window on API levels
 * below 11. The dialog performs no login itself; it routes clicks to the callback and dismisses
 * itself only from the close button.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.PlayerManager;

public class MultiConnectionDialog extends DialogFragment {

	/* ************* */
	/* CONSTANTS * */
	/* *********** */
	public static final int REWARD_FB_CONNECTION = 50;

	/* ************ */
	/* VARIABLES * */
	/* ********** */
	private ButtonMultiConnectionDialogCallback buttonMultiConnectionDialogCallback;

	/* *********** */
	/* METHODS * */
	/* ********* */
	public static MultiConnectionDialog newInstance(ButtonMultiConnectionDialogCallback
													buttonMultiConnectionDialogCallback) {
		// The callback is kept in a field rather than in the arguments Bundle, so only instances
		// built here or given a setter call have one.
		MultiConnectionDialog multiConnectionDialog = new MultiConnectionDialog();
		multiConnectionDialog.setButtonMultiConnectionDialogCallback(buttonMultiConnectionDialogCallback);
		return multiConnectionDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate layout
		View v = inflater.inflate(R.layout.dialog_multi_connection, container,
				false);

		// Layout components
		TextView rewardFbTv = (TextView) v.findViewById(R.id.reward_fb_connection);
		TextView createPseudoTv = (TextView) v.findViewById(R.id.create_pseudo_tv);
		// Setup FB reward text
		rewardFbTv.setText(getString(R.string.common_pfx_add_format, REWARD_FB_CONNECTION));
		// INVISIBLE rather than GONE keeps the label's space, so the layout does not shift once
		// the Facebook bonus has already been granted.
		if (PlayerManager.facebookConnexionRewarded()) {
			rewardFbTv.setVisibility(View.INVISIBLE);
		}

		// Setup create pseudo text
		createPseudoTv.setPaintFlags(createPseudoTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// Button Facebook login
		View leftView = v.findViewById(R.id.ll_left);
		// The row container and the Facebook image button below both call
		// facebookConnectionOnClick, so either tap area starts the same flow.
		leftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonMultiConnectionDialogCallback.facebookConnectionOnClick();
			}
		});
		// Button Facebook login
		View fbButton = v.findViewById(R.id.fb_ib);
		fbButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonMultiConnectionDialogCallback.facebookConnectionOnClick();
			}
		});

		// Button close
		View closeIb = v.findViewById(R.id.ib_close);
		closeIb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismissAllowingStateLoss avoids the exception that a plain dismiss throws once
				// the host state is saved; closing does not notify the callback.
				dismissAllowingStateLoss();
			}
		});

		// Button pseudo login
		v.findViewById(R.id.connection_ib).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The connection image button and its text label both route here, so the label is
				// an extra tap target for pseudoConnectionOnClick.
				buttonMultiConnectionDialogCallback.pseudoConnectionOnClick();
			}
		});

		// Button pseudo login
		v.findViewById(R.id.connection_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonMultiConnectionDialogCallback.pseudoConnectionOnClick();
			}
		});

		// Button create pseudo
		createPseudoTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonMultiConnectionDialogCallback.createPseudoOnClick();
			}
		});

		return v;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Only below API 11 is the width set by hand: 95% of the screen in portrait and 80% in
		// landscape. For example, a 480 px portrait screen gives (int)(480 * 0.95f) = 456 px. Any
		// other orientation leaves widthLayout at 0.
		if (Build.VERSION.SDK_INT < 11 && getDialog() != null) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			int widthScreen = displaymetrics.widthPixels;
			int widthLayout = 0;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				widthLayout = (int) (widthScreen * 0.95f);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				widthLayout = (int) (widthScreen * 0.8f);
			}
			getDialog().getWindow().setLayout(widthLayout, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A transparent window background lets the layout draw its own frame; unlike NoPinDialog
		// and RankEvolutionDialog, a tap outside closes this dialog.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle must run here, before onCreateDialog builds the Dialog, for STYLE_NO_TITLE and
		// the GeneralDialog theme to take effect.
		super.onCreate(savedInstanceState);
		// Dialog without a title
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
	}

	/* ********************** */
	/* GETTERS / SETTERS * */
	/* ******************** */

	public ButtonMultiConnectionDialogCallback getButtonMultiConnectionDialogCallback() {
		return buttonMultiConnectionDialogCallback;
	}

	public void setButtonMultiConnectionDialogCallback(ButtonMultiConnectionDialogCallback buttonMultiConnectionDialogCallback) {
		this.buttonMultiConnectionDialogCallback = buttonMultiConnectionDialogCallback;
	}

	/* *************** */
	/* LISTENERS * */
	/* ************* */
	public interface ButtonMultiConnectionDialogCallback {
		/**
		 * Each method matches one choice in the dialog, and none of the listeners dismiss it, so
		 * the implementer decides whether to close it.
		 */
		void facebookConnectionOnClick();

		void pseudoConnectionOnClick();

		void createPseudoOnClick();
	}

}
