/*
 * A themed dialog that shows either a text message or a single-choice radio list, with up to two
 * buttons. Callers store resource ids, choice items and listeners through the setters before the
 * first show. onCreate inflates the layout, looks up the views and hands off to init, which copies
 * those stored values onto the views. Both buttons dismiss the dialog and then report to the
 * OnClickTipListener through done or cancel. Radio selection changes go to the RadioGroup listener
 * that was set beforehand.
 */
package com.sytetec.wxdiange.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytetec.wxdiange.R;

public class CustomDialog extends Dialog {

	public enum DIALOG_TYPE {
		TEXT, SINGLECHOICE
	};

	/**
	 * Chosen at construction; init uses it to decide whether the message text or the radio list is
	 * shown.
	 */
	private DIALOG_TYPE type = DIALOG_TYPE.TEXT;

	private TextView tv_title;
	private TextView tv_text;
	private RadioGroup rg_singlechoice;
	private Button btn_commit;
	private Button btn_negative;

	/**
	 * String resource ids where 0 means unset, so init leaves the matching view untouched or
	 * hidden instead of calling setText with an invalid id.
	 */
	private int title;
	private int text;
	private int commit;
	private int negative;

	private OnClickTipListener mOnClickTipListener;

	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;

	/**
	 * Choice data is read only for SINGLECHOICE, and items must be non-null then because init
	 * loops over it.
	 */
	private String[] items;
	private int select;
	private int orientation;

	public CustomDialog(Context context) {
		super(context, R.style.custom_dialog);
	}

	public CustomDialog(Context context, DIALOG_TYPE type) {
		super(context, R.style.custom_dialog);
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_text = (TextView) findViewById(R.id.tv_text);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_negative = (Button) findViewById(R.id.btn_negative);
		rg_singlechoice = (RadioGroup) findViewById(R.id.rg_singlechoice);
		init();
	}

	/**
	 * Runs only from onCreate, so setter calls made after the dialog is first shown do not reach
	 * the views.
	 */
	private void init() {
		if (title != 0) {
			tv_title.setText(title);
		}
		// The message appears only for TEXT with a nonzero id; a SINGLECHOICE dialog hides it even
		// when text was set.
		if (type == DIALOG_TYPE.TEXT && text != 0) {
			tv_text.setText(text);
			tv_text.setVisibility(View.VISIBLE);
		} else {
			tv_text.setVisibility(View.GONE);
		}
		if (type == DIALOG_TYPE.SINGLECHOICE) {
			rg_singlechoice.setVisibility(View.VISIBLE);
			rg_singlechoice.setOrientation(orientation);
			for (int i = 0; i < items.length; i++) {
				String string = items[i];
				RadioButton rb = new RadioButton(getContext());
				rb.setText(string);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.MATCH_PARENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);
				rb.setLayoutParams(params);
				// The tag keeps each button's position, so a checked-change listener can map the
				// checked view back to its index in items.
				rb.setTag(i);
				rb.setTextColor(Color.parseColor("#202020"));
				rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
						R.dimen.text_size_normal));
				rg_singlechoice.addView(rb);
			}
			// getChildAt returns null for an index outside 0..items.length-1, so with three items
			// a select of -1 or 3 leaves nothing pre-checked.
			RadioButton rb = (RadioButton) rg_singlechoice.getChildAt(select);
			if (rb != null) {
				rb.setChecked(true);
			}
			rg_singlechoice
					.setOnCheckedChangeListener(mOnCheckedChangeListener);
		} else {
			rg_singlechoice.setVisibility(View.GONE);
		}
		if (commit != 0) {
			btn_commit.setText(commit);
			btn_commit.setVisibility(View.VISIBLE);
			// Dismisses first and then notifies, so the listener runs while the dialog is already
			// closing.
			btn_commit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if (mOnClickTipListener != null) {
						mOnClickTipListener.done();
					}
				}
			});
		}
		if (negative != 0) {
			btn_negative.setText(negative);
			btn_negative.setVisibility(View.VISIBLE);
			btn_negative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if (mOnClickTipListener != null)
						mOnClickTipListener.cancel();
				}
			});
		}
	}

	@Override
	public void setTitle(int title) {
		this.title = title;
	}

	public void setText(int text) {
		this.text = text;
	}

	public void setCommit(int commit) {
		this.commit = commit;
	}

	public void setNegative(int negative) {
		this.negative = negative;
	}

	public void setSingleChoiceItems(String[] items, int select, int orientation) {
		this.items = items;
		this.select = select;
		this.orientation = orientation;
	}

	public void setOnClickTipListener(OnClickTipListener l) {
		this.mOnClickTipListener = l;
	}

	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener l) {
		this.mOnCheckedChangeListener = l;
	}

	public interface OnClickTipListener {
		public void done();

		public void cancel();
	}
}
