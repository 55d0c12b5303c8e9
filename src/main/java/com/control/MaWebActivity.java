/*
 * Shows a web page in a WebView inside the app. onCreate takes the URL from the URL extra, falls
 * back to a built-in address when the extra is missing or empty, passes it through
 * StringUtil.servedUrl and loads it via LoadUrl. The back key walks the page history before
 * closing the activity, while the back button closes it at once. The WebView is paused and resumed
 * along with the activity.
 */
package com.control;

import android.graphics.drawable.AnimationDrawable;
import com.tech.util.StringUtil;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;

public class MaWebActivity extends MaBaseActivity
{
	private final String TAG = "Activity_" + getClass().getSimpleName();

	private WebView m_webView;
	/**
	 * Set true in onCreate and cleared once a page load reaches full progress.
	 */
	private boolean m_bIsNeedRefresh;
	private WebChromeClient.CustomViewCallback m_customViewCallback;
	private AnimationDrawable m_animLoad;
	private ImageView m_ivLoadingView;

	private String m_strUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_website);
		m_strUrl = getIntent().getStringExtra("URL");
		if (m_strUrl == null || m_strUrl.equals(""))
		{
			m_strUrl = "http://www.vendor-home.example/";
		}
		m_strUrl = StringUtil.servedUrl(m_strUrl);

		m_webView = (WebView) findViewById(R.id.wv_web);
		LoadUrl();
		m_bIsNeedRefresh = true;
		MaApplication.addKeepActivity(this);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back moves one page back and is consumed while the WebView has history; with no history,
		// the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (m_webView.canGoBack())
			{
				m_webView.goBack();
				return true;
			}
			else
			{
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				return false;
			}
		}
		return false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_webView.onResume();
	}

	/**
	 * 加载指定的URL
	 */
	private void LoadUrl()
	{

		WebSettings settings = m_webView.getSettings();
		// JavaScript is enabled, and wide viewport together with overview mode fits the page to
		// the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		m_webView.setWebViewClient(new WebViewClient()
		{
			// Every followed link loads inside this WebView, and returning true keeps the system
			// from handing the URL elsewhere.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}
		});
		m_webView.setWebChromeClient(new DefaultWebChromeClient());
		/* 启用硬件加速 */
		m_webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		settings.setLoadWithOverviewMode(true); // 设置加载进来的页面自适应手机屏幕

		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		m_webView.loadUrl(m_strUrl);
	}

	private class DefaultWebChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int progress)
		{
			super.onProgressChanged(view, progress);
			// Progress runs from 0 to 100, so only a finished load clears the refresh flag.
			if (progress == 100)
			{
				m_bIsNeedRefresh = false;
			}
		}

		/**
		 * Fullscreen custom view requests are ignored, and the callback is not stored.
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
		}

		@Override
		public void onHideCustomView()
		{
		}
	}

	/**
	 * 设置为全屏显示
	 */
	private void setFullScreen()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 退出全屏显示
	 */
	private void quitFullScreen()
	{
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the fullscreen bit and keeps the other window flags.
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		m_webView.onPause();
	}

	class MyWebViewClient extends WebViewClient
	{

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}
	}
}
