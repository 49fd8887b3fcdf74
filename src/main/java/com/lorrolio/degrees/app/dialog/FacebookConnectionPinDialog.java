/*
 * Asks the player to connect to Facebook and, once a session is open, moves on to InboxActivity.
 * onCreateView wires two buttons: a close button that plays a sound and dismisses, and a Facebook
 * button that opens the active Session through the Facebook SDK with the login UI allowed. The
 * session callback dismisses this dialog and starts InboxActivity only when the session reports
 * itself open; in any other state the dialog stays. It takes no arguments and no caller callback,
 * so newInstance just constructs it. onStart fixes the width below API 11, and onCreateDialog
 * clears the window background.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.ImageButton;

import com.facebook.Session;
import com.facebook.SessionState;
import com.lorrolio.degrees.app.InboxActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.SoundManager;

public class FacebookConnectionPinDialog extends DialogFragment {

    // Factory method to create a new instance
    public static FacebookConnectionPinDialog newInstance() {

        return new FacebookConnectionPinDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_fb_connection, container, false);

        ImageButton closeIb = (ImageButton) view.findViewById(R.id.ib_close);

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameCloseButton();

                // dismissAllowingStateLoss does not throw when the activity state has already been
                // saved.
                dismissAllowingStateLoss();
            }
        });

        Button facebookBt = (Button) view.findViewById(R.id.facebook_bt);

        facebookBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The true flag allows the login screen to be shown. The StatusCallback is called
                // as the session state changes, and only an opened session reaches the dismissal
                // below. A session that fails or closes, including one reported with an exception,
                // leaves the dialog showing.
                Session.openActiveSession(getActivity(), true, new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {

                        if (session.isOpened()) {

                            // Unlike the close button, this uses dismiss, which requires that the
                            // activity state has not yet been saved when the session opens. The
                            // dialog is dismissed before the inbox is started.
                            dismiss();

                            Intent intentInbox = new Intent(getActivity(), InboxActivity.class);
                            startActivity(intentInbox);

                        }
                    }
                });

            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Below API 11 the width is 95% of the screen in portrait or 80% in landscape; for
        // example, 480 px in portrait gives 456. The height wraps the content.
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

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
    }

}
