/*
 * Shows the options of an enumeration taken from PARA as a single-choice list, marks the current
 * choice and returns on the first tap of another option. XmlDevice supplies the option array, the
 * selected index and the prefix. The result joins the prefix, "|" and the chosen option, and puts
 * the result in both PARA and PARA_SAVE. Without PARA, no list is built and only the back button
 * works.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

public class SimpleEnuActivity extends MaBaseActivity {
	private List<StructEditItem> m_listStructXmlParam;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private String mStrPara = null;
	private ListView mLvSimpleList;
	private int mSelectedPos;
	private String[] mContentArray;
	private int mPosition;
	private String mEnumXmlPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_module_list_para);

		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title_public);
		mLvSimpleList = (ListView) this.findViewById(R.id.lv_setting_system);

		Intent it = this.getIntent();
		tvTitle.setText(it.getStringExtra("TITLE"));
		mPosition = it.getIntExtra("POSITION", 0);
		mStrPara = it.getStringExtra("PARA");
		// The list, adapter and click handler are created only when PARA is present.
		if (mStrPara != null) {
			m_listStructXmlParam = new ArrayList<StructEditItem>();

			m_simpleTextAdapter = new MaSimpleEditAdapter(this,
					m_listStructXmlParam);
			mLvSimpleList.setAdapter(m_simpleTextAdapter);
			mLvSimpleList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// Taps on the current choice, or on a position beyond the options, are
							// ignored.
							if ((mContentArray != null && position < mContentArray.length)
									&& position != mSelectedPos) {
								StructEditItem selItem;
								// The old mark is cleared only when there was a previous choice.
								if (mSelectedPos >= 0) {
									selItem = m_listStructXmlParam
											.get(mSelectedPos);
									selItem.setSelected(false);
								}
								mSelectedPos = position;
								selItem = m_listStructXmlParam
										.get(mSelectedPos);
								selItem.setSelected(true);
								m_simpleTextAdapter.notifyDataSetChanged();

								Intent resultIt = new Intent();
								if (null != mStrPara) {
									// For example, options {"A", "B"} with a tap on the second
									// return the prefix followed by "|B".
									String strXmlPara = mEnumXmlPre + "|"
											+ mContentArray[position];
									resultIt.putExtra("PARA", strXmlPara);
									resultIt.putExtra("PARA_SAVE", strXmlPara);
								} else {
									resultIt.putExtra("POSITION", mPosition);
									resultIt.putExtra("SEL_ITEM_POS", position);
									resultIt.putExtra("CONTENT",
											m_listStructXmlParam.get(position)
													.getTitle());
								}
								setResult(RESULT_OK, resultIt);
								finish();
							}
						}
					});

			// The click handler is set before these fields are filled, but the fields are read
			// only when a tap happens.
			mContentArray = XmlDevice.getEnumResultArray(mStrPara);
			mSelectedPos = XmlDevice.getEnumSelectPos(mStrPara);
			mEnumXmlPre = XmlDevice.getXmlStrPrefix(mStrPara);
			m_listStructXmlParam.clear();
			if (null != mContentArray) {
				for (int i = 0; i < mContentArray.length; i++) {
					StructEditItem item = new StructEditItem(
							mContentArray[i], "",
							8);
					m_listStructXmlParam.add(item);
				}
			}
			// A row is pre-marked only when the parsed index falls within the options; otherwise
			// no row starts selected.
			if (null != mContentArray && mSelectedPos >= 0 && mSelectedPos < mContentArray.length) {
				StructEditItem selItem = m_listStructXmlParam
						.get(mSelectedPos);
				selItem.setSelected(true);
			}
			m_simpleTextAdapter.notifyDataSetChanged();
		}

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
	}

}
