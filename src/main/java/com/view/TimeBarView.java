/*
 * Draws a scrollable 24-hour timeline with recorded segments, and turns drags on it into playback
 * seek requests. onDraw paints the hour ruler and segment bars into an offscreen bitmap only when
 * m_canvas is null; each frame then copies that bitmap shifted by m_fPosNow and overlays a red
 * centre marker with the time under it. Outside playback the shown time comes from the offset:
 * seconds = -m_fPosNow * 3600 / SIZE_SETP. Touch drags, player callbacks (through m_handler) and
 * play() all move that offset. setVideoTime supplies the segments and date, and setVideoView
 * supplies the player that receives pause and setWaitReplayTime requests.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belmemex.R;
import com.tech.struct.StructReplayTimeLine;
import com.tech.struct.StructReplayTimeLine.StructTime;
import com.util.UiUtil;

import java.util.Iterator;
import java.util.List;

public class TimeBarView extends View
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private Context m_context;
	
	private Paint 			m_paint = null; 		// 画笔
	private Bitmap 			m_bitmap = null; 	// 画布位图
	private Canvas 			m_canvas = null; 	// 画布
	
	private int SIZE_TIME_POINT	= 10;
	private int SIZE_PAN		= 3;
	/**
	 * Pixels per hour. The first onDraw overwrites it with width/12, so the visible width spans 12
	 * hours; the initial value only matters for code that runs before that first draw.
	 */
	private int SIZE_SETP 		= 60 * SIZE_PAN;
	private int SIZE_TEXT 		= 48;
	
	private int 	m_s32Ch= 0;
	/**
	 * Horizontal offset of the cached bitmap in pixels. Touch moves keep it in [-SIZE_SETP*24, 0],
	 * and 0 puts hour 0 under the centre marker.
	 */
	private float 	m_fPosNow= 0; // 当前的位移位置
	/**
	 * X coordinate at ACTION_DOWN; drag distance is measured from it.
	 */
	private float 	m_fYPos = 0;
	/**
	 * Offset at the start of the current drag. Each move recomputes from it rather than
	 * accumulating, so per-event rounding does not build up.
	 */
	private float 	m_fPosOld = 0;
	
	private boolean m_bIsPlay= false;
	private boolean m_bIsMoving= false;
	/**
	 * Playback position in seconds, shown while playing and not dragging.
	 */
	private int 	m_s32TimeNow= 0;
	
	private List<StructTime> m_listTime;
	private short 	m_year;
	private byte 	m_mon;
	private byte 	m_day;
	
	private RealView  m_videoView;
	
	public TimeBarView(Context context)
	{
		super(context);
		init(context);
	}
	
	public TimeBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context)
	{
		this.m_context = context;
		 
		m_paint = new Paint();
		m_paint.setTextSize(SIZE_TEXT);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// The bitmap is built only when m_canvas is null (first draw or after reset()). Later
		// frames reuse it, so new segments must be painted into m_canvas directly, as setVideoTime
		// does.
		if( m_canvas==null )
		{
			// Example: width 1200 gives 100 px per hour, and a bitmap 1200 + 2400 = 3600 px wide.
			// Hour 24, drawn at x = 600 + 2400, can then still scroll to the centre at offset
			// -2400.
			SIZE_SETP=(this.getWidth())/12;
			m_bitmap = Bitmap.createBitmap(this.getWidth()+SIZE_SETP*24, this.getHeight(), Bitmap.Config.ARGB_8888);
			m_canvas = new Canvas();
			
			// 设置抗锯齿
			m_paint.setAntiAlias(true);
			m_paint.setStrokeWidth(SIZE_PAN);
			m_paint.setTextSize(30);
			m_paint.setColor(Color.BLACK);
			
			m_canvas.setBitmap(m_bitmap);
			
			// Everything starts at half the view width, so at offset 0 hour 0 lies under the
			// centre marker drawn later at getWidth()/2; the +48 moves the ruler below the
			// vertical centre.
			m_canvas.drawLine(this.getWidth()/2, this.getHeight()/2-SIZE_PAN/2+48,  
					this.getWidth()/2+SIZE_SETP*24, this.getHeight()/2-SIZE_PAN/2+48, m_paint); // 画线
			
			for( int i=0; i<25; i++ )
			{
				// i runs 0 to 24 inclusive, so both end labels and ticks are drawn; the -12 moves
				// each label left of its tick.
				m_canvas.drawText( ""+i , this.getWidth()/2+SIZE_SETP*i-12, this.getHeight()/2-32+48, m_paint);
				m_canvas.drawLine(this.getWidth()/2+SIZE_SETP*i, this.getHeight()/2-SIZE_TIME_POINT+48, 
						this.getWidth()/2+SIZE_SETP*i, this.getHeight()/2+48, m_paint); // 画线
			}
			
			if( m_listTime!=null )
			{
				m_paint.setColor(0xFF0000FF);
				for (StructTime structTime : m_listTime)
				{
					// Seconds to pixels: at 100 px per hour, a segment starting at 5400 s begins
					// 5400*100/3600 = 150 px right of hour 0. The integer division truncates.
					int xStart= (structTime.getsTime()*SIZE_SETP)/3600;
					int xEnd= (structTime.geteTime()*SIZE_SETP)/3600;
					m_canvas.drawRect( this.getWidth()/2+xStart, this.getHeight()/2-15+48, 
							this.getWidth()/2+ xEnd, this.getHeight()/2+48, m_paint);
				}
			}
		}
		
		canvas.drawBitmap(m_bitmap, m_fPosNow, 0, m_paint);
		
		m_paint.setTextSize(SIZE_TEXT);
		// 红色指示线
		m_paint.setColor(Color.RED);
		canvas.drawLine(this.getWidth()/2, this.getHeight()/2-20+48, 
				this.getWidth()/2, this.getHeight()/2+20+48, m_paint); // 画线
		
		// Pixels back to seconds: offset -150 at 100 px per hour gives 150*3600/100 = 5400 s,
		// formatted as 01:30:00.
		int s32TimeSec= (int)(-m_fPosNow*3600/SIZE_SETP);
		
		// While playing, the player's reported time replaces the pixel-derived one, except during
		// a drag, so the label follows the finger.
		if( m_bIsPlay==true && !m_bIsMoving )
		{
			s32TimeSec= m_s32TimeNow;
		}
		
		int s32Hour= s32TimeSec/3600;
		int s32Min= (s32TimeSec-s32Hour*3600)/60;
		String sTime= String.format("%02d:%02d:%02d", s32Hour, s32Min, s32TimeSec-s32Hour*3600-s32Min*60);
		
		// 时间提示
		if( this.getHeight()/5 < 64 )
			canvas.drawText(sTime, this.getWidth()/2-SIZE_TEXT*2, this.getHeight()/2-this.getHeight()/5, m_paint);
		else
			canvas.drawText(sTime, this.getWidth()/2-SIZE_TEXT*2, this.getHeight()/2-64, m_paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if( event.getAction()==MotionEvent.ACTION_DOWN )
		{
			m_fYPos= event.getX();
			m_fPosOld= m_fPosNow;
			m_bIsMoving= true;
			
			if( m_videoView!=null )
			{
				// Playback is paused as soon as a drag starts; the new position is sent only on
				// ACTION_UP.
				m_videoView.pausePlayback();
			}
		}
		if( event.getAction()==MotionEvent.ACTION_MOVE )
		{
			// m_fPosNow 移动的距离(像素)
			m_bIsMoving= true;
			
			m_fPosNow= m_fPosOld;
			m_fPosNow+= (event.getX() - m_fYPos);
			
			// Clamps the offset so the bar cannot scroll past hour 24 or to the right of hour 0.
			if( m_fPosNow < -SIZE_SETP*24 )
				m_fPosNow=-SIZE_SETP*24;
			
			if( m_fPosNow > 0 )
				m_fPosNow=0;
			
			invalidate(); // 刷新画面
		}
		else if( event.getAction()==MotionEvent.ACTION_UP )
		{
			Log.d(TAG, "DOWN");
			
			if( m_bIsPlay==true )
			{
				Log.d(TAG, "PLAY");
				
				int s32TimeSec= 0; 
				// Same segment search as play(). m_fTemp is the marker position in pixels from
				// hour 0, and segments must be in ascending time order, because the gap test
				// compares against the previous segment's end, starting from 0.
				float m_fTemp= -m_fPosNow;
				
				// TimeLine为空，则回放也无意义
				if( m_listTime!=null )
				{
					boolean bPlay= false;
					float xPoint;
					float xPointEnd;
					float xPointLastEnd= 0;
					StructTime structTime;
					Iterator<StructTime> it = m_listTime.iterator(); 
					while(it.hasNext())
					{	
						structTime= (StructTime)it.next();
						
						xPoint= (structTime.getsTime()*SIZE_SETP)/3600;
						xPointEnd= (structTime.geteTime()*SIZE_SETP)/3600;
						
						// 位于两段回放之间，跳到下一段的开始
						if( m_fTemp>=xPointLastEnd && m_fTemp<xPoint )
						{
							m_fPosOld= m_fPosNow= -xPoint;
							m_s32TimeNow= s32TimeSec= structTime.getsTime();
							invalidate();
							
							bPlay= true;
							break;
						}
						
						// 已在回放时间线内
						if( m_fTemp>=xPoint && m_fTemp<xPointEnd )
						{
							// Inside a segment the offset is kept and seconds are recomputed from
							// pixels; for example, 150 px at 100 px per hour gives 5400 s.
							m_fPosOld= -m_fTemp; // 位移需要时间的偏移量
							s32TimeSec= (int)(m_fTemp*3600/SIZE_SETP);
							m_s32TimeNow= s32TimeSec;
							
							Log.d(TAG, "s32TimeSec = "+s32TimeSec);
							
							bPlay= true;
							break;
						}
						
						xPointLastEnd= xPointEnd;
					}
					
					// Reached when the position lies past the last segment's end: playback is
					// switched off and a no-replay toast is shown.
					if( bPlay==false )
					{
						m_bIsPlay= false;
						m_fPosOld= m_fPosNow;
						UiUtil.showToastTips(R.string.all_no_replay);
					}
					else
					{
						m_videoView.setWaitReplayTime(m_year, m_mon, m_day, s32TimeSec, m_s32Ch);
					}
				}
				else
				{
					// Without a timeline only the displayed time is updated; nothing is sent to
					// the player.
					m_s32TimeNow= (int)(m_fTemp*3600/SIZE_SETP);
					m_fPosOld= m_fPosNow;
				}
			}
			else
			{
				m_fPosOld= m_fPosNow;
			}
			
			m_bIsMoving= false;
		}
		
		// Returning true for every event keeps this view receiving the rest of the gesture.
		return true;
	}
	
	/**
	 * 设置时间轴
	 * @param structVideoTimeLine
	 */
	public void setVideoTime(StructReplayTimeLine structVideoTimeLine)
	{
		m_listTime= structVideoTimeLine.getListTime();
		m_year= structVideoTimeLine.getYear();
		m_mon= structVideoTimeLine.getMon();
		m_day= structVideoTimeLine.getDay();
		
		int xPoint;
		int xPointEnd;
		
		// Segments are painted into the cached bitmap; if m_canvas does not exist yet, onDraw
		// paints them when it creates it. reset() discards them.
		for (StructTime structTime : m_listTime)
		{
			if( m_canvas==null )
				break;
			m_paint.setColor(0xFF0000FF);
			xPoint= (structTime.getsTime()*SIZE_SETP)/3600;
			xPointEnd= (structTime.geteTime()*SIZE_SETP)/3600;
			m_canvas.drawRect( this.getWidth()/2+xPoint, this.getHeight()/2-15+48, 
					this.getWidth()/2+ xPointEnd, this.getHeight()/2+48, m_paint);
		}
		
		invalidate();
	}
	
	/**
	 * 设置play控制类
	 * @param videoView
	 */
	public void setVideoView(RealView videoView)
	{
		this.m_videoView= videoView;
		
		// 设置视频回调
		m_videoView.setVideoListener(new VideoListener()
		{
			@Override
			public void onVideoCallBack(int what, int arg1)
			{
				// Player updates are dropped during a drag, so they cannot move the bar under the
				// finger.
				if( m_bIsMoving==true	 )
				{
					return;
				}
				
				// Posting through m_handler runs the position update and invalidate() on the
				// looper of the thread that constructed this view.
				Message msg= m_handler.obtainMessage();
				msg.what= what;
				msg.arg1= arg1;
				msg.sendToTarget();
			}
		});
	}
	
	Handler m_handler= new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// Only arg1 is used, as seconds, whatever msg.what is. For example, 5400 at 100 px per
			// hour gives offset -150; the int arithmetic truncates the offset to whole pixels.
			m_s32TimeNow= msg.arg1;
			m_fPosNow=-msg.arg1*SIZE_SETP/3600;//60*60 = 3600
			invalidate();
		}
	};
	
	public void play()
	{
		Log.d(TAG, "play()");
		
		// m_bIsPlay is set before the search; it is cleared again if no segment matches, but stays
		// true when the timeline is null.
		m_bIsPlay= true;
		int s32TimeSec= 0; 
		
		float m_fTemp= -m_fPosNow;
		// TimeLine为空，则回放也无意义
		if( m_listTime!=null )
		{
			boolean bPlay= false;
			float xPoint;
			float xPointEnd;
			float xPointLastEnd= 0;
			StructTime structTime;
			Iterator<StructTime> it = m_listTime.iterator(); 
			while(it.hasNext())
			{	
				structTime= (StructTime)it.next();
				xPoint= (structTime.getsTime()*SIZE_SETP)/3600;
				xPointEnd= (structTime.geteTime()*SIZE_SETP)/3600;
				
				Log.d(TAG, " m_fTemp = "+m_fTemp);
				Log.d(TAG, " xPoint = "+xPoint
						+":"+xPointEnd
						+"--->"+structTime.toString());
				
				// 位于两段回放之间，跳到下一段的开始
				if( m_fTemp>=xPointLastEnd && m_fTemp<xPoint )
				{
					m_fPosOld= m_fPosNow= -xPoint;
					m_s32TimeNow= s32TimeSec= structTime.getsTime();
					invalidate();
					
					bPlay= true;
					break;
				}
				
				// 已在回放时间线内
				if( m_fTemp>=xPoint && m_fTemp<xPointEnd )
				{
					m_fPosOld= -m_fTemp; // 位移需要时间的偏移量
					s32TimeSec= (int)(m_fTemp*3600/SIZE_SETP);

					m_s32TimeNow= s32TimeSec;
					Log.d(TAG, "-------->m_fTemp = "+m_fTemp);
					Log.d(TAG, "s32TimeSec = "+s32TimeSec);
					
					bPlay= true;
					break;
				}
				
				xPointLastEnd= xPointEnd;
			}
			
			if( bPlay==false )
			{
				m_bIsPlay= false;
				m_fPosOld= m_fPosNow;
				UiUtil.showToastTips(R.string.all_no_replay);
				
				return;
			}
			
			m_videoView.setWaitReplayTime(m_year, m_mon, m_day, s32TimeSec, m_s32Ch);
		}
		else
		{
			UiUtil.showToastTips(R.string.all_no_replay);
		}
	}
	
	public void stop()
	{
		// Only the flag and the replay are stopped; the bar keeps its current offset.
		m_bIsPlay= false;
		
		if( m_videoView!=null )
			m_videoView.stopReplay();
	}
	
	/**
	 * 重设时间轴
	 */
	public void reset()
	{
		// Clearing m_canvas makes the next onDraw rebuild the bitmap, and with m_listTime null no
		// segments are painted.
		m_canvas= null;
		m_listTime= null;
		invalidate();
	}
}
