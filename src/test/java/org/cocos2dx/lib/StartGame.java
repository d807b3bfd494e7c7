package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.symevex.ddz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * 启动示例：Robolectric 充当 Android，本类充当原生游戏层（通过 JNI 调用入口方法）。
 * 运行：mvn -q test -Dtest=StartGame -Dddz.user=账号 -Dddz.password=密码
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		// 和 Android 一样启动游戏主界面
		Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();

		// 登录后，游戏层打开礼品商城
		Cocos2dxActivity.openShop(System.getProperty("ddz.user", "player"), System.getProperty("ddz.password", "123456"));
		Intent intent = shadowOf(game).getNextStartedActivity();
		Cocos2dxPopActivity shop = Robolectric.buildActivity(Cocos2dxPopActivity.class, intent).setup().get();
		WebView web = (WebView) shop.findViewById(R.id.sj_shop_webView);
		ShadowWebView shadowWeb = shadowOf(web);
		Dialog loading = ShadowDialog.getLatestDialog();
		System.out.println("商城页面: " + shadowWeb.getLastLoadedUrl());
		System.out.println("加载对话框显示: " + (loading != null && loading.isShowing()));
		shadowWeb.getWebViewClient().onPageFinished(web, shadowWeb.getLastLoadedUrl());
		System.out.println("页面加载完成，加载对话框显示: " + loading.isShowing());
	}
}
