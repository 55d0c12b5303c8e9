/*
 * Loads one scene's timer from a device, lets the user edit its time of day, weekday mask and
 * enable switch, and sends the edited timer back. onCreate reads the scene from intent extras,
 * builds the views, then sends a GetScenceTimer request whose reply reaches m_handler and fills
 * the screen through processGetSceneTimer. The picker dialog edits a working weekday mask that is
 * copied to the committed mask only on OK. Save builds an EditScenceTimer request from the
 * committed fields, and a successful reply finishes the screen with RESULT_OK.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.LoadingDialog;
import com.android.SlipButton;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.util.WheelUtil;

import java.util.Calendar;
import java.util.HashMap;

public class MaSceneSetTimerActivity extends MaBaseActivity
{
	private final String TAG = "SmartMonitor_"+getClass().getSimpleName();
	
	private Context m_context;
	private String m_strDid;
	
	private int mActivityType;
	
	/**
	 * Time of day being edited; it is sent as minutes since midnight, mHour*60+mMin.
	 */
	private int mHour = 0;
	private int mMin = 0;
	
	private TextView mTextHour;
	private TextView mTextTimer;
	private SlipButton mEnableTimer;
	
	/**
	 * Working weekday mask toggled inside the picker dialog; bits 0x01 through 0x40 map to icons
	 * iv_num1 through iv_num7.
	 */
	private int m_loopVal;
	/**
	 * Committed weekday mask, the one shown on screen and sent on save.
	 */
	private int m_loopValOk;
	/**
	 * Complete Time value string, prefix and minute count, as sent in the edit request.
	 */
	private String mTimerHourMin;
	
	private View m_ivNum1;
	private View m_ivNum2;
	private View m_ivNum3;
	private View m_ivNum4;
	private View m_ivNum5;
	private View m_ivNum6;
	private View m_ivNum7;
	
	private int mSceneNum;
	private String mSceneName;
	private int mSceneType;
	private int mSceneCtrlType;
	/**
	 * Shared request map, cleared before each request is built.
	 */
	private HashMap<String,String> m_editMapLabel = new HashMap<String,String>();
	/**
	 * Key list for EditScenceTimer, read from a string array resource.
	 */
	private String[] mEditScenceTimerLabel;
	
	private Dialog m_winDialog;
	private WheelUtil m_wheelUtil;
	
	private LoadingDialog m_dialogWait = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		// The identifier passed to every request comes from the IT_DID extra when the version type
		// is 1, otherwise from the login.
		if(MaApplication.getVersionType() == 1)
		{
			m_strDid = getIntent().getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_scene_timer);
		m_loopValOk = 0;
		
		Intent intent = getIntent();
		mActivityType = intent.getIntExtra("ACTIVITY_TYPE", 0);
		mSceneNum = intent.getIntExtra("SCENE_NUM", 0);
		mSceneName = intent.getStringExtra("SCENE_NAME");
		mSceneType = intent.getIntExtra("SCENE_TYPE", 0);
		mSceneCtrlType = intent.getIntExtra("SCENE_CONTROL_TYPE", 0);
		
		// Order matters: initData writes to mTextHour and getSceneTimer shows m_dialogWait, and
		// both are created in initView.
		initView();
		initData();
		getSceneTimer();
	}
	
	private void initView()
	{
		ViewUtil.setViewListener(this, R.id.btn_save, m_listener);
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		ViewUtil.setViewListener(this, R.id.layout_edit_timer, m_listener);
		
		mTextHour = (TextView) this.findViewById(R.id.tv_hour);
		mTextTimer = (TextView) this.findViewById(R.id.tv_timer);
		mEnableTimer = (SlipButton) this.findViewById(R.id.sbtn_enable);
		
		m_dialogWait = new LoadingDialog(MaSceneSetTimerActivity.this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}
	
	private void initData()
	{
		m_loopValOk = 0;
		mEditScenceTimerLabel = getResources().getStringArray(R.array.EditScenceTimerLabel);
		
		// Default value before the device replies, e.g. 07:30 would give "S32,0,2147483647|450";
		// at 00:00 it ends in "|0".
		mTimerHourMin = String.format("%s%s","S32,0,2147483647|",mHour*60+mMin);
		mTextHour.setText(String.format("%02d:%02d", mHour,mMin));
	}
	
	private void getSceneTimer()
	{
		if(null != m_editMapLabel )
		{
			m_editMapLabel.clear();
			m_editMapLabel.put("ScenceNo", "S32,0,255|"+mSceneNum);
			// The reply arrives on m_handler labelled GetScenceTimer; the wait dialog stays up
			// until a labelled reply is handled.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home","GetScenceTimer",m_editMapLabel,new String[]{"ScenceNo"});
			m_dialogWait.show();
		}
	}
	
	private void processGetSceneTimer(StructDocument doc)
	{
		HashMap<String, String> map = XmlDevice.parseThird(doc.getDocument());
		
		// A reply is ignored unless its Err result is "00" and its scene number matches this
		// screen's, so a reply for another scene cannot overwrite the fields.
		if( null==XmlDevice.getLabelResult(map.get("Err")) ||
			!XmlDevice.getLabelResult(map.get("Err")).equals("00"))
		{
			return ;
		}
		
		if( !map.containsKey("ScenceNo") ||	null==map.get("ScenceNo") )
		{
			return ;
		}
		
		if( XmlDevice.getStringIntValue(map.get("ScenceNo")) != mSceneNum )
		{
			return ;
		}
		
		if( map.containsKey("Time") && 
			null!=map.get("Time") )
		{
			String temp = XmlDevice.getStrResult(map.get("Time"));
			int time_int = 0;
			try {
				// A Time value that does not parse returns early, leaving WorkDay and EnTimer
				// unapplied as well.
				time_int = Integer.parseInt(temp);
			} catch (Exception e) {
				return ;
			}
			
			// Example: 450 minutes gives mHour 7 and mMin 450 - 420 = 30.
			mHour = time_int / 60;
			mMin = time_int - (mHour * 60);
			// Keeps the received string so saving without editing sends the same Time value back.
			mTimerHourMin = map.get("Time");
			mTextHour.setText(String.format("%02d:%02d", mHour,mMin));
		}
		
		if( map.containsKey("WorkDay") && 
			null!=map.get("WorkDay") )
		{
			m_loopValOk = StringUtil.putXmlToInteger(map.get("WorkDay"));
			// Working and committed masks both start from the device value.
			m_loopVal = m_loopValOk;
			mTextTimer.setText(StringUtil.getWeekDaysString(m_loopValOk));			
		}
		
		if( map.containsKey("EnTimer") && 
			null!=map.get("EnTimer") )
		{
			String temp = XmlDevice.getStrResult(map.get("EnTimer"));
			// Any value other than "T", including null, unchecks the switch.
			if(temp!=null && temp.equals("T"))
			{
				mEnableTimer.setCheck(true);
			}
			else
			{
				mEnableTimer.setCheck(false);
			}
		}
	}
	   
	private void saveEditTimer()
	{
		if(null != m_editMapLabel )
		{
			m_editMapLabel.clear();
			m_editMapLabel.put("ScenceNo", "S32,0,255|"+mSceneNum);
			
			if(mEnableTimer.isSelect())
			{
				m_editMapLabel.put("EnTimer", "BOL|T");
			}
			else
			{
				m_editMapLabel.put("EnTimer", "BOL|F");
			}
			
			m_editMapLabel.put("Time", mTimerHourMin);
			// The committed mask goes out as 7-bit data, so working-copy changes never saved by OK
			// are not sent.
			m_editMapLabel.put("WorkDay", StringUtil.putXmlBitData(m_loopValOk, 7));
			
			String temp;
			// WorkMode is 1 when any weekday bit is set, e.g. mask 0x05, and 0 for mask 0.
			if(m_loopValOk > 0)
			{
				temp = "S32,0,1|1";
			}
			else
			{
				temp = "S32,0,1|0";
			}
			m_editMapLabel.put("WorkMode", temp);
			
			// Stamps the request with current local time and seconds fixed at 0; the Date month is
			// zero-based, hence +1, and the field widths add up to the 19 characters after the
			// bar.
			Calendar c = Calendar.getInstance();
			temp = String.format("DTA,19|%04d.%02d.%02d.%02d.%02d.%02d",
					c.get(Calendar.YEAR),
					c.getTime().getMonth()+1,
					c.get(Calendar.DAY_OF_MONTH), 
					c.get(Calendar.HOUR_OF_DAY), 
					c.getTime().getMinutes(), 
					0);
			m_editMapLabel.put("DateTime", temp);
			
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",
					"EditScenceTimer",m_editMapLabel,mEditScenceTimerLabel);
			m_dialogWait.show();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x"+Integer.toHexString(msg.what));
			// Once back or a successful save has set the finished flag, late replies are dropped.
			if(m_bIsActivityFinished)
			{
				return false;
			}
			switch (msg.what) {
			case MsgDefined.CMD_XML:
			{
				StructDocument doc = (StructDocument)msg.obj;
				// A reply without a label returns before dismissing the wait dialog.
				if(doc.getLabel()==null)
				{
					return false;
				}
				if(m_dialogWait != null)
				{
					m_dialogWait.dismiss();
				}
				
				if(doc.getLabel().equals("GetScenceTimer"))
				{
					processGetSceneTimer(doc);
				}
				else if (doc.getLabel().equals("EditScenceTimer")) 
				{
					HashMap<String, String> map = XmlDevice.parseThird(doc.getDocument());
					if( XmlDevice.getLabelResult(map.get("Err")) != null &&
						XmlDevice.getLabelResult(map.get("Err")).equals("00") ) 
					{
						// Only success leaves the screen; on failure the user stays and can save
						// again.
						UiUtil.showToastTips(R.string.all_ctrl_success);
						backToPreActivity();
					}
					else
					{
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
			}
				break;

			default:
				break;
			}
			return false;
		}
	});
	
	View.OnClickListener m_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent();
        	switch (v.getId()) {
        	case R.id.btn_back:
        		// Passes null to registerHandler and sets the finished flag before finishing, then
        		// plays the slide-out animation.
        		NetManageAll.getSingleton().registerHandler(null);
        		m_bIsActivityFinished = true;
        		finish();
        		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        		break;
			case R.id.btn_save:
				saveEditTimer();
				break;
			case R.id.layout_edit_timer:
				showTimerDialog();
				break;
			case R.id.iv_num1:
				// Each day icon toggles its bit in m_loopVal; the AND mask is the other six of the
				// seven bits, e.g. 0x7E clears 0x01, and also drops any bit above 0x40.
				if((m_loopVal & 0x01) == 0x01)
				{
					((ImageView)m_ivNum1).setImageResource(R.drawable.num1);
					m_loopVal &= 0x7E;
				}
				else
				{
					((ImageView)m_ivNum1).setImageResource(R.drawable.num1_sel);
					m_loopVal |= 0x01;
				}
				break;
			case R.id.iv_num2:
				if((m_loopVal & 0x02) == 0x02)
				{
					((ImageView)m_ivNum2).setImageResource(R.drawable.num2);
					m_loopVal &= 0x7D;
				}
				else
				{
					((ImageView)m_ivNum2).setImageResource(R.drawable.num2_sel);
					m_loopVal |= 0x02;
				}
				break;
			case R.id.iv_num3:
				if((m_loopVal & 0x04) == 0x04)
				{
					((ImageView)m_ivNum3).setImageResource(R.drawable.num3);
					m_loopVal &= 0x7B;
				}
				else
				{
					((ImageView)m_ivNum3).setImageResource(R.drawable.num3_sel);
					m_loopVal |= 0x04;
				}
				break;
			case R.id.iv_num4:
				if((m_loopVal & 0x08) == 0x08)
				{
					((ImageView)m_ivNum4).setImageResource(R.drawable.num4);
					m_loopVal &= 0x77;
				}
				else
				{
					((ImageView)m_ivNum4).setImageResource(R.drawable.num4_sel);
					m_loopVal |= 0x08;
				}
				break;
			case R.id.iv_num5:
				if((m_loopVal & 0x10) == 0x10)
				{
					((ImageView)m_ivNum5).setImageResource(R.drawable.num5);
					m_loopVal &= 0x6F;
				}
				else
				{
					((ImageView)m_ivNum5).setImageResource(R.drawable.num5_sel);
					m_loopVal |= 0x10;
				}
				break;
			case R.id.iv_num6:
				if((m_loopVal & 0x20) == 0x20)
				{
					((ImageView)m_ivNum6).setImageResource(R.drawable.num6);
					m_loopVal &= 0x5F;
				}
				else
				{
					((ImageView)m_ivNum6).setImageResource(R.drawable.num6_sel);
					m_loopVal |= 0x20;
				}
				break;
			case R.id.iv_num7:
				if((m_loopVal & 0x40) == 0x40)
				{
					((ImageView)m_ivNum7).setImageResource(R.drawable.num7);
					m_loopVal &= 0x3F;
				}
				else
				{
					((ImageView)m_ivNum7).setImageResource(R.drawable.num7_sel);
					m_loopVal |= 0x40;
				}
				break;

			default:
				break;
			}
        }
    };
    
    private void showTimerDialog(){
		LayoutInflater inflater = getLayoutInflater();    //获取一个inflater对象
		View timeview = inflater.inflate(R.layout.dialog_select_timer, null);
		// The dialog is inflated anew each time it opens, so these fields always point at the
		// current dialog's icons; initWeekdayLoop needs them set first.
		m_ivNum1 = ViewUtil.setViewListener(timeview, R.id.iv_num1, m_listener);
		m_ivNum2 = ViewUtil.setViewListener(timeview, R.id.iv_num2, m_listener);
		m_ivNum3 = ViewUtil.setViewListener(timeview, R.id.iv_num3, m_listener);
		m_ivNum4 = ViewUtil.setViewListener(timeview, R.id.iv_num4, m_listener);
		m_ivNum5 = ViewUtil.setViewListener(timeview, R.id.iv_num5, m_listener);
		m_ivNum6 = ViewUtil.setViewListener(timeview, R.id.iv_num6, m_listener);
		m_ivNum7 = ViewUtil.setViewListener(timeview, R.id.iv_num7, m_listener);
		
		// The icons and the working copy m_loopVal both start from the committed mask.
		m_loopVal = m_loopValOk;
		initWeekdayLoop(m_loopValOk);
		// The wheels start at the committed time so cancelling and reopening shows unchanged
		// values.
		m_wheelUtil = new WheelUtil(timeview);
		m_wheelUtil.setCurrentHour(mHour);
		m_wheelUtil.setCurrentMinute(mMin);
		m_wheelUtil.initHourMinute();
		m_wheelUtil.setMode(1);
		m_wheelUtil.setVisibleItems(3);
		m_wheelUtil.setTimeLabel(getString(R.string.all_hour), getString(R.string.all_miniture), getString(R.string.all_second));
		
		
		Button okbutton = (Button)timeview.findViewById(R.id.btn_ok);
		Button nobutton = (Button)timeview.findViewById(R.id.btn_no);
		
		okbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OK commits the wheel time and working mask to the screen fields only; nothing is
				// sent until Save.
				m_winDialog.dismiss();
				mHour = m_wheelUtil.gethours();
				mMin = m_wheelUtil.getmins();
				// Rebuilds the Time string from the new values, e.g. 23:59 gives the count 1439.
				mTimerHourMin = String.format("%s%s","S32,0,2147483647|",mHour*60+mMin);
				m_loopValOk = m_loopVal;
				mTextHour.setText(String.format("%02d:%02d", mHour,mMin));
				mTextTimer.setText(StringUtil.getWeekDaysString(m_loopValOk));
			}
		});
		
		nobutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel just closes; working-mask changes are discarded because the next open
				// resets m_loopVal from m_loopValOk.
				m_winDialog.dismiss();
			}
		});
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		
		m_winDialog.setContentView(timeview);

		m_winDialog.show();
	}
    
    /**
     * Draws each icon as selected or plain from its bit, e.g. 0x05 selects icons 1 and 3 and
     * clears the rest; the icon fields must already hold the current dialog's views.
     */
    private void initWeekdayLoop(int daysFlags)
    {
		if((daysFlags & 0x01) == 0x01)
		{
			((ImageView)m_ivNum1).setImageResource(R.drawable.num1_sel);
		}
		else
		{
			((ImageView)m_ivNum1).setImageResource(R.drawable.num1);
		}
		
		if((daysFlags & 0x02) == 0x02)
		{
			((ImageView)m_ivNum2).setImageResource(R.drawable.num2_sel);
		}
		else
		{
			((ImageView)m_ivNum2).setImageResource(R.drawable.num2);
		}
		
		if((daysFlags & 0x04) == 0x04)
		{
			((ImageView)m_ivNum3).setImageResource(R.drawable.num3_sel);
		}
		else
		{
			((ImageView)m_ivNum3).setImageResource(R.drawable.num3);
		}
		
		if((daysFlags & 0x08) == 0x08)
		{
			((ImageView)m_ivNum4).setImageResource(R.drawable.num4_sel);
		}
		else
		{
			((ImageView)m_ivNum4).setImageResource(R.drawable.num4);
		}
		
		if((daysFlags & 0x10) == 0x10)
		{
			((ImageView)m_ivNum5).setImageResource(R.drawable.num5_sel);
		}
		else
		{
			((ImageView)m_ivNum5).setImageResource(R.drawable.num5);
		}
		
		if((daysFlags & 0x20) == 0x20)
		{
			((ImageView)m_ivNum6).setImageResource(R.drawable.num6_sel);
		}
		else
		{
			((ImageView)m_ivNum6).setImageResource(R.drawable.num6);
		}
		
		if((daysFlags & 0x40) == 0x40)
		{
			((ImageView)m_ivNum7).setImageResource(R.drawable.num7_sel);
		}
		else
		{
			((ImageView)m_ivNum7).setImageResource(R.drawable.num7);
		}
    }
    
    /**
     * Called after a successful save; sets the finished flag so pending replies are ignored, then
     * returns RESULT_OK with an empty intent.
     */
    private void backToPreActivity()
    {
		m_bIsActivityFinished = true;
		Intent intent = new Intent();
		setResult(RESULT_OK,intent);
		finish();
    }
}
