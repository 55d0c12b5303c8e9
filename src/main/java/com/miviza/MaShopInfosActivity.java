/*
 * Fetches a JSON list of ads over HTTP and shows it in a list with images loaded by Universal
 * Image Loader. onCreate must set up the image options before initViews, which hands them to the
 * adapter, and initViews must run before doRequestInfos, which uses the refresh layout and
 * animation. Each request, first from onCreate and again from pull-to-refresh, starts the loading
 * animation, and a non-empty response goes to initData. initData parses the "Count" and "Ad"
 * fields into StructAdverData entries, refills the list the adapter was given, and notifies the
 * adapter. The animation stops on failure, on parsing and in onStop.
 */
package com.miviza;

import android.graphics.Bitmap;
import com.tech.util.StringUtil;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adapter.AdapterShopInfos;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructAdverData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MaShopInfosActivity extends MaBaseActivity
{
	/**
	 * Static, so the URL is built once by StringUtil.servedUrl and shared by every instance.
	 */
	private static String m_strUrl = StringUtil.servedUrl("http://www.shop.example/appweb/onebee_json.txt");
	/**
	 * One static client shared by every instance of this screen.
	 */
	private static AsyncHttpClient m_client = new AsyncHttpClient();
	/**
	 * Filled in place by initData, followed by notifyDataSetChanged on the adapter that was given
	 * this list.
	 */
	private List<StructAdverData> m_listAdverData;
	private ListView m_listView;
	private AdapterShopInfos m_adapterShopInfos;

	// 显示的图片
	private DisplayImageOptions m_displayImageOptions;
	
	private ImageView m_ivRequestTimeout;
	
	private SwipeRefreshLayout m_swipeRefreshLayout;
	
	//loading frame anim
	private LinearLayout m_llLoadingFrameAnim;
	private AnimationDrawable m_frameAnim;
	
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_shop);
		
		initImageLoader(this);
		m_listAdverData = new ArrayList<>();
		
		initViews();
		
		doRequestInfos();
	}
	
	
	private void initImageLoader(MaShopInfosActivity activityContext)
	{
		// Failed loads and empty URLs show the launcher icon; images are cached on disc and
		// decoded with power-of-two sampling in ARGB_8888.
		m_displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedBitmapDisplayer(20)).displayer(new FadeInBitmapDisplayer(100)).build();

		// Memory cache 25 * 1024 * 1024 = 26,214,400 bytes, disc cache 50 MiB and at most 100
		// files, five loader threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activityContext)
				.memoryCacheExtraOptions(1920, 1080).threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory().memoryCacheSize(25 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();

		ImageLoader.getInstance().init(config);

	}
	
	private void doRequestInfos()
	{
		// The swipe spinner is collapsed at once, so only the frame animation shows progress.
		startLoadingAnim();
		
		//关闭刷新动画
		m_swipeRefreshLayout.setRefreshing(false);
		
		m_client.get(m_strUrl, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				// Decoded with the platform's default charset; an empty body neither parses nor
				// stops the animation.
				String response = new String(responseBody);
				// Only a non-empty body reaches initData, which stops the animation.
				if (response != null && !response.equals(""))
				{
					initData(response);
				}
			}

			// Failure stops the animation and leaves the list as it is.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				stopLoadingAnim();
				show(getString(R.string.failed_to_get_data));
			}
		});
	}
	
	
	protected void initData(String response)
	{
		// Stopping first means both a parse failure and a success end the animation.
		stopLoadingAnim();
		
		
		JSONObject bodyAll = null;
		try
		{
			bodyAll = JSON.parseObject(response);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (bodyAll == null)
		{
			show(getString(R.string.failed_to_get_data));
			return;
		}
		
		// fastjson's getIntValue yields 0 for a missing "Count", which takes the no-data branch
		// with an emptied list.
		int intCounts = bodyAll.getIntValue("Count");
		
		m_listAdverData.clear();
		if (intCounts > 0)
		{
			JSONArray array = bodyAll.getJSONArray("Ad");
			Log.i(TAG, "array:" + array);
			// The loop follows the array's own size, not "Count"; "Count" only decides whether the
			// array is read.
			for (int i = 0; i < array.size(); i++)
			{
				JSONObject objectItem = array.getJSONObject(i);
				Log.i(TAG, "objectItem:" + objectItem);
				// "Id" must be a decimal integer string, or parseInt throws.
				int id = Integer.parseInt(objectItem.getString("Id"));
				String picUrl = objectItem.getString("PicUrl");
				String title = objectItem.getString("Title");
				String describe = objectItem.getString("Describe");
				
				StructAdverData structAdverData = new StructAdverData(id, picUrl, title, describe);
				m_listAdverData.add(structAdverData);
			}
		}
		else
		{
			show(getString(R.string.no_data));
		}

		m_adapterShopInfos.notifyDataSetChanged();
	}
	
	
	
	private void initViews()
	{
		setBaseTitle(R.string.infos);
		// Both title-bar buttons are hidden, leaving only the title.
		dismissView(R.id.btn_back);
		dismissView(R.id.btn_menu);

		m_listView = (ListView) findViewById(R.id.lv_list);

		m_ivRequestTimeout = (ImageView) findViewById(R.id.iv_request_timeout);
		
		m_adapterShopInfos = new AdapterShopInfos(m_listAdverData, m_context, m_displayImageOptions);
		m_listView.setAdapter(m_adapterShopInfos);

		//取得SwipeRefreshLayout控件
		m_swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
		//设置进度条的颜色主题，这里设置了四种颜色
		m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
			android.R.color.holo_red_light, 
			android.R.color.holo_orange_light,
			android.R.color.holo_green_light);
		//下拉刷新监听
		m_swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Each pull sends a fresh request and replaces the list when it returns.
				doRequestInfos();
			}
		});
		
		//loading frame anim
		m_llLoadingFrameAnim = (LinearLayout) findViewById(R.id.ll_frame_anim);
		ImageView ivFrame = (ImageView) findViewById(R.id.iv_frame);
		m_frameAnim = new AnimationDrawable();
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
		m_frameAnim.setOneShot(false);
		ivFrame.setBackgroundDrawable(m_frameAnim);
		ivFrame.setVisibility(View.VISIBLE);
	}

	
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Only the animation stops; an outstanding request still delivers its response.
		stopLoadingAnim();
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	
	//--------------------------------------------------------------
	//loading frame
	//--------------------------------------------------------------
	protected void startLoadingAnim()
	{
		// The checks keep the animation from restarting while running; the container is shown with
		// it.
		if (m_frameAnim != null && !m_frameAnim.isRunning())
		{
			//start frame animation
			m_frameAnim.start();
			
			//show frame animation
			m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
		}
	}

	protected void stopLoadingAnim()
	{
		// If the animation is not running, the container's visibility is left as it is.
		if (m_frameAnim != null && m_frameAnim.isRunning())
		{
			//stop frame animation
			m_frameAnim.stop();
			
			//hide frame animation
			m_llLoadingFrameAnim.setVisibility(View.GONE);
		}
	}
}
