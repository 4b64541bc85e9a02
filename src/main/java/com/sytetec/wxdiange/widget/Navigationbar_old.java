/*
 * A LinearLayout navigation bar that adds inflated item views directly as its own children.
 * Spacing and corner radius come from the same Navigationbar styleable used by the scrolling bar.
 * The context-only constructor leaves both at 0. Both addItem overloads inflate item_navigation
 * and put spacing only to the left of every item after the first. The NavigationItem overload also
 * sizes the icons, binds the text, icon and click listener, and paints a rounded colour background
 * on the whole item.
 */
package com.sytetec.wxdiange.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytetec.wxdiange.R;

public class Navigationbar_old extends LinearLayout {

	private float mSpacing;
	private float mCornerRadius;

	public Navigationbar_old(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public Navigationbar_old(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		
	}
	
	private void init(AttributeSet attrs){
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Navigationbar);
		mSpacing = typedArray.getDimension(R.styleable.Navigationbar_barSpacing, 10);
		mCornerRadius = typedArray.getDimension(R.styleable.Navigationbar_cornerRadius, 0);
		typedArray.recycle();
	}
	
	/**
	 * This adds an item of the given pixel size with no data bound to it.
	 */
	public void addItem(int width,int height) {
		View item = LayoutInflater.from(getContext()).inflate(R.layout.item_navigation, null);
		LayoutParams params=new LayoutParams(width, height);
		
		// With spacing 10, the first item has no margin and each later one gets a left margin of
		// 10. The result is gaps of 10 between items and none at the edges.
		if(getChildCount()>0 && params instanceof MarginLayoutParams){
			params.leftMargin=(int) mSpacing;
		}
		
		item.setLayoutParams(params);
		addView(item);
	}
	
	public void addItem(NavigationItem item){
		// The layout here is always item_navigation, whatever layout the item itself names.
		View view=LayoutInflater.from(getContext()).inflate(R.layout.item_navigation, null);
		ImageView iv_navigation=(ImageView) view.findViewById(R.id.iv_navigation);
		ImageView iv_navigation_new=(ImageView) view.findViewById(R.id.iv_navigation_new);
		TextView tv_navigation=(TextView) view.findViewById(R.id.tv_navigation);

		LayoutParams params=new LayoutParams(item.getWidth(), item.getHeight());
		
		if(getChildCount()>0 && params instanceof MarginLayoutParams){
			params.leftMargin=(int) mSpacing;
		}
		
		view.setLayoutParams(params);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(item.getIcon_width(), item.getIcon_height());
		iv_navigation.setLayoutParams(params2);
		iv_navigation_new.setLayoutParams(params2);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(item.getColor());
		gd.setCornerRadius(mCornerRadius);
		// There is no style switch here; the coloured background always covers the whole item
		// view.
		view.setBackgroundDrawable(gd);
		view.setOnClickListener(item.getOnClickListener());
		iv_navigation.setImageBitmap(item.getIcon());
		tv_navigation.setText(item.getText());
		addView(view);
	}
}
