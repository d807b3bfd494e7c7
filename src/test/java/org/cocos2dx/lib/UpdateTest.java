/*
 * Robolectric tests for the update flow started by Cocos2dxActivity.updateGame, run against a
 * local GameServerStub reached through the JVM HTTP proxy properties. Each test gets a fresh
 * server, fixed pseudo-random APK bytes and a deleted APK file. They check the requested notice
 * id, the saved bytes, the download dialog and the install intent, as well as the behaviour when
 * the download fails or no SD card is mounted.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import com.symevex.ddz.R;
import com.symevex.ddz.stub.GameServerStub;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * This is where the update is expected to save the file; setUp deletes it so a leftover file
	 * from an earlier test cannot pass the byte comparison.
	 */
	private static final File APK = new File("/sdcard/DouDiZhu/DouDiZhu.apk");
	private final byte[] m_Apk = new byte[5000];
	private final Map<String, String> m_Notices = new HashMap<String, String>();
	private GameServerStub m_Server;
	private Cocos2dxActivity m_Game;

	@Before
	public void setUp() throws Exception {
		// Seed 7 gives the same 5000 bytes on every run, so a mismatch points at the download
		// rather than at the data.
		new Random(7).nextBytes(m_Apk);
		m_Notices.put("1", "强制更新");
		m_Notices.put("2", "正常更新");
		m_Server = new GameServerStub(m_Notices, m_Apk);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(m_Server.getPort()));
		new File("/sdcard").mkdirs();
		APK.delete();
		m_Game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		m_Server.stop();
		// Clearing the proxy keeps later tests in the same JVM from sending HTTP to a port that is
		// no longer served.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	// 等下载线程把结果交给主线程，直到启动了安装界面
	private Intent awaitInstall() throws InterruptedException {
		// 400 passes at 50 ms give the download about 20 seconds. Idling first runs whatever the
		// download thread posted, so an install started by that work is seen on the same pass.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(m_Game).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void forcedUpdateDownloadsApkAndStartsInstall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Cocos2dxActivity.updateGame(true);
		Intent install = awaitInstall();

		assertNotNull(install);
		// The forced path requests notice id 1, while normalUpdateAsksForNormalNotice expects id 2
		// for the normal path.
		assertEquals("id=1", m_Server.getQueries().get(0));
		assertArrayEquals(m_Apk, Files.readAllBytes(APK.toPath()));
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("游戏更新中,请稍后.", shadowOf(download).getTitle().toString());
		// The bar is expected to be at 100 once the whole file has been written.
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.progress)).getProgress());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file:///sdcard/DouDiZhu/DouDiZhu.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void normalUpdateAsksForNormalNotice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Cocos2dxActivity.updateGame(false);

		assertNotNull(awaitInstall());
		assertEquals("id=2", m_Server.getQueries().get(0));
	}

	@Test
	public void noticeLongerThan255CharsStillUpdates() throws Exception {
		// A 300-character notice is longer than 255, and the flow is still expected to reach the
		// install.
		m_Notices.put("1", "新".repeat(300));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Cocos2dxActivity.updateGame(true);

		assertNotNull(awaitInstall());
	}

	@Test
	public void failedDownloadClosesDownloadDialog() throws Exception {
		// 下载服务器没有安装包，回答404
		m_Server.stop();
		// A null APK makes the server answer 404 for the download. The proxy port must be set
		// again because the new server binds a different free port.
		m_Server = new GameServerStub(m_Notices, null);
		System.setProperty("http.proxyPort", String.valueOf(m_Server.getPort()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Cocos2dxActivity.updateGame(true);
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		// The looper is idled on each pass so that a dismiss posted by the download thread takes
		// effect; the loop gives up after about 20 seconds.
		for (int i = 0; i < 400 && download.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertFalse(download.isShowing());
	}

	@Test
	public void noSdCardShowsDialogAndDownloadsNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Cocos2dxActivity.updateGame(true);
		// A single idle runs the work updateGame posted; with storage reported as removed, the
		// expected result is a dialog and no file.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("没有安装SD卡", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Exactly one request is expected, the notice with id 1: the notice is still fetched, but
		// no download follows it.
		assertEquals(Arrays.asList("id=1"), m_Server.getQueries());
		assertFalse(APK.exists());
	}
}
