/*
 * Hosts the live video screen and swaps a single-view or a multi-view child fragment into
 * layout_fragment. m_bIsMultiMode decides which child receives the toolbar actions (snapshot,
 * record, talkback, mute, PTZ, stop), and which child gets volume and stop queries. The host hands
 * in the views, selection and talkback through setReal, setSelect and setTalkBack; initViewData
 * passes these on to a newly created child, so they must be set before onActivityCreated or before
 * a foreground resume. In landscape the header and control bar are hidden, and a mode bar is shown
 * that a timer hides again. An emergency-call dialog dials contacts or edits the three stored in
 * SharedPreferences.
 */
package com.belmemex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterContact;
import com.android.ButtonUtil;
import com.tech.struct.StructContact;
import com.tech.struct.StructSingleDev;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: RealVideo Fragment
 * @File: MaRealVideoManageFragment.java 
 * 
 */
public class MaRealVideoManageFragment extends Fragment{

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	private MaRealIndexSingleFragMent m_realSingleFragment;
	private MaRealIndexMultiFragMent m_realsMultiFragment;
	private Button m_btnMode;
	private Button m_btnChange;
	private Button m_btnCtrl;
	/**
	 * Views shared by both children, one per channel; m_s32Chs holds its length, and every loop
	 * over the views uses that count.
	 */
	private RealView[] m_realView = null;
	private RealVideoCallBack m_callBackListener;

	private TalkBack m_talkBack;
	private boolean m_bIsMultiMode = false;
	private boolean m_bIsLandScape = false;
	private boolean m_bIsSupportMulti = true;
	/**
	 * Last PTZ state reported by the single-view child; it only changes when single mode is
	 * active.
	 */
	private boolean m_bIsPtzCtrl = false;
	/**
	 * Set by onResumeForegroundRun and read by onResume, which then rebuilds the children through
	 * initViewData and clears it again.
	 */
	private boolean m_bIsForeground = false;
	private SharedPreferences m_spData;
	private int m_s32Chs;
	private int m_s32Select = 0;
	private int m_s32Width = 0;
	private int m_s32Height = 0;
	/**
	 * Volume value passed between the children on each switch; it stays -1 until the host or a
	 * child supplies one.
	 */
	private int m_s32VolumeNum = -1;
	
	private LinearLayout m_layoutCtrl;
	private LinearLayout m_layoutMode;
	private LinearLayout m_layoutVideo;
	private RelativeLayout m_layoutHeader;
	private TextView m_tvNetFlot;
	private ImageView m_ivPtz;
	private ListView m_callList;

	private Dialog m_winDialog;
	private List<StructSingleDev> m_listStructSingleDev;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.activity_ma_real_video, container,
				false);
		
		//init Views
		m_layoutHeader = (RelativeLayout) view.findViewById(R.id.layout_header);
		m_layoutMode = (LinearLayout) view.findViewById(R.id.layout_mode);
		m_tvNetFlot = (TextView) view.findViewById(R.id.tv_flow);
		m_layoutCtrl = (LinearLayout) view.findViewById(R.id.layout_ctrl);
		m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_fragment);
		m_ivPtz = (ImageView) view.findViewById(R.id.iv_ptz);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		
		// Listeners go first because the alarm branch of initViewData sets backgrounds on
		// m_btnMode and m_btnChange, which initListener assigns.
		initListener();
		initViewData();
		
		// m_spData is only read by the dialogs, which open after a click, so loading it after the
		// view setup is enough.
		m_bIsForeground = false;
		m_spData = getActivity().getSharedPreferences(
				MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
	}

	/**
	 * initViewData
	 */
	private void initViewData() {
		//两种显示的切换控制
		m_realSingleFragment = new MaRealIndexSingleFragMent();
		// Both children are recreated on every call, so state a previous child held is lost unless
		// it is passed in again below.
		m_realsMultiFragment = new MaRealIndexMultiFragMent();
		
		for(int i=0; i<m_s32Chs; i++){
			// Each click on a view goes to whichever child is active at click time, because
			// m_bIsMultiMode is read inside the callback and not when the callback is bound.
			m_realView[i].setOnClick(new RealView.ICallBack() {
				@Override
				public void onClickView(int select, int action) {
					if (m_bIsMultiMode) {
						m_realsMultiFragment.onClickView(select, action);
					}else{
						m_realSingleFragment.onClickView(select, action);
					}
				}
			}, i);
		}
		
		// At first creation m_bIsForeground is still false, so only a pending alarm starts in
		// multi mode; after a foreground resume, the mode that was active before is kept.
		if(MaApplication.getIsAlarming() || (m_bIsForeground && m_bIsMultiMode)){//alarm
			m_realsMultiFragment.setReal(m_realView);
			m_realsMultiFragment.setStuctSingleDevList(m_listStructSingleDev);
			m_realsMultiFragment.setSelect(m_s32Select);
			m_realsMultiFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
			getActivity().getSupportFragmentManager().beginTransaction().replace(
					R.id.layout_fragment, m_realsMultiFragment).commit();
			m_btnMode.setBackgroundResource(R.xml.video_single_selector);
			m_realsMultiFragment.setLandScape(m_bIsLandScape);
			m_btnChange.setBackgroundResource(R.drawable.video_mode_single);
			m_bIsMultiMode = true;
			// Clearing the alarm flag here stops onResume from acting on the same alarm a second
			// time.
			MaApplication.setIsAlarming(false);
		}else{
			m_realSingleFragment.setSelect(m_s32Select);
			m_realSingleFragment.setReal(m_realView);
			m_realSingleFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
			getActivity().getSupportFragmentManager().beginTransaction().replace(
					R.id.layout_fragment, m_realSingleFragment).commit();
			m_bIsMultiMode = false;
		}
		
		//屏幕长宽变换
		int orientation = getResources().getConfiguration().orientation;
		// Mirrors changeOrientation, but it informs whichever child is active through setLandScape
		// and keeps the mode bar for 5000 ms.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.d("landscape");
			
			m_bIsLandScape = true;
			m_layoutHeader.setVisibility(View.GONE);
			if(m_bIsMultiMode){
				m_realsMultiFragment.setLandScape(m_bIsLandScape);
			}else{
				m_realSingleFragment.setLandScape(m_bIsLandScape);
			}
			m_layoutMode.setVisibility(View.VISIBLE);
			setHiddenTime(5000);
			m_layoutCtrl.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			m_layoutVideo.setLayoutParams(params);
			
		} else {
			LogUtil.d("portrait");
			
			m_bIsLandScape = false;
			m_layoutHeader.setVisibility(View.VISIBLE);
			if(m_bIsMultiMode){
				m_realsMultiFragment.setLandScape(m_bIsLandScape);
			}else{
				m_realSingleFragment.setLandScape(m_bIsLandScape);
			}
			m_layoutMode.setVisibility(View.GONE);
			m_layoutCtrl.setVisibility(View.VISIBLE);
			DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(
            		dm);
			m_s32Width = dm.widthPixels;
			// Gives the video area a 16:9 height using integer division; a width of 1080 px gives
			// 1080*9/16 = 607 px.
			m_s32Height = m_s32Width*9/16;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m_s32Width, 
            		m_s32Height);
            m_layoutVideo.setLayoutParams(params);
		}
	}
	
	/**
	 * setReal
	 * 
	 * @param realView
	 */
	public void setReal(RealView[] realView) {
		m_realView = realView;
		m_s32Chs = m_realView.length;

		// Every view except the one at m_s32Select gets setShowBorder(true); with four views and
		// selection 1, only view 1 gets false. Call setSelect first if the borders should match
		// the new selection.
		if (realView.length != 0) {
			for (int i = 0; i < realView.length; i++) {
				if (i == m_s32Select) {
					realView[i].setShowBorder(false);
				} else {
					realView[i].setShowBorder(true);
				}
			}
		}
	}

	/**
	 * initListener
	 */
	private void initListener() {
		// Views are looked up through the activity, so these ids must be in the view tree the
		// activity shows when this runs.
		ViewUtil.setViewListener(getActivity(), R.id.layout_siren, m_clickListener);
		ViewUtil.setViewListener(getActivity(), R.id.layout_call, m_clickListener);
		ViewUtil.setViewListener(getActivity(), R.id.layout_shot, m_clickListener);
		ViewUtil.setViewListener(getActivity(), R.id.layout_record, m_clickListener);
		ViewUtil.setViewListener(getActivity(), R.id.layout_talkback, m_clickListener);
		ViewUtil.setViewListener(getActivity(), R.id.layout_mute, m_clickListener);

		m_btnMode = ButtonUtil.setButtonListener(getActivity(),
				R.id.btn_mode, m_listener);
		ButtonUtil.setButtonListener(getActivity(), R.id.btn_back, m_listener);
		m_btnCtrl = ButtonUtil.setButtonListener(getActivity(), R.id.btn_ctrl, m_listener);
		m_btnChange = ButtonUtil.setButtonListener(getActivity(), R.id.btn_change, m_listener);
	}
	
	/**
	 * Button Click Event
	 */
	View.OnClickListener m_listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				if(m_callBackListener != null){
					// Tells the host to leave, with action 0 and no result; this is the only call
					// to the host callback in this class.
					m_callBackListener.onCallBack(0, null);
				}
				break;

			case R.id.btn_mode:
				Log.d(TAG, "Mode");
				changeFragment();
				break;

			case R.id.btn_change:
				changeFragment();
				// Unlike btn_mode, this button also restarts the timer that hides the mode bar, so
				// the bar stays up for another 5000 ms.
				setHiddenTime(5000);
				break;

			case R.id.btn_ctrl:
				if(m_bIsMultiMode){
					// Forwards stop to the active child and keeps the mode bar up for another 5000
					// ms.
					m_realsMultiFragment.stopVideo();
				}else{
					m_realSingleFragment.stopVideo();
				}
				setHiddenTime(5000);
				break;
			}
		}
	};

	/**
	 * control button event
	 */
	View.OnClickListener m_clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_siren:
				setPtzCtrl();
				break;

			case R.id.layout_call:
				callListDialog();
				break;

			case R.id.layout_shot:
				if (!m_bIsMultiMode) {
					m_realSingleFragment.shotScreen();
				} else {
					m_realsMultiFragment.shotScreen();
				}
				break;

			case R.id.layout_record:
				if (!m_bIsMultiMode) {
					m_realSingleFragment.recordVideo();
				} else {
					m_realsMultiFragment.recordVideo();
				}
				break;

			case R.id.layout_talkback:
				if (!m_bIsMultiMode) {
					m_realSingleFragment.talkBack();
				} else {
					m_realsMultiFragment.talkBack();
				}
				break;

			case R.id.layout_mute:
				if (!m_bIsMultiMode) {
					m_realSingleFragment.muteVoice();
				} else  {
					m_realsMultiFragment.muteVoice();
				}
				break;
			}
		}
	};
	
	/**
	 * Runs on the looper of the thread that built the fragment, so the Timer thread of HiddenTask
	 * never changes the view itself; any message it gets hides the mode bar.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			m_layoutMode.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

	/**
	 * setPtzCtrl
	 */
	public void setPtzCtrl() {
		// In multi mode the stored flag is left as it is, and only the icon is refreshed from it.
		if(!m_bIsMultiMode){
			m_bIsPtzCtrl = m_realSingleFragment.setPtzCtrl();
		}
		if(m_bIsPtzCtrl){
			m_ivPtz.setImageResource(R.drawable.video_ptz_sel);
		}else{
			m_ivPtz.setImageResource(R.drawable.video_ptz);
		}
	}

	/**
	 * call dialog
	 */
	private void callListDialog() {
		// new View
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Each opening builds a new list and reads the preferences again, so a contact saved in
		// editContactDialog shows up when this dialog is reopened.
		View layout = inflater.inflate(R.layout.dialog_emergency_call, null);
		Button btnClose = (Button) layout.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});

		m_callList = (ListView) layout.findViewById(R.id.lv_list);

		// local data
		final List<StructContact> list = new ArrayList<StructContact>();
		StructContact contact1 = new StructContact();
		contact1.setName(getActivity().getString(R.string.dialog_emergency_call));
		contact1.setTel("112");
		contact1.setType(1);
		list.add(contact1);

		StructContact contact2 = new StructContact();
		contact2.setName(getActivity().getString(R.string.dialog_emergency_rescue));
		contact2.setTel("119");
		contact2.setType(1);
		list.add(contact2);

		StructContact contact3 = new StructContact();
		contact3.setName(m_spData.getString("EMERGENCY_CALL_NAME1", ""));
		contact3.setTel(m_spData.getString("EMERGENCY_CALL_TEL1", ""));
		contact3.setType(0);
		list.add(contact3);

		StructContact contact4 = new StructContact();
		contact4.setName(m_spData.getString("EMERGENCY_CALL_NAME2", ""));
		contact4.setTel(m_spData.getString("EMERGENCY_CALL_TEL2", ""));
		contact4.setType(0);
		list.add(contact4);

		StructContact contact5 = new StructContact();
		contact5.setName(m_spData.getString("EMERGENCY_CALL_NAME3", ""));
		contact5.setTel(m_spData.getString("EMERGENCY_CALL_TEL3", ""));
		contact5.setType(0);
		list.add(contact5);

		// add to adapter
		AdapterContact adapterContact = new AdapterContact(getActivity(), list);
		adapterContact.setCallBackListener(new AdapterContact.ContactAdapterCallBack() {

			@Override
			public void onCallBack(int action, String tel, int position) {
				// 0: call the contact, 1: edit the contact
				if (action == 0) {
					m_winDialog.dismiss();
					// A contact with no number opens the edit dialog instead of dialing, so an
					// empty slot can be filled by tapping it.
					if (list.get(position).getTel() == null
							|| list.get(position).getTel().equals("")) {
						editContactDialog(position, list.get(position).getName(), list
								.get(position).getTel());
					} else {
						// Any exception from starting the call is logged and shown to the user, and
						// the list dialog is already dismissed at this point.
						try {
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:"
									+ list.get(position).getTel()));
							startActivity(intent);
						} catch (Exception e) {
							Log.e(TAG, "call failed", e);
							Toast.makeText(getActivity(), e.toString(),
									Toast.LENGTH_LONG).show();
						}
					}
				} else if (action == 1) {
					m_winDialog.dismiss();
					editContactDialog(position, list.get(position).getName(), list
							.get(position).getTel());
				}
			}
		});
		m_callList.setAdapter(adapterContact);
		
		// finish
		m_winDialog = new Dialog(getActivity(), R.style.DialogBase);
		m_winDialog.setContentView(layout);
		m_winDialog.show();
	}
	
	/**
	 * editContactDialog
	 * 
	 * @param position
	 * @param name
	 * @param tel
	 */
	private void editContactDialog(final int position, String name, String tel) {
		// new View
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_edit_emergency_call,
				null);
		Button btnClose = (Button) layout.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
				callListDialog();
			}
		});

		final EditText edt_name = (EditText) layout.findViewById(R.id.edt_name);
		final EditText edt_tel = (EditText) layout.findViewById(R.id.edt_tel);
		edt_name.setText(name);
		edt_tel.setText(tel);

		// button
		Button btnSave = (Button) layout.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
				SharedPreferences.Editor editor = m_spData.edit();
				// Positions 2, 3 and 4 map to stored slots 1, 2 and 3. Positions 0 and 1 hit
				// default, so saving them writes nothing and just reopens the list.
				switch (position) {
				case 2:
					editor.putString("EMERGENCY_CALL_NAME1", edt_name
							.getText().toString().trim());
					editor.putString("EMERGENCY_CALL_TEL1", edt_tel.getText()
							.toString().trim());
					break;

				case 3:
					editor.putString("EMERGENCY_CALL_NAME2", edt_name
							.getText().toString().trim());
					editor.putString("EMERGENCY_CALL_TEL2", edt_tel.getText()
							.toString().trim());
					break;

				case 4:
					editor.putString("EMERGENCY_CALL_NAME3", edt_name
							.getText().toString().trim());
					editor.putString("EMERGENCY_CALL_TEL3", edt_tel.getText()
							.toString().trim());
					break;

				default:
					break;
				}
				// commit writes synchronously before callListDialog reads the same preferences
				// again.
				editor.commit();
				callListDialog();
			}
		});

		// finish
		m_winDialog = new Dialog(getActivity(), R.style.myDialogTheme);
		m_winDialog.setContentView(layout);
		m_winDialog.show();
	}
	
	/**
	 * setSelect
	 * 
	 * @param index
	 */
	public void setSelect(int index) {
		m_s32Select = index;
	}

	/**
	 * setTalkBack
	 * 
	 * @param talkBack
	 */
	public void setTalkBack(TalkBack talkBack, int volumeNum) {
		// A null talkBack throws on the next line; any listener already on the talkback is
		// replaced by one that ignores all callbacks.
		m_talkBack = talkBack;
		m_s32VolumeNum = volumeNum;
		
		m_talkBack.setTalkBackListener(new TalkBack.TalkBackListener() {
			@Override
			public void onTalkBackCallBack(int action, int success) {
			}
		});
	}
	
	/**
	 * getVolumeNum
	 * 
	 * @return
	 */
	public int getVolumeNum() {
		// Asks the active child; changeFragment uses the same call to carry the volume across a
		// switch.
		if(m_bIsMultiMode){
			return m_realsMultiFragment.getVolumeNum();
		}
		return m_realSingleFragment.getVolumeNum();
	}
	
	/**
	 * setStop
	 * 
	 * @return
	 */
	public int setStop() {
		// The value returned by the active child is used as the selected channel index, both in
		// changeFragment and in onResumeForegroundRun.
		if(m_bIsMultiMode){
			return m_realsMultiFragment.setStop();
		}
		return m_realSingleFragment.setStop();
	}

	/**
	 * showModeBar
	 */
	void showModeBar() {
		// The mode bar only exists in landscape, so in portrait this does nothing.
		if (m_bIsLandScape) {
			m_layoutMode.setVisibility(View.VISIBLE);
			setHiddenTime(5000);
		}
	}
	
	/**
	 * onStopBackGroundRun
	 */
	public void onStopBackGroundRun() {
		if(m_bIsMultiMode){
			m_realsMultiFragment.onStopBackGroundRun();
		}else{
			m_realSingleFragment.onStopBackGroundRun();
		}
	}

	/**
	 * onResumeForegroundRun
	 */
	public void onResumeForegroundRun() {
		// Rebinds the view callbacks to this fragment, then stops the active child and keeps its
		// selection for the initViewData call that the next onResume makes.
		for(int i=0; i<m_s32Chs; i++){
			m_realView[i].setOnClick(new RealView.ICallBack() {
				@Override
				public void onClickView(int select, int action) {
					if (m_bIsMultiMode) {
						m_realsMultiFragment.onClickView(select, action);
					}else{
						m_realSingleFragment.onClickView(select, action);
					}
				}
			}, i);
		}
		
		m_bIsForeground = true;
		if(m_bIsMultiMode){
			m_s32Select = m_realsMultiFragment.setStop();
		}else{
			m_s32Select = m_realSingleFragment.setStop();
		}
	}

	/**
	 * changeFragment
	 */
	void changeFragment() {
		if (m_bIsSupportMulti) {
			if (!m_bIsMultiMode) {
				// The volume and selection are read from the outgoing child before it is replaced,
				// then handed to the incoming child along with the shared views and device list.
				m_s32VolumeNum = m_realSingleFragment.getVolumeNum();
				int select = m_realSingleFragment.setStop();
				m_realsMultiFragment.setReal(m_realView);
				m_realsMultiFragment.setStuctSingleDevList(m_listStructSingleDev);
				m_realsMultiFragment.setSelect(select);
				m_realsMultiFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
				getActivity().getSupportFragmentManager().beginTransaction().replace(
						R.id.layout_fragment, m_realsMultiFragment).commit();
				m_btnMode.setBackgroundResource(R.xml.video_single_selector);
				m_realsMultiFragment.setLandScape(m_bIsLandScape);
				m_btnChange.setBackgroundResource(R.drawable.video_mode_single);
				// Only the icon is reset; m_bIsPtzCtrl keeps its value.
				m_ivPtz.setImageResource(R.drawable.video_ptz);
			} else {
				m_s32VolumeNum = m_realsMultiFragment.getVolumeNum();
				int select = m_realsMultiFragment.setStop();
				m_realSingleFragment.setReal(m_realView);
				m_realSingleFragment.setStuctSingleDevList(m_listStructSingleDev);
				m_realSingleFragment.setSelect(select);
				m_realSingleFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
				getActivity().getSupportFragmentManager().beginTransaction().replace(
						R.id.layout_fragment, m_realSingleFragment).commit();
				m_btnMode.setBackgroundResource(R.xml.video_multi_selector);
				m_realSingleFragment.setLandScape(m_bIsLandScape);
				m_btnChange.setBackgroundResource(R.drawable.video_mode_multi);
			}
			// The flag flips only after the transaction, so during the branch it still names the
			// outgoing child.
			m_bIsMultiMode = !m_bIsMultiMode;
		} else {
			
			Toast.makeText(getActivity(), getString(R.string.real_ram_low),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called by the host on a configuration change. Only the multi-view child is told of the
	 * change, through setLandScapeNow, and the mode bar hides after 3000 ms here instead of 5000
	 * ms.
	 */
	public void changeOrientation(Configuration newConfig){
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			
			m_bIsLandScape = true;
			m_layoutHeader.setVisibility(View.GONE);
			if(m_bIsMultiMode){
				m_realsMultiFragment.setLandScapeNow(m_bIsLandScape);
			}
			m_layoutMode.setVisibility(View.VISIBLE);
			setHiddenTime(3000);
			m_layoutCtrl.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			m_layoutVideo.setLayoutParams(params);
		} else {
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			
			m_bIsLandScape = false;
			m_layoutHeader.setVisibility(View.VISIBLE);
			if(m_bIsMultiMode){
				m_realsMultiFragment.setLandScapeNow(m_bIsLandScape);
			}
			m_layoutMode.setVisibility(View.GONE);
			m_layoutCtrl.setVisibility(View.VISIBLE);
			
			DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(
            		dm);
			m_s32Width = dm.widthPixels;
			// Same 16:9 sizing as in initViewData, based on the current display width.
			m_s32Height = m_s32Width*9/16;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m_s32Width, m_s32Height);
            m_layoutVideo.setLayoutParams(params);
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		LogUtil.d("onResume()");
		
		if (m_bIsForeground) {
			initViewData();
			m_bIsForeground = false;
		}
		
		// A pending alarm forces multi mode; if multi mode is already active, only the flag is
		// cleared.
		if(MaApplication.getIsAlarming()){
			if(!m_bIsMultiMode){
				changeFragment();
			}
			MaApplication.setIsAlarming(false);
		}
	}

	@Override
	public void onStop() {
		LogUtil.d("onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		LogUtil.d("onDestory()");
		super.onDestroy();
	}
	
	/**
	 * hide the mode bar after the given time
	 * 
	 * @param time
	 */
	private HiddenTask m_task;
	private Timer m_timer;
	/**
	 * Each call cancels any pending task and its timer, then schedules a new one-shot task on a
	 * daemon timer, so only the latest delay hides the bar. It is synchronized together with
	 * HiddenTask.run.
	 */
	private synchronized void setHiddenTime(int time) {
		if(m_task != null){
			m_task.cancel();
			m_task = null;
		}
		if(m_timer != null){
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		m_timer = new Timer(true);
		m_timer.schedule(m_task, time);
	}

	private class HiddenTask extends TimerTask {
		public HiddenTask() {
		}

		@Override
		public void run() {
			// The hide message is sent before the lock is taken, so it is posted even when a newer
			// call has replaced this task.
			m_handler.sendMessage(new Message());
			synchronized (MaRealVideoManageFragment.this) {
				// A task that has already started but was replaced by a newer setHiddenTime leaves
				// the newer task and timer alone.
				if (m_task != this) {
					return;
				}
				if (m_task != null) {
					m_task.cancel();
					m_task = null;
				}
				if (m_timer != null) {
					m_timer.cancel();
					m_timer = null;
				}
			}
		}
	}
	
	/**
	 * setCallBackListener
	 * @param listener
	 */
	public void setCallBackListener(RealVideoCallBack listener){
		m_callBackListener = listener;
	}
	
	/**
	 * RealVideoCallBack
	 */
	public interface RealVideoCallBack{
		void onCallBack(int action, String result);
	}
}
