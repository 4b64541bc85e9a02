/*
 * A dialog styled custom_dialog that shows a title, a tip and one button. Callers set the title
 * and tip string resource ids, and optionally a width and a click listener, before the dialog is
 * first shown, because onCreate reads them once when it builds the views. Pressing the button
 * calls the listener and then dismisses the dialog. Touching outside does not cancel it.
 */
package com.sytetec.wxdiange.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytetec.wxdiange.R;

public class TipDialog extends Dialog{

	/**
	 * These hold string resource ids, not text, and setText(int) resolves them in onCreate.
	 */
	private int title;
	private int tip;

	private OnCustomClickListener listener;
	
	private int width;

	public TipDialog(Context context) {
		super(context, R.style.custom_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_tip);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_title.setText(title);
		tv_tip.setText(tip);
		View view_main = findViewById(R.id.layout_main);
		// A width of 0, the default, means wrap content; any other value is used as pixels.
		width = width == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : width;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		view_main.setLayoutParams(params);
		
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onClick(v);
				}
				// The dismiss comes after the listener call, so the listener runs while the dialog
				// is still showing.
				TipDialog.this.dismiss();
			}
		});
		
		this.setCanceledOnTouchOutside(false);
	}
	
	public void setWidth(int width){
		this.width = width;
	}
	
	public TipDialog setTitleId(int title){
		this.title=title;
		return this;
	}
	
	public TipDialog setTipId(int tip) {
		this.tip=tip;
		return this;
	}
	
	public void setOnCustomClickListener(OnCustomClickListener listener){
		this.listener=listener;
	}
	
	public interface OnCustomClickListener{
		
		public void onClick(View v);
	}

}
