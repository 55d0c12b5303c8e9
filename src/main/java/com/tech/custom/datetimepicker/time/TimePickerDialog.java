package com.tech.custom.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.widget.TimePicker;

/**
 * Time picker dialog fragment around android.widget.TimePicker, held in a RadialPickerLayout. OK
 * reports the time through OnTimeSetListener; the chosen time is kept for the next showing. The
 * head title, when set, is the dialog title.
 */
public class TimePickerDialog extends DialogFragment
{
	private OnTimeSetListener m_listener;
	private int m_s32Hour;
	private int m_s32Minute;
	private boolean m_bIs24Hour;
	private boolean m_bVibrate;
	private boolean m_bCloseOnSingleTapMinute;
	private String m_strHeadTitle;

	public interface OnTimeSetListener
	{
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode, boolean vibrate)
	{
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.m_listener = listener;
		dialog.m_s32Hour = hourOfDay;
		dialog.m_s32Minute = minute;
		dialog.m_bIs24Hour = is24HourMode;
		dialog.m_bVibrate = vibrate;
		return dialog;
	}

	public void setVibrate(boolean vibrate)
	{
		m_bVibrate = vibrate;
	}

	public void setCloseOnSingleTapMinute(boolean close)
	{
		m_bCloseOnSingleTapMinute = close;
	}

	public void setHeadTitle(boolean bShow, String title)
	{
		m_strHeadTitle = bShow ? title : null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final RadialPickerLayout layout = new RadialPickerLayout(getActivity());
		final TimePicker picker = new TimePicker(getActivity());
		picker.setIs24HourView(m_bIs24Hour);
		picker.setCurrentHour(m_s32Hour);
		picker.setCurrentMinute(m_s32Minute);
		picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
			{
				if (m_bVibrate)
				{
					view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
				if (m_bCloseOnSingleTapMinute && minute != m_s32Minute)
				{
					deliver(layout, picker);
				}
			}
		});
		layout.addView(picker);
		return new AlertDialog.Builder(getActivity()).setTitle(m_strHeadTitle).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						deliver(layout, picker);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	// The fragment is removed first (at once, not with the next transactions), so the listener may show this picker
	// again right away, as SettingTimeDefenseActivity does for the second time of a pair.
	private void deliver(RadialPickerLayout layout, TimePicker picker)
	{
		m_s32Hour = picker.getCurrentHour();
		m_s32Minute = picker.getCurrentMinute();
		dismiss();
		getFragmentManager().executePendingTransactions();
		if (m_listener != null)
		{
			m_listener.onTimeSet(layout, m_s32Hour, m_s32Minute);
		}
	}
}
