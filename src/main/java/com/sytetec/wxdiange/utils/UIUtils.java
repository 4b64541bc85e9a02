/*
 * Shows an ImageButton as a title-bar button: it stores the down and up values as tags under
 * tag_key_1 and tag_key_2, sets the size from the rounded width and height, and attaches the touch
 * listener. Null or non-ImageButton views are left untouched, and the short overload takes its
 * size from MyEnv.
 */
package com.sytetec.wxdiange.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.listener.TitleTouchListener;

public class UIUtils {

	public static void enableTitleButton(View button,int down, int up, TitleTouchListener listener) {
		enableTitleButton(button, down, up, MyEnv.get().getTitleButtonWidth(), MyEnv.get().getTitleButtonHeight(), listener);
	}
	
	public static void enableTitleButton(View button,int down, int up, float width, float height, TitleTouchListener listener) {
		if (button != null&&button instanceof ImageButton) {
			ImageButton btn = (ImageButton) button;
			btn.setTag(R.string.tag_key_1, Integer.valueOf(down));
			btn.setTag(R.string.tag_key_2, Integer.valueOf(up));
			btn.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = btn.getLayoutParams();
			lp.width = Math.round(width);
			lp.height = Math.round(height);
			btn.setLayoutParams(lp);
			btn.setOnTouchListener(listener);
		}
	}

}
