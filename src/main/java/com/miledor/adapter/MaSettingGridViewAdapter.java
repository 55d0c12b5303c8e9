/*
 * Supplies the settings grid, with one cell per title in the GvSettingTitles string array. Each
 * cell pairs its title with the icon mapped to its position. The count comes from the string
 * array, while icons exist only for positions 0 to 8.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter of setting grid view
 */
public class MaSettingGridViewAdapter extends BaseAdapter {
    public Map<Integer, Integer> m_mapIcon;
    private LayoutInflater m_inflater;
    private Context m_Context;
    private String[] m_strSetting;

    public MaSettingGridViewAdapter(Context context) {
        m_Context = context;
        m_inflater = LayoutInflater.from(m_Context);
        m_strSetting = m_Context.getResources().getStringArray(R.array.GvSettingTitles);
        initIcon();
    }

    private void initIcon() {
        m_mapIcon = new HashMap<Integer, Integer>();
        m_mapIcon.put(0, R.drawable.setting_center);
        m_mapIcon.put(1, R.drawable.setting_system);
        m_mapIcon.put(2, R.drawable.setting_phone);
        m_mapIcon.put(3, R.drawable.setting_wireless);
        m_mapIcon.put(4, R.drawable.setting_zone);
        m_mapIcon.put(5, R.drawable.setting_alarm);
        m_mapIcon.put(6, R.drawable.setting_gprs);
        m_mapIcon.put(7, R.drawable.setting_protection);
        // getView needs an entry for every title index, because the map value is unboxed to an
        // int; positions past 8 have none.
        m_mapIcon.put(8, R.drawable.index_item_setting);
    }

    @Override
    public int getCount() {
        return m_strSetting.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself as the item.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup group) {
        View v;

        // A new cell is inflated on every call and the view argument is not reused.
        v = m_inflater.inflate(R.layout.item_common_v, null);
        ((ImageView) v.findViewById(R.id.iv_icon)).setImageResource(m_mapIcon.get(i));
        ((TextView) v.findViewById(R.id.tv_name)).setText(m_strSetting[i]);
        return v;
    }
}
