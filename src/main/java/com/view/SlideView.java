/*
 * Draws a slide-to-unlock bar: a text label shaded by a moving gray-to-white gradient, and a
 * slider bitmap the user drags to the right. A Handler loop shifts the gradient every
 * DRAW_INTERVAL ms. The loop stops while the slider is held and restarts when the view is
 * attached, reset, or released without unlocking. onTouchEvent tracks the drag and its speed, and
 * on release startAnimator either runs the slider to the end and then calls
 * OnSlideListener.unlockFinish(), or springs it back to 0. onDraw sizes the slider to the view
 * height and derives the lengths that the touch code reads.
 */
package com.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.belmemex.R;

public class SlideView extends View
{
	private static final int MSG_REDRAW      = 1;
	/**
	 * Milliseconds between gradient steps; together with STEP_LENGTH the shine moves 5 dp every 50
	 * ms.
	 */
	private static final int DRAW_INTERVAL   = 50;
	private static final int STEP_LENGTH     = 5;

	/**
	 * Both are set in onDraw: the distance past which a release unlocks, and the farthest the
	 * slider can go. Both are 0 until the first draw.
	 */
	private int m_s32EffectiveLength; 
	private int m_s32SlidableLength;  
	private float m_fLastX;          
	private float m_fStartX;         
	private float m_fStartY;      
	/**
	 * Slider offset from its left margin, from 0 to m_s32SlidableLength; the text fade is also
	 * computed from it.
	 */
	private float m_fMoveX;          
	private int m_s32MaxVelocity;    
	/**
	 * Release speed in px/s above which the slider unlocks; it is also the minimum speed for the
	 * release animation.
	 */
	private float m_fEffectiveVelocity;

	private Interpolator m_interpolator;
	private ValueAnimator m_valueAnimator;
	private VelocityTracker m_velocityTracker;

	private Bitmap m_bmpSlider;
	private int m_s32Slider;
	private int m_s32SliderLeft;
	private int m_s32SliderTop;

	private String m_strText;
	private int m_s32TextSize;
	private int m_s32TextLeft;
	private int m_s32TextTop;

	private Rect  m_s32SliderRect;
	private Paint m_paint;
	private OnSlideListener m_onSlideListener;

	private int[]   m_arrayGradientColors;
	private LinearGradient m_gradient;
	private int m_s32GradientIndex;
	private Matrix m_matrix;

	private float m_fDensity;

	/**
	 * Each MSG_REDRAW shifts the gradient, redraws, and schedules the next message, so one message
	 * keeps a loop running until it is removed. The int offset grows by STEP_LENGTH * density and
	 * wraps to 0 past the slidable length; at density 2 it moves 10 px a step.
	 */
	private Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case MSG_REDRAW:
				m_matrix.setTranslate(m_s32GradientIndex, 0);
				m_gradient.setLocalMatrix(m_matrix);
				invalidate();

				m_s32GradientIndex += STEP_LENGTH * m_fDensity;

				if (m_s32GradientIndex > m_s32SlidableLength)
				{
					m_s32GradientIndex = 0;
				}

				m_handler.sendEmptyMessageDelayed(MSG_REDRAW, DRAW_INTERVAL);
				break;

			default:
				break;
			}
		}
	};

	public SlideView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Caps the speed the velocity tracker reports on release.
		m_s32MaxVelocity = ViewConfiguration.get(context)
				.getScaledMaximumFlingVelocity();
		m_interpolator = new AccelerateDecelerateInterpolator();
		m_fDensity = getResources().getDisplayMetrics().density;

		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);

		// 获取属性
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.SlideView);
		// Attributes are read by index from the SlideView styleable, each falling back to a
		// dimension resource.
		m_strText = array.getString(2);
		m_s32TextSize = array.getDimensionPixelSize(
				5, getResources().getDimensionPixelSize(R.dimen.mask_text_size));
		m_s32TextLeft = array.getDimensionPixelSize(
				3,
				getResources().getDimensionPixelSize(R.dimen.mask_text_margin_left));
		m_s32TextTop = array.getDimensionPixelSize(
				4,
				getResources().getDimensionPixelSize(R.dimen.mask_text_margin_top));

		m_s32Slider = array.getResourceId(7,
				R.drawable.ic_launcher);
		m_s32SliderLeft = array.getDimensionPixelSize(
				8,
				getResources().getDimensionPixelSize(R.dimen.slider_margin_left));
		m_s32SliderTop = array.getDimensionPixelSize(
				9,
				getResources().getDimensionPixelSize(R.dimen.slider_margin_top));

		// This rect uses the decoded bitmap size; onDraw replaces the bitmap and the rect once the
		// view height is known.
		m_bmpSlider = BitmapFactory.decodeResource(getResources(), m_s32Slider);
		m_s32SliderRect = new Rect(m_s32SliderLeft, m_s32SliderTop,
				m_s32SliderLeft + m_bmpSlider.getWidth(), m_s32SliderTop
						+ m_bmpSlider.getHeight());
		m_fEffectiveVelocity = array.getDimensionPixelSize(
				1,
				getResources().getDimensionPixelSize(R.dimen.effective_velocity));

		array.recycle();

		// The gradient is gray for the first 70% of each 100 dp band and fades to white at the
		// end. MIRROR repeats the bands, and shifting the matrix gives the moving shine over the
		// text.
		m_arrayGradientColors = new int[] { Color.argb(255, 120, 120, 120),
				Color.argb(255, 120, 120, 120), Color.argb(255, 255, 255, 255) };
		m_gradient = new LinearGradient(0, 0, 100 * m_fDensity, 0,
				m_arrayGradientColors, new float[] { 0, 0.7f, 1.0f },
				Shader.TileMode.MIRROR);

		m_s32GradientIndex = 0;
		m_paint = new Paint();
		m_matrix = new Matrix();
		m_paint.setTextSize(m_s32TextSize);

		// Starts the shine loop; onAttachedToWindow clears it and starts it again, so only one
		// loop runs.
		m_handler.sendEmptyMessageDelayed(MSG_REDRAW, DRAW_INTERVAL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = measureWidth(widthMeasureSpec); // 测量自定义View的宽度

		// 高为宽的1/4(即长宽比4:1)
		setMeasuredDimension(width, width / 4);
	}

	// 测量View宽度的方法
	private int measureWidth(int measureSpec)
	{
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;
		// MeasureSpec.EXACTLY表示给控件指定了大小,MeasureSpec.AT_MOST表示控件的尺寸上限为父布局允许的最大尺寸
		if (specMode == MeasureSpec.EXACTLY)
		{
			// 则控件尺寸设置为具体的尺寸
			result = specSize;
		}
		else if (specMode == MeasureSpec.AT_MOST)
		{
			// 则控件尺寸设置为尽可能小,这里为0，这样设置了之后，如果控件宽度为wrap_content,就没有效果了。
			result = Math.min(0, specSize);
		}
		// UNSPECIFIED also leaves 0.
		return result;
	}

	public void setOnSlideListener(OnSlideListener onSlideListener)
	{
		this.m_onSlideListener = onSlideListener;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Removing first stops the constructor's pending message and this one from running two
		// loops.
		m_handler.removeMessages(MSG_REDRAW);
		m_handler.sendEmptyMessageDelayed(MSG_REDRAW, DRAW_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		m_handler.removeMessages(MSG_REDRAW);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// 使滑块宽高等于View的高
		// 当滑块图标尺寸与View高度不一致时更新尺寸
		// m_s32SlidableLength为滑块锁定位置
		// m_s32EffectiveLength为解锁有效位置(比锁定位置少20px)
		// The slider is scaled to a square the height of the view, so it can travel width -
		// height. An 800 x 200 view gives 600 to slide and an unlock threshold of 580.
		m_s32SlidableLength = getWidth() - getHeight();
		m_s32EffectiveLength = m_s32SlidableLength - 20;
		if (m_bmpSlider.getHeight() != getHeight())
		{
			// After this the heights match and the block is skipped.
			m_bmpSlider = resizeBitmap(m_bmpSlider, getHeight(), getHeight());
			m_s32SliderRect = new Rect(m_s32SliderLeft, m_s32SliderTop,
					m_s32SliderLeft + m_bmpSlider.getWidth(), m_s32SliderTop
							+ m_bmpSlider.getHeight());
		}

		// The gradient shader and the paint alpha apply only to the text. The bitmap is drawn with
		// no paint, so it stays opaque, and it is drawn last, over the text.
		m_paint.setShader(m_gradient);

		if (m_strText != null && m_paint != null)
		{
			canvas.drawText(m_strText, m_s32TextLeft, m_s32TextTop, m_paint); // 画文本
		}

		canvas.drawBitmap(m_bmpSlider, m_s32SliderLeft + m_fMoveX, m_s32SliderTop, null); // 画滑块图标 
	}

	// 供外部调用,将View恢复到初始状态
	public void reset()
	{
		// Cancels any release animation, puts the slider back, restores full text alpha, and
		// restarts the shine at once rather than after a delay. If the cancelled animation was an
		// unlock run, ValueAnimator.cancel() still calls onAnimationEnd, so unlockFinish() is
		// called.
		if (m_valueAnimator != null)
		{
			m_valueAnimator.cancel();
		}

		m_fMoveX = 0;
		m_paint.setAlpha(255);
		m_handler.removeMessages(MSG_REDRAW);
		m_handler.sendEmptyMessage(MSG_REDRAW);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// ACTION_DOWN always enters and stores the start point; later events enter only if that
		// point was inside the slider rect. The rect stays at the slider's rest position, so a
		// drag must begin on the resting slider.
		if (event.getAction() == MotionEvent.ACTION_DOWN // 按下时,判断位置是否在滑块上
				|| m_s32SliderRect.contains((int) m_fStartX, (int) m_fStartY))
		{
			acquireVelocityTrackerAndAddMovement(event);

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				m_fStartX = event.getX();
				m_fStartY = event.getY();
				m_fLastX = m_fStartX;
				// Holding the slider stops the shine.
				m_handler.removeMessages(MSG_REDRAW);
				break;

			case MotionEvent.ACTION_MOVE:
				m_fLastX = event.getX();
				if (m_fLastX > m_fStartX)
				{
					// The text fades by 3 alpha per dp dragged. At density 2, a 100 px drag gives
					// 255 - 150 = 105, and about 170 px or more gives 0.
					int alpha = (int) (255 - (m_fLastX - m_fStartX) * 3 / m_fDensity);

					if (alpha > 1)
					{
						m_paint.setAlpha(alpha);
					}
					else
					{
						m_paint.setAlpha(0);
					}

					// Clamps the drag to the slidable length and clamps m_fLastX too, so the
					// release distance never exceeds it. Dragging left of the start pins the
					// slider at 0.
					if (m_fLastX - m_fStartX > m_s32SlidableLength)
					{
						m_fLastX = m_fStartX + m_s32SlidableLength;
						m_fMoveX = m_s32SlidableLength;
					}
					else
					{
						m_fMoveX = (int) (m_fLastX - m_fStartX);
					}
				}
				else
				{
					m_fLastX = m_fStartX;
					m_fMoveX = 0;
				}

				invalidate();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Speed in px per second, capped at the system maximum fling speed.
				m_velocityTracker.computeCurrentVelocity(1000, m_s32MaxVelocity);
				float xVelocity = m_velocityTracker.getXVelocity();

				// (1) 滑块滑动超过解锁有效范围
				// (2) 滑动速度达到解锁有效速度
				// 满足上述条件之一则满足解锁条件
				if ((m_fLastX - m_fStartX > m_s32EffectiveLength)
						| (xVelocity > m_fEffectiveVelocity))
				{
					// Unlocks when the drag passed the effective length or the release speed beat
					// the threshold. The slider then animates to the end, and the listener fires
					// after that.
					startAnimator(m_fLastX - m_fStartX, m_s32SlidableLength,xVelocity, true);
				}
				else
				{
					// Otherwise the slider springs back to 0 and the shine restarts.
					startAnimator(m_fLastX - m_fStartX, 0, xVelocity, false);
					m_handler.sendEmptyMessageDelayed(MSG_REDRAW, DRAW_INTERVAL);
				}

				releaseVelocityTracker();
				break;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP // 未在滑块上抬起时再次计时
				|| event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			// A release after a gesture that began off the slider restarts the shine that its
			// ACTION_DOWN stopped.
			m_handler.sendEmptyMessageDelayed(MSG_REDRAW, DRAW_INTERVAL);
		}

		// The constructor makes the view clickable, so super returns true and the view keeps
		// receiving the gesture's events.
		return super.onTouchEvent(event);
	}

	private void startAnimator(float start, float end, float velocity,boolean finish)
	{
		// 预防velocity过小
		if (velocity < m_fEffectiveVelocity)
		{
			// Slow or leftward releases are raised to the threshold, which keeps the duration
			// finite and positive. Example: 300 px left at 1000 px/s gives 300 ms.
			velocity = m_fEffectiveVelocity;
		}
		// 计算动画时间(毫秒)
		int duration = (int) (Math.abs(end - start) * 1000 / velocity);

		// 设置动画参数
		m_valueAnimator = ValueAnimator.ofFloat(start, end);

		m_valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				// Each frame moves the slider and applies the same fade as dragging does.
				m_fMoveX = (Float) animation.getAnimatedValue();

				int alpha = (int) (255 - (m_fMoveX) * 3 / m_fDensity);

				if (alpha > 1)
				{
					m_paint.setAlpha(alpha);
				}
				else
				{
					m_paint.setAlpha(0);
				}

				invalidate();
			}
		});

		m_valueAnimator.setDuration(duration);
		m_valueAnimator.setInterpolator(m_interpolator);

		// 当滑块满足解锁条件时，动画结束后通知监听器
		if (finish)
		{
			// Only unlock runs get this listener, so a spring-back never calls unlockFinish().
			m_valueAnimator.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					if (m_onSlideListener != null)
					{
						m_onSlideListener.unlockFinish();
					}
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{
				}
			});
		}

		m_valueAnimator.start();
	}

	// 外部自定义监听器类型
	public interface OnSlideListener
	{
		void unlockFinish();
	}

	// Android的VelocityTracker主要用于追踪触摸事件的速率
	private void acquireVelocityTrackerAndAddMovement(MotionEvent event)
	{
		// The tracker is obtained on the first handled event and recycled on release, so each
		// gesture starts with fresh samples.
		if (m_velocityTracker == null)
		{
			// 获取VelocityTracker类实例
			m_velocityTracker = VelocityTracker.obtain();
		}
		// 将event加入到VelocityTracker类实例中
		m_velocityTracker.addMovement(event);
	}

	// 回收VelocityTracker类实例
	private void releaseVelocityTracker()
	{
		if (m_velocityTracker != null)
		{
			m_velocityTracker.recycle();
			m_velocityTracker = null;
		}
	}

	/**
	 * Scales to exactly width by height, ignoring aspect ratio, with filtering. A 100 x 50 bitmap
	 * sized to 200 x 200 scales by 2 and 4. A null bitmap returns null.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height)
	{
		if (bitmap == null)
		{
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float sx = (float) width / w;
		float sy = (float) height / h;
		matrix.postScale(sx, sy); // 长和宽放大缩小的比例
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
				true);
		return resizeBitmap;
	}
}
