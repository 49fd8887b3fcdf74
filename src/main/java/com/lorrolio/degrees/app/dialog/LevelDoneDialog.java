/*
 * Shows the end-of-level popup: a congratulation message chosen from the arguments, the coin
 * reward and, for one-shot premium players, a pin reward, above a LevelDoneImageView set to the
 * level. newInstance packs the level, info text and one-shot flag into the arguments and stores
 * the callback in a field. The continue and share buttons report back through that callback. About
 * 350 ms after the view is built, two scale animations pulse the rewards and push rising coin and
 * pin counts to a GameSoloActivity host. animAlreadyDone is saved and restored so the animations
 * play once per dialog, not on each rebuilt view.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.lorrolio.degrees.app.GameSoloActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.customview.LevelDoneImageView;
import com.lorrolio.degrees.app.model.GameManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SoundManager;

public class LevelDoneDialog extends DialogFragment {

	private LevelDoneImageView levelDoneIv;
	/**
	 * Set to true as soon as the delayed animations are scheduled, and carried in saved state
	 * under "animAlreadyDone" so a rebuilt view skips them.
	 */
	private boolean animAlreadyDone = false;
	
	/**
	 * continueLevelDoneOnClick receives the one-shot flag read from the arguments;
	 * shareLevelDoneOnClick is called while the dialog stays open.
	 */
	public interface ButtonLevelDoneDialogCallback {
		public void continueLevelDoneOnClick(boolean isOneShot) ;
		public void shareLevelDoneOnClick() ;
	}

	/**
	 * Create a new instance of LevelDoneDialog, providing the level data
	 * as arguments.
	 */
	public static LevelDoneDialog newInstance(int currentLevel, String infoComp, boolean isOneShot, ButtonLevelDoneDialogCallback buttonLevelDoneDialogCallback) {
		LevelDoneDialog levelDoneDialog = new LevelDoneDialog();

		// Supply the inputs as arguments.
		Bundle args = new Bundle();
        // Only these three values go into the arguments Bundle; the callback goes straight into a
        // field and is not part of saved state.
        args.putInt("currentLevel", currentLevel);
        args.putString("infoComp", infoComp);
        args.putBoolean("isOneShot", isOneShot);
        levelDoneDialog.setArguments(args);
        levelDoneDialog.setButtonLevelDoneDialogCallback(buttonLevelDoneDialogCallback);

		return levelDoneDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Restores the flag before the animation check further down reads it; onViewStateRestored
		// reads the same key again later.
		if (savedInstanceState != null && !savedInstanceState.isEmpty() && savedInstanceState.containsKey("animAlreadyDone")) {
			animAlreadyDone = savedInstanceState.getBoolean("animAlreadyDone");
		}

		final View view = inflater.inflate(R.layout.dialog_level_done, container);

		TextView congratulationTv = (TextView) view.findViewById(R.id.tv_congratulation);
		final TextView rewardTv = (TextView) view.findViewById(R.id.tv_reward);
		final TextView rewardPinsTv = (TextView) view.findViewById(R.id.tv_reward_pins);
		Button shareBtn = (Button) view.findViewById(R.id.bt_share);
		final Button continueBtn = (Button) view.findViewById(R.id.bt_continue);
		levelDoneIv = (LevelDoneImageView) view.findViewById(R.id.iv_yeti);

		// Message priority is a non-empty infoComp, then the one-shot flag, then the plain
		// message; infoComp "x" with isOneShot true still shows the info format.
		if (getArguments() != null && getArguments().containsKey("infoComp") && getArguments().getString("infoComp") != null && getArguments().getString("infoComp").length() != 0) {
			congratulationTv.setText(getString(R.string.popup_level_lbl_messsage_info_format, getArguments().getString("infoComp")));
		} else if (getArguments() != null && getArguments().containsKey("isOneShot") && getArguments().getBoolean("isOneShot", false)) {
			congratulationTv.setText(getString(R.string.popup_level_lbl_messsage_one_shot));
		} else {
			congratulationTv.setText(getString(R.string.popup_level_lbl_messsage));
		}
		
		// REWARD
		if (getArguments() != null && getArguments().containsKey("isOneShot") && getArguments().getBoolean("isOneShot", false)
				&& PlayerManager.isPremium()
				) {
			// The pin line keeps its layout default unless the level was one-shot and the player
			// is premium, then shows the add format with 1.
			rewardPinsTv.setVisibility(View.VISIBLE);
			rewardPinsTv.setText(getString(R.string.common_pfx_add_format, 1));
		}
		rewardTv.setText(getString(R.string.common_pfx_add_format, GameManager.REWARD_COINS_VALUE));

		// The image view's computed width later sets the dialog width in onStart.
		levelDoneIv.setLevel(getArguments().getInt("currentLevel"));

		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// start next level
				SoundManager.getInstance().playIngameValidateButton2();
				// Disabled before the callback so a quick second tap cannot call it again while
				// the dismiss is pending.
				continueBtn.setEnabled(false);
				if (getActivity() instanceof GameSoloActivity) {
					boolean isOneShot = false;
					if (getArguments() != null && getArguments().containsKey("isOneShot") && getArguments().getBoolean("isOneShot", false)) {
						isOneShot = getArguments().getBoolean("isOneShot");
					}
					buttonLevelDoneDialogCallback.continueLevelDoneOnClick(isOneShot);
					dismissAllowingStateLoss();
				}
			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().playIngameMenuButton();
				buttonLevelDoneDialogCallback.shareLevelDoneOnClick();
			}
		});

		// avoid repeat anim when screen rotation
		if (!animAlreadyDone) {
			animAlreadyDone = true;
			// Both animations start 350 ms later, possibly after the fragment is detached;
			// getResources then throws IllegalStateException, which each anim method catches.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					animReward(rewardTv);
					animRewardPins(rewardPinsTv);
				}
			}, 350);
		}
		
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("animAlreadyDone", animAlreadyDone);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey("animAlreadyDone")) {
			animAlreadyDone = savedInstanceState.getBoolean("animAlreadyDone");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				switch (keyCode) {
				// Back goes straight to the next level through the host, which must be a
				// GameSoloActivity for this cast to succeed.
				case KeyEvent.KEYCODE_BACK:
					SoundManager.getInstance().stopSound(13);
					((GameSoloActivity) getActivity()).nextLevel();
					dismissAllowingStateLoss();
					break;
				default:
					break;
				}
				return false;
			}
		});
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.HeatIndicatorDialog);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Relies on levelDoneIv having been set in onCreateView before onStart; the height wraps
		// the content.
		getDialog().getWindow().setLayout(levelDoneIv.getWidthCalculate(), LayoutParams.WRAP_CONTENT);
	}

	private void animRewardPins(final TextView rewardPinsTv) {
		try {
			Drawable d = getResources().getDrawable(R.drawable.ic_plus_un_pins);
			// The six-float constructor takes absolute pixel pivots, here the centre of the pin
			// drawable's intrinsic size, not the TextView's.
			ScaleAnimation scaleAnimation = new ScaleAnimation(
					1, 1.25f, 1, 1.25f,
					d.getIntrinsicWidth()/2, d.getIntrinsicHeight()/2);
			scaleAnimation.setDuration(200);
			scaleAnimation.setRepeatMode(Animation.REVERSE);
			// REVERSE with one repeat gives grow then shrink, 400 ms in all; onAnimationRepeat
			// fires once between them and pushes the stored pin total to the host.
			scaleAnimation.setRepeatCount(1);
			scaleAnimation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {
					if (getActivity() instanceof GameSoloActivity) {
						((GameSoloActivity)getActivity()).updatePinsCounter(PlayerManager.getPins());
					}
				}
				@Override
				public void onAnimationEnd(Animation animation) {}
			});
			rewardPinsTv.startAnimation(scaleAnimation);
		} catch (IllegalStateException  e) {e.printStackTrace();}
	}
	
	private void animReward(TextView rewardTv) {
		try {
			Drawable d = getResources().getDrawable(R.drawable.ic_gold);
			ScaleAnimation scaleAnimation = new ScaleAnimation(
					1, 1.25f, 1, 1.25f,
					d.getIntrinsicWidth()/2, d.getIntrinsicHeight()/2);
			scaleAnimation.setDuration(200);
			scaleAnimation.setRepeatMode(Animation.REVERSE);
			// Seven repeats make eight 200 ms passes, 1.6 s in all, and onAnimationRepeat runs
			// seven times.
			scaleAnimation.setRepeatCount(7);
			scaleAnimation.setAnimationListener(new AnimationListener() {
				int coins = 0;
				int repeatCount = 0;
				@Override
				public void onAnimationStart(Animation animation) {
					coins = PlayerManager.getCoins() - GameManager.REWARD_COINS_VALUE;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					repeatCount++;
					if (getActivity() instanceof GameSoloActivity) {
						// Only odd repeats (1, 3, 5, 7) add a coin, so the shown value rises by 4:
						// from a start of 100 it shows 101, 102, 103, 104.
						if (repeatCount%2 != 0) {
							coins++;
							((GameSoloActivity)getActivity()).updateCoins(String.valueOf(coins));
						}
					}
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			rewardTv.startAnimation(scaleAnimation);
		} catch (IllegalStateException  e) {
			e.printStackTrace();
		}
	}
	
	public ButtonLevelDoneDialogCallback getButtonLevelDoneDialogCallback() {
		return buttonLevelDoneDialogCallback;
	}

	public void setButtonLevelDoneDialogCallback(
			ButtonLevelDoneDialogCallback buttonLevelDoneDialogCallback) {
		this.buttonLevelDoneDialogCallback = buttonLevelDoneDialogCallback;
	}

	/**
	 * Both button listeners call it, so it must be set through newInstance or the setter before a
	 * tap.
	 */
	private ButtonLevelDoneDialogCallback buttonLevelDoneDialogCallback;
	
	
}
