/*
 * A split-screen video tile that plays one camera channel live, from local files, as a device
 * playback or as a download. It also turns touch gestures into camera control commands. Public
 * methods pass their work to a VideoSurface, which is created lazily, and request widget changes
 * by posting message codes to mHandler. The handler, created on the thread that builds the view,
 * applies every visibility and text change on that thread, so worker threads can report progress
 * safely. Pinches send zoom requests through NetManageAll, flings send PTZ moves and briefly show
 * an arrow, and taps and long presses go to the registered ICallBack objects.
 */
package com.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class IvsView extends FrameLayout implements GestureDetector.OnGestureListener {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Touch states for onTouchEvent: NULL between gestures, DRAG after the first finger goes down,
	 * ZOOM while two fingers are far enough apart, and UNUSE after a second finger lifts until the
	 * last finger is up.
	 */
	private static final int MODE_NULL = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	private static final int MODE_UNUSE = 3;
	/**
	 * Message codes from here to TIME_SEC_NOW serve as mHandler's msg.what. They are also the type
	 * values that VideoSurface reports through its VideoListener, which initSurface forwards
	 * unchanged to the handler.
	 */
	public static final int PROGRESS_BAR_GONE = 1;
	public static final int PROGRESS_BAR_VISIBLE = 2;
	public static final int BUTTON_PLAY_GONE = 3;
	public static final int BUTTON_PLAY_VISIBLE = 4;
	public static final int IMAGE_BOX_GONE = 5;
	public static final int IMAGE_BOX_VISIBLE = 6;
	public static final int INIT_SURFACE = 7;
	public static final int DOWNLOAD_MODE = 8;
	public static final int PLAYFILE_MODE = 9;
	public static final int TEXT_SHOW_SPEED = 10;
	public static final int TEXT_SHOW_CH = 11;
	public static final int TEXT_SHOW_FINISH = 12;
	public static final int TEXT_SHOW_CLEAR = 13;
	public static final int TEXT_SHOW_DOWNLOAD = 14;
	public static final int TEXT_SHOW_TIME_START = 15;
	public static final int TEXT_SHOW_TIME_END = 16;
	public static final int SEEKBAR_SHOW_TIME_NOW = 17;
	public static final int REMOTE_VIDEO_FINISH = 18;
	public static final int IMAGE_GONE = 19;
	public static final int IMAGE_ALL_GONE = 20;
	public static final int IMAGE_LEFT_SHOW = 21;
	public static final int IMAGE_RIGHT_SHOW = 22;
	public static final int IMAGE_TOP_SHOW = 23;
	public static final int IMAGE_BOTTOM_SHOW = 24;
	public static final int VIDEO_PLAYED = 25;
	public static final int VIDEO_NO_SOURCE = 26;
	public static final int TIME_SEC_NOW = 27;
	/**
	 * Upper bound of the PTZ step; setPtzCtrl(boolean, int) scales a percentage of it into
	 * m_s32PtzStep.
	 */
	public static final int MAX_PTZ_STEP = 5000;
	
	private Context m_context;
	private ProgressBar m_progressBar;
	private LinearLayout m_layoutReal;
	private LinearLayout m_layoutTime;
	private Button m_btnPlay;
	private ImageView m_ivBox;
	private PlaySeekBar m_seekBar;
	private TextView m_textView;
	private TextView m_tvTimeStart;
	private TextView m_tvTimeEnd;
	
	private VideoSurface m_videoSurface;
	private VideoListener m_videoListener = null;
	private String m_strPlaybackPath = null;
	private ICallBack m_icallBack;
	private ICallBack m_doubleClickCallBack;
	/**
	 * Index passed to m_icallBack on taps, shown 1-based in the channel label, and sent as the
	 * "Ch" value for time-bar replay.
	 */
	private int m_s32SingleIndex;
	private int m_s32DoubleIndex;
	/**
	 * Default 1000; changed only by setPtzStep (any value) and by setPtzCtrl(boolean, int) (0 to
	 * 5000).
	 */
	private int m_s32PtzStep = 1000;
	private boolean m_bIsShowBorder;
	
	private boolean m_bIsCanPtz = false;
	/**
	 * Set by startPreRealPlay; while it is true, the VIDEO_PLAYED message stops the live stream
	 * again and clears it.
	 */
	private boolean m_bIsPreViewStart = false;
	private boolean m_bIsPreViewFinished = false;
	
	private StructNetInfo m_stNetInfo;
	private GestureDetector m_detector;
	private boolean m_bIsCms;
	/**
	 * When false, every start call posts VIDEO_NO_SOURCE instead of playing, which tears down any
	 * existing surface.
	 */
	private boolean m_bIsHaveVideo = true;
	
	// pinch gesture state
	private int m_s32Mode = MODE_NULL;
	/**
	 * m_fPreDistance is the finger spacing when the second finger touched, and m_fDistance is the
	 * latest spacing during the pinch; their comparison on ACTION_POINTER_UP picks zoom in or out.
	 */
	private float m_fDistance;
	private float m_fPreDistance;
	private PointF m_pointMid = new PointF();
	
	/**
	 * Hides all four PTZ arrows when setHiddenTime's delay expires. A task that setHiddenTime has
	 * since replaced sees m_task != this and does nothing, so only the newest fling's timer clears
	 * the arrows.
	 */
	private class HiddenTask extends TimerTask {
		@Override
		public void run() {
			if (m_task != this) {
				return;
			}
			// Goes through the handler because this runs on the Timer's background thread, not the
			// UI thread.
			setView(IMAGE_ALL_GONE);
			if (m_task != null) {
				m_task.cancel();
				m_task = null;
			}
			if (m_timer != null) {
				m_timer.cancel();
				m_timer = null;
			}
		}
	}
	private HiddenTask m_task;
	private Timer m_timer;
	private ImageView m_ivLeft;
	private ImageView m_ivRight;
	private ImageView m_ivTop;
	private ImageView m_ivBottom;
	
	private boolean m_bIsReplay = false;
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the view. Every message posted by setView or setLabel is therefore handled in
	 * order on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_BAR_GONE:
				m_progressBar.setVisibility(GONE);
				break;
			case PROGRESS_BAR_VISIBLE:
				m_progressBar.setVisibility(VISIBLE);
				break;
			case BUTTON_PLAY_GONE:
				m_btnPlay.setVisibility(GONE);
				break;
			case BUTTON_PLAY_VISIBLE:
				m_btnPlay.setVisibility(VISIBLE);
				break;
			case IMAGE_BOX_GONE:
				m_ivBox.setVisibility(GONE);
				break;
			case IMAGE_BOX_VISIBLE:
				m_ivBox.setVisibility(VISIBLE);
				break;
			case INIT_SURFACE:
				initSurface();
				// Starting real play here requires m_stNetInfo to be set before startRealPlay or
				// startPreRealPlay posts INIT_SURFACE; otherwise getCh() throws a
				// NullPointerException.
				m_videoSurface.startPlayReal(m_stNetInfo.getCh());
				m_btnPlay.setVisibility(GONE);
				m_progressBar.setVisibility(VISIBLE);
				break;
			case DOWNLOAD_MODE:
				m_layoutTime.setVisibility(View.INVISIBLE);
				m_tvTimeStart.setVisibility(GONE);
				// arg1 is the download percentage shown in the end-time label; the time bar is
				// hidden but keeps its space.
				m_tvTimeEnd.setText("  " + msg.arg1 + " %");
				m_seekBar.setProgress(0);
				m_textView.setText("");
				break;
			case PLAYFILE_MODE:
				m_layoutTime.setVisibility(VISIBLE);
				m_tvTimeStart.setVisibility(VISIBLE);
				m_tvTimeEnd.setText("00:00:00");
				m_seekBar.setProgress(0);
				m_textView.setText("");
				break;
			case TEXT_SHOW_SPEED:
				// A reported speed of 0 KB/s is shown as "<1 KB/s", since integer division can
				// round a small rate down to zero.
				if (msg.arg1 == 0) {
					m_textView.setText("  <1 KB/s");
				}
				else {
					m_textView.setText("  " + msg.arg1 + " KB/s");
				}
				break;
			case TEXT_SHOW_CH:
				m_textView.setText("  " + m_context.getString(R.string.select_ch) + (m_s32SingleIndex + 1));
				break;
			case TEXT_SHOW_FINISH:
				m_textView.setText("Play Finish");
				break;
			case TEXT_SHOW_CLEAR:
				m_textView.setText("");
				break;
			case TEXT_SHOW_DOWNLOAD:
				m_layoutTime.setVisibility(VISIBLE);
				m_seekBar.setProgress(msg.arg1);
				m_textView.setText("");
				m_tvTimeEnd.setText("  " + msg.arg1 + " %");
				break;
			case TEXT_SHOW_TIME_START:
			{
				// arg1 is a count of seconds. For example 3725 gives 3725/3600 = 1 hour,
				// (3725-3600)/60 = 2 minutes and 3725%60 = 5 seconds, shown as "01:02:05". Hours
				// are not wrapped, so 90000 shows "25:00:00".
				int s32Hour = msg.arg1 / 3600;
				int s32Min = (msg.arg1 - (s32Hour*3600)) / 60;
				int s32Sec = msg.arg1 % 60;
				m_tvTimeStart.setText(String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Sec));
			}
				break;
			case TEXT_SHOW_TIME_END:
			{
				int s32Hour = msg.arg1 / 3600;
				int s32Min = (msg.arg1 - (s32Hour*3600)) / 60;
				int s32Sec = msg.arg1 % 60;
				m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Sec));
			}
				break;
			case SEEKBAR_SHOW_TIME_NOW:
				m_textView.setText("");
				m_seekBar.setProgress(msg.arg1);
				break;
			case REMOTE_VIDEO_FINISH:
				m_textView.setText(m_context.getString(R.string.real_finish));
				break;
			case IMAGE_ALL_GONE:
				m_ivLeft.setVisibility(GONE);
				m_ivRight.setVisibility(GONE);
				m_ivTop.setVisibility(GONE);
				m_ivBottom.setVisibility(GONE);
				break;
			case IMAGE_LEFT_SHOW:
				m_ivLeft.setVisibility(VISIBLE);
				m_ivRight.setVisibility(GONE);
				m_ivTop.setVisibility(GONE);
				m_ivBottom.setVisibility(GONE);
				break;
			case IMAGE_RIGHT_SHOW:
				m_ivLeft.setVisibility(GONE);
				m_ivRight.setVisibility(VISIBLE);
				m_ivTop.setVisibility(GONE);
				m_ivBottom.setVisibility(GONE);
				break;
			case IMAGE_TOP_SHOW:
				m_ivLeft.setVisibility(GONE);
				m_ivRight.setVisibility(GONE);
				m_ivTop.setVisibility(VISIBLE);
				m_ivBottom.setVisibility(GONE);
				break;
			case IMAGE_BOTTOM_SHOW:
				m_ivLeft.setVisibility(GONE);
				m_ivRight.setVisibility(GONE);
				m_ivTop.setVisibility(GONE);
				m_ivBottom.setVisibility(VISIBLE);
				break;
			case VIDEO_PLAYED:
				// Records that the preview reached playback, which IsPreViewFinished reports. If
				// the view was started by startPreRealPlay, the stream is stopped at that point.
				m_bIsPreViewFinished = true;
				if (m_bIsPreViewStart) {
					Log.i(TAG, "VIDEO_PLAYED");
					stopPlayReal();
					m_bIsPreViewStart = false;
				}
				break;
			case VIDEO_NO_SOURCE:
				// Removes the video surface from the layout, releases it and shows the placeholder background.
				if (m_layoutReal != null) {
					m_layoutReal.removeAllViewsInLayout();
					m_layoutReal.setBackgroundResource(R.drawable.all_video_bg);
				}
				if (m_videoSurface != null) {
					m_videoSurface.finalClose();
					m_videoSurface = null;
				}
				m_btnPlay.setVisibility(GONE);
				m_progressBar.setVisibility(GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Inflates the view_real layout, keeps references to its widgets, and wires the play button.
	 * The inflated tree fills this FrameLayout. The VideoSurface is added to layout_real later by
	 * initSurface.
	 */
	public IvsView(Context context) {
		super(context);
		m_context = context;
		m_detector = new GestureDetector(getContext(), this);
		View v = LayoutInflater.from(m_context).inflate(R.layout.view_real, null);
		m_progressBar =  (ProgressBar) v.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout) v.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout) v.findViewById(R.id.layout_time);
		m_btnPlay = (Button) v.findViewById(R.id.btn_play);
		m_ivBox = (ImageView) v.findViewById(R.id.iv_box);
		m_seekBar = (PlaySeekBar) v.findViewById(R.id.sb_time);
		m_textView = (TextView) v.findViewById(R.id.tv_show);
		m_tvTimeStart = (TextView) v.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView) v.findViewById(R.id.tv_timeEnd);
		m_progressBar.setVisibility(GONE);
		m_ivLeft = (ImageView) v.findViewById(R.id.iv_left);
		m_ivRight = (ImageView) v.findViewById(R.id.iv_right);
		m_ivTop = (ImageView) v.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView) v.findViewById(R.id.iv_bottom);
		m_btnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside replay mode, a playback path either resumes a paused surface or starts
				// that file. Without a path the tap is reported to the single-click callback as
				// type 0. Both file branches require m_videoSurface to exist.
				if (!m_bIsReplay) {
					if (m_strPlaybackPath != null) {
						if (m_videoSurface.isPlay()) {
							m_videoSurface.continuePlay();
						}
						else {
							m_videoSurface.startPlayLocalFile(m_strPlaybackPath);
						}
					}
					else {
						if (m_icallBack != null) {
							m_icallBack.onClickView(0, m_s32SingleIndex);
						}
					}
				}
				// replay mode: the time bar is handled by the callback
				else {
					if (m_icallBack != null) {
						m_icallBack.onClickView(1, m_s32SingleIndex);
					}
				}
			}
		});
		m_btnPlay.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (m_doubleClickCallBack != null) {
					m_doubleClickCallBack.onClickView(0, m_s32DoubleIndex);
				}
				// Returning true consumes the long click, so no normal click follows it.
				return true;
			}
		});
		addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * The callback receives s32Index on every tap, whether on the video area or on the play
	 * button.
	 */
	public void setOnClick(ICallBack iCallBack, int s32Index) {
		m_icallBack = iCallBack;
		this.m_s32SingleIndex = s32Index;
	}
	
	public void setOnDoubleClick(ICallBack iCallBack, int s32Index) {
		m_doubleClickCallBack = iCallBack;
		this.m_s32DoubleIndex = s32Index;
	}
	
	public void setVideoListener(VideoListener videoListener) {
		this.m_videoListener = videoListener;
	}
	
	public void refresh() {
		if (m_videoSurface != null) {
			m_videoSurface.refresh();
		}
	}

	public void setNetInfo(StructNetInfo netInfo) {
		m_stNetInfo = netInfo;
		if (m_videoSurface != null) {
			m_videoSurface.setNetInfo(m_stNetInfo);
		}
	}
	
	public int getCh() {
		// Requires setNetInfo to have been called with a non-null value; otherwise this throws a
		// NullPointerException.
		return m_stNetInfo.getCh();
	}
	
	public void startRealPlay() {
		LogUtil.d("startRealPlay()");
		// A missing surface is created on the handler thread through INIT_SURFACE, which also
		// starts playback. An existing surface starts playback at once, after the progress and
		// button changes have been posted.
		if (m_bIsHaveVideo) {
			if (m_videoSurface == null) {
				Log.d(TAG, "m_videoSurface == null");
				setView(INIT_SURFACE);
			}
			else {
				setView(PROGRESS_BAR_VISIBLE);
				setView(BUTTON_PLAY_GONE);
				m_videoSurface.startPlayReal(m_stNetInfo.getCh());
			}
		}
		else {
			setView(VIDEO_NO_SOURCE);
		}
	}
	
	public void startPreRealPlay() {
		LogUtil.d("startPreRealPlay()");
		if (m_bIsHaveVideo) {
			// Marks this start as a preview, so the first VIDEO_PLAYED message stops the stream
			// again and IsPreViewFinished turns true.
			m_bIsPreViewStart = true;
			m_bIsPreViewFinished = false;
			if (m_videoSurface == null) {
				Log.d(TAG, "m_videoSurface == null");
				setView(INIT_SURFACE);
			}
			else {
				m_videoSurface.startPlayReal(m_stNetInfo.getCh());
				setView(BUTTON_PLAY_GONE);
				setView(PROGRESS_BAR_VISIBLE);
			}
		}
		else {
			setView(VIDEO_NO_SOURCE);
		}
	}
	
	public void startPlayLocalFile(String strFilePath) {
		// initSurface runs synchronously here and adds a view, so this must be called on the UI
		// thread.
		initSurface();
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		m_videoSurface.startPlayLocalFile(strFilePath);
	}
	
	public void stopPlayLocalFile() {
		if (m_videoSurface != null) {
			m_videoSurface.stopPlayLocalFile();
		}
	}
	
	public void pausePlay() {
		if (m_videoSurface != null) {
			m_videoSurface.pausePlay();
		}
		// Unlike pausePlayback, this also swaps the spinner for the play button so the user can
		// resume.
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);
	}
	
	public void pausePlayback() {
		if (m_videoSurface != null) {
			m_videoSurface.pausePlayback();
		}
	}
	
	
	public void pausePlaybackLocal() {
		if (m_videoSurface != null) {
			m_videoSurface.pausePlayback();
		}
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);
	}
	
	public void continuePlay() {
		// Requires a surface to exist; there is no null check here, unlike the neighbouring
		// methods.
		m_videoSurface.continuePlay();
		setView(BUTTON_PLAY_GONE);
	}
	
	public boolean isPlay() {
		if (m_videoSurface == null) {
			return false;
		}
		return m_videoSurface.isPlay();
	}
	
	public boolean isAudio() {
		if (m_videoSurface == null) {
			return false;
		}
		return m_videoSurface.isAudio();
	}
	
	public boolean openAudio() {
		if (m_videoSurface == null) {
			return false;
		}
		return m_videoSurface.openAudio(m_stNetInfo.getCh());
	}
	
	public boolean openAudioEx(int vol) {
		if (m_videoSurface == null) {
			return false;
		}
		return m_videoSurface.openAudioEx(m_stNetInfo.getCh(), vol);
	}
	
	public boolean closeAudio() {
		if (m_videoSurface == null) {
			return false;
		}
		return m_videoSurface.closeAudio(m_stNetInfo.getCh());
	}

	public boolean isPause() {
		if (m_videoSurface == null) {
			return false;
		}
		return m_videoSurface.isPause();
	}
	
	public void continueSubVideo() {
		if (m_bIsHaveVideo) {
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			// Requires an existing surface and net info; neither is null-checked.
			m_videoSurface.continueSubVideo(m_stNetInfo.getCh());
		}
		else {
			setView(VIDEO_NO_SOURCE);
		}
	}
	
	public void pauseSubVideo() {
		if (m_videoSurface != null) {
			m_videoSurface.pauseSubVideo(m_stNetInfo.getCh());
		}
	}
	
	public void stopPlayReal() {
		// Only acts if a surface exists and reports that it is playing. Afterwards it shows the
		// play button and the channel label, for example "...1" for index 0.
		if (m_videoSurface != null && m_videoSurface.isPlay()) {
			m_videoSurface.stopPlayReal(m_stNetInfo.getCh());
			setView(PROGRESS_BAR_GONE);
			setView(BUTTON_PLAY_VISIBLE);
			setView(TEXT_SHOW_CH);
		}
	}
	
	
	public void setShowBorder(boolean b) {
		m_bIsShowBorder = b;
		if (m_bIsShowBorder) {
			setView(IMAGE_BOX_VISIBLE);
		}
		else {
			setView(IMAGE_BOX_GONE);
		}
	}
	
	public void setIsHaveVideo(boolean b) {
		m_bIsHaveVideo = b;
	}
	
	public boolean getIsHaveVideo() {
		return m_bIsHaveVideo;
	}
	
	public void setHidText() {
		setView(TEXT_SHOW_CLEAR);
	}
	
	public void setShowPlayButton(boolean b) {
		if (b) {
			setView(BUTTON_PLAY_VISIBLE);
		}
		else {
			setView(BUTTON_PLAY_GONE);
		}
	}
	
	public boolean isShowBorder() {
		return m_bIsShowBorder;
	}
	
	public int startRecordVideo() {
		if (m_videoSurface != null) {
			return m_videoSurface.startRecordVideo();
		}
		// -1 signals that no surface exists yet; other return values come from
		// VideoSurface.startRecordVideo.
		return -1;
	}
	
	public void stopRecordVideo() {
		if (m_videoSurface != null) {
			m_videoSurface.stopRecordVideo();
		}
	}
	
	public boolean isRecord() {
		if (m_videoSurface != null) {
			return m_videoSurface.isRecord();
		}
		return false;
	}
	
	public void shotScreen() {
		if (m_videoSurface != null) {
			m_videoSurface.shotScreen();
		}
	}
	
	public void startDownLoadVideoFile(int s32VideoIndex) {
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		// Requires a surface to exist, because the call is made without a null check.
		m_videoSurface.startDownLoadVideoFile(s32VideoIndex);
	}
	
	public void startDownLoadCloudVideoFile(int s32VideoIndex) {
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		if (m_videoSurface != null) {
			m_videoSurface.startDownLoadCloudVideoFile(s32VideoIndex);
		}
	}
	
	public void stopDownLoadVideoFile() {
		if (m_videoSurface != null) {
			m_videoSurface.stopDownLoadVideoFile();
		}
	}
	
	private float getDistance(MotionEvent event) {
		// Straight-line distance in pixels between pointers 0 and 1; valid only while at least two
		// pointers are down.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	public static PointF getMid(MotionEvent event) {
		float x = (event.getX(1) + event.getX(0)) / 2.0F;
		float y = (event.getY(1) + event.getY(0)) / 2.0F;
		return new PointF(x, y);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking the action lets ACTION_POINTER_DOWN and ACTION_POINTER_UP match whatever pointer
		// index they carry.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			m_s32Mode = MODE_DRAG;
			break;
		case MotionEvent.ACTION_UP:
			m_s32Mode = MODE_NULL;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves during a pinch only update the finger spacing and are consumed, so the
			// GestureDetector never sees them as a scroll or fling.
			if (m_s32Mode == MODE_ZOOM) {
				m_fDistance = getDistance(event);
				if (m_fDistance > 10.0F) {
					m_pointMid = getMid(event);
				}
				return true;
			}
			// After a pinch ends, the remaining finger's moves are swallowed until ACTION_UP, so
			// lifting fingers one at a time does not trigger a fling.
			if (m_s32Mode == MODE_UNUSE) {
				Log.i(TAG, "ACTION_MOVE MODE_UNUSE");
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			m_fPreDistance = getDistance(event);
			m_fDistance = m_fPreDistance;
			// Fingers 10 px apart or less do not start a zoom; the gesture stays in drag mode and
			// keeps reaching the detector.
			if (m_fPreDistance > 10.0F) {
				m_s32Mode = MODE_ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// in zoom mode: fingers spread apart -> zoom in, pinched closer -> zoom out, unchanged -> nothing
			if (m_s32Mode == MODE_ZOOM) {
				if (m_fPreDistance < m_fDistance) {
					setZoomIn();
				}
				else if (m_fPreDistance > m_fDistance) {
					setZoomOut();
				}
			}
			// Every second-finger release moves to UNUSE, even if no zoom was started, and the
			// event is consumed.
			m_s32Mode = MODE_UNUSE;
			return true;
		default:
			break;
		}
		// Events not consumed above, including every ACTION_DOWN and ACTION_UP, go to the
		// GestureDetector, which calls the listener methods below.
		return m_detector.onTouchEvent(event);
	}
	
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true for the down event makes onTouchEvent report it as handled, so the view
		// keeps receiving the rest of the gesture for tap, long-press and fling detection.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Taps on the video area report type 0, the same as the play button outside replay mode.
		if (m_icallBack != null) {
			m_icallBack.onClickView(0, m_s32SingleIndex);
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		if (m_doubleClickCallBack != null) {
			m_doubleClickCallBack.onClickView(0, m_s32DoubleIndex);
		}
	}
	
	// PTZ directions passed to setPtzEx: 0 left, 1 right, 2 up, 3 down
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
	
		// The fling is consumed even when PTZ is disabled or no surface exists, so nothing else
		// reacts to it.
		if (m_videoSurface == null || !m_bIsCanPtz) {
			return true;
		}
		// Absolute swipe lengths in pixels are sent as the PTZ step for the chosen direction.
		int s32Y = (int) (e1.getY() - e2.getY()), s32X = (int)(e1.getX() - e2.getX());
		if (s32Y < 0) {
			s32Y = -s32Y;
		}
		if (s32X < 0) {
			s32X = -s32X;
		}
		
		if (MaApplication.getVersionType() == 1) {
			// Horizontal swipes are tested first with a 120 px threshold, so a diagonal swipe that
			// passes both thresholds moves horizontally. For example, start x = 500 and end x =
			// 300 give 200 > 120, so the camera moves left (direction 0) by step 200, or right (1)
			// when the PTZ mirror is set. An arrow shows for 1000 ms.
			if (e1.getX() - e2.getX() > 120.0F) {
				if (MaApplication.isPtzMirror()) {
					setPtzEx(1, s32X);
				}
				else {
					setPtzEx(0, s32X);
				}
				setView(IMAGE_LEFT_SHOW);
				setHiddenTime(1000);
				return true;
			}
			else if (e1.getX() - e2.getX() < -120.0F) {
				if (MaApplication.isPtzMirror()) {
					setPtzEx(0, s32X);
				}
				else {
					setPtzEx(1, s32X);
				}
				setView(IMAGE_RIGHT_SHOW);
				setHiddenTime(1000);
				return true;
			}
			else if (e1.getY() - e2.getY() > 120.0F) {
				if (MaApplication.isPtzMirror()) {
					setPtzEx(3, s32Y);
				}
				else {
					setPtzEx(2, s32Y);
				}
				setView(IMAGE_TOP_SHOW);
				setHiddenTime(1000);
				return true;
			}
			else if (e1.getY() - e2.getY() < -120.0F) {
				if (MaApplication.isPtzMirror()) {
					setPtzEx(2, s32Y);
				}
				else {
					setPtzEx(3, s32Y);
				}
				setView(IMAGE_BOTTOM_SHOW);
				setHiddenTime(1000);
				return true;
			}
			// A fling shorter than 120 px on both axes sends nothing but is still consumed.
			return true;
		}
		else {
			if (e1.getX() - e2.getX() > 120.0F) {
				if (MaApplication.isPtzMirror()) {
					setPtzEx(1, s32X);
				}
				else {
					setPtzEx(0, s32X);
				}
				setView(IMAGE_LEFT_SHOW);
				setHiddenTime(1000);
				return true;
			}
			else if (e1.getX() - e2.getX() < -120.0F) {
				if (MaApplication.isPtzMirror()) {
					setPtzEx(0, s32X);
				}
				else {
					setPtzEx(1, s32X);
				}
				setView(IMAGE_RIGHT_SHOW);
				setHiddenTime(1000);
				return true;
			}
			else if (e1.getY() - e2.getY() > 120.0F) {
				if (MaApplication.isPtzMirror()) {
					setPtzEx(3, s32Y);
				}
				else {
					setPtzEx(2, s32Y);
				}
				setView(IMAGE_TOP_SHOW);
				setHiddenTime(1000);
				return true;
			}
			else if (e1.getY() - e2.getY() < -120.0F) {
				if (MaApplication.isPtzMirror()) {
					setPtzEx(2, s32Y);
				}
				else {
					setPtzEx(3, s32Y);
				}
				setView(IMAGE_BOTTOM_SHOW);
				setHiddenTime(1000);
				return true;
			}
			return true;
		}
		
	}

	public void setPtzCtrl(boolean m_bIsCanPtz) {
		this.m_bIsCanPtz = m_bIsCanPtz;
	}
	
	public void setPtzCtrl(boolean m_bIsCanPtz, int s32Step) {
		this.m_bIsCanPtz = m_bIsCanPtz;
		// Percentages outside 1 to 100 leave the current step unchanged. For example, 50 gives 50
		// * 5000 / 100 = 2500. The product is at most 500000, so it cannot overflow.
		if (s32Step > 0 && s32Step <= 100) {
			m_s32PtzStep = s32Step * MAX_PTZ_STEP / 100;
		}
	}
	
	public void setView(int s32Flag) {
		// obtainMessage takes a pooled Message already targeted at mHandler. The change happens on
		// the handler's thread, after messages posted earlier.
		Message msg = mHandler.obtainMessage();
		msg.what = s32Flag;
		msg.sendToTarget();
	}

	public void setLabel(int s32Flag, int s32Label) {
		Message msg = mHandler.obtainMessage();
		msg.what = s32Flag;
		// arg1 carries the number that the handler formats, such as a speed, a percentage or a
		// count of seconds.
		msg.arg1 = s32Label;
		msg.sendToTarget();
	}
	
	private void setHiddenTime(int s32HiddenTime) {
		// Cancels any running arrow timer and its task before scheduling a new one, so each fling
		// restarts the hide delay.
		if (m_task != null) {
			m_task.cancel();
			m_task = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		// A daemon timer, so a pending hide does not keep the process alive.
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32HiddenTime);
	}
	
	public void destroy() {
		if (m_videoSurface != null) {
			m_videoSurface.finalClose();
		}
	}
	
	public void setDownLoadMode() {
		// Sets the widgets directly instead of posting DOWNLOAD_MODE, so it must be called on the
		// UI thread. It matches the handler's DOWNLOAD_MODE case with a percentage of 0.
		m_layoutTime.setVisibility(View.INVISIBLE);
		m_tvTimeStart.setVisibility(GONE);
		m_tvTimeEnd.setText("  0 %");
		m_seekBar.setProgress(0);
		m_textView.setText("");
	}
	
	public void setPlayFileMode() {
		setView(PLAYFILE_MODE);
	}
	
	public void setPtz(int s32Ptz) {
		if (m_videoSurface != null) {
			m_videoSurface.setPtz(s32Ptz);
		}
	}
	
	public void setPtzEx(int s32Ptz, int s32Step) {
		if (m_videoSurface != null) {
			m_videoSurface.setPtzEx(s32Ptz, s32Step);
		}
	}
	
	public void setPtzStep(int s32Step) {
		m_s32PtzStep = s32Step;
	}
	
	public int getPtzStep() {
		return m_s32PtzStep;
	}

	public boolean isFast() {
		// Requires an existing surface; not null-checked.
		return m_videoSurface.isFast();
	}
	
	public void setFast() {
		if (m_videoSurface != null) {
			m_videoSurface.setFast();
		}
	}
	
	public void setNormal() {
		if (m_videoSurface != null) {
			m_videoSurface.setNormal();
		}
	}
	
	public void startPlayback(String strPlaybackPath, int s32PlayType) {
		// The spinner and button changes are posted even when no surface exists, in which case
		// nothing starts playing.
		setView(PROGRESS_BAR_VISIBLE);
		setView(BUTTON_PLAY_GONE);
		if (m_videoSurface != null) {
			m_videoSurface.startPlayback(strPlaybackPath, s32PlayType);
		}
	}
	
	public void stopPlayback() {
		if (m_videoSurface != null) {
			m_videoSurface.stopPlayback();
		}
		setView(BUTTON_PLAY_VISIBLE);
		setView(PROGRESS_BAR_GONE);
	}
	
	public void setSilent(boolean b) {
		if (m_videoSurface != null) {
			m_videoSurface.setSilent(b);
		}
	}
	
	public boolean IsPreViewFinished() {
		return m_bIsPreViewFinished;
	}
	
	public void initSurface() {
		// Creates the surface only once. Later calls keep the existing one until VIDEO_NO_SOURCE
		// releases it and sets it to null.
		if (m_videoSurface == null) {
			m_videoSurface = new VideoSurface(m_context);
			// Net info set before the surface existed is passed on here; setNetInfo handles later
			// changes.
			if (m_stNetInfo != null) {
				m_videoSurface.setNetInfo(m_stNetInfo);
			}
			m_layoutReal.addView(m_videoSurface, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			m_videoSurface.setVideoListener(new VideoListener() {
				
				@Override
				public void onVideoCallBack(int type, int n1) {
					// When playback finishes, the play button comes back and the spinner is
					// hidden, along with the finish text.
					if (type == TEXT_SHOW_FINISH) {
						setView(type);
						setView(BUTTON_PLAY_VISIBLE);
						setView(PROGRESS_BAR_GONE);
					}
					// These types carry a number in n1, which is passed as arg1. For all other
					// types only the code is posted, and n1 is dropped.
					if (type == TEXT_SHOW_SPEED || type == TEXT_SHOW_DOWNLOAD
							|| type == TEXT_SHOW_TIME_START || type == TEXT_SHOW_TIME_END 
							|| type == SEEKBAR_SHOW_TIME_NOW) {
						setLabel(type, n1);
					}
					else {
						setView(type);
					}
				}
			});
		}
	}
	
	public void setWaitReplayTime(short s16Year, byte s8Month, byte s8Day, int s32Sec) {
		initSurface();
		if (m_videoSurface != null) {
			// s32Sec is the time of day in seconds. For example, 45296 gives hour 12, minute 34
			// and second 56, formatted after the date fields as "%04d.%02d.%02d.12.34.56".
			int s32Hour = (int)(s32Sec / 3600);
			int s32Min = (int)(s32Sec - s32Hour * 3600) / 60;
			int s32Ss = (int)(s32Sec - s32Hour * 3600 - s32Min * 60);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Ctrl", "TYP,Open|0");
			map.put("RecordType", "TYP,ALL|0");
			map.put("DateTime", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d",
					s16Year, s8Month, s8Day, s32Hour, s32Min, s32Ss));
			// The channel sent is this view's single-click index, not the channel from
			// m_stNetInfo.
			map.put("Ch", "S32,0,65535|" + m_s32SingleIndex);
			
			m_videoSurface.setWaitReplayTime(map);
			// Hides the button directly rather than through the handler, so this must run on the
			// UI thread.
			m_btnPlay.setVisibility(GONE);
		}
	}
	
	public void stopReplay() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Ctrl", "TYP,Close|1");
		map.put("Ch", "S32,0,65535|" + m_s32SingleIndex);
		if (m_videoSurface != null) {
			m_videoSurface.stopTimeBarReplay(map);
		}
		// Posted even when no surface exists, so the tile always returns to its idle look.
		setView(BUTTON_PLAY_VISIBLE);
	}
	
	public void setReplay(boolean b) {
		m_bIsReplay = b;
	}
	
	public void setShowProgressBar(boolean b) {
		if (b) {
			setView(PROGRESS_BAR_VISIBLE);
		}
		else {
			setView(PROGRESS_BAR_GONE);
		}
	}
	
	// sends a PTZ zoom-out command to the device
	public void setZoomOut() {
		// Channel 0 and step 1000 are fixed here, independent of m_s32PtzStep and the tile's
		// channel. The request is addressed by m_stNetInfo's device id, so net info must be set.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Ch", XmlDevice.setS32XmlValue(0));
		map.put("Action", "TYP,ZOOMOUT|9");
		map.put("Step", XmlDevice.setS32XmlValue(1000));
		NetManageAll.getSingleton().ReqSimpleSet(null, m_stNetInfo.getDid(), "Client", 
				"Ptz", map, null);
	}
	
	// sends a PTZ zoom-in command to the device
	public void setZoomIn() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Ch", XmlDevice.setS32XmlValue(0));
		map.put("Action", "TYP,ZOOMIN|8");
		map.put("Step", XmlDevice.setS32XmlValue(1000));
		NetManageAll.getSingleton().ReqSimpleSet(null, m_stNetInfo.getDid(), "Client", 
				"Ptz", map, null);
	}
	
	public void setIvsMode() {
		// Sends a SetIvsMode request with Mode 0 to the device identified by m_stNetInfo; it needs
		// net info but no surface.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Mode", XmlDevice.setS32XmlValue(0));
		NetManageAll.getSingleton().ReqSimpleSet(null, m_stNetInfo.getDid(), 
				"Client", "SetIvsMode", map, null);
	}
	
	/**
	 * s32Type is 0 for taps and for the play button outside replay mode, and 1 for the play button
	 * in replay mode. s32Index is the index registered with setOnClick or setOnDoubleClick.
	 */
	public static interface ICallBack {
		public void onClickView(int s32Type, int s32Index);
	}
	
}
