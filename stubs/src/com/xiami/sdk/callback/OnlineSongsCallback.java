// Stand-in for the Xiami SDK's search callback.
package com.xiami.sdk.callback;

import com.xiami.sdk.OnlineSong;

import java.util.List;

public interface OnlineSongsCallback {

	void onResponse(int code, List<OnlineSong> result);
}
