/*
 * newInstance keeps the listener and the start date in fields; setters must be called before
 * onCreateDialog to take effect. onCreateDialog bounds a DatePicker by the year range and wraps it
 * in an AlertDialog. The OK button and, when enabled, a change of day both go through deliver,
 * which stores the date, dismisses, and then calls the listener. Cancel only closes.
 */
package com.tech.custom.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.HapticFeedbackConstants;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog fragment around android.widget.DatePicker. OK reports the date through
 * OnDateSetListener (month 0-based, as Calendar); the chosen date is kept for the next showing.
 */
public class DatePickerDialog extends DialogFragment
{
	private OnDateSetListener m_listener;
	private int m_s32Year;
	private int m_s32Month;
	private int m_s32Day;
	private boolean m_bVibrate;
	private boolean m_bCloseOnSingleTapDay;
	/**
	 * Inclusive range, from 1 January of the first year to 31 December of the last.
	 */
	private int m_s32MinYear = 1900;
	private int m_s32MaxYear = 2100;

	public interface OnDateSetListener
	{
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day, boolean vibrate)
	{
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.m_listener = listener;
		dialog.m_s32Year = year;
		dialog.m_s32Month = month;
		dialog.m_s32Day = day;
		dialog.m_bVibrate = vibrate;
		return dialog;
	}

	public void setVibrate(boolean vibrate)
	{
		m_bVibrate = vibrate;
	}

	public void setYearRange(int minYear, int maxYear)
	{
		m_s32MinYear = minYear;
		m_s32MaxYear = maxYear;
	}

	public void setCloseOnSingleTapDay(boolean close)
	{
		m_bCloseOnSingleTapDay = close;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final DatePicker picker = new DatePicker(getActivity());
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so both limits fall at midnight.
		c.clear();
		c.set(m_s32MinYear, Calendar.JANUARY, 1);
		picker.setMinDate(c.getTimeInMillis());
		c.set(m_s32MaxYear, Calendar.DECEMBER, 31);
		picker.setMaxDate(c.getTimeInMillis());
		picker.init(m_s32Year, m_s32Month, m_s32Day, new DatePicker.OnDateChangedListener()
		{
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				if (m_bVibrate)
				{
					view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
				// Compares with the day stored at creation or last delivery, so 5 March to 5 April
				// does not close, but 5 March to 6 March does.
				if (m_bCloseOnSingleTapDay && dayOfMonth != m_s32Day)
				{
					deliver(view);
				}
			}
		});
		return new AlertDialog.Builder(getActivity()).setView(picker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						deliver(picker);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	// The fragment is dismissed first, so the listener may show a picker again right away.
	private void deliver(DatePicker picker)
	{
		m_s32Year = picker.getYear();
		m_s32Month = picker.getMonth();
		m_s32Day = picker.getDayOfMonth();
		// Fetched while the fragment is still attached, before dismiss().
		FragmentManager manager = getFragmentManager();
		dismiss();
		manager.executePendingTransactions();
		if (m_listener != null)
		{
			m_listener.onDateSet(this, m_s32Year, m_s32Month, m_s32Day);
		}
	}
}
