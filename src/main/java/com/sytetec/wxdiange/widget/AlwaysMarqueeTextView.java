/*
 * A TextView subclass that changes one answer only, the focus query; the three constructors pass
 * straight through, so XML inflation and creation in code behave as for a plain TextView.
 */
package com.sytetec.wxdiange.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Always reports focus, so ellipsize="marquee" scrolls without the view being focused.
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		// Several such views on one screen can all scroll at once, since none of them needs to
		// hold real focus.
		return true;
	}
}
