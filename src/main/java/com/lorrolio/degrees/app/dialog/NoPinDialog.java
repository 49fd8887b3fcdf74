/*
 * Shown when the player is out of pins, this dialog displays a live countdown until pins are
 * restored, a notification checkbox, premium and more-pins buttons, and one slot that holds either
 * an incentive action or a challenge-a-friend button. Most clicks go to a
 * ButtonNoPinDialogCallback; the incentive action instead runs directly against a ParentActivity
 * host. onCreate sets the style and starts timerPinsRunnable on a Handler, which reposts itself
 * every second until PinsManager reports no remaining time. At that point it restores all pins,
 * refreshes a GameSoloActivity's counter and dismisses, while onDismiss removes any pending post.
 * onStart sizes the window on API levels below 11.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrolio.degrees.app.GameSoloActivity;
import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.IncentiveActionManager;
import com.lorrolio.degrees.app.model.PinsManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.app.IncentiveAction;
import com.lorrolio.degrees.app.utils.Typefaces;

/**
 * When the player has no more pin to play
 *
 */
public class NoPinDialog extends DialogFragment {

    /* ************ */
    /* VARIABLES * */
    /* ********** */
    private ButtonNoPinDialogCallback buttonNoPinDialogCallback;
    /**
     * Created in onCreate and used only for timerPinsRunnable; both onDismiss and the zero-time
     * branch remove its pending callbacks, so the countdown stops with the dialog.
     */
    private Handler mHandler;

    // Countdown timer
    private TextView countdownTimer;

    /* *********** */
    /* METHODS * */
    /* ********* */
    public static NoPinDialog newInstance(ButtonNoPinDialogCallback buttonNoPinDialogCallback,
                                          boolean adColonyVideoAvailable) {
        // The callback is held in a field while the video flag goes into the arguments Bundle,
        // which onCreateView reads back to pick the incentive action.
        NoPinDialog noPinDialog = new NoPinDialog();
        noPinDialog.setButtonNoPinDialogCallback(buttonNoPinDialogCallback);
        // Supply adColonyVideoAvailable input as an argument.
        Bundle args = new Bundle();
        args.putBoolean("adColonyVideoAvailable", adColonyVideoAvailable);
        noPinDialog.setArguments(args);
        return noPinDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate layout
        View v = inflater.inflate(R.layout.dialog_no_pin, container,
                false);

        // Layout components
        countdownTimer = (TextView) v.findViewById(R.id.countdown_pin_tv);
        Button premiumBt = (Button) v.findViewById(R.id.bt_premium);
        Button morePinBt = (Button) v.findViewById(R.id.bt_more_pin);
        Button incentiveBt = (Button) v.findViewById(R.id.bt_incentive_action);
        CheckBox checkBoxNotif = (CheckBox) v.findViewById(R.id.checkBoxNotif);
        // From JELLY_BEAN_MR1 onward, margin_4 is added to the existing left padding; on older
        // versions the left padding is replaced by margin_8 outright.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            checkBoxNotif.setPadding(checkBoxNotif.getPaddingLeft()
                    + (int) getResources().getDimension(R.dimen.margin_4), checkBoxNotif.getPaddingTop(),
                    checkBoxNotif.getPaddingRight(), checkBoxNotif
                    .getPaddingBottom());
        } else {
            // for backward compatibility
            checkBoxNotif.setPadding((int) getResources().getDimension(R.dimen.margin_8), checkBoxNotif.getPaddingTop(),
                    checkBoxNotif.getPaddingRight(), checkBoxNotif
                    .getPaddingBottom());
        }
        checkBoxNotif.setTypeface(Typefaces.get(getActivity(), "fonts/Bryant Bold.otf"));
        // The box starts from the stored setting, and each click toggles the setting and then
        // re-reads it, so after a click the box shows what SettingsManager holds rather than its
        // own toggle.
        checkBoxNotif.setChecked(SettingsManager.getNotifState());
        checkBoxNotif.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsManager.changeNotifState();
                checkBoxNotif.setChecked(SettingsManager.getNotifState());
            }
        });

        // Premium players get no premium button: it and the spacer view with id unused become
        // GONE, and morePinBt gets a weight of 2.0 so it can take the freed space.
        if (PlayerManager.isPremium()) {
            View unused = v.findViewById(R.id.unused);
            premiumBt.setVisibility(Button.GONE);
            unused.setVisibility(Button.GONE);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    2.0f
            );
            morePinBt.setLayoutParams(param);
        } else {
            premiumBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance().playIngameValidateButton2();
                    // getTag returns the tag this fragment was shown with, or null if it had none,
                    // and that is the value the callback receives.
                    setStyle(STYLE_NO_TITLE, R.style.IncentiveLeftDialog);
                    buttonNoPinDialogCallback.premiumNoPinOnClick(getTag());
                }
            });
        }

        morePinBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonNoPinDialogCallback.morePinsOnClick();
            }
        });

        // Asks IncentiveActionManager for an action, passing whether a video ad is available and 1
        // as the second argument. A null result, or one whose isShowCase is false, falls through
        // to the challenge-friend layout.
        final IncentiveAction incentiveAction = IncentiveActionManager.getFirstIncentiveAction(getArguments().getBoolean("adColonyVideoAvailable"), 1);
        if (incentiveAction != null && incentiveAction.isShowCase()) {
            TextView tvIncentiveActionDesc = (TextView) v.findViewById(R.id.tv_incentive_action_desc);
            tvIncentiveActionDesc.setText(incentiveAction.getDescription());
            tvIncentiveActionDesc
                    .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_cadeau_blanc, 0, 0, 0);
            TextView tvIncentiveActionReward = (TextView) v.findViewById(R.id.tv_incentive_action_reward);
            // The reward text and icon are set only when getReward is positive; otherwise the
            // label keeps whatever the layout defines.
            if (incentiveAction.getReward() > 0) {
                tvIncentiveActionReward.setText(getString(R.string.common_lbl_multiplier, incentiveAction.getReward()));
                // Currency 1: reward in pins
                if (incentiveAction.getCurrency() == 1) {
                    tvIncentiveActionReward
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.ic_pop_up_plus_de_pins_pin_blanc, 0, 0, 0);
                }
            }
            incentiveBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundManager.getInstance().playIngameValidateButton2();
                    // The action runs only when the host is a ParentActivity; with any other host
                    // the tap plays the sound and nothing else, and the dialog stays open.
                    if (getActivity() instanceof ParentActivity) {
                        incentiveAction.makeAction((ParentActivity) getActivity());
                        dismissAllowingStateLoss();
                    }
                }
            });
        } else {
            // Fallback slot: the reward label is hidden, and the description becomes the centered
            // popup_pins_btn_multi text with the challenge icon. The tap goes to
            // challengeFriendOnClick without dismissing.
            TextView tvIncentiveActionReward = (TextView) v.findViewById(R.id.tv_incentive_action_reward);
            tvIncentiveActionReward.setVisibility(View.GONE);

            TextView tvIncentiveActionDesc = (TextView) v.findViewById(R.id.tv_incentive_action_desc);
            tvIncentiveActionDesc.setText(getString(R.string.popup_pins_btn_multi));
            tvIncentiveActionDesc
                    .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.bt_challenge_new_no_pins, 0, 0, 0);
            tvIncentiveActionDesc.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            incentiveBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundManager.getInstance().playIngameValidateButton2();
                    buttonNoPinDialogCallback.challengeFriendOnClick();
                }
            });
        }

        // Button close
        ImageButton closeIb = (ImageButton) v.findViewById(R.id.ib_close);
        closeIb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameCloseButton();
                // Closing does not notify the callback; the dismissal reaches onDismiss, which
                // stops the countdown.
                dismissAllowingStateLoss();
            }
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside touches do not cancel this dialog, so it closes only through the back key or
        // code that calls dismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same manual sizing as the other dialogs: below API 11, 95% width in portrait and 80% in
        // landscape. For example, an 800 px landscape screen gives 640 px, and other orientations
        // give width 0.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog without a title
        setStyle(STYLE_NO_TITLE, R.style.IncentiveLeftDialog);
        //start updating timer
        mHandler = new Handler();
        // post defers the first tick to a later message on this thread's queue instead of running
        // it inside onCreate. Each tick then queues the next one.
        mHandler.post(timerPinsRunnable);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Without this removal the runnable would keep reposting itself and touching the fragment
        // after the dialog is gone.
        mHandler.removeCallbacks(this.timerPinsRunnable);
    }

    Runnable timerPinsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                int timeToNextPin = PinsManager.getRemainingTimeBeforeRestoreAllPin();
                int[] tabTime = PinsManager.splitToComponentTimes(timeToNextPin);
                int hours = tabTime[0];
                int minutes = tabTime[1];
                int secondes = tabTime[2];
                String timeTxt;
                // All three parts at zero means pins are full. The label shows common_lbl_full,
                // the handler queue is emptied so no tick follows, pins are restored, and the
                // dialog closes.
                if (hours == 0 && minutes == 0 && secondes == 0) {
                    timeTxt = getString(R.string.common_lbl_full);
                    // end loop
                    mHandler.removeCallbacks(NoPinDialog.this.timerPinsRunnable);
                    // removeCallbacksAndMessages(null) clears every pending post on this handler,
                    // not just timerPinsRunnable.
                    mHandler.removeCallbacksAndMessages(null);
                    // update pins count
                    PlayerManager.restoreAllPins();


                    // Only a GameSoloActivity host gets its pins counter refreshed; other hosts
                    // see only the dismissal.
                    if (getActivity() instanceof GameSoloActivity) {
                        // update pins counter of activity
                        ((GameSoloActivity) getActivity()).updatePinsCounter();
                    }
                    // close pop if max number of pins has been reached
                    dismissAllowingStateLoss();
                } else {
                    StringBuilder timeTxtBuilder = new StringBuilder();
                    // The hours part is dropped when it is zero, while minutes and seconds are
                    // padded to two digits. For example, 1 h 5 min 7 s gives 1:05:07, and 0 h 3
                    // min 9 s gives 03:09.
                    if (hours != 0) {
                        timeTxtBuilder.append(hours).append(":");
                    }
                    if (minutes < 10) {
                        timeTxtBuilder.append(0);
                    }
                    timeTxtBuilder.append(minutes).append(":");
                    if (secondes < 10) {
                        timeTxtBuilder.append(0);
                    }
                    timeTxtBuilder.append(secondes);
                    timeTxt = timeTxtBuilder.toString();

                    // The next tick is queued only on this branch, so the loop ends on its own
                    // once the zero branch runs.
                    mHandler.postDelayed(NoPinDialog.this.timerPinsRunnable, 1000);
                }
                // countdownTimer is assigned in onCreateView; the label is updated after either
                // branch, including just before the dismiss.
                countdownTimer.setText(timeTxt);

            } catch (IllegalStateException e) {
                // getString throws IllegalStateException when the fragment is detached. The
                // exception is logged and swallowed, and in the zero branch it also means no
                // further tick is queued.
                e.printStackTrace();
            }
        }
    };

    /* ********************** */
    /* GETTERS / SETTERS * */
    /* ******************** */
    public ButtonNoPinDialogCallback getButtonNoPinDialogCallback() {
        return buttonNoPinDialogCallback;
    }

    public void setButtonNoPinDialogCallback(ButtonNoPinDialogCallback buttonNoPinDialogCallback) {
        this.buttonNoPinDialogCallback = buttonNoPinDialogCallback;
    }

    /* *************** */
    /* LISTENERS * */
    /* ************* */
    public interface ButtonNoPinDialogCallback {
        /**
         * dialogTag receives this fragment's getTag value, taken when the premium button is
         * tapped.
         */
        void premiumNoPinOnClick(String dialogTag);

        void morePinsOnClick();

        void challengeFriendOnClick();
    }

}
