/*
 * Plays back recordings stored on the device. The record files from RecordFileManage fill a
 * ListView, and tapping one plays it in a RealView. A popup menu switches multi-select,
 * select-all, deselect and delete. The RealView exists only between onResume, which builds it and
 * attaches it to the video layout, and onStop, which stops, detaches and destroys it, so the click
 * handlers that use it expect the activity to be visible. An optional "PATH" extra names a file
 * under the local video directory: onCreate checks that it exists, and onResume then plays it
 * once.
 */
package com.miviza;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.adapter.AdapterReplay;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CustomDialog;
import com.tech.custom.PopupListView;
import com.tech.struct.StructFile;
import com.tech.util.ButtonUtil;
import com.tech.util.FileUtil;
import com.tech.util.LogUtil;
import com.tech.util.RecordFileManage;
import com.tech.util.ViewUtil;
import com.util.UiUtil;
import com.view.RealView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaLocalReplayActivity extends MaBaseActivity{

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	private ListView m_lvVideo; // 本地文件视频列表
	private LinearLayout m_layoutVideo,m_layoutCtrl; // 视频布局
	private RealView m_videoView; 
	private RelativeLayout m_layoutNav;
	private PopupListView m_layoutPopup;
	private ListView mPopupListView;
	private Button m_btnEdit;
	private Button m_btnCtrl;
	private Button m_btnAudio;
	private View m_viewHead;
	
	private LoadingDialog m_dialogWait;
	/**
	 * File named by the "PATH" extra. onResume reads it only when m_bIsAutoPlayRecord is true, and
	 * that flag is set only if this file exists.
	 */
	private File m_fileRecordPath;
	/**
	 * Item taps read the file path from this list at the tapped position.
	 */
	private ArrayList<StructFile> m_arrayRecordFile;
	private AdapterReplay m_adapter;
	/**
	 * Path of the file last started. The RealView tap callback restarts it after a stop; while it
	 * is still null, tapping the video does nothing.
	 */
	private String m_strFilePath = null;
	private String m_strDid;
	/**
	 * While true, a list tap toggles that row's check instead of playing the file.
	 */
	private boolean m_bIsSelectItem = false; // 判断是否在选择多项中,默认为false
	/**
	 * Flipped by popup row 1, and reset to false by rows 0 and 2 and by a confirmed delete.
	 */
	private boolean m_bIsSelectAll = false; // 判断全选的状态,默认为false,表示非全选状态
	/**
	 * Set in onCreate when the "PATH" file exists and cleared by onResume once playback starts, so
	 * the file auto-plays only on the first resume.
	 */
	private boolean m_bIsAutoPlayRecord = false;
	private boolean m_bIsFullScreen = false;
	private boolean m_bIsPlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		LogUtil.d("onCreate()");
		m_arrayRecordFile = new ArrayList<StructFile>();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		this.setContentView(R.layout.activity_mutil_manage_local_replay);
		setBaseTitle(R.string.title_replay);
		m_layoutVideo = (LinearLayout)findViewById(R.id.layout_video);
		m_layoutCtrl = (LinearLayout)findViewById(R.id.layout_ctrl);
		m_layoutNav = (RelativeLayout)findViewById(R.id.layout_title);
		m_viewHead = (View)findViewById(R.id.view_head);
		m_lvVideo = (ListView)findViewById(R.id.lv_local_video);	
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_onClickListener);
		m_btnEdit = (Button) ViewUtil.setViewListenerEx(this, R.id.btn_menu, m_onClickListener);
		m_btnEdit.setBackgroundResource(R.drawable.add2);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_shot, m_onClickListener);
		m_btnCtrl = ButtonUtil.setButtonListenerEx(this, R.id.btn_ctrl, m_onClickListener);
		m_btnAudio = ButtonUtil.setButtonListenerEx(this, R.id.btn_audio, m_onClickListener);
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		
		// Replaces the empty list built above with the record files from RecordFileManage. The
		// adapter and the item listener both use the list assigned here, so this must come before
		// the adapter is built.
		m_arrayRecordFile = RecordFileManage.getStFileLockMark();
		m_adapter = new AdapterReplay(this, m_arrayRecordFile);
		m_lvVideo.setAdapter(m_adapter);
		// A tap either plays the file at that position or, in multi-select mode, toggles its
		// check. It uses m_videoView, which is non-null only between onResume and onStop.
		m_lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG,"onItemClick");
				if (m_bIsSelectItem == false) { // 处于单选视频文件的状态
					// The current file is stopped before the tapped one starts.
					m_videoView.stopPlayLocalFile();
					m_strFilePath =  m_arrayRecordFile.get(position).getFilePath();
					m_videoView.startPlayLocalFile(m_strFilePath);

				} else { // 处于选择多项的状态
					// 更改选择状态
					m_adapter.changeSelection(view, position);
				}
			}

		});
		
		// InitPopupView reads the popup's ListView, so m_layoutPopup must be found first.
		m_layoutPopup = (PopupListView) findViewById(R.id.layout_popup);
		InitPopupView();
		//判断是否要自动播放录像
		String strName = getIntent().getStringExtra("PATH");
		
		// The extra is a file name relative to the app's local video directory. A missing file
		// leaves auto-play off rather than failing later in onResume.
		if(strName != null){
			m_fileRecordPath = new File(MaApplication.getLocalVideoPath(),strName);
			if(m_fileRecordPath.exists())
				m_bIsAutoPlayRecord = true; 
		}
	}
	
	/**
	 * One click handler for the back, menu, shot, speed and audio buttons, dispatched on the view
	 * id.
	 */
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_back:
				finishActivity();
				break;
			case R.id.btn_menu:
				// The menu button toggles the popup between shown and dismissed.
				if(m_layoutPopup.isShow()){
					m_layoutPopup.dismiss();
				}else{
					m_layoutPopup.show();
				}
				break;
			case R.id.btn_shot:
				if(m_videoView != null)
					m_videoView.shotScreen();
				break;
			case R.id.btn_ctrl:
				// While playing, the button switches between fast and normal speed, and its icon
				// shows the mode a tap will switch to: after setNormal it shows the fast icon,
				// after setFast the play icon. When nothing is playing, the view is put back to
				// normal speed with the fast icon.
				if(m_videoView.isPlay()){
					if(m_videoView.isFast()){
						m_btnCtrl.setBackgroundResource(R.drawable.replay_fast);
						m_videoView.setNormal();
					}else{
						m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
						m_videoView.setFast();
					}
				}else{
					m_btnCtrl.setBackgroundResource(R.drawable.replay_fast);
					m_videoView.setNormal();
					Log.e(TAG, "please play");
				}
				break;
			case R.id.btn_audio:
				// Audio is acted on only while playing; otherwise the tap just logs.
				if(m_videoView.isPlay()){
					m_videoView.isAudio();
				}else{
					Log.e(TAG, "please play");
				}
				break;
			default:
				break;
				
			}
		}
	};
	
	/**
	 * Handles the popup rows by position, in the order InitPopupView adds them: 0 toggles
	 * multi-select, 1 toggles select-all, 2 clears every check, 3 deletes the checked files after
	 * confirmation. The popup is dismissed first, whichever row is tapped.
	 */
	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			m_layoutPopup.dismiss();
			Intent intent = new Intent();
			// 得到listview
			switch (parent.getId()) {
			// Only taps from the popup list, whose id is lv_list, are handled.
			case R.id.lv_list: // 弹出的listView

				switch (position) {
				case 0: // 选择多项
					// Leaving multi-select also unchecks every row and clears select-all. Example:
					// in multi-select with two rows checked, tapping row 0 unchecks both, sets
					// m_bIsSelectAll false, then flips m_bIsSelectItem to false.
					if (m_bIsSelectItem) { // 此时处于选择多项中
						m_adapter.selectAll(m_lvVideo, false);
						m_bIsSelectAll = false;
					}

					m_bIsSelectItem = !m_bIsSelectItem; // 更改选择状态
					break;
				case 1: // 全选
					// Select-all also enters multi-select, so later taps can uncheck single rows.
					// A second select-all unchecks everything and leaves multi-select.
					if (m_bIsSelectAll) { // 此时是全选状态
						m_adapter.selectAll(m_lvVideo, false);
						m_bIsSelectItem = false; // 不能继续选择
					} else { // 此时是非全选状态
						m_adapter.selectAll(m_lvVideo, true);
						m_bIsSelectItem = true; // 可以继续选择
					}
					m_bIsSelectAll = !m_bIsSelectAll; // 更改全选状态
					break;
				case 2: // 取消多选
					m_adapter.selectAll(m_lvVideo, false);
					m_bIsSelectAll = false;
					m_bIsSelectItem = false;
					break;
				case 3: // 删除本地视频文件
					// Playback stops before the dialog opens, even if the delete is then
					// cancelled.
					m_videoView.stopPlayLocalFile();
					showDeleteDialog();
					break;		
				}
				break;
			default:
				break;
			}
		}
	};
	
	// 监听手机的返回建
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// A first press of back runs finishActivity. Every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishActivity();
			return false;
		}
		return false;
	}
	
	/**
	 * Stops playback, clears the handler registered with NetManageAll, then finishes with a slide
	 * animation. m_videoView must be non-null here, which holds between onResume and onStop.
	 */
	public void finishActivity(){
		m_videoView.stopPlayLocalFile();
		NetManageAll.getSingleton().registerHandler(null);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);	

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();

		// A RealView is built on resume when none exists and added to m_layoutVideo. onStop removes and
		// destroys it, so only one is ever attached.
		if (m_videoView == null) {
		m_videoView = new RealView(this);
		m_videoView.setShowBorder(false);
		m_videoView.setPlayFileMode();
		// Tapping the video toggles playback: it stops a playing file, or otherwise restarts the
		// last chosen file if there is one.
		m_videoView.setOnClick(new RealView.ICallBack() {

			public void onClickView(int way, int position) {

				if (m_videoView.isPlay()) {
					m_videoView.stopPlayback();
				} else {
					if (m_strFilePath != null) {
						m_videoView.startPlayLocalFile(m_strFilePath);
					}

				}
			}
		}, 0);
		m_layoutVideo.addView(m_videoView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); // 设置播放窗口
		}

		// 自动播放录像
		if (m_bIsAutoPlayRecord) {
			// The flag is cleared first, so later resumes, such as coming back from another
			// screen, do not restart the file.
			m_bIsAutoPlayRecord = false;
			m_videoView.stopPlayLocalFile();
			m_strFilePath =  m_fileRecordPath.toString();
			m_videoView.startPlayLocalFile(m_strFilePath);
		}
	}
	
	@Override
	protected void onStop() {
		LogUtil.d("onStop()");
		// Playback stops before the view is detached and destroyed. Setting the field to null lets
		// the next onResume build a fresh view.
		if(m_videoView != null)
			m_videoView.stopPlayLocalFile();
		m_layoutVideo.removeAllViews();
		if (m_videoView != null) {
			m_videoView.destroy();
		}
		m_videoView = null;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		 Log.d("TAG", "onDestory()");
		super.onDestroy();
	}
	
	/**
	 * Landscape hides the controls, title bar, file list and header, leaving the video layout. Any
	 * other orientation shows all four again.
	 */
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横向全屏显示
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_layoutCtrl.setVisibility(View.GONE);
			m_layoutNav.setVisibility(View.GONE);
			m_lvVideo.setVisibility(View.GONE);
			m_viewHead.setVisibility(View.GONE);
			
		} else {
			LogUtil.d("onConfigurationChanged() orientation_portrait");

			m_layoutCtrl.setVisibility(View.VISIBLE);
			m_layoutNav.setVisibility(View.VISIBLE);
			m_lvVideo.setVisibility(View.VISIBLE);
			m_viewHead.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 显示删除弹出框
	 */
	private void showDeleteDialog() {
		// The dialog opens only when at least one file is checked. The negative button carries the
		// confirm label and does the delete, while the positive button only cancels.
		if (m_adapter.getSelectedFilePath()
				.size() > 0) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.all_tips);
			builder.setMessage(getString(R.string.all_del));
			builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					m_bIsSelectItem = false; // 不能继续选择
					m_bIsSelectAll = false; // 全选状态改为false

					ArrayList<String> arrayFilePath = m_adapter
							.getSelectedFilePath();
					// Each checked path is deleted from disk, then the adapter drops the same
					// paths from the list, and both mode flags are already false.
					for (int i = 0; i < arrayFilePath.size(); i++) { // 循环删除选中的文件
						FileUtil.deleteFoder(new File(
								arrayFilePath.get(i)));
					}
					m_adapter.deleteSelectedItem(arrayFilePath);
				}
			});

			builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.create().show();
		} else { // 提示用户选择删除文件
			UiUtil.showToastTips(R.string.select_one_tips);
		}
	}

	/**
	 * Same confirm flow as the delete dialog, but it marks the checked files through
	 * RecordFileManage, updates their rows and unchecks every row. lock picks both the message and
	 * the mark: true locks, false unlocks.
	 */
	private void showLockFileDialog(final boolean lock) {
		if (m_adapter.getSelectedFilePath()
				.size() > 0) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.all_tips);
			builder.setMessage(getString(lock ? R.string.all_record_lock : R.string.all_record_unlock) + "?");
			builder.setNegativeButton(R.string.all_decided,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							m_bIsSelectItem = false; // 不能继续选择
							m_bIsSelectAll = false; // 全选状态改为false

							ArrayList<String> arrayFilePath = m_adapter
									.getSelectedFilePath();
							//保护文件
							RecordFileManage.markLockFile(arrayFilePath,lock);
							m_adapter.markLockSelectedItem(arrayFilePath,lock);							//改变listview
							m_adapter.selectAll(m_lvVideo, false);
						}
					});

			builder.setPositiveButton(R.string.all_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.create().show();
		} else { // 提示用户选择文件
			UiUtil.showToastTips(R.string.select_one_tips);
		}
	}
	
	/**
	 * Builds the four popup rows in the order the position switch in m_itemListener expects:
	 * select items, select all, deselect, delete. Adding or reordering rows means changing that
	 * switch too. Each row is a map whose "name" value is bound to tv_name.
	 */
	private void InitPopupView() {
		mPopupListView = m_layoutPopup.getListView();

		List<Map<String, String>> info = new ArrayList<Map<String, String>>();

		Map<String, String> map = new HashMap<String, String>();

		map.put("name", getString(R.string.image_gridview_select_item));
		info.add(map);

		map = new HashMap<String, String>();
		map.put("name", getString(R.string.image_gridview_select_all));
		info.add(map);

		map = new HashMap<String, String>();
		map.put("name", getString(R.string.image_gridview_deselect_item));
		info.add(map);

		map = new HashMap<String, String>();
		map.put("name", getString(R.string.all_del));
		info.add(map);

		SimpleAdapter ad = new SimpleAdapter(this, info,
				R.layout.item_simple_text, new String[] { "name" },
				new int[] { R.id.tv_name });

		mPopupListView.setAdapter(ad);
		mPopupListView.setOnItemClickListener(m_itemListener);
		m_layoutPopup
				.setOnStatusListener(new PopupListView.onStatusListener() {

					public void onShow() {
						
					}

					public void onDismiss() {

					}
				});
	}
	
	/**
	 * Returns the same four labels, one map per label, under the key "text" rather than the "name"
	 * key that InitPopupView binds.
	 */
	private List<Map<String, String>> getPopupWindowData() {
		String[] text = { getString(R.string.image_gridview_select_item),
				getString(R.string.image_gridview_select_all),
				getString(R.string.image_gridview_deselect_item),
				getString(R.string.all_del) };
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < text.length; i++) {
			map = new HashMap<String, String>();
			map.put("text", text[i]);
			data.add(map);
		}
		return data;
	}
	
}
