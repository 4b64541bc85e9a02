/*
 * Builds and shows three kinds of CustomDialog through a single lazily created instance: a login
 * prompt, a logout confirmation and a two-option single-choice dialog for the nearby setting. Each
 * method creates a fresh dialog, sets its text and button labels from string resources, attaches
 * the caller's listeners and shows it. No dialog is kept afterwards.
 */
package com.sytetec.wxdiange.common;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.widget.CustomDialog;

public class DialogManager {

	private static DialogManager mDialogManager;
	
	private DialogManager() {
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static DialogManager get() {
		if (mDialogManager == null)
			mDialogManager = new DialogManager();
		return mDialogManager;
	}
	
	/**
	 * resId supplies the message; the buttons always carry the login and cancel labels.
	 */
	public void showLoginDialog(Context	mContext, int resId, CustomDialog.OnClickTipListener listener) {
		final CustomDialog mLoginCustomDialog = new CustomDialog(mContext);
		mLoginCustomDialog.setText(resId);
		mLoginCustomDialog.setCommit(R.string.dialog_btn_login_txt);
		mLoginCustomDialog.setNegative(R.string.dialog_btn_cancel_txt);
		mLoginCustomDialog.setOnClickTipListener(listener);
		mLoginCustomDialog.show();
	}
	
	public void showLoginoutDialog(Context	mContext, CustomDialog.OnClickTipListener listener) {
		final CustomDialog mCustomDialog = new CustomDialog(mContext);
		mCustomDialog.setTitle(R.string.qq_logout_confirm_title);
		mCustomDialog.setText(R.string.qq_logout_confirm);
		mCustomDialog.setCommit(R.string.dialog_btn_sure_txt);
		mCustomDialog.setNegative(R.string.dialog_btn_cancel_txt);
		mCustomDialog.setOnClickTipListener(listener);
		mCustomDialog.show();
	}
	
	/**
	 * check is the index selected at first: 0 for the show option and 1 for the hide option,
	 * matching the order of items.
	 */
	public void showNearbyDialog(Context mContext, int check, CustomDialog.OnClickTipListener listener, RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {
		String[] items = new String[2];
		items[0] = mContext.getString(R.string.setting_show_nearby);
		items[1] = mContext.getString(R.string.setting_unshow_nearby);
		final CustomDialog mCustomDialog = new CustomDialog(mContext, CustomDialog.DIALOG_TYPE.SINGLECHOICE);
		mCustomDialog.setText(R.string.setting_nearby_title);
		mCustomDialog.setCommit(R.string.dialog_btn_sure_txt);
		mCustomDialog.setNegative(R.string.dialog_btn_cancel_txt);
		mCustomDialog.setSingleChoiceItems(items, check, LinearLayout.VERTICAL);
		mCustomDialog.setOnClickTipListener(listener);
		mCustomDialog.setOnCheckedChangeListener(onCheckedChangeListener);
		mCustomDialog.show();
	}
	
	
}
