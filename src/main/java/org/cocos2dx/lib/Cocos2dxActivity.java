/*
 * Stores the most recently created activity in a static field so the static entry points can open
 * the shop activity and build an update manager on the main thread. openShop leaves the account in
 * the public static fields, because the intent it starts carries no extras.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	//当前登录的账号，商城拼接url时使用
	public static String g_userName;
	public static String g_password;
	//游戏主界面，供JNI静态方法使用
	private static Cocos2dxActivity m_Activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the only place the field is set, so calling openShop or updateGame before any
		// onCreate throws NullPointerException.
		m_Activity = this;
	}

	/**
	 * 打开礼品商城，由游戏层通过JNI调用
	 */
	public static void openShop(String userName, String password) {
		g_userName = userName;
		g_password = password;
		m_Activity.startActivity(new Intent(m_Activity, Cocos2dxPopActivity.class));
	}

	/**
	 * 更新游戏，由游戏层通过JNI调用
	 * @param bMust true则强制更新，否则正常更新
	 */
	public static void updateGame(final boolean bMust) {
		m_Activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxUpdateManager manager = new Cocos2dxUpdateManager(m_Activity);
				if (bMust) {
					manager.checkUpdateInfo();
				} else {
					manager.showNormalUpdate();
				}
			}
		});
	}
}
