/*
 * Shows live video for one device's channels. On resume it builds one RealView per channel and
 * hands the same array, the selected channel and a TalkBack to either a single-channel or a
 * multi-channel fragment, and the mode buttons swap between them. Orientation changes show or hide
 * the header and a mode bar, and a timer hides the mode bar after a few seconds. A screen-bright
 * wake lock is held between resume and stop, and onStop stops playback and schedules the views'
 * destruction, so the next resume builds them again.
 */
package com.belmemex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ButtonUtil;
import com.android.MaCustomDialog;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructSingleDev;
import com.tech.util.LogUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaRealActivity extends MaBaseFragmentActivity
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Indexed by channel number and shared by both fragments; it is set to null by the delayed
	 * task that removeVideoView schedules.
	 */
	private RealView m_realView[] = null;
	private boolean m_bIsMultiMode = false;
	private boolean m_bIsLandScape = false;
	private boolean m_bIsSupportMulti = false;
	private RelativeLayout m_layoutHeader;
	private Button m_btnCtrl;
	private Button m_btnChange;
	private Button m_btnMode;
	private LinearLayout m_layoutMode;
	private MaRealSingleFragment m_realSingleFragment;
	private MaRealsMultiFragment m_realsMultiFragment;
	private String m_strDid;
	private TalkBack m_talkBack;
	/**
	 * Stays -1 until a fragment reports its volume, then is carried from the outgoing fragment to
	 * the incoming one on each swap.
	 */
	private int m_s32VolumeNum = -1;
	private TextView m_tvNetFlot;
	private boolean m_bIsNetFlow = false;
	private PowerManager.WakeLock m_wakeLock;
	/**
	 * Keeps onResume from rebuilding views that already exist; removeVideoView clears it so the
	 * next resume builds them again.
	 */
	private boolean m_bIsVideoViewCreated = false;
	/**
	 * Channel to show first, from the "CH" extra, default 0.
	 */
	private int m_s32IndexClickCh;
	private List<StructSingleDev> m_listStructSingleDev;
	/**
	 * Stays 0 when no P2P info is found for the DID, and then createVideoView builds nothing.
	 */
	private int m_s32Chs;
	private Timer m_timerDelayStop;
	private Timer m_timer;
	/**
	 * The pending mode-bar hide; setHiddenTime and HiddenTask both replace or clear it while
	 * holding the activity's lock.
	 */
	private HiddenTask m_task;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_real);
		LogUtil.d("onCreate()");

		Intent intent = getIntent();
		m_s32IndexClickCh = intent.getIntExtra("CH", 0);
		m_bIsSupportMulti = true;

		m_layoutHeader = (RelativeLayout) findViewById(R.id.layout_header);

		m_layoutMode = (LinearLayout) findViewById(R.id.layout_mode);
		m_tvNetFlot = (TextView) findViewById(R.id.tv_flow);

		m_btnMode = ButtonUtil.setButtonListener(this, R.id.btn_mode, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		m_btnCtrl = ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_listener);
		m_btnChange = ButtonUtil.setButtonListener(this, R.id.btn_change, m_listener);

		// With version type 1 the channel count comes from the per-device P2P info looked up by
		// the DID extra; otherwise from the manager's current device and the login DID.
		if (MaApplication.getVersionType() == 1)
		{
			m_strDid = intent.getStringExtra("IT_DID");

			StructP2pDevInfo structP2pDevInfo = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
			if (structP2pDevInfo != null)
			{
				m_s32Chs = structP2pDevInfo.getVideoCh();
			}
		}
		else
		{
			m_s32Chs = NetManageAll.getSingleton().getCh();
			m_strDid = MaApplication.getLoginDid();
		}
	}

	/**
	 * Only landscape shows the mode bar, and each call restarts the five-second hide.
	 */
	void showModeBar()
	{
		if (m_bIsLandScape)
		{
			m_layoutMode.setVisibility(View.VISIBLE);
			setHiddenTime(5000);
		}
	}

	/**
	 * The outgoing fragment's volume and selection are read, and it is stopped before the incoming
	 * fragment is given the same views, list, selected channel and talkback. Playback therefore
	 * continues on the channel that was selected.
	 */
	void changeFragment()
	{
		if (m_bIsSupportMulti)
		{
			if (!m_bIsMultiMode)
			{
				// 单通道切多通道
				m_s32VolumeNum = m_realSingleFragment.getVolumeNum();
				int s32Select = m_realSingleFragment.setStop();
				m_realsMultiFragment.setReal(m_realView);
				m_realsMultiFragment.setStuctSingleDevList(m_listStructSingleDev);
				m_realsMultiFragment.setSelect(s32Select);
				m_realsMultiFragment.setTalkBack(m_talkBack, m_s32VolumeNum);

				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, m_realsMultiFragment)
				        .commit();

				m_btnMode.setBackgroundResource(R.xml.video_single_selector);
				m_realsMultiFragment.setLandScape(m_bIsLandScape);

				m_btnChange.setBackgroundResource(R.drawable.video_mode_single);
			}
			else
			{
				// 多通道切单通道
				m_s32VolumeNum = m_realsMultiFragment.getVolumeNum();
				int s32Select = m_realsMultiFragment.setStop();
				m_realSingleFragment.setReal(m_realView);
				m_realSingleFragment.setStuctSingleDevList(m_listStructSingleDev);
				m_realSingleFragment.setSelect(s32Select);
				m_realSingleFragment.setTalkBack(m_talkBack, m_s32VolumeNum);

				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, m_realSingleFragment)
				        .commit();

				m_btnMode.setBackgroundResource(R.xml.video_multi_selector);
				m_realSingleFragment.setLandScape(m_bIsLandScape);

				m_btnChange.setBackgroundResource(R.drawable.video_mode_multi);
			}
			// Flipped only after the replace, so the RealView click callbacks route to whichever
			// fragment is now shown.
			m_bIsMultiMode = !m_bIsMultiMode;

		}
		else
		{
			// When multi view is not supported, the mode stays and a short message is shown.
			Toast.makeText(MaRealActivity.this, getString(R.string.real_ram_low), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Landscape hides the header, tells the active fragment at once and shows the mode bar for
		// three seconds. Portrait restores the header and hides the bar straight away.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			LogUtil.d("onConfigurationChanged() orientation_landscape");

			m_bIsLandScape = true;
			m_layoutHeader.setVisibility(View.GONE);
			if (m_bIsMultiMode)
			{
				m_realsMultiFragment.setLandScapeNow(m_bIsLandScape);
			}
			else
			{
				m_realSingleFragment.setLandScapeNow(m_bIsLandScape);
			}

			m_layoutMode.setVisibility(View.VISIBLE);
			setHiddenTime(3000);
		}
		else
		{
			LogUtil.d("onConfigurationChanged() orientation_portrait");

			m_bIsLandScape = false;
			m_layoutHeader.setVisibility(View.VISIBLE);
			if (m_bIsMultiMode)
			{
				m_realsMultiFragment.setLandScapeNow(m_bIsLandScape);
			}
			else
			{
				m_realSingleFragment.setLandScapeNow(m_bIsLandScape);
			}m_layoutMode.setVisibility(View.GONE);
		}

		// The base class is called last, after the fragments have been told of the new
		// orientation.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		LogUtil.d("onResume()");

		// Does nothing if the views already exist, so repeated resumes without a stop keep the
		// current playback.
		createVideoView();// 创建videoview

		PowerManager powermanage = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is made once, acquired on resume and released in onStop. ON_AFTER_RELEASE restarts the
		// screen-off countdown at release, so the screen does not go dark at once.
		if (m_wakeLock == null)
		{
			m_wakeLock = powermanage.newWakeLock(
			        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
		}
		if (m_wakeLock != null && !m_wakeLock.isHeld())
		{
			m_wakeLock.acquire();
		}

	}

	@Override
	protected void onStop()
	{
		LogUtil.d("onStop()");
		
		if (m_wakeLock != null && m_wakeLock.isHeld())
		{
			m_wakeLock.release(); // 释放
		}

		// Stops playback and schedules the views' destruction, so a later onResume starts from a
		// fresh set.
		removeVideoView();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		LogUtil.d("onDestory()");

		super.onDestroy();
	}

	View.OnClickListener m_listener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_back:
				// The manager's handler is cleared before finishing so it no longer delivers to
				// this screen; the back transition slides the other way.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

				break;

			case R.id.btn_mode:
			{
				Log.d(TAG, "Mode");
				changeFragment();
				break;
			}

			// Stops video in whichever fragment is shown and keeps the mode bar up for five more
			// seconds.
			case R.id.btn_ctrl:

				if (m_bIsMultiMode)
				{
					m_realsMultiFragment.stopVideo();
				}
				else
				{
					m_realSingleFragment.stopVideo();
				}
				setHiddenTime(5000);
				break;
			case R.id.btn_change:

				changeFragment();
				setHiddenTime(5000);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds the views, the two fragments and the talkback, shows the single fragment on the "CH"
	 * channel and applies the current orientation. It only acts when nothing is built yet and
	 * there is at least one channel.
	 */
	private void createVideoView()
	{
		if (!m_bIsVideoViewCreated)
		{

			// 创建实时视图RealView
			if (m_s32Chs > 0)
			{
				m_realView = new RealView[m_s32Chs];
				for (int i = 0; i < m_s32Chs; i++)
				{
					m_realView[i] = new RealView(this);
					StructNetInfo structNetInfo = new StructNetInfo();
					structNetInfo.setDid(m_strDid);
					structNetInfo.setCh(i);
					m_realView[i].setNetInfo(structNetInfo);
				}

				// Each callback checks the mode flag when the click happens, not when it is
				// registered, so it keeps working across fragment swaps.
				for (int i = 0; i < m_s32Chs; i++)
				{
					m_realView[i].setOnClick(new RealView.ICallBack()
					{

						@Override
						public void onClickView(int s32Ch, int nSrc)
						{
							if (m_bIsMultiMode)
							{
								m_realsMultiFragment.onClickView(s32Ch, nSrc);
							}
							else
							{
								m_realSingleFragment.onClickView(s32Ch, nSrc);
							}
						}
					}, i);
				}

				// Both fragments are created anew on each build and single mode is always shown
				// first, which is why the mode flag is reset below.
				m_realSingleFragment = new MaRealSingleFragment();
				m_realsMultiFragment = new MaRealsMultiFragment();
				m_realSingleFragment.setReal(m_realView);
				m_realSingleFragment.setSelect(m_s32IndexClickCh);
				m_realSingleFragment.setStuctSingleDevList(m_listStructSingleDev);

				m_talkBack = new TalkBack(this);
				m_realSingleFragment.setTalkBack(m_talkBack, m_s32VolumeNum);

				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, m_realSingleFragment)
				        .commit();
				m_bIsMultiMode = false;
				{
					// The orientation is read from the current configuration because
					// onConfigurationChanged is not called for the one the screen starts in. With
					// the flag just set to false, only the single fragment is told.
					Configuration configuration = getResources().getConfiguration();
					if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
					{
						LogUtil.d("portrait");
						m_bIsLandScape = false;
						m_layoutHeader.setVisibility(View.VISIBLE);
						if (m_bIsMultiMode)
						{
							m_realsMultiFragment.setLandScape(m_bIsLandScape);
						}
						else
						{
							m_realSingleFragment.setLandScape(m_bIsLandScape);
						}
						m_layoutMode.setVisibility(View.GONE);
					}
					else
					{
						LogUtil.d("landscape");
						m_bIsLandScape = true;
						m_layoutHeader.setVisibility(View.GONE);
						if (m_bIsMultiMode)
						{
							m_realsMultiFragment.setLandScape(m_bIsLandScape);
						}
						else
						{
							m_realSingleFragment.setLandScape(m_bIsLandScape);
						}

						m_layoutMode.setVisibility(View.VISIBLE);
						setHiddenTime(5000);
					}
				}

				m_bIsVideoViewCreated = true;
			}
		}
	}

	private void removeVideoView()
	{
		// Playing views are stopped at once, but destroy runs 10 ms later on a timer thread. Any
		// earlier delayed timer is cancelled first, so only one is pending. For example, with 4
		// channels, every playing view stops now, and 10 ms later all 4 are destroyed and the
		// array is set to null.
		if (m_s32Chs > 0)
		{
			if (m_realView != null)
			{
				for (int i = 0; i < m_s32Chs; i++)
				{
					if (m_realView[i] != null && m_realView[i].isPlay())
					{
						m_realView[i].stopPlayReal();
					}
				}
				
				if (m_timerDelayStop != null)
				{
					m_timerDelayStop.cancel();
				}
				
				// 延迟释放视图
				m_timerDelayStop = new Timer(true);
				m_timerDelayStop.schedule(new TimerTask()
				{
					
					@Override
					public void run()
					{
						// Runs on the Timer's own thread; it checks the array again because it may
						// already have been set to null.
						if (m_realView != null)
						{
							for (int i = 0; i < m_s32Chs; i++)
							{
								if (m_realView[i] != null)
								{
									m_realView[i].destroy();
								}
								m_realView[i] = null;
							}
							m_realView = null;
						}
					}
				}, 10);
				
			}
		}

		// The talkback is stopped only if it is playing, so a stop with no active intercom call is
		// a no-op.
		if (m_talkBack != null && m_talkBack.isPlay())
		{
			{
				LogUtil.d("m_talkBack.stop()");
				m_talkBack.stop();
			}
		}

		m_bIsVideoViewCreated = false;

	}

	/**
	 * Shows a dialog whose confirm button closes the activity with the same transition as back.
	 */
	public void ShowNoPermissDialog()
	{
		MaCustomDialog.Builder customBuilder = new MaCustomDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.dialog_area, null);
		customBuilder.setTitle(R.string.all_tips);
		customBuilder.setMessage(R.string.all_no_permiss);

		customBuilder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				MaRealActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		customBuilder.create().show();

	}

	/**
	 * The incoming message's what field is shown as the rate in KB/s.
	 */
	private Handler m_handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			m_tvNetFlot.setText(" " + msg.what + " KB/s");
			return false;
		}
	});

	/**
	 * Cancels any earlier hide so that only the latest delay counts. For example, calls at 0 ms
	 * and at 2000 ms, each with 5000, hide the bar at 7000 ms.
	 */
	private synchronized void setHiddenTime(int s32Time)
	{
		if (m_task != null)
		{
			m_task.cancel();
			m_task = null;
		}

		if (m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}

		m_task = new HiddenTask();
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Time);
	}

	/**
	 * Built with the no-argument Handler, which binds to the looper of the thread that creates the
	 * activity, so the visibility change runs there and not on the Timer thread.
	 */
	Handler m_handlerHidden = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			m_layoutMode.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

	private class HiddenTask extends TimerTask
	{
		@Override
		public void run()
		{
			synchronized (MaRealActivity.this)
			{
				// A task that setHiddenTime has replaced may still run; this check makes it exit
				// without hiding the bar.
				if (m_task != this)
				{
					return;
				}
				// After posting the hide, both fields are cleared so the next setHiddenTime has
				// nothing left to cancel.
				m_handlerHidden.sendMessage(new Message());
				if (m_task != null)
				{
					m_task.cancel();
					m_task = null;
				}

				if (m_timer != null)
				{
					m_timer.cancel();
					m_timer = null;
				}
			}

		}
	}
}
