/*
 * Edits one scene, either a new one or an existing one chosen by the ACTIVITY_TYPE extra. The
 * scene is a type icon picked from a spinner, a name, and an ordered list of device actions held
 * in mListAction and shown by AdapterSceneEdit. In edit mode onCreate requests the stored actions
 * (GetScenceAct), and m_handler fills the list from the reply. Actions are added or replaced
 * through results from MaSceneSelectActionActivity, deleted through a long-press popup and a
 * confirm dialog, and given delays in a wheel dialog. Save sends the whole list as one
 * AddScenceAct or EditScenceAct XML document, and a success reply finishes with RESULT_OK.
 */
package com.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.adapter.AdapterSceneEdit;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PopupView;
import com.tech.struct.StructDevAction;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class MaSceneSetActionActivity extends MaBaseActivity {
	/**
	 * Log tag built from the runtime class name, used by the handler to log each message code in
	 * hex.
	 */
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Shown while a request is in flight; m_handler dismisses it on any labelled XML reply, and
	 * onStop dismisses it too.
	 */
	private LoadingDialog m_dialogWait = null;// 请稍等框
	/**
	 * Only dialog id handled by CreatDialog; any other id skips the content setup.
	 */
	private final int DIALOG_DEL_ACTION = 1;
	/** 弹出对话框 */
	private Dialog m_dialog = null;
	/**
	 * Label array loaded in initData and passed to both the add and the edit request builders in
	 * saveScene.
	 */
	private String[] mAddSceneArrayLabel;
	private String[] mEditScenceTimerLabel;
	/** 情景类型图标 */
	private int[] mSceneTypeIcons;
	private Spinner mSpScene;
	private Spinner mSpSceneMode;
	private EditText mEditSceneName;

	/** 情景类型 */
	private int mSceneType;
	/** 情景名称 */
	private String mSceneName;
	/** 情景编号 */
	private int mSceneNum;

	/**
	 * Adapter over mListAction; every change to the list is followed by notifyDataSetChanged so
	 * rows match the list indexes.
	 */
	private AdapterSceneEdit mActionAdapter;
	private View divider_add;

	private LinearLayout mLayoutEditTimer;
	private LinearLayout mLayoutEditTrigger;
	private LinearLayout mLayoutScenePic;

	private TextView mTextTimer;
	private TextView mTextHour;

	private ListView mActionListView;
	private PopupView mPopupView;
	private ListView mPopupListView;

	// 0：新增 1：编辑 2：编辑器的触发定时
	private int mActivityType;
	private TextView mAddTips;

	private com.util.WheelUtil m_wheelUtil;
	/**
	 * Working list of actions, shared by the list view, the popup, the delete and delay dialogs
	 * and onActivityResult; row positions are indexes into it.
	 */
	private List<StructDevAction> mListAction;

	private int mHour;
	private int mMin;

	private String[] mSceneModeText;
	private String[] mSceneNameText;

	/**
	 * Scene type sent in saveScene; it starts at 0 and only changes in the scene spinner listener.
	 */
	private int s32SelectPos;

	/**
	 * Seven-bit repeat mask being edited in the open timer dialog; bit 0 maps to the first icon
	 * and bit 6 to the seventh.
	 */
	private int m_loopVal;
	private LinearLayout m_layoutPopup;
	private View m_viewMask;

	/**
	 * Time as total minutes behind a descriptor prefix, e.g. 07:30 gives 7*60+30 = 450, so
	 * "S32,0,2147483647|450".
	 */
	private String mTimerHourMin;
	private View m_ivNum1;
	private View m_ivNum2;
	private View m_ivNum3;
	private View m_ivNum4;
	private View m_ivNum5;
	private View m_ivNum6;
	private View m_ivNum7;
	/**
	 * Committed repeat mask; the timer dialog copies it into m_loopVal on open, and only OK writes
	 * the working value back, so Cancel discards toggles.
	 */
	private int m_loopValOk;
	/**
	 * One map per action, rebuilt by saveScene on every save and attached to the request as a
	 * list.
	 */
	private List<HashMap<String, String>> listHmAction;
	/**
	 * Parameter map reused for the get request and both save requests; each use clears it first so
	 * keys do not leak between requests.
	 */
	private HashMap<String, String> m_editMapLabel;
	/**
	 * Single slot shared by the timer and delay dialogs; opening one replaces the reference, and
	 * onStop dismisses whichever is current.
	 */
	private Dialog m_winDialog;
	/**
	 * Row chosen by long-press or by the adapter callback; the popup, the delete dialog and the
	 * edit result all act on this index.
	 */
	private int mSelectOpPosition;
	/**
	 * Device id every request is addressed to.
	 */
	private String m_strDid;

	/**
	 * These values serve both as the ACTIVITY_TYPE extra and as startActivityForResult request
	 * codes, so onActivityResult can switch on them.
	 */
	public static final int ACTIVITY_NEW_ADD = 0;
	public static final int ACTIVITY_EDIT_ACTION = 1;
	public static final int ACTIVITY_EDIT_TRIGGER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Version type 1 takes the device id from the IT_DID extra; otherwise it uses the
		// logged-in device id.
		if (MaApplication.getVersionType() == 1) {
			m_strDid = this.getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_ma_edit_scene);
		m_loopValOk = 0;
		Intent intent = getIntent();
		// Defaults to a new scene when no type is passed; the scene number, name and type extras
		// matter only in edit mode.
		mActivityType = intent.getIntExtra("ACTIVITY_TYPE", ACTIVITY_NEW_ADD);
		mSceneNum = intent.getIntExtra("SCENE_NUM", 0);
		mSceneName = intent.getStringExtra("SCENE_NAME");
		mSceneType = intent.getIntExtra("SCENE_TYPE", 0);
		// Order matters: initData must run before updateSpinner, whose adapter reads
		// mSceneTypeIcons, and before the action adapter, which needs mListAction to exist.
		initView();
		initData();
		updateSpinner();

		initPopupOperateView();

		m_editMapLabel = new HashMap<String, String>();
		listHmAction = new ArrayList<HashMap<String, String>>();
		mActionAdapter = new AdapterSceneEdit(this, mListAction,
				m_adapterSmartListener);
		mActionListView.setAdapter(mActionAdapter);

		// Long-press toggles the operation popup and remembers the pressed row for the popup
		// choices.
		mActionListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						mSelectOpPosition = position;
						if (mPopupView.isShow()) {
							mPopupView.dismiss();
						} else {
							mPopupView.show();
						}
						return true;
					}
				});

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(this.getString(R.string.all_please_wait));

		// 编辑情景
		if (mActivityType == ACTIVITY_EDIT_ACTION) {
			if (m_editMapLabel != null) {
				m_editMapLabel.clear();
				m_editMapLabel.put("ScenceNo", "S32,0,255|" + mSceneNum);
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
						"Home", "GetScenceAct", m_editMapLabel,
						new String[] { "ScenceNo" });
				m_dialogWait.show();
			}
		}
	}

	@Override
	protected void onResume() {
		// Keeps the soft keyboard hidden for the name field when the screen returns to the front.
		hideEditText();
		super.onResume();
	}

	private void hideEditText() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditSceneName.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onStop() {
		// Dialogs still showing when the activity stops are dismissed here so they do not outlive
		// the visible screen.
		if (m_dialogWait != null && m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
		if (m_winDialog != null && m_winDialog.isShowing()) {
			m_winDialog.dismiss();
		}
		super.onStop();
	}

	/**
	 * Builds the long-press popup inside layout_popup and shows a mask view behind it whenever it
	 * is open.
	 */
	private void initPopupOperateView() {
		m_viewMask = findViewById(R.id.view_mask);
		m_layoutPopup = (LinearLayout) findViewById(R.id.layout_popup);
		mPopupView = new PopupView(this, R.layout.popup_listview);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupView.setLayoutParams(layoutParams);
		m_layoutPopup.addView(mPopupView);
		ViewUtil.setViewListener(this, R.id.view_mask, m_listener);
		mPopupListView = (ListView) mPopupView.getView().findViewById(
				R.id.lv_list);
		// Rows are edit, delete and cancel, in that order; the click handler below depends on
		// positions 0, 1 and 2.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", getString(R.string.all_edit));
		data.add(map);
		map = new HashMap<String, String>();
		map.put("name", getString(R.string.all_del));
		data.add(map);
		map = new HashMap<String, String>();
		map.put("name", getString(R.string.all_cancel));
		data.add(map);
		SimpleAdapter adapter = new SimpleAdapter(MaSceneSetActionActivity.this,
				data, R.layout.item_simple_text, new String[] { "name" },
				new int[] { R.id.tv_name });
		mPopupListView.setAdapter(adapter);
		mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mPopupView.dismiss();
				switch (position) {
				// Edit opens the action picker with ACTIVITY_EDIT_ACTION; its result replaces the
				// entry at mSelectOpPosition in onActivityResult.
				case 0: {
					Intent intent = new Intent();
					intent.putExtra("ACTIVITY_TYPE", ACTIVITY_EDIT_ACTION);
					intent.setClass(MaSceneSetActionActivity.this,
							MaSceneSelectActionActivity.class);
					startActivityForResult(intent, ACTIVITY_EDIT_ACTION);
					break;
				}

				// Delete goes through a confirm dialog instead of removing the row at once.
				case 1:
					CreatDialog(DIALOG_DEL_ACTION, mSelectOpPosition);
					break;

				default:
					break;
				}
			}
		});
		// The mask's visibility follows the popup's show and dismiss callbacks.
		mPopupView.setOnStatusListener(new PopupView.onStatusListener() {

			@Override
			public void onShow() {
				m_viewMask.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDismiss() {
				m_viewMask.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ViewUtil.setViewListener(this, R.id.btn_save, m_listener);
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		mLayoutEditTimer = (LinearLayout) ViewUtil.setViewListener(this,
				R.id.layout_edit_timer, m_listener);
		mLayoutEditTrigger = (LinearLayout) ViewUtil.setViewListener(this,
				R.id.layout_edit_trigger, m_listener);
		// The divider starts hidden; showDivider makes it visible once the action list has
		// entries.
		divider_add = findViewById(R.id.divider_add);
		divider_add.setVisibility(View.GONE);
		ViewUtil.setViewListener(this, R.id.btn_add_scene_content, m_listener);
		mAddTips = (TextView) findViewById(R.id.add_scene_hint);
		mTextTimer = (TextView) findViewById(R.id.tv_timer);
		mTextHour = (TextView) findViewById(R.id.tv_hour);
		mSpScene = (Spinner) findViewById(R.id.add_scene_spinner);
		mSpSceneMode = (Spinner) findViewById(R.id.sp_scene_mode);

		mEditSceneName = (EditText) findViewById(R.id.edit_sence_name);

		mActionListView = (ListView) findViewById(R.id.scene_listview);
		mLayoutScenePic = (LinearLayout) findViewById(R.id.layout_scene_edit);

		// mHour and mMin are still 0 here, so the initial time string ends in "|0" and the label
		// reads 00:00.
		mTimerHourMin = String.format("S32,0,2147483647|%s", mHour * 60 + mMin);
		mTextHour.setText(String.format("%02d:%02d", mHour, mMin));
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Resource ids are copied out of the typed array before recycle(), which hands the array
		// back to the system.
		TypedArray typedArray = getResources().obtainTypedArray(R.array.SceneIcon);
		mSceneTypeIcons = new int[typedArray.length()];
		for (int i = 0; i < typedArray.length(); i++) {
			mSceneTypeIcons[i] = typedArray.getResourceId(i, 0);
		}
		typedArray.recycle();

		mSceneModeText = getResources().getStringArray(R.array.SceneModeText);
		mSceneNameText = getResources().getStringArray(R.array.SceneTypeName);
		mAddSceneArrayLabel = getResources().getStringArray(
				R.array.AddSceneThreeLabel);
		mEditScenceTimerLabel = getResources().getStringArray(
				R.array.EditScenceTimerLabel);
		mListAction = new ArrayList<StructDevAction>();
	}

	/**
	 * Sets up the scene type spinner, whose rows are icons only; in edit mode it also restores the
	 * stored type and name.
	 */
	private void updateSpinner() {
		SpinnerAdapter adapterSpinner = new SpinnerAdapter();
		mSpScene.setAdapter(adapterSpinner);
		if (mActivityType == ACTIVITY_EDIT_ACTION) {
			// A stored type beyond the name array is not selected, so the spinner stays at its
			// first row.
			if (mSceneType < mSceneNameText.length) {
				mSpScene.setSelection(mSceneType);
			}
			mEditSceneName.setText(mSceneName);
		} else {
			mSpScene.setSelection(0);
		}

		mSpScene.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing a different type replaces the name with that type's default name, but
				// in edit mode reselecting the stored type keeps the stored name; e.g. a stored
				// type 2 named "Party" keeps its name at position 2, while picking 3 sets
				// mSceneNameText[3].
				if (position < mSceneNameText.length) {
					if (mActivityType != ACTIVITY_EDIT_ACTION
							|| position != mSceneType) {
						mEditSceneName.setText(mSceneNameText[position]);
					}
					s32SelectPos = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Two-argument form with no message.
	 */
	public void CreatDialog(int dialog_num, int alarm_id) {
		CreatDialog(dialog_num, alarm_id, null);
	}

	public void CreatDialog(int dialog_num, int id, String message) {
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		switch (dialog_num) {
		case DIALOG_DEL_ACTION:
			// An index past the end of the list returns before any dialog is built or shown.
			if (id >= mListAction.size()) {
				return;
			}
			dialogDeleteAction(builder, inflater, id);
			break;

		default:
			break;
		}
		m_dialog = builder.create();
		m_dialog.show();
	}

	/**
	 * Fills the builder with the delete confirmation; the device name comes from its number, with
	 * an empty name when no device matches.
	 */
	private void dialogDeleteAction(MaCustomDialog.Builder builder,
			LayoutInflater inflater, int id) {
		if (mSelectOpPosition < mListAction.size()) {
			StructDevice structDevice = SmartDeviceManage.getSingleton()
					.getDeviceByNo(mListAction.get(mSelectOpPosition).getDevNo());
			String name = "";
			if (structDevice != null) {
				name = structDevice.getName();
			}
			builder.setTitle(R.string.all_tips);
			builder.setMessage(getString(R.string.scene_del_action) + " "
					+ name + "?");
			// The positive button carries the cancel label and only closes the dialog; the delete
			// is on the negative button, labelled decided.
			builder.setPositiveButton(R.string.all_cancel,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.setNegativeButton(R.string.all_decided,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// The index is checked again at click time because the list can change
							// while the dialog is open.
							if (mSelectOpPosition >= 0
									&& mSelectOpPosition < mListAction.size()) {
								mListAction.remove(mSelectOpPosition);
							}
							mActionAdapter.notifyDataSetChanged();
							showDivider();

						}
					});
		}

	}

	// 设置循环时间
	private void showTimerDialog() {
		// Repeat-time dialog: seven toggle icons for the mask plus an hour and minute wheel seeded
		// from mHour and mMin.
		View contentView = getLayoutInflater().inflate(
				R.layout.dialog_select_timer, null);
		m_ivNum1 = ViewUtil.setViewListener(contentView, R.id.iv_num1,
				m_listener);
		m_ivNum2 = ViewUtil.setViewListener(contentView, R.id.iv_num2,
				m_listener);
		m_ivNum3 = ViewUtil.setViewListener(contentView, R.id.iv_num3,
				m_listener);
		m_ivNum4 = ViewUtil.setViewListener(contentView, R.id.iv_num4,
				m_listener);
		m_ivNum5 = ViewUtil.setViewListener(contentView, R.id.iv_num5,
				m_listener);
		m_ivNum6 = ViewUtil.setViewListener(contentView, R.id.iv_num6,
				m_listener);
		m_ivNum7 = ViewUtil.setViewListener(contentView, R.id.iv_num7,
				m_listener);
		// The working value m_loopVal and the day icons start from the committed loop value.
		m_loopVal = m_loopValOk;
		initWeekdayLoop(m_loopValOk);

		// Each dialog makes a fresh WheelUtil over its own view, and the OK handlers read
		// whichever was created last.
		m_wheelUtil = new WheelUtil(contentView);
		m_wheelUtil.setCurrentHour(mHour);
		m_wheelUtil.setCurrentMinute(mMin);
		m_wheelUtil.initHourMinute();
		m_wheelUtil.setMode(1);
		m_wheelUtil.setVisibleItems(3);
		m_wheelUtil.setTimeLabel(this.getString(R.string.all_hour),
				this.getString(R.string.all_miniture),
				this.getString(R.string.all_second));

		Button btn_ok = (Button) contentView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
				// OK commits the wheel time and the working mask together, rebuilds the minute
				// string and refreshes both labels.
				mHour = m_wheelUtil.gethours();// 获取小时
				mMin = m_wheelUtil.getmins();// 获取分钟
				mTimerHourMin = String.format("S32,0,2147483647|%s", mHour * 60
						+ mMin);
				m_loopValOk = m_loopVal;
				mTextHour.setText(String.format("%02d:%02d", mHour, mMin));
				mTextTimer
						.setText(StringUtil.getWeekDaysString(m_loopValOk));
				hideEditText();
			}
		});

		Button btn_no = (Button) contentView.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
				hideEditText();
			}
		});
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(contentView);
		m_winDialog.show();
	}

	// 设置延时时间
	private void showDelayTimeDialog(String message, final int position) {
		View contentView = getLayoutInflater().inflate(
				R.layout.dialog_hour_minute, null);

		TextView tv_channel = (TextView) contentView
				.findViewById(R.id.tv_channel);
		tv_channel.setText(message);
		contentView.findViewById(R.id.second).setVisibility(View.VISIBLE);
		// Splits stored seconds into wheel values, e.g. 3725 gives hour 1, remainder 125, minute 2
		// and second 5.
		int delay = mListAction.get(position).getDelayTime();
		int hour = delay / 3600;
		int secondBal1 = delay - hour * 60 * 60;
		int minute = secondBal1 / 60;
		int second = delay - hour * 60 * 60 - minute * 60;
		m_wheelUtil = new WheelUtil(contentView);
		m_wheelUtil.setCurrentHour(hour);
		m_wheelUtil.setCurrentMinute(minute);
		m_wheelUtil.setCurrentSecond(second);
		m_wheelUtil.initHourMinuteSecond();
		m_wheelUtil.setMode(1);
		m_wheelUtil.setVisibleItems(3);
		m_wheelUtil.setTimeLabel(this.getString(R.string.all_hour),
				this.getString(R.string.all_miniture),
				this.getString(R.string.all_second));

		Button btn_ok = (Button) contentView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
				int hour = m_wheelUtil.gethours();// 获取小时
				int minute = m_wheelUtil.getmins();// 获取分钟
				int second = m_wheelUtil.getSeconds();// 获取秒
				// Recombines the wheels into seconds, e.g. 0 h 1 min 30 s gives 90; the write is
				// skipped if the row has gone since the dialog opened.
				int delayTime = hour * 3600 + minute * 60 + second;
				String hourMin = String.format("%02d:%02d", hour, minute);
				if (position < mListAction.size()) {
					mListAction.get(position).setDelayTime(delayTime);
					mActionAdapter.notifyDataSetChanged();
				}
				hideEditText();
			}
		});

		Button btn_no = (Button) contentView.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
				hideEditText();
			}
		});
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(contentView);
		m_winDialog.show();
	}

	/**
	 * Shows the hint when there are no actions, and the scene layout otherwise.
	 */
	private void showTips() {
		if (mListAction.size() == 0) {
			mAddTips.setVisibility(View.VISIBLE);
			mLayoutScenePic.setVisibility(View.GONE);
		} else {
			mAddTips.setVisibility(View.GONE);
			mLayoutScenePic.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets each of the seven icons to its selected or plain image from one bit of the mask, bit 0
	 * for the first icon through bit 6 (0x40) for the seventh.
	 */
	private void initWeekdayLoop(int loopValue) {
		if ((loopValue & 0x01) == 0x01) {
			((ImageView) m_ivNum1).setImageResource(R.drawable.num1_sel);
		} else {
			((ImageView) m_ivNum1).setImageResource(R.drawable.num1);
		}
		if ((loopValue & 0x02) == 0x02) {
			((ImageView) m_ivNum2).setImageResource(R.drawable.num2_sel);
		} else {
			((ImageView) m_ivNum2).setImageResource(R.drawable.num2);
		}
		if ((loopValue & 0x04) == 0x04) {
			((ImageView) m_ivNum3).setImageResource(R.drawable.num3_sel);
		} else {
			((ImageView) m_ivNum3).setImageResource(R.drawable.num3);
		}
		if ((loopValue & 0x08) == 0x08) {
			((ImageView) m_ivNum4).setImageResource(R.drawable.num4_sel);
		} else {
			((ImageView) m_ivNum4).setImageResource(R.drawable.num4);
		}
		if ((loopValue & 0x10) == 0x10) {
			((ImageView) m_ivNum5).setImageResource(R.drawable.num5_sel);
		} else {
			((ImageView) m_ivNum5).setImageResource(R.drawable.num5);
		}
		if ((loopValue & 0x20) == 0x20) {
			((ImageView) m_ivNum6).setImageResource(R.drawable.num6_sel);
		} else {
			((ImageView) m_ivNum6).setImageResource(R.drawable.num6);
		}
		if ((loopValue & 0x40) == 0x40) {
			((ImageView) m_ivNum7).setImageResource(R.drawable.num7_sel);
		} else {
			((ImageView) m_ivNum7).setImageResource(R.drawable.num7);
		}
	}

	/**
	 * Sends the whole scene in one request: the scene fields as parameters plus one child entry
	 * per action, in list order.
	 */
	private void saveScene() {
		listHmAction.clear();
		for (int i = 0; i < mListAction.size(); i++) {
			StructDevAction devAction = mListAction.get(i);
			HashMap<String, String> mapAction = new HashMap<String, String>();
			// Values carry a descriptor prefix before the bar, e.g. device 3 becomes
			// "S32,0,255|3".
			mapAction.put("DevNo", "S32,0,255|" + devAction.getDevNo());
			// Fun is omitted when null; its prefix holds the string's byte length in the default
			// charset, e.g. "on" gives "STR,2|on".
			if (devAction.getActionFun() != null) {
				mapAction
						.put("Fun", "STR,"
								+ devAction.getActionFun().getBytes().length
								+ "|" + devAction.getActionFun());
			}
			mapAction.put("DevActionNo", "S32,0,255|"
					+ devAction.getActCmd());
			mapAction.put("ActDelay", "S32,0,255|"
					+ devAction.getDelayTime());
			mapAction.put("SubDevSel", "S32,0,255|"
					+ devAction.getMultiPointSel());
			listHmAction.add(mapAction);
		}

		if (m_editMapLabel != null) {
			m_editMapLabel.clear();

			// A new scene sends AddScenceAct without a number; any other type sends EditScenceAct
			// with ScenceNo, and both send the spinner type and the name.
			if (mActivityType == ACTIVITY_NEW_ADD) {
				m_editMapLabel.put("Type", "S32,0,255|" + s32SelectPos);
				m_editMapLabel.put("Name", "STR,16|"
						+ mEditSceneName.getText().toString());

				Document doc = XmlDevice.createThreeNodeWithPara("Home",
						"AddScenceAct", m_editMapLabel, mAddSceneArrayLabel);
				XmlDevice.addXmlNodeWithList(doc, "AddScenceAct",
						listHmAction, R.array.DevActionLabel);
				NetManageAll.getSingleton().sendDocXmlRequest(m_handler,
						m_strDid, doc);
			} else {
				m_editMapLabel.put("ScenceNo", "S32,0,255|" + mSceneNum);
				m_editMapLabel.put("Type", "S32,0,255|" + s32SelectPos);
				m_editMapLabel.put("Name", "STR,16|"
						+ mEditSceneName.getText().toString());

				Document doc = XmlDevice
						.createThreeNodeWithPara("Home", "EditScenceAct",
								m_editMapLabel, mAddSceneArrayLabel);
				XmlDevice.addXmlNodeWithList(doc, "EditScenceAct",
						listHmAction, R.array.DevActionLabel);
				NetManageAll.getSingleton().sendDocXmlRequest(m_handler,
						m_strDid, doc);
			}
			// The wait dialog is shown only after the request is handed off, and m_handler
			// dismisses it when a labelled XML reply arrives.
			m_dialogWait.show();
		}
	}



	/**
	 * Receives network replies on the main thread; once m_bIsActivityFinished is set, replies are
	 * ignored so a closing screen is not touched.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			if (!m_bIsActivityFinished) {
				switch (msg.what) {

				case MsgDefined.CMD_XML:
					// 单协议获取返回
					StructDocument structDocument = (StructDocument) msg.obj;
					// A document with no label leaves the handler before the wait dialog is
					// dismissed.
					if (structDocument.getLabel() == null)
						break;

					if (structDocument.getLabel().equals("AddScenceAct")) {
						HashMap<String, String> hashMap = XmlDevice
								.parseThird(structDocument.getDocument());
						// Success is an Err result of "00"; the add and edit replies then toast
						// and close with RESULT_OK, and any other result just leaves the screen
						// open.
						if (XmlDevice.getLabelResult(hashMap.get("Err")) != null
								&& XmlDevice.getLabelResult(hashMap.get("Err"))
										.equals("00")) {
							String scenceNo = hashMap.get("ScenceNo");
							UiUtil.showToastTips(R.string.all_ctrl_success);
							backToPreActivity();
						}
					} else if (structDocument.getLabel().equals("EditScenceAct")) {
						HashMap<String, String> hashMap = XmlDevice
								.parseThird(structDocument.getDocument());
						if (XmlDevice.getLabelResult(hashMap.get("Err")) != null
								&& XmlDevice.getLabelResult(hashMap.get("Err"))
										.equals("00")) {
							String scenceNo = hashMap.get("ScenceNo");
							UiUtil.showToastTips(R.string.all_ctrl_success);
							backToPreActivity();
						}
					} else if (structDocument.getLabel().equals(
							"EditScenceTimer")) {
						HashMap<String, String> hashMap = XmlDevice
								.parseThird(structDocument.getDocument());
						if (XmlDevice.getLabelResult(hashMap.get("Err")) != null
								&& XmlDevice.getLabelResult(hashMap.get("Err"))
										.equals("00")) {
							UiUtil.showToastTips(R.string.all_ctrl_success);
							backToPreActivity();
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);							
						}
					} else if (structDocument.getLabel().equals("GetScenceAct")) {
						processGetSceneAction(structDocument);
					}

					// Every labelled reply, whatever its result, closes the wait dialog.
					if (m_dialogWait != null) {
						m_dialogWait.dismiss();
					}

					break;

				default:
					break;
				}
			}
			return false;
		}
	});

	
	/**
	 * One listener serves the screen buttons and the seven icons of the timer dialog, told apart
	 * by view id.
	 */
	View.OnClickListener m_listener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_back:
				// Back detaches the network handler and sets the finished flag before finishing,
				// so late replies are dropped.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case R.id.btn_save:
				saveScene();
				break;
			case R.id.btn_add_scene_content:
				intent.putExtra("ACTIVITY_TYPE", ACTIVITY_NEW_ADD);
				intent.setClass(MaSceneSetActionActivity.this,
						MaSceneSelectActionActivity.class);
				// Add opens the action picker with ACTIVITY_NEW_ADD; a valid result is appended to
				// the list.
				startActivityForResult(intent, ACTIVITY_NEW_ADD);
				break;
			case R.id.layout_edit_timer:
				showTimerDialog();
				break;

			case R.id.iv_num1:
				// Each icon toggles one mask bit and its image; the clear masks keep the other six
				// low bits, e.g. 0x05 & 0x7E = 0x04 clears bit 0.
				if ((m_loopVal & 0x01) == 0x01) {
					((ImageView) m_ivNum1).setImageResource(R.drawable.num1);
					m_loopVal = m_loopVal & 0x7E;
				} else {
					((ImageView) m_ivNum1)
							.setImageResource(R.drawable.num1_sel);
					m_loopVal = m_loopVal | 0x01;
				}
				break;
			case R.id.iv_num2:
				if ((m_loopVal & 0x02) == 0x02) {
					((ImageView) m_ivNum2).setImageResource(R.drawable.num2);
					m_loopVal = m_loopVal & 0x7D;
				} else {
					((ImageView) m_ivNum2)
							.setImageResource(R.drawable.num2_sel);
					m_loopVal = m_loopVal | 0x02;
				}
				break;
			case R.id.iv_num3:
				if ((m_loopVal & 0x04) == 0x04) {
					((ImageView) m_ivNum3).setImageResource(R.drawable.num3);
					m_loopVal = m_loopVal & 0x7B;
				} else {
					((ImageView) m_ivNum3)
							.setImageResource(R.drawable.num3_sel);
					m_loopVal = m_loopVal | 0x04;
				}
				break;
			case R.id.iv_num4:
				if ((m_loopVal & 0x08) == 0x08) {
					((ImageView) m_ivNum4).setImageResource(R.drawable.num4);
					m_loopVal = m_loopVal & 0x77;
				} else {
					((ImageView) m_ivNum4)
							.setImageResource(R.drawable.num4_sel);
					m_loopVal = m_loopVal | 0x08;
				}
				break;
			case R.id.iv_num5:

				// Same toggle on bit 4: 0x10 sets it and 0x6F clears it.
				if ((m_loopVal & 0x10) == 0x10) {
					((ImageView) m_ivNum5).setImageResource(R.drawable.num5);
					m_loopVal = m_loopVal & 0x6F;
				} else {
					((ImageView) m_ivNum5)
							.setImageResource(R.drawable.num5_sel);
					m_loopVal = m_loopVal | 0x10;
				}
				break;
			case R.id.iv_num6:
				if ((m_loopVal & 0x20) == 0x20) {
					((ImageView) m_ivNum6).setImageResource(R.drawable.num6);
					m_loopVal = m_loopVal & 0x5F;
				} else {
					((ImageView) m_ivNum6)
							.setImageResource(R.drawable.num6_sel);
					m_loopVal = m_loopVal | 0x20;
				}
				break;
			case R.id.iv_num7:
				if ((m_loopVal & 0x40) == 0x40) {
					((ImageView) m_ivNum7).setImageResource(R.drawable.num7);
					m_loopVal = m_loopVal & 0x3F;
				} else {
					((ImageView) m_ivNum7)
							.setImageResource(R.drawable.num7_sel);
					m_loopVal = m_loopVal | 0x40;
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Row callback from AdapterSceneEdit; type 0 opens the delay dialog for that row, and the row
	 * is recorded as the current selection first.
	 */
	CallBackListener m_adapterSmartListener = new CallBackListener() {

		@Override
		public void onVideoCallBack(int position, int type, String name) {
			mSelectOpPosition = position;
			switch (type) {
			case 0:
				showDelayTimeDialog(getString(R.string.scene_select_delay),
						position);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Sets the finished flag so pending replies are ignored, then returns RESULT_OK to the caller.
	 */
	private void backToPreActivity() {
		m_bIsActivityFinished = true;
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	/**
	 * Text-only spinner adapter: one grey, padded row per string, with a new view built on every
	 * call.
	 */
	class SpinnerModeAdapter extends BaseAdapter {

		private String[] mModeText;

		SpinnerModeAdapter(String[] Mode) {
			mModeText = Mode;
		}

		@Override
		public int getCount() {
			return mModeText.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout mLayout;
			TextView mTextView;
			mLayout = new LinearLayout(MaSceneSetActionActivity.this);

			mLayout.setOrientation(LinearLayout.VERTICAL);
			mLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			mTextView = new TextView(MaSceneSetActionActivity.this);
			mTextView.setText(mModeText[position]);
			mTextView.setPadding(30, 30, 0, 30);
			mTextView.setTextSize(18);
			mTextView.setTextColor(Color.parseColor("#999999"));
			mLayout.addView(mTextView);

			return mLayout;
		}
	}

	/**
	 * Icon spinner adapter: one row per scene icon, where the row position is the scene type, with
	 * a new view built on every call.
	 */
	class SpinnerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mSceneTypeIcons.length;
		}

		// 重写方法在下拉的内容未弹出时候展现的是getview中的填充内容。
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout mLayout;
			ImageView mIconView;
			mLayout = new LinearLayout(MaSceneSetActionActivity.this);
			mLayout.setOrientation(LinearLayout.HORIZONTAL);
			mLayout.setGravity(Gravity.CENTER_VERTICAL);
			mIconView = new ImageView(MaSceneSetActionActivity.this);
			mIconView.setImageResource(mSceneTypeIcons[position]);
			mLayout.addView(mIconView);
			return mLayout;
		}
	};
	
	/**
	 * Turns the GetScenceAct reply into actions; each field is set only when its key is present
	 * and non-null, so absent keys keep StructDevAction defaults.
	 */
	private void processGetSceneAction(StructDocument structDocument) {
		StructMutilList structMutilList = XmlDevice.parseMultilList(
				structDocument.getDocument(), "Home", "GetScenceAct");
		// An unparsable reply leaves the list untouched.
		if (structMutilList == null) {
			return;
		}

		for (int i = 0; i < structMutilList.getList().size(); i++) {
			HashMap<String, String> hashMap = (HashMap<String, String>) structMutilList.getList().get(i);
			StructDevAction devAction = new StructDevAction();

			if (hashMap.containsKey("DevNo") && hashMap.get("DevNo") != null) {
				devAction.setDevNo(XmlDevice.getStringIntValue(hashMap
						.get("DevNo")));
			}

			if (hashMap.containsKey("DevActionNo")
					&& hashMap.get("DevActionNo") != null) {
				devAction.setActCmd(XmlDevice.getStringIntValue(hashMap
						.get("DevActionNo")));
			}

			if (hashMap.containsKey("ActDelay")
					&& hashMap.get("ActDelay") != null) {
				devAction.setDelayTime(XmlDevice.getStringIntValue(hashMap
						.get("ActDelay")));
			}

			if (hashMap.containsKey("DevType")
					&& hashMap.get("DevType") != null) {
				devAction.setDevType(XmlDevice.getStringIntValue(hashMap
						.get("DevType")));
			}

			if (hashMap.containsKey("Fun") && hashMap.get("Fun") != null) {
				devAction.setActionFun(XmlDevice.getStrResult(hashMap
						.get("Fun")));
			}
			
			if (hashMap.containsKey("SubDevSel") && hashMap.get("SubDevSel") != null) {
				devAction.setMultiPointSel(XmlDevice.getS32Value(hashMap
						.get("SubDevSel")));
			}

			// Entries are appended, so whatever was already in the list stays ahead of them.
			mListAction.add(devAction);
		}

		mActionAdapter.notifyDataSetChanged();

		mActionAdapter.notifyDataSetChanged();
		showDivider();
	}
	
	/**
	 * Divider is visible only when at least one action exists; a null list counts as empty.
	 */
	private void showDivider() {
		if (mListAction != null && mListAction.size() > 0) {
			divider_add.setVisibility(View.VISIBLE);
		} else {
			divider_add.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are read; a missing device number or command reads as -1 and
		// abandons the add or edit, while a missing point selection defaults to 1.
		if (resultCode == Activity.RESULT_OK) {
			int devNo = data.getIntExtra("DEVIVE_NUM", -1);
			int actCmd = data.getIntExtra("ACT_CMD", -1);
			int multiSel = data.getIntExtra("MULTI_POINT_SEL", 1);
			String actFun = data.getStringExtra("ACT_FUN");
			switch (requestCode) {
			case ACTIVITY_NEW_ADD:
				if (devNo == -1 || actCmd == -1) {
					// 放弃添加
				} else {
					StructDevAction devAction = new StructDevAction();
					devAction.setActCmd(actCmd);
					devAction.setDevNo(devNo);
					devAction.setActionFun(actFun);
					devAction.setMultiPointSel(multiSel);
					mListAction.add(devAction);
					mActionAdapter.notifyDataSetChanged();
					showDivider();
				}
				break;

			case ACTIVITY_EDIT_ACTION:
				if (devNo == -1 || actCmd == -1) {
					// 放弃修改
				} else {
					// The replacement is a new object holding only the four returned fields, so
					// the old entry's delay is not copied over; an index that is no longer valid
					// is ignored.
					StructDevAction devAction = new StructDevAction();
					devAction.setActCmd(actCmd);
					devAction.setDevNo(devNo);
					devAction.setActionFun(actFun);
					devAction.setMultiPointSel(multiSel);
					if (mSelectOpPosition < mListAction.size()) {
						mListAction.set(mSelectOpPosition, devAction);	
					}
										
					mActionAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}

	};
}
