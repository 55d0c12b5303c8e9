/*
 * Shows a remote-control page for one device. It reads the device number and title from the
 * intent, closes at once when the number is missing, and wires the back button. It also builds a
 * popup menu, a third of the screen wide, that lists the RemoteMenu strings.
 */
package com.control;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能设备-遥控器
 */
public class MaDevRemoteActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	private LinearLayout mLayoutContent;
	private PopupWindow m_popupMenu;
	private ListView m_lvMenu;
	/**
	 * Stays -1 when the intent lacks the extra; onCreate then finishes the page.
	 */
	private int mDevNo;
	private Button btn_menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_remote);
		mLayoutContent = (LinearLayout) findViewById(R.id.layout_content);
		btn_menu = (Button) findViewById(R.id.btn_menu);
		Intent intent = getIntent();
		//获取设备号
		mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
		// Closing here, before initPopupMenuWindow, means a page with no device never builds its
		// popup.
		if(mDevNo == -1){
			finish();
			return;
		}
		//获取标题，绘制设备信息
		String pageTitle = intent.getStringExtra("TITLE");
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(pageTitle);
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		
		initPopupMenuWindow();
	}

	View.OnClickListener m_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				// Clears the handler registered with the network singleton before marking the page
				// finished and sliding it out.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		}
	};
	
	private void initPopupMenuWindow() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.popup_edit_menu, null);
		m_lvMenu = (ListView) view.findViewById(R.id.popup_edit_area_listview);
		// Binds each map's "text" value to tv_name in item_right_top_menu.
		SimpleAdapter adapter = new SimpleAdapter(this, getPopupWindowData(), R.layout.item_right_top_menu
				, new String[] { "text" }, new int[] { R.id.tv_name });
		m_lvMenu.setAdapter(adapter);
		m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Any item only dismisses the menu; its position is not used.
				m_popupMenu.dismiss();
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// One third of screen width: 1080 px gives 360 px.
		int width = dm.widthPixels / 3;
		m_popupMenu = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		m_popupMenu.setFocusable(true);
		View contentView = m_popupMenu.getContentView();
		// Measuring with zero specs, which are unspecified, lets the content take its natural size
		// before the popup is updated.
		contentView.measure(0, 0);
		LinearLayout llMenu = (LinearLayout) view.findViewById(R.id.layout_menu);
		m_popupMenu.update();
		// Focusable and outside-touchable, with a background drawable set, so taps outside the
		// popup can close it.
		m_popupMenu.setOutsideTouchable(true);
		m_popupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
	}
	
	private List<Map<String, String>> getPopupWindowData() {
		// One map per string in array order; an empty array gives an empty menu.
		String[] menuList = getResources().getStringArray(R.array.RemoteMenu);
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		Map<String, String> m;
		for (int i = 0; i < menuList.length; i++) {
			m = new HashMap<String, String>();
			m.put("text", menuList[i]);
			data.add(m);
		}
		return data;
	}
}
