/*
 * Tells the player how many challenges are in progress, with one button that closes the popup and,
 * when the host is a ParentActivity, opens its premium store view with an empty argument and plays
 * a menu sound.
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

import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.SoundManager;

public class LimitChallengeDialog extends DialogFragment {

	public static LimitChallengeDialog newInstance(int nbChallengeInProgress) {
		LimitChallengeDialog limitChallengeDialog = new LimitChallengeDialog();

        // Supply the number of challenges as an argument.
        Bundle args = new Bundle();
        // Read back from this key in onCreateView and shown as plain text.
        args.putInt("nbChallengeInProgress", nbChallengeInProgress);
        limitChallengeDialog.setArguments(args);

        return limitChallengeDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_limit_defis, container, false);
        
        TextView nbChallengeTv = (TextView) view.findViewById(R.id.nb_challenge_tv);
        nbChallengeTv.setText(String.valueOf(getArguments().getInt("nbChallengeInProgress")));
        
        Button premiumBt = (Button) view.findViewById(R.id.bt_ok);
        premiumBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then uses getActivity; store view and sound are both skipped
				// for any other host.
				dismissAllowingStateLoss();
				if (getActivity() instanceof ParentActivity) {
					((ParentActivity) getActivity()).showStorePremiumView("");
					SoundManager.getInstance().playIngameMenuButton();
				}
			}
		});
        
        return view;
    }

    @Override
	public void onStart() {
		super.onStart();

		// Only below API 11 is the width set by hand: 95% of the screen width in portrait, 80% in
		// landscape, so a 480 px portrait screen gives 456 px; any other orientation leaves
		// dialogWidth at 0.
		if (Build.VERSION.SDK_INT < 11) {
			
			if (getDialog() != null) {
		        DisplayMetrics displaymetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);  
		        int widthScreen = displaymetrics.widthPixels;
		        int dialogWidth = 0;
		        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			        dialogWidth = (int) (widthScreen*0.95f);
				} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)	{
					dialogWidth = (int) (widthScreen*0.8f);
				}

		        getDialog().getWindow().setLayout(dialogWidth, LayoutParams.WRAP_CONTENT);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Outside touches do not cancel, and the transparent window background leaves only the
		// layout's own background visible.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// newInstance puts no "tag" key into the arguments, so with those arguments alone
			// GeneralDialog is used; PremiumRightDialog applies only to a "tag" other than
			// "dialog_incentive_stats".
			if (getArguments() != null && getArguments().containsKey("tag") && !getArguments().getString("tag").equalsIgnoreCase("dialog_incentive_stats")) {
					setStyle(STYLE_NO_TITLE, R.style.PremiumRightDialog);
			} else {
				setStyle(STYLE_NO_TITLE, R.style.GeneralDialog);
			}
	}
}
