/*
 * A dialog built on an inflated alert layout with a title, a message, two image buttons with text
 * labels beside them, and an optional radio list. onCreate looks up every view, so the setters
 * that touch those views only work once the dialog has been created, for example right after
 * show(). Before that their view fields are null. The button setters and setSingleChoiceItems
 * return the dialog so calls can be chained. Both buttons run the caller's listener and then
 * dismiss.
 */
package com.sytetec.wxdiange.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytetec.wxdiange.R;

public class MyAlertDialog extends Dialog {

	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_ibtn_left;
	private TextView tv_ibtn_right;

	private ImageButton ibtn_left;
	private ImageButton ibtn_right;

	private RadioGroup rg_singlechoice;

	public MyAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	protected MyAlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public MyAlertDialog(Context context) {
		super(context, R.style.my_alert_dialog);
	}

	@Override
	public void setTitle(int title) {
		tv_title.setText(getContext().getString(title));
	}

	/**
	 * The message view is made visible here; otherwise its visibility stays whatever the layout
	 * declares.
	 */
	public void setText(int content) {
		tv_content.setVisibility(View.VISIBLE);
		tv_content.setText(getContext().getString(content));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_ibtn_left = (TextView) findViewById(R.id.tv_ibtn_left);
		tv_ibtn_right = (TextView) findViewById(R.id.tv_ibtn_right);
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_right = (ImageButton) findViewById(R.id.ibtn_right);
		rg_singlechoice = (RadioGroup) findViewById(R.id.rg_singlechoice);
	}

	public MyAlertDialog setPositiveButton(int text,
			final View.OnClickListener listener) {
		// The label goes into a separate TextView, while the click is taken by the ImageButton.
		this.tv_ibtn_left.setText(getContext().getString(text));
		this.ibtn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null listener is allowed; the button then only closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				MyAlertDialog.this.dismiss();
			}
		});
		return this;
	}

	public MyAlertDialog setNegativeButton(int text,
			final View.OnClickListener listener) {
		this.tv_ibtn_right.setText(getContext().getString(text));
		this.ibtn_right.setOnClickListener(listener);
		this.ibtn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				MyAlertDialog.this.dismiss();
			}
		});
		return this;
	}

	@Override
	public void show() {
		super.show();
	}

	public MyAlertDialog setSingleChoiceItems(String[] items, int select,
			int orientation) {
		rg_singlechoice.setVisibility(View.VISIBLE);
		rg_singlechoice.setOrientation(orientation);
		// Buttons are appended to the group without clearing it, so each call adds to any already
		// there, and each tag holds its position in items.
		for (int i = 0; i < items.length; i++) {
			String string = items[i];
			RadioButton rb = new RadioButton(getContext());
			rb.setText(string);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			rb.setLayoutParams(params);
			rb.setTag(i);
			rb.setTextColor(Color.parseColor("#202020"));
			rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_normal));
			rg_singlechoice.addView(rb);
		}
		// An out-of-range select, such as -1, gives null and leaves nothing checked.
		RadioButton rb = (RadioButton) rg_singlechoice.getChildAt(select);
		if (rb != null) {
			rb.setChecked(true);
		}
		return this;
	}
	
	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener) {
		// Before onCreate the group is null, and the listener is dropped rather than stored.
		if (rg_singlechoice != null) {
			rg_singlechoice.setOnCheckedChangeListener(mOnCheckedChangeListener);
		}
	}
}
