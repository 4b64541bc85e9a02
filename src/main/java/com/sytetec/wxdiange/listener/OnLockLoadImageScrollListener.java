/*
 * Pauses the shared AsyncImageLoader whenever the user drags or flings the list and releases it
 * when scrolling settles, so image loads wait until the list comes to rest.
 */
package com.sytetec.wxdiange.listener;

import android.widget.AbsListView;

import com.sytetec.common.AsyncImageLoader;

/**
 * Holds back image loading while the list moves and starts the queued loads once it stops.
 */
public class OnLockLoadImageScrollListener implements AbsListView.OnScrollListener {

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_FLING:
		case SCROLL_STATE_TOUCH_SCROLL:
			AsyncImageLoader.get().lock();
			break;
		case SCROLL_STATE_IDLE:
			AsyncImageLoader.get().unlock();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
