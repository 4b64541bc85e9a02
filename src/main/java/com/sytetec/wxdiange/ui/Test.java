/*
 * Loads the ear_layer_first and ear_layer_second animations and gives each a linear interpolator
 * so it runs at constant speed. It then attaches them to the iv_first and iv_second image views
 * and starts them as soon as the screen is created.
 */
package com.sytetec.wxdiange.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.sytetec.wxdiange.R;

public class Test extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		ImageView iv_first = (ImageView) findViewById(R.id.iv_first);
		
		
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.ear_layer_first);
		anim.setInterpolator(new LinearInterpolator());
		iv_first.setAnimation(anim);
		anim.start();
		ImageView iv_second = (ImageView) findViewById(R.id.iv_second);
		Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.ear_layer_second);
		anim2.setInterpolator(new LinearInterpolator());
		iv_second.setAnimation(anim2);
		anim2.start();
	}
}
