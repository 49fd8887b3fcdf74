/*
 * Shows a two-button confirmation with a message and a price, and reports the choice through
 * GeneralDialog.ButtonDialogCallback. newInstance stores the message and price in the fragment
 * arguments and keeps the callback in a field. onCreateView reads the arguments back and wires
 * both buttons; each button plays its own sound and then reports the fragment tag. onCreate sets
 * the no-title style before the dialog is built, onCreateDialog clears the window background and
 * lets an outside touch cancel, and onStart sizes the window on devices below API 11. Neither
 * button dismisses the dialog, so the callback decides what happens next.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.TextView;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.SoundManager;

public class ConfirmationJokerDialog extends DialogFragment {

    /**
     * Held only in this field and not in the arguments, so an instance recreated by the framework
     * has no callback until setButtonDialogCallback is called again. The null checks in both click
     * handlers cover that case, and the buttons then only play their sound.
     */
    private GeneralDialog.ButtonDialogCallback buttonDialogCallback;

    // Factory method to create a new instance
    public static ConfirmationJokerDialog newInstance(String message, int price, GeneralDialog.ButtonDialogCallback buttonDialogCallback) {

        ConfirmationJokerDialog generalDialog = new ConfirmationJokerDialog();

        // Message and price go into the arguments Bundle so they survive fragment recreation,
        // unlike the callback.
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("price", price);

        generalDialog.setArguments(args);

        generalDialog.setButtonDialogCallback(buttonDialogCallback);

        return generalDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_confirmation_joker_used, container, false);

        TextView confirmationMessageTv = (TextView) view.findViewById(R.id.tv_confirmation_message);
        TextView rewardTv = (TextView) view.findViewById(R.id.tv_reward);
        Button negativeBtn = (Button) view.findViewById(R.id.bt_negative);
        Button positiveBtn = (Button) view.findViewById(R.id.bt_positive);

        confirmationMessageTv.setText(getArguments().getString("message"));

        // The price is an int, so it is turned into a string first; passing the int straight to
        // setText would make it be read as a string resource id.
        rewardTv.setText(String.valueOf(getArguments().getInt("price")));

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameCloseButton();

                if (buttonDialogCallback != null) {
                    // getTag is the tag the dialog was shown with, so one callback implementation
                    // can tell this dialog apart from others that share the same interface.
                    buttonDialogCallback.negativeButtonOnClick(getTag());
                }
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();

                if (buttonDialogCallback != null) {
                    buttonDialogCallback.positiveButtonOnClick(getTag());
                }
            }

        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only below API 11 is the width forced: 95% of the screen width in portrait and 80% in
        // landscape. For example, 480 px in portrait gives 456 and 800 px in landscape gives 640;
        // any other orientation value leaves 0. The height wraps the content.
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

        // A touch outside cancels this dialog without calling either callback method.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
    }

    public GeneralDialog.ButtonDialogCallback getButtonDialogCallback() {
        return buttonDialogCallback;
    }

    public void setButtonDialogCallback(GeneralDialog.ButtonDialogCallback buttonDialogCallback) {
        this.buttonDialogCallback = buttonDialogCallback;
    }
}
