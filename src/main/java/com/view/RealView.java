/*
 * Wraps one video tile: a FrameLayout that inflates the view_real layout, creates a VideoSurface
 * on first use for live, local-file, remote replay and download playback, and overlays a play
 * button, loading spinner, selection box, label text, time bar and four PTZ direction icons. Most
 * public methods forward to the surface when it exists, then post overlay changes through setView
 * or setLabel. Those two turn a code into a Message for mHandler, so widget updates run later on
 * the handler's thread, in posting order. The surface reports back through a VideoListener
 * installed by initSurface, which relays most codes into the same handler and hands TIME_SEC_NOW
 * to an outer listener. Touches go to a GestureDetector: taps and long presses call the registered
 * ICallBack objects with this view's indexes, and long flings send PTZ commands and flash a
 * direction icon that a timer hides after one second.
 */
package com.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmemex.MaApplication;
import com.belmemex.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RealView extends FrameLayout implements
		GestureDetector.OnGestureListener {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private Context m_context = null;
	private GestureDetector m_detector = null;

	private LinearLayout m_layoutReal = null;
	private LinearLayout m_layoutTime = null;
	private ProgressBar m_progressBar = null;
	private Button m_btnPlay = null;
	private ImageView m_ivBox = null;
	private PlaySeekBar m_seekBar = null;
	private TextView m_textView = null;
	private TextView m_tvTimeStart = null;
	private TextView m_tvTimeEnd = null;
	private ImageView m_ivLeft = null;
	private ImageView m_ivRight = null;
	private ImageView m_ivTop = null;
	private ImageView m_ivBottom = null;
	/**
	 * Enables fling-to-PTZ in onFling; set by either setPtzCtrl overload.
	 */
	private boolean m_bIsCanPtz = false;
	/**
	 * Upper bound for one PTZ step; setPtzCtrl(boolean, int) scales the same 5000 by a percentage.
	 */
	public static final int MAX_PTZ_STEP = 5000;// 云台单次转动的最大步长

	/**
	 * Created by initSurface and set back to null only by the VIDEO_NO_SOURCE handler. Most
	 * methods check it for null, but continuePlay, continueSubVideo, isFast and
	 * startDownLoadVideoFile dereference it directly and need it to exist.
	 */
	private VideoSurface m_realSurface;
	private boolean m_bIsShowBorder;

	/**
	 * The codes up to TIME_SEC_NOW share one numbering: they are Message.what values for mHandler
	 * and also the type values the surface's callback reports; codes that carry a number use arg1
	 * through setLabel.
	 */
	public static final int PROGRESS_BAR_GONE = 1;// 进度条隐藏
	public static final int PROGRESS_BAR_VISIBLE = 2;// 进度条显示
	public static final int BUTTON_PLAY_GONE = 3;// 播放按钮隐藏
	public static final int BUTTON_PLAY_VISIBLE = 4;// 播放按钮显示
	public static final int IMAGE_BOX_GONE = 5;// 选框隐藏
	public static final int IMAGE_BOX_VISIBLE = 6;// 选框显示

	/**
	 * Posted by startRealPlay and startPreRealPlay when no surface exists yet; the handler then
	 * creates the surface and starts live play.
	 */
	public static final int INIT_SURFACE = 7;

	public static final int DOWNLOAD_MODE = 8;// 录像文件下载界面显示
	public static final int PLAYFILE_MODE = 9;// 播放本地录像文件界面显示
	/**
	 * Set by startPreRealPlay so that the next VIDEO_PLAYED message stops the preview once; the
	 * handler clears it again.
	 */
	private boolean m_bIsPreViewStart = false;// 是否发起了预览
	private boolean m_bIsPreViewFinished = false;// 预览是否已结束
	/**
	 * When false, start and resume calls post VIDEO_NO_SOURCE instead of playing.
	 */
	private boolean m_bIsHaveVideo = true;
	/**
	 * Chooses the click type the play button sends to the single-click callback: 0 when false, 1
	 * when true.
	 */
	private boolean m_bIsReplay = false;// 是否为录像模式

	// 更新TextView值
	public static final int TEXT_SHOW_SPEED = 10;// m_textView显示当前视频流量
	public static final int TEXT_SHOW_CH = 11;// m_textView显示通道号
	public static final int TEXT_SHOW_FINISH = 12;// m_TextView显示播放结束信息
	public static final int TEXT_SHOW_CLEAR = 13;// m_textView置空

	public static final int TEXT_SHOW_DOWNLOAD = 14;// m_tvTimeEnd显示下载百分比
	public static final int TEXT_SHOW_TIME_START = 15;// m_tvTimeStart显示开始播放时间
	public static final int TEXT_SHOW_TIME_END = 16;// m_tvTimeEnd显示结束播放时间

	public static final int SEEKBAR_SHOW_TIME_NOW = 17;// 设置当前时间
	public static final int REMOTE_VIDEO_FINISH = 18;// 前端视频回放结束

	public static final int IMAGE_GONE = 19;// 云台操作提示图标隐藏
	public static final int IMAGE_ALL_GONE = 20;// 云台操作提示图标隐藏
	public static final int IMAGE_LEFT_SHOW = 21;// 左
	public static final int IMAGE_RIGHT_SHOW = 22;// 右
	public static final int IMAGE_TOP_SHOW = 23;// 上
	public static final int IMAGE_BOTTOM_SHOW = 24;// 下

	public static final int VIDEO_PLAYED = 25;// 视频播放停止
	public static final int VIDEO_NO_SOURCE = 26;// 没有源
	/**
	 * Never handled by mHandler; initSurface forwards this type and its value straight to
	 * m_videoListener.
	 */
	public static final int TIME_SEC_NOW = 27;// 录像相关的：当前秒

	/**
	 * m_timer and m_task are guarded by this view's monitor: setHiddenTime replaces them and
	 * HiddenTask clears them.
	 */
	private Timer m_timer;
	private HiddenTask m_task;
	private ICallBack m_icallBack;
	private ICallBack m_doubleClickCallBack;
	/**
	 * Index passed to the single-click callback, shown plus one as the channel label, and used as
	 * the Ch value in stopReplay.
	 */
	private int m_s32SingleIndex;
	private int m_s32DoubleIndex;
	private StructNetInfo m_stNetInfo;
	/**
	 * Step sent with every setPtzEx command; it defaults to 1000 out of MAX_PTZ_STEP.
	 */
	private int m_s32PtzStep = 1000;
	private VideoListener m_videoListener = null;// 回调函数，把录像时间传给上层

	private String m_strPlaybackPath = null;

	public interface ICallBack {
		/**
		 * 被点击的处理
		 * @param type 点击方式
		 * @param index 第几个显示框
		 */
		void onClickView(int type, int index);

	}

	/**
	 * The inflated layout has no parent and is added below so that it fills this FrameLayout. No
	 * surface exists yet. Widgets are set directly here, while later updates go through mHandler.
	 */
	public RealView(Context context) {
		super(context);
		m_context = context;
		m_detector = new GestureDetector(getContext(), this);
		View v = LayoutInflater.from(m_context).inflate(R.layout.view_real,
				(ViewGroup) null);
		m_progressBar = (ProgressBar) v.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout) v.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout) v.findViewById(R.id.layout_time);
		m_btnPlay = (Button) v.findViewById(R.id.btn_play);
		m_ivBox = (ImageView) v.findViewById(R.id.iv_box);
		m_seekBar = (PlaySeekBar) v.findViewById(R.id.sb_time);
		m_textView = (TextView) v.findViewById(R.id.tv_show);
		m_tvTimeStart = (TextView) v.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView) v.findViewById(R.id.tv_timeEnd);
		m_progressBar.setVisibility(View.GONE);

		// 云台操作图标
		m_ivLeft = (ImageView) v.findViewById(R.id.iv_left);
		m_ivRight = (ImageView) v.findViewById(R.id.iv_right);
		m_ivTop = (ImageView) v.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView) v.findViewById(R.id.iv_bottom);
		m_btnPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Outside replay mode, a stored playback path either resumes a playing file or
				// starts it from the path. Without a path, the click goes to the single-click
				// callback with type 0. In replay mode the callback gets type 1 instead.
				if (!m_bIsReplay) {// 播放模式,幻灯模式
					if (m_strPlaybackPath != null) {
						if (m_realSurface.isPlay()) {
							m_realSurface.continuePlay();
						} else {
							m_realSurface
									.startPlayLocalFile(m_strPlaybackPath);
						}
					} else {
						if (m_icallBack != null) {
							m_icallBack.onClickView(0, m_s32SingleIndex);
						}
					}

				} else if (m_icallBack != null) {// 录像模式
					m_icallBack.onClickView(1, m_s32SingleIndex);
				}
			}
		});

		// 长按时触发双击回调
		m_btnPlay.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (m_doubleClickCallBack != null) {
					m_doubleClickCallBack.onClickView(0, m_s32DoubleIndex);
				}
				// Returning true consumes the long press, so the click listener does not fire as
				// well.
				return true;
			}
		});
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(v, layoutParams);
	}

	public void setOnClick(ICallBack icallBack, int index) {
		m_icallBack = icallBack;
		m_s32SingleIndex = index;
	}

	/**
	 * 
	 * @param icallBack
	 * @param index
	 *            此视图的索引值
	 */
	public void setOnDoubleClick(ICallBack icallBack, int index) {
		// Used by the play button's long click and by onLongPress, both of which send type 0 with
		// this index.
		m_doubleClickCallBack = icallBack;
		m_s32DoubleIndex = index;
	}

	/**
	 * 设置获取视频回调
	 * 
	 * @param videoListener
	 */
	public void setVideoListener(VideoListener videoListener) {

		m_videoListener = videoListener;
	}

	/**
	 * 重新显示发送下来的数据
	 */
	public void refresh() {
		if (m_realSurface != null)
			m_realSurface.refresh();
	}

	/**
	 * 设置通道号等信息
	 * 
	 * @param stNetInfo
	 */
	public void setNetInfo(StructNetInfo stNetInfo) {
		// Stored even when no surface exists, so that initSurface can hand it to the surface it
		// creates later.
		m_stNetInfo = stNetInfo;
		if (null != m_realSurface)
			m_realSurface.setNetInfo(m_stNetInfo);
	}

	/**
	 * 设备的通道号
	 * 
	 * @return
	 */
	public int getCh() {
		// Needs setNetInfo first; with no info stored, this throws NullPointerException.
		return m_stNetInfo.getCh();
	}

	private boolean m_bIsCms;

	/**
	 * Starts live video on the stored channel. With no surface yet, the INIT_SURFACE message
	 * creates one and starts play on the handler thread. Otherwise the spinner is shown and the
	 * button hidden before play starts. The channel is read from m_stNetInfo, so setNetInfo must
	 * come first.
	 */
	public void startRealPlay() {
		LogUtil.d("startRealPlay()");
		if (m_bIsHaveVideo) {
			if (m_realSurface == null) {
				Log.d(TAG, "m_realSurface == null");
				setView(INIT_SURFACE);
			} else {
				setView(PROGRESS_BAR_VISIBLE);
				setView(BUTTON_PLAY_GONE);
				m_realSurface.startPlayReal(m_stNetInfo.getCh());
			}
		} else {
			setView(VIDEO_NO_SOURCE);
		}

	}

	/**
	 * Works like startRealPlay, but first marks a preview as started and unfinished. A later
	 * VIDEO_PLAYED from the surface then stops it once and sets the flag read by
	 * IsPreViewFinished.
	 */
	public void startPreRealPlay() {
		LogUtil.d("startPreRealPlay()");
		if (m_bIsHaveVideo) {
			m_bIsPreViewStart = true;
			m_bIsPreViewFinished = false;
			if (m_realSurface == null) {
				Log.d(TAG, "m_realSurface == null");
				setView(INIT_SURFACE);

			} else {
				
				
				m_realSurface.startPlayReal(m_stNetInfo.getCh());
				setView(BUTTON_PLAY_GONE);
				setView(PROGRESS_BAR_VISIBLE);
				
				
			}

		} else {
			setView(VIDEO_NO_SOURCE);
		}

	}

	/**
	 * Creates the surface if needed, so this works even when no live play has started.
	 */
	public void startPlayLocalFile(String path) {

		initSurface();
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		m_realSurface.startPlayLocalFile(path);
	}

	public void stopPlayLocalFile() {
		if (null != m_realSurface)
			m_realSurface.stopPlayLocalFile();
	}

	/**
	 * The overlay changes are posted even when no surface exists.
	 */
	public void pausePlay() {
		if (null != m_realSurface)
			m_realSurface.pausePlay();
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);
	}

	/**
	 * Unlike pausePlaybackLocal, this leaves the overlays unchanged.
	 */
	public void pausePlayback() {

		if (null != m_realSurface) {
			m_realSurface.pausePlayback();
		}
	}

	/**
	 * 因为幻灯片模式需要显示暂停按钮
	 */
	public void pausePlaybackLocal() {

		if (null != m_realSurface) {
			m_realSurface.pausePlayback();
		}
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);

	}

	/**
	 * Needs an existing surface.
	 */
	public void continuePlay() {
		m_realSurface.continuePlay();
		setView(BUTTON_PLAY_GONE);
	}

	/**
	 * Returns false when no surface exists; isAudio, isPause and the audio open and close calls
	 * follow the same rule.
	 */
	public boolean isPlay() {
		boolean ret = false;
		if (null != m_realSurface)
			ret = m_realSurface.isPlay();
		return ret;
	}

	public boolean isAudio() {
		boolean ret = false;
		if (null != m_realSurface)
			ret = m_realSurface.isAudio();
		return ret;
	}

	/**
	 * 开启音频功能
	 * 
	 * @return
	 */
	public boolean openAudio() {
		boolean ret = false;
		if (null != m_realSurface)
			ret = m_realSurface.openAudio(m_stNetInfo.getCh());
		return ret;
	}

	/**
	 * 开启音频功能
	 * 
	 * @param mode
	 *            音频模式
	 * @return
	 */
	public boolean openAudioEx(int mode) {
		// When a surface exists, the channel is read from m_stNetInfo, so setNetInfo must have
		// been called.
		boolean ret = false;
		if (null != m_realSurface)
			ret = m_realSurface.openAudioEx(m_stNetInfo.getCh(), mode);
		return ret;
	}

	/**
	 * 关闭音频功能
	 * 
	 * @return
	 */
	public boolean closeAudio() {
		boolean ret = false;
		if (null != m_realSurface)
			ret = m_realSurface.closeAudio(m_stNetInfo.getCh());
		return ret;
	}

	public boolean isPause() {
		boolean ret = false;
		if (null != m_realSurface)
			ret = m_realSurface.isPause();
		return ret;
	}

	/**
	 * Needs a surface when video is available. Without video it posts VIDEO_NO_SOURCE instead,
	 * which releases any surface.
	 */
	public void continueSubVideo() {
		if (m_bIsHaveVideo) {
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_realSurface.continueSubVideo(m_stNetInfo.getCh());
		} else {
			setView(VIDEO_NO_SOURCE);
		}

	}

	public void pauseSubVideo() {
		if (null != m_realSurface) {
			m_realSurface.pauseSubVideo(m_stNetInfo.getCh());
		}

	}

	/**
	 * 关闭预览
	 */
	public void stopPlayReal() {

		// Only a surface that reports playing is stopped; the play button and channel label then
		// replace the spinner. The VIDEO_PLAYED handler also runs this.
		if (null != m_realSurface) {

			if (m_realSurface.isPlay()) {
				m_realSurface.stopPlayReal(m_stNetInfo.getCh());
				setView(PROGRESS_BAR_GONE);
				setView(BUTTON_PLAY_VISIBLE);
				setView(TEXT_SHOW_CH);
			}
		}

	}

	/**
	 * 添加选框背景效果
	 * 
	 * @param isShow
	 *            是否显示
	 */
	public void setShowBorder(boolean isShow) {
		// The flag records the request at once, while the box itself changes only when the message
		// is handled.
		m_bIsShowBorder = isShow;
		if (isShow) {
			setView(IMAGE_BOX_VISIBLE);
		} else {
			setView(IMAGE_BOX_GONE);
		}
	}

	/**
	 * 设置是否有视频源
	 * 
	 * @param bIsHaveVideo
	 */
	public void setIsHaveVideo(boolean bIsHaveVideo) {
		m_bIsHaveVideo = bIsHaveVideo;
	}

	public boolean getIsHaveVideo() {
		return m_bIsHaveVideo;
	}

	/**
	 * 
	 * 隐藏通道号
	 */
	public void setHidText() {
		setView(TEXT_SHOW_CLEAR);
	};

	/**
	 * 设置播放按钮是否显示
	 * 
	 * @param bIsShow
	 */
	public void setShowPlayButton(boolean bIsShow) {
		if (bIsShow) {
			setView(BUTTON_PLAY_VISIBLE);
		} else {
			setView(BUTTON_PLAY_GONE);
		}
	}

	/**
	 * 是否显示选框
	 */
	public boolean isShowBorder() {
		return m_bIsShowBorder;
	}

	/**
	 * 开始录像
	 * 
	 * @return 没有播放窗口时返回-1
	 */
	public int startRecordVideo() {
		// -1 means there is no surface; any other value comes from the surface.
		int ret = -1;
		if (null != m_realSurface) {
			ret = m_realSurface.startRecordVideo();
		}
		return ret;
	}

	public void stopRecordVideo() {
		if (null != m_realSurface) {
			m_realSurface.stopRecordVideo();

		}
	}

	/**
	 * 是否在录像
	 * 
	 * @return
	 */
	public boolean isRecord() {
		if (null != m_realSurface) {
			return m_realSurface.isRecord();
		}
		return false;
	}

	/**
	 * 截屏
	 */
	public void shotScreen() {
		if (null != m_realSurface) {
			m_realSurface.shotScreen();
		}
	}

	/**
	 * 开始下载视频文件
	 */
	public void startDownLoadVideoFile(int heandle) {
		// Needs an existing surface; the overlay messages are posted before the call.
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		m_realSurface.startDownLoadVideoFile(heandle);

	}

	/**
	 * 开始下载云文件
	 */
	public void startDownLoadCloudVideoFile(int heandle) {
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		if (null != m_realSurface) {
			m_realSurface.startDownLoadCloudVideoFile(heandle);
		}
	}

	/**
	 * 停止下载视频文件
	 */
	public void stopDownLoadVideoFile() {
		if (null != m_realSurface) {
			m_realSurface.stopDownLoadVideoFile();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector; for the down event, its result comes from onDown.
		return m_detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// Returning true for the down event lets this view claim the gesture, so later move and up
		// events arrive and flings, taps and long presses can be detected.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (m_doubleClickCallBack != null) {
			m_doubleClickCallBack.onClickView(0, m_s32DoubleIndex);
		}
	}

	// 云台方向：0左 1右 2上 3下，镜像时左右、上下互换
	@Override
	public boolean onFling(MotionEvent eFirst, MotionEvent eSecond,
			float velocityX, float velocityY) {

		// Flings do nothing unless a surface exists and PTZ is enabled; either way the fling is
		// reported as handled.
		if (null != m_realSurface &&m_bIsCanPtz) {
			
			if (MaApplication.getVersionType() == 1) {

				// A start X more than 120 px right of the end X is a leftward swipe: command 0, or
				// 1 when mirroring is on. Horizontal tests run first, so a swipe 150 px left and
				// 200 px up counts as left.
				if (eFirst.getX() - eSecond.getX() > 120) {
					if (MaApplication.isPtzMirror()) {

						setPtzEx(1);
					} else {

						setPtzEx(0);
					}
					// The left icon is shown whichever command was sent. setHiddenTime hides it
					// after 1000 ms and restarts that delay if another fling comes first.
					setView(IMAGE_LEFT_SHOW);
					setHiddenTime(1000);
					return true;
				} else if (eFirst.getX() - eSecond.getX() < -120) {
					if (MaApplication.isPtzMirror()) {

						setPtzEx(0);
					} else {

						setPtzEx(1);
					}

					setView(IMAGE_RIGHT_SHOW);
					setHiddenTime(1000);
					return true;
				} else if (eFirst.getY() - eSecond.getY() > 120) {
					if (MaApplication.isPtzMirror()) {

						setPtzEx(3);
					} else {

						setPtzEx(2);
					}
					setView(IMAGE_TOP_SHOW);
					setHiddenTime(1000);
					return true;
				} else if (eFirst.getY() - eSecond.getY() < -120) {
					if (MaApplication.isPtzMirror()) {

						setPtzEx(2);
					} else {

						setPtzEx(3);
					}
					setView(IMAGE_BOTTOM_SHOW);
					setHiddenTime(1000);
					return true;
				}

			} else {

				if (eFirst.getX() - eSecond.getX() > 120) {
					if (MaApplication.isPtzMirror()) {

						setPtzEx(1);
					} else {

						setPtzEx(0);
					}
					setView(IMAGE_LEFT_SHOW);
					setHiddenTime(1000);
					return true;
				} else if (eFirst.getX() - eSecond.getX() < -120) {
					if (MaApplication.isPtzMirror()) {

						setPtzEx(0);
					} else {

						setPtzEx(1);
					}

					setView(IMAGE_RIGHT_SHOW);
					setHiddenTime(1000);
					return true;
				} else if (eFirst.getY() - eSecond.getY() > 120) {
					if (MaApplication.isPtzMirror()) {

						setPtzEx(3);
					} else {

						setPtzEx(2);
					}
					setView(IMAGE_TOP_SHOW);
					setHiddenTime(1000);
					return true;
				} else if (eFirst.getY() - eSecond.getY() < -120) {
					if (MaApplication.isPtzMirror()) {

						setPtzEx(2);
					} else {

						setPtzEx(3);
					}
					setView(IMAGE_BOTTOM_SHOW);
					setHiddenTime(1000);
					return true;
				}

			}

			// A fling that moves no more than 120 px on either axis sends nothing, but still
			// counts as handled.
			return true;

		} else {
			return true;
		}

	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	/**
	 * Leaves the PTZ step unchanged.
	 */
	public void setPtzCtrl(boolean ptzCtrl) {
		m_bIsCanPtz = ptzCtrl;
	}
	/**
	 * 
	 * @param ptzCtrl
	 * @param percent
	 *            0<percent<=100 云台操作步长百分比
	 */
	public void setPtzCtrl(boolean ptzCtrl, int percent) {

		m_bIsCanPtz = ptzCtrl;
		if (percent > 0 && percent <= 100) {
			// Percent 40 gives 40 * 5000 / 100 = 2000. Values outside 1 to 100 keep the old step,
			// and the product cannot overflow because percent is at most 100.
			m_s32PtzStep = percent * 5000 / 100;
		}

	}

	/**
	 * Posts the code to mHandler instead of touching widgets, so it can be called from the surface
	 * callback or the timer thread. The change happens later on the handler's looper thread, in
	 * posting order, and arg1 is 0 on an obtained message.
	 */
	public void setView(int value) {
		Message msg = mHandler.obtainMessage();
		msg.what = value;
		msg.sendToTarget();
	}

	/**
	 * Same as setView, but carries a value in arg1 for speeds, percentages, seconds and seek
	 * positions.
	 */
	public void setLabel(int value, int labelID) {
		Message msg = mHandler.obtainMessage();
		msg.what = value;
		msg.arg1 = labelID;
		msg.sendToTarget();
	}

	/**
	 * Cancels any pending hide task and its timer, then schedules a new one on a fresh daemon
	 * Timer, so only the most recent fling's delay counts. It is synchronized with the block in
	 * HiddenTask.run, which clears the same fields.
	 */
	private synchronized void setHiddenTime(int delay) {

		if (null != m_task) {
			m_task.cancel();
			m_task = null;
		}
		if (null != m_timer) {
			m_timer.cancel();
			m_timer = null;
		}

		m_task = new HiddenTask();

		m_timer = new Timer(true);
		m_timer.schedule(m_task, delay);
	}

	private class HiddenTask extends TimerTask {

		@Override
		public void run() {
			// The hide message is posted first; the block below only decides whether this task may
			// clear the shared fields.
			setView(IMAGE_ALL_GONE);

			synchronized (RealView.this) {
				// A task that a later setHiddenTime has replaced leaves the newer task and timer
				// alone.
				if (m_task != this) {
					return;
				}
				if (null != m_task) {
					m_task.cancel();
					m_task = null;
				}
				// A timer cancelled from inside its own task lets the current run finish and runs
				// no further tasks.
				if (null != m_timer) {
					m_timer.cancel();
					m_timer = null;
				}
			}
		}
	}

	/**
	 * Keeps the surface reference and changes no overlays.
	 */
	public void destroy() {
		if (null != m_realSurface) {
			m_realSurface.finalClose();
		}
	}

	/**
	 * 远程回放录像下载模式
	 */
	public void setDownLoadMode() {
		// Changes widgets directly rather than posting DOWNLOAD_MODE, so it must run on the thread
		// that owns the views. The shown percentage resets to 0.
		m_layoutTime.setVisibility(View.INVISIBLE);
		m_tvTimeStart.setVisibility(View.GONE);
		m_tvTimeEnd.setText("  0 %");
		m_seekBar.setProgress(0);
		m_textView.setText("");
	}

	public void setPlayFileMode() {
		setView(PLAYFILE_MODE);
	}

	/**
	 * Sends the command without a step; setPtzEx adds m_s32PtzStep.
	 */
	public void setPtz(int cmd) {
		if (null != m_realSurface) {
			m_realSurface.setPtz(cmd);
		}
	}

	public void setPtzEx(int cmd) {
		if (null != m_realSurface) {
			m_realSurface.setPtzEx(cmd, m_s32PtzStep);

		}
	}

	/**
	 * 云台操作步长
	 * 
	 * @param s32PtzStep
	 */
	public void setPtzStep(int s32PtzStep) {
		// Has no range check, unlike setPtzCtrl(boolean, int).
		m_s32PtzStep = s32PtzStep;
	}

	/**
	 * 云台操作步长
	 * 
	 */
	public int getPtzStep() {
		return m_s32PtzStep;
	}

	/**
	 * 判断当前倍速
	 * 
	 * @return
	 */
	public boolean isFast() {
		// Needs an existing surface.
		return m_realSurface.isFast();
	}

	/**
	 * 设置快速播放
	 */
	public void setFast() {
		if (null != m_realSurface) {
			m_realSurface.setFast();
		}
	}

	/**
	 * 设置正常播放
	 */
	public void setNormal() {
		if (null != m_realSurface) {
			m_realSurface.setNormal();
		}
	}

	/**
	 * 开始回放
	 * 
	 * @param s8Path
	 *            全路径 真实路径
	 */
	public void startPlayback(String s8Path, int pos) {
		// Creates the surface on first use. The spinner is shown and the button hidden before the
		// path and pos are passed on to the surface.
		initSurface();
		setView(PROGRESS_BAR_VISIBLE);
		setView(BUTTON_PLAY_GONE);
		if (null != m_realSurface) {
			m_realSurface.startPlayback(s8Path, pos);
		}
	}

	/**
	 * 停止回放
	 */
	public void stopPlayback() {
		// The overlays are reset even when no surface exists.
		if (null != m_realSurface) {
			m_realSurface.stopPlayback();
		}
		setView(BUTTON_PLAY_VISIBLE);
		setView(PROGRESS_BAR_GONE);
	}

	/**
	 * 设置静音
	 * 
	 * @param isSilent
	 *            true静音，false非静音
	 */
	public void setSilent(boolean isSilent) {
		if (null != m_realSurface) {
			m_realSurface.setSilent(isSilent);
		}
	}

	/**
	 * 预览是否已结束
	 * 
	 * @return
	 */
	public boolean IsPreViewFinished() {

		return m_bIsPreViewFinished;
	}

	/**
	 * 添加播放窗口
	 */
	public void initSurface() {
		// Acts only when no surface exists. Calling it again while one exists changes nothing,
		// including the listener.
		if (m_realSurface == null) {
			// 没有值
			m_realSurface = new VideoSurface(m_context);
			if (m_stNetInfo != null) {
				m_realSurface.setNetInfo(m_stNetInfo);
			}
			m_layoutReal.addView(m_realSurface, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			m_realSurface.setVideoListener(new VideoListener() {

				@Override
				public void onVideoCallBack(int type, int value) {
					// 当前载入进度类型为TIME_SEC_NOW时,传给上层应用
					if (type == TIME_SEC_NOW) {
						if (m_videoListener != null) {
							m_videoListener.onVideoCallBack(type, value);
						}
					} else {
						// A finish report also brings back the play button and hides the spinner.
						if (type == TEXT_SHOW_FINISH) {
							setView(type);
							setView(BUTTON_PLAY_VISIBLE);
							setView(PROGRESS_BAR_GONE);
						}
						// These five types carry a number and go through setLabel; every other
						// type is posted with arg1 left at 0.
						if (type == TEXT_SHOW_SPEED
								|| type == TEXT_SHOW_DOWNLOAD
								|| type == TEXT_SHOW_TIME_START
								|| type == TEXT_SHOW_TIME_END
								|| type == SEEKBAR_SHOW_TIME_NOW) {
							setLabel(type, value);
						} else {
							setView(type);
						}
					}
				}
			});
		}
	}

	/**
	 * 按指定时间开始远程回放
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param totalSeconds
	 *            当天的秒数
	 * @param ch
	 *            通道号
	 */
	public void setWaitReplayTime(short year, byte month, byte day,
			int totalSeconds, int ch) {

		// 防止未初始化
		initSurface();
		if (null != m_realSurface) {
			// Splits the seconds of the day: 45296 gives 12 h, (45296 - 43200) / 60 = 34 min and
			// 45296 - 2040 - 43200 = 56 s. The DateTime text therefore ends in 12.34.56 after the
			// zero-padded year, month and day.
			int totalHour = totalSeconds / 3600;
			int min = (totalSeconds - totalHour * 3600) / 60;
			int sec = totalSeconds - min * 60 - totalHour * 3600;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Ctrl", "TYP,Open|0");
			map.put("RecordType", "TYP,ALL|0");
			String s8DateTime = String.format("%04d.%02d.%02d.%02d.%02d.%02d",
					year, month, day, totalHour, min, sec);
			// The 19 in the tag equals the length of the formatted text: four year digits, five
			// two-digit fields and five dots.
			map.put("DateTime", "DTA,19|" + s8DateTime);
			map.put("Ch", XmlDevice.setS32XmlValue(ch));
			m_realSurface.setWaitReplayTime(map);
			// The button is hidden directly rather than by message, so this call must run on the
			// thread that owns the views.
			m_btnPlay.setVisibility(View.GONE);
		}

	}

	/**
	 * 远程回放停止发送数据
	 */
	public void stopReplay() {

		// Builds a close request whose Ch value is this view's single-click index. The play button
		// is shown even when no surface exists.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Ctrl", "TYP,Close|1");
		map.put("Ch", "S32,0,65535|" + m_s32SingleIndex);
		if (null != m_realSurface)
			m_realSurface.stopTimeBarReplay(map);
		setView(BUTTON_PLAY_VISIBLE);
	}

	/**
	 * 视频播放模式 true 底层录像源控制播放，控制消息发往底层 false 幻灯播放控制，控制消息不发往底层
	 * 
	 * @param bIsReplay
	 */
	public void setReplay(boolean bIsReplay) {
		m_bIsReplay = bIsReplay;
	}

	/**
	 * 设置是否显示正在缓冲loading
	 */
	public void setShowProgressBar(boolean isShow) {
		if (isShow) {
			setView(PROGRESS_BAR_VISIBLE);
		} else {
			setView(PROGRESS_BAR_GONE);
		}
	}

	// 消息机制
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler was built without an explicit looper, so this runs on the looper of the
			// thread that constructed the view. Every widget change posted by setView and setLabel
			// lands here.
			switch (msg.what) {
			case PROGRESS_BAR_GONE:// 进度条隐藏
				m_progressBar.setVisibility(View.GONE);
				break;
			case PROGRESS_BAR_VISIBLE:// 进度条显示
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case BUTTON_PLAY_GONE:// 按钮播放隐藏
				m_btnPlay.setVisibility(View.GONE);
				break;
			case BUTTON_PLAY_VISIBLE:// 按钮播放显示
				m_btnPlay.setVisibility(View.VISIBLE);
				break;
			case IMAGE_BOX_GONE:// 显示框不可见
				m_ivBox.setVisibility(View.GONE);
				break;
			case IMAGE_BOX_VISIBLE:// 显示框可见
				m_ivBox.setVisibility(View.VISIBLE);
				break;
			// Needs m_stNetInfo. Creates the surface and starts live play, with the button hidden
			// and the spinner shown.
			case INIT_SURFACE:// 初始化surfaceview
				initSurface();
				m_realSurface.startPlayReal(m_stNetInfo.getCh());
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case DOWNLOAD_MODE:// 远程录像下载模式
				m_layoutTime.setVisibility(View.INVISIBLE);
				m_tvTimeStart.setVisibility(View.GONE);
				// The percentage comes from arg1; setDownLoadMode does the same reset directly
				// with 0.
				m_tvTimeEnd.setText("  " + msg.arg1 + " %");
				m_seekBar.setProgress(0);
				m_textView.setText("");
				break;
			case PLAYFILE_MODE:// 播放本地录像模式
				m_layoutTime.setVisibility(View.VISIBLE);
				m_tvTimeStart.setVisibility(View.VISIBLE);
				m_tvTimeEnd.setText("00:00:00");
				m_seekBar.setProgress(0);
				m_textView.setText("");
				break;
			case TEXT_SHOW_SPEED:// 显示当前视频流量
				// A rate of 0 KB/s is shown as below 1 KB/s.
				if (msg.arg1 == 0) {
					m_textView.setText("  <1 KB/s");
				} else {
					m_textView.setText("  " + msg.arg1 + " KB/s");
				}
				break;
			case TEXT_SHOW_CH:// 显示通道
				// Shows the index plus one, so index 0 reads as channel 1.
				m_textView.setText("  " + m_context.getString(R.string.select_ch)
						+ (m_s32SingleIndex + 1));
				break;
			case TEXT_SHOW_FINISH:// 显示播放结束
				m_textView.setText("Play Finish");
				break;
			case TEXT_SHOW_CLEAR:// 置空
				m_textView.setText("");
				break;
			case TEXT_SHOW_DOWNLOAD:// 下载进度百分比
				m_layoutTime.setVisibility(View.VISIBLE);
				// The seek bar takes the percentage as its progress.
				m_seekBar.setProgress((int) msg.arg1);
				m_textView.setText("");
				m_tvTimeEnd.setText("  " + msg.arg1 + " %");
				break;
			case TEXT_SHOW_TIME_START:// 显示开始播放时间
				// 将msg.arg1由int转化为hh:mm:ss的形式
				int TotalMinu2 = msg.arg1;
				int TotalHour2 = msg.arg1 / 3600;
				int min2 = (TotalMinu2 - TotalHour2 * 3600) / 60;
				int sec2 = TotalMinu2 % 60;
				m_tvTimeStart.setText(String.format("%02d:%02d:%02d",
						TotalHour2, min2, sec2));

				break;
			case TEXT_SHOW_TIME_END:// 显示结束播放时间
				// Same split of seconds into hh:mm:ss as for the start time.
				int TotalMinu3 = msg.arg1;
				int TotalHour3 = msg.arg1 / 3600;
				int min3 = (TotalMinu3 - TotalHour3 * 3600) / 60;
				int sec3 = TotalMinu3 % 60;

				m_tvTimeEnd.setText(String
						.format("%02d:%02d:%02d", TotalHour3, min3, sec3));
				break;
			case SEEKBAR_SHOW_TIME_NOW:// 显示当前时间
				m_textView.setText("");
				m_seekBar.setProgress((int) msg.arg1);
				break;
			case REMOTE_VIDEO_FINISH:// 录像下载完成
				m_textView.setText(m_context.getString(R.string.real_finish));
				break;

			case IMAGE_ALL_GONE:// 云台操作提示图标都隐藏
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);

				break;
			case IMAGE_LEFT_SHOW:// 左
				m_ivLeft.setVisibility(View.VISIBLE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_RIGHT_SHOW:// 右
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.VISIBLE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_TOP_SHOW:// 上
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.VISIBLE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_BOTTOM_SHOW:// 下
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.VISIBLE);
				break;
			case VIDEO_PLAYED:// 回放视频停止了，将m_bIsPreViewStart置为false，防止之后上报消息引起回放视频停止
				// The finished flag is set on every report, but the preview is stopped only for
				// the first report after startPreRealPlay.
				m_bIsPreViewFinished = true;
				if (m_bIsPreViewStart) {
					Log.i(TAG, "VIDEO_PLAYED");
					stopPlayReal();
					m_bIsPreViewStart = false;
				}

				break;
			case VIDEO_NO_SOURCE: {// 没有播放源
				
				// This releases the surface, clears it out of the layout and shows the placeholder
				// background, so a later start creates a new surface.
				// The play button and spinner are hidden, so nothing can be restarted from this
				// view.
				if (m_layoutReal != null) {
					m_layoutReal.removeAllViewsInLayout();
					if (m_realSurface != null) {
						m_realSurface.finalClose();
						m_realSurface = null;
					}
					m_layoutReal.setBackgroundResource(R.drawable.all_video_bg);
				}
				
				
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.GONE);
				
				
				
			}

				break;
			default:
				break;
			}
			// The base Handler method does nothing, so this call changes no behaviour.
			super.handleMessage(msg);
		}
	};

	public boolean onDoubleTapEvent(MotionEvent event) {

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {

		// Sends type 0 whatever the replay mode, unlike the play button, and returns false.
		if (m_icallBack != null) {
			m_icallBack.onClickView(0, m_s32SingleIndex);
		}
		return false;
	}

}
