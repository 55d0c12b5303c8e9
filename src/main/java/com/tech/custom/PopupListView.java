package com.tech.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belmemex.R;

/** PopupView declared in a layout, holding a ListView of choices (getListView(), id lv_list). */
public class PopupListView extends PopupView {
	private ListView m_listView;

	public PopupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_listView = new ListView(context);
		// The screens' item listeners tell this list apart from their own by the id lv_list.
		m_listView.setId(R.id.lv_list);
		m_listView.setBackgroundColor(Color.WHITE);
		addView(m_listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public ListView getListView() {
		return m_listView;
	}
}
