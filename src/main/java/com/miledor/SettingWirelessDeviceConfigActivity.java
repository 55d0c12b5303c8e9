/*
 * Lists the wireless devices attached to one device ID and lets the user add or delete them
 * through request/reply exchanges with NetManageAll. Every request goes out through ReqSimpleSet
 * with m_handler as the reply target, and each reply arrives in m_handler as a document whose
 * label selects the branch: GetAllDev pages fill the list, InCode reports a scanned device, and
 * AddZone or DelZone confirm a change. Adding is a chain: the add button starts a scan, the InCode
 * reply opens a confirmation dialog, and confirming sends AddZone. AddZone and DelZone replies
 * that carry success trigger a full reload. The request map m_editMapLabel is shared by all of
 * these steps.
 */
package com.miledor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.database.MsgDefined;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingWirelessDeviceConfigActivity extends MaBaseActivity {
  private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
  Dialog m_dialog = null;

  private Context m_context;
  private String m_strDid;
  private ListView m_lvList;
  private List<StructXmlParam> m_listStructXmlParam;
  private AdapterXmlParam m_adapterSetting;
  private Button m_btnAdd;
  private CustomDialog.Builder m_dialogBuilder;
  /**
   * Second-level label sent with every request in this screen.
   */
  private static String m_strSecondLabel = "Client";
  /**
   * Label used both to request the device list and to recognise its reply pages.
   */
  private static String m_strThirdLabelGet = "GetAllDev";
  private String[] m_devTypes;
  /**
   * True from the delete confirmation until a DelZone reply or a timeout arrives; long presses are
   * ignored while it is set.
   */
  private boolean isDeleting;

  private final int DIALOG_TYPE_WAIT = 0;
  private final int DIALOG_TYPE_CHECK = 1;
  private final int DIALOG_TYPE_WRONG = 2;
  private final int DIALOG_TYPE_TIMEOUT = 3;
  private final int DIALOG_TYPE_REMOTE = 4;
  private final int DIALOG_TYPE_DELETE = 5;
  /**
   * Set when the add button starts a scan and cleared when the scan is stopped or an AddZone reply
   * arrives; nothing in this class reads it.
   */
  private boolean m_isEncoding = false;

  /**
   * Shared request map, cleared and refilled immediately before each ReqSimpleSet call. Each value
   * is written as a kind prefix, a bar, then the value, for example "STR,15|" followed by a
   * 15-byte ID.
   */
  private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

  private ImageView m_ivLoadingView;
  private AnimationDrawable m_animLoad;
  /**
   * Zone number taken from the last successful InCode reply and reused as ZoneNum in the AddZone
   * request.
   */
  private int m_addPos;
  /**
   * Wireless ID from the last InCode reply; AddZone sends it as WlId.
   */
  private String m_code;
  private String m_delCode;
  private int mDelItemPos;
  private static String delDevLabe = "DelZone";
  /**
   * Position of the long-pressed device within all received entries, including entries that were
   * not listed; DelZone sends it as ZoneNum.
   */
  private int m_devPosition;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    m_context = this;
    // With version type 1, the target device ID comes from the launching intent; otherwise the
    // logged-in device ID is used.
    if (MaApplication.getVersionType() == 1) {
      m_strDid = getIntent().getStringExtra("IT_DID");
    } else {
      m_strDid = MaApplication.getLoginDid();
    }
    setContentView(R.layout.activity_ma_wirelessdevice_config);
    m_btnAdd = (Button) findViewById(R.id.btn_add);
    m_lvList = (ListView) findViewById(R.id.lv_list);
    m_listStructXmlParam = new ArrayList<StructXmlParam>();
    m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
    m_lvList.setAdapter(m_adapterSetting);
    m_lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // While a delete is pending, long presses do nothing, so only one DelZone request is
        // outstanding at a time. The flag is cleared by the DelZone reply or a network timeout.
        if (!isDeleting) {
          mDelItemPos = position;
          // Both values are captured now because the delete dialog's confirm button reads the
          // fields later, after the list may have been reloaded.
          m_devPosition = m_listStructXmlParam.get(position).getSelPosition();
          m_delCode = m_listStructXmlParam.get(position).getContent();
          showCodeDialog(5, null, null, 0);
        }
        return false;
      }
    });
    ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
    ViewUtil.setViewListener(this, R.id.btn_add, m_clickListener);

    m_devTypes = getResources().getStringArray(R.array.WirelessDevType);

    m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
    m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
    m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();

    // Starts loading the first page; later pages are requested from processGetDev until the total
    // count is reached.
    reqAllDev();
    
    isDeleting = false;
    m_isEncoding = false;
  }

  private Handler m_handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
      // Replies that arrive after the back button has marked the activity finished are dropped, so
      // no dialog is shown on a closing screen.
      if (m_bIsActivityFinished) {
        return false;
      }

      switch (msg.what) {
        // document received
        case MsgDefined.CMD_XML:
        	StructDocument structDoc = (StructDocument) msg.obj;
          if (structDoc.getLabel() == null) {
            break;
          }
          // Only GetAllDev pages go to processGetDev; the other labels are replies to InCode,
          // AddZone and DelZone requests sent from this screen.
          if (structDoc.getLabel().equals(m_strThirdLabelGet)) {
            processGetDev(structDoc);
          } else if (structDoc.getLabel().equals("InCode")) {
            if(m_dialog != null){
              m_dialog.dismiss();
            }
            HashMap<String, String> values = XmlDevice.parseThird(structDoc.getDocument());
            // Err "00" means success. A missing Err value or any other code is shown as the
            // timeout dialog in the else branch.
            if(XmlDevice.getLabelResult(values.get("Err")) != null
                && XmlDevice.getLabelResult(values.get("Err")).equals("00")){
              if(values.containsKey("ZoneNum")){
                try{
                  // A ZoneNum that is not numeric ends handling here, with the wait dialog already
                  // dismissed and no further dialog shown.
                  m_addPos = Integer.parseInt(XmlDevice.getLabelResult(values.get("ZoneNum")));
                }catch(NumberFormatException e){
                  break;
                }
              } 
              if(values.containsKey("WlId")){
                m_code = XmlDevice.getLabelResult(values.get("WlId"));
                // The ID must be exactly 15 characters; anything else is dropped without a dialog.
                if(m_code == null || m_code.length() != 15){
                  break;
                }
                // Duplicate check: a scanned ID that is already in the list stops the scan (ScanEn
                // false) and shows the wrong-device dialog instead of offering to add it.
                for(int i=0; i<m_listStructXmlParam.size(); i++){
                  StructXmlParam structXmlParam  = m_listStructXmlParam.get(i);
                  if(structXmlParam.getContent() != null && m_code.equals(structXmlParam.getContent())){
                    m_editMapLabel.clear();
                    m_editMapLabel.put("ScanEn", "BOL|F");
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, 
                        "InCode", m_editMapLabel, R.array.InCodeLabel);
                    m_isEncoding = false;
                    showCodeDialog(DIALOG_TYPE_WRONG, null, null, 0);
                    return false;
                  }
                }
              }
              // If the reply has no WlId, m_code keeps the value from an earlier reply, so the
              // check dialog can still appear with that ID.
              if(m_code != null){
                showCodeDialog(DIALOG_TYPE_CHECK, m_code, null, 0);
              }
            }else{
              showCodeDialog(DIALOG_TYPE_TIMEOUT, null, null, 0);
            }
           
          } else if(structDoc.getLabel().equals("AddZone")){
            if(m_dialog != null && m_dialog.isShowing()){
              m_dialog.dismiss();
            }
            // Hides the loading animation started by the AddZone confirmation, whatever the
            // result.
            changeState(0);
            HashMap<String, String> values = XmlDevice.parseThird(structDoc.getDocument());
            if(XmlDevice.getLabelResult(values.get("Err")) != null
                && XmlDevice.getLabelResult(values.get("Err")).equals("00")){
              // On success the whole list is requested again from offset 0, which clears and
              // rebuilds it.
              reqAllDev();
            }else{
              UiUtil.showToastTips(R.string.all_ctrl_fail);
            }
            m_isEncoding = false;
          } else if(structDoc.getLabel().equals(delDevLabe)){
            if(m_dialog != null){
              m_dialog.dismiss();
            }
            changeState(0);
            // Clearing the flag here lets the user long-press another device once this delete has
            // been answered.
            isDeleting = false;
            HashMap<String, String> values = XmlDevice.parseThird(structDoc.getDocument());
            if(XmlDevice.getLabelResult(values.get("Err")) != null
                && XmlDevice.getLabelResult(values.get("Err")).equals("00")){
              reqAllDev();
              UiUtil.showToastTips(R.string.all_ctrl_success);
            }else{
              UiUtil.showToastTips(R.string.all_ctrl_fail);
            }
            break;
          }

          break;
        // network timeout
        case MsgDefined.CMD_TIME_OUT:
          // A timeout ends any pending load, add or delete: the loading state is left, the delete
          // lock is released, and any open dialog is cancelled.
          changeState(0);
          isDeleting = false;
          if(m_dialog != null){
            m_dialog.cancel();
          }
          UiUtil.showToastTips(R.string.all_network_timeout);
          break;
        default:
          Log.e(TAG, "CMD = " + msg.what);
          break;
      }
      return false;
    }
  });

  public final View.OnClickListener m_clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.btn_back:
          // Unregistering the handler and setting the finished flag before finish() stops late
          // replies from reaching this activity.
          NetManageAll.getSingleton().registerHandler(null);
          m_bIsActivityFinished = true;
          finish();
          overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
          break;
        case R.id.btn_add:
          // Starts a scan on the device (ScanEn true). The result arrives later as an InCode
          // reply, and the wait dialog stays up until then.
          m_editMapLabel.clear();
          m_editMapLabel.put("ScanEn", "BOL|T");
          NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, 
              "InCode", m_editMapLabel, R.array.InCodeLabel);
          showCodeDialog(0, null, null, 0);
       m_isEncoding = true;
          break;
        default:
          break;
      }
    }
  };
  private void reqAllDev(){
    m_editMapLabel.clear();
    // Offset 0 asks for the first page; processGetDev treats an offset-0 page as a fresh list and
    // discards old entries.
    m_editMapLabel.put("Offset", "S32,0,65535|0");
    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, 
        m_strThirdLabelGet, m_editMapLabel, new String[]{"Offset"});
    changeState(1);
  }
  // 0: idle (show add button), 1: loading (show animation)
  private void changeState(int flag) {
    switch (flag) {
      case 0:
        m_animLoad.stop();
        m_ivLoadingView.setVisibility(View.INVISIBLE);
        m_btnAdd.setVisibility(View.VISIBLE);
        break;
      case 1:
        m_btnAdd.setVisibility(View.INVISIBLE);
        m_ivLoadingView.setVisibility(View.VISIBLE);
        m_animLoad.start();
      default:
        break;
    }
  }
  public void showCodeDialog(int type, final String code, String title, int pos) {
    // Builds a new dialog on every call and stores it in m_dialog, so later dismiss and cancel
    // calls reach only the most recently shown dialog.
    m_dialogBuilder = new CustomDialog.Builder(this);
    LayoutInflater.from(this);
    m_dialogBuilder.setTitle(R.string.all_tips);
    if (type == DIALOG_TYPE_WAIT) {
      m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_tips));
      m_dialogBuilder.setPositiveButton(R.string.setting_sure, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      });
    } else if (type == DIALOG_TYPE_CHECK) {
      // The check dialog puts the scanned ID in its message; the confirm and retry buttons below
      // read m_code and m_addPos, not the code parameter.
      m_dialogBuilder
          .setMessage(getString(R.string.device_config_dialog_sure_add) + " \nID: " + code);
      m_dialogBuilder.setNegativeButton(R.string.setting_sure, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
          m_editMapLabel.clear();
          // Confirming registers the scanned device at the zone number the InCode reply reported,
          // with AcceptEn true.
          m_editMapLabel.put("ZoneNum", "S32,0,65535|" + m_addPos);
          m_editMapLabel.put("Name", "STR,0|");
          m_editMapLabel.put("ZoneType", "TYP,WLS|0");
          m_editMapLabel.put("AlarmType", "TYP,STOP|2");
          m_editMapLabel.put("SensorType", "TYP,NONE|0");
          // The length written into the STR prefix is the UTF-8 byte count of the ID, which for a
          // 15-character ASCII ID is 15.
          m_editMapLabel.put("WlId", "STR," + m_code.getBytes().length + "|" + m_code);
          m_editMapLabel.put("AcceptEn", "BOL|T");
          NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, 
              "AddZone", m_editMapLabel, R.array.AddZoneLabel);
          changeState(1);
        }
      });
      m_dialogBuilder.setPositiveButton(R.string.device_retry, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Retry shows the wait dialog again, then sends two requests in order: an AddZone with
          // AcceptEn false for the current ID, then a fresh InCode scan.
          dialog.cancel();
          showCodeDialog(0, null, null, 0);
          m_editMapLabel.clear();
          m_editMapLabel.put("ZoneNum", "S32,0,65535|" + m_addPos);
          m_editMapLabel.put("Name", "STR,0|");
          m_editMapLabel.put("ZoneType", "TYP,WLS|0");
          m_editMapLabel.put("AlarmType", "TYP,STOP|2");
          m_editMapLabel.put("SensorType", "TYP,NONE|0");
          m_editMapLabel.put("WlId", "STR," + m_code.getBytes().length + "|" + m_code);
          m_editMapLabel.put("AcceptEn", "BOL|F");
          NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, 
              "AddZone", m_editMapLabel, R.array.AddZoneLabel);
          
          // The map is cleared between the two requests so the InCode request carries only ScanEn
          // and none of the AddZone fields.
          m_editMapLabel.clear();
          m_editMapLabel.put("ScanEn", "BOL|T");
          NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, 
              "InCode", m_editMapLabel, R.array.InCodeLabel);
        }
      });
    } else if (type == DIALOG_TYPE_WRONG) {
      m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_worng));
      m_dialogBuilder.setPositiveButton(R.string.setting_sure, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      });
    } else if (type == DIALOG_TYPE_REMOTE) {
      m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_remote));
      m_dialogBuilder.setPositiveButton(R.string.setting_sure, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      });
    } else if (type == DIALOG_TYPE_TIMEOUT) {
      m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_timeout));
      m_dialogBuilder.setPositiveButton(R.string.setting_sure, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      });
    }else if (type == DIALOG_TYPE_DELETE) {
      m_dialogBuilder.setTitle(R.string.device_del);
      // The message names the wireless ID captured at the long press.
      m_dialogBuilder.setMessage(getString(R.string.device_del) + " " + m_delCode + "?");
      m_dialogBuilder.setNegativeButton(R.string.all_decided,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // The loading state and the delete lock are set before the request is sent, so a
              // fast reply or timeout always finds them set and clears them.
              changeState(1);
              isDeleting = true;
              dialog.cancel();
              m_editMapLabel.clear();
              // ZoneNum is the stored position in the full received list, not the row index in the
              // displayed list, because unlisted entries still count.
              m_editMapLabel.put("ZoneNum", "S32,0,65535|" + m_devPosition);
              m_editMapLabel.put("WlId", "STR," + m_delCode.getBytes().length + "|" + m_delCode);
              NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel,
                  delDevLabe, m_editMapLabel, R.array.DelZoneLabel);
            }
          });
      m_dialogBuilder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      });
    }
    
    // Every branch ends here, so each dialog type is created and shown at once.
    m_dialog = m_dialogBuilder.create();
    m_dialog.show();
  }
  @Override
  protected void onStop() {
    super.onStop();
    // Every stop turns scanning off on the device, so a scan started with the add button does not
    // keep running while this screen is not visible.
    m_editMapLabel.clear();
    m_editMapLabel.put("ScanEn", "BOL|F");
    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, 
        "InCode", m_editMapLabel, R.array.InCodeLabel);
    m_isEncoding = false;
  }

  /**
   * Raw entries from every GetAllDev page received so far; its size is the offset for the next
   * page request.
   */
  private StructMuxList mMutlHashMapList = new StructMuxList();

  private void processGetDev(StructDocument params) {
    StructMuxList values = XmlDevice.parseListDataFourLabelLn(params.getDocument(), 
        m_strSecondLabel, m_strThirdLabelGet);
    if (values == null) {
      return;
    }
    // A page at offset 0 starts a new load, so both the displayed list and the accumulated entries
    // are emptied before it is added.
    if (values.getOffset() == 0) {
      m_listStructXmlParam.clear();
      mMutlHashMapList.getLabelData().clear();
    }
    for (int i = 0; i < values.getLabelData().size(); i++) {
      HashMap<String, String> device = (HashMap<String, String>) values.getLabelData().get(i);
      StructXmlParam xmlParam = new StructXmlParam();
      if (device.containsKey("DevID") && device.get("DevID") != null) {
        
        String sid = XmlDevice.getStrResult(device.get("DevID"));
        if (sid != null && !sid.equals("000000000000000")) {
          if (device.containsKey("DevType") && device.get("DevType") != null) {
            xmlParam.setDevType(XmlDevice.getStringIntValue(device.get("DevType")));
          }
          xmlParam.setType(29);
          xmlParam.setContent(sid);
          // Position counts every entry received before this page plus the index on this page.
          // With 16 entries already held, the entry at index 3 gets position 19, even if some
          // earlier entries were not listed.
          xmlParam.setSelPosition(mMutlHashMapList.getLabelData().size() + i);
          m_listStructXmlParam.add(xmlParam);
        }
      }
    }
    // The whole page is appended, including entries that were not listed, so the next offset
    // counts all received entries.
    mMutlHashMapList.getLabelData().addAll(values.getLabelData());
    mMutlHashMapList.setTotal(values.getTotal());
    mMutlHashMapList.setOffset(values.getOffset());
    // Pagination example: total 40 and 16 entries held gives a request at offset 16. After a page
    // of 24 entries, 40 is no longer less than 40, so titles are built instead.
    int offset = mMutlHashMapList.getLabelData().size();
    if (offset < values.getTotal()) {
      m_editMapLabel.clear();
      m_editMapLabel.put("Offset", "S32,0,65535|" + offset);
      NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, 
          m_strThirdLabelGet, m_editMapLabel, new String[]{"Offset"});
    } else {
      // Devices of each type are numbered in list order. With two devices of type 1 they become
      // the type-1 name with "(1)" and "(2)". Type 0 devices all get the array's last name with no
      // number.
      for (int i = 0; i < m_devTypes.length; i++) {
        int count = 1;
        for (int j = 0; j < m_listStructXmlParam.size(); j++) {
          StructXmlParam deviceParam = m_listStructXmlParam.get(j);
          if (deviceParam.getDevType() == i) {
            deviceParam.setTitle(i > 0 ? m_devTypes[i] + "(" + (count) + ")" : 
              m_devTypes[m_devTypes.length-1]);
            m_listStructXmlParam.set(j, deviceParam);
            count++;
          }
        }
      }
      // The adapter is refreshed and the loading state cleared only after the final page, so
      // partial lists are never shown.
      m_adapterSetting.updateData(m_listStructXmlParam);
      changeState(0);
    }
  }

}
