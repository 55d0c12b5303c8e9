package com.tech.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

/** PopupView declared in a layout, holding a ListView of choices (getListView()). */
public class PopupListView extends PopupView {
	private ListView m_listView;

	public PopupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_listView = new ListView(context);
		// The screens tell its row clicks from others by this id.
		m_listView.setId(com.belmemex.R.id.lv_list);
		m_listView.setBackgroundColor(Color.WHITE);
		addView(m_listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public ListView getListView() {
		return m_listView;
	}
}
