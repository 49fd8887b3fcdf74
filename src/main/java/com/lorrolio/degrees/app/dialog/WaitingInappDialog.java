/*
 * Shows an indeterminate progress dialog with an empty title and the message given to newInstance,
 * which is kept in the fragment arguments so it is still there when the dialog is rebuilt.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class WaitingInappDialog extends DialogFragment{

	public WaitingInappDialog() {
	}
	
	public static WaitingInappDialog newInstance(String msgStr) {
		WaitingInappDialog fragment = new WaitingInappDialog();
		Bundle args = new Bundle();
		args.putString("message", msgStr);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle("");
		dialog.setMessage(getArguments().getString("message"));
		// Indeterminate, so it signals ongoing work without a progress value.
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
        return dialog;
	}

}
