/*
 * A ViewPager whose touch paging can be switched off, either from the XML attribute blocked or at
 * runtime through setPagingBlocked. While blocked, it neither intercepts nor consumes touches,
 * which leaves them to children or parents.
 */
package com.gardenor.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.gardenor.util.R;

/**
 * A {@link ViewPager} whose paging by touch can be blocked.
 */

public class BlockableViewPager extends ViewPager
{
	public static final boolean DEFAULT_BLOCKED = false;

	private boolean blocked = DEFAULT_BLOCKED;

	public BlockableViewPager(Context context)
	{
		this(context, null);
	}

	public BlockableViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BlockableViewPager, 0, 0);
			blocked = a.getBoolean(R.styleable.BlockableViewPager_blocked, blocked);
			a.recycle();
		}
	}

	public boolean isPagingBlocked() {
		return blocked;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Because of the short-circuit, the superclass never sees events while paging is blocked,
		// so no drag can start; programmatic setCurrentItem is unaffected.
		return !blocked && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return !blocked && super.onTouchEvent(ev);
	}

	public void setPagingBlocked(boolean blocked)
	{
		this.blocked = blocked;
	}
}
