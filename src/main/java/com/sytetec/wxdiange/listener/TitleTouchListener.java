/*
 * Gives a title button separate pressed and released backgrounds, read from two view tags, and
 * runs the subclass action when the touch ends.
 */
package com.sytetec.wxdiange.listener;

import android.view.MotionEvent;
import android.view.View;

import com.sytetec.wxdiange.R;

/**
 * Press state of the title buttons set up by UIUtils.enableTitleButton: the background from tag
 * R.string.tag_key_1 while pressed, the one from tag_key_2 on release, then run().
 */
public abstract class TitleTouchListener implements View.OnTouchListener {

	public abstract void run();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Both tags must hold Integer drawable ids; a missing tag unboxes null and throws.
			v.setBackgroundResource((Integer) v.getTag(R.string.tag_key_1));
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundResource((Integer) v.getTag(R.string.tag_key_2));
			// Only a lift runs the action; a cancel below restores the background without it.
			run();
			break;
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundResource((Integer) v.getTag(R.string.tag_key_2));
			break;
		}
		// Consuming every event keeps these touches away from the view's own click handling.
		return true;
	}
}
