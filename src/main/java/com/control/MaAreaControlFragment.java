/*
 * Shows smart-home areas as a horizontal strip and, below it, the devices of the selected area.
 * The user can add, rename and delete areas and devices, switch devices, and open per-type control
 * screens. Every request from here goes out through NetManageAll.ReqSimpleSet with m_handler as
 * its reply target; each reply's label decides whether the views redraw from SmartDeviceManage's
 * cache or fresh area or device lists are requested. Popups are built once in onCreateView, and a
 * long press records an index plus an area/device mode that the edit/delete popup reads
 * afterwards. setDid must be called first, since every request carries m_strDid.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterIconText;
import com.adapter.AdapterSmartArea;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.android.MaCustomDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.belmemex.MaAddRfDeviceActivity;
import com.belmemex.R;
import com.tech.custom.CallbackCtrlDev;
import com.tech.custom.PopupView;
import com.tech.struct.StructArea;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Several paths cast getActivity() to MaMainSlideMenuActivity, so the host activity must be of
 * that type.
 */
public class MaAreaControlFragment extends Fragment
{
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
    /** 遮罩界面 */
    private View m_viewMask;
    /**
     * CreatDialog switches on these values to pick which dialog builder fills the MaCustomDialog.
     */
    private final int DIALOG_ADD_AREA = 0;
    private final int DIALOG_DEL_AREA = 1;
    private final int DIALOG_ADD_DEVICE = 2;
    private final int DIALOG_DEL_DEVICE = 3;
    private final int DIALOG_EDIT_DEVICE = 4;
    private final int DIALOG_EDIT_AREA = 6;
    /**
     * Request codes for startActivityForResult, compared only in onActivityResult; they share
     * numbers with the dialog kinds but are never mixed with them.
     */
    private final int ACTIVITY_SEARCH_RF_DEV = 2;
    private final int ACTIVITY_SEARCH_WIFI_DEV = 3;
    private final int ACTIVITY_ADD_ZIGBEE_DEV = 4;
    private Button m_btnCamera;
    private GridView m_gvArea;
    private GridView m_gvAddList;
    private GridView m_gvAddDevType;
    private ListView m_lvDev;
    private ListView m_lvMenu;
    private ListView m_lvPopup;
    private AdapterSmartArea m_adapterArea;
    /**
     * Width of one area cell in dp, converted to pixels in setAreaWidth.
     */
    private final int AREA_ITEM_WIDTH = 80;
    private View m_btnEdit;
    private LinearLayout m_layoutPopup;
    private PopupView m_popupView;
    /**
     * Values for m_s32SeletOperation, telling the edit/delete popup whether the last long press
     * hit a device row or an area cell.
     */
    private final int SELECT_OPERATE_DEVICE = 0;
    private final int SELECT_OPERATE_AREA = 1;
    
    /**
     * Area cell index from the last long press on the area strip, read when Edit or Delete is
     * chosen.
     */
    private int m_s32SelectAreaIndex;
    /**
     * Currently selected area cell, kept across adapter rebuilds so updataAreaAdapter can restore
     * the highlight.
     */
    private int m_s32AreaPos = 0;
    
    /**
     * Written together with one of the two selection indexes on every long press, so the mode and
     * the index always describe the same target.
     */
    private int m_s32SeletOperation;
    private int m_s32SelectDeviceIndex;
    private PopupWindow m_popupAddZone;
    private String m_strTypeSend;
    /**
     * Device id that every request is addressed to; it stays null until setDid is called.
     */
    private String m_strDid;
    // 用于存放设备数据操作标签
    private String[] m_addDeviceLabel;
    /**
     * Wireless id taken from the last InCode or NewDev reply that carried a WlId.
     */
    private String m_strWlId;
    private String[] m_ctrlSendLabel;
    /**
     * Created on the first device-list build; later refreshes with deviceViewNoChange true reuse
     * it and only swap its data.
     */
    private AdapterSmartDeviceClassifyEx m_adapterDev = null;
    /**
     * Used as the type of every TranslateAnimation coordinate; in Android's Animation constants, 2
     * means relative to the parent.
     */
    private static int m_s32Ttp = 2;
    private String[] m_addAreaLabel;
    private String[] m_devSearchLabel;
    private PopupWindow m_popupMenu;
    private String[] m_editDevArrayLabel;
    /**
     * Request map reused by the device and area rename dialogs; it is created in
     * onActivityCreated, and the rename paths send nothing while it is still null.
     */
    private HashMap <String, String> m_editDevMapLabel;
    /**
     * Request map shared by the add, delete, list and control requests; every user clears it
     * first, so no key from an earlier request carries into the next one.
     */
    private HashMap <String, String> m_editMapLabel;
    private Dialog m_dialog = null;
    private PopupWindow m_popupAddDevType;
    private String[] m_editAreaArrayLabel;
    private String[] m_strDeviceTypeName;
    // 列表数据
    private List<StructDeviceClassify> m_listData;
    /**
     * One listener serves the add-area grid, the add-device grid and the edit/delete list, told
     * apart by the parent view's id, so each of those views must keep its layout id.
     */
    AdapterView.OnItemClickListener m_itemListenerAddType = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            int viewId = parent.getId();
            Intent intent;
            switch(viewId){
                case R.id.gv_addAreaTable:
                    CreatDialog(DIALOG_ADD_AREA, position); // 添加区域
                    break;
                case R.id.gv_addDeviceTable:
                    // Read before the switch so each search screen receives the number of the area
                    // the new device should join.
                    int areaNo = m_adapterArea.getCurrentAreaNo();
                    switch (position)
                    {
                        case 0:
                            // 跳转到Zigbee设备搜索界面
                            intent = new Intent(getActivity(), MaSearchZigbeeDevActivity.class);
                            intent.putExtra("AREA_NUM", areaNo);
                            startActivityForResult(intent, ACTIVITY_ADD_ZIGBEE_DEV);
                            break;
                        case 1:
                            // 跳转到WiFi设备搜索界面
                            intent = new Intent(getActivity(), MaSearchWifiDevActivity.class);
                            intent.putExtra("AREA_NUM", areaNo);
                            startActivityForResult(intent, ACTIVITY_SEARCH_WIFI_DEV);
                            break;
                        case 2:
                            // 跳转到无线设备添加界面
                            intent = new Intent(getActivity(), MaAddRfDeviceActivity.class);
                            intent.putExtra("AREA_NUM", areaNo);
                            startActivityForResult(intent, ACTIVITY_SEARCH_RF_DEV);
                            break;
                        default:
                            break;
                    }

                    // The device-type popup closes after every choice, including positions outside
                    // 0 to 2.
                    m_popupAddDevType.dismiss();// 设备类型隐藏
                    break;
                case R.id.lv_list:
                    // The edit/delete list closes first; position 2, Cancel, then does nothing
                    // more.
                    m_popupView.dismiss();
                    // Which index is passed depends on the mode recorded by the last long press:
                    // an area press stores m_s32SelectAreaIndex, a device press stores
                    // m_s32SelectDeviceIndex.
                    if (position == 0){ // 编辑
                        if(m_s32SeletOperation == SELECT_OPERATE_AREA){ // 区域
                            CreatDialog(DIALOG_EDIT_AREA, m_s32SelectAreaIndex);
                        }
                        else if(m_s32SeletOperation == SELECT_OPERATE_DEVICE){ // 设备
                            CreatDialog(DIALOG_EDIT_DEVICE, m_s32SelectDeviceIndex);
                        }
                    }
                    else if (position == 1){ // 删除
                        if(m_s32SeletOperation == SELECT_OPERATE_AREA){ // 区域
                            CreatDialog(DIALOG_DEL_AREA, m_s32SelectAreaIndex);
                        }
                        else if(m_s32SeletOperation == SELECT_OPERATE_DEVICE){ // 设备
                            CreatDialog(DIALOG_DEL_DEVICE, m_s32SelectDeviceIndex);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    View.OnClickListener m_listener = new View.OnClickListener(){
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.area_frame_menu_btn:
                case R.id.area_frame_menu_text:
                    // getActivity returns null once the fragment is detached, so a click then does
                    // nothing.
                    if(getActivity() != null){
                        ((MaMainSlideMenuActivity) getActivity()).showLeft();// 显示左侧菜单
                    }
                    break;
                case R.id.area_frame_menu_edit_btn:
                    // Opens the top-right menu built in initPopupMenuWindow, anchored under the
                    // edit button.
                    ViewUtil.showRightTopMenu(getActivity(), m_popupMenu, m_btnEdit);
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_control_area, null);
        ViewUtil.setViewListener(view, R.id.area_frame_title, m_listener);
        ViewUtil.setViewListener(view, R.id.area_frame_menu_btn, m_listener);
        ViewUtil.setViewListener(view, R.id.area_frame_menu_text, m_listener);
        ViewUtil.setViewListener(view, R.id.view_mask, m_listener);
        
        // The popup content fills the container's width, and its height follows the list content.
        LinearLayout.LayoutParams m_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        m_btnEdit = ViewUtil.setViewListener(view, R.id.area_frame_menu_edit_btn, m_listener);

        m_lvDev = (ListView)view.findViewById(R.id.area_frame_listView);
        m_gvArea = (GridView)view.findViewById(R.id.gv_area);
        // The camera button also serves as the anchor view for the add-area and add-device popups,
        // which are shown at the bottom of its window.
        m_btnCamera = (Button)ViewUtil.setViewListener(view, R.id.area_frame_camera_btn, m_listener); // 摄像头，同时作为弹出窗口的锚点
        m_viewMask = view.findViewById(R.id.view_mask);
        m_layoutPopup = (LinearLayout)view.findViewById(R.id.layout_popup);
        m_popupView = new PopupView(getActivity(), R.layout.popup_listview);
        m_popupView.setLayoutParams(m_layoutParams);
        m_layoutPopup.addView(m_popupView);
        
        // The label arrays are read here, before any popup or request can use them; each array is
        // passed to ReqSimpleSet alongside its value map.
        m_ctrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
        m_addAreaLabel = getResources().getStringArray(R.array.AddAreaLabel);
        m_devSearchLabel = getResources().getStringArray(R.array.DevSearchLabel);
        m_addDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
        m_strDeviceTypeName = getResources().getStringArray(R.array.DeviceText);
        // Created here, so reqAreaList, reqDeviceList, reqCtrlDev and the add and delete dialogs
        // send nothing if they are called before the view exists.
        m_editMapLabel = new HashMap <String, String>();
        
        // The popups are built only after m_popupView and the label arrays exist, because
        // initPopupOperateView reads m_popupView's inner list.
        initPopupMenuWindow();
        initPopupAddDeviceTypeWindow();
        initPopupOperateView();
        initAreaView();
        initPopupAddAreaWindow();
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        
        // The rename map and its label arrays are set up here rather than in onCreateView; both
        // edit dialogs check the map for null before sending.
        m_editDevMapLabel = new HashMap <String, String>();
        // 用于修改设备名字标签
        m_editDevArrayLabel = getResources().getStringArray(R.array.SmartDeviceEditLabel);
        // 用于修改区域名字标签
        m_editAreaArrayLabel = getResources().getStringArray(R.array.SmartDeviceEditAreaLabel);
    }

    
    @Override
    public void onResume()
    {
        // Registered on each resume so that replies from NetManageAll reach m_handler again when
        // the screen comes back.
        NetManageAll.getSingleton().registerHandler(m_handler);
        super.onResume();
    }
    
    public void setDid(String did)
    {
        m_strDid = did;
    }
    
    /**
     * The area strip is rebuilt first, because the device list filters by the area adapter's
     * current area number.
     */
    public void updateData(boolean deviceViewNoChange)
    {
        updataAreaAdapter();
        showListView(deviceViewNoChange);
    }

    /**
     * Picks the devices whose AreaNo equals the selected area's number from SmartDeviceManage's
     * device map, groups them by type, and then either feeds them to the existing adapter or
     * builds a new one.
     */
    private void updataDeviceAdapterEx(boolean deviceViewNoChange)
    {
        // No filtering is possible until updataAreaAdapter has created the area adapter.
        if (m_adapterArea == null)
        {
            return;
        }
        int s32AreaNo = m_adapterArea.getCurrentAreaNo();

        // A negative area number clears the rows instead of filtering.
        if (s32AreaNo >= 0)
        {   
            List<HashMap<String, Object>> deviceList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> mapData = SmartDeviceManage.getSingleton().getDevMap();
            // A null device map logs an error and leaves the list as it was.
            if(mapData == null){
                Log.e(TAG, "updataDeviceAdapterEx wrong");
                return;
            }
            
            Iterator iter = mapData.entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry entry = (Map.Entry)iter.next();
                String key = (String)entry.getKey();
                HashMap<String, Object> val = (HashMap<String, Object>)entry.getValue();
                // AreaNo is a tagged string parsed by XmlDevice.getS32Value; for example, devices
                // whose AreaNo parses to 3 appear only while area 3 is selected.
                if(XmlDevice.getS32Value((String)val.get("AreaNo")) == s32AreaNo){
                    deviceList.add(val);
                }
            }
            // With true and an existing adapter, only the data is swapped, which status updates
            // use; false, or a first call, rebuilds m_listData, the adapter and its callbacks.
            if (m_adapterDev != null && deviceViewNoChange)
            {
                m_adapterDev.updateData(SmartDeviceManage.getSingleton().classifyDeviceByTypeEx(deviceList));
            }
            else
            {
                m_listData = SmartDeviceManage.getSingleton().classifyDeviceByTypeEx(deviceList);
                // Row events go to m_dapterCallBackListener and switch taps go to
                // m_callbackCtrlDevListener.
                m_adapterDev = new AdapterSmartDeviceClassifyEx(getActivity(), m_listData, m_dapterCallBackListener);
                m_adapterDev.setCallbackCtrlDev(m_callbackCtrlDevListener);
                m_lvDev.setAdapter(m_adapterDev);
            }
        }
        else
        {
            if(m_adapterDev != null){
                m_adapterDev.removeAllData();
            }
        }
    }
    
    private void initPopupAddAreaWindow()
    {
        // 一个自定义的布局，作为显示的内容
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popup_add_area, (ViewGroup)null);
        m_gvAddList = (GridView)contentView.findViewById(R.id.gv_addAreaTable);
        // A transparent selector hides the default press highlight of the grid cells.
        m_gvAddList.setSelector(new ColorDrawable(0));
        
        // Labels and icons come from AreaText and AreaIconSel; dialogAddArea reads AreaText by the
        // same position, so the arrays must stay in the same order.
        AdapterIconText adapterAddList = new AdapterIconText(getActivity(), R.array.AreaText, R.array.AreaIconSel);
        m_gvAddList.setAdapter(adapterAddList);
        m_gvAddList.setOnItemClickListener(m_itemListenerAddType);
        // The popup is focusable, so it takes key and touch focus while it is shown.
        m_popupAddZone = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        m_popupAddZone.setAnimationStyle(android.R.style.Animation_InputMethod);
        // On older platform versions a PopupWindow needs a background drawable before outside
        // touches and the back key can dismiss it.
        m_popupAddZone.setBackgroundDrawable(new BitmapDrawable());
        // 高度为屏幕高度的一半
        Display dp = getActivity().getWindowManager().getDefaultDisplay();
        // For a display 1920 pixels high, the popup is 960 pixels high.
        m_popupAddZone.setHeight((int)(dp.getHeight() * 0.5));
    }
    
    private void initPopupOperateView()
    {
        // The rows are Edit, Delete and Cancel, in that order; the lv_list branch of
        // m_itemListenerAddType relies on positions 0 and 1.
        m_lvPopup = (ListView)m_popupView.getView().findViewById(R.id.lv_list);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", getString(R.string.all_edit));
        list.add(map);
        map = new HashMap<String, String>();
        map.put("name", getString(R.string.all_del));
        list.add(map);
        map = new HashMap<String, String>();
        map.put("name", getString(R.string.all_cancel));
        list.add(map);
        
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.item_simple_text, new String[] { "name" }, new int[] { R.id.tv_name });
        m_lvPopup.setAdapter(adapter);
        m_lvPopup.setOnItemClickListener(m_itemListenerAddType);
        // The mask is shown and hidden in step with the edit/delete popup.
        m_popupView.setOnStatusListener(new PopupView.onStatusListener()
        {
            
            @Override
            public void onShow()
            {
                m_viewMask.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onDismiss()
            {   
                m_viewMask.setVisibility(View.GONE);
            }
        });
    }

    private void initPopupAddDeviceTypeWindow()
    {
        // 一个自定义的布局，作为显示的内容
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popup_add_device, (ViewGroup)null);
        m_gvAddDevType = (GridView)contentView.findViewById(R.id.gv_addDeviceTable);
        m_gvAddDevType.setSelector(new ColorDrawable(0));

        // Positions in DeviceTypeText must match cases 0, 1 and 2 in m_itemListenerAddType, which
        // open the Zigbee, WiFi and RF screens.
        AdapterIconText adapter = new AdapterIconText(getActivity(), R.array.DeviceTypeText, R.array.DeviceTypeIcon);
        m_gvAddDevType.setAdapter(adapter);
        m_gvAddDevType.setOnItemClickListener(m_itemListenerAddType);//将监听添加进去
        m_popupAddDevType = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        m_popupAddDevType.setAnimationStyle(android.R.style.Animation_InputMethod);
        m_popupAddDevType.setBackgroundDrawable(new BitmapDrawable());
        Display dp = getActivity().getWindowManager().getDefaultDisplay();
    }

    private void initPopupMenuWindow()
    {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
        m_lvMenu = (ListView)contentView.findViewById(R.id.popup_edit_area_listview);
        // Rows come from ControlAreaMenu; the click switch below treats its first three entries as
        // add area, add device and remote list.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), getPopupWindowData(), R.layout.item_right_top_menu, new String[] { "text" }, new int[] { R.id.tv_name });
        m_lvMenu.setAdapter(adapter);
        m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id)
            {
                // The menu closes before any action, even when a check below only shows a toast.
                m_popupMenu.dismiss();
                switch (position)
                {
                    case 0:
                        m_popupAddZone.showAtLocation(m_btnCamera, Gravity.BOTTOM, 0, 0);
                        break;
                    case 1:
                        // The add-device popup opens only when at least one area exists; otherwise
                        // a toast asks the user to add an area.
                        if(m_adapterArea != null && m_adapterArea.getCount() > 0){
                            m_popupAddDevType.showAtLocation(m_btnCamera, Gravity.BOTTOM, 0, 0);
                        }
                        else{
                            UiUtil.showToastTips(R.string.area_add_please);
                        }
                        break;
                    case 2:
                        // The remote list screen opens only if SmartDeviceManage already holds at
                        // least one remote device.
                        if(SmartDeviceManage.getSingleton().getRemoteDeviceList() == null || SmartDeviceManage.getSingleton().getRemoteDeviceList().size() <= 0){
                            UiUtil.showToastTips(R.string.device_add_please);
                            return;
                        }
                        // 外置遥控
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MaDevIRListActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        // 获取手机的宽度，菜单宽度为屏幕宽度的三分之一
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // A screen 1080 pixels wide gives a menu 360 pixels wide.
        screenW = screenW/3;
        m_popupMenu = new PopupWindow(contentView, screenW, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_popupMenu.setFocusable(true);
        // Measuring the content and then calling update sizes the window before it is first shown.
        m_popupMenu.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        m_popupMenu.update();
        // 设置允许在外点击消失
        m_popupMenu.setOutsideTouchable(true);
        m_popupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
    }
    
    /**
     * Wraps each ControlAreaMenu string in a map under the key text, which is the key the
     * SimpleAdapter binds to tv_name.
     */
    private List<Map<String, String>> getPopupWindowData()
    {
        String[] stringData = getActivity().getResources().getStringArray(R.array.ControlAreaMenu);
        List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < stringData.length; i++)
        {
            map = new HashMap<String, String>();
            map.put("text", stringData[i]);
            listData.add(map);
        }
        return listData;
    }

    private void initAreaView()
    {
        m_gvArea.setSelector(new ColorDrawable(0));
        // A tap stores the position, moves the adapter's highlight, and rebuilds the device list
        // for the new area.
        m_gvArea.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView <?> parent, View view, int position, long id)
            {
                m_s32AreaPos = position;
                m_adapterArea.setPos(m_s32AreaPos);
                m_adapterArea.notifyDataSetChanged();
                showListView(false);
            }
        });

        // A long press toggles the edit/delete popup and records this cell as the target;
        // returning true stops the plain click from also firing.
        m_gvArea.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView <?> parent, View view, int position, long id)
            {
                if (m_popupView.isShow())
                {
                    m_popupView.dismiss();
                }
                else
                {
                    m_popupView.show();
                }
                m_s32SelectAreaIndex = position;
                m_s32SeletOperation = SELECT_OPERATE_AREA;
                return true;
            }
        });
    }

    /**
     * Prefills the name from AreaText at the chosen cell; on confirm it sends AddArea with the
     * area type set to the position plus one.
     */
    private void dialogAddArea(MaCustomDialog.Builder builder, LayoutInflater inflater, final int position)
    {
        final View view = inflater.inflate(R.layout.dialog_area, (ViewGroup)null);
        builder.setTitle(R.string.all_input);
        
        final EditText editArea = (EditText)view.findViewById(R.id.edt_areaName);
        editArea.setText(getResources().getStringArray(R.array.AreaText)[position]);
        builder.setView(view);
        builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                m_popupAddZone.dismiss();
                String name = editArea.getText().toString().trim();
                // A blank name only logs a message; the dialog and the add-area popup are already
                // closed by this point.
                if(!name.equals("")){

                    if (m_editMapLabel != null)
                    {
                        m_editMapLabel.clear();
                        // For example, position 2 becomes the value string S32,0,255|3.
                        m_editMapLabel.put("Type", "S32,0,255|" + (position + 1)); // 区域类型
                        // The length counts bytes in the default charset, not characters: Kitchen
                        // gives STR,7|Kitchen, while a two-character Chinese name is 6 bytes in
                        // UTF-8.
                        m_editMapLabel.put("Name", "STR," + name.getBytes().length + "|" + name);
                        // New areas start with video channel 0.
                        m_editMapLabel.put("VideoCh", "S32,0,255|0");
                        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AddArea", m_editMapLabel, m_addAreaLabel);
                    }
                }
                else{
                    Log.d(TAG, "Please input name");
                }
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // 取消的时候的处理方式
                dialog.dismiss();// 隐藏对话框
            }
        });
    }

    /**
     * Receives row events from the device adapter; position is an index into m_listData.
     */
    AdapterCallBackListener m_dapterCallBackListener = new AdapterCallBackListener(){
        @Override
        public void onListenerCallBack(int cmd, int position, int widget, String sn){
            if (cmd == 1) // 长按，显示编辑/删除菜单
            {
                if (m_popupView.isShow())
                {
                    m_popupView.dismiss();
                }
                else
                {
                    m_popupView.show();
                }
                // Records the device as the edit/delete target, the same way a long press on an
                // area does.
                m_s32SelectDeviceIndex = position;
                m_s32SeletOperation = SELECT_OPERATE_DEVICE;
            }
            else if (cmd == 2)
            {
                // cmd 2 sends OnOffStatus 1 and cmd 3 sends 2, both for sub-point 0 of the row's
                // device.
                int devNo = XmlDevice.getS32Value((String) m_listData.get(position).getDevMap().get("DevNo"));
                reqCtrlDev(devNo, 1, 0);
            }
           else if (cmd == 3)
           {
               int devNo = XmlDevice.getS32Value((String) m_listData.get(position).getDevMap().get("DevNo"));
               reqCtrlDev(devNo, 2, 0);
           }else if(cmd == 6){
               // Reads the number, type and subtype from the row's device map so that
               // controlSingleDevice can pick a screen.
               StructDeviceClassify stDevClassify = m_listData.get(position);
               int devNo = XmlDevice.getS32Value((String) stDevClassify.getDevMap().get("DevNo"));
               int devType = XmlDevice.getS32Value((String) stDevClassify.getDevMap().get("DevType"));
               int devSubType = XmlDevice.getS32Value((String) stDevClassify.getDevMap().get("DevSubType"));
               controlSingleDevice(devNo, devType, devSubType); // 设备控制界面
           }
           else
           {
               Log.e(TAG, "m_dapterCallBackListener callback cmd = " + cmd);
           }
        }
    };
    
    /**
     * 处理网络请求返回的结果
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        // The Handler was built with the Callback-only constructor during field initialization, so
        // it runs on the Looper of the thread that constructed the fragment.
        public boolean handleMessage(Message msg)
        {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            switch (msg.what)
            {
                // Only CMD_XML is handled; its obj must be a StructDocument whose label names the
                // request the reply belongs to.
                case MsgDefined.CMD_XML:
                    StructDocument stDocument = (StructDocument)msg.obj;
                    // A document without a label is ignored, and the wait dialog stays open.
                    if(stDocument.getLabel() == null){
                        break;
                    }
                    Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
                    // Any labelled reply closes the wait dialog that reqCtrlDev opened.
                    if(getActivity() != null){
                        ((MaMainSlideMenuActivity) getActivity()).dismissDialogWait();
                    }
                    // AreaList and AddArea replies both rebuild the area and device adapters from
                    // the cache.
                    if(stDocument.getLabel().equals("AreaList"))
                    {
                        updateData(false);
                    }
                    else if(stDocument.getLabel().equals("AddArea"))
                    { // 添加区域返回
                        updateData(false);
                    }
                    else if(stDocument.getLabel().equals("DevList"))
                    {
                        showListView(false);
                    }
                    else if(stDocument.getLabel().equals("AddDev"))
                    {
                        HashMap<String, String> mapData = XmlDevice.parseThird(stDocument.getDocument());
                        // A missing Err, or an Err other than 00, shows a failure toast, but the
                        // list is redrawn and requested again either way.
                        if(XmlDevice.getLabelResult(mapData.get("Err")) == null || !XmlDevice.getLabelResult(mapData.get("Err")).equals("00")){
                            UiUtil.showToastTips(R.string.all_ctrl_fail);
                        }
                        showListView(false);
                        reqDeviceList();
                    }
                    else if(stDocument.getLabel().equals("DelArea"))
                    { // 删除区域返回
                        // Both lists are requested; their AreaList and DevList replies come back
                        // through this handler and redraw the views.
                        reqAreaList();
                        reqDeviceList();
                    }
                    else if(stDocument.getLabel().equals("DelDev") || stDocument.getLabel().equals("EditDev"))
                    { // 删除或修改设备返回
                        HashMap<String, String> mapData = XmlDevice.parseThird(stDocument.getDocument());
                        // A successful delete or rename only requests the device list; the redraw
                        // happens when the DevList reply arrives.
                        if(XmlDevice.getLabelResult(mapData.get("Err")) != null && XmlDevice.getLabelResult(mapData.get("Err")).equals("00")){
                            reqDeviceList();
                        }
                    }
                    else if(stDocument.getLabel().equals("CtrlDev"))
                    {
                        HashMap<String, String> mapData = XmlDevice.parseThird(stDocument.getDocument());
                        // Control results update the cached status point through
                        // processCtrlOperation.
                        processCtrlOperation(mapData);
                    }
                    else if(stDocument.getLabel().equals("InCode"))
                    {
                        HashMap<String, String> mapData = XmlDevice.parseThird(stDocument.getDocument());
                        // 入码操作
                        processIncodeOperation(mapData);
                    }
                    else if(stDocument.getLabel().equals("NewDev"))
                    {
                        // NewDev replies go through the same handling as InCode.
                        HashMap<String, String> mapData = XmlDevice.parseThird(stDocument.getDocument());
                        processIncodeOperation(mapData);
                    }
                    else if(stDocument.getLabel().equals("EditArea"))
                    { // 修改区域返回
                        reqAreaList();
                    }
                    else if(stDocument.getLabel().equals("EditDev"))
                    {
                        reqDeviceList();
                    }
                    else if(stDocument.getLabel().equals("UpdateDevStatus"))
                    {
                        // Status pushes refresh in place, so the existing device adapter is kept.
                        updateData(true);
                    }
                    break;
                default:
                    Log.e(TAG, "CMD = " + msg.what);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run afterwards as well.
            return false;
        }
    });
    
    /**
     * A new adapter is built from the area list on every call; restoring m_s32AreaPos keeps the
     * chosen area selected across refreshes.
     */
    private void updataAreaAdapter()
    {
        m_adapterArea = new AdapterSmartArea(getActivity(), SmartDeviceManage.getSingleton().getAreaList());
        
        m_adapterArea.setPos(m_s32AreaPos);
        // 更新区域列表显示
        m_gvArea.setAdapter(m_adapterArea);
        setAreaWidth();
    }
    
    /**
     * The grid gets exactly one column per area so it lays out in one row instead of wrapping. If
     * dip2px yields 160 px for 80 dp, three areas give a grid 480 pixels wide with three 160-pixel
     * columns.
     */
    private void setAreaWidth()
    {
        // 根据区域的多少动态设定宽度
        int areaItem_height, areaItem_width;
        areaItem_height = LinearLayout.LayoutParams.WRAP_CONTENT;
        areaItem_width = ViewUtil.dip2px(getActivity(), AREA_ITEM_WIDTH);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(areaItem_width * m_adapterArea.getCount(), areaItem_height);
        m_gvArea.setLayoutParams(params); // 设置GridView组件的布局
        m_gvArea.setColumnWidth(areaItem_width); // 设置列的宽度
        m_gvArea.setStretchMode(GridView.NO_STRETCH); // 设置拉伸模式
        m_gvArea.setNumColumns(m_adapterArea.getCount());// 设置列数
    }
    
    /**
     * Shorthand for the three-argument form, with no description.
     */
    public void CreatDialog(int index, int position)
    {
        CreatDialog(index, position, null);
    }
    /**
     * Fills the builder for the given kind, then creates and shows the dialog; kinds the switch
     * does not list return before anything is shown.
     */
    public void CreatDialog(int index, int position, String devDescrip)
    {
        MaCustomDialog.Builder builder = new MaCustomDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        switch (index)
        {
            case DIALOG_ADD_AREA:
                dialogAddArea(builder, inflater, position);
                break;
            case DIALOG_DEL_AREA:
                // Area deletion first checks the position against the cached area list, and shows
                // nothing if it is out of range.
                if (position < SmartDeviceManage.getSingleton().getAreaList().size())
                {
                    dialogDeleteArea(builder, inflater, position);
                }
                else
                {
                    return;
                }
                break;
            case DIALOG_DEL_DEVICE:
                dialogDeleteDevice(builder, inflater, position);
                break;
            case DIALOG_EDIT_DEVICE:
                dialogEditDevice(builder, inflater, position);
                break;
            case DIALOG_EDIT_AREA:
                dialogEditArea(builder, inflater, position);
                break;
            default:
                return;
        }
        // m_dialog holds only the most recently shown dialog.
        m_dialog = builder.create();
        m_dialog.show();
    }
    
    /**
     * Shows the row's device name; on confirm it sends DelDev with only the device number, and the
     * handler requests the device list again if Err is 00.
     */
    private void dialogDeleteDevice(MaCustomDialog.Builder builder, LayoutInflater inflater, final int position)
    {
        builder.setTitle(R.string.all_tips);
        
        StructDeviceClassify stDevClassify = m_listData.get(position);
        // The number is read when the dialog is built, so a later list rebuild does not change
        // which device is deleted.
        final int devNo = XmlDevice.getS32Value((String) stDevClassify.getDevMap().get("DevNo"));
        String name = XmlDevice.getStrResult((String) stDevClassify.getDevMap().get("Name"));
        builder.setMessage(getString(R.string.device_del) + " "+ name);
        
        // The positive slot carries the cancel label and the negative slot the confirm action, the
        // same layout dialogDeleteArea uses.
        builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // 点击取消的时候的处理方式
                dialog.cancel();// 隐藏对话框
            }
        });
        builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // 点击确认的时候的处理方式
                dialog.cancel();// 隐藏对话框
                    if (m_editMapLabel != null)
                    {
                        m_editMapLabel.clear();
                        m_editMapLabel.put("DevNo", XmlDevice.setS32XmlValue(devNo));
                        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DelDev", m_editMapLabel, new String[]{ "DevNo"});
                    }
            }
        });
    }
    private void dialogEditDevice(MaCustomDialog.Builder builder, LayoutInflater inflater, final int position)
    {
        // No dialog content is built when the current area holds no devices.
        if (SmartDeviceManage.getSingleton().getDeviceList(m_adapterArea.getCurrentAreaNo()).size() <= 0){
            return;
        }
        final View view = inflater.inflate(R.layout.dialog_area, (ViewGroup)null);
        builder.setTitle(R.string.all_edit);
        
        final EditText editDevice = (EditText)view.findViewById(R.id.edt_areaName);
        TextView tvName = ((TextView)view.findViewById(R.id.tv_name));
        // 设备的名称
        tvName.setText(getString(R.string.device_name));
        
        // Prefills the current name; on confirm it sends EditDev with the number, the new name and
        // the current area, so every rename also restates the area.
        StructDeviceClassify stDevClassify = m_listData.get(position);
        String name = XmlDevice.getStrResult((String) stDevClassify.getDevMap().get("Name"));
        final int devNo = XmlDevice.getS32Value((String) stDevClassify.getDevMap().get("DevNo"));
        editDevice.setText(name);
        builder.setTitle(R.string.all_edit);
        builder.setView(view);
        builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                String userName = editDevice.getText().toString().trim();
                if (m_editDevMapLabel != null)
                {
                    m_editDevMapLabel.clear();
                    m_editDevMapLabel.put("DevNo", XmlDevice.setS32XmlValue(devNo));
                    m_editDevMapLabel.put("Name", XmlDevice.setStrXmlValue(userName));
                    m_editDevMapLabel.put("AreaNo", XmlDevice.setS32XmlValue(m_adapterArea.getCurrentAreaNo()));
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "EditDev", m_editDevMapLabel, m_editDevArrayLabel);
                }
                // Both buttons hide the soft keyboard opened for the name field before closing the
                // dialog.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editDevice.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.cancel();// 隐藏对话框
            }
        });
        builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // 点击取消的时候的处理方式
                dialog.cancel();// 隐藏对话框
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editDevice.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }
    
    /**
     * Prefills the area's stored name; on confirm it sends EditArea with the new name, restating
     * the number, type and video channel from the cache.
     */
    private void dialogEditArea(MaCustomDialog.Builder builder, LayoutInflater inflater, final int position)
    {
        final View view = inflater.inflate(R.layout.dialog_area, null);
        builder.setTitle(R.string.all_edit);
        final EditText editArea = (EditText) view.findViewById(R.id.edt_areaName);
        editArea.setText(((StructArea) SmartDeviceManage.getSingleton().getAreaList().get(position)).getName());
        builder.setView(view);
        builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                String name = editArea.getText().toString().trim();
                if (m_editDevMapLabel != null)
                {
                    m_editDevMapLabel.clear();
                    // These values use the S32,0,0| prefix, unlike AddArea; for example, area
                    // number 4 becomes S32,0,0|4.
                    m_editDevMapLabel.put("AreaNo", "S32,0,0|" + ((StructArea) SmartDeviceManage.getSingleton().getAreaList().get(position)).getAreaNo());
                    m_editDevMapLabel.put("Type", "S32,0,0|" + ((StructArea) SmartDeviceManage.getSingleton().getAreaList().get(position)).getType()); 
                    // trim never returns null, so the length is always the byte count of the
                    // trimmed name.
                    m_editDevMapLabel.put("Name", "STR," + (name != null ? name.getBytes().length : 0) + "|"+ name);
                    m_editDevMapLabel.put("VideoCh", "S32,0,0|" + ((StructArea) SmartDeviceManage.getSingleton().getAreaList().get(position)).getVideoCh());
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "EditArea", m_editDevMapLabel, m_editAreaArrayLabel);
                }
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editArea.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.cancel();// 隐藏对话框
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // 取消的时候的处理方式
                dialog.dismiss();// 隐藏对话框
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editArea.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }
    
    /**
     * The message names the area; on confirm the position is checked again against the cached
     * list, which a reply may have changed while the dialog was open, before DelArea is sent.
     */
    private void dialogDeleteArea(MaCustomDialog.Builder builder, LayoutInflater inflater, final int position)
    {
        builder.setTitle(R.string.all_tips);
        
        builder.setMessage(getString(R.string.area_delete)+" "+((StructArea) SmartDeviceManage.getSingleton().getAreaList().get(position)).getName());
        
        builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // 点击取消的时候的处理方式
                dialog.cancel();// 隐藏对话框
            }
        });
        builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener()
        {
            
            public void onClick(DialogInterface dialog, int which)
            {
                // 点击确认的时候的处理方式
                dialog.cancel();// 隐藏对话框
                if (position < SmartDeviceManage.getSingleton().getAreaList().size())
                {
                    if (m_editMapLabel != null)
                    {
                        m_editMapLabel.clear();
                        // The area number goes out with the S32,0,65535| prefix.
                        m_editMapLabel.put("AreaNo", "S32,0,65535|" + ((StructArea) SmartDeviceManage.getSingleton().getAreaList().get(position)).getAreaNo());
                        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DelArea", m_editMapLabel, new String[]{"AreaNo"});
                    }
                }
            }
        });
    }
    
    /**
     * Builds a set that slides from one parent height above into place while fading in over 400
     * ms, then refreshes the device adapter.
     */
    private void showListView(boolean deviceViewNoChange)
    {
        AnimationSet m_animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(m_s32Ttp, 0.0f, m_s32Ttp, 0.0f, m_s32Ttp, -1f, m_s32Ttp, 0.0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        m_animationSet.addAnimation(translateAnimation);
        m_animationSet.addAnimation(alphaAnimation);
        m_animationSet.setDuration(400);
        updataDeviceAdapterEx(deviceViewNoChange);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Zigbee and WiFi searches reload the full device list through the host; request
        // code 2 from the RF screen reaches default, which does nothing.
        switch (requestCode)
        {
            case ACTIVITY_ADD_ZIGBEE_DEV:
            case ACTIVITY_SEARCH_WIFI_DEV:
                if(getActivity() != null){
                    ((MaMainSlideMenuActivity) getActivity()).reqAllDevList();
                }
            default:
                break;
        }
    }

    /**
     * Sends one CtrlDev request for a device sub-point and opens the host's wait dialog; the reply
     * makes m_handler close that dialog and apply the result through processCtrlOperation.
     */
    public void reqCtrlDev(int devNo, int operType, int index)
    {
        if (m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            m_editMapLabel.put("Index", XmlDevice.setS32XmlValue(index));  // 子设备编号
            m_editMapLabel.put("DevNo", XmlDevice.setS32XmlValue(devNo));  // 设备编号
            m_editMapLabel.put("OnOffStatus", XmlDevice.setS32XmlValue(operType));  // 开启或者关闭状态
            
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "CtrlDev", m_editMapLabel, m_ctrlSendLabel);
            if(getActivity() != null){
                ((MaMainSlideMenuActivity) getActivity()).showDialogWait();
            }
        }
    }

    /**
     * The reply arrives labelled AreaList and triggers updateData(false).
     */
    public void reqAreaList()
    {
        if (m_editMapLabel != null){
            m_editMapLabel.clear();
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AreaList", m_editMapLabel, new String[]{"ListN"});
        }
    }

    /**
     * The reply arrives labelled DevList and triggers showListView(false).
     */
    public void reqDeviceList()
    {
        if (m_editMapLabel != null){
            m_editMapLabel.clear();
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevList", m_editMapLabel, new String[]{"ListN"});
        }
    }

    /**
     * 处理入码或新设备返回的数据
     *
     * @param map 返回的节点数据
     */
    private void processIncodeOperation(HashMap<String, String> map)
    {   
        // The wait dialog closes on every call, even when the reply is rejected below.
        if(getActivity() != null){
            ((MaMainSlideMenuActivity) getActivity()).dismissDialogWait();
        }
        // A reply without a readable WlType is ignored.
        if (XmlDevice.getLabelResult(map.get("WlType")) == null){
            return;
        }
        // -1 marks a missing DevType; a DevType that is present but not numeric ends processing.
        int s32Type = -1;
        if(map.containsKey("DevType")){
            try {
                s32Type = Integer.parseInt(XmlDevice.getLabelResult(map.get("DevType")));
            }
            catch (NumberFormatException e) {
                return;
            }
        }
        String strDescrip = map.get("DevType");
        // WlId is stored whenever it is present, but the dialog step also needs a parsed type.
        if(map.containsKey("WlId") && XmlDevice.getLabelResult(map.get("WlId")) != null){
            m_strWlId = XmlDevice.getLabelResult(map.get("WlId"));
            if(s32Type != -1){
                CreatDialog(DIALOG_ADD_DEVICE, s32Type, strDescrip);
            }
        }
    }


    /**
     * 解析设备控制结果，并更新对应设备的状态
     * 
     * @param map 返回的节点数据
     */
    private void processCtrlOperation(HashMap<String, String> map)
    {
        // Err must read 00; otherwise a failure toast ends processing.
        if(XmlDevice.getLabelResult(map.get("Err")) == null || !XmlDevice.getLabelResult(map.get("Err")).equals("00")){
            UiUtil.showToastTips(R.string.all_ctrl_fail);
            return;
        }
        int s32DevNo = -1;
        int s32SnIndex = -1;
        int s32Ctrl = -1; // 设备处理执行结果
        
        // A reply missing any of DevNo, Index or Ctrl is ignored without a toast.
        if(map.containsKey("DevNo") && map.containsKey("Index") && map.containsKey("Ctrl"))
        {
            try {
                s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(map.get("DevNo")));
                s32SnIndex = Integer.parseInt(XmlDevice.getLabelResult(map.get("Index")));
                s32Ctrl = Integer.parseInt(XmlDevice.getLabelResult(map.get("Ctrl")));
            }
            catch (NumberFormatException e) {
                UiUtil.showToastTips(R.string.all_ctrl_fail);
                return;
            }
            // Example: DevNo 5, Index 1, Ctrl 2 while point 1 holds 1 sets the point to 2 and
            // redraws; if it already held 2, only the success toast shows.
            StructDevice stDevice =  SmartDeviceManage.getSingleton().getDeviceByNo(s32DevNo);
            // Unknown devices and indexes outside the action list end processing without any
            // toast.
            if(stDevice == null || s32SnIndex < 0 || s32SnIndex >= stDevice.getDevStatus().getActionList().size()){
                return;
            }
            // Index即为Sn节点中的某一个点
            if(((StructDeviceAction.DeviceAction) stDevice.getDevStatus().getActionList().get(s32SnIndex)).getIntStatus() != s32Ctrl)
            {
                // 如果设备值发生改变
                ((StructDeviceAction.DeviceAction) stDevice.getDevStatus().getActionList().get(s32SnIndex)).setIntStatus(s32Ctrl);
                updateData(true);
            }
            UiUtil.showToastTips(R.string.all_ctrl_success);
        }
    }
    
    /**
     * 控制单个设备，根据设备类型打开对应的控制界面
     */
    private void controlSingleDevice(int devno, int devType, int devSubType)
    {
        // Picks a control activity by device type and passes the device number, plus a snapshot of
        // its status points for some types. The activity starts with a slide transition.
        Intent intent = new Intent();
        String title = "";
        // Types beyond the DeviceText array keep an empty title.
        if(devType < m_strDeviceTypeName.length){
            title = m_strDeviceTypeName[devType];
        }
        boolean startActivity = true;
        // Cases 0, 7 and 9 dereference this result directly, so those types require the device to
        // be present in SmartDeviceManage's cache.
        StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(devno);
        switch (devType)
        {
            case 19:
                intent.setClass(getActivity(), MaDevLedActivity.class);
                intent.putExtra("DEVICE_NUMBER", devno);
                break;
            case 8:
                intent.setClass(getActivity(), MaDevCurtainActivity.class);
                intent.putExtra("DEVICE_NUMBER", devno);
                intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(stDevice));
                break;
            case 12:
                intent.setClass(getActivity(), MaDevDoorActivity.class);
                intent.putExtra("DEVICE_NUMBER", devno);
                break;
            case 0:
            // Types 0 and 7 open the three-switch screen only when the device has exactly three
            // status points; with any other count, nothing starts.
            case 7:
                if(stDevice.getDevStatus() != null && stDevice.getDevStatus().getActionList() != null && stDevice.getDevStatus().getActionList().size() == 3) // 有三个状态点
                {
                    intent.setClass(getActivity(), MaDevThreeSwitchActivity.class);
                    intent.putExtra("DEVICE_NUMBER", devno); // 设备编号
                    intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(stDevice));
                }
                else
                {
                    startActivity = false;
                }
                break;
                
            case 255:
                intent.setClass(getActivity(), MaDevRmAirConditioningAcitvity.class);
                intent.putExtra("DEVICE_NUMBER", devno); // 设备编号
                break;
            case 24:
                intent.setClass(getActivity(), MaDevRemoteTvActivity.class);
                intent.putExtra("DEVICE_NUMBER", devno); // 设备编号
                // Type 24 passes the device number both as DEVICE_NUMBER and as IR_NUMBER.
                intent.putExtra("IR_NUMBER", devno); // 设备编号
                break;
            case 3:
                intent.setClass(getActivity(), MaDevGasActivity.class);
                intent.putExtra("DEVICE_NUMBER", devno); // 设备编号
                break;
            case 21:
                intent.setClass(getActivity(), MaDevColorTempLedActivity.class);
                intent.putExtra("DEVICE_NUMBER", devno);
                break;
            case 9:
                // Type 9 needs at least one status point before its screen opens.
                if(stDevice.getDevStatus() != null && stDevice.getDevStatus().getActionList() != null && stDevice.getDevStatus().getActionList().size() > 0) // 有状态点
                {
                    intent.setClass(getActivity(), MaDevTempActivity.class);
                    intent.putExtra("DEVICE_NUMBER", devno); // 设备编号
                    intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(stDevice));
                }
                else{
                    startActivity = false;
                }
                break;
            case 6:
                intent.setClass(getActivity(), MaDevWirelessAlarmActivity.class);
                intent.putExtra("DEVICE_NUMBER", devno); // 设备编号
                break;
            default:
                startActivity = false;
                break;
        }
        // TITLE is set for every type, but the intent starts only when a case chose a target
        // activity.
        intent.putExtra("TITLE", title);
        if(startActivity){
            startActivity(intent);
            // overridePendingTransition must follow startActivity to apply to this transition.
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }
    
    /**
     * Copies each status point's integer status into an array in list order; for example, points
     * holding 1, 2, 1 give [1, 2, 1]. Returns null if the device, its status or its action list is
     * missing.
     */
    private int[] processToArrayStatus(StructDevice device){
        if(device != null && device.getDevStatus() != null && device.getDevStatus().getActionList() != null){
            int size = device.getDevStatus().getActionList().size();
            int[] value = new int[size];
            for(int i = 0; i < size; i++){
                value[i] = ((StructDeviceAction.DeviceAction) device.getDevStatus().getActionList().get(i)).getIntStatus();
            }
            return value;
        }
        return null;
    }
    
    /**
     * 设备开关控制回调，根据当前的开关状态发送相反的控制命令
     */
    CallbackCtrlDev m_callbackCtrlDevListener = new CallbackCtrlDev(){
        
        @Override
        public void onCtrlDev(int devNo, int index, int subIndex, int value)
        {
            // The device map is keyed by the device number in decimal, so devNo 12 is found under
            // "12"; its Sn list holds one map per sub-point.
            HashMap<String, Object> map = (HashMap<String, Object>) SmartDeviceManage.getSingleton().getDevMap()
            .get(String.format("%d", devNo));
            int s32OnOffStatus = XmlDevice.getS32Value(((HashMap<String, String>)((List<HashMap<String, String>>)map.get("Sn")).get(index)).get("OnOffStatus"));
            // Only value 7 toggles the switch. A current OnOffStatus of 2 sends 1, any other
            // status sends 2, and the request targets the same sub-point index; other values do
            // nothing.
            if(value == 7){
                if (s32OnOffStatus == 2)
                {
                    reqCtrlDev(devNo, 1, index);
                }
                else
                {
                    reqCtrlDev(devNo, 2, index);
                }
            }
        }
    };
}
