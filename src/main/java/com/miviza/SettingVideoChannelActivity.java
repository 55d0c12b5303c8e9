/*
 * Loads the device's video channel list page by page and shows each channel as a row. onCreate
 * sends the first GetChInfo request through NetManageAll with m_handler as the reply target and
 * starts the loading animation. Each CMD_XML reply goes to processGetChannel, which appends rows
 * and requests the next offset until the reported total is reached, then hands the rows to the
 * adapter. m_stMuxList keeps the raw map behind each shown row so the click listener can read its
 * Mode, Ch and Ip. Returning from the channel editor with RESULT_OK reloads the whole list.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.database.MsgDefined;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingVideoChannelActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" 
			+ this.getClass().getSimpleName();
	/**
	 * Second- and third-level labels shared by every request; the third also matches replies and
	 * is passed to the list parser.
	 */
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelGet = "GetChInfo";
	
	private Context m_context;
	private String m_strDid;
	
	private ListView m_lvSettingSystem;
	private ImageView m_ivLoadingView;
	private LinearLayout m_llPullHeadView;
	private AnimationDrawable m_animLoad;
	private Button m_btnSave;
	
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterSetting;
	/**
	 * Request field map, cleared before each request: left empty for a full load, and holding only
	 * Offset when asking for a later page.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private boolean m_bIsEdit = false;
	/**
	 * Collects the raw channel maps across pages, in the same order as the rows in
	 * m_listStructXmlParam.
	 */
	private StructMuxList m_stMuxList = new StructMuxList();

	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			
			// Once the back button has marked the activity finished, every message is ignored.
			if (m_bIsActivityFinished) {
				return false;
			}
			
			switch (msg.what) {
			case MsgDefined.CMD_TIME_OUT:
				changeState(0);
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;
			case MsgDefined.CMD_XML:
				// Every XML reply stops the loading animation, including a page after which
				// another page is still requested.
				changeState(0);
				StructDocument structDocument = (StructDocument) msg.obj;
				if (structDocument.getLabel() == null) {
					return false;
				}
				
				// Replies with any other label are dropped after the animation stops.
				if (structDocument.getLabel().equals(m_strThirdLabelGet)) {
					processGetChannel(structDocument);
				}
				break;
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		Intent intent = getIntent();
        if (MaApplication.getVersionType() == 1)
        	m_strDid = intent.getStringExtra("IT_DID");
        else
        	m_strDid = MaApplication.getLoginDid();
		m_context = this;
		
		setContentView(R.layout.activity_module_list_para);
		
		TextView textView = (TextView) findViewById(R.id.tv_title_public);
		textView.setText(getString(R.string.set_video_channel));
		
		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterSetting.setIsNumberPage(true);
		m_lvSettingSystem.setAdapter(m_adapterSetting);
		m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) m_stMuxList.getLabelData().get(position);
				 
				// Only rows whose Mode value parses to 1 open the IPC channel editor; taps on
				// other rows do nothing.
				if (map.containsKey("Mode")) {
					if (map.get("Mode") != null ) {
						if (XmlDevice.getS32Value(map.get("Mode")) == 1) {
							Intent intent = new Intent();
							intent.putExtra("CH",map.get("Ch"));
							intent.putExtra("IP",map.get("Ip"));
							intent.putExtra("IT_DID", m_strDid);
							intent.setClass(m_context, SettingVideoChannelIpcActivity.class);
							// The request code is the row position, but onActivityResult does not
							// read it; any RESULT_OK triggers a full reload.
							startActivityForResult(intent, position);
						}
					}
				}
			}
		});
		
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		m_btnSave = (Button) findViewById(R.id.btn_menu);
		m_btnSave.setVisibility(View.INVISIBLE);
		
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// Sends an empty field map with the names Total, Offset and Ln; a reply with offset 0
			// then clears the lists in processGetChannel before rows are added.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, 
					m_strDid,
					m_strSecondLabel,
					m_strThirdLabelGet,
					m_editMapLabel,
					new String[] {"Total", "Offset", "Ln"});
		}
		
		changeState(1);
	}
	
	private void processGetChannel(StructDocument structDocument) {
		StructMuxList structMuxList = XmlDevice.parseListDataFourLabel(
				structDocument.getDocument(), 
				m_strSecondLabel, 
				m_strThirdLabelGet);
		// A reply that cannot be parsed into a list is ignored: rows and paging state stay as they
		// were and no further page is requested.
		if (structMuxList == null) {
			return;
		}
		// The lists are cleared when the first page (offset 0) arrives. For example, when a reload
		// begins, both lists empty before the first page is appended.
		if (m_listStructXmlParam != null && structMuxList.getOffset() == 0) {
			m_listStructXmlParam.clear();
			m_stMuxList.getLabelData().clear();
		}
		
		getResources().getStringArray(R.array.ChannelType);
		
		// Entries without a non-null Ch are skipped; each accepted entry becomes a type 22 row
		// whose label map is the raw entry.
		for (int index = 0; index < structMuxList.getLabelData().size(); index++) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) structMuxList.getLabelData().get(index);
			StructXmlParam structXmlParam = new StructXmlParam();
			if (map.containsKey("Ch")) {
				if (map.get("Ch") != null ) {
					structXmlParam.setType(22);
					structXmlParam.setMapLabel(map);
					m_listStructXmlParam.add(structXmlParam);
					m_stMuxList.getLabelData().add(map);
				}
			}
		}
		
		// Only entries shown as rows are kept, so row positions match m_stMuxList indexes.
		m_stMuxList.setTotal(structMuxList.getTotal());
		m_stMuxList.setOffset(structMuxList.getOffset());
		
		// request the next page until all channels are received
		int s32NextOffset = structMuxList.getLabelData().size() + structMuxList.getOffset();
		if (s32NextOffset < structMuxList.getTotal()) {
			m_editMapLabel.clear();
			// Later pages send only Offset, its value built by appending the number to a fixed
			// prefix string.
			m_editMapLabel.put("Offset", "S32,0,65535|" + s32NextOffset);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, 
					m_strDid, 
					m_strSecondLabel, 
					m_strThirdLabelGet, 
					m_editMapLabel, 
					new String[] {"Offset"});
		} else {
			// The adapter receives the rows only after the last page, so a partly loaded list is
			// not shown.
			m_adapterSetting.updateData(m_listStructXmlParam);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful return from the editor reloads the full list from the first request and
        // restarts the loading animation.
        if (resultCode == RESULT_OK) {
        	//update list
    		if (m_editMapLabel != null) {
				m_editMapLabel.clear();
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, 
						m_strDid,
						m_strSecondLabel,
						m_strThirdLabelGet,
						m_editMapLabel,
						new String[] {"Total", "Offset", "Ln"});
			}
			changeState(1);
        }
    }
    
    /**
     * State 0 stops and hides the loading animation, and 1 shows and starts it; any other value
     * does nothing.
     */
    private void changeState(int state) {
		switch (state) {
		case 0://stop
			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			break;
		case 1://start
			m_ivLoadingView.setVisibility(View.VISIBLE);
			m_animLoad.start();
			break;
		}
	}
}
