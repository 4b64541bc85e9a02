// Stand-in for the app author's QQ share setup; there is no QQ client here to set up.
package cn.sharesdk;

import android.app.Activity;

public class QShare {

	public static void ini(Activity activity) {
	}
}
