/*
 * Shows a single-choice list of the strings passed in the STRING_LIST extra and returns the tapped
 * row to the caller. onCreate turns each string into a StructEditItem for MaSimpleEditAdapter and
 * marks the SEL_ITEM_POS row as selected. A tap finishes with RESULT_OK and a PARA extra, and back
 * finishes with RESULT_CANCELED.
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

import java.util.ArrayList;
import java.util.List;

public class SettingSimpleListActivity extends MaBaseActivity {

    private String []m_selectors;
    List<StructEditItem> m_listStructXmlParam;
    MaSimpleEditAdapter m_simpleTextAdapter;
    private String m_tile;
    private int m_selectedPos;
    private ListView m_lvSimpleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_module_list_para);
        TextView tv_title = (TextView)findViewById(R.id.tv_title_public);
        m_lvSimpleList = (ListView)findViewById(R.id.lv_setting_system);
        Intent intent = getIntent();
        m_tile = intent.getStringExtra("TITLE");
        tv_title.setText(m_tile);

        // Without the extra, the first row is treated as selected.
        m_selectedPos = intent.getIntExtra("SEL_ITEM_POS",0);

        dismissView(R.id.btn_menu);

        m_listStructXmlParam = new ArrayList<>();
        m_selectors = intent.getStringArrayExtra("STRING_LIST");
        // With no STRING_LIST extra the list stays empty and nothing is marked.
        if (m_selectors != null) {
            for (int index = 0; index < m_selectors.length; index++) {
                StructEditItem edt = new StructEditItem(m_selectors[index], "", 8);
                m_listStructXmlParam.add(edt);
            }
            // A selection index at or past the end of the list marks no row.
            if (m_selectedPos < m_selectors.length) {
                m_listStructXmlParam.get(m_selectedPos).setSelected(true);
            }
        }

        m_simpleTextAdapter = new MaSimpleEditAdapter(SettingSimpleListActivity.this, m_listStructXmlParam);
        m_lvSimpleList.setAdapter(m_simpleTextAdapter);

        m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The result names the tapped row after the bar, so tapping the third row returns
                // "TYP,0|2".
                intent.putExtra("PARA", "TYP,0|"+position);
                setResult(RESULT_OK, intent);
                SettingSimpleListActivity.this.finish();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                SettingSimpleListActivity.this.finish();
            }
        });
    }

}
