/*
 * Robolectric tests that drive the shop the way the game layer does: build the main activity, call
 * the static openShop, then build the shop activity from the intent it started. They check the
 * loaded URL and its encoding, the loading dialog closing after onPageFinished, and the no-network
 * toast. They also check that the back key and the return button finish the shop.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Map;

import com.symevex.ddz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	// 与游戏层一样：先有游戏主界面，再调用 openShop
	private Cocos2dxPopActivity openShop(String user, String password) {
		Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		Cocos2dxActivity.openShop(user, password);
		// Robolectric records the intent passed to startActivity instead of launching it, so the
		// test builds the shop itself from that intent.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Cocos2dxPopActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Cocos2dxPopActivity.class, intent).setup().get();
	}

	@Test
	public void shopLoadsAccountUrlAndShowsDialogUntilPageFinished() {
		Cocos2dxPopActivity shop = openShop("zhang", "secret");
		WebView web = shop.findViewById(R.id.sj_shop_webView);
		ShadowWebView shadowWeb = shadowOf(web);
		assertEquals("http://www.game.example/PresentShop.aspx?userAccounts=zhang&pwd=secret",
				shadowWeb.getLastLoadedUrl());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// ShadowWebView fetches nothing, so the test calls the registered client's onPageFinished
		// by hand to stand for the page finishing.
		shadowWeb.getWebViewClient().onPageFinished(web, shadowWeb.getLastLoadedUrl());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void reservedCharsInAccountAreEncoded() {
		Cocos2dxPopActivity shop = openShop("zhang san", "a&b=c");
		// A space becomes %20, & becomes %26 and = becomes %3D, so a password holding & or =
		// cannot split into extra query parameters.
		assertEquals("http://www.game.example/PresentShop.aspx?userAccounts=zhang%20san&pwd=a%26b%3Dc",
				shadowOf((WebView) shop.findViewById(R.id.sj_shop_webView)).getLastLoadedUrl());
	}

	@Test
	public void noNetworkShowsToastAndLoadsNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// It is set before openShop because setup() runs the shop's onCreate, which is where the
		// test expects the toast to come from.
		shadowOf(cm).setActiveNetworkInfo(null);
		Cocos2dxPopActivity shop = openShop("zhang", "secret");

		assertEquals("连接网络失败！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) shop.findViewById(R.id.sj_shop_webView)).getLastLoadedUrl());
		// No dialog at all is expected, since no page load ever starts.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backKeyWithoutHistoryClosesShop() {
		Cocos2dxPopActivity shop = openShop("zhang", "secret");
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shop.isFinishing());
	}

	@Test
	public void returnImageClosesShopAndItsThreadEnds() throws Exception {
		Cocos2dxPopActivity shop = openShop("zhang", "secret");
		shop.findViewById(R.id.sj_shop_btnback).performClick();
		// The test expects the click to finish the shop from another thread, so it polls up to 100
		// times at 50 ms, about 5 seconds, before asserting.
		for (int i = 0; i < 100 && !shop.isFinishing(); i++) {
			Thread.sleep(50);
		}
		assertTrue(shop.isFinishing());
		// 关闭商城的线程不应一直留着
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.toString(e.getValue()).contains(Cocos2dxPopActivity.class.getName())) {
				e.getKey().join(2000);
				assertFalse(e.getKey().isAlive());
			}
		}
	}
}
