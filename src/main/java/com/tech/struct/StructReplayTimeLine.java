/*
 * Holds one date's year, month and day, narrowed to short and byte, and a list of segments given
 * in seconds of the day. addReplayTimeLine appends segments in call order, with no sorting or
 * overlap check.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of recording segments (start/end seconds of the day) drawn by the time-bar views.
 */
public class StructReplayTimeLine {
	private short m_s16Year;
	private byte m_s8Mon;
	private byte m_s8Day;
	/**
	 * Starts empty and is returned directly, so callers see every segment added.
	 */
	private List<StructTime> m_listTime = new ArrayList<StructTime>();

	public static class StructTime {
		private int m_s32STime;
		private int m_s32ETime;

		/**
		 * The constructor is package-private, so code outside the package adds segments through
		 * addReplayTimeLine.
		 */
		StructTime(int sTime, int eTime) {
			m_s32STime = sTime;
			m_s32ETime = eTime;
		}

		public int getsTime() {
			return m_s32STime;
		}

		public int geteTime() {
			return m_s32ETime;
		}
	}

	public void addReplayTimeLine(int sTime, int eTime) {
		m_listTime.add(new StructTime(sTime, eTime));
	}

	public List<StructTime> getListTime() {
		return m_listTime;
	}

	public short getYear() {
		return m_s16Year;
	}

	public void setYear(int year) {
		// Narrowed to 16 bits; a value above 32767 would wrap.
		m_s16Year = (short) year;
	}

	public byte getMon() {
		return m_s8Mon;
	}

	public void setMon(int mon) {
		// Narrowed to a signed byte; values from 1 to 31 fit unchanged.
		m_s8Mon = (byte) mon;
	}

	public byte getDay() {
		return m_s8Day;
	}

	public void setDay(int day) {
		m_s8Day = (byte) day;
	}
}
