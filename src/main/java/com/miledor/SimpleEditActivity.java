/*
 * Edits one text value passed in by intent. It applies the requested input type and length limit,
 * checks the text on save by INPUT_REG_TYPE, and returns CONTENT with POSITION and EDIT_TYPE 1
 * under RESULT_OK. Failed checks show a toast and keep the screen open. The back button finishes
 * with no result set.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class SimpleEditActivity extends MaBaseActivity {
	private EditText m_edt;
	private String m_content;
	private String m_tile;
	private int m_position;
	private int m_txtInputType;
	private int m_txtInputMaxLen;
	private int m_txtInputMinLen;
	private int m_maxNum;
	private int m_minNum;
	private String m_hint;
	private int mInputRegType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ma_edit_para);
		Intent it = this.getIntent();

		m_tile = it.getStringExtra("TITLE");
		m_position = it.getIntExtra("POSITION", 0);
		m_txtInputType = it.getIntExtra("INPUTTYPE", 0);
		m_content = it.getStringExtra("TXTCONTENT");
		m_hint = it.getStringExtra("HINT");
		m_txtInputMaxLen = it.getIntExtra("INPUT_MAX_LEN", 0);
		m_txtInputMinLen = it.getIntExtra("INPUT_MIN_LEN", 0);
		m_maxNum = it.getIntExtra("NUM_MAX", 0);
		m_minNum = it.getIntExtra("NUM_MIN", 0);
		mInputRegType = it.getIntExtra("INPUT_REG_TYPE", 0);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(m_tile);
		m_edt = (EditText) findViewById(R.id.edt_content);
		// The input type and the max-length filter are applied only when INPUTTYPE is non-zero, so
		// without it the field has no length limit.
		if (m_txtInputType != 0) {
			m_edt.setInputType(m_txtInputType);
			if (m_txtInputMaxLen > 0)
				m_edt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						m_txtInputMaxLen) });
		}
		// The hint is set only when the content is empty and the hint is not; if either is null,
		// no hint is set.
		if (m_content != null && m_hint != null) {
			if (m_content.equals("") && !m_hint.equals("")) {
				m_edt.setHint(m_hint);
			}
		}
		m_edt.setText(m_content);

		findViewById(R.id.btn_save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Focus is moved and the keyboard is hidden before the text is read.
						m_edt.setFocusable(true);
						m_edt.setFocusableInTouchMode(true);
						m_edt.requestFocus();
						m_edt.requestFocusFromTouch();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(arg0.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						m_content = m_edt.getText().toString();
						m_edt.clearFocus();
						// Type 1 requires a dotted IPv4 address, as checked by InetAddressUtils.
						if (mInputRegType == 1) {
							if (!(InetAddressUtils.isIPv4Address(m_content))) {
								Toast.makeText(SimpleEditActivity.this,
										getString(R.string.all_set_format_err), Toast.LENGTH_SHORT)
										.show();
								return;
							}
						} else if (mInputRegType == 2) {
							// Type 2 accepts empty text, or digits whose length falls within the
							// min and max lengths.
							if (m_content.length() == 0
									|| isRegNumLen(m_content)) {

							} else {
								Toast.makeText(SimpleEditActivity.this,
										getString(R.string.all_set_format_err), Toast.LENGTH_SHORT)
										.show();

								return;
							}
						} else if (mInputRegType == 3) {
							// Type 3 sets the minimum equal to the maximum, so exactly that many
							// digits are needed: with a maximum of 6, only six-digit strings pass.
							m_txtInputMinLen = m_txtInputMaxLen;
							if (!isRegNumLen(m_content)) {
								Toast.makeText(SimpleEditActivity.this,
										getString(R.string.all_set_format_err), Toast.LENGTH_SHORT)
										.show();
								return;
							}
						} else if (mInputRegType == 4) {
							// Type 4 checks the numeric range with StringUtil; the error message
							// shows the range, for example "0~100".
							if (!StringUtil.isRegNumVal(m_content, m_minNum,
									m_maxNum)) {
								Toast.makeText(
										SimpleEditActivity.this,
										getString(R.string.all_number_range_err) + " "
												+ m_minNum + "~" + m_maxNum,
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
						Intent it = new Intent();
						it.putExtra("POSITION", m_position);
						it.putExtra("CONTENT", m_content);
						it.putExtra("EDIT_TYPE", 1);
						setResult(RESULT_OK, it);
						finish();
					}
				});

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Returns true for text made only of digits whose length lies between the min and max lengths.
	 * The pattern also matches empty text, and with the default maximum of 0, only empty text
	 * passes. With min 4 and max 6, "1234" passes, while "12a4" and "123" fail.
	 */
	public boolean isRegNumLen(String regNum) {
		Pattern pt = Pattern.compile("[0-9]*");
		Matcher mt = pt.matcher(regNum);
		if (mt.matches()) {
			if (regNum.length() >= m_txtInputMinLen
					&& regNum.length() <= m_txtInputMaxLen) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
