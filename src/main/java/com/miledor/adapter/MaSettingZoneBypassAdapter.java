/*
 * Shows one row per zone from a list of status values and lets the user toggle each enabled zone's
 * bypass with a slip button. Bit 0 marks the zone enabled, bits 0 and 1 together raise the alarm
 * icon, and 0x04 is the bypass flag; values above 8 with bit 0 set show the fault icon. Toggling a
 * switch does not change the data; it reports the zone index and "T" or "F" through the callback
 * listener. The owner can then set the bit with updateCheckStatus. Rows are recycled through a
 * ViewCache kept in the view's tag.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.SlipButton;
import com.belmemex.R;
import com.tech.custom.CallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter of zone by way activity
 */
public class MaSettingZoneBypassAdapter extends BaseAdapter {
    private LayoutInflater m_inflater;
    private List<Integer> m_listByway;
    private Context m_context;
    /**
     * Must be set through setCallBackListener before any enabled row is toggled, since the change
     * handler calls it without a null check.
     */
    private CallBackListener m_callBackListener;

    public MaSettingZoneBypassAdapter(Context context) {
        m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        m_listByway = new ArrayList<Integer>();
    }

    // -------------------------接口

    @Override
    public int getCount() {
        return m_listByway.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCallBackListener(CallBackListener callBack) {
        m_callBackListener = callBack;
    }

    // -------------------------方法

    /**
     * 对外接口
     */
    public List<Integer> getList() {
        // Returns the live list, so changes the caller makes show up in the rows on the next
        // redraw.
        return m_listByway;
    }

    /**
     * 更新数据源
     */
    public void updateData(List<Integer> listByway) {
        // The list is kept by reference, and rows redraw only after notifyDataSetChanged.
        m_listByway = listByway;
    }

    /**
     * 设置或清除单个区域的旁路位(0x04)
     */
    public void updateCheckStatus(int position, boolean isON) {
        if (isON) {
            // OR sets the bypass bit: 0x09 becomes 0x0D, and a bit already set stays unchanged.
            m_listByway.set(position, m_listByway.get(position) | 0x04);
        } else {
            // Minus binds tighter than &, so the mask is 0xff - 0x04 = 0xFB. For example, 0x0D
            // becomes 0x09; any bits above the low byte are dropped as well.
            m_listByway.set(position, m_listByway.get(position) & 0xff - 0x04);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewCache viewCache;
        if (convertView == null) {
            v = m_inflater.inflate(R.layout.item_ma_simple_bypass, null);
            viewCache = new ViewCache(v);
            v.setTag(viewCache);
        } else {
            v = convertView;
            viewCache = (ViewCache) v.getTag();
        }

        // One-based two-digit zone number: position 0 shows "01".
        viewCache.getIdView().setText(String.format("%02d", position + 1));

        ImageView alarmView = viewCache.getAlarmView();
        // Both low bits are needed: 0x03 or 0x07 shows the alarm icon, 0x01 does not.
        if ((m_listByway.get(position) & 0x03) == 3) {
            alarmView.setVisibility(View.VISIBLE);
        } else {
            alarmView.setVisibility(View.INVISIBLE);
        }

        ImageView faultView = viewCache.getFaultView(); // 状态值 > 8 故障
        // Example: 0x09 is over 8 with bit 0 set, so the fault icon shows; 0x0A is over 8 but
        // disabled, so it does not. An enabled, bypassed 0x05 is not over 8.
        if ((m_listByway.get(position) & 0xff) > 8 && (m_listByway.get(position) & 0x01) == 1) {
            faultView.setVisibility(View.VISIBLE);
        } else {
            faultView.setVisibility(View.INVISIBLE);
        }

        TextView statusView = viewCache.getStatusView();
        SlipButton slipBtn = viewCache.getButtonView();
        if ((m_listByway.get(position) & 0x01) == 1) { // 0xxxxxx1 区域被使能，可以进行操作
            slipBtn.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.GONE);
            slipBtn.setCheck((m_listByway.get(position) & 0x04) == 4);
            // The position is stored on the button because a recycled row's handler reads the tag
            // at toggle time rather than a captured index.
            slipBtn.setTag(position);
            slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {
                    int dataId = (Integer) v.getTag();
                    if (checkState) {
                        // The first argument is always 0 from this adapter.
                        m_callBackListener.onVideoCallBack(0, dataId, "T");
                    } else {
                        m_callBackListener.onVideoCallBack(0, dataId, "F");
                    }
                }
            });
        } else { // xxxxxxx0 区域未被使能
            // Disabled zones hide the switch and show the status text instead.
            slipBtn.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
        }

        return v;
    }

    // -------------------------内部类

    public class ViewCache {
        private View baseView;
        private TextView idView; // ID
        private ImageView alarmView; // 报警
        private ImageView faultView; // 故障
        private TextView statusView; // 异常状态
        private SlipButton slipBtn; // 开关

        /**
         * Each child view is looked up once, on the first getter call, and kept for later binds of
         * the same row view.
         */
        public ViewCache(View baseView) {
            this.baseView = baseView;
        }

        public TextView getIdView() {
            if (idView == null) {
                idView = (TextView) baseView.findViewById(R.id.tv_id);
            }
            return idView;
        }

        public ImageView getAlarmView() {
            if (alarmView == null) {
                alarmView = (ImageView) baseView.findViewById(R.id.iv_alarm);
            }
            return alarmView;
        }

        public ImageView getFaultView() {
            if (faultView == null) {
                faultView = (ImageView) baseView.findViewById(R.id.iv_fault);
            }
            return faultView;
        }

        public TextView getStatusView() {
            if (statusView == null) {
                statusView = (TextView) baseView.findViewById(R.id.tv_status);
            }
            return statusView;
        }

        public SlipButton getButtonView() {
            if (slipBtn == null) {
                slipBtn = (SlipButton) baseView.findViewById(R.id.sbtn_zone_bypass);
            }
            return slipBtn;
        }
    }
}
