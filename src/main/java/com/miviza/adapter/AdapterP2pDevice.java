/*
 * Supplies an Android list with one row per P2P device held by the NetManageAll singleton. The row
 * count is cached and is refreshed only when notifyDataSetChanged reads the singleton's video list
 * size, while getView fetches each device by position and fills a recycled row through ViewCache.
 * Each row shows the device name or DID, an icon picked from device type and run flag, and
 * arm-status text. Four clickable areas are tagged with the DID and share one listener, which
 * forwards a CMD_* code and that DID to the registered AdapterCallBackListener.
 */
package com.miviza.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adapter.AdapterCallBackListener;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.belmemex.R;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.ViewUtil;

import java.util.Map;

public class AdapterP2pDevice extends BaseAdapter {

	/**
	 * Command codes passed as the first argument of onListenerCallBack, one for each clickable
	 * area of a row.
	 */
	public final static int CMD_VIDEO = 0;
	public final static int CMD_ARM = 1;
	public final static int CMD_SMART_CTRL = 2;

	public final static int CMD_SETTINGS = 3;
	/**
	 * Row count that getCount returns; it stays 0 until notifyDataSetChanged is first called.
	 */
	private int m_s32Size;
	private Context m_context;
	private LayoutInflater m_inflater;
	/**
	 * Raw screen x at index 0 and y at index 1 of a touch-down, set from outside and read by
	 * isMoved.
	 */
	private float[] m_arrayEventActionDownlocation;
	private AdapterCallBackListener m_adapterCallBackListener;
	public Map<Integer, Integer> m_accountIcon;
	private MaDataBase m_dataBase;// 数据库
	private int devStatus;
	private final String TAG = "SmartMonitor_"+getClass().getSimpleName();

	public float[] getActionDownlocation() {
		return m_arrayEventActionDownlocation;
	}

	public void setActionDownlocation(float[] parrayLocation) {
		m_arrayEventActionDownlocation = parrayLocation;
	}

	public AdapterP2pDevice(Context context) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		initDatabase();
	}

	public void initDatabase() {
		m_dataBase = new MaDataBase(m_context);
	}

	public void setAdapterCallBackListener(AdapterCallBackListener adapterCallBackListener) {
		m_adapterCallBackListener = adapterCallBackListener;
	}

	@Override
	public int getCount() {
		return m_s32Size;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds a row's child views and is stored as the row's tag, so each findViewById runs at most
	 * once per inflated row and is reused when the row is recycled.
	 */
	public class ViewCache {

		TextView tvDid = null;
		TextView tvOnline = null;
		LinearLayout layoutShotScreen = null;
		LinearLayout layoutSetting = null;
		Button btnSmartCtrl = null;
		Button btnArm = null;
		private View baseView;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTextViewDid() {
			if (tvDid == null) {
				tvDid = (TextView) baseView.findViewById(R.id.tv_did);
			}
			return tvDid;
		}

		public TextView getTextViewOnline() {
			if (tvOnline == null) {
				tvOnline = (TextView) baseView.findViewById(R.id.tv_online);
			}
			return tvOnline;
		}

		public LinearLayout getLayoutShotScreen() {
			if (layoutShotScreen == null) {
				layoutShotScreen = (LinearLayout) baseView.findViewById(R.id.layout_shotScreen);
			}
			return layoutShotScreen;
		}

		public LinearLayout getLayoutSetting() {
			if (layoutSetting == null) {
				layoutSetting = (LinearLayout) baseView.findViewById(R.id.layout_setting);
			}
			return layoutSetting;
		}

		public Button getSmartCtrl() {
			if (btnSmartCtrl == null) {
				btnSmartCtrl = (Button) baseView.findViewById(R.id.btn_dev_ctrl);
			}
			return btnSmartCtrl;
		}

		public Button getArm() {
			if (btnArm == null) {
				btnArm = (Button) baseView.findViewById(R.id.btn_arm);
			}
			return btnArm;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		StructP2pDevInfo p2pDevInfo = new StructP2pDevInfo();
		ViewCache viewCache;
		// A new row is inflated only when no recycled view is offered; otherwise the cache stored
		// in its tag is reused.
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_p2p_device, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		TextView textViewDid = viewCache.getTextViewDid();
		TextView textViewOnline = viewCache.getTextViewOnline();
		LinearLayout layoutShotscreen = viewCache.getLayoutShotScreen();
		LinearLayout layoutSetting = viewCache.getLayoutSetting();
		Button smartCtrl = viewCache.getSmartCtrl();
		Button arm = viewCache.getArm();
		p2pDevInfo = NetManageAll.getSingleton().getP2pDevInfo(position);
		// With no device for this position the row's views are left as last set and returned
		// unchanged.
		if (p2pDevInfo != null) {
			String devName = p2pDevInfo.getName();
			// An unset or empty name falls back to showing the DID.
			if (devName == null || devName.equals("")) {
				textViewDid.setText(p2pDevInfo.getDid());
			} else {
				textViewDid.setText(devName);
			}
			int online = p2pDevInfo.getRunFlag();

			// The DID tag lets the single shared listener tell which device's row was clicked;
			// onClick reads it back as a String.
			layoutShotscreen.setTag(p2pDevInfo.getDid());
			ViewUtil.setViewListener(layoutShotscreen, m_onClickListener);

			layoutSetting.setTag(p2pDevInfo.getDid());
			ViewUtil.setViewListener(layoutSetting, m_onClickListener);

			smartCtrl.setTag(p2pDevInfo.getDid());
			ViewUtil.setViewListener(smartCtrl, m_onClickListener);
			
			arm.setTag(p2pDevInfo.getDid());
			ViewUtil.setViewListener(arm, m_onClickListener);
			NetManageAll.getSingleton().getP2pDevInfo(null);
			int type = p2pDevInfo.getDevType();
			// Run flag 1 or 2 (or any negative value) selects the "_off" icons, while 0 and values
			// above 2 select the plain ones; for example flag 1 with type 1 gives p2p_type_ipc_off
			// and flag 0 gives p2p_type_ipc. Type 3 gets the same doorbell icon either way, and
			// unknown types fall back to the DVR icon.
			if (online != 0 && online <= 2) {
				if (type == 2) {
					layoutShotscreen.setBackgroundResource(R.drawable.p2p_type_panel_off);
				}else if(type==0){
					layoutShotscreen.setBackgroundResource(R.drawable.p2p_type_dvr_off);
				}else if(type==1){
					layoutShotscreen.setBackgroundResource(R.drawable.p2p_type_ipc_off);
				}else if (type == 3) {
					layoutShotscreen.setBackgroundResource(R.drawable.doorbell_type_online);
				}else {
					layoutShotscreen.setBackgroundResource(R.drawable.p2p_type_dvr_off);
				}
			} else {
				if (type == 2) {
					layoutShotscreen.setBackgroundResource(R.drawable.p2p_type_panel);
				}else if(type==0){
					layoutShotscreen.setBackgroundResource(R.drawable.p2p_type_dvr);
				}else if(type==1){
					layoutShotscreen.setBackgroundResource(R.drawable.p2p_type_ipc);
				}else if (type == 3) {
					layoutShotscreen.setBackgroundResource(R.drawable.doorbell_type_online);
				}else {
					layoutShotscreen.setBackgroundResource(R.drawable.p2p_type_dvr);
				}
			}
			
			// 当前布撤防状态
			if (p2pDevInfo.getDevStatus() == 0) {// 外出
				textViewOnline.setText(m_context.getString(R.string.all_system_arm));
				textViewOnline.setTextColor(m_context.getResources().getColor(R.color.green));
			} else if (p2pDevInfo.getDevStatus() == 1) {// 家中
				textViewOnline.setText(m_context.getString(R.string.all_system_disarm));
				textViewOnline.setTextColor(m_context.getResources().getColor(R.color.blue2));
			} else if (p2pDevInfo.getDevStatus() == 2) {// 休眠
				textViewOnline.setText(m_context.getString(R.string.all_system_stay));
				textViewOnline.setTextColor(m_context.getResources().getColor(R.color.red));
			}  else if (p2pDevInfo.getDevStatus() == 3){
				// status 3 leaves the current text unchanged
			}else {
				// Any status other than 0 to 3 shows the offline text in black.
				textViewOnline.setText(m_context.getString(R.string.all_offline));
				textViewOnline.setTextColor(m_context.getResources().getColor(R.color.black));
			}
		}
		return convertView;
	}

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String deviceUUID = (String) view.getTag();
			// Clicks are dropped when no callback listener has been set; the two zero arguments
			// are fixed for every command.
			if (m_adapterCallBackListener != null) {
				switch (view.getId()) {
				case R.id.layout_shotScreen:
					m_adapterCallBackListener.onListenerCallBack(CMD_VIDEO, 0, 0, deviceUUID);
					break;
				case R.id.btn_dev_ctrl:
					m_adapterCallBackListener.onListenerCallBack(CMD_SMART_CTRL, 0, 0, deviceUUID);
					break;
				case R.id.layout_setting:
					m_adapterCallBackListener.onListenerCallBack(CMD_SETTINGS, 0, 0, deviceUUID);
					break;
				case R.id.btn_arm:
					m_adapterCallBackListener.onListenerCallBack(CMD_ARM, 0, 0, deviceUUID);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Returns false only when the event lies under 5 pixels from the stored touch-down point on
	 * both axes, and true when no point is stored; e.g. down at (100,200) and event at (103,204)
	 * gives false, at (106,200) gives true.
	 */
	protected boolean isMoved(MotionEvent arg1) {
		if (m_arrayEventActionDownlocation != null) {
			float disx = Math.abs(arg1.getRawX() - m_arrayEventActionDownlocation[0]);
			float disy = Math.abs(arg1.getRawY() - m_arrayEventActionDownlocation[1]);
			if (disx < 5 && disy < 5) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	private boolean isInChangeImageZone(View _view, int actionDownx, int actionDowny) {
		Rect rect = new Rect();
		// The drawing rect is in the view's own coordinates, so left and top are replaced by the
		// screen position and right and bottom are shifted by it; a 100x50 view at screen (20,300)
		// yields (20,300,120,350) for the contains test.
		_view.getDrawingRect(rect);
		int[] location = new int[2];
		_view.getLocationOnScreen(location);
		rect.left = location[0];
		rect.top = location[1];
		rect.right += location[0];
		rect.bottom += location[1];

		boolean isIn = rect.contains(actionDownx, actionDowny);
		return isIn;
	}

	@Override
	public void notifyDataSetChanged() {
		// The size must be refreshed before super notifies observers, since the list reads
		// getCount during that notification.
		m_s32Size = NetManageAll.getSingleton().getVideoListSize();
		super.notifyDataSetChanged();
	}
}
