/*
 * Draws a horizontally scrollable 24-hour time ruler with a fixed centre line, shades one day's
 * recorded segments on it, and lets the user drag or fling to pick a playback time. mMove is the
 * shared state: the pixel offset from midnight of the time under the centre line. Touch and fling
 * handling change it, the playback Handler sets it from reported seconds, and setScaleUnit
 * rescales it. onDraw turns it back into hour, minute and second before drawing ticks, segments
 * and labels. Segment times are seconds of the day, converted to offsets by getPositionOffset and
 * back by getOffsetSeconds, and play and a finger release both snap the position into a recorded
 * segment.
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
import com.tech.util.ViewUtil;
import com.util.UiUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间进度条
 */
public class TimeBarRangeView extends View {
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
    private static final int TEXT_SIZE = 16;
    private static final int ITEM_MAX_HEIGHT = 20;
    /**
     * Whole hour under the centre line, kept in 0 to 24 by drawScaleLine; drawing uses it as the
     * current hour and labels the ticks relative to it.
     */
    private int mValue = 12;
    private float mWidth, mHeight;
    /**
     * Base spacing between hour ticks in dp; multiplied by density it gives scaleUnit.
     */
    private static final int ITEM_HALF_DIVIDER = 60;
    private int mLineDivider = ITEM_HALF_DIVIDER;
    public static final int MOD_TYPE_ONE = 10;
    public static final int MOD_TYPE_HALF = 2;
    /**
     * 缩放级别
     **/
    private int mScaleVal = 1;

    private float mMoveMin;
    /**
     * Offset of 24:00, that is 24 scaleUnit; getPositionOffset maps 86400 seconds onto 0 to this
     * value.
     */
    private float mMoveMaxRange;
    private float mDensity;
    /**
     * Pixel offset of the centre-line time from midnight, clamped during drawing to 0 to
     * mMoveMaxRange; one hour is scaleUnit pixels.
     */
    private float mMove;
    private int mMinVelocity;
    private Scroller mScroller;
    private OnValueChangeListener mListener;
    /**
     * Previous touch x, or the previous Scroller x during a fling; each move is applied as the
     * difference from it.
     */
    private float mLastX;
    private VelocityTracker mVelocityTracker;

    float textWidth = 0;
    float textHeight = 0;
    float lineBottom, lineTop;
    int gap = 12;
    int indexWidth = 4;
    int indexTitleWidth = 24;
    int indexTitleHight = 10;
    int shadow = 6;
    String color = "#FA690C";
    String timeStr;
    String dateStr;

    private Context m_context;
    private Paint middlePaint;
    private TextPaint textPaint;
    private Paint linePaint;
    private Paint bgColorPaint;

    private TextPaint dateAndTimePaint;
    private int minute;
    private int second;
    private int hour;
    private Calendar mCalendar;

    private List<StructTime> m_listTime;

    private short m_year;
    private byte m_mon;
    private byte m_day;

    private int leftTimeSecond;// time的屏幕左边缘的时间点的秒
    private int rightTimeSecond;// time的屏幕右边缘的时间点的秒
    private float offsetPercent;

    /**
     * Pixels per hour at the current zoom; scaleDefaultUnit keeps the level-1 value so zooming
     * multiplies the base instead of compounding.
     */
    private float scaleUnit;
    private float scaleDefaultUnit;

    private boolean isNeedDrawableLeft;
    private boolean isNeedDrawableRight;

    /**
     * Set on touch down and cleared by notifyChangeOver; while set, setCalendar ignores outside
     * updates so they don't fight the user's drag or fling.
     */
    private boolean isChangeFromInSide;

    public boolean isEnd;

    public TimeBarRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        mScroller = new Scroller(getContext());
        mDensity = getContext().getResources()
                .getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration
                .get(getContext());
        mMinVelocity = configuration.getScaledMinimumFlingVelocity();

        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setColor(Color.parseColor("#464646"));

        bgColorPaint = new Paint();
        bgColorPaint.setStrokeWidth(2);
        bgColorPaint.setColor(Color.parseColor("#00a3dd"));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TEXT_SIZE * mDensity);

        dateAndTimePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dateAndTimePaint.setTextSize(18 * mDensity);

        middlePaint = new Paint();

        scaleUnit = mLineDivider * mDensity;

        scaleDefaultUnit = scaleUnit;

        // Starts at today's midnight, so mMove and mValue are 0 until setCalendar or a touch moves
        // them.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, 0x00);
        mCalendar.set(Calendar.MINUTE, 0x00);
        mCalendar.set(Calendar.SECOND, 0x00);
        initDateAndTime(mCalendar);
    }

    /**
     * 根据当前时间，设置偏移量
     **/
    private void initOffSet() {
        // Example with scaleUnit 120 px per hour: hour 0, minute 30, second 0 gives mMove = 120 * 1800 /
        // 3600 = 60. mMoveMin stays 0 (midnight), and getPositionOffset and getOffsetSeconds
        // count seconds from it.
        mMove = scaleUnit * (hour * 3600 + minute * 60 + second) / (3600);
        mMoveMin = 0;
        mMoveMaxRange = scaleUnit * 24;
    }

    /** 根据calendar，初始化日期和时间 **/
    private void initDateAndTime(Calendar c) {
        mCalendar = c;
        hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        minute = mCalendar.get(Calendar.MINUTE);
        second = mCalendar.get(Calendar.SECOND);
        mValue = hour;
        initOffSet();
    }

    /**
     * 设置缩放的级别：每条线之间的间距。 mScaleVal 在1和2之间切换，为2的时候，间距增加一倍
     */
    public int setScaleUnit() {
        if (mScaleVal == 1) {
            mScaleVal = 2;
        } else if (mScaleVal == 2) {
            mScaleVal = 1;
        } else {
            mScaleVal = 1;
        }

        scaleUnit = scaleDefaultUnit * mScaleVal;

        mMoveMaxRange = scaleUnit * 24;

        // mMove is rescaled with the unit so the same time stays under the centre line, e.g. 1500
        // px at 120 px per hour (12:30) becomes 3000 at 240; mValue needs no change because the
        // hour is the same.
        if (mScaleVal == 2) {
            mMove *= 2;
        } else if (mScaleVal == 1) {
            mMove /= 2;
        }

        postInvalidate();
        return mScaleVal;
    }

    private boolean isChange = false;

    /**
     * Moves the centre line to the calendar's time of day, except during a touch or fling. The
     * same object is kept as mCalendar, whose hour, minute and second drawTimeText later
     * overwrites.
     */
    public void setCalendar(Calendar c) {
        if (!isChangeFromInSide) {
            initDateAndTime(c);
            initOffSet();
            invalidate();
        }
    }

    /**
     * 移动停止时数值变化监听
     * 
     * @param aListener
     */
    public void setValueChangeListener(OnValueChangeListener aListener) {
        mListener = aListener;
    }

    /**
     * 获取刻度显示范围内中间值
     */
    public float getValue() {
        // Whole hour under the centre line as last set by a move, setCalendar or the clamping in
        // drawScaleLine.
        return mValue;
    }

    /**
     * onValueChange receives mValue during drags and flings; onValueChangeEnd receives mCalendar
     * once movement stops, holding the centre time from the most recent draw.
     */
    public interface OnValueChangeListener {
        /**
         * 值变化
         * 
         * @param aNewValue
         */
        void onValueChange(float aNewValue);

        /**
         * 值变化结束
         * 
         * @param c
         */
        void onValueChangeEnd(Calendar c);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cached size used by all drawing; mWidth / 2 is the x of the centre line and of the
        // selected time.
        mWidth = getWidth();
        mHeight = getHeight();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Baseline sits a little below the middle: height 200 px, density 2 and no padding give
        // lineBottom 100 + 40 + 10 = 150 and lineTop 110.
        lineBottom = mHeight / 2 + ITEM_MAX_HEIGHT * mDensity + 10
                - getPaddingBottom();
        lineTop = lineBottom - ITEM_MAX_HEIGHT * mDensity;
        drawScaleLine(canvas);
        // 线内部画实时位置线
        drawMiddleLine(canvas);
    }

    /**
     * 绘制每条刻度线以及对应文字
     * 
     * @param canvas
     */
    private void drawScaleLine(Canvas canvas) {
        canvas.save();
        isNeedDrawableLeft = true;
        isNeedDrawableRight = true;

        // Clamping first makes a drag or fling past either end stop at 00:00 or 24:00 before
        // minute and second are derived.
        if (mValue > 24) {
            mValue = 24;
        } else if (mValue < 0) {
            mValue = 0;
        }

        if (mMove < 0) {
            mMove = 0;
        } else if (mMove > mMoveMaxRange) {
            mMove = mMoveMaxRange;
        }

        hour = mValue;
        // Fraction of the hour past mValue, e.g. mMove 1500, scaleUnit 120 and hour 12 give 0.5,
        // which countMinAndSecond turns into 30 minutes and 0 seconds.
        offsetPercent = (mMove - hour * scaleUnit) / scaleUnit;
        countMinAndSecond(offsetPercent);
        if (m_listTime != null && m_listTime.size() > 0) {
            // Runs after hour, minute and second are refreshed from mMove above. Drawn before the
            // tick lines so they overlay the recording bars.
            calulateDrawPosition(canvas);
        }
        drawTimeText(canvas);
        // Ticks fan out from the centre: step i draws hour mValue + i on the right and, from i =
        // 1, hour mValue - i on the left, until both sides pass the view edges.
        for (int i = 0; isNeedDrawableLeft || isNeedDrawableRight; i++) {
            // 绘制right px
            float rightPosition = mWidth / 2 - (mMove - hour * scaleUnit) + scaleUnit * i;
            if (isNeedDrawableRight && ((rightPosition + getPaddingRight()) < mWidth)) {
                if ((mValue + i >= 0) && (mValue + i < 25)) {
                    // The baseline segment back to the previous tick is skipped for hour 0, so the
                    // baseline starts at midnight.
                    if ((mValue + i) > 0) {
                        canvas.drawLine(rightPosition - scaleUnit, lineBottom, rightPosition, lineBottom, linePaint);
                    }
                    canvas.drawLine(rightPosition, lineTop, rightPosition, lineBottom, linePaint);
                    textWidth = Layout.getDesiredWidth(int2Str(mValue + i), textPaint);
                    canvas.drawText(int2Str(mValue + i), rightPosition - textWidth / 2, lineTop - 5, textPaint);
                }
            } else {
                // Past the right edge, only the baseline segment up to this tick is drawn, so the
                // baseline reaches the edge; the right side then stops.
                if ((mValue + i >= 0) && (mValue + i < 25)) {
                    if ((mValue + i) > 0) {
                        canvas.drawLine(rightPosition - scaleUnit, lineBottom, rightPosition, lineBottom, linePaint);
                    }
                }
                isNeedDrawableRight = false;
            }
            // Step 0 is the centre hour, already drawn on the right side.
            if (i <= 0) {
                continue;
            }

            // 绘制left px
            float leftPosition = mWidth / 2 - (mMove - hour * scaleUnit) - scaleUnit * i;
            if (isNeedDrawableLeft && leftPosition > getPaddingLeft()) {
                if ((mValue - i >= 0)) {
                    if ((mValue - i) > 0) {
                        canvas.drawLine(leftPosition - scaleUnit, lineBottom, leftPosition, lineBottom, linePaint);
                    }
                    canvas.drawLine(leftPosition, lineTop, leftPosition, lineBottom, linePaint);
                    textWidth = Layout.getDesiredWidth(int2Str(mValue - i), textPaint);
                    canvas.drawText(int2Str(mValue - i), leftPosition - textWidth / 2, lineTop - 5, textPaint);
                }
            } else {
                isNeedDrawableLeft = false;
            }

            if (isNeedDrawableLeft == false && isNeedDrawableRight == false) {
                break;
            }
        }
        canvas.restore();
    }

    /**
     * Screen x of a second of the day relative to the centre time, e.g. centre 12:00:00 (43200)
     * and s32Time 45000 at scaleUnit 120 give an interval of -1800 s, so x = mWidth / 2 + 60.
     */
    public float getPositionByTime(int s32Time) {
        int timeSel = hour * 3600 + minute * 60 + second;
        long timeNewInterval = (long) (timeSel - s32Time);
        if (timeNewInterval >= 0) {
            return (float) (mWidth / 2 - timeNewInterval * 1.0 * scaleUnit / 3600);
        } else {
            return (float) (mWidth / 2 - timeNewInterval * 1.0 * scaleUnit / 3600);
        }
    }

    /**
     * Converts seconds of the day to an mMove offset: at scaleUnit 120, mMoveMaxRange is 2880, so
     * 43200 s gives 1440.
     */
    public float getPositionOffset(int s32TimeNew) {
        // 一天共 86400 秒
        return mMoveMin + mMoveMaxRange * s32TimeNew / 86400.0F;
    }

    /**
     * Inverse of getPositionOffset, truncated to whole seconds: offset 400 with range 2880 gives
     * 12000.
     */
    private int getOffsetSeconds(float offset) {
        return (int) ((offset - mMoveMin) / mMoveMaxRange * 86400.0F);
    }

    private void drawTimeText(Canvas canvas) {
        // Writes the derived centre time into mCalendar, which notifyChangeOver also passes to the
        // listener, so the end callback reports the time of the last draw.
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.set(Calendar.SECOND, second);
        timeStr = date2timeStr(mCalendar.getTime());
        textWidth = Layout.getDesiredWidth(timeStr, textPaint);
        // The time label sits right of the centre line and the date label left of it, on the same
        // baseline.
        canvas.drawText(timeStr, mWidth / 2 + mDensity * 15, ViewUtil.dip2px(m_context, 50), dateAndTimePaint);
        drawDateText(canvas);
    }

    private void drawDateText(Canvas canvas) {
        // %s prints the short and byte fields without zero padding, e.g. month 3 as 3; they stay 0
        // until setVideoTime supplies a date.
        dateStr = String.format("%s-%s-%s", m_year, m_mon, m_day);
        textWidth = Layout.getDesiredWidth(dateStr, textPaint);
        canvas.drawText(dateStr, mWidth / 2 - textWidth - mDensity * 35, ViewUtil.dip2px(m_context, 50), dateAndTimePaint);
    }

    /**
     * 计算百分比对应的时间
     * 
     * @param percent
     * @return time // time[0] -> 分 // time[1] -> 秒
     */
    public int[] countMinAndSecond(float percent) {
        // 将1个小时的值进行计算，取整
        float mTotalSum = percent * 60 * 60;
        minute = (int) (mTotalSum / 60);
        second = (int) (mTotalSum % 60);
        int[] time = new int[] { minute, second };
        return time;
    }

    /**
     * 绘制中间指示线，没有标识文字
     * 
     * @param canvas
     */
    private void drawMiddleLine(Canvas canvas) {
        canvas.save();
        middlePaint.setStrokeWidth(indexWidth);
        middlePaint.setColor(Color.parseColor(color));
        // Drawn after the ticks and segments so the indicator lies on top, from the top of the
        // view down to the baseline.
        canvas.drawLine(mWidth / 2, 0, mWidth / 2, lineBottom, middlePaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        // The tracker is obtained once and reused across gestures.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Stops any running fling so the finger takes over at the current position.
            mScroller.forceFinished(true);
            mLastX = x;
            isChangeFromInSide = true;
            m_bIsMoving = true;
            break;
        case MotionEvent.ACTION_MOVE:
            m_bIsMoving = true;
            // Dragging left (x decreasing) increases mMove, moving the ruler to a later time.
            mMove += (mLastX - x);
            changeMoveAndValue();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // countMoveEnd resets mLastX to 0 before any fling starts, because the Scroller starts
            // at x 0 and computeScroll applies its positions as differences from mLastX.
            countMoveEnd();
            countVelocityTracker(event);
            // While playing, the released position is snapped into a recording, walking segments
            // in list order with fPositionOld as the end of the previous one. A gap before a
            // segment jumps to its start (ret 2); a position inside a segment stays (ret 1). E.g.
            // segments 01:00-02:00 and 03:00-04:00 at 120 px per hour lie at 120-240 and 360-480:
            // releasing at 300 jumps to 360 (10800 s), at 400 stays at 12000 s, and at 500 matches
            // nothing.
            if (m_bIsPlay) {
                float fPositionNew = mMove;
                float fPositionOld = 0;
                // 0：没有可回放的录像
                int ret = 0;
                if (m_listTime != null) {
                    for (StructTime time : m_listTime) {
                        int s32TimeSec, s32TimeFrom, s32TimeTo;
                        s32TimeSec = time.getsTime();
                        s32TimeFrom = s32TimeSec;
                        s32TimeTo = time.geteTime();
                        float fPositionFrom = getPositionOffset(s32TimeFrom);
                        float fPositionTo = getPositionOffset(s32TimeTo);

                        if (fPositionNew >= fPositionOld && fPositionNew < fPositionFrom) {
                            ret = 2;
                            mMove = fPositionFrom;
                            m_fPosOld = fPositionFrom;
                            m_s32TimeNow = time.getsTime();
                            invalidate();
                            break;
                        } else if (fPositionNew >= fPositionFrom && fPositionNew < fPositionTo) {
                            ret = 1;
                            m_fPosOld = fPositionNew;
                            m_s32TimeNow = getOffsetSeconds(fPositionNew);
                            Log.d(TAG, "s32TimeSec = " + m_s32TimeNow);
                            break;
                        }
                        fPositionOld = fPositionTo;
                    }
                } else {
                    // With no segment list, any position counts as playable.
                    m_s32TimeNow = getOffsetSeconds(fPositionNew);
                    ret = 1;
                    m_fPosOld = fPositionNew;
                }

                // Nothing matched, so playback is turned off and the user is told there is no
                // recording.
                if (ret == 0) {
                    m_bIsPlay = false;
                    m_fPosOld = mMove;
                    UiUtil.showToastTips(R.string.all_no_replay);
                }
            } else {
                m_fPosOld = mMove;
            }
            m_bIsMoving = false;
            // Returning here ends this gesture's handling and skips the mLastX update below.
            return false;
        default:
            break;
        }
        mLastX = x;
        return true;
    }

    private void changeMoveAndValue() {
        // mValue is the whole hour under the centre line, e.g. mMove 1500 with scaleUnit 120 gives
        // 12. mValue is not updated or notified while mMove is exactly 0; a redraw is still requested.
        int tValue = (int) (mMove / scaleUnit);
        if (Math.abs(mMove / scaleUnit) > 0) {
            mValue = tValue;
            notifyValueChange();
        }
        postInvalidate();
    }

    /**
     * 计算VelocityTracker，并改变value
     * 
     * @param e
     */
    private void countVelocityTracker(MotionEvent e) {
        // Velocity in pixels per second, capped at 1500 in either direction.
        mVelocityTracker.computeCurrentVelocity(1000, 1500);
        float xVelocity = mVelocityTracker.getXVelocity();
        // A fast release starts an unbounded fling from x 0, carried on in computeScroll; a slow
        // one ends the change at once.
        if (Math.abs(xVelocity) > mMinVelocity) {
            mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
                    Integer.MAX_VALUE, 0, 0);
        } else {
            notifyChangeOver();
        }
    }

    /**
     * Ends a drag or fling step: clears mLastX for the Scroller, reports the current hour and
     * requests a redraw.
     */
    private void countMoveEnd() {
        mLastX = 0;
        notifyValueChange();
        postInvalidate();
    }

    private void notifyValueChange() {
        if (mListener != null) {
            mListener.onValueChange(mValue);
        }
    }

    /**
     * Reports the final calendar and lets setCalendar take effect again.
     */
    private void notifyChangeOver() {
        if (mListener != null) {
            mListener.onValueChangeEnd(mCalendar);
        }
        isChangeFromInSide = false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            // Reaching the final x ends the fling and fires the end callbacks.
            if (mScroller.getCurrX() == mScroller.getFinalX()) {
                countMoveEnd();
                notifyChangeOver();
            } else {
                int xPosition = mScroller.getCurrX();
                // A positive fling velocity makes currX grow, so mMove falls and the ruler moves
                // to an earlier time, as with dragging right.
                mMove += (mLastX - xPosition);
                changeMoveAndValue();
                mLastX = xPosition;
            }
        }
    }

    /**
     * Formats a whole hour as a tick label, clamped to 0 to 24: 7 gives 07:00 and 24 gives 24:00.
     */
    public String int2Str(int h) {
        if (h > 24) {
            h = 24;
        } else if (h < 0) {
            h = 0;
        }

        String str = String.valueOf(h);
        String str2 = "";
        if (str.length() == 1) {
            str2 = "0" + str + ":" + "00";
        } else if (str.length() == 2) {
            str2 = str + ":" + "00";
        }
        return str2;
    }

    public String date2DateStr(Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(d);
    }

    public String date2timeStr(Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(d);
    }

    /**
     * Replaces the recording segments and the date shown; segment start and end are seconds of the
     * day, and drawing and snapping walk them in list order, expecting ascending starts.
     */
    public void setVideoTime(StructReplayTimeLine stReplayTimeLine) {
        m_listTime = stReplayTimeLine.getListTime();
        m_year = stReplayTimeLine.getYear();
        m_mon = stReplayTimeLine.getMon();
        m_day = stReplayTimeLine.getDay();
        invalidate();
    }

    /** 绘制屏幕可见范围内的录像时间段 **/
    private void calulateDrawPosition(Canvas canvas) {
        // Half the view width in seconds, e.g. width 720 at 120 px per hour gives 10800, so the
        // visible window is the centre time plus or minus 3 hours.
        long l2 = (long) (mWidth / 2 / scaleUnit * 3600);
        long l1 = hour * 3600 + minute * 60 + second;
        leftTimeSecond = (int) (l1 - l2);
        rightTimeSecond = (int) (l1 + l2);

        // Finds the first segment in list order that starts inside the window or covers its left
        // edge; drawBgColor draws from it onward.
        for (int i = 0; i < m_listTime.size(); i++) {
            StructTime time = m_listTime.get(i);
            int time1 = time.getsTime();
            int time2 = time.geteTime();
            if (leftTimeSecond < time1 && rightTimeSecond > time1) {
                drawBgColor(canvas, time1, time2, i);
                break;
            } else if (leftTimeSecond > time1 && leftTimeSecond < time2) {
                // case time1 < leftTimeSecond && time2 < rightTimeSecond
                drawBgColor(canvas, leftTimeSecond, time2, i);
                break;
            }
        }
    }

    /**
     * Shades the first visible segment between time1 and time2, then each later segment until one
     * starts beyond the right edge, which relies on ascending order.
     */
    public void drawBgColor(Canvas canvas, int time1, int time2, int startIndex) {
        float x1 = getPositionByTime(time1);
        float x2 = getPositionByTime(time2);
        drawBgColorRect(x1, lineTop, x2, lineBottom, canvas);

        StructTime time;
        int startTime, endTime;
        List<StructTime> listTime = m_listTime;
        for (int i = startIndex + 1; i < listTime.size(); i++) {
            time = listTime.get(i);
            startTime = time.getsTime();
            endTime = time.geteTime();
            x1 = getPositionByTime(startTime);
            x2 = getPositionByTime(endTime);
            if (x1 <= mWidth) {
                drawBgColorRect(x1, lineTop, x2, lineBottom, canvas);
            } else {
                break;
            }
        }
    }

    private void drawBgColorRect(float x1, float lineTop, float x2, float lineBottom, Canvas canvas) {
        canvas.drawRect(x1, lineTop, x2, lineBottom, bgColorPaint);
    }

    // ===========================================================
    // Player
    // ===========================================================
    private float m_fPosOld;
    private int m_s32TimeNow = 0;
    /**
     * Set by play and cleared when play or a release finds no recording; while set, a release
     * snaps into a segment.
     */
    private boolean m_bIsPlay = false;
    /**
     * True from touch down until release; it keeps handler messages from moving the bar under the
     * finger.
     */
    private boolean m_bIsMoving = false;
    /**
     * Created with the constructing thread's looper, so progress messages are handled on that
     * thread.
     */
    Handler m_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 carries the playback time in seconds of the day; the bar follows it unless
            // the user is dragging.
            m_s32TimeNow = msg.arg1;
            if (!m_bIsMoving) {
                mMove = getPositionOffset(m_s32TimeNow);
                invalidate();
            }
        }

    };

    /**
     * Starts playback at the centre position, using the same snapping as a finger release. Returns
     * 0 when the position lies in or before a segment, and -1 with a toast when the list is null
     * or the position lies after every segment; after 0, getTimeNow gives the start second.
     */
    public int play() {
        Log.d(TAG, "play()");
        m_bIsPlay = true;
        float positionNew = mMove;
        float positionOld = 0;
        // 0：没有可回放的录像
        int ret = 0;
        if (m_listTime != null) {
            for (StructTime time : m_listTime) {
                int s32TimeSec, s32TimeFrom, s32TimeTo;
                s32TimeSec = time.getsTime();
                s32TimeFrom = s32TimeSec;
                s32TimeTo = time.geteTime();
                float positionFrom = getPositionOffset(s32TimeFrom);
                float positionTo = getPositionOffset(s32TimeTo);

                if (positionNew >= positionOld && positionNew < positionFrom) {
                    ret = 2;
                    mMove = positionFrom;
                    m_fPosOld = positionFrom;
                    m_s32TimeNow = time.getsTime();
                    invalidate();
                    break;
                } else if (positionNew >= positionFrom && positionNew < positionTo) {
                    ret = 1;
                    m_fPosOld = positionNew;
                    m_s32TimeNow = getOffsetSeconds(positionNew);
                    break;
                }
                positionOld = positionTo;
            }
            if (ret == 0) {
                m_bIsPlay = false;
                m_fPosOld = mMove;
                UiUtil.showToastTips(R.string.all_no_replay);
                return -1;
            } else {
                return 0;
            }
        } else {
            UiUtil.showToastTips(R.string.all_no_replay);
            return -1;
        }
    }

    /**
     * Drops the segments, so no bars are drawn and play returns -1 until setVideoTime is called
     * again.
     */
    public void reset() {
        m_listTime = null;
        invalidate();
    }

    /**
     * Seconds of the day of the playback position, from snapping or from the latest handler
     * message.
     */
    public int getTimeNow() {
        return m_s32TimeNow;
    }
}
