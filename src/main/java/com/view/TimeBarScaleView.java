/*
 * Draws a scrollable 24-hour timeline for one day, with an hour tick every 60 dp (twice that when
 * zoomed), colored bars for recorded segments, and the date and time beside a fixed center marker,
 * and uses it to drive replay in a video view. Every drawn position derives from m_fMove, the
 * scroll distance in pixels from 00:00 to the center line; drags and flings change it, and onDraw
 * clamps it and turns it back into hour, minute and second. While playing, releasing the bar or
 * calling play() snaps the center to a recorded segment and asks the video view to replay from
 * that second of the day. Progress callbacks from the video view move the bar back through a
 * handler unless a drag is in progress. setVideoTime must supply the day and its segment list
 * before bars are drawn or replay can start.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.belmemex.R;
import com.tech.struct.StructReplayTimeLine;
import com.tech.struct.StructReplayTimeLine.StructTime;
import com.util.UiUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeBarScaleView extends View {
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
    /**
     * Spacing in dp between hour ticks at zoom 1; the constructor multiplies it by density to get
     * the default hour width.
     */
    public final static int ITEM_HALF_DIVIDER = 60;// 刻度间隔像素
    public final static int ITEM_MAX_HEIGHT = 20;// 整点线最大高度
    public final static int TEXT_SIZE = 16; // 数字大小

    public static final int MOD_TYPE_HALF = 2;
    public static final int MOD_TYPE_ONE = 10;
    /**
     * Hour of the tick at or left of the center line, kept within 0..24 when drawn; the listener
     * receives it during gestures.
     */
    private int m_s32Value = 12;// 默认取12
    private int m_s32LineDivider = ITEM_HALF_DIVIDER;
    //时间轴的缩放值
    private int m_s32ScaleVal = 1;
    /**
     * Pixels per hour on screen; every conversion between seconds and pixels multiplies or divides
     * by this.
     */
    private float m_fScaleUnit;// 最小刻度缩放单位
    private float m_fScaleDefaultUnit;//默认的最小刻度缩放单位
    private Paint m_linePaint;
    private Paint m_bgColorPaint;
    private TextPaint m_textPaint;// 数字画笔
    private Paint m_middlePaint;// 中间线画笔
    private int m_s32IndexWidth = 4;// 移动的线的宽度
    /**
     * Second of the day last chosen for replay or reported by the video view.
     */
    private int m_s32TimeNow = 0;//当前的秒数
    private int m_s32Ch = 0;

    private float m_fDensity;// pixel密度
    private int m_s32MinVelocity;

    private OnValueChangeListener m_listener;
    private float m_fOffsetPercent;
    // 当前滚动距离
    private float m_fMove;

    private Context m_context;

    // 第一个刻度线离左边距多少距离
    private float m_fMoveMin;
    // 从第一个刻度到最后一个刻度的距离
    private float m_fMoveMaxRange;

    // 是否由内部触摸改变的值
    private boolean m_bIsChangeFromInSide;

    private Calendar m_calendar;

    private Scroller m_scroller;
    private VelocityTracker m_velocityTracker;

    private float m_fLastX; // 上次的x坐标位置

    // 刻度线顶部临时值
    private float m_fLineTop;
    private float m_fLineBottom;
    private float m_fWidth;
    private float m_fHeight;
    // 文字的宽度
    private float m_fTextWidth = 0;
    private String m_strTime;
    private String m_strColor = "#FA690C";//橙色

    private short m_s16Year;
    private byte m_s8Mon;
    private byte m_s8Day;
    private String m_strDate;
    private List<StructTime> m_listTime;
    private int m_s32Hour;
    private int m_s32Minute;
    private int m_s32Second;
    private TextPaint m_dateAndTimePaint;

    private boolean m_bIsNeedDrawableLeft;
    private boolean m_bIsNeedDrawableRight;

    /**
     * Scroll distance recorded when a touch ends or play() picks a start point.
     */
    private float m_fPosOld = 0;
    private int m_s32LeftTimeSecond;
    private int m_s32RightTimeSecond;
    private boolean m_bIsChange = false;
    /**
     * Set by play() and cleared by stop() or a failed play(); while set, releasing the bar selects
     * a new replay position.
     */
    private boolean m_bIsPlay = false;
    private RealView m_videoView;
    /**
     * True from touch-down until release; video progress callbacks are dropped meanwhile so they
     * do not fight the finger.
     */
    private boolean m_bIsMoving = false;

    public TimeBarScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        m_scroller = new Scroller(getContext());
        m_fDensity = getContext().getResources().getDisplayMetrics().density;
        // Minimum fling speed in px/s; slower releases end the change at once instead of flinging.
        m_s32MinVelocity = ViewConfiguration.get(getContext())
                .getScaledMinimumFlingVelocity();

        m_linePaint = new Paint();
        m_linePaint.setStrokeWidth(2);
        m_linePaint.setColor(Color.parseColor("#464646"));

        m_bgColorPaint = new Paint();
        m_bgColorPaint.setStrokeWidth(2);
        m_bgColorPaint.setColor(Color.parseColor("#00a3dd"));

        m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        m_textPaint.setTextSize(TEXT_SIZE * m_fDensity);

        m_dateAndTimePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        m_dateAndTimePaint.setTextSize(18 * m_fDensity);
        m_middlePaint = new Paint();

        // 60 dp in pixels, e.g. 120 px at density 2; the default is kept so zoom can multiply it.
        m_fScaleUnit = m_s32LineDivider * m_fDensity;
        m_fScaleDefaultUnit = m_fScaleUnit;
        // Starts at midnight today, so the center shows 00:00 until setCalendar or playback moves
        // it.
        m_calendar = Calendar.getInstance();
        m_calendar.set(Calendar.HOUR_OF_DAY, 0);
        m_calendar.set(Calendar.MINUTE, 0);
        m_calendar.set(Calendar.SECOND, 0);
        initDateAndTime(m_calendar);
    }

    // 计算刻度差值
    private void initOffSet() {
        // Scroll offset for the hours, minutes and seconds. For example, 12:30 with a 120 px hour
        // gives 1500 px. The first tick (00:00) sits at scroll distance 0, kept as m_fMoveMin.
        m_fMove = (float) (m_s32Hour * 3600 + m_s32Minute * 60 + m_s32Second) * m_fScaleUnit / 3600;
        m_fMoveMin = 0;
        // A full day is 24 hour widths, e.g. 2880 px at 120 px per hour, which is the upper clamp
        // for m_fMove.
        m_fMoveMaxRange = (24 * m_fScaleUnit);
    }

    private void initDateAndTime(Calendar calendar) {
        m_calendar = calendar;
        m_s32Hour = calendar.get(Calendar.HOUR_OF_DAY);
        m_s32Minute = calendar.get(Calendar.MINUTE);
        m_s32Second = calendar.get(Calendar.SECOND);
        m_s32Value = m_s32Hour;
        initOffSet();
    }

    /**
     * 设置时间轴的缩放值
     */
    public int setScaleUnit(View imageView) {
        // Toggles between 1 and 2; any other value falls back to 1.
        if (this.m_s32ScaleVal == 1) {
            this.m_s32ScaleVal = 2;
        } else if (this.m_s32ScaleVal == 2) {
            this.m_s32ScaleVal = 1;
        } else {
            this.m_s32ScaleVal = 1;
        }
        m_fScaleUnit = m_fScaleDefaultUnit * this.m_s32ScaleVal;
        m_fMoveMaxRange = 24 * m_fScaleUnit;
        // Scaling m_fMove by the same factor keeps the same time under the center: 12:30 is 1500
        // px at 120 px per hour and 3000 px at 240 px per hour. The given view gets a different
        // background resource for each level.
        if (this.m_s32ScaleVal == 2) {
            this.m_fMove = this.m_fMove * 2;
            //放大
            imageView.setBackgroundResource(R.drawable.replay_x1);
        } else if (this.m_s32ScaleVal == 1) {
            //缩小
            this.m_fMove = this.m_fMove / 2;
            imageView.setBackgroundResource(R.drawable.replay_x2);
        }
        postInvalidate();
        return this.m_s32ScaleVal;
    }

    public void setCalendar(Calendar calendar) {
        // 如果是内部变量改变，就不需要重新设置
        if (!m_bIsChangeFromInSide) {
            // m_bIsChangeFromInSide stays true from touch-down until notifyChangeOver, so outside
            // updates are dropped during a drag or fling.
            initDateAndTime(calendar);
            initOffSet();
            invalidate();// 重绘
        }
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        m_listener = listener;
    }

    /**
     * Returns the current hour tick, not the full time.
     */
    public float getValue() {
        return m_s32Value;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // 获取宽高
        m_fWidth = this.getWidth();
        m_fHeight = this.getHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The baseline sits 20 dp plus 10 px below the vertical middle, minus bottom padding, and
        // ticks rise 20 dp above it.
        m_fLineBottom = (float) (m_fHeight / 2) + ITEM_MAX_HEIGHT * m_fDensity + 10 - this.getPaddingBottom();
        m_fLineTop = m_fLineBottom - ITEM_MAX_HEIGHT * m_fDensity;
        // 左右侧都绘制一半
        drawScaleLine(canvas);

        // 绘制中间线
        drawMiddleLine(canvas);
    }

    // 绘制刻度线
    private void drawScaleLine(Canvas canvas) {
        canvas.save();
        m_bIsNeedDrawableLeft = true;// 左侧是否需要绘制
        m_bIsNeedDrawableRight = true;// 右侧是否需要绘制
        // centerX holds the full width and each use halves it, so ticks are placed relative to the
        // view's horizontal middle.
        float centerX = m_fWidth;
        // Clamping both hour and scroll keeps drags and flings from running past 00:00 or 24:00.
        if (this.m_s32Value > 24) {
            this.m_s32Value = 24;
        } else if (this.m_s32Value < 0) {
            this.m_s32Value = 0;
        }
        if (this.m_fMove < 0) {
            this.m_fMove = 0;
        } else if (this.m_fMove > this.m_fMoveMaxRange) {
            this.m_fMove = this.m_fMoveMaxRange;
        }
        //同步时分秒
        this.m_s32Hour = this.m_s32Value;
        // Fraction of the hour past the hour tick: with 120 px per hour, m_fMove 1500 and hour 12,
        // (1500 - 1440) / 120 = 0.5, which countMinAndSecond turns into 30 min 0 s.
        this.m_fOffsetPercent = (this.m_fMove - m_s32Hour * m_fScaleUnit) / m_fScaleUnit;
        countMinAndSecond(m_fOffsetPercent);
        if (m_listTime != null && m_listTime.size() > 0) {
            //绘制录像颜色区域
            calulateDrawPosition(canvas);
        }

        //日期和时间
        drawTimeText(canvas);

        // Walks outward from the hour tick: step i places tick hour+i to the right and hour-i to
        // the left, and the loop ends once both sides have passed the padded edges. Example: width
        // 1080, 120 px per hour, m_fMove 1500 and hour 12 put tick 12 at 540 - 60 = 480 and tick
        // 13 at 600.
        for (int i = 0; ; i++) {
            float rightStartX = centerX / 2 - (m_fMove - m_s32Hour * m_fScaleUnit) + m_fScaleUnit * i;
            if (m_bIsNeedDrawableRight && rightStartX + this.getPaddingRight() < m_fWidth) {//右边
                //底部横线
                if (m_s32Value + i >= 0 && m_s32Value + i < 25) {
                    if (m_s32Value + i > 0) {//从刻度1开始
                        canvas.drawLine(rightStartX - m_fScaleUnit, m_fLineBottom, rightStartX, m_fLineBottom, m_linePaint);
                    }
                    canvas.drawLine(rightStartX, m_fLineTop, rightStartX, m_fLineBottom, m_linePaint);
                    m_fTextWidth = Layout.getDesiredWidth(int2Str(m_s32Value + i), m_textPaint);//获取这些字的宽度
                    canvas.drawText(int2Str(m_s32Value + i), rightStartX - m_fTextWidth / 2, m_fLineTop - 16, m_textPaint);
                }
            } else {
                // Once the right side is off screen, one more baseline piece is drawn toward the
                // off-screen tick so the line reaches the edge.
                if (m_s32Value + i >= 0 && m_s32Value + i < 25 && m_s32Value + i > 0) {
                    canvas.drawLine(rightStartX - m_fScaleUnit, m_fLineBottom, rightStartX, m_fLineBottom, m_linePaint);
                }
                m_bIsNeedDrawableRight = false;
            }
            // Step 0 is the hour tick itself, already drawn on the right side.
            if (i > 0) {
                float leftStartX = centerX / 2 - (m_fMove - m_s32Hour * m_fScaleUnit) - i * m_fScaleUnit;
                if (m_bIsNeedDrawableLeft && leftStartX > this.getPaddingLeft()) {//左边
                    if (m_s32Value - i >= 0) {
                        if (m_s32Value - i > 0) {//从刻度1开始
                            canvas.drawLine(leftStartX - m_fScaleUnit, m_fLineBottom, leftStartX, m_fLineBottom, m_linePaint);
                        }
                        canvas.drawLine(leftStartX, m_fLineTop, leftStartX, m_fLineBottom, m_linePaint);
                        m_fTextWidth = Layout.getDesiredWidth(int2Str(m_s32Value - i), m_textPaint);//获取这些字的宽度
                        canvas.drawText(int2Str(m_s32Value - i), leftStartX - m_fTextWidth / 2, m_fLineTop - 16, m_textPaint);
                    }
                } else {
                    m_bIsNeedDrawableLeft = false;
                }
            }
            if (!m_bIsNeedDrawableLeft && !m_bIsNeedDrawableRight) {
                break;
            }
        }
        canvas.restore();
    }

    /**
     * 将秒数转换为px
     */
    public float getPositionByTime(int time) {
        // Seconds between the center time and the given time, turned into an x coordinate: at 120
        // px per hour, with the center at 12:30 (45000 s) and width 1080, 43200 s gives 540 - 1800
        // * 120 / 3600 = 480. Later times give negative seconds and land right of center.
        long seconds = (m_s32Hour * 3600 + m_s32Minute * 60 + m_s32Second) - time;
        float position = 0f;
        if (seconds >= 0) {
            position = (float) (m_fWidth / 2 - (seconds * 1.0 * m_fScaleUnit) / 3600d);
        } else {
            position = (float) (m_fWidth / 2 - (seconds * 1.0 * m_fScaleUnit) / 3600d);
        }
        return position;
    }

    /**
     * 返回该时间对应的px
     */
    public float getPositionOffset(int time) {
        // Scroll distance for a second of the day, since the day spans m_fMoveMaxRange: 45000 s at
        // 2880 px per day gives 45000 / 86400 * 2880 = 1500.
        return m_fMoveMin + time / (24f * 3600) * m_fMoveMaxRange;
    }

    private int getOffsetSeconds(float posX) {
        // Inverse of getPositionOffset, truncated to whole seconds: 1500 px at 2880 px per day
        // gives 45000.
        int time = (int) ((posX - m_fMoveMin) / m_fMoveMaxRange * 24 * 3600);
        return time;
    }

    /**
     * draw现在时间
     *
     * @param canvas
     */
    private void drawTimeText(Canvas canvas) {
        // Writes the derived time into m_calendar, which is also what onValueChangeEnd hands to
        // the listener.
        m_calendar.set(Calendar.HOUR_OF_DAY, this.m_s32Hour);
        m_calendar.set(Calendar.MINUTE, this.m_s32Minute);
        m_calendar.set(Calendar.SECOND, this.m_s32Second);
        m_strTime = date2timeStr(m_calendar.getTime());
        m_fTextWidth = Layout.getDesiredWidth(m_strTime, m_textPaint);//获取这些字的宽度
        // The time sits 15 dp right of the center line and the date ends 35 dp left of it, both on
        // a fixed baseline at y = 150 px.
        canvas.drawText(m_strTime, m_fWidth / 2 + 15 * m_fDensity, 150, m_dateAndTimePaint);
        //日期
        drawDateText(canvas);
    }

    /**
     * draw日期
     *
     * @param canvas
     */
    private void drawDateText(Canvas canvas) {
        // Year, month and day come from the last setVideoTime call.
        this.m_strDate = String.format("%04d-%02d-%02d", this.m_s16Year, this.m_s8Mon, this.m_s8Day);
        m_fTextWidth = Layout.getDesiredWidth(m_strDate, m_textPaint);//获取这些字的宽度
        canvas.drawText(m_strDate, m_fWidth / 2 - m_fTextWidth - 35 * m_fDensity, 150, m_dateAndTimePaint);
    }

    public int[] countMinAndSecond(float offsetPercent){
        // Seconds past the hour, split into minutes and seconds by truncation: 0.2575 gives 927 s,
        // that is 15 min 27 s.
        float minuteToOneHour = offsetPercent * 60 * 60;// 一小时内的秒数
        this.m_s32Minute = (int) (minuteToOneHour / 60);
        this.m_s32Second = (int) (minuteToOneHour % 60);
        return new int[]{this.m_s32Minute,this.m_s32Second};
    }

    // 绘制中间线
    private void drawMiddleLine(Canvas canvas) {
        canvas.save();
        m_middlePaint.setStrokeWidth(m_s32IndexWidth);
        m_middlePaint.setColor(Color.parseColor(m_strColor));
        canvas.drawLine(m_fWidth / 2, ITEM_MAX_HEIGHT + 4, m_fWidth / 2, m_fLineBottom + ITEM_MAX_HEIGHT + 4, m_middlePaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        // The tracker is obtained once and reused across gestures.
        if (m_velocityTracker == null) {
            m_velocityTracker = VelocityTracker.obtain();
        }
        m_velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops a running fling, so the finger takes over from the current
                // position.
                if (!m_scroller.isFinished()) {
                    m_scroller.forceFinished(true);
                }
                m_fLastX = x;
                // Marks the change as internal, which makes setCalendar ignore outside updates
                // until notifyChangeOver, and pauses replay while the user picks a time.
                m_bIsChangeFromInSide = true;
                m_bIsMoving = true;
                if (m_videoView != null) {
                    m_videoView.pausePlayback();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                m_bIsMoving = true;
                // Dragging right lowers m_fMove, moving the timeline toward earlier hours.
                this.m_fMove += (m_fLastX - x);
                changeMoveAndValue();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // countMoveEnd zeroes m_fLastX first, because a fling starts the scroller at x = 0
                // and computeScroll takes each step as the difference from m_fLastX.
                countMoveEnd();
                countVelocityTracker(event);
                // The released position is matched against the segments in list order, with
                // fBeginPos holding the previous segment's end. A position in the gap before a
                // segment jumps forward to that segment's start, a position inside a segment is
                // kept, and a position past every segment shows a no-replay toast.
                if (m_bIsPlay) {
                    float fEndPos = this.m_fMove;
                    float fBeginPos = 0;
                    boolean bIsFind = false;
                    int s32TimeSec = 0;
                    if (m_listTime != null) {
                        for (StructTime time : m_listTime) {
                            float fStartPosForTime = this.getPositionOffset(time.getsTime());
                            float fEndPosForTime = this.getPositionOffset(time.geteTime());
                            //如果选中的时间段开始时间在两个数据之间
                            if (fEndPos >= fBeginPos && fEndPos < fStartPosForTime) {
                                bIsFind = true;
                                s32TimeSec = time.getsTime();
                                this.m_fMove = fStartPosForTime;
                                m_fPosOld = fStartPosForTime;
                                m_s32TimeNow = s32TimeSec;
                                invalidate();
                                break;
                            } else if (fEndPos >= fStartPosForTime && fEndPos < fEndPosForTime) {
                                bIsFind = true;
                                s32TimeSec = getOffsetSeconds(fEndPos);
                                m_fPosOld = fEndPos;
                                m_s32TimeNow = s32TimeSec;
                                Log.d(TAG, "s32TimeSec = " + s32TimeSec);
                                break;
                            } else {
                                fBeginPos = fEndPosForTime;
                            }
                        }
                        if (!bIsFind) {
                            m_fPosOld = m_fMove;
                            UiUtil.showToastTips(R.string.all_no_replay);
                        } else {
                            // Replay starts at the chosen second of the day on the stored date and
                            // channel.
                            this.m_videoView.setWaitReplayTime(m_s16Year, m_s8Mon, m_s8Day, s32TimeSec, m_s32Ch);
                        }
                    } else {
                        // With no segment list the time is recorded, but no replay is requested.
                        s32TimeSec = getOffsetSeconds(fEndPos);
                        m_s32TimeNow = s32TimeSec;
                        m_fPosOld = m_fMove;
                    }
                } else {
                    m_fPosOld = m_fMove;
                }
                m_bIsMoving = false;
                return false;
        }
        m_fLastX = x;
        return true;
    }

    private void changeMoveAndValue() {
        // 当前所在的整点刻度
        int absMove = (int) (this.m_fMove / m_fScaleUnit);
        if (java.lang.Math.abs(this.m_fMove / m_fScaleUnit) > 0) {
            m_s32Value = absMove;
            notifyValueChange();
        }
        postInvalidate();
    }

    // 开启投掷移动
    private void countVelocityTracker(MotionEvent event) {
        // Velocity in pixels per second, capped at 1500.
        m_velocityTracker.computeCurrentVelocity(1000, 1500);
        float xVelocity = m_velocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > m_s32MinVelocity) {
            // The fling runs from x = 0 with no bounds; drawScaleLine clamps the resulting
            // m_fMove.
            m_scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
                    Integer.MAX_VALUE, 0, 0);
        } else {
            notifyChangeOver();
        }
    }

    // 当移动结算的时候，一些变量清空
    private void countMoveEnd() {
        m_fLastX = 0;
        notifyValueChange();
        postInvalidate(); // 重绘
    }

    // 变量改变
    private void notifyValueChange() {
        if (m_listener != null) {// 通知值已经改变
            m_listener.onValueChange(m_s32Value);
        }
    }

    // 变量改变结束
    private void notifyChangeOver() {
        if (m_listener != null) {// 通知切换结束
            m_listener.onValueChangeEnd(m_calendar);
        }
        // Ends the internal change, so setCalendar takes effect again.
        m_bIsChangeFromInSide = false;
    }

    // 滚轴的自动滚动操作
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (m_scroller.computeScrollOffset()) {
            // Reaching the final x ends the fling with the same notifications as a slow release.
            // Otherwise each frame applies the step since the last position, with the same sign as
            // a drag, and postInvalidate in changeMoveAndValue brings the next frame.
            if (m_scroller.getCurrX() == m_scroller.getFinalX()) {
                countMoveEnd();
                notifyChangeOver();
            } else {
                int currX = m_scroller.getCurrX();
                m_fMove += (m_fLastX - currX);
                changeMoveAndValue();
                m_fLastX = currX;
            }
        }
    }

    /**
     * onValueChange gets the hour tick during drags and flings; onValueChangeEnd gets m_calendar
     * holding the time under the center when the gesture ends.
     */
    public static interface OnValueChangeListener {
        void onValueChange(float value);

        void onValueChangeEnd(Calendar calendar);// 滚动结束通知
    }

    /**
     * Hour label for a tick, clamped to 0..24 and zero-padded: 7 gives "07:00" and 24 gives
     * "24:00".
     */
    public String int2Str(int value) {
        if (value > 24) {
            value = 24;
        } else if (value < 0) {
            value = 0;
        }
        String str = String.valueOf(value);
        if (str.length() == 1) {
            return "0" + str + ":" + "00";
        } else if (str.length() == 2) {
            return str + ":" + "00";
        }
        return "";
    }


    /**
     * 将日期转换成字符串
     */
    public String date2DateStr(Date date) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");// 设置时间格式
        return sDateFormat.format(date);
    }

    public String date2timeStr(Date date) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");// 设置时间格式
        return sDateFormat.format(date);
    }

    /**
     * Supplies the day's segments, whose start and end are used as seconds of the day, plus the
     * date and channel used for the date label and replay requests.
     */
    public void setVideoTime(StructReplayTimeLine structReplayTimeLine, int s32Ch) {
        this.m_listTime = structReplayTimeLine.getListTime();
        this.m_s16Year = structReplayTimeLine.getYear();
        this.m_s8Mon = structReplayTimeLine.getMon();
        this.m_s8Day = structReplayTimeLine.getDay();
        m_s32Ch = s32Ch;
        this.invalidate(); // 重绘
    }

    /**
     * 计算一屏幕内的录像时间
     */
    private void calulateDrawPosition(Canvas canvas) {
        // Seconds covered by half the view: 540 px at 120 px per hour is 16200 s, so at 12:30 the
        // visible window runs from 28800 to 61200.
        long halfTime = (long) ((m_fWidth / 2 / m_fScaleUnit) * 3600);
        long nowTime = m_s32Hour * 3600 + m_s32Minute * 60 + m_s32Second;
        m_s32LeftTimeSecond = (int) (nowTime - halfTime);
        m_s32RightTimeSecond = (int) (nowTime + halfTime);
        // Finds the first segment that starts inside the window or already covers its left edge;
        // drawBgColor draws it and the ones after it.
        for (int idx = 0; idx < m_listTime.size(); idx++) {
            StructTime time = m_listTime.get(idx);
            int sTime = time.getsTime();
            int eTime = time.geteTime();
            if (m_s32LeftTimeSecond < sTime && m_s32RightTimeSecond > sTime) {
                drawBgColor(canvas, sTime, eTime, idx);
                break;
            } else if ((m_s32LeftTimeSecond > sTime) && (m_s32LeftTimeSecond < eTime)) {
                drawBgColor(canvas, m_s32LeftTimeSecond, eTime, idx);
                break;
            }
        }
    }

    /**
     * 绘制颜色区域
     */
    public void drawBgColor(Canvas canvas, int sTime, int eTime, int idx) {
        // The first bar may start at the window's left edge rather than at its own start. Later
        // segments are drawn until one starts past the right edge, which relies on the list being
        // in ascending start order.
        float sPosition = getPositionByTime(sTime);
        float ePosition = getPositionByTime(eTime);
        // Bars fill from 16 px below the tick tops down to the baseline.
        drawBgColorRect(sPosition, m_fLineTop + 16, ePosition, m_fLineBottom, canvas);
        for (++idx; idx < m_listTime.size(); idx++) {
            StructTime time = m_listTime.get(idx);
            sTime = time.getsTime();
            eTime = time.geteTime();
            sPosition = getPositionByTime(sTime);
            ePosition = getPositionByTime(eTime);
            if (sPosition <= this.m_fWidth) {
                drawBgColorRect(sPosition, m_fLineTop + 16, ePosition, m_fLineBottom, canvas);
            } else {
                break;
            }
        }
    }


    // 绘制矩形
    private void drawBgColorRect(float l, float t, float r, float b, Canvas canvas) {
        canvas.drawRect(l, t, r, b, m_bgColorPaint);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so progress
     * is applied there; arg1 is taken as the second of the day reached.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            m_s32TimeNow = msg.arg1;
            m_fMove = getPositionOffset(m_s32TimeNow);
            invalidate();
        }
    };

    public void setVideoView(RealView videoView) {
        this.m_videoView = videoView;
        this.m_videoView.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCallBack(int what, int arg1) {
                // Callbacks are forwarded through the handler and dropped while the user is
                // dragging.
                if (!TimeBarScaleView.this.m_bIsMoving) {
                    Message message = m_handler.obtainMessage();
                    message.what = what;
                    message.arg1 = arg1;
                    message.sendToTarget();
                }
            }
        });
    }

    /**
     * Runs the same segment search as a touch release, starting from the current center. A miss
     * clears the play flag, and a hit asks the video view to replay from the chosen second.
     */
    public void play() {
        Log.d(TAG, "play()");
        m_bIsPlay = true;
        float fEndPos = this.m_fMove;
        float fBeginPos = 0;
        boolean bIsFind = false;
        int s32TimeSec = 0;
        if (m_listTime != null) {
            for (StructTime time : m_listTime) {
                float fStartPosForTime = this.getPositionOffset(time.getsTime());
                float fEndPosForTime = this.getPositionOffset(time.geteTime());
                //如果选中的时间段开始时间在两个数据之间
                if (fEndPos >= fBeginPos && fEndPos < fStartPosForTime) {
                    bIsFind = true;
                    s32TimeSec = time.getsTime();
                    this.m_fMove = fStartPosForTime;
                    m_fPosOld = fStartPosForTime;
                    m_s32TimeNow = s32TimeSec;
                    invalidate();
                    break;
                } else if (fEndPos >= fStartPosForTime && fEndPos < fEndPosForTime) {
                    bIsFind = true;
                    s32TimeSec = getOffsetSeconds(fEndPos);
                    m_fPosOld = fEndPos;
                    m_s32TimeNow = s32TimeSec;
                    break;
                } else {
                    fBeginPos = fEndPosForTime;
                }
            }
            if (!bIsFind) {
                m_bIsPlay = false;
                m_fPosOld = m_fMove;
                UiUtil.showToastTips(R.string.all_no_replay);
            } else {
                this.m_videoView.setWaitReplayTime(m_s16Year, m_s8Mon, m_s8Day, s32TimeSec, m_s32Ch);
            }
        } else {
            // With no segment list only the toast is shown, and the play flag stays set.
            UiUtil.showToastTips(R.string.all_no_replay);
        }
    }

    public void stop() {
        // Clearing the flag stops releases from requesting replay.
        m_bIsPlay = false;
        if (this.m_videoView != null) {
            this.m_videoView.stopReplay();
        }
    }

    public void reset() {
        // Dropping the segments removes the colored bars and makes play() report no replay.
        this.m_listTime = null;
        invalidate();
    }
}
