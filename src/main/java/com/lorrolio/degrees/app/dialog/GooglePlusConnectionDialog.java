/*
 * Asks whether to sign in to the game service, using the shared dialog_general layout with its
 * title hidden. Each button plays its own sound and closes the dialog with
 * dismissAllowingStateLoss. The host is only called when it is a MainActivity; under any other
 * activity, both buttons only close the dialog.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorrolio.degrees.app.MainActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.SoundManager;

/**
 * Asks the player to sign in to the game service before the achievements show. Signing in goes
 * through the home; cancelling forgets the achievements the click asked for.
 */
public class GooglePlusConnectionDialog extends DialogFragment {

    /**
     * Takes no arguments, so a recreated fragment needs nothing restored.
     */
    public static GooglePlusConnectionDialog newInstance() {
        return new GooglePlusConnectionDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_general, container, false);

        // Only the message is shown; it carries the whole question.
        view.findViewById(R.id.tv_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_message)).setText(getString(R.string.popup_game_service_lbl_connection));

        Button negativeBtn = (Button) view.findViewById(R.id.bt_negative);
        negativeBtn.setText(getString(R.string.common_btn_cancel));
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameCloseButton();
                // Clears the host's record of the sign-in click, so nothing waits on a sign-in
                // that will not come.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setSignInGameServiceClicked(false);
                }
                dismissAllowingStateLoss();
            }
        });

        Button positiveBtn = (Button) view.findViewById(R.id.bt_positive);
        positiveBtn.setText(getString(R.string.home_menu_lbl_signin_game_service));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                // The dialog closes before the host starts the connection.
                dismissAllowingStateLoss();
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).connectToGooglePlus();
                }
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window lets the layout's own background give the dialog its shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before onCreateDialog builds the dialog, so the no-title style and
        // GeneralDialog theme apply to it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
    }
}
