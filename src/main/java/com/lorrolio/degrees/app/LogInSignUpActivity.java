/*
 * Lets the player log in, create an account, or pick a username after Facebook sign-in, chosen by
 * two boolean extras. validateOnClick lowercases and trims the username. In Facebook mode it saves
 * the username on the current Parse user, in log-in mode it logs in with username and password,
 * and otherwise it signs up a new user of at most MAX_SIZE_PSEUDO characters. Each success links
 * the user to the installation and replaces this screen with the multiplayer home, and failures go
 * to errorWsManager. In Facebook mode the password field and back button are hidden and the back
 * key is ignored.
 */
package com.lorrolio.degrees.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrolio.degrees.app.dialog.GeneralDialog;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Typefaces;
import com.lorrolio.degrees.app.utils.Utils;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

public class LogInSignUpActivity extends ParentActivity implements GeneralDialog.ButtonDialogCallback {
    protected static final String TAG = "LogInSignUpActivity";

    public static final String TAG_ERROR_DIALOG = "error_dialog";

    public static final String ARG_IS_LOG_IN = "login_tag";
    public static final String ARG_IS_FACEBOOK = "facebook_tag";

    public static final int MAX_SIZE_PSEUDO = 20;

    /**
     * Both stay false when the intent has no extras, which selects sign-up mode.
     */
    private boolean isLogIn = false;
    private boolean isFacebook = false;

    private EditText pseudoET;
    private EditText passwordET;

    private GeneralDialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);

        if (getIntent().getExtras() != null) {
            isLogIn = getIntent().getBooleanExtra(ARG_IS_LOG_IN, false);
            isFacebook = getIntent().getBooleanExtra(ARG_IS_FACEBOOK, false);
        }

        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After recreation the dialog fragment is found again by its tag, and its button callback
        // is reset so it points at this instance.
        errorDialog = (GeneralDialog) getSupportFragmentManager().findFragmentByTag(TAG_ERROR_DIALOG);
        if (errorDialog != null) {
            errorDialog.setButtonDialogCallback(LogInSignUpActivity.this);
        }
    }

    private void initUI() {
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        if (isLogIn) {
            titleTv.setText(getString(R.string.connection_title_connection_lbl));
        } else {
            titleTv.setText(getString(R.string.connection_title_create_pseudo_lbl));
        }

        View backIb = findViewById(R.id.ib_back);
        if (isFacebook) {
            backIb.setVisibility(View.GONE);
        }

        pseudoET = (EditText)findViewById(R.id.pseudo_et);
        passwordET = (EditText)findViewById(R.id.password_et);

        pseudoET.setTypeface(Typefaces.get(LogInSignUpActivity.this, "fonts/Bryant Bold.otf"));
        passwordET.setTypeface(Typefaces.get(LogInSignUpActivity.this, "fonts/Bryant Bold.otf"));

        // In the normal form Next moves from username to password, and Done on the password
        // submits; returning false lets the default editor action run as well.
        pseudoET.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        passwordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateOnClick(v);
                }
                return false;
            }
        });

        // With no password field in Facebook mode, Done on the username field submits instead.
        if (isFacebook) {
            passwordET.setVisibility(View.GONE);
            pseudoET.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            pseudoET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        validateOnClick(v);
                    }
                    return false;
                }
            });
        }
    }

    public void validateOnClick(View v) {
        // The waiting dialog is shown first, so every branch below dismisses it, either at once or
        // in its callback.
        showWaitingDialog();

        MyLog.d(TAG, "validateOnClick");

        String pseudo = pseudoET.getText().toString();
        String password = passwordET.getText().toString();
        // Lowercased, then trimmed, so "  Bob " becomes "bob" and an all-blank entry becomes empty
        // and fails the checks below.
        if (!TextUtils.isEmpty(pseudo)) {
            pseudo = pseudo.toLowerCase().trim();
        }

        // Being offline only shows a warning; the request is still attempted.
        if (!Utils.isOnline()) {
            showCustomCroutonError(getString(R.string.common_connection_unavailable));
        }

        if (isFacebook) {
            if (TextUtils.isEmpty(pseudo)) {
                dismissWaitingDialog();
                displayErrorDialog(getString(R.string.connection_error_field_empty));
            } else {

                final ParseUser user = ParseUser.getCurrentUser();
                user.setUsername(pseudo);
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        dismissWaitingDialog();
                        if (e == null) {
                            saveLinkUserToInstallation(user);
                            goToHomeMulti();

                        } else {
                            errorWsManager(e);
                        }
                    }
                });
            }

        } else if (!TextUtils.isEmpty(pseudo) && !TextUtils.isEmpty(password)) {

            if (isLogIn) {

                ParseUser.logInInBackground(pseudo, password, new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        dismissWaitingDialog();
                        if (user != null) {
                            saveLinkUserToInstallation(user);
                            // Only the log-in path requests the rank before leaving.
                            requestRank();
                            goToHomeMulti();

                        } else {
                            errorWsManager(e);
                        }
                    }
                });

            } else {
                // The length is checked after trimming and only when signing up; the message is
                // formatted with 1 and MAX_SIZE_PSEUDO as its range.
                if (pseudo.length() > MAX_SIZE_PSEUDO) {
                    showCustomCroutonError(getString(R.string.settings_username_error_format, 1, MAX_SIZE_PSEUDO));
                    dismissWaitingDialog();
                } else {

                    final ParseUser user = new ParseUser();
                    user.setUsername(pseudo);
                    user.setPassword(password);
                    user.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(ParseException e) {
                            dismissWaitingDialog();
                            if (e == null) {
                                saveLinkUserToInstallation(user);
                                goToHomeMulti();

                            } else {
                                errorWsManager(e);
                            }
                        }
                    });
                }
            }

        } else {
            dismissWaitingDialog();
            displayErrorDialog(getString(R.string.connection_error_field_empty));
        }
    }

    private void goToHomeMulti() {
        // finish runs before the new screen starts, so this screen does not remain on the back
        // stack.
        finish();
        Intent intentHomeMulti = new Intent(LogInSignUpActivity.this, HomeMultiActivity.class);
        startActivity(intentHomeMulti);
    }

    private void displayErrorDialog(String msg) {
        // Tagged TAG_ERROR_DIALOG so onResume can find it after recreation, with OK as its button
        // label; positiveButtonOnClick dismisses it.
        errorDialog = GeneralDialog.newInstance("", msg, "", getString(R.string.common_ok), false, true, LogInSignUpActivity.this);
        errorDialog.show(getSupportFragmentManager(), TAG_ERROR_DIALOG);
    }

    @Override
    public String getTagActivity() {
        return TAG;
    }

    @Override
    public void negativeButtonOnClick(String tag) {
    }

    @Override
    public void positiveButtonOnClick(String tag) {
        if (errorDialog != null) {
            // dismissAllowingStateLoss avoids an exception if the click lands after state has been
            // saved.
            errorDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // In Facebook mode back is ignored, so the player must choose a username to leave.
        if (!isFacebook) {
            super.onBackPressed();
        }
    }
}
