/*
 * Shows the premium pack's price on a buy button and passes that pack to the callback on tap. An
 * optional "tag" argument selects one of two modes. In classic mode there is a close button and
 * the GeneralDialog style. In right mode there is a back button, the PremiumRightDialog style and
 * a key listener, and back reopens the dialog named by the tag. onCreate and onCreateView use the
 * same test on that argument, so the style always matches the visible button.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;

import com.lorrolio.degrees.app.GameSoloActivity;
import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.InappManager;
import com.lorrolio.degrees.app.model.ParseManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.app.PremiumPack;

public class StorePremiumDialog extends DialogFragment {

	private ButtonPremiumPackDialogCallback buttonPremiumPackDialogCallback;

	/**
	 * Implemented by the host to start the premium purchase.
	 */
	public static interface ButtonPremiumPackDialogCallback {
		public void premiumPackInappButtonOnClick(PremiumPack premiumPack);// Inapp purchase
	}

	/**
	 * A null, empty or whitespace-only tag leaves the fragment without arguments, which selects
	 * classic mode.
	 */
	public static StorePremiumDialog newInstance(String tag, ButtonPremiumPackDialogCallback buttonPremiumPackDialogCallback) {
		StorePremiumDialog f = new StorePremiumDialog();
		if (tag != null && tag.trim().length() > 0) {
			Bundle args = new Bundle();
			args.putString("tag", tag);
			f.setArguments(args);
		}
		f.setButtonPremiumPackDialogCallback(buttonPremiumPackDialogCallback);
		return f;
	}

	/**
	 * ----------------------------------------------------------------------------- Life cycle
	 * -----------------------------------------------------------------------------
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_store_premium, container, false);

		// -- Buy prem. item button
		Button premiumButton = (Button) v.findViewById(R.id.bt_premium);
		// The price from InappManager is formatted into a string resource when the view is built.
		premiumButton.setText(getString(R.string.popup_premium_btn_buy_price_format, InappManager.getPremiumPack().getPrice()));
		// getTag() here is the fragment manager tag given when the dialog is shown, not the "tag"
		// argument. The Parse event fires only when that tag is "dialog_incentive_stats", compared
		// ignoring case.
		premiumButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.getInstance().playIngameValidateButton2();
				// The pack is fetched again at click time, so the callback gets whatever
				// InappManager returns then.
				buttonPremiumPackDialogCallback.premiumPackInappButtonOnClick(InappManager.getPremiumPack());
				// Button call by incentive
				if (getTag() != null && getTag().equalsIgnoreCase("dialog_incentive_stats")) {
					// Send parse event
					ParseManager.sendStandaloneEventIncentivePremiumStatsPushed();
				}
			}
		});
		// -- Close button
		ImageButton closeIb = (ImageButton) v.findViewById(R.id.ib_close);
		// -- Back button
		ImageButton backIb = (ImageButton) v.findViewById(R.id.ib_back);

		// Check type of dialog premium (Classic / Right)
		if (getArguments() == null || !getArguments().containsKey("tag") || getArguments().getString("tag").equalsIgnoreCase("dialog_incentive_stats")) {
			// -------------- Classic dialog -----------------
			// -- Back button not visible
			backIb.setVisibility(View.GONE);
			// -- Close Action
			closeIb.setOnClickListener(new View.OnClickListener() {
				// Classic mode is used when there is no tag argument or when the tag is
				// "dialog_incentive_stats". In this mode close only dismisses the dialog.
				public void onClick(View v) {
					SoundManager.getInstance().playIngameCloseButton();
					dismissAllowingStateLoss();
				}
			});
		} else {
			// -------------- Right dialog -----------------
			final String tag = getArguments().getString("tag");

			// -- Close button not visible
			closeIb.setVisibility(View.GONE);
			// -- Back Action
			backIb.setOnClickListener(new View.OnClickListener() {
				// Right mode: back dismisses the dialog, then reopens the screen named by the tag,
				// compared ignoring case. The four incentive tags are handled by a
				// GameSoloActivity host and "no_pin_dialog" by a ParentActivity host. These are
				// two separate ifs, so both can run; an unknown tag only dismisses.
				public void onClick(View v) {
					SoundManager.getInstance().playIngameCloseButton();
					dismissAllowingStateLoss();
					if (getActivity() instanceof GameSoloActivity) {
						// Show incentive dialog if exists
						if (tag.equalsIgnoreCase("incentiveDiceDialog"))
							((GameSoloActivity) getActivity()).showIncentiveDiceJoker();
						else if (tag.equalsIgnoreCase("incentiveCompassDialog"))
							((GameSoloActivity) getActivity()).showIncentiveCompassJoker();
						else if (tag.equalsIgnoreCase("incentiveDegreesDialog"))
							((GameSoloActivity) getActivity()).showIncentiveDegrees();
						else if (tag.equalsIgnoreCase("incentiveOneShotDialog"))
							((GameSoloActivity) getActivity()).showIncentiveOneShot(true, true);
					}
					// Check if activity instanceof ParentActivity -> showNoPinDialog
					if (getActivity() instanceof ParentActivity) {
						// No pin Dialog
						if (tag.equalsIgnoreCase("no_pin_dialog"))
							((ParentActivity) getActivity()).showNoPinDialog(true);
					}
				}
			});
		}

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Same sizing as in StorePinsDialog: below API 11, 95% of the screen width in portrait and
		// 80% in landscape, with content height.
		if (Build.VERSION.SDK_INT < 11) {
			if (getDialog() != null) {
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int widthScreen = displaymetrics.widthPixels;
				int width = 0;
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					width = (int) (widthScreen * 0.95f);
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					width = (int) (widthScreen * 0.8f);
				}
				getDialog().getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
			}
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		d.setCanceledOnTouchOutside(false);
		// Outside taps never cancel the dialog, and the transparent background leaves the drawing
		// to the layout.
		d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Handle keyboard commands
		if (getArguments() != null && getArguments().containsKey("tag")) {
			// Only right-mode dialogs, those with a tag argument, get this listener.
			d.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					// Every event that is not ACTION_DOWN is reported as handled, so the dialog's
					// own key processing never sees it. ACTION_DOWN events, including back, return
					// false and go on to default handling.
					if (event.getAction() != KeyEvent.ACTION_DOWN)
						return true;
					else {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							break;
						}
					}
					return false;
				}
			});
		}
		return d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Right mode gets PremiumRightDialog, and classic mode, with no tag argument or
		// "dialog_incentive_stats", gets GeneralDialog. This runs before onCreateDialog, as
		// setStyle requires.
		super.onCreate(savedInstanceState);
		// If argument with key "tag" && tag != "dialog_incentive_stats"
		if (getArguments() != null && getArguments().containsKey("tag") && !getArguments().getString("tag").equalsIgnoreCase("dialog_incentive_stats"))
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PremiumRightDialog);
		else
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
	}

	/**
	 * ----------------------------------------------------------------------------- Getters /
	 * Setters -----------------------------------------------------------------------------
	 */
	public ButtonPremiumPackDialogCallback getButtonPremiumPackDialogCallback() {
		return buttonPremiumPackDialogCallback;
	}

	/**
	 * Called by newInstance; the buy handler reads the field at click time, so replacing it
	 * affects later taps.
	 */
	public void setButtonPremiumPackDialogCallback(ButtonPremiumPackDialogCallback buttonPremiumPackDialogCallback) {
		this.buttonPremiumPackDialogCallback = buttonPremiumPackDialogCallback;
	}

}
