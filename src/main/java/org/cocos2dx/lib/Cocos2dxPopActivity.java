/*
 * Shows a shop web page inside the app. onCreate looks up the layout and view ids by name, then
 * builds a URL from the shop address plus the account name and password held in Cocos2dxActivity's
 * static fields. It loads that URL while a progress dialog is shown. The WebViewClient closes the
 * dialog when the page finishes, and onDestroy closes it if the activity goes away first. The back
 * key walks back through the WebView history and finishes the activity once there is none.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import org.cocos2dx.tools.NetCheck;

public class Cocos2dxPopActivity extends Activity {
	
	private static final String Tag = "Cocos2dxPopActivity";
	private ProgressDialog m_dialog = null;
	protected View m_ShopLayoutId;
	private static Context m_Context;
	private WebView m_WebViewShop_web;
	private ImageView m_ImgShop_back;

	//地址配置
	private static String strShopUrl = "http://www.game.example/PresentShop.aspx?";
	@Override
	protected void onDestroy() {
		// 页面未加载完就关闭时，关掉加载对话框
		if (m_dialog != null) {
			m_dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// m_Context is static, so it always refers to the most recently created instance.
		m_Context = this;
		Resources resources = m_Context.getResources();
		// Ids are found by name in the running package, so the layout must define sj_shop,
		// sj_shop_webView and sj_shop_btnback; getIdentifier returns 0 for a missing name.
		int nLayoutId = resources.getIdentifier("sj_shop", "layout",
				m_Context.getPackageName());
		int nWebViewId = resources.getIdentifier("sj_shop_webView", "id",
				m_Context.getPackageName());
		int nBtnBackId = resources.getIdentifier("sj_shop_btnback", "id",
				m_Context.getPackageName());
		
		
		setContentView(nLayoutId);
		m_WebViewShop_web = findViewById(nWebViewId);
		m_ImgShop_back = findViewById(nBtnBackId);
		m_ImgShop_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Looper.prepare();
						finish();
					}
				}).start();
			}
		});
		// Without a network the page is never loaded and no progress dialog is created; only a
		// toast is shown.
		if(NetCheck.isNetworkAvailable(m_Context)){
			m_WebViewShop_web.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					m_dialog.dismiss();

				}
			});
			m_WebViewShop_web.getSettings().setDefaultTextEncodingName("utf-8");
			WebSettings webSettings = m_WebViewShop_web.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			//加载page
			StringBuilder sBuilder = new StringBuilder();
			//拼接url
			sBuilder.append(strShopUrl);
			// Uri.encode percent-encodes both values, so a name such as "a&b" becomes "a%26b" and
			// cannot split the query.
			sBuilder.append("userAccounts=").append(Uri.encode(Cocos2dxActivity.g_userName)).append("&");
			sBuilder.append("pwd=").append(Uri.encode(Cocos2dxActivity.g_password));
			Log.d(Tag, "URL:" + strShopUrl);
			loadUrl(sBuilder.toString());
		}
		else{
			Toast.makeText(this, "连接网络失败！", Toast.LENGTH_SHORT).show();
		}		
	}

	private void loadUrl(String url) {
		if (m_WebViewShop_web != null) {
			m_WebViewShop_web.loadUrl(url);
			// The dialog is assigned here, after loading starts, and onPageFinished and onDestroy
			// both dismiss this instance.
			m_dialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");

			m_WebViewShop_web.reload();
		}
	}
	
	
	// 响应返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回上个界面
			if (m_WebViewShop_web.canGoBack()) {
				m_WebViewShop_web.goBack();

				WebSettings webSettings = m_WebViewShop_web.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setSupportZoom(true);
			}
			// 关闭界面
			else {
				finish();
			}
		}
		// Returns false for every key, so the event is always reported as not consumed.
		return false;
	}
}
