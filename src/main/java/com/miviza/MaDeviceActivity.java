/*
 * Shows the account's P2P devices in a list with a parallax header and routes each row action to
 * the matching screen or to the arm-control dialog. onCreate builds the list with AdapterP2pDevice
 * and registers m_handler with the NetManageAll singleton. It also builds the add-device popup,
 * and for non-"admin" accounts it sends a sync request when MaApplication says one is needed. Row
 * taps arrive through m_adapterCallBackListener as a command index plus DID; the device is looked
 * up and its run flag checked before anything opens. The arm dialog stores the DID in
 * m_strOperateDid, which setDevStatus reads later. Server replies come back to m_handler as
 * CMD_XML messages, which refresh the list or report a deletion.
 */
package com.miviza;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.adapter.AdapterCallBackListener;
import com.database.MsgDefined;
import com.google.FcmPush;
import com.miviza.adapter.AdapterP2pDevice;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.MaDeviceConfigActivity;
import com.belmemex.MaLogAlarmActivity;
import com.belmemex.MaMipcaCaptureActivity;
import com.belmemex.R;
import com.tech.custom.circlelayout.CircleMenuLayout;
import com.tech.other.UuidFactory;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.view.DampListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity holding the device list, its popup menu and the arm dialog, and sending arm, disarm and
 * sync requests through NetManageAll.
 */
public class MaDeviceActivity extends MaBaseActivity
{
    /**
     * Holds this activity itself; it is used as the Context for intents, the popup adapter and the
     * alarm-log launch.
     */
    private Context m_strContext;
    private DampListView m_lvDevice;
    private ListView m_lvMenu;
    private PopupWindow m_popupEdit;
    /**
     * DID picked when the arm dialog was opened from a row. Both setDevStatus and the dialog's
     * center click read it, and it keeps its value after the dialog closes.
     */
    private String m_strOperateDid;
    private AdapterP2pDevice m_adapterP2pDevice;
    /**
     * The current arm-control dialog, replaced on each armCtrlDialog call; m_onClickListener
     * dismisses it if it is showing before handling any click.
     */
    private Dialog m_winDialog;
    /**
     * Request parameter map reused by setDevStatus, which clears it on every call so only the
     * DevStatus entry goes out.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        m_strContext = this;
        m_bIsNeedTrouble = true;
        
        setContentView(R.layout.activity_ma_devices);
        
        // The header is inflated on its own so its image view can be handed to DampListView as the
        // parallax image. It is added before setAdapter, which older ListView versions require for
        // header views.
        View header = View.inflate(this, R.layout.layout_listview_header, null);
        ImageView ivImage = (ImageView) header.findViewById(R.id.iv_image);
        m_lvDevice = (DampListView) findViewById(R.id.lv_device);
        m_lvDevice.setZoomRatio(5);
        m_lvDevice.setParallaxImageView(ivImage);
        m_lvDevice.addHeaderView(header);
        
        // The adapter gets the callback listener so each row button can report back with a command
        // index and the row's DID.
        m_adapterP2pDevice = new AdapterP2pDevice(this);
        m_adapterP2pDevice.setAdapterCallBackListener(m_adapterCallBackListener);
        m_lvDevice.setAdapter(m_adapterP2pDevice);
        
        ViewUtil.setViewListenerEx(this, R.id.btn_menu, m_onClickListener);
        // Registering makes NetManageAll deliver replies to m_handler. onResume registers it again
        // because other screens pass their own handler or null, as MaDeviceInfoActivity's back
        // button does.
        NetManageAll.getSingleton().registerHandler(m_handler);
        initPopupMenuWindow();
        // Sync runs only when MaApplication flags it and the account is not "admin"; reqSync sends
        // account, push mode and push identifier to the server.
        if (MaApplication.isNeedSync()
            && (!MaApplication.getLoginAccount().equals("admin")))
        {
            reqSync();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        LogUtil.d("onResume()");
        
        NetManageAll.getSingleton().registerHandler(m_handler);
        // Redraws rows on return, since device states may have changed while another screen was on
        // top.
        m_adapterP2pDevice.notifyDataSetChanged();
        
        // The "admin" account skips push service setup; every other account sets it up with the
        // stored push address and port on each resume.
        if (!(MaApplication.getLoginAccount().equals("admin")))
        {
            MaApplication.setupPushService(MaApplication.getPushAddress(), MaApplication.getPushPort());
        }
    }
    
    /**
     * Builds the popup with one row per label from getPopupWindowData. Row clicks dismiss the
     * popup first and then act on the row position.
     */
    private void initPopupMenuWindow()
    {
        View popView = getLayoutInflater().inflate(R.layout.popup_edit_menu,
                                             null);
        m_lvMenu = (ListView) popView.findViewById(R.id.popup_edit_area_listview);
        SimpleAdapter adapter = new SimpleAdapter(m_strContext,
                                                  getPopupWindowData(),
                                                  R.layout.item_right_top_menu,
                                                  new String[] { "text" },
                                                  new int[] { R.id.tv_name });
        m_lvMenu.setAdapter(adapter);
        m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                if (m_popupEdit != null)
                {
                    m_popupEdit.dismiss();
                }
                switch (position)
                {
                    case 0:
                        
                        break;
                    // Positions follow the label order in getPopupWindowData, so position 1 is the
                    // QR code entry, which opens the capture screen with an "addDevice" extra.
                    case 1:
                        Intent intentPic = new Intent(MaDeviceActivity.this,
                                                      MaMipcaCaptureActivity.class);
                        intentPic.putExtra("addDevice", "addDevice");
                        startActivity(intentPic);
                        break;
                    default:
                        break;
                }
            }
        });
        // The popup width is one third of the screen width in pixels; for example, a 1080 px wide
        // display gives a 360 px wide popup with content-sized height.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels / 3;// 屏幕宽度的三分之一
        m_popupEdit = new PopupWindow(popView, width,
                                      ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside touchable and with a background drawable, the popup closes on a touch
        // outside it; older Android versions need the background for that dismissal.
        m_popupEdit.setFocusable(true);
        // 求高
        m_popupEdit.getContentView().measure(0, 0);
        
        m_popupEdit.update();
        m_popupEdit.setOutsideTouchable(true);
        m_popupEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
    }
    
    /**
     * Returns one map per label under the key "text", which is the key the SimpleAdapter maps onto
     * R.id.tv_name; the label order sets the row positions handled in onItemClick.
     */
    private List<Map<String, String>> getPopupWindowData()
    {
        // 用来表现数据的
        String[] str = new String[] {
                                     getString(R.string.title_shoudong),
                                     getString(R.string.title_qrcode),
                                     };
        List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < str.length; i++)
        {
            map = new HashMap<String, String>();
            map.put("text", str[i]);
            listData.add(map);
        }
        return listData;
    }
    
    @Override
    protected void onDestroy()
    {
        LogUtil.d("onDestory()");
        super.onDestroy();
    }
    
    /**
     * Returns false for every key without calling super, so Activity's default key-down handling
     * does not run on this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Handles row actions from AdapterP2pDevice. cmdIndex 0 opens video, 1 opens arm control, 2
     * opens device config and 3 opens settings. An unknown DID returns silently. Run flag 1 or 2
     * shows the offline toast; 0 or any value above 2 lets actions 0 to 2 proceed.
     */
    public AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener()
                                                             {
                                                                 
                                                                 @Override
                                                                 public void onListenerCallBack(int cmdIndex,
                                                                                                int position,
                                                                                                int subPos,
                                                                                                String strDid)
                                                                 {
                                                                     StructP2pDevInfo structP2pDevInfo = NetManageAll.getSingleton()
                                                                                                                     .getP2pDevInfo(strDid);
                                                                     if (structP2pDevInfo == null)
                                                                     {
                                                                         return;
                                                                     }
                                                                     
                                                                     int runFlag = structP2pDevInfo.getRunFlag();
                                                                     Intent intent = new Intent();
                                                                     switch (cmdIndex)
                                                                     {
                                                                         case 0:
                                                                             LogUtil.d("AdapterP2pDevice.CMD_VIDEO");
                                                                             // Device type 4 opens the fisheye viewer and every
                                                                             // other type opens the multi-device video screen.
                                                                             // Either screen opens only when the device reports
                                                                             // more than zero video channels; with zero channels
                                                                             // the tap does nothing and shows no toast.
                                                                             if (structP2pDevInfo.getDevType() == 4)
                                                                             {
                                                                                 if ((runFlag == 0)
                                                                                     || (runFlag > 2))
                                                                                 {
                                                                                     if (structP2pDevInfo.getVideoCh() > 0)
                                                                                     {
                                                                                         intent.setClass(m_strContext,
                                                                                                         MaFishEyeExActivity.class);
                                                                                         intent.putExtra("IT_DID",
                                                                                                         strDid);
                                                                                         startActivity(intent);
                                                                                     }
                                                                                 }
                                                                                 else
                                                                                 {
                                                                                     UiUtil.showToastTips(R.string.all_offline);
                                                                                 }
                                                                             }
                                                                             else
                                                                             {
                                                                                 if ((runFlag == 0)
                                                                                     || (runFlag > 2))
                                                                                 {
                                                                                     if (structP2pDevInfo.getVideoCh() > 0)
                                                                                     {
                                                                                         intent.setClass(m_strContext,
                                                                                                         MaVideoManageMultiDevActivity.class);
                                                                                         intent.putExtra("IT_DID",
                                                                                                         strDid);
                                                                                         startActivity(intent);
                                                                                     }
                                                                                     
                                                                                 }
                                                                                 else
                                                                                 {
                                                                                     UiUtil.showToastTips(R.string.all_offline);
                                                                                 }
                                                                             }
                                                                             
                                                                             break;
                                                                         case 1:
                                                                             LogUtil.d("AdapterP2pDevice.CMD_ARM");
                                                                             if ((runFlag == 0)
                                                                                 || (runFlag > 2))
                                                                             {
                                                                                 // The DID is stored before the dialog opens because
                                                                                 // the dialog callbacks only receive a menu position,
                                                                                 // not the DID.
                                                                                 m_strOperateDid = strDid;
                                                                                 armCtrlDialog();
                                                                             }
                                                                             else
                                                                             {
                                                                                 UiUtil.showToastTips(R.string.all_offline);
                                                                             }
                                                                             break;
                                                                         case 2:
                                                                             LogUtil.d("AdapterP2pDevice.CMD_SMART_CTRL");
                                                                             if ((runFlag == 0)
                                                                                 || (runFlag > 2))
                                                                             {
                                                                                 intent.setClass(m_strContext,
                                                                                                 MaDeviceConfigActivity.class);
                                                                                 intent.putExtra("IT_DID",
                                                                                                 strDid);
                                                                                 startActivity(intent);
                                                                             }
                                                                             else
                                                                             {
                                                                                 UiUtil.showToastTips(R.string.all_offline);
                                                                             }
                                                                             break;
                                                                         case 3:
                                                                             // Settings opens without the run-flag check, so it
                                                                             // is reachable for offline devices too.
                                                                             LogUtil.d("AdapterP2pDevice.CMD_SETTINGS");
                                                                             intent.setClass(m_strContext,
                                                                                             MaSingleSettingActivity.class);
                                                                             intent.putExtra("IT_DID",
                                                                                             strDid);
                                                                             startActivity(intent);
                                                                             break;
                                                                         default:
                                                                             break;
                                                                     }
                                                                 }
                                                             };
    /**
     * Any click on a view using this listener first closes a showing arm dialog. Only btn_menu has
     * an action, opening the device search screen.
     */
    public final View.OnClickListener m_onClickListener = new View.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(View view)
                                                            {
                                                                if ((m_winDialog != null)
                                                                    && m_winDialog.isShowing())
                                                                {
                                                                    m_winDialog.dismiss();
                                                                }
                                                                
                                                                switch (view.getId())
                                                                {
                                                                    case R.id.btn_menu:
                                                                        Intent intent1 = new Intent(MaDeviceActivity.this,
                                                                                                    MaSearchDeviceActivity.class);
                                                                        // Started with request code 0; onActivityResult only
                                                                        // calls super, so the result is not read.
                                                                        startActivityForResult(intent1,
                                                                                               0);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                        };
    
    /**
     * Receives network replies on the main thread and ignores them once the activity is marked
     * finished. For CMD_XML, the labels Login, GetDevList, SetAlarmStatus and CurrentStatus only
     * trigger a list redraw.
     */
    Handler m_handler = new Handler()
                              {
                                  @Override
                                  public void handleMessage(Message message)
                                  {
                                      super.handleMessage(message);
                                      if (m_bIsActivityFinished)
                                      {
                                          return;
                                      }
                                      
                                      switch (message.what)
                                      {
                                          case MsgDefined.CMD_XML:
                                          {
                                              StructDocument document = (StructDocument) message.obj;
                                              // A reply without a label cannot be matched to any
                                              // request, so it is dropped.
                                              if (document.getLabel() == null)
                                              {
                                                  return;
                                              }
                                              if (document.getLabel().equals("Login"))
                                              {
                                                  m_adapterP2pDevice.notifyDataSetChanged();
                                              }
                                              else if (document.getLabel().equals("GetDevList"))
                                              {
                                                  m_adapterP2pDevice.notifyDataSetChanged();
                                              }
                                              else if (document.getLabel().equals("SetAlarmStatus"))
                                              {
                                                  m_adapterP2pDevice.notifyDataSetChanged();
                                              }
                                              else if (document.getLabel().equals("CurrentStatus"))
                                              {
                                                  m_adapterP2pDevice.notifyDataSetChanged();
                                              }
                                              else if (document.getLabel().equals("ListDel"))
                                              {
                                                  // Parses the third-level nodes of a deletion reply.
                                                  // An Err result of "00" shows the deleted DID
                                                  // followed by the success text; any other result
                                                  // shows nothing.
                                                  HashMap<String, String> mapResult = XmlDevice.parseThird(document.getDocument());
                                                  // The null check comes first because getLabelResult
                                                  // can return null, and calling equals on it would
                                                  // throw.
                                                  if ((XmlDevice.getLabelResult(mapResult.get("Err")) != null)
                                                      && XmlDevice.getLabelResult(mapResult.get("Err"))
                                                                   .equals("00"))
                                                  {
                                                      UiUtil.showToastTips(XmlDevice.getStrResult(mapResult,
                                                                                                  "Did")
                                                                           + " "
                                                                           + getString(R.string.all_delete_success));
                                                  }
                                              }
                                          }
                                          break;
                                      }
                                  }
                              };
    
    /**
     * 布防撤防有关的弹窗
     */
    private void armCtrlDialog()
    {
        // Texts and icons are parallel arrays: entry i of each forms menu item i, and itemClick
        // receives that same index as pos.
        String mItemsText[] = {
                               getString(R.string.all_system_disarm),
                               getString(R.string.all_clear_arm),
                               getString(R.string.all_system_stay),
                               getString(R.string.all_system_arm)
        };
        
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View setLayout = mInflater.inflate(R.layout.dialog_arm_ctrl_radial, null);
        // 使用环状菜单实现
        CircleMenuLayout mCircleMenuLayout = (CircleMenuLayout) setLayout.findViewById(R.id.id_menulayout);
        int mItemsImg[] = {
                           R.drawable.arm_ctrl_disarm,
                           R.drawable.arm_ctrl_clear,
                           R.drawable.arm_ctrl_stay,
                           R.drawable.arm_ctrl_out
        };
        mCircleMenuLayout.setMenuItemIconsAndTexts(mItemsImg, mItemsText);
        mCircleMenuLayout.setIsCanFling(false);
        mCircleMenuLayout.setPadding(5);
        mCircleMenuLayout.setPaddingMode(0);
        // Menu positions map to status codes as follows: disarm 0 sends 1, clear 1 sends 3, stay 2
        // sends 2 and arm 3 sends 0. setDevStatus takes the code, not the position.
        mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener()
        {
            @Override
            public void itemClick(View view, int pos)
            {
                m_winDialog.dismiss();
                switch (pos)
                {
                    case 0:
                        // 撤防
                        setDevStatus(1);
                        break;
                    case 1:
                        // 消警
                        setDevStatus(3);
                        
                        break;
                    case 2:// stay 布防
                        setDevStatus(2);
                        break;
                    case 3:// 全防
                        setDevStatus(0);
                        break;
                    default:
                        break;
                    
                }
            }
            
            @Override
            public void itemCenterClick(View view)
            {
                m_winDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(m_strContext, MaLogAlarmActivity.class);
                intent.putExtra("IT_DID", m_strOperateDid);
                startActivity(intent);
                
            }
        });
        // A new dialog is built on every call and replaces the previous reference, so m_winDialog
        // always points at the latest one.
        m_winDialog = new Dialog(this, R.style.DialogBase);
        m_winDialog.setContentView(setLayout);
        m_winDialog.show();
    }
    
    /**
     * Turns a status code into the DevStatus value "TYP,<name>|<code>"; for example, code 2
     * becomes "TYP,STAY|2". For a code outside 0 to 3 the map stays empty after clear, and the
     * request still goes out listing DevStatus.
     */
    private void setDevStatus(int subPos)
    {
        if (m_editMapLabel == null)
        {
            return;
        }
        m_editMapLabel.clear();
        
        if (subPos == 0)
        {
            m_editMapLabel.put("DevStatus",
                               "TYP,ARM|" + String.valueOf(subPos));
        }
        else if (subPos == 1)
        {
            m_editMapLabel.put("DevStatus",
                               "TYP,DISARM|" + String.valueOf(subPos));
        }
        else if (subPos == 2)
        {
            m_editMapLabel.put("DevStatus",
                               "TYP,STAY|" + String.valueOf(subPos));
        }
        else if (subPos == 3)
        {
            m_editMapLabel.put("DevStatus",
                               "TYP,CLEAR|" + String.valueOf(subPos));
        }
        // Sends a Client/SetAlarmStatus request for the stored DID. The reply carries the
        // SetAlarmStatus label, which m_handler answers with a list redraw.
        NetManageAll.getSingleton()
                    .ReqSimpleSet(m_handler, m_strOperateDid, "Client",
                                  "SetAlarmStatus", m_editMapLabel,
                                  new String[] { "DevStatus" });
    }
    
    /**
     * Builds and sends the Reg/Sync request carrying Account, Psw, Type "android", the push mode
     * as Pem, a Uuid and PushEn. The push mode stored in MaApplication picks where the Uuid comes
     * from.
     */
    private void reqSync()
    {
        byte[] data = null;
        HashMap<String, String> regMap = new HashMap<String, String>();
        regMap.put("Account",
                   XmlDevice.setStrXmlValue(MaApplication.getLoginAccount()));
        regMap.put("Psw", XmlDevice.setPwdXmlValue(MaApplication.getLoginPsw()));
        regMap.put("Type", XmlDevice.setStrXmlValue("android"));
        
        // Mode 12 takes its token from FcmPush; a non-empty token is saved and sent with Pem "12".
        // An empty token falls back to the UuidFactory device id with Pem "0". It also resets the
        // push mode to 0, so later syncs take the final branch.
        if (MaApplication.getPushMode() == 12)
        {
            String strUuid = FcmPush.getToken();
            if ((strUuid != null) && (strUuid.length() > 0))
            {
                MaApplication.saveUuid(strUuid);
                regMap.put("Pem", XmlDevice.setStrXmlValue("12"));
                regMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.savePem("12");
                LogUtil.i("User fcm push");
            }
            else
            {
                Log.i("MaMultiLoginActivity", "Fcm push strUuid == null");
                UuidFactory uuid = new UuidFactory(MaApplication.getContext());
                strUuid = uuid.getDeviceUuid();
                MaApplication.saveUuid(strUuid);
                regMap.put("Pem", XmlDevice.setStrXmlValue("0"));
                regMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.setPushMode(0);
                MaApplication.savePem("0");
                LogUtil.i("User meian push, not uuid fcm");
            }
        }
        else if (MaApplication.getPushMode() == 1)
        {
            
            // Modes 1, 2 and 5 reuse the identifier already stored in MaApplication instead of
            // fetching one. When it is missing they use the same device-id fallback and reset to
            // mode 0 as the mode 12 branch.
            String strUuid = MaApplication.getUuid();
            if ((strUuid != null) && (strUuid.length() > 0))
            {
                regMap.put("Pem", XmlDevice.setStrXmlValue("1"));
                regMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.savePem("1");
                LogUtil.i("User ge tui push");
            }
            else
            {
                Log.i("MaMultiLoginActivity", "Ge tui push strUuid == null");
                UuidFactory uuid = new UuidFactory(MaApplication.getContext());
                strUuid = uuid.getDeviceUuid();
                MaApplication.saveUuid(strUuid);
                regMap.put("Pem", XmlDevice.setStrXmlValue("0"));
                regMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.setPushMode(0);
                MaApplication.savePem("0");
                LogUtil.i("User meian push, not uuid getui");
            }
        }
        else if (MaApplication.getPushMode() == 2)
        {
            
            String strUuid = MaApplication.getUuid();
            if ((strUuid != null) && (strUuid.length() > 0))
            {
                regMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                regMap.put("Pem", XmlDevice.setStrXmlValue("2"));
                MaApplication.savePem("2");
                LogUtil.i("User xin ge push");
            }
            else
            {
                Log.i("MaMultiLoginActivity", "Xinge push strUuid == null");
                UuidFactory uuid = new UuidFactory(MaApplication.getContext());
                strUuid = uuid.getDeviceUuid();
                MaApplication.saveUuid(strUuid);
                regMap.put("Pem", XmlDevice.setStrXmlValue("0"));
                regMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.setPushMode(0);
                MaApplication.savePem("0");
                LogUtil.i("User meian push, not uuid xinge");
            }
        }
        else if (MaApplication.getPushMode() == 5)
        {
            String strUuid = MaApplication.getUuid();
            if ((strUuid != null) && (strUuid.length() > 0))
            {
                regMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                regMap.put("Pem", XmlDevice.setStrXmlValue("5"));
                MaApplication.savePem("5");
                LogUtil.i("User ji guang push");
            }
            else
            {
                Log.i("MaMultiLoginActivity", "Xinge push strUuid == null");
                UuidFactory uuid = new UuidFactory(MaApplication.getContext());
                strUuid = uuid.getDeviceUuid();
                MaApplication.saveUuid(strUuid);
                regMap.put("Pem", XmlDevice.setStrXmlValue("0"));
                regMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.setPushMode(0);
                MaApplication.savePem("0");
                LogUtil.i("User meian push, not uuid xinge");
            }
        }
        else
        {
            // Any other mode sends the UuidFactory device id and saves Pem "0", but puts no Pem
            // key into regMap.
            UuidFactory uuid = new UuidFactory(MaApplication.getContext());
            String strUuid = uuid.getDeviceUuid();
            MaApplication.saveUuid(strUuid);
            regMap.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
            MaApplication.savePem("0");
            LogUtil.i("User meian push");
        }
        
        // PushEn mirrors MaApplication.isAlarm, so the server learns whether alarm pushes are
        // wanted for this client.
        if (MaApplication.isAlarm())
        {
            regMap.put("PushEn", XmlDevice.setBolXmlValue(true));
        }
        else
        {
            regMap.put("PushEn", XmlDevice.setBolXmlValue(false));
        }
        
        // R.array.GetSyncLabel supplies the label list used when building the Reg/Sync node tree
        // from regMap. The serialized bytes go to the server with m_handler as the reply target.
        data = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", "Sync", regMap,
                                                 R.array.GetSyncLabel));
        NetManageAll.getSingleton().reqServerXml(m_handler, data);
    }
}
