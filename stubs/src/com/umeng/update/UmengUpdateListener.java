// Stand-in for the Umeng update SDK's result listener.
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 update, 1 no update, 2 no Wi-Fi, 3 timeout. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
