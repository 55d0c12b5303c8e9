/*
 * onSizeChanged fixes the cell centres and radius, onTouchEvent feeds finger positions to
 * selectCellAt, and ACTION_UP turns the selected ids into an array for checkPattern. m_listChoose,
 * m_bWrong, m_bTouching and the finger position are shared between touch handling and onDraw, and
 * m_runnableReset later clears the selection. With neither setAnswer nor setFirstAnswer called,
 * check mode compares against a null answer, which no finished pattern equals.
 */
package com.tech.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3 x 3 pattern lock. Cells are numbered 1 to 9 row by row; dragging across them selects them in
 * order and lifting the finger checks the pattern (checkPattern). In check mode (setAnswer) a
 * wrong pattern costs one of m_s32TryTimes attempts, and when none are left the listener hears
 * onUnmatchedExceedBoundary and input is ignored until setUnMatchExceedBoundary grants new ones.
 * In record mode (setFirstAnswer) the first pattern is kept and onInputPwd(1) asks for it again;
 * a matching second pattern is reported through onSavePwd, a different one gives onInputPwd(2)
 * and recording starts over.
 */
public class GestureLockViewGroup extends FrameLayout
{
	/**
	 * ARGB colours for idle cells, the pattern being drawn, and a wrong pattern.
	 */
	private static final int COLOR_NORMAL = 0xFFBBBBBB;
	private static final int COLOR_FINGER = 0xFF16A8FF;
	private static final int COLOR_WRONG = 0xFFFF3B30;
	/**
	 * Milliseconds a finished pattern stays on screen before it is cleared.
	 */
	private static final int RESET_DELAY = 1000;

	private int[] m_arrayAnswer;
	private int[] m_arrayFirst;
	private boolean m_bRecord;
	/**
	 * Attempts left in check mode; record mode neither spends nor checks it.
	 */
	private int m_s32TryTimes = 5;
	/**
	 * Selected cell ids in order; selectCellAt never adds an id twice.
	 */
	private List<Integer> m_listChoose = new ArrayList<Integer>();
	/**
	 * Centre x and y per cell, indexed by id minus 1; all zero until the first onSizeChanged.
	 */
	private float[][] m_arrayCenter = new float[9][2];
	private float m_fRadius;
	private float m_fFingerX;
	private float m_fFingerY;
	private boolean m_bTouching;
	private boolean m_bWrong;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path m_path = new Path();
	private OnGestureLockViewListener m_listener;

	/**
	 * Posted when a gesture ends and removed on the next ACTION_DOWN, so an old reset cannot wipe
	 * a new pattern.
	 */
	private Runnable m_runnableReset = new Runnable()
	{
		@Override
		public void run()
		{
			m_listChoose.clear();
			m_bWrong = false;
			invalidate();
		}
	};

	public interface OnGestureLockViewListener
	{
		void onBlockSelected(int cId);

		void onGestureEvent(boolean matched);

		void onUnmatchedExceedBoundary();

		void onInputPwd(int status);

		void onSavePwd(int[] nPsw);
	}

	public GestureLockViewGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
		m_paint.setStrokeCap(Paint.Cap.ROUND);
		m_paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnGestureLockViewListener(OnGestureLockViewListener listener)
	{
		m_listener = listener;
	}

	public void setAnswer(int[] answer)
	{
		m_arrayAnswer = answer;
		m_bRecord = false;
	}

	/**
	 * Drops any half-recorded first entry, so recording always starts with the first pattern.
	 */
	public void setFirstAnswer()
	{
		m_bRecord = true;
		m_arrayFirst = null;
	}

	/**
	 * Replaces the count rather than adding to it; any value above zero re-enables input in check
	 * mode.
	 */
	public void setUnMatchExceedBoundary(int times)
	{
		m_s32TryTimes = times;
	}

	/**
	 * Handles a finished pattern (cell ids 1 to 9 in drawing order) and tells the listener.
	 * Returns false when the pattern is wrong, so it is drawn in the error colour.
	 */
	public boolean checkPattern(int[] pattern)
	{
		if (m_bRecord)
		{
			if (m_arrayFirst == null)
			{
				m_arrayFirst = pattern;
				if (m_listener != null)
				{
					m_listener.onInputPwd(1);
				}
				return true;
			}
			// Arrays.equals compares length and order, so 1-2-3 and 3-2-1 differ.
			if (Arrays.equals(m_arrayFirst, pattern))
			{
				// Saving switches to check mode with the saved pattern as the answer, so the next
				// gesture is checked against it.
				m_bRecord = false;
				m_arrayAnswer = pattern;
				if (m_listener != null)
				{
					m_listener.onSavePwd(pattern);
				}
				return true;
			}
			// On a mismatch the next gesture becomes a new first entry.
			m_arrayFirst = null;
			if (m_listener != null)
			{
				m_listener.onInputPwd(2);
			}
			return false;
		}

		boolean matched = Arrays.equals(m_arrayAnswer, pattern);
		if (!matched)
		{
			// Only a wrong pattern costs an attempt; a right one leaves the count unchanged.
			m_s32TryTimes--;
		}
		if (m_listener != null)
		{
			m_listener.onGestureEvent(matched);
			// Fires after onGestureEvent, on every wrong pattern once the count is zero or below.
			if (!matched && m_s32TryTimes <= 0)
			{
				m_listener.onUnmatchedExceedBoundary();
			}
		}
		return matched;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// A square grid fitted to the shorter side and centred: w=600, h=900 gives cell 200, left
		// 0, top 150, radius 60.
		float cell = Math.min(w, h) / 3f;
		float left = (w - cell * 3) / 2;
		float top = (h - cell * 3) / 2;
		m_fRadius = cell * 0.3f;
		for (int i = 0; i < 9; i++)
		{
			// i%3 is the column and i/3 the row; with the numbers above, id 5 (i=4) is centred at
			// (300, 450).
			m_arrayCenter[i][0] = left + cell * (i % 3) + cell / 2;
			m_arrayCenter[i][1] = top + cell * (i / 3) + cell / 2;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Once attempts are used up in check mode, every event is consumed with no selection or
		// redraw.
		if (!m_bRecord && m_s32TryTimes <= 0)
		{
			return true;
		}
		m_fFingerX = event.getX();
		m_fFingerY = event.getY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			removeCallbacks(m_runnableReset);
			m_listChoose.clear();
			m_bWrong = false;
			m_bTouching = true;
			selectCellAt(m_fFingerX, m_fFingerY);
			break;

		case MotionEvent.ACTION_MOVE:
			selectCellAt(m_fFingerX, m_fFingerY);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_bTouching = false;
			// A cancel, or an up with no cell chosen, is not checked and costs no attempt.
			if (event.getAction() == MotionEvent.ACTION_UP && !m_listChoose.isEmpty())
			{
				int[] pattern = new int[m_listChoose.size()];
				for (int i = 0; i < pattern.length; i++)
				{
					pattern[i] = m_listChoose.get(i);
				}
				m_bWrong = !checkPattern(pattern);
			}
			// Cancelled and unchecked gestures are cleared after the same delay.
			postDelayed(m_runnableReset, RESET_DELAY);
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Adds at most one cell per event: the lowest unselected id whose centre lies within m_fRadius
	 * of the point. Cells crossed between two touch samples are not filled in.
	 */
	private void selectCellAt(float x, float y)
	{
		for (int i = 0; i < 9; i++)
		{
			int id = i + 1;
			if (!m_listChoose.contains(id)
					&& Math.hypot(x - m_arrayCenter[i][0], y - m_arrayCenter[i][1]) < m_fRadius)
			{
				m_listChoose.add(id);
				if (m_listener != null)
				{
					m_listener.onBlockSelected(id);
				}
				return;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int color = m_bWrong ? COLOR_WRONG : COLOR_FINGER;
		m_paint.setStrokeWidth(3);
		for (int i = 0; i < 9; i++)
		{
			boolean chosen = m_listChoose.contains(i + 1);
			m_paint.setColor(chosen ? color : COLOR_NORMAL);
			m_paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(m_arrayCenter[i][0], m_arrayCenter[i][1], m_fRadius, m_paint);
			if (chosen)
			{
				m_paint.setStyle(Paint.Style.FILL);
				// A chosen cell also gets a filled dot of a third of the radius.
				canvas.drawCircle(m_arrayCenter[i][0], m_arrayCenter[i][1], m_fRadius / 3, m_paint);
			}
		}
		if (m_listChoose.isEmpty())
		{
			return;
		}
		m_path.reset();
		for (int i = 0; i < m_listChoose.size(); i++)
		{
			// Ids are 1-based, centres 0-based.
			float[] c = m_arrayCenter[m_listChoose.get(i) - 1];
			if (i == 0)
			{
				m_path.moveTo(c[0], c[1]);
			}
			else
			{
				m_path.lineTo(c[0], c[1]);
			}
		}
		if (m_bTouching)
		{
			// While the finger is down, the line runs on from the last chosen cell to the finger.
			m_path.lineTo(m_fFingerX, m_fFingerY);
		}
		m_paint.setColor(color);
		m_paint.setStyle(Paint.Style.STROKE);
		// The line width follows the cell size: radius 60 gives 10 px.
		m_paint.setStrokeWidth(m_fRadius / 6);
		canvas.drawPath(m_path, m_paint);
	}
}
