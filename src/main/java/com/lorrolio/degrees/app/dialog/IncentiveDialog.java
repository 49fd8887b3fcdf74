/*
 * Builds a frameless popup whose picture, message and two buttons depend on an incentive type
 * constant (1–9) and an isFirstTime flag, both kept in the arguments Bundle. The picture is either
 * an ImageView or an inflated sub-layout added to the cover FrameLayout, sized to the intrinsic
 * width of the dice popup drawable; onStart also applies that width to the window. Button taps
 * play a sound and report to the callback with the fragment's tag, or dismiss the dialog when no
 * callback is set. onCreateDialog decides by type whether outside touches cancel the dialog.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.customview.TitleZoneSvgView;
import com.lorrolio.degrees.app.model.GameManager;
import com.lorrolio.degrees.app.model.SoundManager;

/**
 * Shows the incentive to play: buy an option
 */
public class IncentiveDialog extends DialogFragment {

    //********************************************************************************************
    //                                          STATIC
    //********************************************************************************************

    // The creator of this dialog fragment passes this callback
    // in order to receive the button events, with the tag of the dialog.
    public interface ButtonIncentiveGameDialogCallback {
        /**
         * Both methods receive getTag(), so one callback can serve several incentive dialogs shown
         * under different tags; the dialog does not dismiss itself when a callback exists, so
         * closing it is up to the implementer.
         */
        void action1ButtonOnClick(String dialogTag);
        void action2ButtonOnClick(String dialogTag);
    }

    /**
     * These are the values for the "typeIncentive" argument, and each one selects a case in
     * onCreateView. SHARE_INCENTIVE and TUTO_GAME_1 to TUTO_GAME_3 also make the dialog
     * cancellable by outside touch in onCreateDialog, while TUTO_GAME_MULTI does not.
     */
    public static final int DICE_INCENTIVE = 1;
    public static final int COMPASS_INCENTIVE = 2;
    public static final int DEGREES_INCENTIVE = 3;
    public static final int SHARE_INCENTIVE = 4;
    public static final int TUTO_GAME_1 = 5;
    public static final int TUTO_GAME_2 = 6;
    public static final int TUTO_GAME_3 = 7;
    public static final int PREMIUM_ONE_SHOT_INCENTIVE = 8;
    public static final int TUTO_GAME_MULTI = 9;

    //********************************************************************************************
    //                                          PRIVATE
    //********************************************************************************************

    private ButtonIncentiveGameDialogCallback buttonIncentiveGameDialogCallback;

    //********************************************************************************************
    //                                         PUBLIC
    //********************************************************************************************

    /**
     * Create a new instance
     *
     * @param typeIncentive                   Type of incentive
     * @param buttonIncentiveGameDialogCallback  Callback
     * @return IncentiveDialog
     */
    public static IncentiveDialog newInstance(int typeIncentive, ButtonIncentiveGameDialogCallback buttonIncentiveGameDialogCallback) {
        // Delegates with isFirstTime false, which picks the cancel/ok styling for the dice and
        // compass types and the plain message for the degrees type.
        return newInstance(typeIncentive, false, buttonIncentiveGameDialogCallback);
    }

    /**
     * Create a new instance
     *
     * @param typeIncentive                   Type of incentive
     * @param isFirstTime                     To indicate if it is for the first use of this incentive
     * @param buttonIncentiveGameDialogCallback  Callback
     * @return IncentiveDialog
     */
    public static IncentiveDialog newInstance(int typeIncentive, boolean isFirstTime, ButtonIncentiveGameDialogCallback buttonIncentiveGameDialogCallback) {
        // The type and flag go into the arguments Bundle, but the callback is kept only in a
        // field. A copy rebuilt by the framework from its arguments would have null there, and
        // both buttons would then just dismiss.
        IncentiveDialog f = new IncentiveDialog();

        // Create Bundle
        Bundle args = new Bundle();
        args.putInt("typeIncentive", typeIncentive);
        args.putBoolean("isFirstTime", isFirstTime);
        f.setArguments(args);
        f.setButtonIncentiveGameDialogCallback(buttonIncentiveGameDialogCallback);

        return f;
    }

    //********************************************************************************************
    //                                     FRAGMENT METHODS
    //********************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate local layout
        View view = inflater.inflate(R.layout.dialog_incentive, container, false);

        // All four ids must exist in dialog_incentive. Each case below fills the cover and
        // rewrites texts and backgrounds, and anything a case does not set keeps its layout
        // default.
        FrameLayout mainIncentiveFl = (FrameLayout) view.findViewById(R.id.cover);
        TextView incentiveTv = (TextView) view.findViewById(R.id.tv_message);
        Button action1Bt = (Button) view.findViewById(R.id.bt_action_1);
        Button action2Bt = (Button) view.findViewById(R.id.bt_action_2);

        // Layout params of the main image
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources().getDrawable(R.drawable.ov_popup_essayer_joker_des).getIntrinsicWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);

        // Every case adds its content with the same params, whose width is the dice drawable's
        // intrinsic width and whose height wraps, so all types share one width. A type with no
        // matching case adds nothing and leaves the layout texts untouched.
        switch (getArguments().getInt("typeIncentive")) {
            case DICE_INCENTIVE:
                ImageView diceIncentiveIv = new ImageView(getActivity());
                diceIncentiveIv.setImageResource(R.drawable.ov_popup_essayer_joker_des);
                mainIncentiveFl.addView(diceIncentiveIv, params);

                incentiveTv.setText(getString(R.string.incitation_dice_joker_lbl_description, 1, 6));
                // On a first use the buttons read try and premium and keep their layout
                // backgrounds; otherwise they become cancel (orange) and ok (green). The compass
                // case repeats this rule.
                if (getArguments().getBoolean("isFirstTime")) {
                    action1Bt.setText(getString(R.string.common_btn_try));
                    action2Bt.setText(getString(R.string.common_btn_premium));
                } else {
                    action2Bt.setText(getString(R.string.common_ok));
                    action2Bt.setBackgroundResource(R.drawable.green_button);
                    action1Bt.setText(getString(R.string.common_btn_cancel));
                    action1Bt.setBackgroundResource(R.drawable.orange_button);
                }
                break;

            case COMPASS_INCENTIVE:
                ImageView compassIncentiveIv = new ImageView(getActivity());
                compassIncentiveIv.setImageResource(R.drawable.ov_popup_essayer_joker_boussole);
                mainIncentiveFl.addView(compassIncentiveIv, params);

                incentiveTv.setText(getString(R.string.incitation_compass_joker_lbl_description));
                if (getArguments().getBoolean("isFirstTime")) {
                    action1Bt.setText(getString(R.string.common_btn_try));
                    action2Bt.setText(getString(R.string.common_btn_premium));
                } else {
                    action2Bt.setText(getString(R.string.common_ok));
                    action2Bt.setBackgroundResource(R.drawable.green_button);
                    action1Bt.setText(getString(R.string.common_btn_cancel));
                    action1Bt.setBackgroundResource(R.drawable.orange_button);
                }
                break;

            case DEGREES_INCENTIVE:
                ImageView degreesIncentiveIv = new ImageView(getActivity());
                degreesIncentiveIv.setImageResource(R.drawable.ov_popup_essayer_temperature);
                mainIncentiveFl.addView(degreesIncentiveIv, params);

                // Unlike dice and compass, the second button always offers premium here; the flag
                // changes the first button and selects the "tried" message for a first use or the
                // plain message otherwise.
                if (getArguments().getBoolean("isFirstTime")) {
                    action1Bt.setText(getString(R.string.common_btn_try));
                    incentiveTv.setText(getString(R.string.incitation_premium_temperature_lbl_text_tried));
                } else {
                    action1Bt.setText(getString(R.string.common_btn_cancel));
                    action1Bt.setBackgroundResource(R.drawable.orange_button);
                    incentiveTv.setText(getString(R.string.incitation_premium_temperature_lbl_text));
                }
                action2Bt.setText(getString(R.string.common_btn_premium));
                break;

            case SHARE_INCENTIVE:
                View viewShareIncentive = inflater.inflate(R.layout.view_share_incentive, container, false);
                TitleZoneSvgView shareTitleZoneSvgView = (TitleZoneSvgView) viewShareIncentive.findViewById(R.id.targetZoneNameTextView);
                // The sub-layout's title view gets fixed level parameters 1 and 0 in solo mode;
                // the tutorial cases make the same call, with multi mode for TUTO_GAME_MULTI.
                shareTitleZoneSvgView.setLevelsParam(1, 0, GameManager.GameMode.MODE_SOLO);
                mainIncentiveFl.addView(viewShareIncentive, params);

                incentiveTv.setText(getString(R.string.tutorial_share_lbl_text));
                action1Bt.setBackgroundResource(R.drawable.orange_button);
                action1Bt.setText(getString(R.string.common_btn_cancel));
                action2Bt.setText(getString(R.string.common_btn_share));
                action2Bt.setBackgroundResource(R.drawable.blue_button);
                // Puts the share icon on the left of the button text at its intrinsic size.
                action2Bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_share, 0, 0, 0);
                break;

            case TUTO_GAME_1:
                View basicTuto = inflater.inflate(R.layout.view_tutoriel, container, false);
                TitleZoneSvgView tutoTitleZoneSvgView = (TitleZoneSvgView) basicTuto.findViewById(R.id.targetZoneNameTextView);
                tutoTitleZoneSvgView.setLevelsParam(1, 0, GameManager.GameMode.MODE_SOLO);
                mainIncentiveFl.addView(basicTuto, params);
                // The one-button tutorial types hide the view with id unused and the second
                // button, leaving a single green ok button that reports through
                // action1ButtonOnClick.
                View unusedView = view.findViewById(R.id.unused);
                unusedView.setVisibility(View.GONE);
                action2Bt.setVisibility(View.GONE);

                incentiveTv.setText(getString(R.string.tutorial_goal_lbl_text));
                action1Bt.setText(getString(R.string.common_ok));
                action1Bt.setBackgroundResource(R.drawable.green_button);
                break;

            case TUTO_GAME_MULTI:
                View multiTuto = inflater.inflate(R.layout.view_tutoriel_multi, container, false);
                TitleZoneSvgView multiTitleZoneSvgView = (TitleZoneSvgView) multiTuto.findViewById(R.id.targetZoneNameTextView);
                multiTitleZoneSvgView.setLevelsParam(1, 0, GameManager.GameMode.MODE_MULTI);
                mainIncentiveFl.addView(multiTuto, params);
                View unusedView2 = view.findViewById(R.id.unused);
                unusedView2.setVisibility(View.GONE);
                action2Bt.setVisibility(View.GONE);

                incentiveTv.setText(getString(R.string.tutorial_multi_lbl_text));
                action1Bt.setText(getString(R.string.common_ok));
                action1Bt.setBackgroundResource(R.drawable.green_button);
                break;

            case TUTO_GAME_2:
                ImageView pinchTutoIv = new ImageView(getActivity());
                pinchTutoIv.setImageResource(R.drawable.ov_popup_zoom);
                mainIncentiveFl.addView(pinchTutoIv, params);
                View unusedView3 = view.findViewById(R.id.unused);
                unusedView3.setVisibility(View.GONE);
                action2Bt.setVisibility(View.GONE);

                incentiveTv.setText(getString(R.string.tutorial_pinch_zoom_lbl_text));
                action1Bt.setText(getString(R.string.common_ok));
                action1Bt.setBackgroundResource(R.drawable.green_button);
                break;

            case TUTO_GAME_3:
                ImageView moveTutoIv = new ImageView(getActivity());
                moveTutoIv.setImageResource(R.drawable.ov_popup_deplacement);
                mainIncentiveFl.addView(moveTutoIv, params);
                View unusedView4 = view.findViewById(R.id.unused);
                unusedView4.setVisibility(View.GONE);
                action2Bt.setVisibility(View.GONE);

                incentiveTv.setText(getString(R.string.tutorial_longpress_move_lbl_text));
                action1Bt.setText(getString(R.string.common_ok));
                action1Bt.setBackgroundResource(R.drawable.green_button);
                break;

            case PREMIUM_ONE_SHOT_INCENTIVE:
                ImageView oneShotIncentiveIv = new ImageView(getActivity());
                oneShotIncentiveIv.setImageResource(R.drawable.ov_popup_premium_pin);
                mainIncentiveFl.addView(oneShotIncentiveIv, params);

                incentiveTv.setText(getString(R.string.incitation_premium_1pins_lbl_text));
                action1Bt.setText(getString(R.string.common_btn_cancel));
                action1Bt.setBackgroundResource(R.drawable.orange_button);
                action2Bt.setText(getString(R.string.common_btn_premium));
                action2Bt.setBackgroundResource(R.drawable.yellow_button);
                break;

        }

        // The sound plays before the callback or dismiss, so it is heard on every tap; without a
        // callback the tap only closes the dialog, allowing state loss so this still works after
        // the activity has saved its state.
        action1Bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();

                if (buttonIncentiveGameDialogCallback != null) {
                    // getTag() is the tag the dialog was shown with, or null if it was added
                    // without one.
                    buttonIncentiveGameDialogCallback.action1ButtonOnClick(getTag());
                } else {
                    IncentiveDialog.this.dismissAllowingStateLoss();
                }
            }
        });

        action2Bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();

                if (buttonIncentiveGameDialogCallback != null) {
                    buttonIncentiveGameDialogCallback.action2ButtonOnClick(getTag());
                } else {
                    IncentiveDialog.this.dismissAllowingStateLoss();
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs in onStart because the dialog window exists by then, and it gives the window
        // the same width used for the content params in onCreateView.
        getDialog().getWindow().setLayout(getResources().getDrawable(R.drawable.ov_popup_essayer_joker_des).getIntrinsicWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // create dialog
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // set dialog background transparent
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Types 4 (share) and 5–7 (tutorials) take this branch. Type 9, the multiplayer tutorial,
        // and the incentive types 1, 2, 3 and 8 fall to the else branch and ignore outside
        // touches, and so does a dialog with no arguments.
        if (getArguments() != null
                && (getArguments().getInt("typeIncentive") == SHARE_INCENTIVE
                    || getArguments().getInt("typeIncentive") == TUTO_GAME_1
                    || getArguments().getInt("typeIncentive") == TUTO_GAME_2
                    || getArguments().getInt("typeIncentive") == TUTO_GAME_3)) {
            dialog.setCanceledOnTouchOutside(true);

        } else {
            // set dialog properties
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                boolean isOnClickProcessed = false;
                // Every key event other than a key press is reported as handled, so the dialog's
                // own handling of key releases does not run for them; key presses return false and
                // go on to default handling.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    isOnClickProcessed = true;
                } else {
                    switch (keyCode) {
                    }
                }
                return isOnClickProcessed;
                }
            });
        }

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set dialog style
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.IncentiveLeftDialog);
    }

    //********************************************************************************************
    //                                GETTERS / SETTERS
    //********************************************************************************************

    public ButtonIncentiveGameDialogCallback getButtonIncentiveGameDialogCallback() {
        return buttonIncentiveGameDialogCallback;
    }

    public void setButtonIncentiveGameDialogCallback(ButtonIncentiveGameDialogCallback buttonIncentiveGameDialogCallback) {
        // The click listeners read this field at tap time, so a callback set after the view is
        // built still takes effect.
        this.buttonIncentiveGameDialogCallback = buttonIncentiveGameDialogCallback;
    }

}
