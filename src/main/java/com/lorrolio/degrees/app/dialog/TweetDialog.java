/*
 * Shows an editable tweet draft with an optional image preview and a live remaining-character
 * counter, and hands the edited text to the hosting ParentActivity for posting. The factory
 * methods store the text and an optional image URI in the fragment arguments, and onCreateView,
 * the text watcher and the tweet button all read them back from there. The budget is 140 counted
 * characters, or 118 when an image URI is present. The counter updates on each edit, and the tweet
 * button refuses to post while the remaining count is negative.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Typefaces;
import com.lorrolio.degrees.app.utils.Utils;

public class TweetDialog extends DialogFragment{
	/**
	 * Base character budget; 22 of it is held back whenever an image URI is attached.
	 */
	private static final int MAX_TWEET = 140;
	/**
	 * Kept as a field so the text watcher created inside onCreateView can update it on every edit.
	 */
	private TextView counter;

	public TweetDialog() {
		
	}
	
	/**
	 * A null or empty image URI is not stored, so later checks need only containsKey plus the
	 * length test.
	 */
	public static TweetDialog newInstance(String text, String uriImg) {
		TweetDialog fragment = new TweetDialog();
		Bundle args = new Bundle();
		args.putString("text", text);
		if(uriImg != null && uriImg.length() > 0) {
			args.putString("uriImg", uriImg);
		}
		fragment.setArguments(args);
		return fragment;
	}
	
	public static TweetDialog newInstance(String text) {
		return newInstance(text, null);
	}
	
	/**
	 * Uses the bundle as the arguments unchanged; it should carry the same "text" and optional
	 * "uriImg" keys the other factory writes.
	 */
	public static TweetDialog newInstance(Bundle bundle) {
		TweetDialog fragment = new TweetDialog();
		fragment.setArguments(bundle);
		return fragment;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {   
    	View view = inflater.inflate(R.layout.dialog_tweet, container, false);
    	final EditText tweetEditText = (EditText)view.findViewById(R.id.et_tweet);
    	counter = (TextView)view.findViewById(R.id.tv_counter);
    	ImageView tweetImageView = (ImageView)view.findViewById(R.id.iv_tweet);
    	
    	tweetEditText.setTypeface(Typefaces.get(getActivity(), "fonts/Bryant Bold.otf"));
    	
    	tweetEditText.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			// Recomputes the remaining count from the full, untrimmed text; e.g. with an image,
			// 120 counted characters gives 118 - 120 = -2, shown in red.
			@Override public void afterTextChanged(Editable s) {
				int counterTweet = 0;
				if(!getArguments().containsKey("uriImg") || getArguments().getString("uriImg").length() == 0) {
					counterTweet = MAX_TWEET - Utils.countCharacterForTwitter(s.toString());
				} else  {
					counterTweet = (MAX_TWEET-22) - Utils.countCharacterForTwitter(s.toString());
				}
				counter.setText(String.valueOf(counterTweet));
				if(counterTweet < 0) {
					counter.setTextColor(getResources().getColor(R.color.red_burning));
				} else {
					counter.setTextColor(getResources().getColor(R.color.text_grey_2));
				}
			}
		});
    	
    	// Set after the watcher is attached so the watcher fires and the counter shows the initial
    	// remaining count; the cursor then moves to the end of the text.
    	tweetEditText.setText(getArguments().getString("text"));
    	tweetEditText.setSelection(tweetEditText.getText().length());
    	
    	if(getArguments().containsKey("uriImg") && getArguments().getString("uriImg").length() != 0) {
    		MyLog.d("TWEET_DIALOG", getArguments().getString("uriImg"));
    		tweetImageView.setImageBitmap(Utils.getBitmap(getArguments().getString("uriImg")));
    	} else {
    		// Without an image the preview is hidden and the counter shrinks to fit its content.
    		tweetImageView.setVisibility(View.GONE);
    		counter.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    		counter.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    	}
    	
    	Button cancelButton = (Button)view.findViewById(R.id.bt_cancel);
    	cancelButton.setOnClickListener(new View.OnClickListener() {
    		@Override public void onClick(View v) {
    			SoundManager.getInstance().playIngameValidateButton2();
				dismissAllowingStateLoss();
			}
		});
    	Button tweetButton = (Button)view.findViewById(R.id.bt_tweet);
    	tweetButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				SoundManager.getInstance().playIngameValidateButton2();
				// Unless the host is a ParentActivity, the click only plays the sound and the
				// dialog stays open.
				if(getActivity() instanceof ParentActivity) {
					int counterTweet = 0;
					if(!getArguments().containsKey("uriImg") || getArguments().getString("uriImg").length() == 0) {
						// Counts the trimmed text, so leading or trailing whitespace that made the
						// live counter negative does not block posting here.
						counterTweet = MAX_TWEET - Utils.countCharacterForTwitter(tweetEditText.getText().toString().trim());
					} else  {
						counterTweet = (MAX_TWEET-22) - Utils.countCharacterForTwitter(tweetEditText.getText().toString().trim());
					}
					if(counterTweet < 0) {
						Toast.makeText(getActivity(), getString(R.string.toast_error_length_twitter), Toast.LENGTH_SHORT).show();
					} else {
						// The outgoing bundle reuses the "text" and "uriImg" keys, the same form
						// that newInstance(Bundle) accepts.
						Bundle bundle = new Bundle();
						bundle.putString("text", tweetEditText.getText().toString().trim());
						if(getArguments().containsKey("uriImg") && getArguments().getString("uriImg").length() != 0) {
							bundle.putString("uriImg", getArguments().getString("uriImg"));
						}
						((ParentActivity)getActivity()).shareOnTwitter(bundle);
						dismissAllowingStateLoss();
					}
				}
			}
		});
        return view;
    }
    
    @Override
	public void onStart() {
		super.onStart();
		// Below API 11 the window width is set by hand to 95% of the screen in portrait or 80% in
		// landscape; e.g. a 480 px portrait screen gives 456 px.
		if (Build.VERSION.SDK_INT < 11) {
			if(getDialog() != null) {
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			    int widthScreen = displaymetrics.widthPixels;
			    int widthDialog = 0;
			    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			    	widthDialog = (int)(widthScreen*0.95f);
			    } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			    	widthDialog = (int)(widthScreen*0.80f);
			    }
			    getDialog().getWindow().setLayout(widthDialog, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
	}
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background lets only the inflated layout show; a touch outside
        // cancels the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called in onCreate, before onCreateDialog builds the dialog, so the style and the
		// no-title setting take effect.
		setStyle(STYLE_NO_TITLE, R.style.GeneralDialog);
	}
}
