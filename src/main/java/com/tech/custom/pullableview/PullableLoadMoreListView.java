package com.tech.custom.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmemex.R;

/**
 * ListView with a load-more footer. When the footer scrolls into view (or is tapped) while idle,
 * the footer shows a spinner and the listener's onLoad asks for the next page; finishLoading
 * makes it idle again, finishAllLoading hides it for good (or says there is no data when the list is empty),
 * InitFooterView starts a new listing.
 * The footer is not an adapter item, so item positions stay those of the adapter.
 */
public class PullableLoadMoreListView extends ListView implements AbsListView.OnScrollListener
{
	private static final int STATE_INIT = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_ALL_LOADED = 2;

	private int m_s32State = STATE_INIT;
	private boolean m_bWasAtEnd;
	private LinearLayout m_layoutFooter;
	private ProgressBar m_pbLoading;
	private TextView m_tvState;
	private OnLoadListener m_listener;

	public interface OnLoadListener
	{
		void onLoad(PullableLoadMoreListView pullableLoadMoreListView);
	}

	public PullableLoadMoreListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout footer = new LinearLayout(context);
		m_layoutFooter = new LinearLayout(context);
		m_layoutFooter.setGravity(Gravity.CENTER);
		m_layoutFooter.setPadding(pad, pad, pad, pad);
		m_pbLoading = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		m_tvState = new TextView(context);
		m_tvState.setPadding(pad, 0, 0, 0);
		m_layoutFooter.addView(m_pbLoading);
		m_layoutFooter.addView(m_tvState);
		m_layoutFooter.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_s32State == STATE_INIT)
				{
					load();
				}
			}
		});
		footer.addView(m_layoutFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		changeState(STATE_INIT);
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener listener)
	{
		m_listener = listener;
	}

	public void changeState(int state)
	{
		m_s32State = state;
		// All loaded: the footer goes, unless nothing was loaded at all, which it then says.
		boolean bEmpty = getAdapter() == null || getAdapter().getCount() == getHeaderViewsCount() + getFooterViewsCount();
		m_layoutFooter.setVisibility((state == STATE_ALL_LOADED && !bEmpty) ? View.GONE : View.VISIBLE);
		m_pbLoading.setVisibility((state == STATE_LOADING) ? View.VISIBLE : View.GONE);
		m_tvState.setText((state == STATE_LOADING) ? R.string.xlistview_header_hint_loading
				: (state == STATE_ALL_LOADED) ? R.string.no_data : R.string.xlistview_footer_hint_normal);
	}

	public void finishLoading()
	{
		changeState(STATE_INIT);
	}

	public void finishAllLoading()
	{
		changeState(STATE_ALL_LOADED);
	}

	// A new listing: the footer is idle and loads again as soon as it is in view.
	public void InitFooterView()
	{
		m_bWasAtEnd = false;
		changeState(STATE_INIT);
	}

	private void load()
	{
		changeState(STATE_LOADING);
		if (m_listener != null)
		{
			m_listener.onLoad(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Loading starts when the footer comes into view, not on every layout while it stays there.
		boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (atEnd && !m_bWasAtEnd && m_s32State == STATE_INIT)
		{
			load();
		}
		m_bWasAtEnd = atEnd;
	}
}
