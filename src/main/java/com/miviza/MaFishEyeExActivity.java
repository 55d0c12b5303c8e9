/*
 * Shows a live fisheye video stream for one device, with hold-to-talk intercom, recording,
 * screenshots and a password-gated unlock command. onCreate picks the device id and builds the
 * views. onResume creates the FishViewEx video view and the Speaker and registers a broadcast
 * receiver; onPause unregisters it and tears both objects down, so they exist only while resumed
 * and are rebuilt on each resume. A RadioGroup swaps four control fragments into one container and
 * hands them the current speaker or video view. A password broadcast opens an on-screen keypad
 * whose finished input is sent as a SetSpecialIo request, and the reply arrives in m_handlerMsg as
 * a toast.
 */
package com.miviza;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.database.MsgDefined;
import com.miviza.broadcastreceiver.SendSlidingLockBroadcast;
import com.seldeto.manage.NetManageAll;
import com.belmemex.FragmentTalkback;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseFragmentActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.KeyboardUtil;
import com.util.UiUtil;
import com.view.FishViewEx;
import com.view.PasswordInputView;
import com.view.Speaker;
import com.view.SquareLinearLayout;
import com.view.TalkBackDialog;

import java.util.HashMap;

public class MaFishEyeExActivity extends MaBaseFragmentActivity {
	private TalkBackDialog m_dialogWait;

	private LinearLayout	m_titleBar;
	private FrameLayout m_flTalkback;
	private FrameLayout m_flBottom;
	private FrameLayout m_flVideo;
	private SquareLinearLayout m_layoutVideo;
	private FishViewEx m_fishView;
	private Speaker m_speaker;
	private String m_strDid;
	private RadioGroup m_rgFragmentCtrl;
	private FragmentSlide 		m_fragmentSlide;
	private FragmentTalkback 	m_fragmentTalkback;
	private FragmentLocalVideo  m_fragmentLocalVideo;
	private FragmentScreenMode  m_fragmentScreenMode;
	/**
	 * True from createVideoAndTalk until destroyVideoAndTalk; guards touch handling and teardown,
	 * so onDestroy after onPause does not destroy a second time.
	 */
	private boolean m_bIsCreateVideo;
	/**
	 * Toggled only through videoCtrlAudio; starts false.
	 */
	public boolean  m_bIsOpenAudio;
	private ReceiveBroadCast	m_receiver;
	private LinearLayout		m_LLPasswordAnim;
	private SendSlidingLockBroadcast 	m_showSlipLock;   //弹出滑动解锁

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		// This later request replaces the portrait request above, so the orientation ends up
		// following the device sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.activity_ma_fish_eye);	
		setTitle(R.string.title_fisheye);
		LogUtil.d("onCreate()");
		Intent it = getIntent();
		
		// Version type 1 takes the device id from the "IT_DID" intent extra; every other type uses
		// the login device id.
		if (MaApplication.getVersionType() == 1) 	
		{
			m_strDid = it.getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		// Must exist before initView, because checking the first radio button there fires the
		// listener that places this fragment in the container.
		m_fragmentSlide = new FragmentSlide();
		m_fragmentSlide.setDid(m_strDid);
		m_showSlipLock = new SendSlidingLockBroadcast(this);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("onResume()");
		createVideoAndTalk();
		// A new receiver is registered on each resume and unregistered in onPause, keeping the two
		// calls paired.
		m_receiver = new ReceiveBroadCast();
	    IntentFilter filter = new IntentFilter("anim_passwork_box_start");  //接收到密码界面显示广播。
	    this.registerReceiver(m_receiver, filter); 
	}
	
	private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Position of the checked button among the group's children, e.g. the third button
			// gives 2 and loads the local video fragment, so the children's order decides which
			// fragment each one shows.
			int checked = group.indexOfChild(group.findViewById(checkedId));
			if (checked == 0)
			{
				m_fragmentSlide.setDid(m_strDid);
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_fragmentSlide).commit();
			}
			else if (checked == 1)
			{
				// The fragments after the first are created on first selection and then reused on
				// later switches.
				if (m_fragmentTalkback == null)
				{
					m_fragmentTalkback = new FragmentTalkback();
				}
				// Reassigned on every switch because a new Speaker is built on each resume.
				m_fragmentTalkback.setSpeaker(m_speaker);
				m_fragmentTalkback.videoCtrlAudio(m_bIsOpenAudio);
				
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_fragmentTalkback).commit();
			}
			else if (checked == 2)
			{	
				if (m_fragmentLocalVideo == null)
				{
					m_fragmentLocalVideo = new FragmentLocalVideo();
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_fragmentLocalVideo).commit();
			}
			else if (checked == 3)
			{
				if (m_fragmentScreenMode == null)
				{
					m_fragmentScreenMode = new FragmentScreenMode();
				}
				// Reassigned because the fish view is recreated on each resume.
				m_fragmentScreenMode.setFishView(m_fishView);
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_fragmentScreenMode).commit();
			}
		}
	};	

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) 
			{
				case R.id.iv_close:
					{
						// Closing hides the talkback panel and stops the speaker.
						m_flTalkback.setVisibility(View.GONE);
						
						m_speaker.stop();
					}
					break;
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_menu:
				{
					Intent it1 = new Intent();
					// Opens the replay screen for the same device id.
					it1.setClass(m_context, MaReplayTimeSeekActivity.class);
					it1.putExtra("IT_DID", m_strDid);
					startActivity(it1);
				}
				break;
			}
			

		}
	};
	@Override
    protected void onUserLeaveHint() {

		// Shows the slide-unlock button when the user leaves via home or a similar action.
		m_showSlipLock.showSlipButton();
		
        super.onUserLeaveHint();
    }
	

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		m_dialogWait = new TalkBackDialog(this);
		m_dialogWait.setText(R.string.video_start_talkback);
		m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
		m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
		m_flBottom = (FrameLayout) findViewById(R.id.fl_bottom);
		m_flVideo = (FrameLayout) findViewById(R.id.fl_video);
		m_layoutVideo = (SquareLinearLayout) findViewById(R.id.layout_video);
		ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
		Button btnMenu = ButtonUtil.setButtonListener(this, R.id.btn_menu, m_onClickListener);
		btnMenu.setVisibility(View.VISIBLE);
		btnMenu.setText(getResources().getString(R.string.all_replay));
		ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
		
		m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
		m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
		((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true); 
		
		LinearLayout btListen = (LinearLayout)findViewById(R.id.layout_talkback);
		btListen.setOnClickListener(m_onClickListener);
		// Hold-to-talk: pressing unmutes the speaker and shows the wait dialog, and releasing
		// mutes it again.
		btListen.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				LogUtil.e("event.getAction():"+event.getAction());
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
					{
						if (m_bIsCreateVideo)
						{
							m_speaker.setSilent(false);
							m_dialogWait.show();
							// If playback audio is on, videoCtrlAudio(true) closes it during the
							// press, leaving m_bIsOpenAudio false, and the talkback fragment is
							// told the same.
							if (m_bIsOpenAudio) 
							{
								videoCtrlAudio(m_bIsOpenAudio);
								if (m_fragmentTalkback != null)
								{
									m_fragmentTalkback.videoCtrlAudio(m_bIsOpenAudio);
								}
							}
						}
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						m_dialogWait.dismiss();
						if (m_bIsCreateVideo)
						{
							m_speaker.setSilent(true);
							// With the flag false here, videoCtrlAudio(false) opens playback
							// audio, so after release audio is on whether or not it was on before
							// the press.
							if (!m_bIsOpenAudio) 
							{
								videoCtrlAudio(m_bIsOpenAudio);
								if (m_fragmentTalkback != null)
								{
									m_fragmentTalkback.videoCtrlAudio(m_bIsOpenAudio);
								}
							}
						}

						break;
					}
					default:
						break;
				}
				// Returning false lets the view's own touch handling run as well.
				return false;
			}
		});
	}

	/**
	 * Acts only while the stream plays; the view's record state decides whether to stop or start,
	 * and the local video fragment is told to match, so that fragment must already exist.
	 */
	public void videoRecord() {
		if (m_fishView.isPlay()) 
		{
			if (m_fishView.isRecord()) 
			{
				m_fishView.stopRecordVideo();
				m_fragmentLocalVideo.stopRecord();
			} 
			else 
			{
				m_fishView.startRecordVideo();
				m_fragmentLocalVideo.startRecord();
			}
		}
	}

	public void videoShotScreen() {
		if (m_fishView.isPlay()) 
		{
			m_fishView.shotScreen();
		}
	}

	/**
	 * The argument is the current state, not the target: false opens audio and sets the flag true,
	 * while true closes it and clears the flag.
	 */
	public void videoCtrlAudio(boolean isOpen) {
		if (!isOpen)
		{
			m_fishView.openAudio();
			m_bIsOpenAudio = true;
		}
		else
		{
			m_fishView.closeAudio();
			m_bIsOpenAudio = false;
		}
			
	}

	private void createVideoAndTalk() {
		// The video view is built first, then the speaker, and the flag is set only after both
		// exist.
		createVideoView();
		createTalkBack();
		m_bIsCreateVideo = true;
	}

	private void createTalkBack() {
		m_speaker = new Speaker(this);
		StructNetInfo netInfo = new StructNetInfo();
		netInfo.setDid(m_strDid);
		m_speaker.setNetInfo(netInfo);
		if (m_fragmentTalkback != null)
		{
			m_fragmentTalkback.setSpeaker(m_speaker);
		}
		
		// The speaker starts at once only if the talkback panel was left visible, e.g. on resuming
		// with it open.
		if (m_flTalkback.getVisibility() == View.VISIBLE) 
		{
			m_speaker.play();
		}
	}

	private void createVideoView() {
		m_fishView = new FishViewEx(this);
		StructNetInfo netInfo = new StructNetInfo();
		netInfo.setDid(m_strDid);
		netInfo.setCh(0);
		netInfo.setType(4);
		m_fishView.setNetInfo(netInfo);
		m_fishView.setShowBorder(false);
		// Shares the application-wide network manager singleton with the rest of the app.
		m_fishView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
		
		LinearLayout.LayoutParams linearLayoutParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		m_layoutVideo.addView(m_fishView, linearLayoutParams);
		// Playback starts only after the view has been added to the layout.
		m_fishView.startRealPlayMain();
		
		if (m_fragmentScreenMode != null)
		{
			m_fragmentScreenMode.setFishView(m_fishView);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(m_receiver);
		// Teardown runs on every pause, so video and speaker never outlive the visible screen.
		if (m_bIsCreateVideo) 
		{
			destroyVideoAndTalk();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_bIsCreateVideo) 
		{
			destroyVideoAndTalk();
		}
	}

	private void destroyVideoAndTalk() {
		// An active recording is stopped before the view is destroyed; the fragment is checked
		// because stopRecord is called on it.
		if (m_fragmentLocalVideo != null && m_fishView.isRecord()) 
		{
			m_fishView.stopRecordVideo();
			m_fragmentLocalVideo.stopRecord();
		}
		removeVideoView();
		destroyTalkBack();
		
		m_bIsCreateVideo = false;
	}
	
	private void destroyTalkBack() {
		if (m_speaker != null)
		{
			m_speaker.stop();
			m_speaker.destroy();
			// Cleared so a repeated teardown skips it.
			m_speaker = null;
		}

	}
	
	private void removeVideoView() {
		if (m_fishView != null)
		{
			if (m_fishView.isPlay()) 
			{
				m_fishView.stopPlayReal();
			}
	   		m_fishView.destroy();
	   		// The view is detached from the layout and dropped; createVideoView adds a fresh one
	   		// on the next resume.
	   		m_layoutVideo.removeView(m_fishView);
			m_fishView = null;
		}
	}
	
	/**
	 * Receives replies to the requests sent with this handler; it is created on the activity's
	 * thread, so the toasts run there.
	 */
	Handler m_handlerMsg = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MsgDefined.CMD_XML:
				StructDocument responseXml = (StructDocument) msg.obj;
				// Replies without a label are ignored.
				if (responseXml.getLabel() == null) {
					return;
				}
				if (responseXml.getLabel().equals("SetSpecialIo")) {
					HashMap<String, String> returnResult = XmlDevice.parseThird(responseXml.getDocument());
					// Success only when the Err entry resolves to "00"; a missing or different
					// result shows the failure toast.
					if (XmlDevice.getLabelResult(returnResult.get("Err")) != null
							&& XmlDevice.getLabelResult(returnResult.get("Err")).equals("00")) {
						UiUtil.showToastTips(getString(R.string.all_ctrl_success));
					} else {
						UiUtil.showToastTips(getString(R.string.all_ctrl_fail));
					}
				}
				break;
			}
		}
	};


	@Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        // Landscape hides the title and bottom bars, stretches the video to fill the screen and
        // goes fullscreen; portrait restores wrap-content height, the bars and the status bar.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {  
            //方向切换为水平.  
        	m_titleBar.setVisibility(View.GONE);
			m_flBottom.setVisibility(View.GONE);
			m_flVideo.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			hideBar();
        } else {  
            //方向切换为垂直.   
        	m_flVideo.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			m_titleBar.setVisibility(View.VISIBLE);
			m_flBottom.setVisibility(View.VISIBLE);
			showBar();
        }     
        super.onConfigurationChanged(newConfig);  
    } 
	
	private void hideBar() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Sets only the fullscreen bit and keeps the other window flags.
		lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(lp);
	}
	
	private void showBar() {
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		// Clears only the fullscreen bit.
		attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attr);
	}
	
	/**
	 * Registered for the "anim_passwork_box_start" action, and it also requires the "data" extra
	 * to hold that same string before showing the keypad.
	 */
	private class ReceiveBroadCast extends BroadcastReceiver {	
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String data = intent.getStringExtra("data");
			if (data.equals("anim_passwork_box_start"))
			{
				m_LLPasswordAnim = (LinearLayout) findViewById(R.id.ll_password_anim);
				final PasswordInputView passwordInputView = (PasswordInputView) m_LLPasswordAnim.findViewById(R.id.et_password);
			
				// The input type is cleared so the system keyboard stays closed and the
				// KeyboardUtil keypad is used instead.
				passwordInputView.setInputType(InputType.TYPE_NULL); //  禁止使用系统键盘
				m_LLPasswordAnim.setVisibility(View.VISIBLE);
				// Clears any digits left from an earlier entry.
				passwordInputView.getText().clear();
				
				EditText edt = (EditText) m_LLPasswordAnim.findViewById(R.id.et_password);
				new KeyboardUtil(MaFishEyeExActivity.this, MaFishEyeExActivity.this, edt, m_LLPasswordAnim).showKeyboard();
				
				passwordInputView.setOnPasswordListener(new PasswordInputView.OnPasswordListener() {

				@Override
					public void inputFinish(String str)
					{
						HashMap<String, String> io = new HashMap<String, String>();
						io.clear();
						
						// The entered password is encoded by XmlDevice.setPwdXmlValue and sent
						// with a fixed Ctrl value; the reply goes to m_handlerMsg.
						io.put("Pwd",XmlDevice.setPwdXmlValue(str));
						io.put("Ctrl", "TYP,Open|0");
						
						NetManageAll.getSingleton().ReqSimpleSet(m_handlerMsg, m_strDid, "Client", "SetSpecialIo", 
								io, null);
						
						// The keypad closes and the slide-unlock button is shown right after
						// sending, without waiting for the reply.
						m_LLPasswordAnim.setVisibility(View.GONE);
						m_showSlipLock.showSlipButton();       //显示滑屏解锁按钮  并且 发送显示解锁指令
					}
				});
		  }	
		 	 		   
	  }
	}
}
