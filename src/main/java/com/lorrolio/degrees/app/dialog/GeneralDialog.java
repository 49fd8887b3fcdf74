/*
 * Shows a configurable message dialog with an optional title and up to two buttons, and reports
 * presses through ButtonDialogCallback, which ConfirmationJokerDialog reuses. Both newInstance
 * overloads pack the texts and flags into the fragment arguments and keep the callback in a field;
 * the shorter overload passes true for canDismissDialog. onCreateView hides the title when it is
 * blank and hides each unwanted button together with the unused view. It wires each shown button
 * to play a sound and report the fragment tag. onCreateDialog reads canDismissDialog to decide
 * whether outside touches cancel the dialog and whether non-press key events are consumed, and
 * onStart sizes the window below API 11.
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
import android.widget.TextView;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.SoundManager;

public class GeneralDialog extends DialogFragment {

    /**
     * Kept out of the arguments, so it is lost when the framework recreates the fragment. Both
     * handlers check it for null, so shown buttons then only play their sound. The buttons never
     * dismiss the dialog themselves.
     */
    private ButtonDialogCallback buttonDialogCallback;

    // Factory method to create a new instance
    public static GeneralDialog newInstance(String title, String message, String textNegativeButton,
                                            String textPositiveButton, boolean showNegativeButton, boolean showPositiveButton,
                                            ButtonDialogCallback buttonDialogCallback) {
        // Defaults canDismissDialog to true, so an outside touch cancels the dialog and key
        // handling stays normal.
        return GeneralDialog.newInstance(title, message, textNegativeButton, textPositiveButton,
                showNegativeButton, showPositiveButton, true, buttonDialogCallback);
    }

    public static GeneralDialog newInstance(String title, String message, String textNegativeButton,
                                            String textPositiveButton, boolean showNegativeButton, boolean showPositiveButton,
                                            boolean canDismissDialog, ButtonDialogCallback buttonDialogCallback) {

        GeneralDialog generalDialog = new GeneralDialog();

        // Every value except the callback goes into the arguments, so it survives recreation and
        // is read back in onCreateView and onCreateDialog.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("textNegativeButton", textNegativeButton);
        args.putString("textPositiveButton", textPositiveButton);
        args.putBoolean("showNegativeButton", showNegativeButton);
        args.putBoolean("showPositiveButton", showPositiveButton);
        args.putBoolean("canDismissDialog", canDismissDialog);

        generalDialog.setArguments(args);

        generalDialog.setButtonDialogCallback(buttonDialogCallback);

        return generalDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_general, container, false);

        TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
        TextView messageTv = (TextView) view.findViewById(R.id.tv_message);
        Button negativeBtn = (Button) view.findViewById(R.id.bt_negative);
        Button positiveBtn = (Button) view.findViewById(R.id.bt_positive);
        // This view is hidden whenever either button is hidden, so it stays visible only when both
        // buttons are shown.
        View unusedView = (View) view.findViewById(R.id.unused);

        // The title must be non-null because it is trimmed. A title made only of spaces counts as
        // blank; for example, "  " trims to length 0 and the title view is set to GONE.
        if (getArguments().getString("title").trim().length() > 0) {
            titleTv.setText(getArguments().getString("title"));
        } else {
            titleTv.setVisibility(View.GONE);
        }

        messageTv.setText(getArguments().getString("message"));

        // A hidden button gets no text and no listener; only a shown button reads its text
        // argument.
        if (!getArguments().getBoolean("showNegativeButton")) {
            negativeBtn.setVisibility(View.GONE);
            unusedView.setVisibility(View.GONE);
        } else {
            negativeBtn.setText(getArguments().getString("textNegativeButton"));

            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance().playIngameCloseButton();

                    if (buttonDialogCallback != null) {
                        buttonDialogCallback.negativeButtonOnClick(getTag());
                    }
                }
            });
        }

        if (!getArguments().getBoolean("showPositiveButton")) {
            positiveBtn.setVisibility(View.GONE);
            unusedView.setVisibility(View.GONE);
        } else {
            positiveBtn.setText(getArguments().getString("textPositiveButton"));

            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance().playIngameValidateButton2();

                    if (buttonDialogCallback != null) {
                        buttonDialogCallback.positiveButtonOnClick(getTag());
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Below API 11 the width is 95% of the screen in portrait or 80% in landscape; for
        // example, 800 px in landscape gives 640. Any other orientation value gives 0, and the
        // height wraps the content.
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

        // The key is always present for dialogs built by either newInstance. When it is true, only
        // setCanceledOnTouchOutside(true) is applied. When it is false, outside touches do not
        // cancel, and the listener below passes key presses on but consumes every other action, so
        // a Back release does not reach the dialog's cancel handling.
        if (getArguments().containsKey("canDismissDialog")) {
            dialog.setCanceledOnTouchOutside(getArguments().getBoolean("canDismissDialog"));
            if (!getArguments().getBoolean("canDismissDialog")) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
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
            }
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
    }

    public ButtonDialogCallback getButtonDialogCallback() {
        return buttonDialogCallback;
    }

    public void setButtonDialogCallback(ButtonDialogCallback buttonDialogCallback) {
        this.buttonDialogCallback = buttonDialogCallback;
    }

    /**
     * Both methods receive the tag the dialog was shown with, so one implementation can serve
     * several dialogs, including ConfirmationJokerDialog.
     */
    public interface ButtonDialogCallback {

        public void positiveButtonOnClick(String tag);

        public void negativeButtonOnClick(String tag);

    }

}
