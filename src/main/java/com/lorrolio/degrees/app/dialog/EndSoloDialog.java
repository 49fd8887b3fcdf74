/*
 * Shows the end-of-solo-game panel with close, share, restart, Facebook and Twitter buttons, and
 * routes each press to an EndSoloButtonDialogCallback. newInstance only stores the callback in a
 * field. onCreateView inflates the layout and wires each of the five buttons to play the same
 * validate sound and then call its matching callback method. The dialog never dismisses itself:
 * outside touches are ignored and the key listener turns a Back press into closeButtonOnClick, so
 * the callback is in charge of closing. onCreate sets the no-title style, onCreateDialog clears
 * the window background, and onStart fixes the width below API 11.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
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

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.SoundManager;

public class EndSoloDialog extends DialogFragment {

    /**
     * Callback contract for the buttons; closeButtonOnClick is also fired by the Back key.
     */
    public interface EndSoloButtonDialogCallback {

        public void shareButtonOnClick();

        public void continueButtonOnClick();

        public void closeButtonOnClick();

        public void facebookFanButtonOnClick();

        public void twitterFollowButtonOnClick();

    }

    /**
     * Not stored in the arguments, so it must be set again after framework recreation. Every
     * handler calls it directly, so it must be non-null before any button or Back press.
     */
    private EndSoloButtonDialogCallback endSoloButtonDialogCallback;

    // Factory method to create a new instance
    public static EndSoloDialog newInstance(EndSoloButtonDialogCallback endSoloButtonDialogCallback) {
        EndSoloDialog endSoloDialog = new EndSoloDialog();

        endSoloDialog.setEndSoloButtonDialogCallback(endSoloButtonDialogCallback);

        return endSoloDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_end_solo, container, false);

        ImageButton closeIb = (ImageButton) view.findViewById(R.id.ib_close);
        Button shareBt = (Button) view.findViewById(R.id.bt_share);
        Button restartBt = (Button) view.findViewById(R.id.bt_restart);
        Button facebookBt = (Button) view.findViewById(R.id.facebook_bt);
        Button twitterBt = (Button) view.findViewById(R.id.twitter_bt);

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton1();
                endSoloButtonDialogCallback.closeButtonOnClick();
            }
        });

        shareBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton1();
                endSoloButtonDialogCallback.shareButtonOnClick();
            }
        });

        // The button with id bt_restart reports continueButtonOnClick.
        restartBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton1();
                endSoloButtonDialogCallback.continueButtonOnClick();
            }

        });

        facebookBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton1();
                endSoloButtonDialogCallback.facebookFanButtonOnClick();
            }

        });

        twitterBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton1();
                endSoloButtonDialogCallback.twitterFollowButtonOnClick();
            }

        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Same sizing rule as the other dialogs: below API 11 the window takes 95% of the screen
        // width in portrait and 80% in landscape. For example, 800 px in landscape gives 640, and
        // the height wraps the content.
        if (android.os.Build.VERSION.SDK_INT < 11 && getDialog() != null) {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int widthScreen = displaymetrics.widthPixels;

            int dialogWidth = 0;
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                dialogWidth = (int) ((float) widthScreen * 0.95F);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dialogWidth = (int) ((float) widthScreen * 0.8F);
            }

            getDialog().getWindow().setLayout(dialogWidth, LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Outside touches are ignored, so the panel stays up until the callback reacts to a button
        // or to Back.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // On a key press, Back calls closeButtonOnClick and still returns false, so that
                // event is not consumed. Each auto-repeat of a held Back key is also a key-down
                // and calls it again. Every other action, including the Back release, returns true
                // and is consumed, so the dialog's own cancel handling does not see it.
                boolean ret = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Desactivate back button
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            endSoloButtonDialogCallback.closeButtonOnClick();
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
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
    }

    public EndSoloButtonDialogCallback getEndSoloButtonDialogCallback() {
        return endSoloButtonDialogCallback;
    }

    public void setEndSoloButtonDialogCallback(EndSoloButtonDialogCallback endSoloButtonDialogCallback) {
        this.endSoloButtonDialogCallback = endSoloButtonDialogCallback;
    }

}
