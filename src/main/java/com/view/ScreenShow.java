/*
 * Shows fisheye video on a GLSurfaceView that a native NetCore player handle draws into, and turns
 * touch gestures into numbered player commands. The constructor opens the handle, registers this
 * object with it, sets up a GLES 2 renderer that draws only on request, and starts playback. The
 * renderer callbacks and the command methods forward to the handle and do nothing once it is 0.
 * Redraws are requested from refresh() and VPCallBack. A mode field carries state across the
 * events of one touch gesture, and finalClose() zeroes the handle before a background thread
 * closes it under the same lock that onDrawFrame holds.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;

import com.seldeto.api.NetCore;
import com.tech.util.LogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// 鱼眼视频显示及手势控制
public class ScreenShow extends GLSurfaceView implements
		GLSurfaceView.Renderer, GestureDetector.OnGestureListener {
	
	public static final int MAX_PTZ_STEP=5000;
	
	/**
	 * Native player handle, where 0 means none; every method checks it before calling NetCore. It
	 * is volatile so the GL thread sees finalClose() zero it.
	 */
	private volatile long 	m_s64VideoPlayer 		 = 0;
	private float 			m_fDx 					 = 0;
	private float 			m_fDy					 = 0;
	private float 			m_fTouchDownX 			 = 0;
	private float 			m_fTouchDownY 			 = 0;
	/**
	 * Horizontal step of the latest drag move, and of the move before it; the older one sets the
	 * value sent on release.
	 */
	private float 			m_fDxLast                = 0;
	private float 			m_fDxLastEx 			 = 0;
	/**
	 * Holds one of the MODE_ constants: what the current gesture has turned into, read by
	 * ACTION_MOVE and ACTION_UP. It is reset to MODE_NULL on each ACTION_DOWN and ACTION_UP.
	 */
	private int 			m_s32Mode 				 = 0;
	/**
	 * Set when a downward drag in circle mode sends command 3, so the following ACTION_UP sends
	 * command 4 instead of the drag or tap command.
	 */
	private boolean 		m_bIsRecover 			 = false;
	private float 			m_fPreDistance;
	private float 			m_fDistance;
	private PointF 			m_pointMid 				 = null;
	private GestureDetector m_detector;
	private ScaleGestureDetector m_scaleDetector;
	
	private static final int MODE_NULL 				 = 0;
	private static final int MODE_DRAG 				 = 1;
	private static final int MODE_ZOOM 				 = 2;
	/**
	 * Entered when the second finger lifts; the remaining moves of that gesture are ignored until
	 * the next ACTION_DOWN.
	 */
	private static final int MODE_UNUSE 			 = 3;
	
	
	public static final int  PROGRESS_BAR_GONE       = 1;
	public static final int  PROGRESS_BAR_VISIBLE    = 2;
	public static final int  BUTTON_PLAY_GONE        = 3;
	public static final int  BUTTON_PLAY_VISIBLE     = 4;
	public static final int  IMAGE_BOX_GONE          = 5;
	public static final int  IMAGE_BOX_VISIBLE       = 6;
	public static final int  INIT_SURFACE            = 7;
	public static final int  DOWNLOAD_MODE 			 = 8;
	public static final int  PLAYFILE_MODE 			 = 9;
	
	public static final int  TEXT_SHOW_SPEED         = 10;//文字消息
	public static final int  TEXT_SHOW_CH            = 11;
	public static final int  TEXT_SHOW_FINISH        = 12;
	public static final int  TEXT_SHOW_CLEAR         = 13;
	public static final int  TEXT_SHOW_DOWNLOAD      = 14;
	public static final int  TEXT_SHOW_TIME_START    = 15;
	public static final int  TEXT_SHOW_TIME_END      = 16;
	public static final int  SEEKBAR_SHOW_TIME_NOW   = 17;
	//---------------------------
	public static final int  REMOTE_VIDEO_FINISH     = 18;//远程文件播放结束
	public static final int  IMAGE_GONE 			 = 19;//整个图片消失
	public static final int  IMAGE_ALL_GONE 		 = 20;//启动删除全部图片的消息
			
	public static final int  IMAGE_LEFT_SHOW		 = 21;//左滑动操作
	public static final int  IMAGE_RIGHT_SHOW		 = 22;//右滑动操作
	public static final int  IMAGE_TOP_SHOW 		 = 23;//上滑动操作
	public static final int  IMAGE_BOTTOM_SHOW		 = 24;//下滑动操作
	
	public static final int  VIDEO_PLAYED			 = 25;//视频已播放
	public static final int  VIDEO_NO_SOURCE		 = 26;//没有视频源
	
	public static final int  TIME_SEC_NOW			 = 27;//传递当前秒值，作为时间值基准
	
	/**
	 * Becomes true with the first message 1 in VPCallBack and is never cleared.
	 */
	private boolean 		m_bIsPrePlayed 			 = false;
	private VideoBaseView.ICallBack m_iCallBack;
	
	/**
	 * Receives every touch event before onTouchEvent's own switch. The command depends on the
	 * player state. In circle mode a spread (factor above 1) sends command 1. During the first
	 * expansion a pinch sends 2 and a spread sends 8 with the factor. In any other state the
	 * factor goes to command 8 as it is.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector) 
		{		
			
			if(m_s64VideoPlayer !=0)
			{	
				if(NetCore.SSIsCircle(m_s64VideoPlayer))//是环景模式
				{
					if(detector.getScaleFactor()>1)
					{
						NetCore.SSProcessCmd(m_s64VideoPlayer,1, 0,0);//圈扩展
					}
				}
				else if(NetCore.SSIsFirstExpand(m_s64VideoPlayer))  //圈扩展出来
				{    
					if(detector.getScaleFactor()<1.0)
					{
						NetCore.SSProcessCmd(m_s64VideoPlayer,2, 0,0);//圈收缩
					}
					else if(detector.getScaleFactor()>1.0)
					{
						NetCore.SSProcessCmd(m_s64VideoPlayer,8, 0,detector.getScaleFactor());//圈扩展出来
					}
				}
				else
				{
					NetCore.SSProcessCmd(m_s64VideoPlayer,8, 0,detector.getScaleFactor());//图片放大
				}
				
			}
			return true;
		}
	}
	
	/**
	 * GLSurfaceView needs the EGL version and config chooser set before setRenderer. The handle is
	 * opened first so the renderer callbacks find it nonzero. With RENDERMODE_WHEN_DIRTY nothing
	 * is drawn until requestRender() is called.
	 */
	public ScreenShow(Context context) 
	{
		super(context);
		m_s64VideoPlayer = NetCore.SSOpenHandle();
		NetCore.SSSetCallBack(m_s64VideoPlayer, this);
		
		this.setEGLContextClientVersion(2);
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);// RGBA和z-buffer大小
		this.setRenderer(ScreenShow.this);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		NetCore.SSStartPlay(m_s64VideoPlayer);
		m_scaleDetector = new ScaleGestureDetector(context,new ScaleListener());
		m_detector = new GestureDetector(context, this);
	}

	/**
	 * Sends the three angles, in this order, as commands 10, 11 and 12, each in the float
	 * argument.
	 */
	public void initPositionAndRotate(float theta,float phi,float rho) 
	{
		
		if (m_s64VideoPlayer != 0)
		{
			NetCore.SSProcessCmd(m_s64VideoPlayer,10, 0,theta);
		    NetCore.SSProcessCmd(m_s64VideoPlayer,11, 0,phi);
		    NetCore.SSProcessCmd(m_s64VideoPlayer,12, 0,rho);
		}
	}
	
	/**
	 * Passes mode in the int argument of command 13.
	 */
	public void initMode(int mode) {
		
		if (m_s64VideoPlayer != 0)
		{
			NetCore.SSProcessCmd(m_s64VideoPlayer,13, mode,0);
		}
	}

	public long getHandle() 
	{
		return m_s64VideoPlayer;
	}
	
	public void setICallBack(VideoBaseView.ICallBack iCallBack) 
	{
		this.m_iCallBack = iCallBack;
	}
	
	public void refresh()
	{
		this.requestRender();
	}
	
	/**
	 * Only messages 1 and 14 do anything, and both request a redraw, so frames appear only when
	 * the player reports them or refresh() is called.
	 */
	public void VPCallBack(int msg, int value) 
	{
		switch (msg) 
		{
		case 0:
			break;
		case 1:
			 // 显示第一帧
			this.requestRender();
			if(!m_bIsPrePlayed)
			{
				m_bIsPrePlayed = true;
			}
			
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		case 6:
			break;
		case 7:
			break;
		
		
		case 14:
			this.requestRender();
		}

	}
	
	/**
	 * Zeroes the field before closing, so no method starts new calls on the handle. The close runs
	 * on a ThreadDestroy thread, which waits for any onDrawFrame in progress because both lock
	 * this object. A second call does nothing, since the saved handle is then 0.
	 */
	public void finalClose() 
	{
		long s64Handle = m_s64VideoPlayer;
		m_s64VideoPlayer = 0;
		if (s64Handle != 0)
		{
			new ThreadDestroy(s64Handle).start();
		}
	}
	
	@Override
	public void onDrawFrame(GL10 gl) 
	{
		// Reads the handle inside the lock, so the close thread cannot close it between the check
		// and the native draw.
		synchronized (this) {
			long s64Handle = m_s64VideoPlayer;
			if(s64Handle!=0){
				NetCore.SSOnNdkDrawFrame(s64Handle);
			}
		}
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		if(m_s64VideoPlayer!=0)
			NetCore.SSOnNdkSurfaceChanged(m_s64VideoPlayer,width,height);
		
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		if(m_s64VideoPlayer!=0)
			NetCore.SSOnNdkSurfaceCreatedFishEye(m_s64VideoPlayer);
		
	}
	
	
	public void processCmd(int s32Cmd,int s32P,float fValue)
	{
		if(m_s64VideoPlayer!=0)
		{
			NetCore.SSProcessCmd(m_s64VideoPlayer,s32Cmd, s32P,fValue);
		}
	}

	public boolean isCircle()
	{
		if(m_s64VideoPlayer!=0)
		{
			return NetCore.SSIsCircle(m_s64VideoPlayer);
		}
		else
			return false;
	}	
	
	public boolean isFirstExpand()
	{
		if(m_s64VideoPlayer!=0)
		{
			return NetCore.SSIsFirstExpand(m_s64VideoPlayer);
		}
		else
			return false;
	}
	
	/**
	 * Needs at least two pointers. Example: pointers at (0,0) and (30,40) give 50.
	 */
	private float getDistance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}
	

	/**
	 * Midpoint of the first two pointers; (0,0) and (30,40) give (15,20).
	 */
	public static PointF getMid(MotionEvent event) {
		float midX = (event.getX(1) + event.getX(0)) / 2;
		float midY = (event.getY(1) + event.getY(0)) / 2;
		return new PointF(midX, midY);
	}
	
    @Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Runs first on every event, including those that return early below, so pinch scaling is
		// never skipped.
		m_scaleDetector.onTouchEvent(event);
		// 获得动作
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		// dx and dy get values on every path that reaches the drag block below. The switch masks
		// the action with 0xff to drop the pointer index, so second-finger events match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		int dx, dy;

		// 根据动作来执行代码

		switch (action & 0xff) 
		{
			case MotionEvent.ACTION_UP:
				// Release acts on what the gesture became. A recovery after a downward circle drag
				// sends 4, a drag sends 6 with 0.6 times the older horizontal step, and a touch
				// that never moved sends 0. Zoom and unused modes send nothing.
				if (m_bIsRecover) 
				{
					if (m_s64VideoPlayer != 0)
					{
						if(NetCore.SSIsCircle(m_s64VideoPlayer))
						{	
							NetCore.SSProcessCmd(m_s64VideoPlayer,4, 0,0);//圈回弹结束
						}
					}
				} 
				else if (m_s32Mode == MODE_DRAG)
				{ 
					LogUtil.d("MODE_DRAG");
					if (m_s64VideoPlayer != 0)
					{
						NetCore.SSProcessCmd(m_s64VideoPlayer,6, 0,m_fDxLastEx*0.6f);
					}
					
					m_fDx = 0;
				} 
				else if (m_s32Mode == MODE_NULL) 
				{ 
					LogUtil.d("MODE_NULL");
					if (m_s64VideoPlayer != 0)
					{
						NetCore.SSProcessCmd(m_s64VideoPlayer,0, 0,0);
					}
					
					m_fDx = 0;
				}
				m_s32Mode = MODE_NULL;
				break;
				
			// Starts a gesture: clears the steps, the recovery flag and the mode, and takes the
			// touch point as the origin for the first move.
			case MotionEvent.ACTION_DOWN:
				m_fDxLastEx = 0;
				m_fDxLast = 0;
				m_bIsRecover = false;
				m_s32Mode = MODE_NULL;
				m_fTouchDownX = x;
				m_fTouchDownY = y;
				break;
			case MotionEvent.ACTION_MOVE:
			
				// In zoom mode only the pinch distance and midpoint are tracked, and the event is
				// consumed without reaching the gesture detector.
				if (m_s32Mode == MODE_ZOOM)
				{
					m_fDistance = getDistance(event);
					if (m_fDistance > 10f)
					{
						m_pointMid = getMid(event);
					}
					return true;
					
				}
				else if(m_s32Mode == MODE_UNUSE)
				{
					break;
				}
				else
				{
					// Absolute offsets from the previous touch point; any nonzero offset turns the
					// gesture into a drag.
					dy = (int) (m_fTouchDownY - y);
					
					if(dy<0) dy = -dy;
					dx = (int) (m_fTouchDownX - x);
					if(dx<0) dx = -dx;
					
					if(dy!=0 || dx!=0)
					{
						m_s32Mode = MODE_DRAG;
					}		
				}
				if (m_s32Mode == MODE_DRAG) 
				{
					m_fDx = x - m_fTouchDownX;
					m_fDy = y - m_fTouchDownY;
					
					// The origin moves to the current point, so each later move measures only its
					// own step.
					m_fTouchDownX = x;
					m_fTouchDownY = y;
					
					// Horizontal wins only when strictly larger, so a step with equal offsets
					// counts as vertical. Steps over 10 px are halved, but only the sign reaches
					// command 5, which always gets plus or minus 2.
					if(dx>dy)
					{
						if(m_fDx>10||m_fDx<(-10))
						{
							m_fDx  = m_fDx/2;
						}
						
						if(m_s64VideoPlayer!=0)
						{	
							if(m_fDx >0)
							{
								NetCore.SSProcessCmd(m_s64VideoPlayer,5, 0,2);//右
							}
							else
								NetCore.SSProcessCmd(m_s64VideoPlayer,5, 0,-2);//左
						}
						// Example: moves of +30 then +8 leave m_fDxLastEx at 15 (30 halved) and
						// m_fDxLast at 8, so release sends 15 * 0.6 = 9 with command 6.
						m_fDxLastEx = m_fDxLast;
						m_fDxLast = m_fDx;
					}
					else
					{
						// Upward steps are negative. In circle mode a single step must reach 20 px
						// upward to send command 1; outside circle mode every vertical step goes
						// to command 7 with its signed size.
						if(m_fDy<0)//上移
						{
							if (m_s64VideoPlayer != 0)
							{
								if(NetCore.SSIsCircle(m_s64VideoPlayer))
								{	
									if(m_fDy<=-20)//上滑距离达到20才触发
									{
										NetCore.SSProcessCmd(m_s64VideoPlayer,1, 0,0);//圈扩展
									}
								}
								else
								{
									NetCore.SSProcessCmd(m_s64VideoPlayer,7, 0,m_fDy);//扩展
								}
							}
							
						}
						else if(m_fDy>0)//下移
						{
							if (m_s64VideoPlayer != 0) 
							{
								// A downward step in circle mode marks the gesture as a recovery
								// for ACTION_UP.
								if(NetCore.SSIsCircle(m_s64VideoPlayer))
								{	
									NetCore.SSProcessCmd(m_s64VideoPlayer,3, 0, 0);//圈回弹
									m_bIsRecover = true;
								}
								else
								{
									NetCore.SSProcessCmd(m_s64VideoPlayer,7, 0,m_fDy);//抽出
								}
							}
						}
					}
				}
				return true;
				
			// Lifting one of two fingers sends command 9 and parks the gesture in MODE_UNUSE, so
			// the remaining finger cannot start a drag.
			case MotionEvent.ACTION_POINTER_UP:
				LogUtil.d("ACTION_POINTER_UP");
				if (m_s64VideoPlayer != 0)
				{
					NetCore.SSProcessCmd(m_s64VideoPlayer,9, 0,0);//扩展后的回弹， //环视模式圈回到第一个位置
				}
				m_s32Mode = MODE_UNUSE;
				return true;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only fingers more than 10 px apart start zoom mode; closer fingers leave the
				// mode as it was.
				m_fPreDistance = getDistance(event);
				
				if (m_fPreDistance > 10f)
				{
					m_s32Mode = MODE_ZOOM;
				}
				break;
		}

		// Events that get here return the gesture detector's result; onDown returns true, which
		// keeps the gesture's later events coming.
		return m_detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent event) 
	{
		return true;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) 
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) 
	{
		return false;
	}
	
	/**
	 * Closes a handle off the calling thread while holding the view's lock, so the close cannot
	 * overlap onDrawFrame.
	 */
	class ThreadDestroy extends Thread 
	{
		long m_s64Handle = 0;
		
		public ThreadDestroy(long s64Handle) 
		{
			m_s64Handle = s64Handle;
		}
		
		@Override
		public void run() 
		{
			synchronized (ScreenShow.this) {
				if(m_s64Handle!=0)
				    NetCore.SSCloseHandle(m_s64Handle);
			}
		}
	}

	
}
