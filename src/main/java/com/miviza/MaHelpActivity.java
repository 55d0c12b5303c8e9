/*
 * Shows a menu screen whose rows open other activities and whose quit row confirms logout in a
 * dialog. For the "admin" account, or a push mode other than 12 and 2, confirming ends the session
 * locally at once. For modes 12 and 2 it sends a Logout XML request with account, password, type
 * and uuid, starts a looping loading animation and arms a 15-second timer. A CMD_XML message
 * labelled Logout arriving at m_handler, whether from that request or from the timer's EndTask,
 * finishes the logout. m_task and m_timer are shared by the dialog, the timer thread and the
 * handler.
 */
package com.miviza;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.SlipButton;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaAlarmSwitchActivity;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.MaImageGridViewActivity;
import com.belmemex.MaVersionInfoActivity;
import com.belmemex.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaHelpActivity extends MaBaseActivity 
{
	/**
	 * Set to this in onCreate and used as the Context for intents and for saving the alarm switch.
	 */
	private Context				m_context;
	
	/**
	 * Container made visible only while the frame animation runs.
	 */
	private LinearLayout		m_llLoadingFrameAnim;
	private AnimationDrawable	m_frameAnim;
	
	/**
	 * Hold the pending 15-second logout fallback; any earlier pair is cancelled before a new one
	 * is scheduled, and EndTask or the Logout handler clears them.
	 */
	private Timer				m_timer;
	private EndTask				m_task;
	
	public MaHelpActivity()
	{
		super();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		m_context = this;
		
		setContentView(R.layout.activity_mutil_help);
		
		// All five rows share one listener that dispatches on the view id.
		ViewUtil.setViewListenerEx(this, R.id.layout_record_video, m_onClickListener);
		ViewUtil.setViewListenerEx(this, R.id.layout_shot_pictures, m_onClickListener);
		ViewUtil.setViewListenerEx(this, R.id.layout_about, m_onClickListener);
		ViewUtil.setViewListenerEx(this, R.id.layout_quit, m_onClickListener);
		ViewUtil.setViewListenerEx(this, R.id.layout_push_switch, m_onClickListener);
		
		m_llLoadingFrameAnim = (LinearLayout) findViewById(R.id.ll_frame_anim);
		ImageView ivFrame = (ImageView) findViewById(R.id.iv_frame);
		// Two frames of 120 ms each, looping, give a 240 ms cycle; the drawable is set as the
		// image background but only animates once startLoadingAnim is called.
		m_frameAnim = new AnimationDrawable();
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1),
				120);
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2),
				120);
		m_frameAnim.setOneShot(false);
		ivFrame.setBackgroundDrawable(m_frameAnim);
		ivFrame.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onStop()
	{
		// Stopping here hides the loading frame when the screen leaves view, including after
		// finish().
		stopLoadingAnim();
		super.onStop();
	}
	
//----------------------------------------------------------------
//  Animation
//----------------------------------------------------------------
	protected void startLoadingAnim()
	{
		// The isRunning check makes repeated calls harmless, and the container is shown only when
		// the animation actually starts.
		if (m_frameAnim != null && !m_frameAnim.isRunning())
		{
			m_frameAnim.start();
			m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
		}
	}

	protected void stopLoadingAnim()
	{
		if (m_frameAnim != null && m_frameAnim.isRunning())
		{
			m_frameAnim.stop();
			m_llLoadingFrameAnim.setVisibility(View.GONE);
		}
	}

	public final View.OnClickListener m_onClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// One Intent is built per click; the quit case leaves it unused, and ids other than
			// the five listed do nothing.
			Intent intent = new Intent();
			switch (v.getId()) 
			{
			case R.id.layout_quit:
				showQuitDialog();
				break;
			
			case R.id.layout_shot_pictures:
				intent.setClass(MaHelpActivity.this.m_context, MaImageGridViewActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			
			case R.id.layout_record_video:	
				intent.setClass(MaHelpActivity.this.m_context, MaLocalReplayActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			
			case R.id.layout_about:
				intent.setClass(MaHelpActivity.this, MaVersionInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			
			case R.id.layout_push_switch:
				intent.setClass(MaHelpActivity.this.m_context, MaAlarmSwitchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			}
		}
	};
	
	public void showQuitDialog ()
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.all_quit));
		builder.setNegativeButton(R.string.all_sure,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The "admin" account skips the network logout and the push-service
						// teardown, clearing login and cancelling the two notifications directly.
						if (MaApplication.getLoginAccount().equals("admin")) 
						{
							MaApplication.saveIsAppLogin(false);
							finish();
							NotificationManager notifiManager = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
							notifiManager.cancel(32768); //取消顯示
							notifiManager.cancel(65296); //取消顯示
						} 
						else
						{
							// Push modes 12 and 2 send the same request; any other value logs out
							// locally and also calls destroyPushService.
							if (MaApplication.getPushMode() == 12) 
							{
								// The result of this call is discarded; the uuid that is sent is
								// read again below.
								MaApplication.getUuid();
								
								HashMap<String, String> valueSet = new HashMap<String, String>();
								valueSet.clear();
								
								String accountStr = XmlDevice.setStrXmlValue(MaApplication.getLoginAccount());
								String pswStr = XmlDevice.setPwdXmlValue(MaApplication.getLoginPsw());
								valueSet.put("Account", accountStr);
								valueSet.put("Psw", pswStr);
								String typeStr = XmlDevice.setStrXmlValue("android");
								valueSet.put("Type", typeStr);
								
								String uuidValStr = XmlDevice.setStrXmlValue(MaApplication.getUuid());
								valueSet.put("Uuid", uuidValStr);
								
								// Builds a Reg/Logout document from the four escaped values, using
								// the LogoutServerLabel array, and serializes it to bytes for
								// reqServerXml.
								byte[] sendByte = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", "Logout", valueSet, R.array.LogoutServerLabel));

								NetManageAll.getSingleton().reqServerXml(m_handler, sendByte);
								
								dialog.cancel();
								startLoadingAnim();
							
								// Cancelling any earlier task and timer first keeps a second
								// confirm from leaving two fallbacks that would both post Logout.
								if (m_task != null) 
								{
									m_task.cancel();
									m_task = null;
								}
								if (m_timer != null) 
								{
									m_timer.cancel();
									m_timer = null;
								}
								
								m_task = new EndTask();
								// Daemon timer thread; it runs EndTask once after 15000 ms unless
								// a Logout message has cancelled it first.
								m_timer = new Timer(true);
								m_timer.schedule(m_task, 15000L);
							} 
							else if (MaApplication.getPushMode() == 2)
							{	
								HashMap<String, String> valueSet = new HashMap<String, String>();
								valueSet.clear();
								
								String accountStr = XmlDevice.setStrXmlValue(MaApplication.getLoginAccount());
								String pswStr = XmlDevice.setPwdXmlValue(MaApplication.getLoginPsw());
								valueSet.put("Account", accountStr);
								valueSet.put("Psw", pswStr);
								String typeStr = XmlDevice.setStrXmlValue("android");
								valueSet.put("Type", typeStr);
								
								String uuidStr = XmlDevice.setStrXmlValue(MaApplication.getUuid());
								valueSet.put("Uuid", uuidStr);
								
								byte[] sendByte = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", "Logout", valueSet, R.array.LogoutServerLabel));
								
								NetManageAll.getSingleton().reqServerXml(m_handler, sendByte);
								
								dialog.cancel();
								startLoadingAnim();
							
								if (m_task != null) 
								{
									m_task.cancel();
									m_task = null;
								}
								if (m_timer != null) 
								{
									m_timer.cancel();
									m_timer = null;
								}
								
								m_task = new EndTask();
								m_timer = new Timer(true);
								m_timer.schedule(m_task, 15000L);
							}
							else
							{
								MaApplication.saveIsAppLogin(false);
								dialog.cancel();
								finish();
								NotificationManager notifiManager = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
								notifiManager.cancel(32768); //取消顯示
								notifiManager.cancel(65296); //取消顯示
								
								MaApplication.destroyPushService();
							}
						}
					}
				});
		builder.setPositiveButton(R.string.all_cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Returns false for every key without calling super, so the base onKeyDown handling is skipped
	 * here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	SlipButton.OnChangedListener m_changedListener = new SlipButton.OnChangedListener()
	{
		@Override
		public void OnChanged(View v, boolean state) 
		{
			// Only the sbtn_alarmSwitch view persists its state; changes on other views are
			// ignored.
			if(v.getId() == R.id.sbtn_alarmSwitch)
				MaApplication.saveAlarmSwitch(m_context, state);
		}
	};
	
	//當超過一定時間時，就強行關閉
	private class EndTask extends TimerTask
	{
		/**
		 * Runs on the Timer's thread; it clears the shared fields, then posts a Logout-labelled
		 * document so the ending steps run through m_handler just as for a received Logout.
		 */
		@Override
		public void run() 
		{
			if (m_task != null) 
			{
				m_task.cancel();
				m_task = null;
			}
			if (m_timer != null) 
			{
				m_timer.cancel();
				m_timer = null;
			}
			
			StructDocument docStruct = new StructDocument();
			docStruct.setLabel("Logout");
			
			Message msg = new Message();
			msg.what = MsgDefined.CMD_XML;
			msg.obj = docStruct;
			m_handler.sendMessage(msg);
		}
	}
	
	/**
	 * Created in a field initializer with the no-argument constructor, so it binds to the looper
	 * of the thread that constructs the activity.
	 */
	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			LogUtil.d("Message = "+ msg.what);
			
			switch (msg.what)
			{
				case MsgDefined.CMD_XML:
				{
					// For CMD_XML, msg.obj is cast to StructDocument; a null label or any label
					// other than Logout falls through to break.
					StructDocument docStruct = (StructDocument) msg.obj;
					if(docStruct.getLabel() == null)
						break;
					
					if(docStruct.getLabel().equals("Logout"))
					{
						// Cancelling here stops the fallback from posting a second Logout after
						// this one has already finished the activity.
						if (m_task != null) 
						{
							m_task.cancel();
							m_task = null;
						}
						if (m_timer != null) 
						{
							m_timer.cancel();
							m_timer = null;
						}
						
						MaApplication.saveIsAppLogin(false);	
						finish();
						NotificationManager notifiManager = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
						notifiManager.cancel(32768); //取消顯示
						notifiManager.cancel(65296); //取消顯示
						
						MaApplication.destroyPushService();
					}
					
					break;
				}
			}
		}
	};	
}
