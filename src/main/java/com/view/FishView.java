/*
 * Wraps a FishSurface video renderer in a frame layout with a play button, a progress spinner, a
 * border image, a seek bar, time and status labels and four direction arrows, all inflated from
 * one layout. The surface is created lazily by initSurface and placed in the layout_real
 * container. Public methods forward playback, audio, recording, download and PTZ commands to the
 * surface when it exists, and request UI changes by posting message codes through setView or
 * setLabel to mHandler, which applies them later on its own thread. The surface reports back
 * through a VideoListener that re-posts its codes the same way. Touch input feeds a scale detector
 * and a gesture detector: one-finger drags pan the surface and a two-finger pinch applies a scale
 * factor when a finger lifts. setNetInfo must come before the start and audio methods, because
 * they read the channel from m_stNetInfo.
 */
package com.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmemex.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class FishView extends FrameLayout implements android.view.GestureDetector.OnGestureListener{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	/**
	 * These codes are the msg.what values that mHandler switches on, and that the surface listener
	 * forwards. Each value here is distinct, so any new code must not reuse one of them.
	 */
	public static final int IMAGE_GONE = 19;
	public static final int REMOTE_VIDEO_FINISH = 18;
	public static final int TIME_SEC_NOW = 27;
	public static final int SEEKBAR_SHOW_TIME_NOW = 17;
	public static final int TEXT_SHOW_TIME_END = 16;
	public static final int TEXT_SHOW_TIME_START = 15;
	public static final int VIDEO_NO_SOURCE = 26;
	public static final int TEXT_SHOW_DOWNLOAD = 14;
	public static final int TEXT_SHOW_CLEAR = 13;
	public static final int TEXT_SHOW_FINISH = 12;
	public static final int TEXT_SHOW_CH = 11;
	public static final int TEXT_SHOW_SPEED = 10;
	public static final int PLAYFILE_MODE = 9;
	public static final int DOWNLOAD_MODE = 8;
	public static final int INIT_SURFACE = 7;
	public static final int IMAGE_BOX_VISIBLE = 6;
	public static final int IMAGE_BOX_GONE = 5;
	public static final int BUTTON_PLAY_VISIBLE = 4;
	public static final int BUTTON_PLAY_GONE = 3;
	public static final int PROGRESS_BAR_VISIBLE = 2;
	public static final int PROGRESS_BAR_GONE = 1;
	public static final int IMAGE_ALL_GONE = 20;
	public static final int IMAGE_LEFT_SHOW = 21;
	public static final int IMAGE_RIGHT_SHOW = 22;
	public static final int IMAGE_TOP_SHOW = 23;
	public static final int IMAGE_BOTTOM_SHOW = 24;
	public static final int VIDEO_PLAYED = 25;
	/**
	 * Preview flags: startPreRealPlay sets start and clears finished; a later VIDEO_PLAYED message
	 * marks the preview finished and, if start was still set, stops real play and clears start.
	 */
	private boolean m_bIsPreViewStart = false;
	private boolean m_bIsPreViewFinished = false;
	/**
	 * When false, the start methods and continueSubVideo post VIDEO_NO_SOURCE instead of playing,
	 * and that case releases the surface.
	 */
	private boolean m_bIsHaveVideo = true;

	/**
	 * Upper bound for the scaled step in setPtzCtrl: a percent of 20 gives 20 * 5000 / 100 = 1000.
	 */
	public static final int MAX_PTZ_STEP = 5000;
	/**
	 * Chooses the channel code the play button reports: 1 in replay mode, 0 otherwise.
	 */
	private boolean m_bIsReplay = false;
	private GestureDetector m_detector; 
	private TaskMove m_taskMove;
	private Timer m_timerMove;
	private boolean m_bIsCms;
	private Button m_btnPlay;
	private ImageView m_ivBox;
	private ICallBack m_icallBack;
	private ICallBack m_doubleClickCallBack;
	private int m_s32SingleIndex;
	private int m_s32DoubleIndex;
	private ProgressBar m_progressBar;
	private LinearLayout m_layoutReal;
	private LinearLayout m_layoutTime;
	/**
	 * Stays null until initSurface runs, and VIDEO_NO_SOURCE sets it back to null, so most
	 * forwarding methods check it first.
	 */
	private FishSurface m_fishSurface;
	private PlaySeekBar m_seekBar;
	private StructNetInfo m_stNetInfo;
	private TextView m_textView;
	private TextView m_tvTimeStart;
	private TextView m_tvTimeEnd;
	private Context m_context;
	private VideoListener m_videoListener = null;
	private Timer m_timer;
    private HiddenTask m_task;
    private String m_strPlaybackPath = null;
    private boolean m_bIsShowBorder;

	/**
	 * Despite its name, each drag step moves this to the current point, so every pan delta is
	 * measured from the previous move event and not from the first press.
	 */
	private float m_fTouchDownX, m_fTouchDownY; // 手按下时的位置
	/**
	 * Default PTZ step, replaced by setPtzCtrl(boolean, int) or setPtzStep.
	 */
	private int m_s32PtzStep = 1000;
	private boolean m_bIsCanPtz = false;
	private boolean m_bIsMoving = false;
	/**
	 * Horizontal speed read by the drag gate in onTouchEvent, by TaskMove and by startAnim;
	 * TaskMove also rewrites it on each run.
	 */
	private float m_fSpeedX;
	private VelocityTracker m_velocityTracker;

	private ImageView m_ivLeft;
	private ImageView m_ivRight;
	private ImageView m_ivTop;
	private ImageView m_ivBottom;
	
	/**
	 * DRAG is set on the first finger, ZOOM when a second finger lands more than 10 px away, and
	 * UNUSE after a finger lifts, so the remaining finger's moves are swallowed until the next
	 * ACTION_DOWN or ACTION_UP resets the mode.
	 */
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	private static final int MODE_NULL = 0;
	private static final int MODE_UNUSE = 3;
	private int m_s32Mode = MODE_NULL;
	/**
	 * Horizontal direction latched by the last drag step, consumed by Move, startAnim and
	 * TaskMove.
	 */
	private static final int MOVE_LEFT = 1;
	private static final int MOVE_RIGHT = 2;
	private static final int MOVE_NULL = 0;
	private int m_s32Move = MOVE_NULL;
	
	/**
	 * The distance and midpoint fields below are recorded during a pinch; m_fScale is set by
	 * ScaleListener and applied once on ACTION_POINTER_UP.
	 */
	private ScaleGestureDetector m_scaleDetector;// 焦距控制缩放对象
	private float m_fPreDistance;
	private float m_fDistance;
	private float m_fScale;
	private PointF m_pointMid; // 两点之间中点坐标
	
	/**
	 * ch is 0 for taps and live-mode button clicks and 1 for button clicks in replay mode; index
	 * is whatever was registered with setOnClick or setOnDoubleClick.
	 */
	public interface ICallBack{
		public void onClickView(int ch, int index);
	}
	
	/**
	 * The index is echoed to the callback; it is also the channel number shown by TEXT_SHOW_CH
	 * (plus one) and the "Ch" value in the replay maps.
	 */
	public void setOnClick(ICallBack icallBack, int index){
		m_icallBack = icallBack;
		m_s32SingleIndex = index;
	}
	
	/**
	 * Despite the name, this callback fires on a long click of the play button and on a long press
	 * of the view, not on a double tap.
	 */
	public void setOnDoubleClick(ICallBack icallBack, int index){
		m_doubleClickCallBack = icallBack;
		m_s32DoubleIndex = index;
	}

	/**
	 * Builds the detectors and inflates view_real with no parent, so the root's own layout params
	 * are ignored and the view is added as a child that fills this frame; no surface exists yet.
	 */
	@SuppressLint("HandlerLeak")
	public FishView(Context context) {
		super(context);
		m_scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		m_pointMid = new PointF();
		m_context = context;
		m_detector = new GestureDetector(getContext(), this);
		LayoutInflater inflater = LayoutInflater.from(m_context);
		View view = inflater.inflate(R.layout.view_real, null);
		m_progressBar = (ProgressBar) view.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout) view.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout) view.findViewById(R.id.layout_time);
		m_btnPlay = (Button) view.findViewById(R.id.btn_play);
		m_ivBox = (ImageView) view.findViewById(R.id.iv_box);
		m_seekBar = (PlaySeekBar) view.findViewById(R.id.sb_time);
		m_textView = (TextView) view.findViewById(R.id.tv_show);
		m_tvTimeStart = (TextView) view.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView) view.findViewById(R.id.tv_timeEnd);
		m_progressBar.setVisibility(View.GONE);
		
		m_ivLeft = (ImageView) view.findViewById(R.id.iv_left);
		m_ivRight = (ImageView) view.findViewById(R.id.iv_right);
		m_ivTop = (ImageView) view.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView) view.findViewById(R.id.iv_bottom);

		// Outside replay mode, if a local playback path is set, this resumes the surface when it
		// is already playing or starts the file otherwise; with no path it reports channel 0. In
		// replay mode it reports channel 1.
		m_btnPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!m_bIsReplay){
					if(m_strPlaybackPath !=null){
						if(m_fishSurface.isPlay()){
							m_fishSurface.continuePlay();
						}else{
							m_fishSurface.startPlayLocalFile(m_strPlaybackPath);
						}
					}else{
						if (m_icallBack != null) {
							m_icallBack.onClickView(0, m_s32SingleIndex);
						}
					}
					return;
				}else{
					if (m_icallBack != null) {
						m_icallBack.onClickView(1, m_s32SingleIndex);
					}
				}
			}
		});
		
		// Returning true consumes the long click, so the ordinary click listener does not also
		// fire.
		m_btnPlay.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(m_doubleClickCallBack != null){
					m_doubleClickCallBack.onClickView(0, m_s32DoubleIndex);					
				}				
				return true;
			}
		});

		addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void setVideoListener(VideoListener listener) {
		m_videoListener = listener;
	}
	
	public void refresh(){
		if(m_fishSurface != null){
			m_fishSurface.refresh();
		}
	}

	public void setNetInfo(StructNetInfo stNetInfo) {
		m_stNetInfo = stNetInfo;
		if (m_fishSurface != null) {
			m_fishSurface.setNetInfo(m_stNetInfo);
		}
	}

	/**
	 * Needs setNetInfo to have been called first, since the channel comes from m_stNetInfo.
	 */
	public int getCh(){
		return m_stNetInfo.getCh();
	}
	/**
	 * With no surface, INIT_SURFACE is posted, and the handler creates the surface and starts it;
	 * otherwise the UI state is posted and play starts at once on the existing surface.
	 */
	public void startRealPlay() {
		LogUtil.d("startRealPlay()");
		if (m_bIsHaveVideo) {
			if (m_fishSurface == null) {
				Log.d(TAG, "m_fishSurface == null");
				setView(INIT_SURFACE);
			} else {
				setView(PROGRESS_BAR_VISIBLE);
				setView(BUTTON_PLAY_GONE);
				m_fishSurface.startPlayReal(m_stNetInfo.getCh());
			}
		} else {
			setView(VIDEO_NO_SOURCE);
		}
	}

	/**
	 * Same path as startRealPlay, but it arms the preview flags so the first VIDEO_PLAYED message
	 * stops the stream again.
	 */
	public void startPreRealPlay() {
		LogUtil.d("startPreRealPlay()");
		if (m_bIsHaveVideo) {
			m_bIsPreViewStart = true;
			m_bIsPreViewFinished = false;
			if (m_fishSurface == null) {
				Log.d(TAG, "m_fishSurface == null");
				setView(INIT_SURFACE);
			} else {
				m_fishSurface.startPlayReal(m_stNetInfo.getCh());
				setView(BUTTON_PLAY_GONE);
				setView(PROGRESS_BAR_VISIBLE);
			}
		} else {
			setView(VIDEO_NO_SOURCE);
		}
	}

	/**
	 * initSurface runs synchronously here so the surface exists for the direct call below, while
	 * the label and button changes are only posted.
	 */
	public void startPlayLocalFile(String strPath) {
		initSurface();
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		m_fishSurface.startPlayLocalFile(strPath);
	}

	public void stopPlayLocalFile() {
		if (m_fishSurface != null) {
			m_fishSurface.stopPlayLocalFile();
		}
	}

	public void pausePlay() {
		if (m_fishSurface != null) {
			m_fishSurface.pausePlay();
		}
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);
	}

	public void pausePlayback() {
		if (m_fishSurface != null) {
			m_fishSurface.pausePlayback();
		}
	}

	public void pausePlaybackLocal() {
		if (m_fishSurface != null) {
			m_fishSurface.pausePlayback();
		}
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);
	}

	/**
	 * Unlike most forwarders this has no null check, so a surface must already exist.
	 */
	public void continuePlay() {
		m_fishSurface.continuePlay();
		setView(BUTTON_PLAY_GONE);
	}

	public boolean isPlay() {
		if (m_fishSurface == null) {
			return false;
		}
		return m_fishSurface.isPlay();
	}

	public boolean isAudio() {
		if (m_fishSurface == null) {
			return false;
		}
		return m_fishSurface.isAudio();
	}

	public boolean openAudio() {
		if (m_fishSurface == null) {
			return false;
		}
		return m_fishSurface.openAudio(m_stNetInfo.getCh());
	}
	
	public boolean openAudioEx(int ch){
		if (m_fishSurface == null) {
			return false;
		}
		// Passes this view's own channel together with the caller's ch.
		return m_fishSurface.openAudioEx(m_stNetInfo.getCh(), ch);
	}

	public boolean closeAudio() {
		if (m_fishSurface == null) {
			return false;
		}
		return m_fishSurface.closeAudio(m_stNetInfo.getCh());
	}

	public boolean isPause() {
		if (m_fishSurface == null) {
			return false;
		}
		return m_fishSurface.isPause();
	}

	/**
	 * Needs an existing surface whenever m_bIsHaveVideo is true.
	 */
	public void continueSubVideo() {
		if (m_bIsHaveVideo) {
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_fishSurface.continueSubVideo(m_stNetInfo.getCh());
		} else {
			setView(VIDEO_NO_SOURCE);
		}
	}

	public void pauseSubVideo() {
		if (m_fishSurface != null) {
			m_fishSurface.pauseSubVideo(m_stNetInfo.getCh());
		}
	}

	/**
	 * Does nothing unless the surface is playing; afterwards the status label shows the channel
	 * prompt with m_s32SingleIndex + 1.
	 */
	public void stopPlayReal() {
		if (m_fishSurface != null && m_fishSurface.isPlay()) {
			m_fishSurface.stopPlayReal(m_stNetInfo.getCh());
			setView(PROGRESS_BAR_GONE);
			setView(BUTTON_PLAY_VISIBLE);
			setView(TEXT_SHOW_CH);
		}
	}

	public void setShowBorder(boolean isShowBorder) {
		m_bIsShowBorder = isShowBorder;
		if (m_bIsShowBorder) {
			setView(IMAGE_BOX_VISIBLE);
		} else {
			setView(IMAGE_BOX_GONE);
		}
	}
	
	public void setIsHaveVideo(boolean bSource){
		m_bIsHaveVideo = bSource;
	}
	
	public boolean getIsHaveVideo(){
		return m_bIsHaveVideo;
	}
	
	public void setHidText(){
		setView(TEXT_SHOW_CLEAR);
	}
	
	public void setShowPlayButton(boolean isShow){
		if(isShow){
			setView(BUTTON_PLAY_VISIBLE);
		}else{
			setView(BUTTON_PLAY_GONE);
		}
	}

	public boolean isShowBorder() {
		return m_bIsShowBorder;
	}
	
	/**
	 * Returns -1 when no surface exists, otherwise whatever the surface returns.
	 */
	public int startRecordVideo(){
		if(m_fishSurface != null){
			return m_fishSurface.startRecordVideo();
		}else{
			return -1;
		}
	}

	public void stopRecordVideo(){
		if(m_fishSurface != null){
			m_fishSurface.stopRecordVideo();
		}
	}

	public boolean isRecord(){
		if(m_fishSurface != null){
			return m_fishSurface.isRecord();
		}
		return false;
	}

	public void shotScreen(){
		if(m_fishSurface != null){
			m_fishSurface.shotScreen();
		}
	}
	
	/**
	 * Unlike the cloud variant below, this calls the surface without a null check.
	 */
	public void startDownLoadVideoFile(int iTime){
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		m_fishSurface.startDownLoadVideoFile(iTime);
	}

	public void startDownLoadCloudVideoFile(int iTime){
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		if (m_fishSurface != null) {
			m_fishSurface.startDownLoadCloudVideoFile(iTime);
		}
	}

	
	public void stopDownLoadVideoFile(){
		if (m_fishSurface != null) {
			m_fishSurface.stopDownLoadVideoFile();
		}
	}
	
	/**
	 * Needs at least two pointers in the event; fingers at (0,0) and (30,40) give sqrt(900 + 1600)
	 * = 50.
	 */
	private float getDistance(MotionEvent event) {
		float x2 = event.getX(1) - event.getX(0);
		float y2 = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x2 * x2 + y2 * y2);// 两点之间的距离平法根sqrt
	}

	/**
	 * Fingers at (0,0) and (30,40) give a midpoint of (15,20).
	 */
	public static PointF getMid(MotionEvent event) {
		float midx = (event.getX(1) + event.getX(0)) / 2;
		float midy = (event.getY(1) + event.getY(0)) / 2;
		return new PointF(midx, midy);
	}

	/**
	 * The scale detector sees every event first, so the pinch factor is updated before the mode
	 * switch decides what else to do with the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		m_scaleDetector.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		float fDx;
		float fDy;
		int s32DeltX;
		int s32DeltY;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			LogUtil.d("MotionEvent.ACTION_DOWN");
			m_s32Move = MOVE_NULL;
			m_s32Mode = MODE_DRAG;
			m_fTouchDownX = x;
			m_fTouchDownY = y;
			break;

		// The mode switches to zoom only when the fingers are more than 10 px apart; closer
		// fingers leave DRAG in place, so their moves keep panning.
		case MotionEvent.ACTION_POINTER_DOWN:
			LogUtil.d("MotionEvent.ACTION_POINTER_DOWN");
			m_fPreDistance = getDistance(event);
			if (m_fPreDistance > 10f)// 两点之间距离大于10的时候认为两点触点操作
			{
				m_s32Mode = MODE_ZOOM;// 标识屏幕上有两个触点
			}
			break;

		// Applies the last pinch factor once, then resets it so a later lift without scaling does
		// nothing. UNUSE stops the remaining finger from panning, and the early return keeps this
		// event from the gesture detector.
		case MotionEvent.ACTION_POINTER_UP:
			LogUtil.d("MotionEvent.ACTION_POINTER_UP");
			if (m_fishSurface != null && m_fScale != 0f) {
				m_fishSurface.scaleByFloat(m_fScale);
			}
			m_fScale = 0f;
			m_s32Mode = MODE_UNUSE;	
			return true;

		// ACTION_UP falls through to m_detector, which is what lets a short press end in
		// onSingleTapUp.
		case MotionEvent.ACTION_UP:
			LogUtil.d("MotionEvent.ACTION_UP");
			m_s32Mode = MODE_NULL;
			break;
		case MotionEvent.ACTION_MOVE:
			// In zoom mode the moves only record distance and midpoint; the zoom itself comes from
			// ScaleListener's factor when a finger lifts.
			if (m_s32Mode == MODE_ZOOM) {// 如果两个触点 那么有效移动点是中心点
				Log.i(TAG, "ACTION_MOVE MODE_ZOOM");
				m_fDistance = getDistance(event);
				if (m_fDistance > 10f) {// 两点之间距离大于10的时候当作距离滑动
					m_pointMid = getMid(event);
				}
				return true;
			} else if (m_s32Mode == MODE_DRAG && m_fishSurface != null) {
				Log.i(TAG, "ACTION_MOVE MODE_DRAG");
				m_detector.onTouchEvent(event);
				s32DeltX = (int) (m_fTouchDownX - x);
				if (s32DeltX < 0) {
					s32DeltX = -s32DeltX;
				}
				s32DeltY = (int) (m_fTouchDownY - y);
				if (s32DeltY < 0) {
					s32DeltY = -s32DeltY;
				}

				if (s32DeltX > s32DeltY) {
					if (m_fTouchDownX - x > 0) {// 左
						fDx = x - m_fTouchDownX;
						fDy = y - m_fTouchDownY;
						m_fTouchDownX = x;
						m_fTouchDownY = y;
						m_s32Move = MOVE_LEFT;
						LogUtil.d("1fDx = " + fDx);
						m_fishSurface.transByPoint(fDx / 10f, 0);
					} else if (m_fTouchDownX - x < 0) {// 右
						fDx = x - m_fTouchDownX;
						fDy = y - m_fTouchDownY;
						m_fTouchDownX = x;
						m_fTouchDownY = y;
						m_s32Move = MOVE_RIGHT;
						LogUtil.d("2fDx = " + fDx);
						m_fishSurface.transByPoint(fDx / 10f, 0);
					}
				} else {
					if (m_fTouchDownY - y > 0) {// 上
						fDx = x - m_fTouchDownX;
						fDy = y - m_fTouchDownY;
						m_fTouchDownX = x;
						m_fTouchDownY = y;
						// A vertical step clears any latched horizontal direction.
						m_s32Move = MOVE_NULL;
						m_fishSurface.transByPoint(0, fDy / 10f);
					} else if (m_fTouchDownY - y < 0) {// 下
						fDx = x - m_fTouchDownX;
						fDy = y - m_fTouchDownY;
						m_fTouchDownX = x;
						m_fTouchDownY = y;
						m_s32Move = MOVE_NULL;
						m_fishSurface.transByPoint(0, fDy / 10f);
					}
				}
				// The direction is kept only when the stored speed is at least 3000 in size;
				// slower speeds clear it.
				if (m_fSpeedX < 3000 && m_fSpeedX > -3000) {
					m_s32Move = MOVE_NULL;
				}
				return true;
			} else if (m_s32Mode == MODE_UNUSE) {
				Log.i(TAG, "ACTION_MOVE MODE_UNUSE");
				return true;
			}
			break;
		}

		// Events that fall through the switch reach m_detector, as do drag moves; ACTION_DOWN is one of them.
		// Its onDown returns true, which claims the gesture so this view keeps receiving the moves
		// that follow.
		return m_detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Reports channel 0 with the single-click index. The gesture detector drops the tap once the
	 * finger has moved beyond touch slop, so drags do not also count as clicks.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (m_icallBack != null) {
			m_icallBack.onClickView(0, m_s32SingleIndex);
		}
		return false;
	}
	
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/**
	 * Fires when a press is held without moving and raises the same callback as a long click on
	 * the play button.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
        if(m_doubleClickCallBack != null){
			m_doubleClickCallBack.onClickView(0, m_s32DoubleIndex);					
		}	
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	/**
	 * Only stores the flag; the step is left unchanged.
	 */
	public void setPtzCtrl(boolean isEnable) {
		m_bIsCanPtz = isEnable;
	}

	/**
	 * Steps outside 1..100 keep the previous value; 50 becomes 50 * 5000 / 100 = 2500, and 100
	 * gives the full 5000.
	 */
	public void setPtzCtrl(boolean isEnable, int s32Step) {
		m_bIsCanPtz = isEnable;
		if (s32Step > 0 && s32Step <= 100) {
			m_s32PtzStep = s32Step * MAX_PTZ_STEP / 100;
		}
	}

	/**
	 * Posts the code to mHandler instead of touching views directly, so callers on the surface's
	 * or the timer's thread can use it; changes apply in posting order. A freshly obtained message
	 * has arg1 0.
	 */
	public void setView(int s32Arg) {
		Message msg = mHandler.obtainMessage();
		msg.what = s32Arg;
		msg.sendToTarget();
	}

	/**
	 * arg1 carries the number the case displays: a percent, a speed in KB/s or a count of seconds.
	 */
	public void setLabel(int s32Arg, int s32Precent) {
		Message msg = mHandler.obtainMessage();
		msg.what = s32Arg;
		msg.arg1 = s32Precent;
		msg.sendToTarget();
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds this view,
	 * normally the UI thread, so every case below runs there.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressLint("DefaultLocale")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_BAR_GONE:
				m_progressBar.setVisibility(View.GONE);
				break;
			case PROGRESS_BAR_VISIBLE:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case BUTTON_PLAY_GONE:
				m_btnPlay.setVisibility(View.GONE);
				break;
			case BUTTON_PLAY_VISIBLE:
				m_btnPlay.setVisibility(View.VISIBLE);
				break;
			case IMAGE_BOX_GONE:
				m_ivBox.setVisibility(View.GONE);
				break;
			case IMAGE_BOX_VISIBLE:
				m_ivBox.setVisibility(View.VISIBLE);
				break;
			// Creates the surface and starts real play in one step; m_stNetInfo must already be
			// set.
			case INIT_SURFACE:
				initSurface();
				m_fishSurface.startPlayReal(m_stNetInfo.getCh());
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case PLAYFILE_MODE:
			{
				m_layoutTime.setVisibility(View.VISIBLE);
				m_tvTimeStart.setVisibility(View.VISIBLE);
				m_tvTimeEnd.setText("00:00:00");
				m_seekBar.setProgress(0);
				m_textView.setText("");
			}
				break;
			// Shows arg1 as a percent; when posted through setView, arg1 is 0 and the label reads
			// "  0 %".
			case DOWNLOAD_MODE:
				m_layoutTime.setVisibility(View.INVISIBLE);
				m_tvTimeStart.setVisibility(View.GONE);
				m_tvTimeEnd.setText("  " + msg.arg1 + " %");
				m_seekBar.setProgress(0);
				m_textView.setText("");
				break;
			case TEXT_SHOW_SPEED:
			{
				// A speed of 0 is shown as "<1 KB/s".
				if(msg.arg1 == 0){
					m_textView.setText("  <1 KB/s");					
				}else{
					m_textView.setText("  " + msg.arg1 + " KB/s");	
				}
			}

				break;
			case TEXT_SHOW_CH:
				m_textView.setText("  " + m_context.getString(R.string.select_ch)
						+ (m_s32SingleIndex + 1));
				break;
			case TEXT_SHOW_FINISH:
				m_textView.setText("Play Finish");
				break;
			case TEXT_SHOW_CLEAR:
				m_textView.setText("");
				break;
			case TEXT_SHOW_DOWNLOAD:
				m_layoutTime.setVisibility(View.VISIBLE);
				m_seekBar.setProgress(msg.arg1);
				m_textView.setText("");
				m_tvTimeEnd.setText("  " + msg.arg1 + " %");
				break;
			case TEXT_SHOW_TIME_START:
			{
				// Splits seconds into hours, minutes and seconds: 3725 gives h 1, m (3725 - 3600)
				// / 60 = 2, s 3725 % 60 = 5, shown as "01:02:05"; 100 hours or more print three or
				// more hour digits.
				int h = msg.arg1 / 3600;
				int m = (msg.arg1 - h * 3600) / 60;
				int s = msg.arg1 % 60;
				m_tvTimeStart.setText(String.format("%02d:%02d:%02d", h, m, s));
			}
				break;
			case TEXT_SHOW_TIME_END:
			{
				int h = msg.arg1 / 3600;
				int m = (msg.arg1 - h * 3600) / 60;
				int s = msg.arg1 % 60;
				m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", h, m, s));
			}
				break;
			case SEEKBAR_SHOW_TIME_NOW:
			{
				m_textView.setText("");
				m_seekBar.setProgress(msg.arg1);
			}
				break;
			// Unlike the start and end cases, this also makes the status text visible before
			// writing the time.
			case TIME_SEC_NOW:
			{
				int h = msg.arg1 / 3600;
				int m = (msg.arg1 - h * 3600) / 60;
				int s = msg.arg1 % 60;
				m_textView.setVisibility(View.VISIBLE);
				m_textView.setText(String.format("%02d:%02d:%02d", h, m, s));
			}
			break;
			case REMOTE_VIDEO_FINISH:
				m_textView.setText(m_context.getString(R.string.real_finish));
				break;
			case VIDEO_NO_SOURCE:
				// Releases the surface, clears the surface container and shows the placeholder
				// background, hiding both play controls.
				if (m_layoutReal != null) {
					m_layoutReal.removeAllViewsInLayout();
					m_layoutReal.setBackgroundResource(R.drawable.all_video_bg);
				}
				// Nulling the field means the next start call goes through INIT_SURFACE and builds
				// a new surface.
				if (m_fishSurface != null) {
					m_fishSurface.finalClose();
					m_fishSurface = null;
				}
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.GONE);
				break;
			// Marks the preview finished even when no preview was started, but stops playback only
			// if startPreRealPlay armed it.
			case VIDEO_PLAYED:
				m_bIsPreViewFinished = true;
				if (m_bIsPreViewStart) {
					Log.i(TAG, "VIDEO_PLAYED");
					stopPlayReal();
					m_bIsPreViewStart = false;
				}
				break;
			// Each arrow case shows at most one direction image and hides the other three;
			// IMAGE_ALL_GONE hides all four.
			case IMAGE_ALL_GONE:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_LEFT_SHOW:
				m_ivLeft.setVisibility(View.VISIBLE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_RIGHT_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.VISIBLE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_TOP_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.VISIBLE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_BOTTOM_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Cancels any pending hide, then schedules a one-shot daemon timer that posts IMAGE_ALL_GONE
	 * after s32HiddenTime milliseconds, so at most one hide is pending at a time.
	 */
	private void setHiddenTime(int s32HiddenTime) {
		if (m_task != null) {
			m_task.cancel();
			m_task = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}

		m_task = new HiddenTask();
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32HiddenTime);

	}

	/**
	 * Runs on the timer thread, so it hides the arrows by posting through setView and then drops
	 * its own task and timer.
	 */
	private class HiddenTask extends TimerTask {

		public HiddenTask() {

		}

		@Override
		public void run() {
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

	/**
	 * Closes the surface but, unlike VIDEO_NO_SOURCE, neither clears m_fishSurface nor removes it
	 * from the layout.
	 */
	public void destroy() {
		m_s32Move = MOVE_NULL;
		if (m_fishSurface != null) {
			m_fishSurface.finalClose();
		}
	}

	/**
	 * Changes the views directly instead of posting, so it must be called on the UI thread; the
	 * result matches DOWNLOAD_MODE with a percent of 0.
	 */
	public void setDownLoadMode(){
		m_layoutTime.setVisibility(View.INVISIBLE);
		m_tvTimeStart.setVisibility(View.GONE);
		m_tvTimeEnd.setText("  0 %");
		m_seekBar.setProgress(0);
		m_textView.setText("");
	}
	
	public void setPlayFileMode(){
		setView(PLAYFILE_MODE);
	}
	
	public void setPtz(int s32Ptz) {
		if (m_fishSurface != null) {
			m_fishSurface.setPtz(s32Ptz);
		}
	}

	public void setPtzEx(int s32Ptz, int s32Speed) {
		if (m_fishSurface != null) {
			m_fishSurface.setPtzEx(s32Ptz, s32Speed);
		}
	}

	/**
	 * Stores the value as given, with none of the 1..100 scaling that setPtzCtrl applies.
	 */
	public void setPtzStep(int step) {
		m_s32PtzStep = step;
	}

	public int getPtzStep() {
		return m_s32PtzStep;
	}

	/**
	 * Needs an existing surface, since there is no null check.
	 */
	public boolean isFast() {
		return m_fishSurface.isFast();
	}

	public void setFast() {
		if (m_fishSurface != null) {
			m_fishSurface.setFast();
		}
	}

	public void setNormal() {
		if (m_fishSurface != null) {
			m_fishSurface.setNormal();
		}
	}

	/**
	 * The spinner and button changes are posted even when no surface exists to start playback.
	 */
	public void startPlayback(String filePath, int fileType) {
		setView(PROGRESS_BAR_VISIBLE);
		setView(BUTTON_PLAY_GONE);
		if (m_fishSurface != null) {
			m_fishSurface.startPlayback(filePath, fileType);
		}
	}

	public void stopPlayback() {
		if (m_fishSurface != null) {
			m_fishSurface.stopPlayback();
		}
		setView(BUTTON_PLAY_VISIBLE);
		setView(PROGRESS_BAR_GONE);
	}

	public void setSilent(boolean isSilent) {
		if (m_fishSurface != null) {
			m_fishSurface.setSilent(isSilent);
		}
	}

	public boolean IsPreViewFinished() {
		return m_bIsPreViewFinished;
	}

	/**
	 * Does nothing if a surface already exists. Otherwise it creates one, passes the net info if
	 * set, places it in layout_real and installs the listener that turns surface events into
	 * posted UI messages.
	 */
	public void initSurface() {
		if (m_fishSurface == null) {
			m_fishSurface = new FishSurface(m_context);
			if (m_stNetInfo != null) {
				m_fishSurface.setNetInfo(m_stNetInfo);
			}
			m_layoutReal.addView(m_fishSurface, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			m_fishSurface.setVideoListener(new VideoListener() {
				@Override
				public void onVideoCallBack(int s32Arg, int s32Precent) {
					// A finish event also restores the play button and hides the spinner; because
					// it then reaches the else branch, TEXT_SHOW_FINISH is posted a second time
					// and sets the same text again.
					if (s32Arg == TEXT_SHOW_FINISH) {
						setView(s32Arg);
						setView(BUTTON_PLAY_VISIBLE);
						setView(PROGRESS_BAR_GONE);
					}

					// Only these numeric codes carry s32Precent through setLabel; any other code
					// is posted without a value.
					if (s32Arg == TEXT_SHOW_SPEED || s32Arg == TEXT_SHOW_DOWNLOAD
							|| s32Arg == TEXT_SHOW_TIME_START
							|| s32Arg == TEXT_SHOW_TIME_END
							|| s32Arg == TIME_SEC_NOW
							|| s32Arg == SEEKBAR_SHOW_TIME_NOW) {
						setLabel(s32Arg, s32Precent);
					} else {
						setView(s32Arg);
					}
				}
			});
		}
	}
	
	/**
	 * Seconds of the day are split into h, m and s: 45296 gives 12, 34 and 56, so DateTime becomes
	 * "yyyy.MM.dd.12.34.56". The channel sent is the single-click index, and the surface is
	 * created beforehand if needed.
	 */
	public void setWaitReplayTime(short year,byte month,byte day,int time){
		initSurface();
		if(m_fishSurface != null){
			int h = time / 3600;
			int m = (time - h * 3600) / 60;
			int s = time - h * 3600 - m * 60;			
			HashMap<String, String> map = new HashMap<String, String>();	
			map.put("Ctrl", "TYP,Open|0");
			map.put("RecordType", "TYP,ALL|" + 0);
			map.put("DateTime", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", year, month, day, h, m, s));
			map.put("Ch", "S32,0,65535|" + m_s32SingleIndex);
			m_fishSurface.setWaitReplayTime(map);
			m_btnPlay.setVisibility(View.GONE);			
		}
	}
	
	/**
	 * Sends a Close control for the single-click index when a surface exists, and shows the play
	 * button in either case.
	 */
	public void stopReplay(){
		HashMap<String, String> map = new HashMap<String, String>();	
		map.put("Ctrl", "TYP,Close|1");
		map.put("Ch", "S32,0,65535|" + m_s32SingleIndex);
		if(m_fishSurface !=null){
			m_fishSurface.stopTimeBarReplay(map);
		}
		setView(BUTTON_PLAY_VISIBLE);
		
	}
	
	/**
	 * Only changes which channel code the play button reports.
	 */
	public void setReplay(boolean bIsReplay){
		m_bIsReplay = bIsReplay;
	}
	
	public void setShowProgressBar(boolean bIsShow){
		if(bIsShow){
			setView(PROGRESS_BAR_VISIBLE);
		}else{
			setView(PROGRESS_BAR_GONE);
		}
	}
	
	public void setIvsMode(){	
			
	}
	
	/**
	 * Runs on a timer thread. A left move pans by a fixed -0.1 per run. A right move forces a
	 * speed above 1000 to 0.9 and then loses 0.01 each run (0.9, 0.89, ...), and once below 0.11
	 * it is held at 0.11 - 0.01 = 0.10. With no direction the task cancels itself and its timer
	 * and clears m_bIsMoving.
	 */
	private class TaskMove extends TimerTask {

		public TaskMove() {

		}

		@Override
		public void run() {
			if (m_s32Move == MOVE_LEFT) {
				m_fishSurface.transByPoint(-0.1f, 0);
			} else if (m_s32Move == MOVE_RIGHT) {
				if (m_fSpeedX > 1000) {
					m_fSpeedX = 0.9f;
				}
				if (m_fSpeedX < 0.11f) {
					m_fSpeedX = 0.11f;
				}
				m_fSpeedX -= 0.01;
				LogUtil.d("fSpeedX = " + m_fSpeedX);
				m_fishSurface.transByPoint(m_fSpeedX, 0);
			} else {
				if (m_taskMove != null) {
					m_taskMove.cancel();
					m_taskMove = null;
				}
				if (m_timerMove != null) {
					m_timerMove.cancel();
					m_timerMove = null;
				}
				m_bIsMoving = false;
			}
		}
	}
	
	
	/**
	 * Only logs before the normal finalization.
	 */
	@Override
	protected void finalize() throws Throwable {
		LogUtil.d("finalize()");
		super.finalize();
	}
	
	/**
	 * Starts the inertia animation only when the last drag latched a horizontal direction.
	 */
	private void Move() {
		if (m_s32Move != MOVE_NULL) {
			startAnim();
		}
	}
	
	/**
	 * Uses the speed's magnitude: 3000 animates the pan step from 3000 / 5000 = 0.6 down to 0 over
	 * 2 * 3000 = 6000 ms, decelerating. Each frame pans by the current value, negated for a left
	 * move, and the end clears m_bIsMoving.
	 */
	private void startAnim() {
		if (m_fSpeedX < 0) {
			m_fSpeedX = -m_fSpeedX;
		}
		final ValueAnimator animator = ValueAnimator.ofFloat(
				(float) (m_fSpeedX / 5000), 0.0f);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				if (m_s32Move == MOVE_LEFT) {
					m_fishSurface.transByPoint(-f, 0);
				} else if (m_s32Move == MOVE_RIGHT) {
					m_fishSurface.transByPoint(f, 0);
				}

			}
		});

		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				m_bIsMoving = false;
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});

		m_animatorSet = new AnimatorSet();
		m_animatorSet.setDuration(2 * (long) m_fSpeedX);
		m_animatorSet.setInterpolator(new DecelerateInterpolator());
		m_animatorSet.play(animator);
		m_animatorSet.start();
	}
	
	/**
	 * Replaced by a new set on every startAnim call.
	 */
	private AnimatorSet m_animatorSet = new AnimatorSet();
	
	/**
	 * Exaggerates each pinch step: a factor of 1.1 becomes 1.32, 0.9 becomes 0.72, and exactly 1.0
	 * is left as is. Only the latest step is kept in m_fScale, and it is applied when a finger
	 * lifts.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			m_fScale = detector.getScaleFactor();
			if (m_fScale > 1.0f) {
				m_fScale *= 1.2;
			} else if (m_fScale < 1.0f) {
				m_fScale *= 0.8;
			}

			return true;
		}
	}
}
