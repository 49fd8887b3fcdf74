package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.IncentiveGameManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.game.Pin;

/**
 * Pin marker with an optional degrees label. The label is rotated separately from the image, so it
 * follows the pin's tip while staying upright.
 */
public class PinView extends FrameLayout {

	private static final String TAG = "PinView";

	private Pin mPin;
	private boolean isNeutralPin;

	private boolean showTemperature;

	private TextViewBoldFont degreesTv;

	private ImageView pinIv;

	public PinView(Context context, Pin pin, boolean isNeutralPin) {
		super(context);
		init(context, pin, isNeutralPin, false);
	}
	
	public PinView(Context context, Pin pin, boolean isNeutralPin, boolean showTemperature) {
		super(context);
		init(context, pin, isNeutralPin, showTemperature);
	}

	public PinView(Context context, AttributeSet attrs, Pin pin) {
		super(context, attrs);
		init(context, pin, false, false);
	}

	public PinView(Context context, AttributeSet attrs, int defStyle, Pin pin) {
		super(context, attrs, defStyle);
		init(context, pin, false, false);
	}

	/**
	 * refresh() also runs this after removeAllViews(), so it builds everything from mPin and the
	 * two flags.
	 */
	private void init(Context context, Pin pin, boolean isNeutralPin, boolean showTemperature) {

		mPin = pin;
		this.isNeutralPin = isNeutralPin;
		this.showTemperature = showTemperature;

		// The pin image
		pinIv = new ImageView(context);

		// Degrees textView (bold font)
		degreesTv = new TextViewBoldFont(context);
		degreesTv.setText(context.getString(R.string.common_lbl_degrees, mPin.getDegrees()));
		degreesTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_1));
		degreesTv.setGravity(Gravity.CENTER);
		degreesTv.setTextColor(getResources().getColor(R.color.text_on_color));

		/** Pin color **/

		// If it's a dice suggestion pin, the color is green
		if (pin.isDiceSuggestion()) {
			pinIv.setImageResource(R.drawable.ic_pin_vert);
		}
		// If it's a neutral pin, the color is rose
		else if (isNeutralPin) {
			pinIv.setImageResource(R.drawable.ic_pin_rose);
		}
		else {
			// A dice suggestion takes precedence over neutral. Otherwise the level must be 1 to 5:
			// levels 4 and 5 share the red image, and any other value throws.
			switch (pin.getDegreesLevel()) {
			case 1:
				pinIv.setImageResource(R.drawable.ic_pin_bleu);
				break;
			case 2:
				pinIv.setImageResource(R.drawable.ic_pin_jaune);
				break;
			case 3:
				pinIv.setImageResource(R.drawable.ic_pin_orange);
				break;
			case 4:
				pinIv.setImageResource(R.drawable.ic_pin_rouge);
				break;
			case 5:
				pinIv.setImageResource(R.drawable.ic_pin_rouge);
				break;
			default:
				throw new UnsupportedOperationException("Degrees level unknown");
			}
		}

		/** Margins for the textview **/
		FrameLayout.LayoutParams lpDegrees = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Adjust top margins to center the textview in the circle
		lpDegrees.setMargins(0, (int) (pinIv.getDrawable().getIntrinsicHeight() * 0.265f), 0, 0);
		// With the 0.265 top margin, a 100 px tall pin image puts the label's top 26 px down.
		lpDegrees.gravity = Gravity.CENTER_HORIZONTAL;
		degreesTv.setLayoutParams(lpDegrees);

		/** Margins for the pin image **/
		FrameLayout.LayoutParams lpPin = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpPin.gravity = Gravity.CENTER_HORIZONTAL;
		pinIv.setLayoutParams(lpPin);

		// Add the views
		addView(pinIv);
		// The label is added only for premium players, when showTemperature is set, or during the
		// incentive trial (tried but not done). It is never added on dice suggestion or neutral
		// pins.
		if ((PlayerManager.isPremium() || showTemperature || (!IncentiveGameManager.incentiveDegreesAlreadyTryDone() && IncentiveGameManager.incentiveDegreesAlreadyTry()))
				&& !pin.isDiceSuggestion() && !isNeutralPin) {
			addView(degreesTv);
		}

	}

	public boolean isPinDiceSuggestion() {
		return mPin.isDiceSuggestion();
	}
	
	/**
	 * The default duration is 300 ms.
	 */
	public void startPinRotationAnimation(boolean doAlphaAnim) {
		this.startPinRotationAnimation(300, doAlphaAnim);
	}

	public void startPinRotationAnimation(int durationAnim, final boolean doAlPhaAnim) {
		// Runs once per pin. The flag is set as soon as the animation starts, so repeated calls do
		// nothing until refresh() clears it. An angle of 0 skips both the pin and label
		// animations.
		if (!mPin.isRotationDone() && mPin.getRotationAngle() != 0) {
			// The pin's rotation
			final RotateAnimation rotateAnimation = new RotateAnimation(0, mPin.getRotationAngle(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
			// Pivot (0.5, 1) is the bottom centre of the image, so the pin swings around its tip.
			rotateAnimation.setInterpolator(new DecelerateInterpolator());
			rotateAnimation.setDuration(durationAnim);
			// View animations do not move the view itself, so fillAfter keeps the final angle on
			// screen.
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// Pulsing pins at the end
					if (PinView.this.getParent() instanceof GameView) {
						// If we want to animate pins, before start the pulsing animation
						if(doAlPhaAnim){
							((GameView) getParent()).startAnimAlphaPins();
						}
					}
				}
			});
			pinIv.startAnimation(rotateAnimation);
			mPin.setRotationDone(true);

			// The degrees rotation, in opposite sense
			startDegreesRotationAnimation(durationAnim);
		}
	}

	public void startDegreesRotationAnimation(final int duration) {
		// Runs for premium players or during the incentive trial, and never for dice suggestions.
		if ((PlayerManager.isPremium() || (!IncentiveGameManager.incentiveDegreesAlreadyTryDone() && IncentiveGameManager.incentiveDegreesAlreadyTry())) && !mPin.isDiceSuggestion()) {
			final AnimationSet animationSet = new AnimationSet(true);
			animationSet.setDuration(duration);
			animationSet.setFillAfter(true);

			// The degrees are rotated in opposite sense of it's pin
			final RotateAnimation rotateAnimationRotation = new RotateAnimation(0, -mPin.getRotationAngle(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			
			// The degrees need to get closer to the center of the border of the pin
			float fromYPosition = (pinIv.getDrawable().getIntrinsicHeight() - pinIv.getDrawable().getIntrinsicHeight() * .265f) / (degreesTv.getBottom() - degreesTv.getTop());
			
			// fromYPosition is 0.735 of the pin height, measured in label heights. With a 100 px
			// pin and a 20 px label, 73.5 / 20 = 3.675, so the pivot sits 73.5 px below the label
			// top: 26.5 + 73.5 = 100 px, the pin's tip. Together with the opposite rotation about
			// its own centre, the label circles the tip with the pin and stays upright. The label
			// height comes from layout, so it holds only once the label has been laid out.
			final RotateAnimation rotateAnimationFromYPosition = new RotateAnimation(0, mPin.getRotationAngle(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, fromYPosition);
			
			// We need to use two animations because we can't have two diferent pivots for the same animation
			animationSet.addAnimation(rotateAnimationRotation);
			animationSet.addAnimation(rotateAnimationFromYPosition);

			// Before API 11, the label first fades out over 100 ms (0 ms when duration is 0), and
			// the fade's end listener starts the rotation.
			if (Build.VERSION.SDK_INT >= 11) {
				// If our version is at least Honeycomb, start the rotation directly
				degreesTv.startAnimation(animationSet);
			}
			else {
				// On older APIs, fade the view out first, then start the rotation
				final AlphaAnimation animAlpha = new AlphaAnimation(1f, 0f);
				animAlpha.setInterpolator(new AccelerateInterpolator());
				animAlpha.setFillAfter(true);
				if (duration == 0) {
					animAlpha.setDuration(duration);
				}
				else {
					animAlpha.setDuration(100);
				}

				animAlpha.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						degreesTv.startAnimation(animationSet);
					}
				});
				degreesTv.startAnimation(animAlpha);
			}
		}
	}

	/**
	 * Loop: after 1 s, rotateAnim starts. Its end starts animationSet, whose end starts rotateAnim
	 * again, so the cycle repeats until the image's animation is cleared or replaced. One cycle is
	 * a 1.5 s fade to half opacity, 1.5 s back, then alphaAnim2 holding full opacity from 3 s to 6
	 * s.
	 */
	public void startAnimAlphaPins() {
		if(!NFDApp.prefsDefault.getBoolean("animation_disable_prefs", false)) {
			// Zero-length rotations with equal from and to angles hold the pin's tilt. Each
			// startAnimation replaces the previous animation on the image, which would otherwise
			// drop the rotation.
			RotateAnimation rotateAnim = new RotateAnimation(mPin.getRotationAngle(), mPin.getRotationAngle(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
			rotateAnim.setFillAfter(true);
			rotateAnim.setFillBefore(true);
			rotateAnim.setDuration(0);

			RotateAnimation rotateAnim2 = new RotateAnimation(mPin.getRotationAngle(), mPin.getRotationAngle(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
			rotateAnim2.setFillAfter(true);
			rotateAnim2.setFillBefore(true);
			rotateAnim2.setDuration(0);

			AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.5f);
			alphaAnim.setStartOffset(1);
			alphaAnim.setDuration(1500);
			alphaAnim.setRepeatCount(1);
			alphaAnim.setRepeatMode(AlphaAnimation.REVERSE);

			AlphaAnimation alphaAnim2 = new AlphaAnimation(1.0f, 1.0f);
			alphaAnim2.setStartOffset(3000);
			alphaAnim2.setDuration(3000);

			final AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(rotateAnim2);
			animationSet.addAnimation(alphaAnim);
			animationSet.addAnimation(alphaAnim2);
			animationSet.setFillAfter(true);
			animationSet.setFillBefore(true);

			animationSet.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					pinIv.startAnimation(rotateAnim);
				}
			});
			rotateAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					pinIv.startAnimation(animationSet);
				}
			});

			// getHandler() is non-null only while the view is attached to a window.
			getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					pinIv.startAnimation(rotateAnim);
				}
			}, 1000);
		}
		else {

			// We end the pins animation by applying a very brief animations
			AnimationSet animationSet = new AnimationSet(true);
			// With animations disabled, zero-duration animations put the pin and label straight
			// into their final pose. The pin is tilted at full opacity, and the label sits where
			// the rotation animation ends.
			animationSet.setDuration(0);
			animationSet.setFillAfter(true);

			// The pins keep their rotation
			RotateAnimation rotateAnimation = new RotateAnimation(mPin.getRotationAngle(), mPin.getRotationAngle(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setFillBefore(true);
			rotateAnimation.setDuration(0);

			// The pins are back to normal
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
			alphaAnimation.setDuration(0);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setFillBefore(true);

			animationSet.addAnimation(rotateAnimation);
			animationSet.addAnimation(alphaAnimation);
			pinIv.startAnimation(animationSet);

			// The end of the degrees animation
			animationSet = new AnimationSet(true);
			animationSet.setDuration(0);
			animationSet.setFillAfter(true);
			animationSet.setFillBefore(true);

			// The degrees are set back to a rotation of 0 degrees
			final RotateAnimation rotateAnimationRotation = new RotateAnimation(-mPin.getRotationAngle(), -mPin.getRotationAngle(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			// The degrees need to get closer to the center of the border of the pin
			float fromYPosition = (pinIv.getDrawable().getIntrinsicHeight() - pinIv.getDrawable().getIntrinsicHeight() * .265f) / (degreesTv.getBottom() - degreesTv.getTop());
			final RotateAnimation rotateAnimationFromYPosition = new RotateAnimation(mPin.getRotationAngle(), mPin.getRotationAngle(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, fromYPosition);

			// We need to use two animations because we can't have two diferent pivots for the same animation
			animationSet.addAnimation(rotateAnimationRotation);
			animationSet.addAnimation(rotateAnimationFromYPosition);
			degreesTv.startAnimation(animationSet);
		}

	}

	/**
	 * Holds the pin at its angle and at half opacity. The label is repositioned here only when
	 * animations are disabled.
	 */
	public void setHalfAlphaPins() {
		RotateAnimation rotateAnimation = new RotateAnimation(mPin.getRotationAngle(), mPin.getRotationAngle(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setFillBefore(true);
		rotateAnimation.setDuration(0);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0.5f);
		alphaAnimation.setDuration(0);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillBefore(true);

		final AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(rotateAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setFillAfter(true);
		animationSet.setFillBefore(true);

		animationSet.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		pinIv.startAnimation(animationSet);


		// If animations are disabled, place the degrees on the pin directly
		if (NFDApp.prefsDefault.getBoolean("animation_disable_prefs", false)) {
			AnimationSet animationSet2 = new AnimationSet(true);
			animationSet2.setDuration(0);
			animationSet2.setFillAfter(true);
			animationSet2.setFillBefore(true);
			// The degrees are set back to a rotation of 0 degrees
			final RotateAnimation rotateAnimationRotation = new RotateAnimation(-mPin.getRotationAngle(), -mPin.getRotationAngle(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			// The degrees need to get closer to the center of the border of the pin
			float fromYPosition = (pinIv.getDrawable().getIntrinsicHeight() - pinIv.getDrawable().getIntrinsicHeight() * .265f) / (degreesTv.getBottom() - degreesTv.getTop());
			final RotateAnimation rotateAnimationFromYPosition = new RotateAnimation(mPin.getRotationAngle(), mPin.getRotationAngle(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, fromYPosition);

			// We need to use two animations because we can't have two diferent pivots for the same animation
			animationSet2.addAnimation(rotateAnimationRotation);
			animationSet2.addAnimation(rotateAnimationFromYPosition);
			degreesTv.startAnimation(animationSet2);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Ignores the measure specs. The view is a square twice the larger side of the pin image,
		// e.g. a 40 x 60 image gives 120 x 120.
		setMeasuredDimension((int) (Math.max(pinIv.getDrawable().getIntrinsicWidth(), pinIv.getDrawable().getIntrinsicHeight()) * 2), (int) (Math.max(pinIv.getDrawable().getIntrinsicWidth(),
				pinIv.getDrawable().getIntrinsicHeight()) * 2));
	}

	/**
	 * Rebuilds the children and replays the rotation with duration 0, so the pin and label jump to
	 * their final angle. Resetting the rotation flag after init is what lets
	 * startPinRotationAnimation run again. The delayed post needs the view attached.
	 */
	public void refresh(final boolean doAlPhaAnim) {
		// Clear the animations from the views
		degreesTv.clearAnimation();
		pinIv.clearAnimation();
		// Remove the views, we want to rebuild it
		removeAllViews();
		init(getContext(), mPin, isNeutralPin, showTemperature);
		mPin.setRotationDone(false);
		invalidate();
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startPinRotationAnimation(0, doAlPhaAnim);
			}
		}, 50);
	}

	public Pin getmPin() {
		return mPin;
	}
}
