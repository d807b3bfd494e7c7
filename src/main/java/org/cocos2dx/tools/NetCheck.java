/*
 * Reports whether an active network exists and is connected; with no active network,
 * getActiveNetworkInfo returns null, which gives false rather than an exception.
 */
package org.cocos2dx.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetCheck {

	/**
	 * 检查网络是否可用
	 * @return 当前活动网络已连接则为 true
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
