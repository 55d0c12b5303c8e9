/*
 * Edits a bit mask as a list of toggle rows. The intent supplies the title, the bit count, the
 * current value in PARA and a prefix for the row names. Bit i is shown on row i+1. Save rebuilds
 * the integer from the toggles and returns it in PARA after a fixed "BIT,0,0|" prefix.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.belmemex.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleBitSettingActivity extends Activity  {
	private ListView mListview;
	private MaSimpleEditAdapter mSimpleTextAdapter;
	private List<StructEditItem> mList;
	private String mXmlVal;
	private String mTitle;
	private int mBitLength, mBitValue;
	private String mPreName;
	private Button m_btnSave;
	private boolean m_isSaving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_module_list_para);

		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title_public);
		mListview = (ListView) this.findViewById(R.id.lv_setting_system);

		Intent it = this.getIntent();
		mTitle = it.getStringExtra("TITLE");
		mBitLength = it.getIntExtra("BIT_LENGTH", 0);
		mXmlVal = it.getStringExtra("PARA");
		mPreName = it.getStringExtra("PRE_NAME");

		tvTitle.setText(mTitle);

		dismissView(R.id.btn_menu);

		// The value is the part after the first "|". If there is no such part, or it is not an
		// integer, every toggle starts off.
		String[] temp = mXmlVal.split("\\|");
		if (temp.length == 1) {
			mBitValue = 0;
		} else {
			try {
				mBitValue = Integer.parseInt(temp[1]);
			} catch (Exception e) {
				mBitValue = 0;
			}
		}

		mList = new ArrayList<StructEditItem>();
		int temBitVal = mBitValue;
		// The lowest bit goes to row 1 and shifts move the next bit down: a value of 5 with 3 bits
		// turns on rows 1 and 3 and leaves row 2 off.
		for (int i = 0; i < mBitLength; i++) {
			StructEditItem item = new StructEditItem(mPreName + String.valueOf(i + 1), null,
					2);
			item.setBtnEnable((temBitVal & 0x01) == 1);
			mList.add(item);
			temBitVal >>= 1;
		}

		mSimpleTextAdapter = new MaSimpleEditAdapter(this, mList);
		mListview.setAdapter(mSimpleTextAdapter);

		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!m_isSaving) {
					int temVal = 0;
					// Row i+1 sets bit i, and only mBitLength bits are rebuilt, so higher bits of
					// the incoming value are not returned. Rows 1 and 3 on give 5.
					for (int i = 0; i < mBitLength; i++) {
						if (mList.get(i).isBtnEnable()) {
							temVal |= (1 << i);
						}
					}
					Intent resultIt = new Intent();
					String strBitXml = "BIT,0,0|" + temVal;
					resultIt.putExtra("PARA", strBitXml);
					setResult(RESULT_OK, resultIt);
					SimpleBitSettingActivity.this.finish();
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
					}
				});
		m_isSaving = false;
	}

	/**
	 * Hides the view only when the current layout contains it.
	 */
	private void dismissView(int nDismissViewId) {
		if (findViewById(nDismissViewId) != null) {
			findViewById(nDismissViewId).setVisibility(View.GONE);
		}
	}
}
