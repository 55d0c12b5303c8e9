/*
 * A ListView with a header (an image plus a bottom-aligned shadow) that stretches as the user
 * drags down at the top and eases back after release. onTouchEvent follows one active pointer and
 * turns the drag into a scale of the base header height, clamped between 1 and screen height over
 * header height. On release, ScalingRunnalable shrinks the header over 200 ms with an ease-out
 * curve, reposting itself each frame. onScroll shifts the image for a parallax effect and forwards
 * callbacks to a client listener. The view registers itself as the list's scroll listener.
 */
package com.view;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.tech.util.LogUtil;

public class PullToZoomListView
extends
    ListView
implements
    AbsListView.OnScrollListener {

  /**
   * Quintic ease-out, 1 + (t - 1)^5: 0 at t = 0, 1 at t = 1, and 0.96875 at t = 0.5.
   */
  private static final Interpolator sInterpolator = new Interpolator() {
    @Override
    public float getInterpolation(float paramAnonymousFloat) {
      float f = paramAnonymousFloat - 1.0F;
      return 1.0F + f * (f * (f * (f * f)));
    }
  };

  private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
  private static final int INVALID_VALUE = -1;
  private FrameLayout m_headerContainer;
  private ImageView m_ivHeaderImage;
  private ImageView m_ivShadow;
  private AbsListView.OnScrollListener m_onScrollListener;
  private int m_s32ActivePointerId = INVALID_VALUE;
  private int m_s32HeaderHeight;
  private int m_s32ScreenHeight;
  private ScalingRunnalable m_scalingRunnalable;

  /**
   * -1 marks "not set"; reset restores all of these sentinels after each gesture.
   */
  private float m_fLastMotionY = INVALID_VALUE;
  private float m_fLastScale = INVALID_VALUE;
  private float m_fMaxScale = INVALID_VALUE;

  public PullToZoomListView(final Context context) {
    super(context);
    init(context);
  }

  public PullToZoomListView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public PullToZoomListView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void endScraling() {
    m_scalingRunnalable.startAnimation(200L);
  }

  /**
   * The context is cast to Activity to read display metrics. The header is screen-width wide and
   * 9/16 of that tall, so a 1080 px width gives 607.
   */
  private void init(final Context context) {
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
    m_s32ScreenHeight = localDisplayMetrics.heightPixels;
    m_headerContainer = new FrameLayout(context);
    m_ivHeaderImage = new ImageView(context);
    int s32ImageHeight = localDisplayMetrics.widthPixels;
    setHeaderViewSize(s32ImageHeight, (int)(9.0F / 16.0F * s32ImageHeight));
    m_ivShadow = new ImageView(context);
    // MATCH_PARENT width and WRAP_CONTENT height, pinned to the header's bottom.
    FrameLayout.LayoutParams parmas = new FrameLayout.LayoutParams(-1, -2);
    parmas.gravity = Gravity.BOTTOM;
    m_ivShadow.setLayoutParams(parmas);
    m_headerContainer.addView(m_ivHeaderImage);
    m_headerContainer.addView(m_ivShadow);
    addHeaderView(m_headerContainer);
    m_scalingRunnalable = new ScalingRunnalable();
    // This goes to the superclass because the overridden setOnScrollListener only stores the
    // client listener; that way this class's onScroll runs first and then forwards.
    super.setOnScrollListener(this);
  }

  private void onSecondaryPointerUp(final MotionEvent paramMotionEvent) {
    // Shifting the action right by 8 yields the pointer index. If the lifted pointer was the
    // active one and not index 0, tracking moves to pointer 0.
    int s32PointerIndex = paramMotionEvent.getAction();
    s32PointerIndex = s32PointerIndex >> 8;
    if (paramMotionEvent.getPointerId(s32PointerIndex) == m_s32ActivePointerId && s32PointerIndex != 0) {
      m_fLastMotionY = paramMotionEvent.getY(0);
      m_s32ActivePointerId = paramMotionEvent.getPointerId(0);
    }
  }

  private void reset() {
    m_s32ActivePointerId = -1;
    m_fLastMotionY = -1.0F;
    m_fMaxScale = -1.0F;
    m_fLastScale = -1.0F;
  }

  public ImageView getHeaderView() {
    return m_ivHeaderImage;
  }

  @Override
  public boolean onInterceptTouchEvent(final MotionEvent paramMotionEvent) {
    return super.onInterceptTouchEvent(paramMotionEvent);
  }

  @Override
  protected void onLayout(final boolean paramBoolean, final int paramInt1,
      final int paramInt2, final int paramInt3, final int paramInt4) {
    super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    // The base height is taken from layout only if it is still 0; setHeaderViewSize normally sets
    // it during init.
    if (m_s32HeaderHeight == 0) {
      m_s32HeaderHeight = this.m_headerContainer.getHeight();
    }
  }

  @Override
  public void onScroll(final AbsListView view, final int paramInt2, final int paramInt3,
      final int paramInt4) {

    // y is how far the header's bottom has moved above its base height. For example, a 600 px
    // header with its bottom at 400 gives y = 200, and the image is scrolled by -130, so it lags
    // behind the list.
    float y = m_s32HeaderHeight - m_headerContainer.getBottom();
    if (m_s32HeaderHeight > y && y > 0.0) {
      m_ivHeaderImage.scrollTo(0, -(int)(y * 0.65D));
    } else if (this.m_ivHeaderImage.getScrollY() != 0) {
      this.m_ivHeaderImage.scrollTo(0, 0);
    }
    if (m_onScrollListener != null) {
      m_onScrollListener.onScroll(view, paramInt2, paramInt3, paramInt4);
    }
  }

  @Override
  public void onScrollStateChanged(final AbsListView paramAbsListView, final int paramInt) {
    if (m_onScrollListener != null) {
      m_onScrollListener.onScrollStateChanged(paramAbsListView, paramInt);
    }
  }

  @Override
  public boolean onTouchEvent(final MotionEvent paramMotionEvent) {
    LogUtil.d("onTouchEvent = " + paramMotionEvent.getAction());
    switch (paramMotionEvent.getAction() & 0xFF) {
    case MotionEvent.ACTION_MOVE:
      // MOVE events from a pointer no longer present are skipped.
      int s32PointerIndex = paramMotionEvent.findPointerIndex(m_s32ActivePointerId);
      if (s32PointerIndex == -1) {
        Log.e(TAG, "Invalid pointerId = " + this.m_s32ActivePointerId + " in ACTION_MOVE");
        break;
      }

      if (m_fLastMotionY == INVALID_VALUE) {
        m_fLastMotionY = paramMotionEvent.getY(s32PointerIndex);
      }

      float fOffset = 0;
      // While the header is partly scrolled off, the list scrolls normally; only the last Y is
      // refreshed.
      if (m_headerContainer.getBottom() < m_s32HeaderHeight) {
        m_fLastMotionY = paramMotionEvent.getY(s32PointerIndex);
        break;
      }
      // 拖动
      ViewGroup.LayoutParams layoutParams = m_headerContainer.getLayoutParams();
      // The new header bottom after the finger delta, as a multiple of the base height, is moved
      // only halfway from the previous scale, which damps the stretch. For example, a 600 px
      // header, bottom 600 and a 120 px drag give 1.2; halved from 1.0 that is 1.1, so the height
      // is 660.
      fOffset = paramMotionEvent.getY(s32PointerIndex) - m_fLastMotionY
          + m_headerContainer.getBottom();
      fOffset /= m_s32HeaderHeight;
      fOffset = (fOffset - m_fLastScale) / 2.0F + m_fLastScale;
      // Zooming continues while already stretched or while pulling further. Otherwise the height
      // snaps back to base and the list handles the event.
      if (m_fLastScale > 1.0 || fOffset >= m_fLastScale) {
        m_fLastScale = Math.min(Math.max(fOffset, 1.0F), m_fMaxScale);
        layoutParams.height = (int)(m_s32HeaderHeight * m_fLastScale);
        if (layoutParams.height < m_s32ScreenHeight) {
          m_headerContainer.setLayoutParams(layoutParams);
        }
        m_fLastMotionY = paramMotionEvent.getY(s32PointerIndex);
        // Consuming the event here stops the list from scrolling while the header stretches.
        return true;
      } else {
        layoutParams.height = m_s32HeaderHeight;
        m_headerContainer.setLayoutParams(layoutParams);
        break;
      }

    case MotionEvent.ACTION_POINTER_DOWN:
      int s32Index = paramMotionEvent.getActionIndex();
      this.m_fLastMotionY = paramMotionEvent.getY(s32Index);
      this.m_s32ActivePointerId = paramMotionEvent.getPointerId(s32Index);
      break;
    case MotionEvent.ACTION_POINTER_UP:
      onSecondaryPointerUp(paramMotionEvent);
      this.m_fLastMotionY =
          paramMotionEvent.getY(paramMotionEvent.findPointerIndex(this.m_s32ActivePointerId));
      break;
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_OUTSIDE:
      // Stopping a running return animation lets the new drag continue from the current height.
      if (!m_scalingRunnalable.m_bIsFinished) {
        m_scalingRunnalable.abortAnimation();
      }
      m_fLastMotionY = paramMotionEvent.getY();
      m_s32ActivePointerId = paramMotionEvent.getPointerId(0);
      // Both ratios use integer division before becoming floats: screen 1920 over header 607 gives
      // 3, and bottom 607 over 607 gives 1.
      m_fMaxScale = m_s32ScreenHeight / m_s32HeaderHeight;
      m_fLastScale = m_headerContainer.getBottom() / m_s32HeaderHeight;
      break;
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_UP:
      // 松开
      reset();
      endScraling();
      break;
    default:
      break;
    }
    // Anything not consumed above still reaches ListView's own handling.
    return super.onTouchEvent(paramMotionEvent);
  }

  /**
   * Creates list layout params when the header has none. It records the height as the base that
   * every scale is measured against.
   */
  public void setHeaderViewSize(final int paramInt1, final int paramInt2) {
    ViewGroup.LayoutParams localObject = m_headerContainer.getLayoutParams();
    if (localObject == null) {
      localObject = new AbsListView.LayoutParams(paramInt1, paramInt2);
    }
    ((ViewGroup.LayoutParams)localObject).width = paramInt1;
    ((ViewGroup.LayoutParams)localObject).height = paramInt2;
    m_headerContainer.setLayoutParams((ViewGroup.LayoutParams)localObject);
    m_s32HeaderHeight = paramInt2;
  }

  @Override
  public void setOnScrollListener(final AbsListView.OnScrollListener paramOnScrollListener) {
    m_onScrollListener = paramOnScrollListener;
  }

  public void setShadow(final int resId) {
    m_ivShadow.setBackgroundResource(resId);
  }

  /**
   * Animation state shared with the outer view; m_bIsFinished is true when idle, and
   * startAnimation clears it.
   */
  class ScalingRunnalable
  implements
      Runnable {
    float m_fScale;
    long m_s64Duration;
    boolean m_bIsFinished = true;
    long m_s64StartTime;

    ScalingRunnalable() {
    }

    public void abortAnimation() {
      m_bIsFinished = true;
    }

    public boolean isFinished() {
      return m_bIsFinished;
    }

    @Override
    public void run() {
      // Nothing runs once aborted, or when the header started at or below its base height.
      if ((m_bIsFinished) || (m_fScale <= 1.0D)) {
        return;
      }
      // Elapsed fraction of the duration, measured in uptime.
      // Once it passes 1 the eased scale drops to 1 or below and the animation ends.
      float f2 =
          (float)(SystemClock.uptimeMillis() - m_s64StartTime) / m_s64Duration;

      float f1 = m_fScale - (m_fScale - 1.0F) * PullToZoomListView.sInterpolator.getInterpolation(
          f2);

      ViewGroup.LayoutParams localLayoutParams = m_headerContainer.getLayoutParams();
      // While the eased scale is above 1, the height is set and the runnable reposts itself for
      // the next frame. For example, a start scale of 1.5 at t = 0.5 gives 1.5 - 0.5 * 0.96875 ≈
      // 1.016, which is about 609 px for a 600 px base.
      if (f1 > 1.0F) {
        localLayoutParams.height = m_s32HeaderHeight;
        localLayoutParams.height = (int)(f1 * m_s32HeaderHeight);
        m_headerContainer.setLayoutParams(localLayoutParams);
        post(this);
        return;
      }
      m_bIsFinished = true;
    }

    public void startAnimation(final long paramLong) {
      m_s64StartTime = SystemClock.uptimeMillis();
      m_s64Duration = paramLong;
      // Float division here, so a partly stretched header gives a fractional starting scale.
      m_fScale = (float)m_headerContainer.getBottom() / m_s32HeaderHeight;
      m_bIsFinished = false;
      post(this);
    }
  }
}
