/*
 * Turns a list of StructXmlParam entries into Android list rows, one row layout per entry. getView
 * takes one of two paths: entries with no value are drawn by displayXmlValueEmptyType, which picks
 * a layout from the entry's numeric type. Entries with a "TAG|value" string are drawn by
 * displayTwoParaOneRow or displayTwoParaTwoRow, which pick a layout from the tag. Most branches
 * write a numeric type back into the entry with setType, so rendering also reclassifies the data.
 * Switches, buttons and arrows report user actions through CallBackListener.onVideoCallBack with a
 * CMD_* code and the row position. The row count is cached and only refreshed by
 * notifyDataSetChanged.
 */
package com.miledor.adapter;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miledor.struct.StructXmlParam;
import com.android.SlipButton;
import com.database.AlarmDefined;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.util.StringUtil;
import com.tech.xml.XmlDevice;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * Works directly on the caller's list and changes entries in place: it sets their type, button
 * state and selector position. Rows of types 12/14 and 19 reuse convertView through tag holders;
 * every other row is inflated fresh on each call.
 */
public class AdapterXmlParam extends BaseAdapter{
	private Context m_context;
	private List<StructXmlParam> m_listStructXmlParam;
	private LayoutInflater m_inflater;
	/**
	 * When false, the next arrow on editable rows is made INVISIBLE; rows are drawn with their
	 * arrow visible while this stays true.
	 */
	private boolean m_bIsEditMode = true;
	/**
	 * Cached list size returned by getCount; it is set only in the constructor and in
	 * notifyDataSetChanged, so after any change to the list one of those must run before the list
	 * view asks for rows.
	 */
	private int m_s32Size;
	/**
	 * When true, STR values go to the full-display text layout; this check comes before the type
	 * 25 and type 31 STR cases, so it also covers those rows.
	 */
	private boolean m_bIsDisplayFull = false;
	/**
	 * When true, S32 values are drawn like NUM values, with the numeric layout and optional
	 * scaling.
	 */
	private boolean m_bIsNumberPage = false;
	/**
	 * Receives every row event; each sender checks it for null, so with no listener set, clicks
	 * and switch changes only update local state.
	 */
	private CallBackListener m_callBackListener;
	/**
	 * First argument of onVideoCallBack. Slip buttons send CMD_SLBUTTON with "BOL|T"/"BOL|F" (BOL
	 * and user rows) or "T"/"F" (switch rows). CMD_LAYOUT_BUTTON_CLICK always carries position 0.
	 * CMD_CLICK_ADD and CMD_CLICK_INFO carry a null payload, and CMD_CLICK_NEXT carries an empty
	 * string.
	 */
	public static final int CMD_SLBUTTON = 0;
	public static final int CMD_LAYOUT_BUTTON_CLICK = 1;
	public static final int CMD_CLICK_ADD = 2;		// click +
	public static final int CMD_CLICK_INFO = 3;		// click info
	public static final int CMD_CLICK_NEXT = 4;
	/**
	 * A null list is accepted and gives a count of 0 until updateData supplies a real list.
	 */
	public AdapterXmlParam(Context m_Context, List<StructXmlParam> m_listStructXmlParam) {
		super();
		this.m_context = m_Context;
		this.m_inflater = LayoutInflater.from(m_context);
		this.m_listStructXmlParam = m_listStructXmlParam;
		if (null != m_listStructXmlParam){
			m_s32Size = m_listStructXmlParam.size();
		}
		else{
			m_s32Size = 0;
		}
		// 默认不全显
		m_bIsDisplayFull = false;
		// 默认非数字页面
		m_bIsNumberPage = false;
	}	

	@Override
	public void notifyDataSetChanged() {
		// The size is read again before super notifies observers, so the list view's next getCount
		// call sees the new length.
		m_s32Size = m_listStructXmlParam.size();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the list reference rather than copying it, then refreshes the cached count and
	 * redraws.
	 */
	public void updateData(List<StructXmlParam> listStructXmlParam){
		m_listStructXmlParam = listStructXmlParam;
		notifyDataSetChanged();
	}
	
	/**
	 * Takes effect on the next getView call, so callers should refresh the adapter after changing
	 * it; the same holds for the edit-mode and full-display setters.
	 */
	public void setIsNumberPage(boolean bIsNumPage){
		m_bIsNumberPage = bIsNumPage;
	}
	
	public void setContentEditMode(boolean bIsEditMode){
		m_bIsEditMode = bIsEditMode;
	}
	
	@Override
	public int getCount() {
		return m_s32Size;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry; callers that need the StructXmlParam must
		// index the list with it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setCallBackListener(CallBackListener listener){
		m_callBackListener = listener;
	}
	
	public void setTextDisplayFull(boolean bFlag){
		m_bIsDisplayFull = bFlag;
	}

	/**
	 * Reads the entry's type before rendering because the renderers may overwrite it. An entry
	 * whose value is null goes to the type-driven layouts. Otherwise the value is split on the
	 * pipe character and dispatched by its tag, and a value with more than one pipe falls back to
	 * a plain editable row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = m_listStructXmlParam.get(position).getType();
		// A null value selects the value-less layouts, where the type decides everything.
		if (null == m_listStructXmlParam.get(position).getXmlVal()){
			return displayXmlValueEmptyType(type, convertView, position);
		}
		else{
			// xml参数值，前面是 类型、子类型等数目参数，后面是 转换成字符后的实际值
			String arrayPara[] = m_listStructXmlParam.get(position).getXmlVal().split("\\|");
			// One or two parts are handled by the tag renderers, which test for length 2 before
			// reading the value. Three or more parts, for example "A|B|C", end in the fallback
			// below.
			if (arrayPara.length == 2 || arrayPara.length == 1){
				// eg："DTA|20122121212121212"或"BOL|T"正常包含两个字符串或"CST"
				int displayType = m_listStructXmlParam.get(position).getDisplayType();
				if (arrayPara.length == 2){
					try {
						String strGbk = new String(arrayPara[1].getBytes("GBK"));
						String strUtf8 = new String(arrayPara[1].getBytes("utf8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// A display type of 101 selects the two-row layout. Every other value, including
				// 0, gives the one-row layout.
				if (displayType == 101){
					// 两行显示模式，数据和标题分行显示
					convertView = displayTwoParaTwoRow(arrayPara, type, position, convertView);
				}
				else{
					convertView = displayTwoParaOneRow(arrayPara, type, position, convertView);
				}
			}
			else{
				// 异常数据，用可编辑来显示
				m_listStructXmlParam.get(position).setType(1);
				// The entry is reset to type 1 and shown only with its option name; the malformed
				// value itself is not displayed.
				convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
				
				TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
				ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
				if (m_bIsEditMode == false){
					ivNext.setVisibility(View.INVISIBLE);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * HMA值转换为"时:分"，MAC值转换为以"-"分隔的形式，其他类型返回"|"后的值
	 */
	private String DataFormatConvert(String sourceData){
		// Splits "TAG|value" and reformats by the tag's part before any comma. "HMA|08.30" becomes
		// "08:30" and "MAC|00.11.22.33.44.55" becomes "00-11-22-33-44-55". Other tags return just
		// the value. Input without exactly one pipe comes back unchanged, and null gives null.
		if (sourceData == null) {
			return null;
		}
		String targetData=sourceData;
		// Only a two-part split is converted; "X" or "A|B|C" skip the block and return sourceData
		// as given.
		String arrayPara[]=sourceData.split("\\|");
		if(arrayPara.length==2){
			targetData=arrayPara[1];
			String type=arrayPara[0];
			// The tag may carry comma-separated extras, and only the first field is compared, so a
			// tag such as "MAC,6" is still treated as MAC.
			String arrayPara1[]=type.split(",");
			type=arrayPara1[0];
			if(type.equals("HMA")){
				if (arrayPara.length==2) {
					// An HMA value must split on dots into exactly two parts. "8.30.1" has three
					// and is returned raw.
					String arrayPara2[]=arrayPara[1].split("\\.");
					if (arrayPara2.length==2) {
						targetData=arrayPara2[0]+":"+arrayPara2[1];
					}
				}
			}
			else if (type.equals("MAC")) {
				// A MAC value must have exactly six dot-separated parts; any other count leaves
				// the raw value.
				String arrayPara2[]=arrayPara[1].split("\\.");
				if (arrayPara2.length==6) {
					targetData=arrayPara2[0]+"-"+arrayPara2[1]+"-"+arrayPara2[2]+"-"+arrayPara2[3]+"-"+arrayPara2[4]+"-"+arrayPara2[5];
				}
			}
			else{
				targetData=arrayPara[1];
			}
		}
		
		return targetData;
	}
	
	/**
	 * Chooses a layout by numeric type for entries with no value string. Most branches inflate a
	 * new row and ignore convertView; types 12/14 and 19 reuse it when its tag holds the matching
	 * cache. Any type not listed becomes an editable title row, and the entry's type is set to 1.
	 */
	private View displayXmlValueEmptyType(int type, View convertView , int position){
		if (type == 4){
			// 空类型为标题
			convertView = m_inflater.inflate(R.layout.item_ma_empty, null);
		}
		else if (type == 27){
			convertView = m_inflater.inflate(R.layout.item_ma_empty_with_para, null);
		}
		else if (type == 29){
			convertView = m_inflater.inflate(R.layout.item_ma_device, null);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tvCode = (TextView) convertView.findViewById(R.id.tv_code);
			tvName.setText(m_listStructXmlParam.get(position).getTitle());
			tvCode.setText(m_listStructXmlParam.get(position).getContent());
		}
		else if (type == 32){
			convertView = m_inflater.inflate(R.layout.item_ma_wifi_ssid, null);
			ImageView ivStrength = (ImageView) convertView.findViewById(R.id.iv_strength);
			ImageView ivLock = (ImageView) convertView.findViewById(R.id.iv_lock);
			TextView tvSsid = (TextView) convertView.findViewById(R.id.tv_ssid);
			// The map of labels holds raw device values, and each field is read through XmlDevice
			// and shown only if its key is present.
			HashMap<String, String> mapLabel = m_listStructXmlParam.get(position).getMapLabel();
			if (mapLabel.containsKey("Ssid")){
				tvSsid.setText(XmlDevice.getStrResult(mapLabel.get("Ssid")));
			}
			// A missing signal counts as 100 and gets the strongest icon. Steps run in 20-point
			// bands: 35 falls under 40 and shows wifi_signal_1, 80 and above shows wifi_signal_4.
			int s32Strength = 100;
			if (mapLabel.containsKey("s32Signal")){
				s32Strength = XmlDevice.getS32Value(mapLabel.get("s32Signal"));
			}
			if (s32Strength < 20){
				ivStrength.setImageResource(R.drawable.wifi_signal_0);
			}
			else if (s32Strength < 40){
				ivStrength.setImageResource(R.drawable.wifi_signal_1);
			}
			else if (s32Strength < 60){
				ivStrength.setImageResource(R.drawable.wifi_signal_2);
			}
			else if (s32Strength < 80){
				ivStrength.setImageResource(R.drawable.wifi_signal_3);
			}
			else{
				ivStrength.setImageResource(R.drawable.wifi_signal_4);
			}
			if (mapLabel.containsKey("AuthMode")){
				String lockResult = XmlDevice.getStrResult(mapLabel.get("AuthMode"));
				// The lock is hidden only when AuthMode resolves to exactly "NONE"; any other
				// value, or a missing key, keeps the layout's default lock visibility.
				if ((null != lockResult) && lockResult.equals("NONE")){
					// 开放属性不用显示锁
					ivLock.setVisibility(View.INVISIBLE);
				}
			}
		}
		else if (type == 28){
			convertView = m_inflater.inflate(R.layout.item_ma_dev_user, null);
			TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			// The status switch is final because the listener below is an anonymous class in the
			// same scope.
			final SlipButton sbStatus = (SlipButton) convertView.findViewById(R.id.sbtn_status);
			HashMap<String, String> mapLabel = m_listStructXmlParam.get(position).getMapLabel();
			if (mapLabel.containsKey("UserNo")){
				tvNum.setText(XmlDevice.getStrResult(mapLabel.get("UserNo")));
			}
			if (mapLabel.containsKey("UserId")){
				String sUerName = XmlDevice.getStrResult(mapLabel.get("UserId"));
				tvName.setText(sUerName);
				// For the "admin" user the switch is hidden, while the listener is still attached
				// below.
				if ((null != sUerName) && sUerName.equals("admin")){
					sbStatus.setVisibility(View.INVISIBLE);
				}
			}
			// The position is stored in the tag and read back in the listener, so the callback
			// reports the row this view was bound to.
			sbStatus.setTag(position);			
			sbStatus.SetOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void OnChanged(View view, boolean bCheckState) {
					int pos = (Integer) view.getTag();
					// The entry's button state is updated before the listener is told, so the list
					// already matches the new switch state when the callback runs.
					m_listStructXmlParam.get(pos).setBtnEnable(bCheckState);
					if (bCheckState){
						if (m_callBackListener != null){
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "BOL|T");
						}
					}
					else{
						if (m_callBackListener != null){
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "BOL|F");
						}
					}
				}});
			// Only 1 checks the switch; 0 and any other value leave it unchecked. If UserStatus is
			// absent, setCheck is not called and the layout default stays.
			if (mapLabel.containsKey("UserStatus")){
				int u32Status = XmlDevice.getS32Value(mapLabel.get("UserStatus"));
				if (u32Status == 0){
					sbStatus.setCheck(false);
				}
				else if (u32Status == 1){
					sbStatus.setCheck(true);
				}
				else{
					sbStatus.setCheck(false);
				}
			}
			
		}
		else if(type == 26){
			convertView = m_inflater.inflate(R.layout.item_ma_search_dev, null);
			TextView tvIp = (TextView) convertView.findViewById(R.id.tv_ip);
			TextView tvDid = (TextView) convertView.findViewById(R.id.tv_did);
			HashMap<String, String> mapLabel = m_listStructXmlParam.get(position).getMapLabel();
			if (mapLabel.containsKey("Did")){
				tvDid.setText(XmlDevice.getStrResult(mapLabel.get("Did")));
			}
			if (mapLabel.containsKey("Ip")){
				tvIp.setText(XmlDevice.getStrResult(mapLabel.get("Ip")));
			}
			// The info button and the whole info area send the same CMD_CLICK_INFO event with the
			// row position and a null payload, so either tap leads to the same handling.
			Button btnInfo = (Button) convertView.findViewById(R.id.btn_info);
			btnInfo.setTag(position);
			btnInfo.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Integer pos = (Integer) v.getTag();
					if (m_callBackListener != null){
						m_callBackListener.onVideoCallBack(CMD_CLICK_INFO, pos, null);
					}
				}
			});
			LinearLayout layoutInfo = (LinearLayout) convertView.findViewById(R.id.layout_info);
			layoutInfo.setTag(position);
			layoutInfo.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Integer pos = (Integer) v.getTag();
					if (m_callBackListener != null){
						m_callBackListener.onVideoCallBack(CMD_CLICK_INFO, pos, null);
					}
				}
			});
		}
		else if (type == 23){
			convertView = m_inflater.inflate(R.layout.item_ma_string_with_add, null);
			TextView tvIp = (TextView) convertView.findViewById(R.id.tv_ip);
			tvIp.setText(m_listStructXmlParam.get(position).getContent());
			Button btnAdd = (Button) convertView.findViewById(R.id.btn_add);
			btnAdd.setTag(position);
			btnAdd.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Integer pos = (Integer) v.getTag();
					if (m_callBackListener != null){
						m_callBackListener.onVideoCallBack(CMD_CLICK_ADD, pos, null);
					}
				}
			});
		}
		else if (type == 24){
			convertView = m_inflater.inflate(R.layout.item_content_three_column, null);
			TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
			TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
			TextView tv3 = (TextView) convertView.findViewById(R.id.tv3);
			tv1.setText(m_listStructXmlParam.get(position).getTitle());
			tv2.setText(m_listStructXmlParam.get(position).getContent());
			tv3.setText(m_listStructXmlParam.get(position).getContent2());
		}
		else if (type == 16){
			convertView = m_inflater.inflate(R.layout.item_simple_text_button, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			LinearLayout layoutBtn = (LinearLayout) convertView.findViewById(R.id.layout_button);
			// No tag is set here, so the callback always reports position 0 whichever row was
			// tapped.
			layoutBtn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (m_callBackListener != null){
						m_callBackListener.onVideoCallBack(CMD_LAYOUT_BUTTON_CLICK, 0, null);
					}
				}
			});
		}
		else if (type == 16){
			convertView = m_inflater.inflate(R.layout.item_simple_text_button, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			LinearLayout layoutBtn = (LinearLayout) convertView.findViewById(R.id.layout_button);
			layoutBtn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (m_callBackListener != null){
						m_callBackListener.onVideoCallBack(CMD_LAYOUT_BUTTON_CLICK, 0, null);
					}
				}
			});
		}
		else if (type == 17){
			convertView = m_inflater.inflate(R.layout.item_simple_tips_head, null);
			TextView tvTipsHead = (TextView) convertView.findViewById(R.id.tv_name);
			tvTipsHead.setText(m_listStructXmlParam.get(position).getXmlOptionName());
		}
		else if (type == 14 || type == 12){
			SwitchViewCache switchViewCache;
			// Type 12 always inflates a new row. Type 14 reuses convertView only when its tag is a
			// SwitchViewCache, so a recycled view from another layout is never bound as a switch
			// row.
			if ((type == 12) || convertView == null || !(convertView.getTag() instanceof SwitchViewCache)){
				convertView = m_inflater.inflate(R.layout.item_setting_smart_switch, null);
				switchViewCache = new SwitchViewCache(convertView);
				convertView.setTag(switchViewCache);
			}
			else{
				switchViewCache = (SwitchViewCache) convertView.getTag();
			}
			TextView tvName = switchViewCache.getTitleView();
			tvName.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (type == 12){
				// 该类型不显示标题
				tvName.setVisibility(View.GONE);
			}
			else{
				tvName.setVisibility(View.VISIBLE);
			}
			// The status string is read through XmlDevice.getLabelResult and parsed as an integer.
			// Any parse or lookup failure is swallowed and leaves 0, which draws the off icon and
			// an unchecked switch.
			String strSwitchStatus = m_listStructXmlParam.get(position).getSwitchStatusXmlVal();
			int u32SwStatus = 0;
			try {
				u32SwStatus = Integer.parseInt(XmlDevice.getLabelResult(strSwitchStatus));
			} catch (Exception e) {
				
			}
			ImageView ivStatus = switchViewCache.getStatusView();
			// Icon by status: 1 is on, 2 is unknown, and 0, 3 and every other value are off.
			switch (u32SwStatus) {
			case 2:
				ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
				break;
			case 1:
				ivStatus.setImageResource(R.drawable.device_colorlight_on);
				break;
			case 0:
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				break;
			case 3:
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				break;

			default:
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				break;
			}
			// Only status 1 checks the switch, so the unknown state 2 is shown unchecked.
			SlipButton sbEn = switchViewCache.getButtonView();
			if (u32SwStatus == 1){
				sbEn.setCheck(true);
			}
			else{
				sbEn.setCheck(false);
			}
			// Because this row may be recycled, the tag and listener are set again on every bind
			// so events carry the current position. The payload here is a bare "T"/"F", unlike the
			// "BOL|" prefix sent by the other switches.
			sbEn.setTag(position);
			sbEn.SetOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void OnChanged(View view, boolean CheckState) {
					int pos = (Integer) view.getTag();
					m_listStructXmlParam.get(pos).setBtnEnable(CheckState);
					if (CheckState){
						if (m_callBackListener != null){
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "T");
						}
					}
					else{
						if (m_callBackListener != null){
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "F");
						}
					}
				}
			});
			TextView tvStatus = switchViewCache.getStatusTextView();
			// Status 3 swaps the switch for the unregistered text. Both branches set both
			// visibilities, because a recycled view may come from a row in the other state.
			if (u32SwStatus == 3){
				tvStatus.setText(m_context.getString(R.string.all_unregister));
				tvStatus.setVisibility(View.VISIBLE);
				sbEn.setVisibility(View.GONE);
			}
			else{
				tvStatus.setVisibility(View.GONE);
				sbEn.setVisibility(View.VISIBLE);
			}
		}
		else if (type == 19){  
			ViewCacheLog viewCache;
			// Reuses the row only when its tag is a ViewCacheLog; otherwise it inflates
			// item_system_logs and attaches a new holder.
			if (convertView == null || !(convertView.getTag() instanceof ViewCacheLog)){
				convertView = m_inflater.inflate(R.layout.item_system_logs, null);
				viewCache = new ViewCacheLog(convertView);
				convertView.setTag(viewCache);
			}
			else{
				viewCache = (ViewCacheLog) convertView.getTag();
			}
			HashMap<String, String> mapLabel = m_listStructXmlParam.get(position).getMapLabel();
			TextView tvLogId = viewCache.getLogIdView();
			// The shown log number is 1-based: position 0 displays "1".
			tvLogId.setText(String.valueOf(position + 1));
			TextView tvLogTime = viewCache.getLogTimeView();
			if (mapLabel.containsKey("Time")){
				tvLogTime.setText(StringUtil.formatDateTime(XmlDevice.getLabelResult(mapLabel.get("Time"))));
			}
			TextView tvLogEvent = viewCache.getLogEventView();
			try {
				if (mapLabel.containsKey("Event")){
					String strEvent = XmlDevice.getLabelResult(mapLabel.get("Event"));
					// The event label is looked up in AlarmDefined.ALARM to get a string resource
					// id. A null label or an unknown key shows alarm_wrong, and so does any
					// exception in the lookup, for example an invalid resource id.
					if (strEvent != null && AlarmDefined.ALARM.get(strEvent) != null){
						int resId = AlarmDefined.ALARM.get(strEvent);
						tvLogEvent.setText(m_context.getString(resId));
					}
					else{
						tvLogEvent.setText(m_context.getString(R.string.alarm_wrong));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			    tvLogEvent.setText(m_context.getString(R.string.alarm_wrong));
			}
			TextView tvLogZone = viewCache.getLogZoneView();
			if (mapLabel.containsKey("Area")){
				tvLogZone.setText(XmlDevice.getLabelResult(mapLabel.get("Area")));
			}
		}
		else if (type == 22){
			convertView = m_inflater.inflate(R.layout.item_video_ch, null);
			TextView tvChannel = (TextView) convertView.findViewById(R.id.tv_ch);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tvIp = (TextView) convertView.findViewById(R.id.tv_ip);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			LinearLayout layoutIp = (LinearLayout) convertView.findViewById(R.id.layout_ip);
			HashMap<String, String> mapLabel = m_listStructXmlParam.get(position).getMapLabel();
			if (mapLabel.containsKey("Ch")){
				String ch = mapLabel.get("Ch");
				if (ch != null){
					tvChannel.setText(XmlDevice.getStrResult(ch));
				}
			}
			if (mapLabel.containsKey("Name")){
				String name = mapLabel.get("Name");
				if (name != null){
					tvName.setText(XmlDevice.getStrResult(name));
				}
			}
			// Mode 1 shows the arrow and the IP, but only if Ip is present. Any other mode hides
			// the IP area and the arrow. With Mode absent, both keep their layout defaults.
			if (mapLabel.containsKey("Mode")){
				String mode = mapLabel.get("Mode");
				if (mode != null){
					if (XmlDevice.getS32Value(mode) == 1){
						if (mapLabel.containsKey("Ip")){
							String ip = mapLabel.get("Ip");
							if (ip != null){
								ivNext.setVisibility(View.VISIBLE);
								tvIp.setText(XmlDevice.getStrResult(ip));
							}
						}
					}
					else{
						// 不显示IP地址和右箭头
						layoutIp.setVisibility(View.INVISIBLE);
						ivNext.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		else if(type==20){
			convertView=m_inflater.inflate(R.layout.item_ma_pair_text, null);
			TextView tvId=(TextView) convertView.findViewById(R.id.tv_num);
			TextView tvTitle1=(TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent1=(TextView) convertView.findViewById(R.id.tv_content);
			TextView tvTitle2=(TextView) convertView.findViewById(R.id.tv_title2);
			TextView tvContent2=(TextView) convertView.findViewById(R.id.tv_content2);
			
			// The row number is 1-based, and both contents pass through DataFormatConvert, so HMA
			// and MAC values are reformatted and other tagged values lose their tag.
			tvId.setText(String.valueOf(position+1));
			String strContent=m_listStructXmlParam.get(position).getContent();
			String strContent2=m_listStructXmlParam.get(position).getContent2();
			tvTitle1.setText(m_listStructXmlParam.get(position).getTitle());
			tvContent1.setText(DataFormatConvert(strContent));
			tvTitle2.setText(m_listStructXmlParam.get(position).getTitle2());
			tvContent2.setText(DataFormatConvert(strContent2));
		}		
		else{
			// 默认类型用可编辑项显示标题
			m_listStructXmlParam.get(position).setType(1);
			// Unknown types become editable title rows. Setting type 1 here changes how the entry
			// is classified from now on.
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if (m_bIsEditMode == false){
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
		}
		return convertView;
	}
	
	/**
	 * Draws a one-row item for a split "TAG|value". The tag's first comma field picks the branch,
	 * and each branch stores a type code in the entry: MAC, PWD, NUM, UTF, GBA and the fallback
	 * set 1, BOL 2, TYP 3, NEA 7, DTA/DAT 15, HMA 18, BIT 21, ENU 30, STR with type 31 keeps 31.
	 * Branches read arrayPara[1] only when the length is 2.
	 */
	private View displayTwoParaOneRow(String arrayPara[], int type, int position, View convertView){
		// Split on commas so tags with extra fields, such as "ENU,…", still match by their first
		// field.
		String sFiled[] = arrayPara[0].split(",");
		if (sFiled[0].equals("MAC")){
			m_listStructXmlParam.get(position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if (m_bIsEditMode == false){
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				String sResultMac = DataFormatConvert(m_listStructXmlParam.get(position).getXmlVal());
				tvContent.setText(sResultMac);
			}
		}
		else if (sFiled[0].equals("BOL")){
			// Type 2 marks the entry as a boolean slide row.
			m_listStructXmlParam.get(position).setType(2);
			convertView = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_item_title);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			SlipButton sbEn = (SlipButton) convertView.findViewById(R.id.sbtn_zone_bypass);
			if (arrayPara.length == 2){
				// Only the exact value "T" checks the switch. "F", "t" or anything else unchecks
				// it, and a missing value leaves the layout default.
				if (arrayPara[1].equals("T")){
					sbEn.setCheck(true);
				}
				else{
					sbEn.setCheck(false);
				}
			}
			sbEn.setTag(position);
			// Unlike the user-status switch, this listener does not call setBtnEnable; only the
			// callback learns the new state.
			sbEn.SetOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void OnChanged(View view, boolean CheckState) {
					int pos = (Integer) view.getTag();
					if (CheckState){
						if (m_callBackListener != null){
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "BOL|T");
						}
					}
					else{
						if (m_callBackListener != null){
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "BOL|F");
						}
					}
				}
			});
		}
		else if (sFiled[0].equals("NEA")){
			// NEA rows always hide the arrow, whatever the edit mode.
			m_listStructXmlParam.get(position).setType(7);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(arrayPara[1]);
			}
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			ivNext.setVisibility(View.INVISIBLE);
		}
		else if (sFiled[0].equals("PWD")){
			m_listStructXmlParam.get(position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if (m_bIsEditMode == false){
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(arrayPara[1]);
			}
			// Adds the password variation to plain text input, so the content is masked.
			tvContent.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		else if (sFiled[0].equals("TYP")){
			m_listStructXmlParam.get(position).setType(3);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if (m_bIsEditMode == false){
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			// The value is parsed as an index into the entry's selector names. A non-numeric value
			// gives 0. The name is shown and selPosition stored only when the index is below the
			// array length; otherwise the content stays empty.
			int resultTyp = 0;
			try {
				if (arrayPara.length == 2){
					resultTyp = Integer.parseInt(arrayPara[1]);
				}
			} catch (NumberFormatException e) {
				resultTyp = 0;
			}
			if (m_listStructXmlParam.get(position).getSelectorNames() != null){
				if (resultTyp < m_listStructXmlParam.get(position).getSelectorNames().length){
					tvContent.setText(m_listStructXmlParam.get(position).getSelectorNames()[resultTyp]);
					m_listStructXmlParam.get(position).setSelPosition(resultTyp);
				}
			}
			
		}
		else if (sFiled[0].equals("ENU")){
			// 与TYP不同的地方是枚举类型的可选值直接从xml值中获取
			m_listStructXmlParam.get(position).setType(30);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if (m_bIsEditMode == false){
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			// 获取所有枚举值
			String strEnuListVal = m_listStructXmlParam.get(position).getXmlVal();
			// The whole raw value string, tag included, goes to XmlDevice, which returns both the
			// choices and the selected index. The text is set only when the array exists and the
			// index lies in [0, length).
			String[] arrayEnumResult = XmlDevice.getEnumResultArray(strEnuListVal);
			int selectPos = XmlDevice.getEnumSelectPos(strEnuListVal);
			if (arrayEnumResult != null && selectPos < arrayEnumResult.length && selectPos >= 0){
				tvContent.setText(arrayEnumResult[selectPos]);
			}
		}
		else if (sFiled[0].equals("DTA")){
			m_listStructXmlParam.get(position).setType(15);
			convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(StringUtil.formatDateTime(arrayPara[1]));
			}
		}
		else if (sFiled[0].equals("DAT")){
			m_listStructXmlParam.get(position).setType(15);
			convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(StringUtil.formatDateTime(arrayPara[1]));
			}
		}
		else if ((sFiled[0].equals("S32") && (m_bIsNumberPage == true))
				|| sFiled[0].equals("NUM")){
			// S32 joins NUM here only on a number page; otherwise S32 reaches the generic
			// fallback.
			m_listStructXmlParam.get(position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit_number, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if (m_bIsEditMode == false){
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				if (m_listStructXmlParam.get(position).isNumScale() == true){
					// 将数字作整数和小数的区分
					int u32Scale = m_listStructXmlParam.get(position).getNumScale();
					// Scaling needs a numeric value and a non-zero scale. Otherwise parseInt or
					// the division throws, and the exception leaves getView.
					int s32Result = Integer.parseInt(arrayPara[1]);
					int u32IntPart = Math.abs(s32Result / u32Scale);
					int u32FloatPart = Math.abs(s32Result % u32Scale);
					String strFloatPart = String.valueOf(u32FloatPart);
					// The fraction is left-padded to one digit less than the scale's width. With
					// scale 100, 5 becomes "05", so 5 shows "0.05" and 1234 shows "12.34".
					while (strFloatPart.length() < String.valueOf(u32Scale).length() - 1){
						strFloatPart = "0" + strFloatPart;
					}
					// The sign is added separately because both parts are absolute: -5 / 100 is 0
					// in integer division, so the sign would be lost, and -5 shows "-0.05".
					tvContent.setText((s32Result < 0 ? "-" : "") + String.valueOf(u32IntPart) + "." + strFloatPart);
				}
				else{
					tvContent.setText(arrayPara[1]);
				}
			}
		}
		else if (sFiled[0].equals("HMA")){
			m_listStructXmlParam.get(position).setType(18);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			// HMA rows always hide the arrow and show the value as stored, with no colon
			// reformatting here.
			ivNext.setVisibility(View.INVISIBLE);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(arrayPara[1]);
			}
		}
		else if (sFiled[0].equals("STR") && m_bIsDisplayFull == true){
			// Full display wins over types 25 and 31 because it is checked first; such rows are
			// drawn here and reset to type 1.
			m_listStructXmlParam.get(position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			if (arrayPara.length == 2){
				tvContent.setText(arrayPara[1]);
				Log.e("arrayPara[1]", arrayPara[1] + "");
			}
		}
		else if (sFiled[0].equals("STR") && type == 25){
			// tips简介
			convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			// Type 25 keeps its type and hides the title, so only the text is shown.
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTitle.setVisibility(View.GONE);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			if (arrayPara.length == 2){
				tvContent.setText(arrayPara[1]);
			}
		}
		else if (sFiled[0].equals("STR") && type == 31){
			m_listStructXmlParam.get(position).setType(31);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			ivNext.setImageResource(R.drawable.all_down);
			ivNext.setTag(position);
			// Only type 31 rows get a clickable arrow: the shared listener reads the tag and sends
			// CMD_CLICK_NEXT for this position.
			ivNext.setOnClickListener(m_onClickListener);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(arrayPara[1]);
			}
		}
		else if (sFiled[0].equals("BIT")){
			m_listStructXmlParam.get(position).setType(21);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if (m_bIsEditMode == false){
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			// BIT rows show only the title; the content is cleared and hidden, and the value is
			// not read here.
			tvContent.setVisibility(View.GONE);
			tvContent.setText("");
		}
		else if (sFiled[0].equals("UTF")){
			m_listStructXmlParam.get(position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if (m_bIsEditMode == false){
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				// The value is a hex string decoded by StringUtil into text using the named
				// charset, UTF-8 here and GB2312 in the next branch.
				tvContent.setText(StringUtil.HexStringToFormatCode(arrayPara[1], "UTF-8"));
			}
		}
		else if (sFiled[0].equals("GBA")){
			m_listStructXmlParam.get(position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if (m_bIsEditMode == false){
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(StringUtil.HexStringToFormatCode(arrayPara[1], "GB2312"));
			}
		}
		else{
			// Any other tag, such as STR without a special case or S32 off a number page, shows
			// the raw value in an editable row with type 1.
			m_listStructXmlParam.get(position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if (m_bIsEditMode == false){
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(arrayPara[1]);
			}
		}
		return convertView;
	}
	
	/**
	 * Two-row variant: title and value on separate lines. It handles fewer tags than the one-row
	 * renderer. BOL shows yes or no text and keeps the entry's type. NUM is not scaled. ENU and
	 * STR fall to the generic branch.
	 */
	private View displayTwoParaTwoRow(String arrayPara[], int type, int position, View convertView){
		String sFiled[] = arrayPara[0].split(",");
		// The two-row layout is inflated first, and the UTF and GBA branches replace it with the
		// editable layout and fetch the text views again.
		convertView = m_inflater.inflate(R.layout.item_two_row_text, null);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
		if (sFiled[0].equals("MAC")){
			m_listStructXmlParam.get(position).setType(1);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(DataFormatConvert(m_listStructXmlParam.get(position).getXmlVal()));
			}
		}
		else if (sFiled[0].equals("BOL")){
			// BOL shows localized yes when the value is exactly "T" and no for any other value.
			// The entry's type is left as it was, and there is no switch or callback.
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				if (arrayPara[1].equals("T")){
					tvContent.setText(m_context.getString(R.string.all_yes));
				}
				else{
					tvContent.setText(m_context.getString(R.string.all_no));
				}
			}
		}
		else if (sFiled[0].equals("NEA")){
			m_listStructXmlParam.get(position).setType(7);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(arrayPara[1]);
			}
		}
		else if (sFiled[0].equals("PWD")){
			m_listStructXmlParam.get(position).setType(1);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(arrayPara[1]);
			}
			tvContent.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		else if (sFiled[0].equals("TYP")){
			m_listStructXmlParam.get(position).setType(3);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			int resultTyp = 0;
			try {
				if (arrayPara.length == 2){
					resultTyp = Integer.parseInt(arrayPara[1]);
				}
			} catch (NumberFormatException e) {
				resultTyp = 0;
			}
			if (m_listStructXmlParam.get(position).getSelectorNames() != null){
				if (resultTyp < m_listStructXmlParam.get(position).getSelectorNames().length){
					tvContent.setText(m_listStructXmlParam.get(position).getSelectorNames()[resultTyp]);
					m_listStructXmlParam.get(position).setSelPosition(resultTyp);
				}
			}
		}
		else if (sFiled[0].equals("DTA")){
			m_listStructXmlParam.get(position).setType(15);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(StringUtil.formatDateTime(arrayPara[1]));
			}
		}
		else if (sFiled[0].equals("DAT")){
			m_listStructXmlParam.get(position).setType(15);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(StringUtil.formatDateTime(arrayPara[1]));
			}
		}
		else if ((sFiled[0].equals("S32") && (m_bIsNumberPage == true))
				|| sFiled[0].equals("NUM")){
			// The number is shown as is; the scale applied by the one-row renderer is not used
			// here.
			m_listStructXmlParam.get(position).setType(1);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(arrayPara[1]);
			}
		}
		else if (sFiled[0].equals("HMA")){
			m_listStructXmlParam.get(position).setType(18);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(arrayPara[1]);
			}
		}
		else if (sFiled[0].equals("BIT")){
			m_listStructXmlParam.get(position).setType(21);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			tvContent.setVisibility(View.GONE);
			tvContent.setText("");
		}
		else if (sFiled[0].equals("UTF")){
			m_listStructXmlParam.get(position).setType(1);
			// The two-row views found above are dropped here; from this point tvTitle and
			// tvContent refer to the editable layout.
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if (m_bIsEditMode == false){
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(StringUtil.HexStringToFormatCode(arrayPara[1], "UTF-8"));
			}
		}
		else if (sFiled[0].equals("GBA")){
			m_listStructXmlParam.get(position).setType(1);
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if (m_bIsEditMode == false){
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				tvContent.setText(StringUtil.HexStringToFormatCode(arrayPara[1], "GB2312"));
			}
		}
		else{
			// Every other tag, including STR and ENU, shows the raw value under the title and sets
			// type 1.
			m_listStructXmlParam.get(position).setType(1);
			tvTitle.setText(m_listStructXmlParam.get(position).getXmlOptionName());
			if (arrayPara.length == 2){
				Log.e("arrayPara[1]", arrayPara[1] +"");
				tvContent.setText(arrayPara[1]);
			}
		}
		return convertView;
	}
	
	/**
	 * One shared listener for type 31 arrows. It dispatches on the view id and needs an Integer
	 * position in the tag; clicks on other ids do nothing.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// The tag is unboxed before the id check, so any view given this listener must carry
			// an Integer tag.
			int position = (Integer) v.getTag();
			switch (viewId) {

			case R.id.iv_next:
				if (null != m_callBackListener){
					m_callBackListener.onVideoCallBack(CMD_CLICK_NEXT, position, "");
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Holder kept in a log row's tag. Each getter finds its view on first use and caches it, so a
	 * recycled row does no further findViewById calls.
	 */
	public class ViewCacheLog{
		private View viewBase;
		private TextView tvLogId;
		private TextView tvLogTime;
		private TextView tvLogEvent;
		private TextView tvLogZone;
		
		public ViewCacheLog(View view){
			this.viewBase = view;
		}
		
		/**
		 * On later calls the cached view is returned; it stays valid because the holder belongs to
		 * one inflated row.
		 */
		public TextView getLogIdView(){
			if (tvLogId == null){
				tvLogId = (TextView) viewBase.findViewById(R.id.tv_log_id);
			}
			return tvLogId;
		}
		
		public TextView getLogTimeView(){
			if (tvLogTime == null){
				tvLogTime = (TextView) viewBase.findViewById(R.id.tv_log_time);
			}
			return tvLogTime;
		}
		
		public TextView getLogEventView(){
			if (tvLogEvent == null){
				tvLogEvent = (TextView) viewBase.findViewById(R.id.tv_log_event);
			}
			return tvLogEvent;
		}

		public TextView getLogZoneView(){
			if (tvLogZone == null){
				tvLogZone = (TextView) viewBase.findViewById(R.id.tv_log_zone);
			}
			return tvLogZone;
		}
	}
	
	/**
	 * Holder for switch rows, stored in the row's tag and created for each newly inflated view.
	 * getView uses an instanceof check on the tag to decide whether the row can be reused.
	 */
	public class SwitchViewCache{
		private View viewBase;
		private ImageView ivStatus;
		private TextView tvName;
		private TextView tvTip;
		private SlipButton sbEn;
		
		public SwitchViewCache(View view){
			this.viewBase = view;
		}
		
		/**
		 * The lazy lookup returns the cached view on later calls. This text view is the one shown
		 * in place of the switch when the status is 3.
		 */
		public TextView getStatusTextView(){
			if (tvTip == null){
				tvTip = (TextView) viewBase.findViewById(R.id.tv_status);
			}
			return tvTip;
		}
		
		public TextView getTitleView(){
			if (tvName == null){
				tvName = (TextView) viewBase.findViewById(R.id.tv_name);
			}
			return tvName;
		}
		
		public ImageView getStatusView(){
			if (ivStatus == null){
				ivStatus = (ImageView) viewBase.findViewById(R.id.iv_status);
			}
			return ivStatus;
		}

		public SlipButton getButtonView(){
			if (sbEn == null){
				sbEn = (SlipButton) viewBase.findViewById(R.id.sbtn_switch);
			}
			return sbEn;
		}
	}
}
