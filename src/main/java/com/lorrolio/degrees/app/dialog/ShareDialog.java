/*
 * Shows a share picker whose buttons pass the share request to a callback supplied by the caller.
 * A newInstance overload puts a share type, plus the data for that type, into the arguments bundle
 * and stores the callback on the instance. onCreateView picks a layout by type and wires each
 * button to do three things: play a sound, pass the type and the whole bundle to the matching
 * callback method, and dismiss. The selected incentive action is read when the view is built and
 * kept in a field, so five of the seven share buttons can reward it afterwards if the dialog was
 * opened from an incentive.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.IncentiveActionManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.app.IncentiveAction;

public class ShareDialog extends DialogFragment {

    /**
     * Share type codes are stored under "shareType" and handed back to the callback; only
     * SHARE_INGAME changes anything here (the layout), the others are just forwarded for the
     * callback to interpret.
     */
    public static final int SHARE_INGAME = 1;
    public static final int SHARE_LEVEL_WIN = 2;
    public static final int SHARE_SOLO_END = 3;
    public static final int SHARE_RECOMMENDATION = 4;
    public static final int SHARE_CH_SOLO = 5;
    public static final int SHARE_WIN_MULTI = 6;
    public static final int SHARE_MULTI_DETAIL = 7;

    /**
     * Captured in onCreateView and read later by incentiveActionReward; stays null until the view
     * is built or when the manager has nothing selected.
     */
    private IncentiveAction incentiveAction = null;

    /**
     * Set by each newInstance overload right after construction and kept only on the instance, not
     * in the arguments bundle; each share button click calls one of its methods.
     */
    private ButtonShareCallback buttonShareCallback;

    /**
     * Plainest form: the bundle holds only the share type, so the callback has nothing else to
     * work from.
     */
    public static ShareDialog newInstance(final int shareType, ButtonShareCallback buttonShareCallback) {
        ShareDialog shareDialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("shareType", shareType);
        shareDialog.setArguments(bundle);
        shareDialog.setButtonShareCallback(buttonShareCallback);
        return shareDialog;
    }

    /**
     * Adds fromIncentive, the flag incentiveActionReward requires before rewarding; every other
     * overload leaves the key absent, which means no reward.
     */
    public static ShareDialog newInstance(final int shareType, ButtonShareCallback buttonShareCallback, boolean fromIncentive) {
        ShareDialog shareDialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("shareType", shareType);
        bundle.putBoolean("fromIncentive", fromIncentive);
        shareDialog.setArguments(bundle);
        shareDialog.setButtonShareCallback(buttonShareCallback);
        return shareDialog;
    }

    /**
     * Level, figure id and response are not read by this class; they ride in the bundle and reach
     * the callback through getArguments().
     */
    public static ShareDialog newInstance(final int shareType, final int level, final int figureId, final String response, ButtonShareCallback buttonShareCallback) {
        ShareDialog shareDialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("shareType", shareType);
        bundle.putInt("level", level);
        bundle.putInt("figureId", figureId);
        bundle.putString("response", response);
        shareDialog.setArguments(bundle);
        shareDialog.setButtonShareCallback(buttonShareCallback);
        return shareDialog;
    }

    /**
     * Same as the level overload but without a level, so the callback finds no "level" key in the
     * bundle.
     */
    public static ShareDialog newInstance(final int shareType, final int figureId, final String response, ButtonShareCallback buttonShareCallback) {
        ShareDialog shareDialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("shareType", shareType);
        bundle.putInt("figureId", figureId);
        bundle.putString("response", response);
        shareDialog.setArguments(bundle);
        shareDialog.setButtonShareCallback(buttonShareCallback);
        return shareDialog;
    }

    /**
     * Opponent name and both scores are only carried in the bundle for the callback to read.
     */
    public static ShareDialog newInstance(final int shareType, final String opponentName, final int score1, final int score2, ButtonShareCallback buttonShareCallback) {
        ShareDialog shareDialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("shareType", shareType);
        bundle.putString("opponentName", opponentName);
        bundle.putInt("score1", score1);
        bundle.putInt("score2", score2);
        shareDialog.setArguments(bundle);
        shareDialog.setButtonShareCallback(buttonShareCallback);
        return shareDialog;
    }

    /**
     * Opponent, zone and figure id are only carried in the bundle for the callback to read.
     */
    public static ShareDialog newInstance(final int shareType, final String opponentName, final String zoneName, final int figureId, ButtonShareCallback buttonShareCallback) {
        ShareDialog shareDialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("shareType", shareType);
        bundle.putString("opponentName", opponentName);
        bundle.putString("zoneName", zoneName);
        bundle.putInt("figureId", figureId);
        shareDialog.setArguments(bundle);
        shareDialog.setButtonShareCallback(buttonShareCallback);
        return shareDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are expected to exist because every newInstance overload sets them; the
        // fragment must be created through one of those factories.
        final int shareType = getArguments().getInt("shareType");

        View view = null;
        // SHARE_INGAME gets its own layout; both layouts must contain every button id looked up
        // below, because the findViewById results are used without null checks.
        if (shareType == SHARE_INGAME) {
            view = inflater.inflate(R.layout.dialog_share_on_ingame, container, false);
        } else {
            view = inflater.inflate(R.layout.dialog_share_on, container, false);
        }

        // Cancel only closes the dialog: no sound, no callback, no reward.
        Button cancelBt = (Button) view.findViewById(R.id.bt_negative);
        cancelBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the dialog close even after the host has saved its
                // state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });

        ImageButton fbBt = (ImageButton) view.findViewById(R.id.fb_share_bt);
        // The whole arguments bundle is forwarded, so the callback sees whatever extras the chosen
        // newInstance overload stored; this button and the VK one do not call
        // incentiveActionReward.
        fbBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonShareCallback.facebookShare(shareType, getArguments());
                dismissAllowingStateLoss();
            }
        });

        ImageButton vkBt = (ImageButton) view.findViewById(R.id.vk_share_bt);
        vkBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonShareCallback.vkShare(shareType, getArguments());
                dismissAllowingStateLoss();
            }
        });

        // Exactly one of the Facebook and VK buttons is visible, chosen by the player setting; the
        // other is GONE and takes no space.
        if (SettingsManager.isRussianPlayer()) {
            vkBt.setVisibility(View.VISIBLE);
            fbBt.setVisibility(View.GONE);
        } else {
            vkBt.setVisibility(View.GONE);
            fbBt.setVisibility(View.VISIBLE);
        }

        // Read once per view creation; the reward step later uses this value instead of asking the
        // manager again.
        incentiveAction = IncentiveActionManager.getInstance().getIncentiveActionSelected();

        ImageButton twitterBt = (ImageButton) view.findViewById(R.id.twitter_share_bt);
        twitterBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonShareCallback.twitterShare(shareType, getArguments());
                // Like the Instagram, Google, mail and SMS buttons below, this one tries to reward
                // the incentive action after forwarding the share and before dismissing.
                incentiveActionReward();
                dismissAllowingStateLoss();
            }
        });

        ImageButton instagramBt = (ImageButton) view.findViewById(R.id.instagram_share_bt);
        instagramBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonShareCallback.instagramShare(shareType, getArguments());
                incentiveActionReward();
                dismissAllowingStateLoss();
            }
        });

        ImageButton googleBt = (ImageButton) view.findViewById(R.id.google_share_bt);
        googleBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonShareCallback.googleShare(shareType, getArguments());
                incentiveActionReward();
                dismissAllowingStateLoss();
            }
        });

        ImageButton mailBt = (ImageButton) view.findViewById(R.id.mail_share_bt);
        mailBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonShareCallback.mailShare(shareType, getArguments());
                incentiveActionReward();
                dismissAllowingStateLoss();
            }
        });

        ImageButton smsBt = (ImageButton) view.findViewById(R.id.sms_share_bt);
        smsBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonShareCallback.smsShare(shareType, getArguments());
                incentiveActionReward();
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    // Rewards the selected incentive action (type 8) when the dialog was opened from an incentive
    private void incentiveActionReward() {
        if (incentiveAction != null && incentiveAction.getType() == 8) {
            // Every check must pass: the host must be a ParentActivity because rewardAction takes
            // one, and fromIncentive must be present and true, so dialogs built by the other
            // overloads never reward.
            if (getActivity() instanceof ParentActivity && getArguments() != null && getArguments().containsKey("fromIncentive") && getArguments().getBoolean("fromIncentive")) {
                incentiveAction.rewardAction((ParentActivity) getActivity());
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // A touch outside closes the dialog; color 0 is fully transparent, so only the inflated
        // layout shows, not a window background.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        int dialogWidth = 0;
        // The width is set by hand only before Honeycomb: 95% of the screen width in portrait, 80%
        // in landscape; e.g. a 480 px portrait screen gives (int)(480 * 0.95f) = 456 px. On later
        // versions the window keeps the size set by the style and layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (getDialog() != null) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int widthScreen = displaymetrics.widthPixels;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    dialogWidth = (int) (widthScreen * 0.95f);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    dialogWidth = (int) (widthScreen * 0.8f);
                }
                getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with GeneralDialog removes the standard dialog frame, which goes with the
        // transparent background set in onCreateDialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.GeneralDialog);
        // The callback is not kept across recreation; without it the buttons cannot act, so
        // the dialog closes.
        if (buttonShareCallback == null) {
            dismissAllowingStateLoss();
        }
    }

    public ButtonShareCallback getButtonShareCallback() {
        return buttonShareCallback;
    }

    public void setButtonShareCallback(ButtonShareCallback buttonShareCallback) {
        this.buttonShareCallback = buttonShareCallback;
    }

    /**
     * Implemented by the host; each method receives the share type and this dialog's arguments
     * bundle, and the dialog dismisses itself right after the call returns.
     */
    public interface ButtonShareCallback {
        void facebookShare(int shareType, Bundle arguments);

        void vkShare(int shareType, Bundle arguments);

        void twitterShare(int shareType, Bundle arguments);

        void instagramShare(int shareType, Bundle arguments);

        void googleShare(int shareType, Bundle arguments);

        void mailShare(int shareType, Bundle arguments);

        void smsShare(int shareType, Bundle arguments);
    }
}
