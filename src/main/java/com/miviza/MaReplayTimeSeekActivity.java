/*
 * Plays recorded video from one device for a chosen day next to a time bar that marks the recorded
 * segments. onCreate sends the first playback-time request for today's date, channel 0 and type 0,
 * with offset 0. Replies arrive on m_handler, and processGetTimePlay adds each page's Ts/Te pairs
 * to m_stReplayTimeLine and asks for the next page by offset until Ln plus Offset reaches Total.
 * The video view is built in onResume and torn down in onStop; play and stop go through the time
 * bar, which holds that view. The menu dialog picks a new date, channel and record type, clears
 * the timeline and restarts paging at offset 0.
 */
package com.miviza;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.LoadingDialog;
import com.android.SlipButton;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CustomAlertDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructReplayTimeLine;
import com.tech.time.ScreenInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;
import com.view.HorizontalNumPicker;
import com.view.RealView;
import com.view.TimeBarScaleView;

import java.util.Calendar;
import java.util.HashMap;

public class MaReplayTimeSeekActivity extends MaBaseActivity {

	/**
	 * Also used as the wake lock tag in onCreate.
	 */
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	/**
	 * Label sent with every playback-time request and used to parse the reply; the handler matches
	 * replies against the same text.
	 */
	private static final String m_strThirdLabelGet = "GetPlaybackTime";

	private Context m_context;
	private Dialog m_winDialog;
	private PowerManager.WakeLock m_wakeLock;
	private String m_strDid;

	private LinearLayout m_layoutVideo;
	private LinearLayout m_layoutCtrl;
	private Button m_btnCtrl;
	private Button m_btnScale;
	private Button m_btnAudio;
	private RealView m_videoView;
	private TimeBarScaleView m_timeBarView;

	private LoadingDialog m_dialogWait;
	private CustomAlertDialog m_dialogTime;
	private HorizontalNumPicker m_pickerCh;
	private HorizontalNumPicker m_pickerType;
	private WheelUtil m_wheelUtil;
	private SlipButton m_sbCloud;
	private RelativeLayout m_layoutNav;

	/**
	 * Collects the raw rows of every received page; its total and offset come from the latest
	 * reply.
	 */
	private StructMuxList m_stMuxList = new StructMuxList();
	/**
	 * Reused request map, cleared before each request; each value is "format|value", e.g. Offset
	 * "S32,0,65535|40".
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	/**
	 * Holds the segments for the selected day; only the dialog's OK button clears its list, so
	 * pages of one search add up.
	 */
	private StructReplayTimeLine m_stReplayTimeLine = new StructReplayTimeLine();

	/**
	 * Month is 1-based here (Calendar.MONTH + 1) and is turned back to 0-based for the wheel
	 * picker in showDialog.
	 */
	private int m_s32Year;
	private int m_s32Month;
	private int m_s32Day;

	private int m_s32Ch = 0;
	private int m_s32Type = 0;

	private boolean m_bIsPlay;
	/**
	 * Stops onResume from building a second video view; destroyVideoView resets it so the next
	 * onResume builds a fresh one.
	 */
	private boolean m_bIsVideoViewCreated = false;

	/**
	 * Registered with NetManageAll in onResume and passed with each request; the back button and
	 * finishActivity clear the registration.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			LogUtil.d("message.what = 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				// message carries a document response
				StructDocument structDocGet = (StructDocument) msg.obj;
				// A reply without a label is ignored and leaves the wait dialog showing.
				if (structDocGet.getLabel() == null)
					break;

				// Dismissed for any labelled reply, even when processGetTimePlay then requests a
				// further page.
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}

				// 获取录像时间表
				if (structDocGet.getLabel().equals("GetPlaybackTime")) {
					processGetTimePlay(structDocGet);
				}
				break;
			case 1043:
				// message carries a replay time line
				m_dialogWait.dismiss();
				StructReplayTimeLine structRePlayLine = (StructReplayTimeLine) msg.obj;
				m_timeBarView.setVideoTime(structRePlayLine, m_s32Ch);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Translucent status bar, and the screen is kept on while this window shows.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		m_context = this;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_replay_timeseek);

		setBaseTitle(R.string.title_replay);
		changeBackgroundAndText(R.drawable.replay_search, 0);

		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);

		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_layoutCtrl = (LinearLayout) findViewById(R.id.layout_ctrl);
		m_layoutNav = (RelativeLayout) findViewById(R.id.layout_title);

		Intent intent = getIntent();
		// Version type 1 takes the device id from the "IT_DID" extra; any other type uses the
		// logged-in device id.
		if (MaApplication.getVersionType() == 1) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_menu, m_clickListener);

		// Bound to btn_shot, whose click changes the time bar's scale unit.
		m_btnScale = ButtonUtil.setButtonListenerEx(this, R.id.btn_shot, m_clickListener);
		m_btnCtrl = ButtonUtil.setButtonListenerEx(this, R.id.btn_ctrl, m_clickListener);
		m_btnAudio = ButtonUtil.setButtonListenerEx(this, R.id.btn_audio, m_clickListener);

		m_timeBarView = (TimeBarScaleView) findViewById(R.id.tbv_time);

		m_dialogWait = new LoadingDialog(MaReplayTimeSeekActivity.this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		LayoutInflater.from(m_context).inflate(R.layout.dialog_timepicker, null);

		new ScreenInfo(MaReplayTimeSeekActivity.this);

		Calendar c = Calendar.getInstance();
		m_s32Year = c.get(Calendar.YEAR);
		m_s32Month = c.get(Calendar.MONTH) + 1;
		m_s32Day = c.get(Calendar.DATE);

		// The timeline date is set before any reply arrives, so the time bar shows the requested
		// day with no segments until paging ends.
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("Date",
					"DAT,10|" + String.format("%04d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day));
			m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
			m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
			m_editMapLabel.put("Offset", "S32,0,65535|0");

			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet,
					m_editMapLabel, R.array.GetPlaybackTimeLabel);

			m_stReplayTimeLine.setYear(m_s32Year);
			m_stReplayTimeLine.setMon(m_s32Month);
			m_stReplayTimeLine.setDay(m_s32Day);

			m_timeBarView.setVideoTime(m_stReplayTimeLine, m_s32Ch);
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Acquired in onResume and released in onStop; ON_AFTER_RELEASE is included in the flags.
		m_wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), TAG);
	}
	
	/**
	 * Flips the play flag and routes play or stop through the time bar; the button shows the play
	 * icon when stopped and the stop icon when playing.
	 */
	private void ctrlReplay(){
		m_bIsPlay = !m_bIsPlay;

		if (!m_bIsPlay) {
			m_timeBarView.stop();


			m_bIsPlay = false;
			m_btnCtrl.setBackgroundResource(R.drawable.replay_play);

		} else {
			m_timeBarView.play();

			m_bIsPlay = true;
			m_btnCtrl.setBackgroundResource(R.drawable.replay_stop);

		}
	}

	public final View.OnClickListener m_clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Clears the handler and marks the activity finished before finishActivity runs.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finishActivity();
				break;
			case R.id.btn_shot:
				if (m_timeBarView != null) {
					m_timeBarView.setScaleUnit(v);
				}
				break;
			case R.id.btn_ctrl:
				ctrlReplay();
				break;
			case R.id.btn_audio:
				// The icon changes only when openAudio or closeAudio reports success.
				if (!m_videoView.isAudio()) {
					if (m_videoView.openAudio()) {
						v.setBackgroundResource(R.drawable.video_volume_open);
					}
				} else {
					if (m_videoView.closeAudio()) {
						v.setBackgroundResource(R.drawable.video_volume_open_sel);
					}
				}
				break;
			case R.id.btn_menu:
				showDialog();
				break;
			default:
				break;
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the activity; key repeats from a held key are
		// ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishActivity();
			return false;
		}
		return false;
	}

	/**
	 * Stops replay and clears the registered handler before finishing, then slides the screen out
	 * to the right.
	 */
	public void finishActivity() {
		if (m_videoView != null) {
			m_videoView.stopReplay();
		}
		NetManageAll.getSingleton().registerHandler(null);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is registered again on every resume, since the back button and
		// finishActivity clear it.
		NetManageAll.getSingleton().registerHandler(m_handler);

		createVideoView();
		if (m_wakeLock != null && !m_wakeLock.isHeld()) {
			m_wakeLock.acquire();
		}
	}

	/**
	 * Builds a replay-mode RealView for the device, hands it to the time bar and lets it fill the
	 * video layout.
	 */
	private void createVideoView() {
		if (!m_bIsVideoViewCreated) {

			m_videoView = new RealView(this);
			m_videoView.setShowProgressBar(false);// 关闭进度条
			m_videoView.setShowBorder(false);
			m_videoView.setReplay(true);
			m_videoView.setOnClick(new RealView.ICallBack() {
				@Override
				public void onClickView(int tag, int s32Ch) {
					switch (tag) {
					// Taps with tag 0 or tag 1 both toggle playback.
					case 0:
						ctrlReplay();
						break;
					case 1:
						ctrlReplay();
						break;
					default:
						break;
					}
				}

			}, m_s32Ch);

			StructNetInfo structNetInfo = new StructNetInfo();
			structNetInfo.setDid(m_strDid);
			m_videoView.setNetInfo(structNetInfo);
			m_timeBarView.setVideoView(m_videoView);

			m_layoutVideo.addView((RealView) m_videoView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			m_bIsVideoViewCreated = true;
		}
	}

	/**
	 * Stops and destroys the view, resets the control button and play flag, and clears the time
	 * bar, so a later resume starts from a stopped state.
	 */
	private void destroyVideoView() {
		if (m_videoView != null && m_videoView.isPlay()) {
			m_videoView.stopReplay();
		}

		if (m_layoutVideo.getChildCount() > 0) {
			m_layoutVideo.removeView(m_videoView);
		}
		
		if(m_videoView!=null){
			m_videoView.destroy();
			m_videoView = null;
			m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
			m_bIsPlay = false;
		}
		
		
		m_timeBarView.reset();

		m_bIsVideoViewCreated = false;

	}

	@Override
	protected void onStop() {
		LogUtil.d("onStop()");
		// Pairs with onResume: the view and the wake lock are released here and re-created there.
		destroyVideoView();
		if (m_wakeLock != null) {
			if (m_wakeLock.isHeld()) {
				m_wakeLock.release();
			}
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d("TAG", "onDestory()");
		super.onDestroy();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the control and title bars so the video has the screen; portrait shows
		// them again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_layoutCtrl.setVisibility(View.GONE);
			m_layoutNav.setVisibility(View.GONE);
		} else {
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_layoutCtrl.setVisibility(View.VISIBLE);
			m_layoutNav.setVisibility(View.VISIBLE);
		}

		super.onConfigurationChanged(newConfig);
	}

	private void processGetTimePlay(StructDocument structDocGet) {
		StructMuxData structMuxData = XmlDevice.parseMuxDataFour(structDocGet.getDocument(), "Client",
				m_strThirdLabelGet);

		// An unparsable reply ends paging here; the wait dialog was already dismissed by the
		// handler.
		if (structMuxData == null) {
			return;
		}

		int s32Total = 0;
		int s32Offset = 0;
		int s32Ln = 0;

		if (structMuxData.getMapLabel() != null) {
			HashMap<String, String> mapLabel = structMuxData.getMapLabel();

			if (mapLabel.containsKey("Date") && mapLabel.get("Date") != null) {
				int as32Date[] = XmlDevice.getStrXmlDate(mapLabel.get("Date"));
				// The timeline date changes only when the reply's date splits into exactly three
				// parts.
				if (as32Date != null && as32Date.length == 3) {
					m_stReplayTimeLine.setYear(as32Date[0]);
					m_stReplayTimeLine.setMon(as32Date[1]);
					m_stReplayTimeLine.setDay(as32Date[2]);
				}
			}

			// A missing Total, Offset or Ln stays 0, so s32CurPos is 0, which is not below 0, and
			// the reply is treated as the last page.
			if (mapLabel.containsKey("Total") && mapLabel.get("Total") != null) {
				s32Total = XmlDevice.getS32Value(mapLabel.get("Total"));
			}

			if (mapLabel.containsKey("Offset") && mapLabel.get("Offset") != null) {
				s32Offset = XmlDevice.getS32Value(mapLabel.get("Offset"));
			}

			if (mapLabel.containsKey("Ln") && mapLabel.get("Ln") != null) {
				s32Ln = XmlDevice.getS32Value(mapLabel.get("Ln"));
			}
		}

		if (structMuxData.getMuxList() != null) {
			StructMuxList structMuxList = structMuxData.getMuxList();

			// Rows lacking Ts or Te are skipped; each complete pair is appended to the timeline as
			// one segment.
			for (int i = 0; i < structMuxList.getLabelData().size(); i++) {
				HashMap<String, String> map = structMuxList.getLabelData().get(i);
				if (map != null && map.containsKey("Ts") && map.containsKey("Te")
						&& map.get("Ts") != null && map.get("Te") != null) {
					m_stReplayTimeLine.addReplayTimeLine(XmlDevice.getS32Value(map.get("Ts")),
							XmlDevice.getS32Value(map.get("Te")));
				}
			}
			m_stMuxList.getLabelData().addAll(structMuxList.getLabelData());
		}

		m_stMuxList.setTotal(s32Total);
		m_stMuxList.setOffset(s32Offset);

		// request the next page until all entries are received
		int s32CurPos = s32Ln + s32Offset;
		if (s32CurPos < s32Total) {

			if (m_editMapLabel != null) {
				m_editMapLabel.clear();
				// Follow-up pages reuse the current date, channel and type, so every page belongs
				// to the same search.
				m_editMapLabel.put("Date",
						"DAT,10|" + String.format("%04d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day));
				m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
				m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
				m_editMapLabel.put("Offset", "S32,0,65535|" + s32CurPos);

				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet,
						m_editMapLabel, R.array.GetPlaybackTimeLabel);
			}

		} else {
			m_dialogWait.dismiss();
			// With no segments at all the time bar is reset rather than given an empty timeline.
			if (m_stReplayTimeLine.getListTime().size() > 0) {
				m_timeBarView.setVideoTime(m_stReplayTimeLine, m_s32Ch);
			} else {
				m_timeBarView.reset();
			}
		}
	}

	/**
	 * Builds a new dialog on each call; the cloud row is always hidden.
	 */
	void showDialog() {
		// 获取Dialog布局
		View view = getLayoutInflater().inflate(R.layout.dialog_replay, null);
		RelativeLayout layoutCloud = (RelativeLayout) view.findViewById(R.id.layout_cloud);
		m_sbCloud = (SlipButton) view.findViewById(R.id.sb_cloud);

		layoutCloud.setVisibility(View.GONE);

		m_pickerCh = (HorizontalNumPicker) view.findViewById(R.id.hnp_channel);
		StructP2pDevInfo p2pInfo = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
		// Channel count comes from the device's P2P info, or 1 when that info is missing.
		if (p2pInfo != null) {
			m_pickerCh.setChannel(p2pInfo.getVideoCh());
		} else {
			m_pickerCh.setChannel(1);
		}
		m_pickerType = (HorizontalNumPicker) view.findViewById(R.id.hnp_type);
		String typeText[] = this.getResources().getStringArray(R.array.PlayBackSearchType);
		m_pickerType.setText(typeText);

		m_wheelUtil = new WheelUtil(view);
		// The wheel takes a 0-based month, hence the minus one.
		m_wheelUtil.initDateTimePicker(m_s32Year, m_s32Month - 1, m_s32Day);

		((Button) view.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears old segments first so the new search does not mix with the previous
				// day's.
				m_stReplayTimeLine.getListTime().clear();
				m_s32Year = m_wheelUtil.getYear();
				m_s32Month = m_wheelUtil.getMonth();
				m_s32Day = m_wheelUtil.getDay();
				
				m_s32Ch = m_pickerCh.getNum();
				m_s32Type = m_pickerType.getNum();
				m_winDialog.dismiss();

				if (m_editMapLabel != null) {
					m_editMapLabel.clear();
					m_editMapLabel.put("Date", "DAT,10|" + String.format("%04d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day));
					m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
					m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
					m_editMapLabel.put("Offset", "S32,0,65535|0");

					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet,
							m_editMapLabel, R.array.GetPlaybackTimeLabel);

					m_stReplayTimeLine.setYear(m_s32Year);
					m_stReplayTimeLine.setMon(m_s32Month);
					m_stReplayTimeLine.setDay(m_s32Day);

					m_timeBarView.setVideoTime(m_stReplayTimeLine, m_s32Ch);
				}
				
				// Creates a video view only if none exists, e.g. after onStop destroyed it.
				createVideoView();
			}
		});

		((Button) view.findViewById(R.id.btn_no)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});

		m_winDialog = new Dialog(m_context, R.style.myDialogTheme);
		m_winDialog.setContentView(view);
		m_winDialog.show();
	}

}
