/*
 * Shows the hard disks of one device as rows with total size, free size and a status name, and
 * lets a long press ask the device to format a disk. The device id comes from the intent or from
 * the login, depending on the application's version type. onCreate sends the first list request
 * through NetManageAll with m_handler as the reply target. Each list reply is parsed into rows,
 * and processGetHdd keeps asking for the next offset until the reported total is reached, then
 * updates the adapter once. A format request starts the loading animation, and the next labelled
 * reply or a timeout stops it.
 */
package com.miviza;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingHddActivity extends MaBaseActivity
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private String m_strDid;
	private Button m_btnSave;
	/**
	 * Second-level label for both the list request and the format request.
	 */
	private static String m_strSecondLabel = "Client";
	/**
	 * Third-level label of the list request; the handler also compares each reply's label with it
	 * to route list replies to processGetHdd.
	 */
	private static String m_strThirdLabelGet = "GetHardDiskList";
	private LinearLayout m_llPullHeadView;
	
	//ListView
	private ListView m_lvSettingSystem;
	private AdapterXmlParam m_adapterSetting;
	/**
	 * Rows gathered across all pages of the list reply; the adapter only gets them after the last
	 * page has arrived.
	 */
	private List<StructXmlParam> m_listStructXmlParam;
	private Context m_context;

	/**
	 * Value map shared by every request this screen sends, so each sender clears it first to drop
	 * the previous request's entries.
	 */
	private HashMap<String, String> m_stEditMapLabel;
	/**
	 * Raw label maps from every page, appended in order; total and offset are overwritten by each
	 * page, so they hold the last reply's values.
	 */
	private StructMuxList m_stMutlHashMapList;
	
	//动画
    private LinearLayout m_llLoadingFrameAnim;
    private AnimationDrawable m_frameAnim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		m_stEditMapLabel = new HashMap<String, String>();
		m_stMutlHashMapList = new StructMuxList();
	
		Intent intent = getIntent();
		// Version type 1 takes the device from the caller's IT_DID extra; any other type uses the
		// logged-in device.
		if(MaApplication.getVersionType() == 1)
		{
			m_strDid = intent.getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		
		m_context = this;

		setContentView(R.layout.activity_module_list_para);
		
		int backgroundColor = getResources().getColor(R.color.white);
		findViewById(R.id.layout_all).setBackgroundColor(backgroundColor);

		TextView tvTitle = (TextView)findViewById(R.id.tv_title_public);
		tvTitle.setText(getString(R.string.set_harddisk));
		
		m_llPullHeadView = (LinearLayout)findViewById(R.id.ll_inside_head);
		// The three header columns match the row fields set in processGetHdd: title is total size,
		// content is free size, content2 is status.
		View paraView = LayoutInflater.from(this).inflate(R.layout.item_head_three_column, null);
		((TextView)paraView.findViewById(R.id.tv1)).setText(getString(R.string.hdd_total_vol));
		((TextView)paraView.findViewById(R.id.tv2)).setText(getString(R.string.hdd_leave_vol));
		((TextView)paraView.findViewById(R.id.tv3)).setText(getString(R.string.all_status));
		m_llPullHeadView.addView(paraView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		m_lvSettingSystem = (ListView)findViewById(R.id.lv_setting_system);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSettingSystem.setAdapter(m_adapterSetting);
		m_lvSettingSystem.setOnItemLongClickListener(mLongClickListener);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Clearing the registered handler before finishing stops further replies from
				// reaching this screen.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out); 
			}
		});

		m_btnSave = (Button)findViewById(R.id.btn_menu);
		// The menu button stays hidden because nothing on this screen is edited and saved; the
		// only write action is formatting.
		m_btnSave.setVisibility(View.INVISIBLE);

    	// The map is emptied here, so the first list request passes only the label names Total,
    	// Offset and Ln with no values set.
    	if(m_stEditMapLabel != null)
    	{
			m_stEditMapLabel.clear();
			String[] strLabels = new String[3];
			strLabels[0] = "Total";
			strLabels[1] = "Offset";
			strLabels[2] = "Ln";
    		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_stEditMapLabel, strLabels);
    	}
    	
		// 动画和加载
		m_llLoadingFrameAnim = (LinearLayout)findViewById(R.id.ll_frame_anim);
		ImageView ivLoadingFrameAnim = (ImageView)findViewById(R.id.iv_frame);
		// Two frames of 120 ms each, repeated until stopped.
		m_frameAnim = new AnimationDrawable();
		Drawable drawable1 = getResources().getDrawable(R.drawable.wb_loading_frame1);
		Drawable drawable2 = getResources().getDrawable(R.drawable.wb_loading_frame2);
		m_frameAnim.addFrame(drawable1, 120);
		m_frameAnim.addFrame(drawable2, 120);
		m_frameAnim.setOneShot(false);
		ivLoadingFrameAnim.setBackgroundDrawable(m_frameAnim);
		ivLoadingFrameAnim.setVisibility(View.VISIBLE);
	}
	
	protected void startLoadingAnim()
	{
		// The running check makes repeated calls harmless, and the overlay is only shown when the
		// animation actually starts.
		if(m_frameAnim != null && !m_frameAnim.isRunning())
		{
			m_frameAnim.start();
			m_llLoadingFrameAnim.setVisibility(View.VISIBLE);	
		}
	}

	protected void stopLoadingAnim()
	{
		// Only hides the overlay if the animation was running, so a stop with nothing running
		// changes nothing.
		if(m_frameAnim != null && m_frameAnim.isRunning())
		{
			m_frameAnim.stop();
			m_llLoadingFrameAnim.setVisibility(View.GONE);	
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback()
	{	
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			
			// Replies that arrive after the back button set the finished flag are dropped without
			// touching the views.
			if(m_bIsActivityFinished)
			{
				return false;
			}

			switch(msg.what)
			{
				case MsgDefined.CMD_XML:
					StructDocument sd = (StructDocument)msg.obj;
					// A reply with no label returns before the animation is stopped, so it keeps
					// running until a labelled reply or a timeout.
					if(sd.getLabel() == null)
					{
						return false;
					}
					stopLoadingAnim();

					if(sd.getLabel().equals(m_strThirdLabelGet))
					{
						processGetHdd(sd);
					}
					else if(sd.getLabel().equals("FormatHardDisk"))
					{
						// A FormatHardDisk reply only produces a result toast; the disk list is
						// not requested again.
						XmlDevice.showXmlResultToastTips(sd);
					}
					break;
				case MsgDefined.CMD_TIME_OUT:
					stopLoadingAnim();
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
				default:
					Log.e(TAG, "CMD = " + msg.what);
					break;
			}
			// Always returns false, so the message is not marked as handled by this callback.
			return false;
		}
	});
	
	@Override
	protected void onStop()
	{
		// Stops the animation whenever the screen leaves view, so it does not keep running in the
		// background.
		stopLoadingAnim();
		super.onStop();
	}
	
	private void processGetHdd(StructDocument sd)
	{
		// A null parse result adds no rows and requests no further page, so the adapter is never
		// updated for this reply.
		StructMuxList mdhList = XmlDevice.parseListDataFourLabel(sd.getDocument(), m_strSecondLabel, m_strThirdLabelGet);
		if(mdhList == null)
		{
			return;
		}
		
		String[] strStatusName = getResources().getStringArray(R.array.HddStatusName);
		
		int i32Id = 0;
		for(i32Id = 0; i32Id < mdhList.getLabelData().size(); i32Id++)
		{
			HashMap<String, String> hmTmp = (HashMap<String, String>)mdhList.getLabelData().get(i32Id);
			
			StructXmlParam structXmlParam = new StructXmlParam();
			// Entries without a TotalVol value produce no row, while UnusedVol and Status are
			// optional within a row.
			if(hmTmp.containsKey("TotalVol") && hmTmp.get("TotalVol") != null)
			{
				structXmlParam.setTitle(XmlDevice.getStrResult(hmTmp.get("TotalVol")));
				structXmlParam.setType(24);
				if(hmTmp.containsKey("UnusedVol") && hmTmp.get("UnusedVol") != null)
				{
					structXmlParam.setContent(XmlDevice.getStrResult(hmTmp.get("UnusedVol")));
				}
				if(hmTmp.containsKey("Status") && hmTmp.get("Status") != null)
				{
					int i32Status = XmlDevice.getStringIntValue(hmTmp.get("Status"));
					// The status number indexes the HddStatusName array; a number at or past its
					// length leaves the status column empty.
					if(i32Status < strStatusName.length)
					{
						structXmlParam.setContent2(strStatusName[i32Status]);
					}
				}	
				m_listStructXmlParam.add(structXmlParam);
			}
		}
		
		m_stMutlHashMapList.getLabelData().addAll(mdhList.getLabelData());
		m_stMutlHashMapList.setTotal(mdhList.getTotal());
		m_stMutlHashMapList.setOffset(mdhList.getOffset());

		// Request the next page until all disks have been received
		int i32Offset = mdhList.getLabelData().size() + mdhList.getOffset();
		// Example: total 5, this page's offset 0 with 2 entries gives a next offset of 2, so
		// another request is sent; a page at offset 4 with 1 entry gives 5, which ends the paging.
		if(i32Offset < mdhList.getTotal())
		{
			m_stEditMapLabel.clear();
			// The value is the fixed type prefix, a '|' and the next offset.
			String strOffset = "S32,0,65535|" + i32Offset;
			m_stEditMapLabel.put("Offset", strOffset);

			String[] strLabels = new String[1];
			strLabels[0] = "Offset";

    		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_stEditMapLabel, strLabels);
		}
		else
		{
			// Reached only when the last page is done, so the list is drawn once with every row
			// from all pages.
			m_adapterSetting.updateData(m_listStructXmlParam);
		}
	}
	
	
	AdapterView.OnItemLongClickListener mLongClickListener =  new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id)
		{
			// Returning true consumes the long press, so no ordinary click follows it.
			showUserDialog(position);
			return true;
		}
	};
	
	private void showUserDialog(final int s32Position)
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		// The prompt shows position + 1, so the first row reads as disk 1, while the request sends
		// the zero-based position.
		builder.setMessage(getString(R.string.hdd_tips_format) + " " + String.valueOf(s32Position + 1) + "?");
		// The negative button carries the confirm text and starts the format; the positive button
		// carries the cancel text and only closes the dialog.
		builder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				reqHddFormat(s32Position);
			}
		});

		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Sends the list position as Pos. The animation started here stops on the next labelled reply or a timeout.
	 */
	private void reqHddFormat(int s32Position)
	{
    	if(m_stEditMapLabel != null)
    	{
    		m_stEditMapLabel.clear();
    		
    		// Uses the same prefix-and-value form as the Offset field of the list request, with
    		// the list position as the value.
    		String strPos = "S32,0,65535" + "|" + s32Position;
    		m_stEditMapLabel.put("Pos", strPos);

			String[] strLabels = new String[1];
			strLabels[0] = "Pos";
    		
    		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "FormatHardDisk", m_stEditMapLabel, strLabels);
    		// Started after sending; the handler stops it on the FormatHardDisk reply, on any
    		// other labelled reply, or on a timeout.
    		startLoadingAnim();
    	}
	}
}
