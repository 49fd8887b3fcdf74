/*
 * A home-screen button built in code from three children. A padded FrameLayout holds an icon on a
 * background, a text label is pulled up to overlap its bottom edge, and a match-count badge is
 * pinned to its top-right corner. The badge stays hidden until setCountMatch gets a non-zero
 * value. onTouchEvent darkens every drawable of these children while a press stays inside the
 * bounds captured on the first touch, and clears the tint on release, cancel or exit. It then
 * always hands the event to RelativeLayout for normal click handling.
 */
package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrolio.degrees.app.R;

public class ButtonMultiHome extends RelativeLayout {
	private Rect rect; // bounds of the view when the touch started
	private ImageView imageView;
	private TextViewBoldFont multiTv;
	private TextViewBoldFont countMatchTv;
	private FrameLayout frameLayout;

	public ButtonMultiHome(Context context) {
		super(context);
		init();
	}

	public ButtonMultiHome(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ButtonMultiHome(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		setBackgroundColor(0);
		setPadding(0, 0, 0, 0);

		frameLayout = new FrameLayout(getContext());
		// The label's BELOW rule and the badge's ALIGN rules point at this id, so it is set before
		// those children are built.
		frameLayout.setId(R.id.reservedFrameLayoutButtonHomeId); // Reserved
																	// Id
		frameLayout.setPadding((int) getResources().getDimension(R.dimen.margin_border_screen),
				(int) getResources().getDimension(R.dimen.margin_border_screen),
				(int) getResources().getDimension(R.dimen.margin_border_screen),
				(int) getResources().getDimension(R.dimen.margin_border_screen));
		frameLayout.setBackgroundResource(R.drawable.bg_multi_play_btn);

		imageView = new ImageView(getContext());
		imageView.setBackgroundColor(0);
		imageView.setImageResource(R.drawable.ov_home_multi);
		imageView.setPadding(0, 0, 0, 0);
		frameLayout.addView(imageView);

		LayoutParams lpFl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpFl.addRule(CENTER_HORIZONTAL);
		frameLayout.setLayoutParams(lpFl);

		multiTv = new TextViewBoldFont(getContext());
		multiTv.setPadding((int) getResources().getDimension(R.dimen.margin_7),
				(int) getResources().getDimension(R.dimen.margin_4),
				(int) getResources().getDimension(R.dimen.margin_7),
				(int) getResources().getDimension(R.dimen.margin_4));
		multiTv.setBackgroundResource(R.drawable.bg_multi_lbl_home);
		multiTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_9));
		multiTv.setText(getContext().getString(R.string.home_btn_two_players));
		multiTv.setTextColor(getResources().getColor(R.color.text_on_color));

		LayoutParams lpPlay = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpPlay.addRule(BELOW, frameLayout.getId());
		lpPlay.addRule(CENTER_HORIZONTAL);
		// A negative top margin of margin_border_screen plus margin_7 pulls the label up so it
		// overlaps the bottom of the framed icon.
		lpPlay.setMargins(0,
				(int) (-1 * (getResources().getDimension(R.dimen.margin_border_screen) + getResources().getDimension(
						R.dimen.margin_7))), 0, 0);
		multiTv.setLayoutParams(lpPlay);

		countMatchTv = new TextViewBoldFont(getContext());
		countMatchTv.setPadding((int) getResources().getDimension(R.dimen.margin_border_screen),
				(int) getResources().getDimension(R.dimen.margin_4),
				(int) getResources().getDimension(R.dimen.margin_border_screen),
				(int) getResources().getDimension(R.dimen.margin_4));
		countMatchTv.setBackgroundResource(R.drawable.bg_count_match_lbl_home);
		countMatchTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_10));
		countMatchTv.setTextColor(getResources().getColor(R.color.text_on_color));

		// INVISIBLE, unlike GONE, keeps the badge's layout space, so showing a count later does
		// not shift anything.
		countMatchTv.setVisibility(View.INVISIBLE);

		LayoutParams lpLvl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpLvl.addRule(ALIGN_RIGHT, frameLayout.getId());
		lpLvl.addRule(ALIGN_TOP, frameLayout.getId());
		lpLvl.setMargins(0, (int) getResources().getDimension(R.dimen.margin_4), 0, 0);
		countMatchTv.setLayoutParams(lpLvl);

		// Children are drawn in the order they are added, so the label and badge appear above the
		// frame where they overlap.
		addView(frameLayout);
		addView(multiTv);
		addView(countMatchTv);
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
					// getLeft and getTop to the event's local x and y before testing them.
					rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
					// The filter multiplies each colour channel by 0xCC/0xFF, about 80%, and adds
					// 1, which darkens the pressed parts. One instance is shared by all four
					// drawables.
					LightingColorFilter lightingColorFilter = new LightingColorFilter(0xFFCCCCCC, 0x00000001);
					if (imageView.getDrawable() != null) {
						imageView.getDrawable().setColorFilter(lightingColorFilter);
					}
					if (frameLayout.getBackground() != null) {
						frameLayout.getBackground().setColorFilter(lightingColorFilter);
					}
					if (multiTv.getBackground() != null) {
						multiTv.getBackground().setColorFilter(lightingColorFilter);
					}
					if (countMatchTv.getBackground() != null) {
						countMatchTv.getBackground().setColorFilter(lightingColorFilter);
					}
					this.invalidate();
					break;
				// Finger released
				case MotionEvent.ACTION_UP:
					// Release clears the tint on each drawable that exists; the null checks let a
					// child without a drawable be skipped.
					if (frameLayout.getBackground() != null) {
						frameLayout.getBackground().clearColorFilter();
					}
					if (imageView.getDrawable() != null) {
						imageView.getDrawable().clearColorFilter();
					}
					if (multiTv.getBackground() != null) {
						multiTv.getBackground().clearColorFilter();
					}
					if (countMatchTv.getBackground() != null) {
						countMatchTv.getBackground().clearColorFilter();
					}
					this.invalidate();
					break;
				// Clear the filters once the finger leaves the view
				case MotionEvent.ACTION_MOVE:
					// Example: a button 100 pixels wide at left 20 gets a rect from 20 to 120. A
					// move at local x 110 tests 130, which is outside, so the tint is cleared. It
					// is not applied again if the finger comes back.
					if (!rect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
						if (frameLayout.getBackground() != null) {
							frameLayout.getBackground().clearColorFilter();
						}
						if (imageView.getDrawable() != null) {
							imageView.getDrawable().clearColorFilter();
						}
						if (multiTv.getBackground() != null) {
							multiTv.getBackground().clearColorFilter();
						}
						if (countMatchTv.getBackground() != null) {
							countMatchTv.getBackground().clearColorFilter();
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
					if (multiTv.getBackground() != null) {
						multiTv.getBackground().clearColorFilter();
					}
					if (countMatchTv.getBackground() != null) {
						countMatchTv.getBackground().clearColorFilter();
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

	// method to update view with match count, hidden when zero
	public void setCountMatch(int count) {
		// Zero hides the badge but keeps its old text. Any other value, negatives included, is
		// shown as plain digits, so 3 becomes "3".
		if (count == 0) {
			countMatchTv.setVisibility(View.INVISIBLE);
		} else {
			countMatchTv.setVisibility(View.VISIBLE);
			countMatchTv.setText(String.valueOf(count));
		}
	}

}
