/*
 * Drives a home screen that shows live video channels and the alarm panel's arm state, and sends
 * arm, stay-arm, disarm and clear-alarm commands to a device. The host hands in the video views,
 * talk-back object and device id through the setters, and onActivityCreated passes them to a child
 * fragment that fills the video area. Button clicks send a SetAlarmStatus request through the
 * NetManageAll singleton and start a ten-second countdown. Replies come back as messages to
 * m_handler, which updates the shared status field and redraws the buttons through showStatus. The
 * layout switches between a full-screen landscape video and a portrait layout with header and
 * controls.
 */
package com.belmemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.database.MsgDefined;
import com.miviza.MaReplayTimeSeekActivity;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.SystemResourceUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.RealView;
import com.view.TalkBack;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaIndexFragment extends Fragment {

	// 0：布防，1：撤防，2：留守布防，3：清除
	private static int STUTAS_DISARM = 1;
	/**
	 * Left at the default 0, which matches the arm code in the comment above and the "|0" suffix
	 * sent for arming.
	 */
	private static int STUTAS_ARM;
	private static int STUTAS_STAY_ARM = 2;
	private static int STUTAS_CLEAR_ALARM = 3;
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private TextView m_tvStatus;
	private Button m_btnCancelDefense;
	private Button m_btnStayDefense;
	private Button m_btnLeaveDefense;
	private RelativeLayout m_layoutHeader;
	private LinearLayout m_layoutVideo;
	private LinearLayout m_layoutModuleControl;

	/**
	 * Seconds left in the countdown after a command is sent. Task decrements it on the timer
	 * thread and m_handler reads it to draw the label.
	 */
	private int m_s32Timer;
	private Timer m_timer;
	private Task m_task;

	private RealView[] m_realView = null;
	private TalkBack m_talkBack;
	private int m_s32VolumeNum = -1;
	private int m_s32Select = 0;
	/**
	 * Channel count taken from the array given to setReal. It bounds the loops that bind click
	 * callbacks.
	 */
	private int m_s32Chs;
	/**
	 * Last known panel state. It is read from NetManageAll on resume and on each click, and it is
	 * overwritten by DevStatus in a successful SetAlarmStatus reply.
	 */
	private int m_s32DevStatus;
	private String m_strDid;
	private int m_s32Width;
	private int m_s32Height;
	private boolean m_bIsLandScape = false;
	private MaRealIndexSingleFragMent m_realIndexSingleFragment;
	private Toast m_toast;
	private IndexVideoCallBack m_callBackListener;
	/**
	 * True only between onCreateView and onDestroyView or onDestroy. Handler and resume paths
	 * check it before they touch any view.
	 */
	private boolean m_bIsCreatedView = false;
	/**
	 * Set by onResumeForegroundRun so that the next onResume rebuilds the child video fragment.
	 * onActivityCreated and onResume reset it after building.
	 */
	private boolean m_bIsForeground = false;
	/**
	 * Reused request body. It is cleared on every click, so at most one DevStatus entry is sent.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.activity_ma_index_video, container, false);
		m_layoutHeader = (RelativeLayout) view.findViewById(R.id.layout_header);
		m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_index_video);
		m_layoutModuleControl = (LinearLayout) view.findViewById(R.id.layout_control);
		m_tvStatus = (TextView) view.findViewById(R.id.tv_status);
		m_btnLeaveDefense = (Button) ViewUtil.setViewListener(view, R.id.btn_leaveDefense, m_listener);
		m_btnStayDefense = (Button) ViewUtil.setViewListener(view, R.id.btn_stayDefense, m_listener);
		m_btnCancelDefense = (Button) ViewUtil.setViewListener(view, R.id.btn_cancelDefense, m_listener);
		// Marked before the listeners are wired, so that m_handler and onResume may redraw the
		// status from now on.
		m_bIsCreatedView = true;
		m_bIsForeground = false;
		ViewUtil.setViewListener(view, R.id.btn_clearAlarm, m_listener);
		ViewUtil.setViewListener(view, R.id.btn_ctrl, m_clickListener);
		ViewUtil.setViewListener(view, R.id.btn_setting, m_clickListener);
		ViewUtil.setViewListener(view, R.id.layout_module_playback, m_clickListener);
		ViewUtil.setViewListener(view, R.id.layout_module_real, m_clickListener);
		ViewUtil.setViewListener(view, R.id.layout_module_doorbell, m_clickListener);
		return view;
	}

	@Override
	public void onDestroyView() {
		LogUtil.d("onDestroyView");
		m_bIsCreatedView = false;
		super.onDestroyView();
	}

	public void setDid(String strDid) {
		m_strDid = strDid;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d("onActivityCreated()");
		// Registers for network replies so that SetAlarmStatus and CurrentStatus documents reach
		// m_handler.
		NetManageAll.getSingleton().registerHandler(m_handler);
		// Needs setReal to have been called before this point. With an empty array m_s32Chs is 0
		// and no click callbacks are bound.
		if (m_s32Chs > 0) {
			for (int i = 0; i < m_s32Chs; i++) {
				m_realView[i].setOnClick(new RealView.ICallBack() {

					@Override
					public void onClickView(int id, int selColor) {
						// Forwards taps on a video tile to the current child fragment. It reads
						// the field at tap time, so a later rebuild in initViewData is picked up.
						m_realIndexSingleFragment.onClickView(id, selColor);
					}
				}, i);
			}
		}
		initViewData();
		// Cleared after the first build so that the onResume that follows does not rebuild the
		// child fragment a second time.
		m_bIsForeground = false;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.d("Landscape");
			m_bIsLandScape = true;
			m_layoutHeader.setVisibility(View.GONE);
			m_layoutModuleControl.setVisibility(View.GONE);
			android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			m_layoutVideo.setLayoutParams(param);
		} else {
			LogUtil.d("Portrait");
			m_bIsLandScape = false;
			m_layoutModuleControl.setVisibility(View.VISIBLE);
			m_layoutHeader.setVisibility(View.VISIBLE);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			m_s32Width = dm.widthPixels;
			// Keeps the video area at 16:9 for the screen width. For example, a width of 1080
			// gives 1080*9/16 = 607 pixels after integer division.
			m_s32Height = m_s32Width * 9 / 16;
			android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(m_s32Width, m_s32Height);
			m_layoutVideo.setLayoutParams(param);
		}
	}

	/**
	 * 初始化视频区域数据
	 */
	private void initViewData() {
		// Makes a new child fragment on each call and replaces whatever is in layout_index_video.
		// It passes along the current selection, the video views and the talk-back state held by
		// this fragment.
		m_realIndexSingleFragment = new MaRealIndexSingleFragMent();
		m_realIndexSingleFragment.setCtrlLayoutView(false);
		m_realIndexSingleFragment.setSelect(m_s32Select);
		m_realIndexSingleFragment.setReal(m_realView);
		m_realIndexSingleFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
		m_realIndexSingleFragment.setCallBackListener(new MaRealIndexSingleFragMent.VideoCallBackIndexSingleListener() {

			@Override
			public void onCallBack(int type, String value) {
				if (m_callBackListener != null) {
					// Reports to the host with type 0 and a null value, whatever type and value
					// the child sent.
					m_callBackListener.onCallBack(0, null);
				}
			}
		});
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_index_video, m_realIndexSingleFragment).commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (m_bIsForeground) {
			initViewData();
			m_bIsForeground = false;
		}
		NetManageAll.getSingleton().registerHandler(m_handler);
		// Re-reads the panel state, because it may have changed while another screen was in front.
		m_s32DevStatus = NetManageAll.getSingleton().getDevStatus();
		if (m_bIsCreatedView) {
			showStatus();
		}
		MaApplication.exitActivityList();
		// Posts the ongoing status-bar notification again on every resume. It uses the same id, so
		// it replaces the previous one.
		pushNotify();
	}

	@Override
	public void onPause() {
		LogUtil.d("onStop()");
		// Stops any live stream still playing before the fragment leaves the foreground. It relies
		// on setReal having set m_realView.
		for (int i = 0; i < m_realView.length; i++) {
			if (m_realView[i].isPlay()) {
				m_realView[i].stopPlayReal();
			}
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		LogUtil.d("onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		LogUtil.d("onDestory()");
		m_bIsCreatedView = false;
		super.onDestroy();
	}

	public void onStopBackGroundRun() {
		// Delegates straight to the child fragment built in initViewData.
		m_realIndexSingleFragment.onStopBackGroundRun();
	}

	/**
	 * Re-binds the tile callbacks and flags that the video fragment must be rebuilt on the next
	 * onResume.
	 */
	public void onResumeForegroundRun() {
		if (m_s32Chs > 0) {
			for (int i = 0; i < m_s32Chs; i++) {
				m_realView[i].setOnClick(new RealView.ICallBack() {

					@Override
					public void onClickView(int id, int selColor) {
						m_realIndexSingleFragment.onClickView(id, selColor);
					}
				}, i);
			}
		}
		m_bIsForeground = true;
	}

	/**
	 * TimerTask类
	 */
	class Task extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's own thread, so it only posts messages. The handler does the view
			// work on its looper.
			if (m_s32Timer > 0) {
				m_s32Timer--;
				Message msg = new Message();
				msg.what = 0x2222;
				m_handler.sendMessage(msg);
			} else { // 倒计时结束
				// When the count reaches 0, 0x3333 asks the handler to stop the timer, so no
				// further ticks are posted.
				Message msg = new Message();
				msg.what = 0x3333;
				m_handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 联网回复
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			HashMap<String, String> parseMap;
			StructDocument document;
			switch (msg.what) {
				// 解析最后一层数据
				case MsgDefined.CMD_XML:
					document = (StructDocument) msg.obj;
					// A document without a label is ignored.
					if (document.getLabel() == null) {
						return false;
					}
					if (document.getLabel().equals("SetAlarmStatus")) {
						parseMap = XmlDevice.parseThird(document.getDocument());
						// Err "00" means the device accepted the command. Any other value, or a
						// missing Err, shows the failure toast.
						if (XmlDevice.getLabelResult(parseMap.get("Err")) != null && XmlDevice.getLabelResult(parseMap.get("Err")).equals("00")) {
							if (parseMap.containsKey("DevStatus")) {
								String str_status = XmlDevice.getLabelResult(parseMap.get("DevStatus"));
								try {
									// If DevStatus cannot be parsed, the previous status is kept
									// and still redrawn.
									m_s32DevStatus = Integer.parseInt(str_status);
								} catch (Exception e) {

								}
								if (m_bIsCreatedView) {
									showStatus();
								}
							}
							showToastTips(R.string.all_ctrl_success);
						} else {
							showToastTips(R.string.all_ctrl_fail);
						}
					} else if (document.getLabel().equals("CurrentStatus")) {
						// A status push from the device ends any pending countdown and takes the
						// state from NetManageAll instead of from the document.
						if (m_timer != null) {
							m_timer.cancel();
						}
						if (m_task != null) {
							m_task.cancel();
						}
						m_s32DevStatus = NetManageAll.getSingleton().getDevStatus();
						if (m_bIsCreatedView) {
							showStatus();
						}
					}
					break;

				case 0x2222:
					if (m_bIsCreatedView) {
						// Shows the seconds remaining while waiting for the device to confirm the
						// command, for example "status 7" three ticks after a click.
						m_tvStatus.setText(getString(R.string.index_status) + " " + m_s32Timer);
					}
					break;
				case 0x3333:
					// Reached only after a countdown was started by a click, so both objects exist
					// here.
					m_timer.cancel();
					m_task.cancel();
					break;
				default:
					Log.e(TAG, "CMD = " + msg.what);
					break;
			}
			return false;
		}
	});

	/**
	 * 撤防、布防、清除
	 */
	View.OnClickListener m_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Starts at 0, which equals STUTAS_ARM, so every button path below sets it or returns
			// before the command is sent.
			int stutas = 0;
			// Decides from the freshest state held by NetManageAll, not from the last value shown
			// on screen.
			m_s32DevStatus = NetManageAll.getSingleton().getDevStatus();
			switch (v.getId()) {
				case R.id.btn_leaveDefense:
					// Arming, or arming in stay mode, is refused while the panel is in either
					// armed state. The button is greyed, the user is told to disarm first, and
					// nothing is sent.
					if (m_s32DevStatus == STUTAS_ARM || m_s32DevStatus == STUTAS_STAY_ARM) {
						if (m_s32DevStatus == STUTAS_ARM || m_s32DevStatus == STUTAS_STAY_ARM) {
							m_btnLeaveDefense.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
							m_btnLeaveDefense.setBackgroundDrawable(m_btnLeaveDefense.getBackground());
							showToastTips(R.string.index_status_disarm_first);
							return;
						}
					} else {
						stutas = STUTAS_ARM;
					}
					break;
				case R.id.btn_cancelDefense:
					// Disarm is sent from any state except disarmed, including after an alarm
					// clear. When the panel is already disarmed, only a toast is shown.
					if (m_s32DevStatus != STUTAS_DISARM) {
						stutas = STUTAS_DISARM;
					} else {
						showToastTips(R.string.index_status_isnot_arm);
						return;
					}
					break;
				case R.id.btn_stayDefense:
					if (m_s32DevStatus == STUTAS_ARM || m_s32DevStatus == STUTAS_STAY_ARM) {
						if (m_s32DevStatus == STUTAS_ARM || m_s32DevStatus == STUTAS_STAY_ARM) {
							m_btnStayDefense.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
							m_btnStayDefense.setBackgroundDrawable(m_btnStayDefense.getBackground());
							showToastTips(R.string.index_status_disarm_first);
							return;
						}
					} else {
						stutas = STUTAS_STAY_ARM;
					}
					break;
				case R.id.btn_clearAlarm:
					stutas = STUTAS_CLEAR_ALARM;
					// Silences the local alarm sound before the clear command is sent.
					SystemResourceUtil.stopPlaySound();
					break;

				default:
					break;
			}

			m_editMapLabel.clear();
			if (stutas == STUTAS_ARM) {
				m_editMapLabel.put("DevStatus", "TYP,ARM|0");
			} else if (stutas == STUTAS_DISARM) {
				m_editMapLabel.put("DevStatus", "TYP,DISARM|1");
			} else if (stutas == STUTAS_STAY_ARM) {
				m_editMapLabel.put("DevStatus", "TYP,STAY|2");
			} else if (stutas == STUTAS_CLEAR_ALARM) {
				m_editMapLabel.put("DevStatus", "TYP,CLEAR|3");
			}

			// Sends the command with m_handler as the reply target. The answer arrives as a
			// CMD_XML document labelled SetAlarmStatus.
			NetManageAll.getSingleton()
					.ReqSimpleSet(m_handler, m_strDid, "Client", "SetAlarmStatus", m_editMapLabel, new String[] { "DevStatus" });
			// Clearing the alarm starts no countdown. Every other command shows a ten-second
			// countdown, ticking once a second after a one-second delay, until a reply or the end
			// of the count stops it.
			if (stutas != STUTAS_CLEAR_ALARM) {
				m_s32Timer = 10;
				// Any running countdown is cancelled first, so repeated clicks restart at 10
				// instead of running two timers.
				if (m_timer != null) {
					m_timer.cancel();
				}
				if (m_task != null) {
					m_task.cancel();
				}
				m_timer = new Timer();
				m_task = new Task();
				m_timer.schedule(m_task, 1000, 1000);
			}
		}
	};

	/**
	 * 设备控制、设置、回放、监视、门铃
	 */
	View.OnClickListener m_clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_ctrl:
					gotoClass(MaDeviceConfigActivity.class);
					break;
				case R.id.btn_setting:
					gotoClass(MaSettingKeroaActivity.class);
					// Opening settings also finishes the host activity, unlike the other targets.
					getActivity().finish();
					break;
				case R.id.layout_module_real:
					if (m_callBackListener != null) {
						m_callBackListener.onCallBack(0, "VIDEO");
					}
					break;
				case R.id.layout_module_playback:
					gotoClass(MaReplayTimeSeekActivity.class);
					break;
				case R.id.layout_module_doorbell:
					// A doorbell channel of -1 means none is known. In that case a toast is shown
					// and no screen opens.
					if (MaApplication.getDoorBellCh() != -1) {
						// Live streams are stopped before the doorbell screen opens.
						for (int i = 0; i < m_realView.length; i++) {
							if (m_realView[i].isPlay()) {
								m_realView[i].stopPlayReal();
							}
						}
						gotoClass(MaDoorBellActivity.class);
					} else {
						Toast.makeText(getActivity(), getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};

	private void showStatus() {
		// The countdown is always cancelled, even when the view is gone, so the timer does not
		// keep running in the background.
		if (m_timer != null) {
			m_timer.cancel();
		}
		if (m_task != null) {
			m_task.cancel();
		}
		if (!m_bIsCreatedView) {
			return;
		}
		// Each known state enlarges its own button and greys the option that is not allowed. Any
		// other value, such as 3, leaves the label and buttons unchanged.
		if (m_s32DevStatus == STUTAS_ARM) {
			m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_arm));
			m_btnLeaveDefense.setBackgroundResource(R.drawable.index_safety_defense_big);
			m_btnStayDefense.setBackgroundResource(R.drawable.index_safety_stay);
			m_btnStayDefense.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			m_btnStayDefense.setBackgroundDrawable(m_btnStayDefense.getBackground());
			m_btnCancelDefense.setBackgroundResource(R.drawable.index_safety_cancel);
		} else if (m_s32DevStatus == STUTAS_DISARM) {
			m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_disarm));
			m_btnLeaveDefense.setBackgroundResource(R.drawable.index_safety_defense);
			m_btnLeaveDefense.getBackground().clearColorFilter();
			m_btnStayDefense.setBackgroundResource(R.drawable.index_safety_stay);
			m_btnStayDefense.getBackground().clearColorFilter();
			m_btnCancelDefense.setBackgroundResource(R.drawable.index_safety_cancel_big);
		} else if (m_s32DevStatus == STUTAS_STAY_ARM) {
			m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_stay));
			m_btnLeaveDefense.setBackgroundResource(R.drawable.index_safety_defense);
			m_btnLeaveDefense.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			m_btnLeaveDefense.setBackgroundDrawable(m_btnLeaveDefense.getBackground());
			m_btnStayDefense.setBackgroundResource(R.drawable.index_safety_stay_big);
			m_btnCancelDefense.setBackgroundResource(R.drawable.index_safety_cancel);
		}
	}

	/**
	 * 监视、设置、回放界面跳转
	 */
	public void gotoClass(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), cls);
		getActivity().startActivity(intent);
		// The new screen slides in from the right.
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 创建一个状态栏通知
	 */
	private void pushNotify() {
		// NotificationManager管理通知的应用程序框架的后台服务
		NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Activity.NOTIFICATION_SERVICE);
		// 实例化通知构造器
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity());
		// An ongoing notification that has auto-cancel turned off stays in the status bar until it
		// is cancelled by id.
		builder.setSmallIcon(R.drawable.info_grey)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
				.setContentTitle(getString(R.string.all_running))
				.setContentText(getString(R.string.all_enter))
				.setTicker("")
				.setOngoing(true)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_LOW) // 设置该通知优先级
				.setAutoCancel(false);
		Uri uri = Uri.parse("smartmonitor://com.smartmonitor.MaLoginActivity?action=auto");
		Intent i = new Intent("com.smartmonitor.schemeurl.MaLoginActivity");
		i.setData(uri);
		// FLAG_UPDATE_CURRENT lets each resume refresh the existing pending intent for request
		// code 0 instead of creating another one.
		PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();
		// The fixed id 0x8000 means repeated calls replace a single notification.
		notificationManager.notify(0x8000, notification);
	}

	public void setReal(RealView[] realView) {
		m_realView = realView;
		// The array must not be null: its length sets the channel count used by later loops.
		m_s32Chs = m_realView.length;
		if (m_realView.length != 0) {
			for (int i = 0; i < m_realView.length; i++) {
				// Only the selected channel draws without a border. Call setSelect first, or the
				// default index 0 is used.
				if (i == m_s32Select) {
					m_realView[i].setShowBorder(false);
				} else {
					m_realView[i].setShowBorder(true);
				}
			}
		}
	}

	public void setSelect(int select) {
		m_s32Select = select;
	}

	public void setTalkBack(TalkBack talkBack, int s32VolumeNum) {
		m_talkBack = talkBack;
		m_s32VolumeNum = s32VolumeNum;
		// talkBack must be non-null. The listener set here ignores talk-back events.
		m_talkBack.setTalkBackListener(new TalkBack.TalkBackListener() {

			@Override
			public void onTalkBackCallBack(int id, int isShutDown) {

			}
		});
	}

	public int getVolumeNum() {
		// Returns -1 before the child fragment exists.
		if (m_realIndexSingleFragment != null) {
			return m_realIndexSingleFragment.getVolumeNum();
		}
		return -1;
	}

	public int setStop() {
		if (m_realIndexSingleFragment != null) {
			// Returns 0 before the child fragment exists.
			return m_realIndexSingleFragment.setStop();
		}
		return 0;
	}

	public void setCallBackListener(IndexVideoCallBack listener) {
		m_callBackListener = listener;
	}

	/**
	 * Applies the same two layouts as onActivityCreated. The host calls it on a configuration
	 * change, and it needs the view to exist.
	 */
	public void changeOrientation(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_bIsLandScape = true;
			m_layoutHeader.setVisibility(View.GONE);
			m_layoutModuleControl.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			m_layoutVideo.setLayoutParams(layoutParam);
		} else {
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_bIsLandScape = false;
			m_layoutHeader.setVisibility(View.VISIBLE);
			m_layoutModuleControl.setVisibility(View.VISIBLE);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			m_s32Width = dm.widthPixels;
			m_s32Height = m_s32Width * 9 / 16;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(m_s32Width, m_s32Height);
			m_layoutVideo.setLayoutParams(layoutParams);
		}
		// Passes the change on to the base Fragment after the layout is adjusted.
		super.onConfigurationChanged(newConfig);
	}

	public interface IndexVideoCallBack {
		public void onCallBack(int type, String value);
	}

	/**
	 * 显示提示信息
	 */
	private void showToastTips(int dstStr) {
		// Cancels the previous toast so rapid taps do not queue messages. Nothing is shown once
		// the fragment is detached.
		if (m_toast != null) {
			m_toast.cancel();
		}
		if (getActivity() != null) {
			m_toast = Toast.makeText(getActivity(), getActivity().getString(dstStr), Toast.LENGTH_SHORT);
			m_toast.show();
		}
	}

}
