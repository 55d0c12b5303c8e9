/*
 * Turns a screen of TV-style buttons into IR control requests for one device, and walks the user
 * through learning a key the device cannot yet send. Each button id maps through mhashMap to a key
 * index that reqCtrlRm sends as a CtrlDev request, and m_handler receives every reply as a CMD_XML
 * message. A failed CtrlDev starts a chain of confirm prompts: learn (IrEncode), then test
 * (IrEncodeTest), then save (IrEncodeSave). Each step starts only after the previous reply reports
 * Err 00 and carries a KeyValue. All requests share m_editMapLabel and m_dialogWait, and onCreate
 * finishes the screen unless the DEVICE_NUMBER and IR_NUMBER extras are both given.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.android.LoadingDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaDevRemoteTvActivity extends MaBaseActivity {

	private Context m_context;
	private String m_strDid;
	private int mDevNo;
	private int mIrDevNo;
	/**
	 * Index of the last key sent by reqCtrlRm; m_handler passes it to the learn prompt when a
	 * CtrlDev reply fails, so a second key pressed before that reply arrives replaces it.
	 */
	private int mKeyIndex;
	private Dialog m_winDialog;
	/**
	 * Keyed by the view id as a decimal string, with the key index 0 to 13 that is sent in the
	 * Ctrl field as the value.
	 */
	private HashMap<String, Integer> mhashMap = new HashMap<String, Integer>();
	/**
	 * Rebuilt by every request method, each of which clears it before filling it, so fields from
	 * one request never carry into the next.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private LoadingDialog m_dialogWait = null;
	
	View.OnClickListener m_listener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_back) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			} else if (id == R.id.btn_menu) {
				// the menu button has no action
			} else if (id == R.id.ch_add || id == R.id.vol_add || id == R.id.ch_sub || id == R.id.vol_sub 
					|| id == R.id.back || id == R.id.menu || id == R.id.home || id == R.id.mute
					|| id == R.id.set || id == R.id.up || id == R.id.down || id == R.id.left
					|| id == R.id.right || id == R.id.ok) {
				// Every id in this branch is put into mhashMap in onCreate, so the lookup always
				// returns a value; for example, R.id.mute gives index 7.
				mKeyIndex = mhashMap.get(String.valueOf(id));
				reqCtrlRm(mKeyIndex);
			} else if (id == R.id.number) {
				showNumberDialog();
			}
		}
	};
	
	Handler m_handler = new Handler(){
		
    	public void handleMessage(Message msg) 
    	{
    		super.handleMessage(msg);
			int icmd = msg.what;
			if (icmd == MsgDefined.CMD_XML) {
				StructDocument structDoc = (StructDocument)msg.obj;
				// A reply without a label returns here, before the wait dialog is dismissed.
				if (structDoc.getLabel() == null)
					return;
				
				if(m_dialogWait != null && m_dialogWait.isShowing()) m_dialogWait.dismiss();
				if (structDoc.getLabel().equals("CtrlDev")) {
					HashMap<String, String> SetMap = XmlDevice.parseThird(structDoc.getDocument());
					// Only an Err result of 00 counts as success; anything else, including a
					// missing Err, is treated as an unlearned key and offers to learn the key that
					// was pressed.
					if ((XmlDevice.getLabelResult(SetMap.get("Err")) != null) && XmlDevice.getLabelResult(SetMap.get("Err")).equals("00"))
					{
						UiUtil.showToastTips(R.string.all_ctrl_success);
					}
					else {
						dialogNotStudyTips(mKeyIndex);
					}
				} else if (structDoc.getLabel().equals("IrEncode")) {
					HashMap<String, String> SetMap = XmlDevice.parseThird(structDoc.getDocument());
					if ((XmlDevice.getLabelResult(SetMap.get("Err")) != null) && XmlDevice.getLabelResult(SetMap.get("Err")).equals("00"))
					{
						// The next step needs the key value echoed in the reply; without KeyValue
						// the chain stops with no prompt and no toast.
						if (SetMap.containsKey("KeyValue") && SetMap.get("KeyValue") != null) {
							int keyValue = XmlDevice.getStringIntValue(SetMap.get("KeyValue"));
							dialogTestKeyTips(keyValue);
						}
					}
					else {
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
				} else if (structDoc.getLabel().equals("IrEncodeTest")) {
					HashMap<String, String> SetMap = XmlDevice.parseThird(structDoc.getDocument());
					if ((XmlDevice.getLabelResult(SetMap.get("Err")) != null) && XmlDevice.getLabelResult(SetMap.get("Err")).equals("00"))
					{
						// After a passing test, the key value returned in this reply is offered
						// for saving.
						if (SetMap.containsKey("KeyValue") && SetMap.get("KeyValue") != null) {
							int keyValue = XmlDevice.getStringIntValue(SetMap.get("KeyValue"));
							dialogSaveCodeTips(keyValue);
						}
					}
					else {
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
				} else if (structDoc.getLabel().equals("IrEncodeSave")) {
					// The save reply only shows a result toast, and the chain ends here.
					XmlDevice.showXmlResultToastTips(structDoc);
				}
			}
    	}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the layout draw under a translucent status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        m_context = this;
		// Version type 1 takes the device id from the IT_DID extra; any other version uses the
		// logged-in device id.
		if (MaApplication.getVersionType() == 1) {
			m_strDid = this.getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		
		setContentView(R.layout.activity_dev_rm_tv);
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		ViewUtil.setViewListener(this, R.id.btn_menu, m_listener);
		ViewUtil.setViewListener(this, R.id.ch_add, m_listener);
		ViewUtil.setViewListener(this, R.id.vol_add, m_listener);
		ViewUtil.setViewListener(this, R.id.ch_sub, m_listener);
		ViewUtil.setViewListener(this, R.id.vol_sub, m_listener);
		ViewUtil.setViewListener(this, R.id.back, m_listener);
		ViewUtil.setViewListener(this, R.id.menu, m_listener);
		ViewUtil.setViewListener(this, R.id.home, m_listener);
		ViewUtil.setViewListener(this, R.id.mute, m_listener);
		ViewUtil.setViewListener(this, R.id.set, m_listener);
		ViewUtil.setViewListener(this, R.id.number, m_listener);
		ViewUtil.setViewListener(this, R.id.up, m_listener);
		ViewUtil.setViewListener(this, R.id.down, m_listener);
		ViewUtil.setViewListener(this, R.id.left, m_listener);
		ViewUtil.setViewListener(this, R.id.right, m_listener);
		ViewUtil.setViewListener(this, R.id.ok, m_listener);
		
		// These numbers are the Ctrl values that reqCtrlRm sends, so changing one changes which
		// command a button triggers on the device.
		mhashMap.put(String.valueOf(R.id.ch_add), 0);
		mhashMap.put(String.valueOf(R.id.vol_add), 1);
		mhashMap.put(String.valueOf(R.id.ch_sub), 2);
		mhashMap.put(String.valueOf(R.id.vol_sub), 3);
		mhashMap.put(String.valueOf(R.id.back), 4);
		mhashMap.put(String.valueOf(R.id.menu), 5);
		mhashMap.put(String.valueOf(R.id.home), 6);
		mhashMap.put(String.valueOf(R.id.mute), 7);
		mhashMap.put(String.valueOf(R.id.set), 8);
		mhashMap.put(String.valueOf(R.id.up), 9);
		mhashMap.put(String.valueOf(R.id.down), 10);
		mhashMap.put(String.valueOf(R.id.left), 11);
		mhashMap.put(String.valueOf(R.id.right), 12);
		mhashMap.put(String.valueOf(R.id.ok), 13);
        
        Intent intent=getIntent();
        mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
        mIrDevNo = intent.getIntExtra("IR_NUMBER", -1);
        // -1 marks a missing extra; the wait dialog used by every request method is built only
        // when both numbers arrive, otherwise the activity finishes.
        if (mDevNo != -1 && mIrDevNo != -1) {
        	m_dialogWait = new LoadingDialog(this);
        	m_dialogWait.setText(getString(R.string.all_please_wait));
        	return;
        }
        finish();
	}
	
	/**
	 * Shows the number pad from layout_tv_num; only its cancel button is wired here, and
	 * m_winDialog holds the dialog so that cancel can dismiss it.
	 */
	private void showNumberDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_tv_num, null);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});

		m_winDialog = new Dialog(m_context, R.style.DialogBase);
		m_winDialog.setContentView(view);
		m_winDialog.show();
	}
	
	/**
	 * Sends CtrlDev with Index fixed at 0, the device number and the key index. Each value carries
	 * a type-and-range prefix before the '|'; for example, mDevNo 4 and key 9 give DevNo
	 * S32,0,2147483648|4 and Ctrl S32,0,2147483648|9. The string array lists the fields in the
	 * order they are given to ReqSimpleSet.
	 */
	private void reqCtrlRm(int value) {
		if(m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("Index", "S32,0,2147483648|0");
			m_editMapLabel.put("DevNo", "S32,0,2147483648|" + mDevNo);
			m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + value);
			
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "CtrlDev",
					m_editMapLabel, new String[] { "Index", "DevNo", "Ctrl" });
			m_dialogWait.show();
		}
	}
	
	/**
	 * Asks whether to learn the key. The button set with setNegativeButton (all_decided text)
	 * dismisses the prompt and calls reqStudyKey, while the positive button (all_cancel text) only
	 * dismisses it.
	 */
	private void dialogNotStudyTips(final int keyValue) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(R.string.all_tips);
		customBuilder.setMessage(getString(R.string.rm_key_not_study));
		customBuilder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				reqStudyKey(keyValue);
			}
		});

		customBuilder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		customBuilder.create().show();
	}
	
	/**
	 * Same shape as the learn prompt, but its confirming button calls reqTestKey with the value
	 * from the learn reply.
	 */
	private void dialogTestKeyTips(final int keyValue) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(R.string.all_tips);
		customBuilder.setMessage(getString(R.string.rm_key_test));
		customBuilder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				reqTestKey(keyValue);
			}
		});

		customBuilder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		customBuilder.create().show();
	}
	
	/**
	 * Final prompt of the chain; confirming calls reqSaveKey with the value from the test reply.
	 */
	private void dialogSaveCodeTips(final int keyValue) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(R.string.all_tips);
		customBuilder.setMessage(getString(R.string.rm_key_save));
		customBuilder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				reqSaveKey(keyValue);
			}
		});

		customBuilder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		customBuilder.create().show();
	}
	
	/**
	 * The learn, test and save requests send the same three fields (DevNo, IrDevNo and KeyValue)
	 * and differ only in the command name, which m_handler uses to choose the next step.
	 */
	private void reqStudyKey(int value) {
		if(m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("DevNo", "S32,0,2147483648|" + mDevNo);
			m_editMapLabel.put("IrDevNo", "S32,0,2147483648|" + mIrDevNo);
			m_editMapLabel.put("KeyValue", "S32,0,2147483648|" + value);
			
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "IrEncode",
					m_editMapLabel, new String[] { "DevNo", "IrDevNo", "KeyValue"});
			m_dialogWait.show();
		}
	}

	/**
	 * A successful IrEncodeTest reply leads to the save prompt.
	 */
	private void reqTestKey(int value) {
		if(m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("DevNo", "S32,0,2147483648|" + mDevNo);
			m_editMapLabel.put("IrDevNo", "S32,0,2147483648|" + mIrDevNo);
			m_editMapLabel.put("KeyValue", "S32,0,2147483648|" + value);
			
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "IrEncodeTest",
					m_editMapLabel, new String[] { "DevNo", "IrDevNo", "KeyValue"});
			m_dialogWait.show();
		}
	}

	/**
	 * The IrEncodeSave reply is only reported as a toast.
	 */
	private void reqSaveKey(int value) {
		if(m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("DevNo", "S32,0,2147483648|" + mDevNo);
			m_editMapLabel.put("IrDevNo", "S32,0,2147483648|" + mIrDevNo);
			m_editMapLabel.put("KeyValue", "S32,0,2147483648|" + value);
			
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "IrEncodeSave",
					m_editMapLabel, new String[] { "DevNo", "IrDevNo", "KeyValue"});
			m_dialogWait.show();
		}
	}
}
