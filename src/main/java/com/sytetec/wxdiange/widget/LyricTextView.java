/*
 * A TextView subclass that paints a vertical list of lyric entries centred horizontally, with the
 * entry at index in yellow and the rest in white. Drawing is anchored on lastIndex: the caller
 * sets the playing entry with SetIndex and then calls resetLyric. resetLyric posts roll, which
 * slides the list up one entry height over successive frames before lastIndex catches up. Dragging
 * adds a temporary offset in distanceY that dispatchTouchEvent updates and rollback eases back to
 * zero after release. Taps are routed from a GestureDetector to the listener given to
 * setOnClickListener.
 */
package com.sytetec.wxdiange.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sytetec.wxdiange.common.LyricContent;

import java.util.ArrayList;
import java.util.List;

public class LyricTextView extends TextView implements
		android.view.GestureDetector.OnGestureListener {

	/**
	 * Pixel gaps: textHigh separates entries, and textNextlineHigh separates the lines of one
	 * multi-line entry.
	 */
	private float textHigh = 45;
	private float textNextlineHigh = 30;
	private float current_textSize = 25;
	private float notCurrent_textSize = 20;

	private float width;

	private int index = 0;
	private int lastIndex = 0;
	/**
	 * Pixels already scrolled by roll, from 0 up to textHigh; subtracted from the anchor y so the
	 * list moves up.
	 */
	private int stepHeight = 0;
	private int step = 1;
	private boolean isTouch = false;
	/**
	 * Drag offset in pixels; it is positive when the finger moved up, which moves the text up as
	 * well.
	 */
	private float distanceY = 0;
	private float rollbackStep = 0;
	private float lastY;

	public int SCROLL_NONE = -1;
	public int SCROLL_TO_ROLL = 1;
	public int SCROLL_TO_ROLLBACK = 2;
	public int status = SCROLL_NONE;

	private Paint currentPaint;
	private Paint notCurrentPaint;
	private List<LyricContent> mSentenceEntities = new ArrayList<LyricContent>();

	public void setSentenceEntities(List<LyricContent> mSentenceEntities) {
		this.mSentenceEntities = mSentenceEntities;
	}

	public LyricTextView(Context context) {
		super(context);
		mDetector = new GestureDetector(context, this);
		init();
	}

	public LyricTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, this);
		init();

	}

	public LyricTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDetector = new GestureDetector(context, this);
		init();

	}

	private GestureDetector mDetector;

	private void init() {
		mDetector.setIsLongpressEnabled(false);
		this.setFocusable(true);
		currentPaint = new Paint();
		currentPaint.setAntiAlias(true);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		notCurrentPaint = new Paint();
		notCurrentPaint.setAntiAlias(true);
		notCurrentPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (canvas != null) {

			currentPaint.setColor(Color.YELLOW);
			notCurrentPaint.setColor(Color.WHITE);

			currentPaint.setTextSize(current_textSize);
			currentPaint.setTypeface(Typeface.SERIF);
			notCurrentPaint.setTextSize(notCurrent_textSize);
			notCurrentPaint.setTypeface(Typeface.SERIF);
			// The anchor baseline starts at y 100 and shifts with both the roll and the drag; for
			// example, stepHeight 20 and distanceY -10 give 90.
			float startheight = 100 - stepHeight;
			startheight -= distanceY;
			if (mSentenceEntities != null && mSentenceEntities.size() > 0) {

				try {
					Paint p = currentPaint;
					float tempH = startheight;
					// The anchor entry is highlighted only when it is already the current one;
					// during a roll it is drawn plain while the entry at index is highlighted.
					if (lastIndex == index) {
						p = currentPaint;
					} else {
						p = notCurrentPaint;
					}
					// the line shown at the anchor position
					String[] lrcs = mSentenceEntities.get(lastIndex).getLyrics();
					for (int i = 0; i < lrcs.length; i++) {
						String lrc = lrcs[i];
						// Null or empty lines are skipped without advancing the height, so they
						// take no space.
						if (lrc != null && !lrc.equals("")) {
							canvas.drawText(lrc, width / 2, startheight, p);
							if (i < lrcs.length - 1)
								startheight += textNextlineHigh;
						}

					}
					// lines above, drawn upwards
					for (int i = lastIndex - 1; i >= 0; i--) {
						// Entries above are laid out bottom-up, last line first, so tempH starts
						// at the anchor and only decreases.
						tempH -= textHigh;
						if (i == index) {
							p = currentPaint;
						} else {
							p = notCurrentPaint;
						}
						String[] clrcs = mSentenceEntities.get(i).getLyrics();
						for (int k = clrcs.length - 1; k >= 0; k--) {
							String clrc = clrcs[k];
							if (clrc != null && !clrc.equals("")) {
								canvas.drawText(clrcs[k], width / 2, tempH, p);
								if (k > 0)
									tempH -= textNextlineHigh;
							}
						}

					}

					// lines below, drawn downwards
					for (int i = lastIndex + 1; i < mSentenceEntities.size(); i++) {
						startheight += textHigh;
						if (i == index) {
							p = currentPaint;
						} else {
							p = notCurrentPaint;
						}
						String[] llrcs = mSentenceEntities.get(i).getLyrics();
						for (int m = 0; m < llrcs.length; m++) {
							if (llrcs[m] != null && !llrcs[m].equals("")) {
								canvas.drawText(llrcs[m], width / 2,
										startheight, p);
								if (m < llrcs.length - 1)
									startheight += textNextlineHigh;
							}

						}

					}

				} catch (Exception E) {
					// An exception, such as lastIndex past the end after a shorter list was set,
					// is logged and the rest of the frame is skipped.
					E.printStackTrace();
				}

			}
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;

	}

	// eases the manual scroll offset back to zero
	Runnable rollback = new Runnable() {

		@Override
		public void run() {
			// distanceY is cut to whole pixels on each tick, and rollbackStep is fixed at a tenth
			// of the offset on the first tick. For example, 95 gives steps of 9.5: 95, 85, 75 ...
			// 5, then clamped to 0. A negative offset gets a negative step, so subtracting it
			// still moves toward 0.
			distanceY = (int) distanceY;
			if (distanceY == 0) {
				rollbackStep = 0;
				LyricTextView.this.removeCallbacks(this);
			} else {
				if (rollbackStep == 0) {
					rollbackStep = distanceY / 10;
					if (rollbackStep == 0) {
						rollbackStep = 1;
					}
				}
				if (distanceY > 0) {
					distanceY = distanceY - rollbackStep;
					if (distanceY < 0) {
						distanceY = 0;
					}
				} else {
					distanceY = distanceY - rollbackStep;
					if (distanceY > 0) {
						distanceY = 0;
					}
				}
				LyricTextView.this.postInvalidate();
				// A new touch stops the easing, and ACTION_DOWN resets the offset and step so the
				// next release computes a fresh step.
				if (isTouch) {
					LyricTextView.this.removeCallbacks(this);
				} else {
					LyricTextView.this.postDelayed(this, 10);
				}
			}

		}
	};

	// scrolls one line height towards the new current line
	Runnable roll = new Runnable() {

		@Override
		public void run() {
			// Advances 1 pixel every 10 ms, so one entry height of 45 takes about 45 ticks. At the
			// end lastIndex jumps to index, even if index moved by more than one entry.
			if (stepHeight < textHigh) {
				stepHeight += step;
				LyricTextView.this.postInvalidate();
				LyricTextView.this.postDelayed(this, 10);
			} else {
				stepHeight = 0;
				lastIndex = index;
				LyricTextView.this.removeCallbacks(roll);
			}

		}
	};

	public void SetIndex(int Index) {
		this.index = Index;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Handling every event here and returning true bypasses the normal TextView touch path,
		// which is why clicks are delivered through onSingleTapUp instead.
		mDetector.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouch = true;
			distanceY = 0;
			rollbackStep = 0;
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			isTouch = false;
			LyricTextView.this.post(rollback);
			break;
		case MotionEvent.ACTION_MOVE:
			float ePositionY = ev.getY();
			// Adds the finger's upward movement since the last event; for example, moving from y
			// 300 to y 280 adds 20.
			distanceY += lastY - ePositionY;
			lastY = ePositionY;
			LyricTextView.this.postInvalidate();
			break;

		}
		return true;
	};

	public void resetLyric() {
		// Starts a roll only when no drag is active or still easing back, and the current entry
		// differs from the anchor.
		if (!isTouch && distanceY == 0 && lastIndex != index) {
			post(roll);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		Log.v("onFling", "" + velocityY);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * Long press is disabled in init, so a quick tap reaches here and fires the stored click
	 * listener.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mOnClickListener != null) {
			mOnClickListener.onClick(LyricTextView.this);
		}
		return false;
	}

	private View.OnClickListener mOnClickListener;

	/**
	 * The listener is kept locally instead of passed to the superclass, because the view's own
	 * click handling never receives the events.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
	}

}
