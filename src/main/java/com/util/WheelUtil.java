package com.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.belmemex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date (year, month, day) or time (hour, minute[, second]) wheels in an inflated dialog layout.
 * The wheels are the layout's own NumberPickers, in layout order, when it holds enough of them;
 * otherwise a row of new NumberPickers is put in before the row holding btn_ok.
 */
public class WheelUtil {
	private static final int MIN_YEAR = 1970;
	private static final int MAX_YEAR = 2100;
	private View m_view;
	private List<NumberPicker> m_listPicker = new ArrayList<NumberPicker>();
	/** Hour, minute and second for the next init, set before it. */
	private int[] m_s32Time = new int[3];

	public WheelUtil(View view) {
		m_view = view;
	}

	/** Today's date. */
	public void initDateTimePicker() {
		Calendar c = Calendar.getInstance();
		initDateTimePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/** s32Month is zero-based as in Calendar; getMonth() gives 1..12. */
	public void initDateTimePicker(int s32Year, int s32Month, int s32Day) {
		initPickers(3);
		setRange(0, MIN_YEAR, MAX_YEAR, s32Year);
		setRange(1, 1, 12, s32Month + 1);
		setRange(2, 1, 31, s32Day);
		updateDays();
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		m_listPicker.get(0).setOnValueChangedListener(listener);
		m_listPicker.get(1).setOnValueChangedListener(listener);
	}

	public void initHourMinute() {
		initTime(2);
	}

	public void initHourMinuteSecond() {
		initTime(3);
	}

	public void setCurrentHour(int s32Hour) {
		m_s32Time[0] = s32Hour;
	}

	public void setCurrentMinute(int s32Minute) {
		m_s32Time[1] = s32Minute;
	}

	public void setCurrentSecond(int s32Second) {
		m_s32Time[2] = s32Second;
	}

	/** Mode 1 lets the wheels wrap around (59 is followed by 0); any other mode stops at the ends. */
	public void setMode(int s32Mode) {
		for (NumberPicker picker : m_listPicker) {
			picker.setWrapSelectorWheel(s32Mode == 1);
		}
	}

	/** A NumberPicker always shows three rows: the value with one neighbour above and below. */
	public void setVisibleItems(int s32Count) {
	}

	/** Unit labels after the time values, e.g. "08 h". */
	public void setTimeLabel(String strHour, String strMinute, String strSecond) {
		String[] labels = { strHour, strMinute, strSecond };
		for (int i = 0; i < m_listPicker.size() && i < labels.length; i++) {
			setLabel(m_listPicker.get(i), labels[i]);
		}
	}

	public int getYear() {
		return m_listPicker.get(0).getValue();
	}

	public int getMonth() {
		return m_listPicker.get(1).getValue();
	}

	public int getDay() {
		return m_listPicker.get(2).getValue();
	}

	public int gethours() {
		return m_listPicker.get(0).getValue();
	}

	public int getmins() {
		return m_listPicker.get(1).getValue();
	}

	public int getSeconds() {
		return m_listPicker.get(2).getValue();
	}

	private void initTime(int s32Count) {
		initPickers(s32Count);
		for (int i = 0; i < s32Count; i++) {
			setRange(i, 0, i == 0 ? 23 : 59, m_s32Time[i]);
			setLabel(m_listPicker.get(i), "");
		}
	}

	private void setRange(int s32Index, int s32Min, int s32Max, int s32Value) {
		NumberPicker picker = m_listPicker.get(s32Index);
		picker.setDisplayedValues(null);
		picker.setMinValue(s32Min);
		picker.setMaxValue(s32Max);
		picker.setValue(s32Value);
	}

	/** Two-digit values with a label, for the whole range of a time wheel. */
	private void setLabel(NumberPicker picker, String strLabel) {
		String[] values = new String[picker.getMaxValue() - picker.getMinValue() + 1];
		for (int i = 0; i < values.length; i++) {
			values[i] = String.format("%02d", picker.getMinValue() + i) + (strLabel.length() > 0 ? " " + strLabel : "");
		}
		picker.setDisplayedValues(values);
	}

	/** The day wheel ends at the last day of the chosen month; a later day moves back to it. */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(getYear(), getMonth() - 1, 1);
		m_listPicker.get(2).setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	private void initPickers(int s32Count) {
		m_listPicker.clear();
		findPickers(m_view);
		if (m_listPicker.size() >= s32Count) {
			return;
		}
		m_listPicker.clear();
		ViewGroup root = (ViewGroup) m_view;
		LinearLayout layoutRow = new LinearLayout(m_view.getContext());
		layoutRow.setGravity(Gravity.CENTER);
		for (int i = 0; i < s32Count; i++) {
			NumberPicker picker = new NumberPicker(m_view.getContext());
			// Values are picked by scrolling only; no soft keyboard opens on a tap.
			picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			layoutRow.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			m_listPicker.add(picker);
		}
		View child = root.findViewById(R.id.btn_ok);
		while (child != null && child.getParent() != root) {
			child = (View) child.getParent();
		}
		int s32Index = child != null ? root.indexOfChild(child) : root.getChildCount();
		root.addView(layoutRow, s32Index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void findPickers(View view) {
		if (view instanceof NumberPicker) {
			m_listPicker.add((NumberPicker) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				findPickers(group.getChildAt(i));
			}
		}
	}
}
