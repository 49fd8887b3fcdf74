/*
 * Plays a dice animation for a fixed roll value inside a borderless dialog, then hands that value
 * back to the caller. newInstance puts the roll in the arguments and the
 * DiceDialogSvgViewCallbacks in a field. onCreateView builds a DiceView with that roll and this
 * fragment as its callback, then plays the dice sound. When the DiceView reports back through
 * onDismissDiceDialog, the dialog is dismissed and showDicePins receives the value. Outside
 * touches do not cancel it, and its key listener consumes every key event that is not a key press.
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

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.customview.DiceView;
import com.lorrolio.degrees.app.model.SoundManager;

public class DiceDialog extends DialogFragment implements DiceView.DiceDialogCallbacks {

    /**
     * Not kept in the arguments, so it must be set again after framework recreation;
     * onDismissDiceDialog calls it with no null check.
     */
    private DiceDialogSvgViewCallbacks dialogSvgViewCallbacks;

    // Factory method to create a new instance
    public static DiceDialog newInstance(int randInt, DiceDialogSvgViewCallbacks dialogSvgViewCallbacks) {

        DiceDialog diceDialog = new DiceDialog();

        Bundle args = new Bundle();
        args.putInt("randInt", randInt);

        diceDialog.setArguments(args);

        diceDialog.setDialogSvgViewCallbacks(dialogSvgViewCallbacks);

        return diceDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code rather than inflated; passing this as the second argument is
        // what routes the view's completion to onDismissDiceDialog.
        DiceView view = new DiceView(getActivity());

        view.setRandInt(getArguments().getInt("randInt"), this);

        // The sound plays on every view creation, so a fragment that is recreated plays it again.
        SoundManager.getInstance().playIngameDiceUsed();

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key-down events return false and go on to normal handling. Every other action,
                // such as a key release, returns true and is consumed before the dialog's own key
                // handling sees it.
                boolean ret = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Desactivate back button
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_HOME:
                        case KeyEvent.KEYCODE_MENU:
                        case KeyEvent.KEYCODE_POWER:
                            ret = false;
                            break;
                    }
                } else {
                    ret = true;
                }

                return ret;
            }
        });

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.HeatIndicatorDialog);
    }

    public interface DiceDialogSvgViewCallbacks {

        public void showDicePins(int randInt);
    }

    @Override
    public void onDismissDiceDialog(int randInt) {
        // dismissAllowingStateLoss does not throw if the activity state has already been saved.
        // The dismissal is requested before showDicePins runs, and the callback must be set
        // because it is called without a check.
        this.dismissAllowingStateLoss();

        dialogSvgViewCallbacks.showDicePins(randInt);
    }

    public DiceDialogSvgViewCallbacks getDialogSvgViewCallbacks() {
        return dialogSvgViewCallbacks;
    }

    public void setDialogSvgViewCallbacks(DiceDialogSvgViewCallbacks dialogSvgViewCallbacks) {
        this.dialogSvgViewCallbacks = dialogSvgViewCallbacks;
    }
}
