/*
 * Shows four pins packs taken from InappManager, each with its pin amount and a price button, plus
 * an optional incentive action row. Tapping either a pack's row or its price button plays a sound
 * and passes that pack to the callback set through newInstance. updatePrice writes the pack prices
 * onto the buttons, and it only has an effect once onCreateView has created them. Close and back
 * both dismiss the dialog, and back also asks a ParentActivity host to show the no-pin dialog
 * again.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.InappManager;
import com.lorrolio.degrees.app.model.IncentiveActionManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.app.InappItem;
import com.lorrolio.degrees.app.model.app.IncentiveAction;
import com.lorrolio.degrees.app.model.app.PinsPack;

import java.util.ArrayList;

public class StorePinsDialog extends DialogFragment {

	/**
	 * Filled in onCreateView; indexes 0 to 3 are read directly, so the list needs at least four
	 * packs or an IndexOutOfBoundsException is thrown.
	 */
	private ArrayList<PinsPack> pinsPacks;
	/**
	 * Held only in this field, unlike the video flag, which goes into the arguments; every click
	 * handler calls it with no null check.
	 */
	private ButtonPinsPackDialogCallback buttonPinsPackDialogCallback;

	/**
	 * Kept as fields so updatePrice can reach them after onCreateView; they stay null until then.
	 */
	private Button pricePack1Bt;
	private Button pricePack2Bt;
	private Button pricePack3Bt;
	private Button pricePack4Bt;

	/**
	 * Implemented by the host; a PinsPack is passed where an InappItem is expected, so pack clicks
	 * arrive through packInappButtonOnClick.
	 */
	public static interface ButtonPinsPackDialogCallback {
		public void packInappButtonOnClick(InappItem pinsPack);// Inapp purchase
		public void incentiveActionOnClick(IncentiveAction incentiveAction);
	}

	/**
	 * The flag is stored in the arguments under "adColonyVideoAvailable" and read back in
	 * onCreateView to choose the incentive action.
	 */
	public static StorePinsDialog newInstance(ButtonPinsPackDialogCallback buttonPinsPackDialogCallback, boolean adColonyVideoAvailable) {
		StorePinsDialog f = new StorePinsDialog();
		f.setButtonPinsPackDialogCallback(buttonPinsPackDialogCallback);
		Bundle args = new Bundle();
		args.putBoolean("adColonyVideoAvailable", adColonyVideoAvailable);
		f.setArguments(args);
		return f;
	}

	/**
	 * ----------------------------------------------------------------------------- Life cycle
	 * -----------------------------------------------------------------------------
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because DialogFragment adds the returned view to its dialog
		// itself.
		View v = inflater.inflate(R.layout.dialog_store_pins, container, false);

		// Get pins packs from InappManager
		pinsPacks = InappManager.getPinsPacks();

		// -- Pins amount
		TextView amountPack1Tv = (TextView) v.findViewById(R.id.tv_amout_pins_1);
		pricePack1Bt = (Button) v.findViewById(R.id.bt_price_1);
		// List index 0 maps to the views suffixed _1, index 1 to _2, and so on up to index 3 and
		// _4.
		amountPack1Tv.setText(String.valueOf(pinsPacks.get(0).getPinsAmount()));
		
		TextView amountPack2Tv = (TextView) v.findViewById(R.id.tv_amout_pins_2);
		pricePack2Bt = (Button) v.findViewById(R.id.bt_price_2);
		amountPack2Tv.setText(String.valueOf(pinsPacks.get(1).getPinsAmount()));
		
		TextView amountPack3Tv = (TextView) v.findViewById(R.id.tv_amout_pins_3);
		pricePack3Bt = (Button) v.findViewById(R.id.bt_price_3);
		amountPack3Tv.setText(String.valueOf(pinsPacks.get(2).getPinsAmount()));
		
		TextView amountPack4Tv = (TextView) v.findViewById(R.id.tv_amout_pins_4);
		pricePack4Bt = (Button) v.findViewById(R.id.bt_price_4);
		amountPack4Tv.setText(String.valueOf(pinsPacks.get(3).getPinsAmount()));

		// -- Close
		ImageButton closeIb = (ImageButton) v.findViewById(R.id.ib_close);
		// dismissAllowingStateLoss lets the dialog close even if the host has already saved its
		// state, instead of throwing.
		closeIb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.getInstance().playIngameCloseButton();
				dismissAllowingStateLoss();
			}
		});

		// -- Back button
		ImageButton backIb = (ImageButton) v.findViewById(R.id.ib_back);
		// The dialog is dismissed first, then a ParentActivity host reopens the no-pin dialog, so
		// back returns to that screen; any other host only sees the dismissal.
		backIb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SoundManager.getInstance().playIngameCloseButton();
				dismissAllowingStateLoss();
				// Check if activity instanceof ParentActivity -> showNoPinDialog
				if (getActivity() instanceof ParentActivity) {
					((ParentActivity) getActivity()).showNoPinDialog(true);
				}
			}
		});

		// -- Packs
		View packView1 = v.findViewById(R.id.rl_pins_pack_1);
		// The whole pack row and its price button send the same pack, so either target starts the
		// same purchase.
		packView1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.getInstance().playIngameValidateButton2();
				buttonPinsPackDialogCallback.packInappButtonOnClick(pinsPacks.get(0));
			}
		});
		pricePack1Bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.getInstance().playIngameValidateButton2();
				buttonPinsPackDialogCallback.packInappButtonOnClick(pinsPacks.get(0));
			}
		});
		
		View packView2 = v.findViewById(R.id.rl_pins_pack_2);
		packView2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.getInstance().playIngameValidateButton2();
				buttonPinsPackDialogCallback.packInappButtonOnClick(pinsPacks.get(1));
			}
		});
		pricePack2Bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.getInstance().playIngameValidateButton2();
				buttonPinsPackDialogCallback.packInappButtonOnClick(pinsPacks.get(1));
			}
		});
		
		View packView3 = v.findViewById(R.id.rl_pins_pack_3);
		packView3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.getInstance().playIngameValidateButton2();
				buttonPinsPackDialogCallback.packInappButtonOnClick(pinsPacks.get(2));
			}
		});
		pricePack3Bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.getInstance().playIngameValidateButton2();
				buttonPinsPackDialogCallback.packInappButtonOnClick(pinsPacks.get(2));
			}
		});
		
		View packView4 = v.findViewById(R.id.rl_pins_pack_4);
		packView4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.getInstance().playIngameValidateButton2();
				buttonPinsPackDialogCallback.packInappButtonOnClick(pinsPacks.get(3));
			}
		});
		pricePack4Bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.getInstance().playIngameValidateButton2();
				buttonPinsPackDialogCallback.packInappButtonOnClick(pinsPacks.get(3));
			}
		});

		// -- Prices, params
		updatePrice();

		// Get AdColony video availability from arguments (true/false)
		boolean adColonyVideoAvailable = false;
		// Stays false when there are no arguments or the key is missing.
		if (getArguments() != null && getArguments().containsKey("adColonyVideoAvailable"))
			adColonyVideoAvailable = getArguments().getBoolean("adColonyVideoAvailable");

		// Get first incentive action for this dialog
		final IncentiveAction incentiveAction = IncentiveActionManager.getFirstIncentiveAction(adColonyVideoAvailable, 1);
		View incentiveActionLt = v.findViewById(R.id.rl_incentive_action);
		// With no action the row is set to GONE, so it takes no space in the layout.
		if (incentiveAction == null) {
			incentiveActionLt.setVisibility(View.GONE);
		} else {
			Button incentiveActionBt = (Button) v.findViewById(R.id.bt_incentive_action);
			// The action is captured as final, so the click sends the exact instance chosen when
			// the view was built.
			incentiveActionBt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SoundManager.getInstance().playIngameValidateButton2();
					buttonPinsPackDialogCallback.incentiveActionOnClick(incentiveAction);
				}
			});
			TextView incentiveActionDescTv = (TextView) v.findViewById(R.id.tv_incentive_action_desc);
			TextView incentiveActionRewardTv = (TextView) v.findViewById(R.id.tv_incentive_action_reward);

			incentiveActionDescTv.setText(incentiveAction.getDescription());
			// The reward text is only set when the reward is above zero; otherwise the label keeps
			// its layout text. Only currency 1 gets the pin icon on the left; other currencies
			// show no icon.
			if (incentiveAction.getReward() > 0) {
				incentiveActionRewardTv.setText(getString(R.string.common_lbl_multiplier, incentiveAction.getReward()));
				// Currency 1: pins
				if (incentiveAction.getCurrency() == 1)
					incentiveActionRewardTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pop_up_plus_de_pins_pin_blanc, 0, 0, 0);
			}
		}

		return v;
	}

	/**
	 * Update price datas
	 */
	public void updatePrice() {
		// Each button is null-checked, so a call before onCreateView does nothing. After that,
		// each button gets the price string of the pack at the same index.
		if (pricePack1Bt != null)
			pricePack1Bt.setText(pinsPacks.get(0).getPrice());
		if (pricePack2Bt != null)
			pricePack2Bt.setText(pinsPacks.get(1).getPrice());
		if (pricePack3Bt != null)
			pricePack3Bt.setText(pinsPacks.get(2).getPrice());
		if (pricePack4Bt != null)
			pricePack4Bt.setText(pinsPacks.get(3).getPrice());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only below API 11 is the width set by hand: 95% of the screen in portrait, 80% in
		// landscape. For example, 480 px in portrait gives 456 and 800 px in landscape gives 640.
		// Any other orientation value leaves width at 0.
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
		// Taps outside the dialog do not cancel it. The transparent window background lets the
		// layout's own background and shape show.
		Dialog d = super.onCreateDialog(savedInstanceState);
		d.setCanceledOnTouchOutside(false);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		return d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must run before onCreateDialog builds the dialog, which onCreate guarantees.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
	}

	/**
	 * ----------------------------------------------------------------------------- Getters /
	 * Setters -----------------------------------------------------------------------------
	 */
	public ButtonPinsPackDialogCallback getButtonPinsPackDialogCallback() {
		return buttonPinsPackDialogCallback;
	}

	/**
	 * newInstance calls this setter; because the handlers read the field when clicked, a later
	 * call redirects all future clicks.
	 */
	public void setButtonPinsPackDialogCallback(ButtonPinsPackDialogCallback buttonPinsPackDialogCallback) {
		this.buttonPinsPackDialogCallback = buttonPinsPackDialogCallback;
	}
}
