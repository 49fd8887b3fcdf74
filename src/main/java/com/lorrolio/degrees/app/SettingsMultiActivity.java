/*
 * Account settings screen for the signed-in Parse user: edit username, email and password, or log
 * out. onCreate finishes at once when there is no current user; otherwise it reattaches the logout
 * dialog callback and fills the fields. saveOnClick validates the input, writes it onto the
 * current ParseUser and saves in the background, restoring the old username and email if the save
 * fails. Logging out clears the Parse session, local matches, players and game data, and cached
 * stats preferences, then returns RESULT_FINISH_ACTIVITY to the caller.
 */
package com.lorrolio.degrees.app;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.dialog.GeneralDialog;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.utils.Typefaces;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Map;

public class SettingsMultiActivity extends InappActivity {

	/**
	 * Result codes for the caller: 200 after a successful save, 201 after logout.
	 */
	public final static int RESULT_DISPLAY_TOAST = 200;
	public final static int RESULT_FINISH_ACTIVITY = 201;

	public static final String TAG_LOGOUT_DIALOG = "logout_dialog";

	private EditText pseudoEt;
	private EditText mailEt;
	private EditText newPasswordEt;
	private EditText newPasswordConfEt;

	private GeneralDialog logoutDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (ParseUser.getCurrentUser() == null) {
			// With no signed-in user the layout is never set and the screen closes.
			finish();
		} else {
			// A logout dialog restored after recreation has lost its callback: reattach it.
			logoutDialog = (GeneralDialog) getSupportFragmentManager().findFragmentByTag(TAG_LOGOUT_DIALOG);
			setLogoutCallback();

			initUI();

			initAdBanners();
		}
	}

	private void initUI() {
		setContentView(R.layout.activity_settings_multi);

		pseudoEt = (EditText) findViewById(R.id.pseudo_et);
		mailEt = (EditText) findViewById(R.id.mail_et);
		newPasswordEt = (EditText) findViewById(R.id.new_password_et);
		newPasswordConfEt = (EditText) findViewById(R.id.new_password_conf_et);

		pseudoEt.setTypeface(Typefaces.get(this,
				"fonts/Bryant Bold.otf"));
		mailEt.setTypeface(Typefaces.get(this,
				"fonts/Bryant Bold.otf"));
		newPasswordEt.setTypeface(Typefaces.get(this,
				"fonts/Bryant Bold.otf"));
		newPasswordConfEt.setTypeface(Typefaces.get(this,
				"fonts/Bryant Bold.otf"));

		// Fields start with the user's current username and email.
		pseudoEt.setText(ParseUser.getCurrentUser().getUsername());
		mailEt.setText(ParseUser.getCurrentUser().getEmail());

		// Keeps the keyboard closed when the screen opens.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public void logoutOnClick(View v) {
		SoundManager.getInstance().playIngameMenuButton();

		// Built with a null callback; setLogoutCallback attaches one, the same path used after
		// recreation.
		logoutDialog = GeneralDialog.newInstance("", getString(
				R.string.multi_logout_popup_format,
				ParseUser.getCurrentUser().getUsername()),
				getString(R.string.common_btn_no),
				getString(R.string.common_btn_yes),
				true,
				true,
                null
               );
		setLogoutCallback();
		logoutDialog.show(getSupportFragmentManager(), TAG_LOGOUT_DIALOG);
	}

	/**
	 * Save the account changes on click
	 */
	public void saveOnClick(View v) {

		// Hide the keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pseudoEt.getWindowToken(), 0);

		final String pseudo = pseudoEt.getText().toString();
		final String mail = mailEt.getText().toString();
		String password = newPasswordEt.getText().toString();
		String passwordConf = newPasswordConfEt.getText().toString();

		final String oldPseudo = ParseUser.getCurrentUser().getUsername();
		final String oldEmail = ParseUser.getCurrentUser().getEmail();

		// Manage pseudo validation:
		// - not empty
		// - max 20 characters
		if (TextUtils.isEmpty(pseudo)
				|| pseudo.length() > 20) {
			showCustomCroutonError(getString(
					R.string.settings_username_error_format,
					1, 20));
		} else {
			ParseUser.getCurrentUser().setUsername(
					pseudo.toLowerCase().trim());

			// An empty email field leaves the stored email unchanged.
			if (!TextUtils.isEmpty(mail)) {
				ParseUser.getCurrentUser().setEmail(mail.toLowerCase().trim());
			}

			// The password changes only when both fields are filled and equal. Both empty leaves
			// it unchanged and the save goes ahead; one empty or a mismatch shows an error and
			// returns before any save.
			if (!TextUtils.isEmpty(password)
					&& !TextUtils.isEmpty(passwordConf)
					&& password.equals(passwordConf)) {
				ParseUser.getCurrentUser().setPassword(password);
			} else if ((!TextUtils.isEmpty(password) && TextUtils
					.isEmpty(passwordConf))
					|| (TextUtils.isEmpty(password) &&
                            !TextUtils
                                    .isEmpty(passwordConf))
                            || (
                            !TextUtils.isEmpty(password)
                                    &&
                                    !TextUtils.isEmpty(passwordConf) &&
                                    !password
                                            .equals(passwordConf)
                    )) {
				showCustomCroutonError(getString(R.string.settings_password_error));
				return;
			}

			showWaitingDialog(getString(R.string.settings_changes_loading_lbl));

			// The callback dismisses the waiting dialog first, then finishes with
			// RESULT_DISPLAY_TOAST on success or hands the error to errorWsManager.
			ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {

					dismissWaitingDialog();

					if (e == null) {
						setResult(RESULT_DISPLAY_TOAST);
						finish();
					} else {
						// In case of exception: rollback
						ParseUser.getCurrentUser().setUsername(oldPseudo);
						ParseUser.getCurrentUser().setEmail(oldEmail);

						// Manage web service error
						errorWsManager(e);
					}
				}
			});
		}
	}

	/**
	 * Does nothing when no logout dialog exists; yes logs out and no dismisses the dialog.
	 */
	public void setLogoutCallback() {

		if (logoutDialog != null) {

			GeneralDialog.ButtonDialogCallback callback = new GeneralDialog.ButtonDialogCallback() {

				@Override
				public void positiveButtonOnClick(String tag) {
					logout();
				}

				@Override
				public void negativeButtonOnClick(String tag) {
					logoutDialog.dismissAllowingStateLoss();
				}
			};

			logoutDialog.setButtonDialogCallback(callback);
		}
	}

	/**
	 * Logout the current user
	 */
	private void logout() {
        // The Parse session ends first, then local data is deleted through the provider URIs with
        // the matchRemove, playerRemove and gameDataRemove suffixes.
        ParseUser.logOut();

		// Delete the saved matches
		getContentResolver().delete(
				Uri.parse(GameProvider.CONTENT_URI
						+ "/matchRemove"), null,
				null);

		// Delete the saved players
		getContentResolver().delete(
				Uri.parse(GameProvider.CONTENT_URI
						+ "/playerRemove"), null,
				null);

		// Delete the saved game data
		getContentResolver().delete(
				Uri.parse(GameProvider.CONTENT_URI
						+ "/gameDataRemove"),
				null, null);

		
		// Delete cached stats data
        Map<String, ?> keys = NFDApp.prefsDefault.getAll();
        // Matching keys are collected before removal so the map returned by getAll is not changed
        // while it is iterated; e.g. "cache_stats_r_5" matches the prefix.
        ArrayList<String> listKeyToRemove = new ArrayList<String>();
        for(Map.Entry<String, ?> entry : keys.entrySet()){
            if (entry.getKey().startsWith("cache_stats_r_")) {
	        	listKeyToRemove.add(entry.getKey());
            }
        }

        for (String keyToRemove : listKeyToRemove) {
        	NFDApp.editorDefault.remove(keyToRemove);
		}
        // One commit applies all removals together.
        NFDApp.editorDefault.commit();
		
		// Tells the caller to close as well, since the account is gone.
		setResult(RESULT_FINISH_ACTIVITY);
		finish();
	}
}
