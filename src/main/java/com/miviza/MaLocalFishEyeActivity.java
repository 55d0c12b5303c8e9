/*
 * Plays recorded video files from local storage in a FishView and shows the records in a list that
 * can be put into a selection mode. The list is filled in onCreate from RecordFileManage and shown
 * through AdapterReplay. A row tap either plays that file or toggles its selection. The FishView
 * is created in onResume and destroyed in onStop, so any use of m_videoView relies on the activity
 * being between those calls. A "PATH" intent extra names a file that is played on the first
 * resume. A popup menu drives the selection flags and deletion, and dialog helpers confirm before
 * deleting or locking selected files.
 */
package com.miviza;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.adapter.AdapterReplay;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CustomDialog.Builder;
import com.tech.struct.StructFile;
import com.tech.util.ButtonUtil;
import com.tech.util.FileUtil;
import com.tech.util.LogUtil;
import com.tech.util.RecordFileManage;
import com.tech.util.ViewUtil;
import com.util.UiUtil;
import com.view.FishView;
import com.view.SquareLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaLocalFishEyeActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	private FishView 			m_videoView;
	private LinearLayout		m_layoutCtrl;
	private RelativeLayout		m_layoutNav;
	private SquareLinearLayout	m_layoutVideo;
	private boolean				m_bIsPlay;
	private String 				m_strDid = null;
	private Button				m_btnCtrl;
	private Button				m_btnAudio;
	private Button				m_btnEdit;
	/**
	 * Path of the file chosen for playback; the FishView tap callback restarts it, and while it is
	 * null a tap on a stopped view does nothing.
	 */
	private String				m_strFilePath = null;
	/**
	 * Set only when the "PATH" extra is present, and read in onResume only if that file existed in
	 * onCreate.
	 */
	private File				m_fileRecordPath;
	private ListView			m_lvVideo;
	private PopupWindow			m_popupEdit;
	private ArrayList<StructFile>	m_arrayRecordFile;
	private AdapterReplay			m_adapter;
	private LoadingDialog			m_dialogWait;
	/**
	 * While true, list taps toggle row selection in the adapter instead of starting playback.
	 */
	private boolean				m_bIsSelectItem = false;
	/**
	 * Remembers whether select-all was applied last, so menu entry 1 alternates between selecting
	 * and clearing everything.
	 */
	private boolean				m_bIsSelectAll = false;
	/**
	 * Set in onCreate only when the requested file exists, and cleared on the first resume so
	 * later resumes do not restart it.
	 */
	private boolean				m_bIsAutoPlayRecord = false;
	private boolean				m_bIsFullScreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set translucent status bar
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );

		LogUtil.d("onCreate()");
		m_arrayRecordFile = new ArrayList<StructFile>();
		// Rotation follows the sensor; onConfigurationChanged hides the title bar and list in
		// landscape so the video fills the screen.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.activity_mutil_manage_local_eye_fish);
		setBaseTitle(R.string.title_replay);

		m_layoutVideo = (SquareLinearLayout) findViewById(R.id.layout_video);
		m_layoutCtrl = (LinearLayout) findViewById(R.id.layout_ctrl);
		m_layoutNav = (RelativeLayout) findViewById(R.id.layout_title);
		m_lvVideo = (ListView) findViewById(R.id.lv_local_video);
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_onClickListener);
        m_btnEdit = (Button) ViewUtil.setViewListenerEx(this, R.id.btn_menu, m_onClickListener);
        m_btnEdit.setBackgroundResource(R.drawable.add2);
        ButtonUtil.setButtonListenerEx(this, R.id.btn_shot, m_onClickListener);
        m_btnCtrl = ButtonUtil.setButtonListenerEx(this, R.id.btn_ctrl, m_onClickListener);
        m_btnAudio = ButtonUtil.setButtonListenerEx(this, R.id.btn_audio, m_onClickListener);
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));

        // The adapter and the click handler both index into this list from RecordFileManage, so
        // row positions map directly to its entries.
        m_arrayRecordFile = RecordFileManage.getStFileLockMark();
        m_adapter = new AdapterReplay(this, m_arrayRecordFile);
        m_lvVideo.setAdapter(m_adapter);
        // Outside selection mode the current file is stopped before the tapped one starts, so only
        // one file plays at a time.
        m_lvVideo.setOnItemClickListener (new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "onItemClick");
				if (!m_bIsSelectItem) {
					m_videoView.stopPlayLocalFile();
					m_strFilePath = m_arrayRecordFile.get(position).getFilePath();
					m_videoView.startPlayLocalFile(m_strFilePath);
				}
				else {
					m_adapter.changeSelection(view, position);
				}
			}
        });

        // Must run here because the btn_menu handler shows m_popupEdit, which is only built by
        // this call.
        initPopupMenuWindow();

        String strPath = getIntent().getStringExtra("PATH");
		if (strPath != null) {
			// The extra is a name relative to the application's local video folder; a missing file
			// leaves auto-play off.
			m_fileRecordPath = new File(MaApplication.getLocalVideoPath(), strPath);
			if (m_fileRecordPath.exists()) {
				m_bIsAutoPlayRecord = true;
			}
		}
    }

	/**
	 * Only the first press of Back (repeat count 0) finishes, so holding the key does not call
	 * finishActivity repeatedly; false is returned for every key, reporting the event as
	 * unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finishActivity();
        }
        return false;
    }

	/**
	 * Stops playback and registers a null handler on the NetManageAll singleton before finishing
	 * with a slide animation; it dereferences m_videoView, so it needs the view that onResume
	 * creates.
	 */
	public void finishActivity() {
		m_videoView.stopPlayLocalFile();
		NetManageAll.getSingleton().registerHandler(null);
        this.finish();
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// A FishView is built on resume when none exists and destroyed in onStop, so m_videoView is null
		// between onStop and the next onResume.
		if (m_videoView == null) {
		m_videoView = new FishView(this);
		m_videoView.setShowBorder(false);
		m_videoView.setPlayFileMode();

		// Tapping the video toggles playback: a playing view is stopped, a stopped one restarts
		// m_strFilePath.
		m_videoView.setOnClick(new FishView.ICallBack() {
			@Override
			public void onClickView(int eye, int step) {
				if (m_videoView.isPlay()) {
					m_videoView.stopPlayback();
				}
				else if (m_strFilePath != null) {
					m_videoView.startPlayLocalFile(m_strFilePath);
				}
			}
        },0);
		m_layoutVideo.addView(m_videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// Runs after the view exists, so the requested file plays in the new FishView; the stop
		// call clears any previous playback first.
		if (m_bIsAutoPlayRecord) {
			m_bIsAutoPlayRecord = false;
			m_videoView.stopPlayLocalFile();
			m_strFilePath = m_fileRecordPath.toString();
			m_videoView.startPlayLocalFile(m_strFilePath);
		}
	}

	@Override
	protected void onStop() {
		LogUtil.d("onStop()");
		// Playback is stopped before the view leaves the layout and is destroyed; nulling it
		// afterwards makes the next onResume build a fresh FishView.
		if (m_videoView != null) {
			m_videoView.stopPlayLocalFile();
		}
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides navigation and list; any other orientation shows them again.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_layoutNav.setVisibility(View.GONE);
			m_lvVideo.setVisibility(View.GONE);
		} else{
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_layoutNav.setVisibility(View.VISIBLE);
			m_lvVideo.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * One listener serves the back, menu, snapshot, speed and audio buttons, dispatching on the
	 * view id.
	 */
	public final  OnClickListener m_onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back: {
					finishActivity();
					break;
				}
				case R.id.btn_menu: {
					ViewUtil.showRightTopMenu(MaLocalFishEyeActivity.this, m_popupEdit, m_btnEdit);
					break;
				}
				case R.id.btn_shot: {
					if (m_videoView != null) {
						m_videoView.shotScreen();
					}
					break;
				}
				case R.id.btn_ctrl: {
					// While playing, each press switches between normal and fast speed; the
					// background shows replay_fast at normal speed and replay_play at fast speed.
					// When nothing plays, it resets to normal speed and the replay_fast image.
					if (m_videoView.isPlay()) {
						if (m_videoView.isFast()) {
							m_btnCtrl.setBackgroundResource(R.drawable.replay_fast);
							m_videoView.setNormal();
						}
						else {
							m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
							m_videoView.setFast();
						}
					}
					else {
						m_btnCtrl.setBackgroundResource(R.drawable.replay_fast);
						m_videoView.setNormal();
						Log.e(TAG, "please play");
					}
					break;
				}
				case R.id.btn_audio: {
					// The audio button only acts while a file is playing; otherwise it just logs.
					if (m_videoView.isPlay()) {
						m_videoView.isAudio();
					}
					else {
						Log.e(TAG, "please play");
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Needs at least one selected record, else only a toast appears. The confirming action is on
	 * the negative button and cancel on the positive one. On confirm it leaves selection mode,
	 * deletes each selected path with FileUtil.deleteFoder, then removes those entries from the
	 * adapter.
	 */
	private void showDeleteDialog() {
		if (m_adapter.getSelectedFilePath().size() > 0) {
			final Builder builder = new Builder(this);
			builder.setTitle(R.string.all_tips);
			builder.setMessage(getString(R.string.all_del));
			builder.setNegativeButton(R.string.all_decided,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							m_bIsSelectItem = false;
							m_bIsSelectAll = false;
							// The selection is read again at click time, so it reflects what the
							// adapter holds when the user confirms.
							ArrayList<String> files = m_adapter.getSelectedFilePath();
							for (int i = 0; i < files.size(); i++) {
								FileUtil.deleteFoder(new File(files.get(i)));
							}
							m_adapter.deleteSelectedItem(files);
						}
			});

			builder.setPositiveButton(R.string.all_cancel,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
			});
			builder.create().show();
		}
		else {
			UiUtil.showToastTips(R.string.select_one_tips);
		}
	}

	/**
	 * Same flow as deletion: with a selection, the dialog asks to lock or unlock (message plus
	 * "?"), then marks the files in RecordFileManage and in the adapter, and finally clears every
	 * row's selection.
	 */
	private void showLockFileDialog(final boolean bIsLock) {
		if (m_adapter.getSelectedFilePath().size() > 0) {
			final Builder builder = new Builder(this);
			builder.setTitle(R.string.all_tips);
			builder.setMessage(getString(bIsLock ? R.string.all_record_lock : R.string.all_record_unlock) + "?");
			builder.setNegativeButton(R.string.all_decided,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							m_bIsSelectItem = false;
							m_bIsSelectAll = false;
							ArrayList<String> files = m_adapter.getSelectedFilePath();
							RecordFileManage.markLockFile(files, bIsLock);
							m_adapter.markLockSelectedItem(files, bIsLock);
							m_adapter.selectAll(m_lvVideo, false);
						}
					});

			builder.setPositiveButton(R.string.all_cancel,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.create().show();
		}
		else {
			UiUtil.showToastTips(R.string.select_one_tips);
		}
	}

	/**
	 * Builds the edit popup whose list positions 0 to 3 follow the label order from
	 * getPopupWindowData, which the switch below relies on.
	 */
	private void initPopupMenuWindow() {
        LayoutInflater inflater = getLayoutInflater();
        View layoutPopupdView = inflater.inflate(R.layout.popup_edit_menu, null);
        ListView lvAreaMenu = (ListView) layoutPopupdView.findViewById(R.id.popup_edit_area_listview);
        lvAreaMenu.setAdapter(new SimpleAdapter(m_context, getPopupWindowData(), R.layout.item_right_top_menu,
                new String[] { "text" }, new int[] { R.id.tv_name }));
        lvAreaMenu.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            	// The popup is dismissed before any action, so a confirmation dialog from entry 3
            	// opens with the menu already closed.
            	m_popupEdit.dismiss();
                switch (index) {
                case 0:{    // select item
                    // Leaving selection mode also clears every selected row and resets the
                    // select-all flag.
                    if (m_bIsSelectItem) {
                        m_adapter.selectAll(m_lvVideo, false);
                        m_bIsSelectAll = false;
                    }
                    m_bIsSelectItem = !m_bIsSelectItem;
                    break;
                }
                case 1:{    // select all
                    // A second select-all clears all rows and leaves selection mode; the first one
                    // selects every row and enters it.
                    if (m_bIsSelectAll) {
                        m_adapter.selectAll(m_lvVideo, false);
                        m_bIsSelectItem = false;
                    }
                    else {
                        m_adapter.selectAll(m_lvVideo, true);
                        m_bIsSelectItem = true;
                    }
                    m_bIsSelectAll = !m_bIsSelectAll;
                    break;
                }
                case 2:{    // clear select
                    m_adapter.selectAll(m_lvVideo, false);
                    m_bIsSelectAll = false;
                    m_bIsSelectItem = false;
                    break;
                }
                case 3:{    // delete record
                	// Playback stops before the dialog opens, even if deletion is later cancelled
                	// or nothing is selected.
                	m_videoView.stopPlayLocalFile();
                    showDeleteDialog();
                    break;
                }
            }
        }});
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The popup is one third of the screen width, e.g. 1080 pixels wide gives 360.
        m_popupEdit = new PopupWindow(layoutPopupdView, width/3, LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets a tap outside the popup close it.
        m_popupEdit.setFocusable(true);
        layoutPopupdView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        m_popupEdit.update();
        m_popupEdit.setOutsideTouchable(true);
        m_popupEdit.setBackgroundDrawable(new BitmapDrawable());
        // This second background call replaces the empty BitmapDrawable set on the line above.
        m_popupEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
    }

    /**
     * Returns one map per label under the key "text", matching the SimpleAdapter binding of "text"
     * to R.id.tv_name.
     */
    private List<Map<String, String>> getPopupWindowData() {
        String[] strArray = new String[] { getString(R.string.image_gridview_select_item),
                getString(R.string.image_gridview_select_all),
                getString(R.string.image_gridview_deselect_item),
                getString(R.string.all_del)
        };
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> m;
        for (int i = 0; i < strArray.length; i++) {
            m = new HashMap<String, String>();
            m.put("text", strArray[i]);
            list.add(m);
        }
        return list;
    }
}
