/*
 * Displays log entries as rows showing a 1-based number, a formatted time, an event text and a
 * zone text. The log type fixed at construction decides how each entry is rendered. TYPE_ALL
 * decides per entry: a CID means an alarm, an operator means an operation log, and anything else
 * is a system log. Event texts come from the AlarmDefined maps, keyed by CID, operation code or
 * event, and a failed lookup keeps a generic string and logs the key. updateData swaps the list,
 * but the row count changes only when notifyDataSetChanged runs afterwards.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.database.AlarmDefined;
import com.belmemex.R;
import com.tech.struct.StructLogEvent.StructSingleLog;
import com.tech.util.LogUtil;
import com.tech.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterLogXml extends BaseAdapter
{

	public final static int TYPE_ALARM = 0; // 报警记录
	public final static int TYPE_OP = 1; // 操作记录
	public final static int TYPE_SYS = 2; // 系统记录
	public final static int TYPE_ALL = 3; // 所有记录
	/**
	 * One of the TYPE_ constants. For any other value getView sets only the number and time,
	 * leaving the recycled row's other texts as they were.
	 */
	private int m_s32LogType;

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	private Context m_context;

	private LayoutInflater m_inflater;

	private List<StructSingleLog> m_listStructXmlParam;
	/**
	 * Cached row count, recomputed only by the constructor and notifyDataSetChanged.
	 */
	private int m_s32Size;

	private boolean m_bIsDisplayZone; // 是否显示防区
	
	public AdapterLogXml(Context context, List<StructSingleLog> listStructXmlParam, int type)
	{
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);

		// A null list is replaced by an empty one, so the count starts at 0.
		if(listStructXmlParam != null)
		{
			m_listStructXmlParam = listStructXmlParam;
		}
		else
		{
			m_listStructXmlParam = new ArrayList<StructSingleLog>();
		}

		m_s32Size = m_listStructXmlParam.size();

		m_s32LogType = type;
		
		m_bIsDisplayZone = false;
	}

	public void setIsDisplayZone(boolean bIsDisplay)
	{
		m_bIsDisplayZone = bIsDisplay;
	}
	
	@Override
	public int getCount()
	{
		return m_s32Size;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	public void updateData(List<StructSingleLog> listStructXmlParam)
	{
		// Replaces the list by reference. getCount keeps the old size until notifyDataSetChanged
		// recounts it.
		m_listStructXmlParam = listStructXmlParam;
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		m_s32Size = m_listStructXmlParam.size();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewCache viewCache = null;
		if(convertView == null)
		{
			convertView = m_inflater.inflate(R.layout.item_log, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		}
		else
		{
			viewCache = (ViewCache) convertView.getTag();
		}
		
		// Row numbers are 1-based: position 0 shows "1".
		viewCache.getLogIdView().setText(String.valueOf(position+1));
		viewCache.getLogTimeView().setText(StringUtil.formatDateTime(m_listStructXmlParam.get(position).getM_logTime()));
		
		TextView tvAssistContent = viewCache.getLogEventView();
		TextView tvAssistZone = viewCache.getLogZoneView();
		if(m_s32LogType == TYPE_ALARM && m_listStructXmlParam.get(position).getM_logCid() != null)
		{
			displayCid(tvAssistContent, tvAssistZone, position);
		}
		else if(m_s32LogType == TYPE_ALARM)
		{
			// An alarm entry without a CID clears both texts, so a recycled row does not show
			// stale alarm text.
			tvAssistContent.setText("");
			tvAssistZone.setText("");
		}
		else if(m_s32LogType == TYPE_OP)
		{
			// Operation and system rows hide the zone view. TYPE_ALL sets the visibility on every
			// row, because a recycled row may come from another kind of entry.
			tvAssistZone.setVisibility(View.GONE);
			displayOpLog(tvAssistContent, position);
		}
		else if(m_s32LogType == TYPE_SYS)
		{
			tvAssistZone.setVisibility(View.GONE);
			displaySysLog(tvAssistContent, position);
		}
		else if(m_s32LogType == TYPE_ALL)
		{
			if(m_listStructXmlParam.get(position).getM_logCid() != null)
			{
				tvAssistZone.setVisibility(View.VISIBLE);
				displayCid(tvAssistContent, tvAssistZone, position);
			}
			else if(m_listStructXmlParam.get(position).getM_operator() != null) //是操作日志
			{
				tvAssistZone.setVisibility(View.GONE);
				displayOpLog(tvAssistContent, position);
			}
			else
			{
				tvAssistZone.setVisibility(View.GONE);
				displaySysLog(tvAssistContent, position);
			}
		}
		
		return convertView;
	}
	
	/**
	 * 显示报警
	 */
	private void displayCid(TextView tvAssistContent, TextView tvAssistZone, int position)
	{
		// Kept if the CID lookup throws, and the CID is then logged. The result reads
		// "alarm_status text + event text".
		int alarmStringId = R.string.alarm_wrong;
		try
		{
			alarmStringId = AlarmDefined.ALARM.get(m_listStructXmlParam.get(position)
					.getM_logCid());
		}
		catch (Exception e)
		{
			LogUtil.d("ALARM cid:" + m_listStructXmlParam.get(position).getM_logCid());
		}
		tvAssistContent.setText(m_context.getString(R.string.alarm_status)
				+ m_context.getString(alarmStringId));
		// Zone text is the alarm_zone label followed by the entry's log number, e.g. label + "3".
		tvAssistZone.setText(m_context.getString(R.string.alarm_zone)
				+ String.valueOf(m_listStructXmlParam.get(position).getM_logNum()));
	}
	
	/**
	 * 显示操作员日志
	 */
	private void displayOpLog(TextView tvAssistContent, int position)
	{
		int opStringId = R.string.open_event_wrong;
		try
		{
			opStringId = AlarmDefined.OPER_EVENT
					.get(m_listStructXmlParam.get(position).getM_optCode());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.d("OPER_EVENT:" + m_listStructXmlParam.get(position).getM_optCode());
		}
		// Operator name, two spaces, then the operation text, or open_event_wrong if the lookup
		// failed.
		tvAssistContent.setText(m_listStructXmlParam.get(position).getM_operator() + "  "
				+ m_context.getString(opStringId));
	}
	
	/**
	 * 显示系统日志
	 */
	private void displaySysLog(TextView tvAssistContent, int position)
	{
		int sysStringId = R.string.all_unknown;
		try
		{
			sysStringId = AlarmDefined.SYS_EVENT
					.get(m_listStructXmlParam.get(position).getM_logEvent());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.d("SYS_EVENT:" + m_listStructXmlParam.get(position).getM_logEvent());
		}
		// Falls back to all_unknown when the event lookup throws.
		tvAssistContent.setText(m_context.getString(sysStringId));
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * 视图缓存，优化ListView
	 */
	public class ViewCache
	{
		/**
		 * Root row view. Each getter below finds its TextView on the first call and keeps it, so
		 * each lookup runs at most once per row view.
		 */
		private View viewBase;
		private TextView tvLogId;
		private TextView tvLogTime;
		private TextView tvLogEvent;
		private TextView tvLogZone;
		
		public ViewCache(View view)
		{
			this.viewBase = view;
		}
		
		public TextView getLogZoneView()
		{
			if(tvLogZone == null)
			{
				tvLogZone = (TextView) viewBase.findViewById(R.id.tv_zone);
			}
			return tvLogZone;
		}
		
		public TextView getLogIdView()
		{
			if(tvLogId == null)
			{
				tvLogId = (TextView) viewBase.findViewById(R.id.tv_num);
			}
			return tvLogId;
		}
		
		public TextView getLogTimeView()
		{
			if(tvLogTime == null)
			{
				tvLogTime = (TextView) viewBase.findViewById(R.id.tv_time);
			}
			return tvLogTime;
		}
		
		public TextView getLogEventView()
		{
			if(tvLogEvent == null)
			{
				tvLogEvent = (TextView) viewBase.findViewById(R.id.tv_content);
			}
			return tvLogEvent;
		}
	}
}
