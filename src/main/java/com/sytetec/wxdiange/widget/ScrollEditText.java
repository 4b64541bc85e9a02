/*
 * An EditText that decides on each touch event whether its parent may intercept, then handles the
 * event as usual.
 */
package com.sytetec.wxdiange.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A multi-line edit box that scrolls its own text: while the text can scroll, the parent may not
 * take the drag.
 */
public class ScrollEditText extends EditText {

	public ScrollEditText(Context context) {
		super(context);
	}

	public ScrollEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// True when the text overflows in either direction; text that fits leaves both false, so
		// the parent keeps its scrolling.
		boolean canScroll = canScrollVertically(1) || canScrollVertically(-1);
		// Held for DOWN and MOVE, released on UP and CANCEL, so the parent may intercept again in
		// the next gesture.
		getParent().requestDisallowInterceptTouchEvent(canScroll
				&& action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		return super.onTouchEvent(event);
	}
}
