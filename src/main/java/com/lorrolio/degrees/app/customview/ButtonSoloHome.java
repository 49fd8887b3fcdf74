/*
 * A home-screen button built in code from three children. A padded FrameLayout holds a changeable
 * icon on a background, a text label is pulled up to overlap its bottom edge, and an
 * always-visible level badge is pinned to its top-right corner. setLevel writes the badge text,
 * and setAttitude swaps the icon only when the resource id changes. onTouchEvent darkens every
 * drawable of these children while a press stays inside the bounds captured on the first touch,
 * and clears the tint on release, cancel or exit. It then always hands the event to RelativeLayout
 * for normal click handling.
 */
package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrolio.degrees.app.R;

public class ButtonSoloHome extends RelativeLayout {
	private Rect rect; // bounds of the view when the touch started
	private int currentResource;
	private ImageView imageView;
	private TextViewBoldFont playTv;
	private TextViewBoldFont lvlTv;
	private FrameLayout frameLayout;

	public ButtonSoloHome(Context context) {
		super(context);
		init();
	}

	public ButtonSoloHome(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ButtonSoloHome(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		setBackgroundColor(0);
		setPadding(0, 0, 0, 0);

		frameLayout = new FrameLayout(getContext());
		// The label's BELOW rule and the level badge's ALIGN rules point at this id, so it is set
		// before those children are built.
		frameLayout.setId(R.id.reservedFrameLayoutButtonHomeId); // Reserved
																	// Id
		frameLayout.setPadding((int) getResources().getDimension(R.dimen.margin_border_screen),
				(int) getResources().getDimension(R.dimen.margin_border_screen),
				(int) getResources().getDimension(R.dimen.margin_border_screen),
				(int) getResources().getDimension(R.dimen.margin_border_screen));
		frameLayout.setBackgroundResource(R.drawable.bg_home_play_btn);

		imageView = new ImageView(getContext());
		imageView.setBackgroundColor(0);
		imageView.setPadding(0, 0, 0, 0);
		// The icon starts with no image until setAttitude supplies one; until then the touch
		// handler's null check skips it.
		frameLayout.addView(imageView);

		LayoutParams lpFl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpFl.addRule(CENTER_HORIZONTAL);
		frameLayout.setLayoutParams(lpFl);

		playTv = new TextViewBoldFont(getContext());
		playTv.setPadding((int) getResources().getDimension(R.dimen.margin_7),
				(int) getResources().getDimension(R.dimen.margin_4),
				(int) getResources().getDimension(R.dimen.margin_7),
				(int) getResources().getDimension(R.dimen.margin_4));
		playTv.setBackgroundResource(R.drawable.bg_solo_lbl_home);
		playTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_9));
		playTv.setText(getContext().getString(R.string.home_btn_one_player));
		playTv.setTextColor(getResources().getColor(R.color.text_on_color));

		LayoutParams lpPlay = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpPlay.addRule(BELOW, frameLayout.getId());
		lpPlay.addRule(CENTER_HORIZONTAL);
		// A negative top margin of margin_border_screen plus margin_7 pulls the label up so it
		// overlaps the bottom of the framed icon.
		lpPlay.setMargins(0,
				(int) (-1 * (getResources().getDimension(R.dimen.margin_border_screen) + getResources().getDimension(
						R.dimen.margin_7))), 0, 0);
		playTv.setLayoutParams(lpPlay);

		lvlTv = new TextViewBoldFont(getContext());
		lvlTv.setPadding((int) getResources().getDimension(R.dimen.margin_border_screen),
				(int) getResources().getDimension(R.dimen.margin_4),
				(int) getResources().getDimension(R.dimen.margin_border_screen),
				(int) getResources().getDimension(R.dimen.margin_4));
		lvlTv.setBackgroundResource(R.drawable.bg_lvl_lbl_home);
		lvlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_10));
		lvlTv.setTextColor(getResources().getColor(R.color.text_on_color));

		LayoutParams lpLvl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpLvl.addRule(ALIGN_RIGHT, frameLayout.getId());
		lpLvl.addRule(ALIGN_TOP, frameLayout.getId());
		lpLvl.setMargins(0, (int) getResources().getDimension(R.dimen.margin_4), 0, 0);
		// Unlike the badge on the multiplayer button, this one is never hidden; it shows empty
		// text until setLevel is called.
		lvlTv.setLayoutParams(lpLvl);

		addView(frameLayout);
		addView(playTv);
		// Children are drawn in the order they are added, so the label and badge appear above the
		// frame where they overlap.
		addView(lvlTv);
	}

	// Override touch event to change color lighting when button touch and
	// release
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Any NullPointerException thrown in this block is printed and swallowed, so the event
		// still reaches super.onTouchEvent.
		try {
			// only when the view is enabled
			if (this.isEnabled()) {
				switch (event.getAction()) {
				// Finger touching button
				case MotionEvent.ACTION_DOWN:
					// These bounds are in parent coordinates, which is why ACTION_MOVE adds
					// getLeft and getTop to the event's local x and y.
					rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
					// The filter multiplies each colour channel by 0xCC/0xFF, about 80%, and adds
					// 1, darkening the pressed parts. One instance is shared by all four
					// drawables.
					LightingColorFilter lightingColorFilter = new LightingColorFilter(0xFFCCCCCC, 0x00000001);
					if (imageView.getDrawable() != null) {
						imageView.getDrawable().setColorFilter(lightingColorFilter);
					}
					if (frameLayout.getBackground() != null) {
						frameLayout.getBackground().setColorFilter(lightingColorFilter);
					}
					if (playTv.getBackground() != null) {
						playTv.getBackground().setColorFilter(lightingColorFilter);
					}
					if (lvlTv.getBackground() != null) {
						lvlTv.getBackground().setColorFilter(lightingColorFilter);
					}
					this.invalidate();
					break;
				// Finger released
				case MotionEvent.ACTION_UP:
					if (frameLayout.getBackground() != null) {
						frameLayout.getBackground().clearColorFilter();
					}
					if (imageView.getDrawable() != null) {
						imageView.getDrawable().clearColorFilter();
					}
					if (playTv.getBackground() != null) {
						playTv.getBackground().clearColorFilter();
					}
					if (lvlTv.getBackground() != null) {
						lvlTv.getBackground().clearColorFilter();
					}
					this.invalidate();
					break;
				// Clear the filters once the finger leaves the view
				case MotionEvent.ACTION_MOVE:
					// The tint is cleared as soon as the finger leaves the captured bounds and is
					// not applied again if it comes back.
					if (!rect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
						if (frameLayout.getBackground() != null) {
							frameLayout.getBackground().clearColorFilter();
						}
						if (imageView.getDrawable() != null) {
							imageView.getDrawable().clearColorFilter();
						}
						if (playTv.getBackground() != null) {
							playTv.getBackground().clearColorFilter();
						}
						if (lvlTv.getBackground() != null) {
							lvlTv.getBackground().clearColorFilter();
						}
						this.invalidate();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (frameLayout.getBackground() != null) {
						frameLayout.getBackground().clearColorFilter();
					}
					if (imageView.getDrawable() != null) {
						imageView.getDrawable().clearColorFilter();
					}
					if (playTv.getBackground() != null) {
						playTv.getBackground().clearColorFilter();
					}
					if (lvlTv.getBackground() != null) {
						lvlTv.getBackground().clearColorFilter();
					}
					this.invalidate();
					break;
				default:
					break;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// RelativeLayout's own result is returned, so this override only adds the visual press
		// feedback.
		return super.onTouchEvent(event);
	}

	// method to update view with level
	public void setLevel(int level) {
		// The level is shown as plain digits, so 12 becomes "12".
		lvlTv.setText(String.valueOf(level));
	}

	// method to update view with attitude
	public void setAttitude(int resourceId) {
		// The image is only reloaded when the id changes. currentResource starts at 0, so a first
		// call with 0 changes nothing.
		if (currentResource != resourceId) {
			currentResource = resourceId;
			imageView.setImageResource(resourceId);
		}
	}

}
