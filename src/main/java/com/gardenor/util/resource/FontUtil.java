/*
 * Requests downloadable fonts from the Google Play services font provider and applies them to text
 * views. getFont builds a FontRequest from a query string, such as the Roboto constants below, and
 * hands it to FontsContractCompat along with a handler from one lazily started background thread.
 * FontRequestTextView holds weak references to its views. It sets the retrieved typeface on those
 * still alive, then clears every reference on success or failure.
 */
package com.gardenor.util.resource;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.TextView;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import com.gardenor.util.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Font utilities
 */
public class FontUtil {
	/**
	 * Provider query strings for one family; weight runs from 100 (thin) to 700 (bold).
	 */
	public static final String ROBOTO_LIGHT = "name=Roboto&weight=300";
	public static final String ROBOTO_THIN = "name=Roboto&weight=100";
	public static final String ROBOTO_REGULAR = "name=Roboto&weight=400";
	public static final String ROBOTO_MEDIUM = "name=Roboto&weight=500";
	public static final String ROBOTO_BOLD = "name=Roboto&weight=700";

	/**
	 * Created on the first getFont call and reused afterwards, so one "fonts" thread serves all
	 * requests.
	 */
	private static Handler mHandler = null;

	public static void getFont(Context context, String fontFamily, FontsContractCompat.FontRequestCallback fontRequestCallback) {
		FontRequest request = new FontRequest(
				"com.google.android.gms.fonts",
				"com.google.android.gms",
				fontFamily,
				R.array.com_google_android_gms_fonts_certs);
		FontsContractCompat.requestFont(context, request, fontRequestCallback, getHandlerThreadHandler());
	}

	/**
	 * A FontRequestCallback that applies the retrieved typeface to N TextViews.
	 */
	public static class FontRequestTextView extends FontsContractCompat.FontRequestCallback {
		protected List<WeakReference<TextView>> mTextViewList;

		public FontRequestTextView(TextView ... textViewList) {
			super();
			if (mTextViewList == null) {
				mTextViewList = new ArrayList<>();
			}
			for (TextView textView: textViewList) {
				mTextViewList.add(new WeakReference<>(textView));
			}
		}

		public void clearRef() {
			for (WeakReference<TextView> weakReference : mTextViewList) {
				weakReference.clear();
			}
		}

		@Override
		public void onTypefaceRequestFailed(int reason) {
			clearRef();
		}

		@Override
		public void onTypefaceRetrieved(Typeface typeface) {
			for (WeakReference<TextView> weakReference : mTextViewList) {
				if (weakReference.get() != null) {
					weakReference.get().setTypeface(typeface);
				}
			}
			// After one delivery the references are dropped, so a callback kept elsewhere no
			// longer holds or updates these views.
			clearRef();
		}
	}

	private static Handler getHandlerThreadHandler() {
		if (mHandler == null) {
			HandlerThread handlerThread = new HandlerThread("fonts");
			handlerThread.start();
			mHandler = new Handler(handlerThread.getLooper());
		}
		return mHandler;
	}
}
