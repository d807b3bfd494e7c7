/*
 * A walkthrough that prints results instead of asserting them: it plays the native game layer,
 * opening the shop and then triggering an update. Account, password, notice text, APK file and
 * update mode come from ddz.* system properties with defaults, except ddz.apk, which must be set.
 * Update requests reach a local GameServerStub through the JVM HTTP proxy properties.
 */
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.symevex.ddz.R;
import com.symevex.ddz.stub.GameServerStub;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * 启动示例：Robolectric 充当 Android，本类充当原生游戏层（通过 JNI 调用入口方法）。
 * 运行：mvn -q test -Dtest=StartGame -Dddz.user=账号 -Dddz.password=密码
 *       -Dddz.apk=新版本APK文件 -Dddz.notice=公告文字 -Dddz.update=must|normal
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
		WebView web = shop.findViewById(R.id.sj_shop_webView);
		ShadowWebView shadowWeb = shadowOf(web);
		Dialog loading = ShadowDialog.getLatestDialog();
		System.out.println("商城页面: " + shadowWeb.getLastLoadedUrl());
		System.out.println("加载对话框显示: " + loading.isShowing());
		shadowWeb.getWebViewClient().onPageFinished(web, shadowWeb.getLastLoadedUrl());
		System.out.println("页面加载完成，加载对话框显示: " + loading.isShowing());

		// 服务器说有新版本：启动更新服务器的替身，把代码里的地址经代理指向它
		String notice = System.getProperty("ddz.notice", "好朋友，新版本上线了！");
		Map<String, String> notices = new HashMap<String, String>();
		// The same text is served for both ids, so the run works whether the update is forced (id
		// 1 in UpdateTest) or normal (id 2).
		notices.put("1", notice);
		notices.put("2", notice);
		GameServerStub server = new GameServerStub(notices, Files.readAllBytes(Paths.get(System.getProperty("ddz.apk"))));
		// These JVM-wide proxy properties route requests for the update code's own host names to
		// the server's loopback port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// SD卡：本机的 /sdcard
		new File("/sdcard").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// ddz.update defaults to must, and any value other than exactly "normal" forces the
		// update; for example, "Normal" or a typo also gives true.
		Cocos2dxActivity.updateGame(!"normal".equals(System.getProperty("ddz.update", "must")));
		Intent install = null;
		// The loop polls up to 1200 times at 50 ms, about a minute. Idling the main looper runs
		// tasks posted by the download thread, and the loop stops once an install intent has been
		// started.
		for (int i = 0; i < 1200 && install == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(game).getNextStartedActivity();
			Thread.sleep(50);
		}
		// The server is stopped before the results are read; getQueries still returns the list
		// recorded while it ran.
		server.stop();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		File apk = new File("/sdcard/DouDiZhu/DouDiZhu.apk");
		// get(0) is the first request the server answered, which the tests expect to be the notice
		// request.
		System.out.println("请求的公告: " + server.getQueries().get(0) + " (" + notice + ")");
		System.out.println("下载对话框: " + shadowOf(download).getTitle());
		System.out.println("进度条: " + ((ProgressBar) download.findViewById(R.id.progress)).getProgress());
		System.out.println("保存的文件: " + apk + " (" + apk.length() + " 字节)");
		// install stays null when the polling ran out without any activity being started.
		if (install == null) {
			System.out.println("没有启动安装");
		} else {
			System.out.println("安装: " + install.getAction() + " " + install.getDataString() + " " + install.getType());
		}
	}
}
