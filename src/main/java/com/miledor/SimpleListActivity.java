/*
 * Shows a single-choice list of the strings passed in the launching intent, marks one as selected,
 * and returns the tapped position to the caller as the activity result. A "PARA" extra switches
 * the reply format: the prefix before its bar is sent back with the tapped index appended, instead
 * of the POSITION, SEL_ITEM_POS, EDIT_TYPE and CONTENT extras. The back button closes the screen
 * without setting any result.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleListActivity extends MaBaseActivity {
	private ListView m_lvSimpleList;
	private String m_tile;
	private String[] m_selectors;
	private int m_position;
	private int m_selectedPos;
	List<StructEditItem> m_listStructXmlParam;
	MaSimpleEditAdapter m_simpleTextAdapter;
	private String mStrPara = null;
	private String[] strArrayPara;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);

		Intent intent = getIntent();
		m_tile = intent.getStringExtra("TITLE");
		tvTitle.setText(m_tile);
		m_position = intent.getIntExtra("POSITION", 0);
		m_selectedPos = intent.getIntExtra("SEL_ITEM_POS", 0);
		m_selectors = intent.getStringArrayExtra("STRING_LIST");
		
		mStrPara = intent.getStringExtra("PARA");
		// Example: "TYP,3|2" splits into "TYP,3" and "2"; the first comma token is "TYP", so row 2
		// is preselected. Any other first token, or a non-numeric second part, finishes the
		// activity. A split that does not give exactly two parts leaves the SEL_ITEM_POS value in
		// place.
		if(mStrPara != null && m_selectors != null) {
		    strArrayPara = mStrPara.split("\\|");
		    if(strArrayPara.length == 2) {
		        String[] tmpArr = strArrayPara[0].split(",");
		        if(tmpArr != null && tmpArr.length > 0) {
		            if(tmpArr[0].equals("TYP")) {
		                try {
                            m_selectedPos = Integer.parseInt(strArrayPara[1]);
                        } catch (NumberFormatException e) {
                            finish();
                            return;
                        }
		            } else {
		                finish();
		                return;
		            }
		        } 
		    }
		}

		m_listStructXmlParam = new ArrayList<StructEditItem>();
		if (m_selectors != null) {
			for (int i = 0; i < m_selectors.length; i++) {
				// Each string becomes an item with empty second text and the type code 8.
				StructEditItem item = new StructEditItem(m_selectors[i], "", 8);
				m_listStructXmlParam.add(item);
			}
		}
		// Only an index under the array length is marked, so an out-of-range selection shows the
		// list with nothing checked.
		if (m_selectors != null && m_selectedPos < m_selectors.length) {
			m_listStructXmlParam.get(m_selectedPos).setSelected(true);
		}
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		m_lvSimpleList.setAdapter(m_simpleTextAdapter);

		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				if(mStrPara != null) {
				    // With PARA "TYP,3|2" and a tap on row 4, the reply is "TYP,3|4".
				    intent.putExtra("PARA", strArrayPara[0] + "|" + position);
				} else {
				    intent.putExtra("POSITION", m_position);
				    intent.putExtra("SEL_ITEM_POS", position);
                    intent.putExtra("EDIT_TYPE", 3);
                    intent.putExtra("CONTENT", m_listStructXmlParam.get(position).getTitle());
				}
				
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult here, so the caller receives the default cancelled result.
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
