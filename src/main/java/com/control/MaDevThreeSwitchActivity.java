/*
 * Controls a device with three switches, shown as three icons whose starting states come from the
 * intent. Each tap sends a CtrlDev request through reqCtrlDev that asks for the opposite of that
 * switch's state in mStatus. The icon and mStatus change only when m_handler passes a successful
 * reply to processCtrlOperation, which checks the device number and a switch index of 0 to 2.
 * State 1 shows the button_close image and 2 shows button_open. The back button detaches the
 * handler and sets m_bIsActivityFinished so later messages are ignored.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

/**
 * 三路开关控制界面
 */
public class MaDevThreeSwitchActivity extends MaBaseActivity
{

	/**
	 * Log tag built from the class name, for example SmartMonitor_MaDevThreeSwitchActivity.
	 */
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private String m_strDid;
	private Context m_context;
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private String[] mCtrlSendLabel;
	private int mDevNo;
	private ImageView mLed1, mLed2, mLed3;

	/**
	 * mLeds and mStatus share the switch index 0 to 2, which is also the Index sent in requests;
	 * mStatus holds 1 or 2 per switch.
	 */
	private ImageView[] mLeds;
	private int[] mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置透明状态栏
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = this;
		if (MaApplication.getVersionType() == 1)
			m_strDid = getIntent().getStringExtra("IT_DID");
		else
			m_strDid = MaApplication.getLoginDid();

		setContentView(R.layout.activity_dev_zigbee_three_led);

		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		mLed1 = (ImageView) ViewUtil.setViewListener(this, R.id.iv_led1,
				m_listener);
		mLed2 = (ImageView) ViewUtil.setViewListener(this, R.id.iv_led2,
				m_listener);
		mLed3 = (ImageView) ViewUtil.setViewListener(this, R.id.iv_led3,
				m_listener);
		// Collects the three icons in an array so a reply can update one by its index.
		mLeds = new ImageView[3];
		mLeds[0] = mLed1;
		mLeds[1] = mLed2;
		mLeds[2] = mLed3;

		Intent intent = getIntent();
		mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
		if (mDevNo == -1)
		{
			finish();
			return;
		}
		// The screen needs exactly three states; a missing or wrong-size DEVICE_STATUS_ARRAY
		// closes it.
		mStatus = intent.getIntArrayExtra("DEVICE_STATUS_ARRAY");
		if (mStatus == null || mStatus.length != 3)
		{
			finish();
			return;
		}
		// Only state 1 changes the starting icon; other states keep the image from the layout.
		if (mStatus[0] == 1)
		{
			mLed1.setImageResource(R.drawable.button_close);
		}
		if (mStatus[1] == 1)
		{
			mLed2.setImageResource(R.drawable.button_close);
		}
		if (mStatus[2] == 1)
		{
			mLed3.setImageResource(R.drawable.button_close);
		}

		// Label names sent with each CtrlDev request, read once here.
		mCtrlSendLabel = getResources().getStringArray(
				R.array.SmartDeviceCtrlLabel);
	}

	/**
	 * 控制设备开关请求
	 * 
	 */
	public void reqCtrlDev(int devNo, int flag, int index)
	{
		if (m_editMapLabel != null)
		{
			m_editMapLabel.clear();
			m_editMapLabel.put("Index",
					"S32,0,2147483648|"
							+ index);
			// DevNo is sent with a range of just itself, for example 5 gives S32,5,5|5, while
			// Index and Ctrl use 0 to 2147483648.
			m_editMapLabel
					.put("DevNo", "S32,"
							+ devNo + "," + devNo + "|" + devNo);
			m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + flag);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
					"Home", "CtrlDev", m_editMapLabel,
					mCtrlSendLabel);
		}
	}

	/**
	 * 点击事件实现
	 */
	View.OnClickListener m_listener = new View.OnClickListener()
	{
		private boolean mCanOperateNow;

		@Override
		public void onClick(View v)
		{

			switch (v.getId())
			{
			// State 1 asks for 2, and state 2 or any other value asks for 1; the last argument is
			// the switch index, so LED2 in state 1 sends Ctrl 2 with Index 1.
			case R.id.iv_led1:
				if (mStatus[0] == 2)
				{
					reqCtrlDev(mDevNo, 1, 0);
				}
				else if (mStatus[0] == 1)
				{
					reqCtrlDev(mDevNo, 2, 0);
				}
				else
				{
					reqCtrlDev(mDevNo, 1, 0);
				}
				break;

			case R.id.iv_led2:
				if (mStatus[1] == 2)
				{
					reqCtrlDev(mDevNo, 1, 1);
				}
				else if (mStatus[1] == 1)
				{
					reqCtrlDev(mDevNo, 2, 1);
				}
				else
				{
					reqCtrlDev(mDevNo, 1, 1);
				}
				break;
			case R.id.iv_led3:
				if (mStatus[2] == 2)
				{
					reqCtrlDev(mDevNo, 1, 2);
				}
				else if (mStatus[2] == 1)
				{
					reqCtrlDev(mDevNo, 2, 2);
				}
				else
				{
					reqCtrlDev(mDevNo, 1, 2);
				}
				break;

			case R.id.btn_back:
			{
				// 不希望本activity接收消息，取消注册
				NetManageAll.getSingleton().registerHandler(null);
				// Passing null to registerHandler above detaches this screen, and this flag makes
				// m_handler ignore anything that still arrives.
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
			default:
				break;
			}
		}
	};

	/**
	 * 接受消息
	 */
	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (m_bIsActivityFinished)
			{
				return;
			}
			msg.getData();
			// 接受CtrlDev发送命令返回值
			if (msg.what == MsgDefined.CMD_XML)
			{
				StructDocument stDocument = (StructDocument) msg.obj;

				// 空指针保护
				if (null == stDocument.getLabel())
				{
					return;
				}
				Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
				// Only CtrlDev replies change state; parseThird turns the document into a map from
				// label to value.
				if (stDocument.getLabel().equals("CtrlDev"))
				{
					HashMap<String, String> infoMap = XmlDevice
							.parseThird(stDocument.getDocument());
					processCtrlOperation(infoMap);
				}
			}
		}
	};

	/**
	 * 处理操作设备的返回结果（开或关）
	 */
	private void processCtrlOperation(HashMap<String, String> infoMap)
	{
		// Err must read 00; any other result shows the failure toast.
		if (XmlDevice.getLabelResult(infoMap.get("Err")) != null
				&& XmlDevice.getLabelResult(infoMap.get("Err")).equals("00"))
		{
			// A successful reply that lacks any of the three fields changes nothing and shows no
			// toast; the same holds later if it names another device.
			if (infoMap.containsKey("DevNo") && infoMap.containsKey("Index")
					&& infoMap.containsKey("Ctrl"))
			{
				int devNo, index, ctrl;
				try
				{
					devNo = Integer.parseInt(XmlDevice.getLabelResult(infoMap
							.get("DevNo")));
					index = Integer.parseInt(XmlDevice.getLabelResult(infoMap
							.get("Index")));
					ctrl = Integer.parseInt(XmlDevice.getLabelResult(infoMap
							.get("Ctrl")));
				}
				catch (NumberFormatException e)
				{
					// A non-numeric field counts as a failed control.
					UiUtil.showToastTips(R.string.all_ctrl_fail);
					return;
				}
				if (devNo == mDevNo)
				{
					// 改变设备图标
					if (index >= 0 && index < 3)
					{
						// Storing the returned state makes the next tap ask for the opposite; a
						// reply of Ctrl 2 for Index 1 shows button_open, and the next tap on LED2
						// sends 1.
						mStatus[index] = ctrl;
						if (ctrl == 2)
						{
							mLeds[index].setImageResource(R.drawable.button_open);
						}
						else if (ctrl == 1)
						{
							mLeds[index].setImageResource(R.drawable.button_close);
						}
						else
						{
							// Any state other than 1 or 2 also shows the open image.
							mLeds[index].setImageResource(R.drawable.button_open);
						}
					}
					UiUtil.showToastTips(R.string.all_ctrl_success);
				}
			}
		}
		else
		{
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}
}
