/*
 * A horizontally scrolling bar that builds one inflated view per NavigationItem and appends it to
 * an inner horizontal row. The attribute constructors read spacing, corner radius and item style
 * from the Navigationbar styleable before building the row. The context-only constructor skips
 * attributes, which leaves spacing and radius at 0 and style at 0, so items get no coloured
 * background. addItem sizes each item, sets its margins and paints a rounded colour background on
 * the icon or the whole item. Touch events keep the parent from intercepting, and scroll changes
 * go to one optional listener.
 */
package com.sytetec.wxdiange.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytetec.wxdiange.R;

public class Navigationbar extends HorizontalScrollView{

	/**
	 * These are the itemStyle values: 1 colours the whole item view and 2 colours only the icon.
	 */
	private static final int STYLE_ALL      = 1;
	private static final int STYLE_ICON     = 2;
	
	/**
	 * A HorizontalScrollView may hold only one direct child, so every item goes into this row
	 * instead.
	 */
	private LinearLayout mRootView;
	private float mSpacing;
	private float mCornerRadius;
	private int style;
	private OnScrollChangeListener mOnScrollChangeListener;
	
	public Navigationbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public Navigationbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public Navigationbar(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		mRootView=new LinearLayout(getContext());
		// The row uses FrameLayout params because HorizontalScrollView is a FrameLayout. Its
		// WRAP_CONTENT width lets it grow past the screen so there is something to scroll.
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mRootView.setLayoutParams(params);
		mRootView.setGravity(Gravity.CENTER_VERTICAL);
		mRootView.setOrientation(LinearLayout.HORIZONTAL);
		addView(mRootView);
	}
	
	private void init(AttributeSet attrs){
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Navigationbar);
		// getDimension returns pixels, so the fallback of 10 is 10 raw pixels, not dp.
		mSpacing = typedArray.getDimension(R.styleable.Navigationbar_barSpacing, 10);
		mCornerRadius = typedArray.getDimension(R.styleable.Navigationbar_cornerRadius, 0);
		// A missing attribute falls back to STYLE_ALL. Any value other than 1 or 2
		// leaves items without the coloured background.
		style = typedArray.getInteger(R.styleable.Navigationbar_itemStyle, STYLE_ALL);
		typedArray.recycle();
		init();
	}
	
	public void clear(){
	}
	
	public void addItem(NavigationItem item){
		// The view is inflated with a null root, so the root's XML layout params are dropped and
		// the ones built below take their place.
		View view=LayoutInflater.from(getContext()).inflate(item.getLayoutResID(), null);
		ImageView iv_navigation=(ImageView) view.findViewById(R.id.iv_navigation);
		ImageView iv_navigation_new=(ImageView) view.findViewById(R.id.iv_navigation_new);
		TextView tv_navigation=(TextView) view.findViewById(R.id.tv_navigation);

		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(item.getWidth(), item.getHeight());
		// With spacing 10, the first item gets left and right margins of 10 and each later item
		// only a right margin of 10. This gives a gap of 10 at both ends and between items.
		if(mRootView.getChildCount()==0){
			params.leftMargin=(int) mSpacing;
		}
		params.rightMargin=(int) mSpacing;
		view.setLayoutParams(params);

		// One params object is shared by the icon and the badge, so both always get the icon size
		// from the item.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(item.getIcon_width(), item.getIcon_height());
		iv_navigation.setLayoutParams(params2);
		iv_navigation_new.setLayoutParams(params2);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(item.getColor());
		gd.setCornerRadius(mCornerRadius);
		if(style == STYLE_ICON){
			iv_navigation.setBackgroundDrawable(gd);
		}else if(style == STYLE_ALL){
			view.setBackgroundDrawable(gd);
		}
		view.setOnClickListener(item.getOnClickListener());
		view.setTag(item.getTag());
		tv_navigation.setText(item.getText());
		item.setImageIcon(iv_navigation);
		item.setImageNew(iv_navigation_new);
		iv_navigation.setImageBitmap(item.getIcon());
		// The badge shows only when hasUnread is set and the count is above 0. INVISIBLE keeps its
		// space, so the item's layout does not shift when it toggles.
		if(item.isHasUnread()&&item.getUnread()>0){
			iv_navigation_new.setVisibility(View.VISIBLE);
		} else {
			iv_navigation_new.setVisibility(View.INVISIBLE);
		}
		mRootView.addView(view);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// This runs on every event, ACTION_DOWN included, so enclosing scrolling parents cannot
		// take over a drag that starts on the bar.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only one listener is held; calling setOnScrollChangeListener again replaces it, and null
		// turns forwarding off.
		if(mOnScrollChangeListener!=null){
			mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
	
	public void setOnScrollChangeListener(OnScrollChangeListener l){
		mOnScrollChangeListener=l;
	}
	
	public interface OnScrollChangeListener{
		
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
