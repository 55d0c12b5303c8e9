/*
 * Shows a shop page in an embedded WebView, loading the URL passed as the "URL" intent extra, or a
 * built-in default when that extra is missing or empty. onCreate resolves the URL and calls
 * initWebView. initWebView checks connectivity first. With no connected network, the WebView is
 * hidden and a toast is shown. Otherwise JavaScript is enabled, link clicks are filtered by host
 * prefix and a progress bar tracks loading. The back key walks the WebView's history before
 * falling back to the base class, and the activity's resume and pause are forwarded to the
 * WebView.
 */
package com.miviza;

import android.annotation.SuppressLint;
import com.tech.util.StringUtil;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;

public class MaShopWebActivity extends MaBaseActivity{
	
	private final String TAG = "Activity_" + getClass().getSimpleName();
	private WebView m_webView;
	private LinearLayout m_layoutBlank;
	private WebChromeClient.CustomViewCallback m_customViewCallback; // 网页全屏
	private boolean m_bIsNeedRefresh; // 页面是否需刷新
	private String m_strUrl = null;

	/** 网络等待图标 **/
	private ImageView m_ivLoadingView;
	private AnimationDrawable m_animLoad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ma_website);		
		m_layoutBlank = (LinearLayout) findViewById(R.id.LinearLayout);
		m_strUrl = getIntent().getStringExtra("URL");
		// A null or empty extra falls back to the default address; either value is then passed
		// through StringUtil.servedUrl before it is stored for loading.
		if (m_strUrl == null || m_strUrl.equals("")) {
			m_strUrl = "https://store.m.example";
		}
		m_strUrl = StringUtil.servedUrl(m_strUrl);
		m_bIsNeedRefresh = true;
		MaApplication.addKeepActivity(this);
		
		findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
		
		initWebView();
	}
	/**
	 * Returns true as soon as any network listed by the ConnectivityManager is in the CONNECTED
	 * state; it returns false when the service lookup gives null, when no network info is listed,
	 * or when none is connected.
	 */
	public boolean isNetworkAvailable(Activity activity)
	{
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity == null)  
			return false;
		NetworkInfo[] allNetworkInfo = connectivity.getAllNetworkInfo(); // 或取所有网络信息
		
		if (allNetworkInfo != null && allNetworkInfo.length > 0)
		{
			for (int i = 0; i < allNetworkInfo.length; i++)
			{
				if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) 
					return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key steps back one page, so a long press does not
		// walk through several pages; with no history left, the key goes to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			if (m_webView.canGoBack()) {//返回键是否有页面可后退
				m_webView.goBack();
				return true;
			}
		}
		// Otherwise the base class handles the key.
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 初始化设置浏览器属性
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		m_webView = (WebView) findViewById(R.id.wv_web);
		// The WebView is looked up before this check, so onResume and onPause still get a non-null
		// view when the page is skipped for lack of network.
		if (!isNetworkAvailable(this)) {
			m_webView.setVisibility(View.GONE);
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_LONG).show();
			return;
		}
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		WebSettings settings = m_webView.getSettings();
		settings.setJavaScriptEnabled(true);//如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		m_webView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String request) {
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is consumed by returning true: only URLs that processUrl
				// accepts are loaded into this same WebView, and any other link does nothing.
				if(processUrl(url)){
					view.loadUrl(url);
				}
				
				return true;
			}
			private boolean processUrl(String url) {
				boolean bIsYes = false;
				if (url != null && url.length() > 3) {
					String[] str = url.split("//");
					if (str.length > 1) {
						show(str[1]);
						if (str[1].startsWith("detail")
								|| str[1].startsWith("mdetail")
								|| str[1].startsWith("store.m")
								|| str[1].startsWith("im.m.taobao")
								|| str[1].startsWith("login.tmall.com")) {
							return true;
						}
						return bIsYes;
					}else {
						return false;
					}
				} 
				return bIsYes;
			}
		});	
		m_webView.loadUrl(m_strUrl);
		m_webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				// Progress runs from 0 to 100; the value is read back from the bar, and the bar is
				// hidden once it reaches 100, which marks the page as fully loaded.
				if (progressBar.getProgress() == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Forwards the activity's resume and pause to the WebView so that the page's own processing
	 * follows the activity lifecycle.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		m_webView.onResume();
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void LoadUrl()
	{
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setUseWideViewPort(true);
		m_webView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String request) {
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				m_webView.loadUrl(url);
				return true;
			}
		});
		m_webView.setWebChromeClient(new DefaultWebChromeClient());
		m_webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		m_webView.getSettings().setLoadWithOverviewMode(true);
		m_webView.loadUrl(m_strUrl);
	}  
	
	
	@Override
	protected void onPause() {
		super.onPause();
		m_webView.onPause();
	}
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	private class DefaultWebChromeClient extends WebChromeClient {
		public void onShowCustomView(View view, CustomViewCallback callback) {
		}

		public void onHideCustomView() {
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100) {
				m_bIsNeedRefresh = false;
			}
		}
	}
	
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			show(msg.what + (String) msg.obj);
			return false;
		}

	});
}
