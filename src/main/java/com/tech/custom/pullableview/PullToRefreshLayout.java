/*
 * The head and the content are both placed from m_fPullDistance: the head ends there and the
 * content starts there. dispatchTouchEvent changes the distance while a finger pulls and chooses
 * the outcome on release. animateTo eases it to a target, and changeState keeps the label and
 * spinner in step with m_s32State. A cycle runs PULL, RELEASE, REFRESHING, DONE, and back to PULL
 * when the head has slid away.
 */
package com.tech.custom.pullableview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmemex.R;

/**
 * Pull-to-refresh container around one content view (its XML child). Pulling down while the
 * content is at its top reveals a head (damped to half the finger's travel); releasing past the
 * head's height refreshes: the head stays with a spinner and the listener's onRefresh runs until
 * refreshFinish(SUCCEED or FAIL) is called, then the head slides back.
 */
public class PullToRefreshLayout extends ViewGroup
{
	/**
	 * Result codes for refreshFinish; any value other than SUCCEED shows the failure text.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;
	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_DONE = 3;
	/**
	 * Slide time in milliseconds.
	 */
	private static final int ANIM_DURATION = 200;
	/**
	 * How long a failure message stays before the head slides back, in milliseconds.
	 */
	private static final int RESULT_DELAY = 1000;

	private int m_s32State = STATE_PULL;
	/**
	 * Pixels the content is pushed down; 0 when idle.
	 */
	private float m_fPullDistance;
	private float m_fLastY;
	/**
	 * Set when the gesture starts pulling, so the cancel goes to the content once and the release
	 * is handled here.
	 */
	private boolean m_bPulling;
	private LinearLayout m_layoutHead;
	private ProgressBar m_pbRefreshing;
	private TextView m_tvState;
	private View m_viewContent;
	private ValueAnimator m_animator;
	private OnRefreshListener m_listener;

	public interface OnRefreshListener
	{
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		m_layoutHead = new LinearLayout(context);
		m_layoutHead.setGravity(Gravity.CENTER);
		m_layoutHead.setPadding(pad, pad, pad, pad);
		m_pbRefreshing = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		m_pbRefreshing.setVisibility(View.GONE);
		m_tvState = new TextView(context);
		m_tvState.setPadding(pad, 0, 0, 0);
		m_layoutHead.addView(m_pbRefreshing);
		m_layoutHead.addView(m_tvState);
		changeState(STATE_PULL);
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		m_listener = listener;
	}

	public void refreshFinish(int result)
	{
		// Ignored unless refreshing, so a repeated call does nothing.
		if (m_s32State != STATE_REFRESHING)
		{
			return;
		}
		changeState(STATE_DONE);
		// changeState sets no text for DONE, so this result text stays while the head slides away.
		m_tvState.setText((result == SUCCEED) ? R.string.all_refresh : R.string.all_refresh_data_fail);
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				animateTo(0);
			}
		}, (result == SUCCEED) ? 0 : RESULT_DELAY);
	}

	private void changeState(int state)
	{
		m_s32State = state;
		m_pbRefreshing.setVisibility((state == STATE_REFRESHING) ? View.VISIBLE : View.GONE);
		if (state == STATE_PULL)
		{
			m_tvState.setText(R.string.xlistview_header_hint_normal);
		}
		else if (state == STATE_RELEASE)
		{
			m_tvState.setText(R.string.xlistview_header_hint_ready);
		}
		else if (state == STATE_REFRESHING)
		{
			m_tvState.setText(R.string.xlistview_header_hint_loading);
		}
	}

	private void setPullDistance(float distance)
	{
		m_fPullDistance = distance;
		requestLayout();
	}

	private void animateTo(final float target)
	{
		if (m_animator != null)
		{
			m_animator.cancel();
		}
		// Starts from the current distance, so an interrupted slide resumes from where it stands.
		m_animator = ValueAnimator.ofFloat(m_fPullDistance, target);
		m_animator.setDuration(ANIM_DURATION);
		m_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				setPullDistance((Float) animation.getAnimatedValue());
				// DONE turns back into PULL only when the slide to zero ends; new pulls stay
				// blocked until then.
				if (target == 0 && animation.getAnimatedFraction() == 1 && m_s32State != STATE_REFRESHING)
				{
					changeState(STATE_PULL);
				}
			}
		});
		m_animator.start();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Only the first XML child is the content; later children are neither measured nor placed
		// here.
		m_viewContent = (getChildCount() > 0) ? getChildAt(0) : null;
		addView(m_layoutHead, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = getDefaultSize(0, widthMeasureSpec);
		int h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int wSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		// Full width at natural height; that height is both the refresh threshold and where the
		// head rests while refreshing.
		m_layoutHead.measure(wSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		if (m_viewContent != null)
		{
			// The content keeps this view's full height, so a pull pushes its lower part past the
			// bottom edge.
			m_viewContent.measure(wSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int top = (int) m_fPullDistance;
		// Distance 0 leaves the head fully above the top edge; with a 96 px head and distance 60
		// it spans -36 to 60.
		m_layoutHead.layout(0, top - m_layoutHead.getMeasuredHeight(), r - l, top);
		if (m_viewContent != null)
		{
			m_viewContent.layout(0, top, r - l, top + m_viewContent.getMeasuredHeight());
		}
	}

	private boolean isContentAtTop()
	{
		if (m_viewContent instanceof AbsListView)
		{
			AbsListView lv = (AbsListView) m_viewContent;
			// A list is at its top when it is empty, or when its first row shows with its top not
			// above the padding.
			return lv.getChildCount() == 0
					|| (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
		}
		// Other views ask canScrollVertically(-1); no content counts as at the top.
		return m_viewContent == null || !m_viewContent.canScrollVertically(-1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			m_fLastY = ev.getY();
			m_bPulling = false;
			break;

		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - m_fLastY;
			m_fLastY = ev.getY();
			// A pull starts only on a downward move at the top; once the head shows, upward moves
			// shrink it again.
			if (m_s32State != STATE_REFRESHING && m_s32State != STATE_DONE
					&& (m_fPullDistance > 0 || (dy > 0 && isContentAtTop())))
			{
				if (m_animator != null)
				{
					m_animator.cancel();
				}
				// Half the finger's travel, never below 0: 300 px down gives 150 px, which is past
				// a 120 px head and so RELEASE.
				setPullDistance(Math.max(0, m_fPullDistance + dy / 2));
				changeState((m_fPullDistance > m_layoutHead.getMeasuredHeight()) ? STATE_RELEASE : STATE_PULL);
				if (!m_bPulling)
				{
					// The content stops following this gesture once the pull starts.
					m_bPulling = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				// The move is kept from the content while pulling.
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A gesture that never pulled passes through untouched.
			if (m_bPulling)
			{
				m_bPulling = false;
				if (m_s32State == STATE_RELEASE)
				{
					changeState(STATE_REFRESHING);
					// The head slides to its full height and stays there; onRefresh is called once
					// the slide has started.
					animateTo(m_layoutHead.getMeasuredHeight());
					if (m_listener != null)
					{
						m_listener.onRefresh(this);
					}
				}
				else
				{
					// Released short of the threshold, the head slides back with no refresh.
					animateTo(0);
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
