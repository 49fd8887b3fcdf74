/*
 * Shows an editable VK post message with an optional image preview and passes the edited message,
 * image URI and link to the hosting ParentActivity for sharing. The factory methods write
 * "message", "uriImg" and "urlLink" into the fragment arguments, dropping a null or empty image or
 * link. onCreateView and the share button read those arguments back. Unlike the tweet dialog there
 * is no length limit or counter; the message is only trimmed before it is passed on.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.utils.Typefaces;
import com.lorrolio.degrees.app.utils.Utils;

public class VkDialog extends DialogFragment{
	
	public VkDialog() {
		
	}
	
	/**
	 * urlLink is never shown in the dialog; it is only carried through to the share bundle.
	 */
	public static VkDialog newInstance(String message, String uriImg, String urlLink) {
		VkDialog fragment = new VkDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		if(uriImg != null && uriImg.length() > 0) {
			args.putString("uriImg", uriImg);
		}
		if(urlLink != null && urlLink.length() > 0) {
			args.putString("urlLink", urlLink);
		}
		fragment.setArguments(args);
		return fragment;
	}
	
	public static VkDialog newInstance(String text) {
		return newInstance(text, null, null);
	}
	
	/**
	 * Arguments are used as given, so they should use the same keys as the three-argument factory.
	 */
	public static VkDialog newInstance(Bundle bundle) {
		VkDialog fragment = new VkDialog();
		fragment.setArguments(bundle);
		return fragment;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {   
    	View view = inflater.inflate(R.layout.dialog_vk, container, false);
    	final EditText vkEditText = (EditText)view.findViewById(R.id.et_vk);
    	ImageView vkImageView = (ImageView)view.findViewById(R.id.iv_vk);
    	
    	vkEditText.setTypeface(Typefaces.get(getActivity(), "fonts/Bryant Bold.otf"));
    	
    	vkEditText.setText(getArguments().getString("message"));
    	// Moves the cursor to the end of the prefilled message so typing appends to it.
    	vkEditText.setSelection(vkEditText.getText().length());
    	
    	// The length check also covers a bundle from newInstance(Bundle) that holds an empty URI.
    	if(getArguments().containsKey("uriImg") && getArguments().getString("uriImg").length() != 0) {
    		vkImageView.setImageBitmap(Utils.getBitmap(getArguments().getString("uriImg")));
    	} else {
    		vkImageView.setVisibility(View.GONE);
    	}
    	
    	Button cancelButton = (Button)view.findViewById(R.id.bt_cancel);
    	cancelButton.setOnClickListener(new View.OnClickListener() {
    		@Override public void onClick(View v) {
    			SoundManager.getInstance().playIngameValidateButton2();
				dismissAllowingStateLoss();
			}
		});
    	Button vkButton = (Button)view.findViewById(R.id.bt_vk);
    	vkButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				SoundManager.getInstance().playIngameValidateButton2();
				// The share bundle reuses the argument keys and copies the image and link only
				// when present and non-empty; with a host that is not a ParentActivity, the click
				// only plays the sound.
				if(getActivity() instanceof ParentActivity) {
					Bundle bundle = new Bundle();
					bundle.putString("message", vkEditText.getText().toString().trim());
					if(getArguments().containsKey("uriImg") && getArguments().getString("uriImg").length() != 0) {
						bundle.putString("uriImg", getArguments().getString("uriImg"));
					}
					if(getArguments().containsKey("urlLink") && getArguments().getString("urlLink").length() != 0) {
						bundle.putString("urlLink", getArguments().getString("urlLink"));
					}
					((ParentActivity)getActivity()).shareOnVk(bundle);
					dismissAllowingStateLoss();
				}
			}
		});
        return view;
    }
    
    @Override
	public void onStart() {
		super.onStart();
		// Below API 11 the width is set by hand to 95% of the screen width in portrait or 80% in
		// landscape; e.g. an 800 px landscape screen gives 640 px.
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
        // A transparent background leaves only the inflated layout visible, and a touch outside
        // cancels the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set here, before onCreateDialog creates the dialog.
		setStyle(STYLE_NO_TITLE, R.style.GeneralDialog);
	}
}
