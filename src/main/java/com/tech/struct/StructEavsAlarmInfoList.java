/*
 * Reads a status int and a count int, then decodes count StructEavsAlarmInfo records in sequence
 * and adds them to a list that getListEavsAlarmInfo returns.
 */
package com.tech.struct;

import android.util.Log;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StructEavsAlarmInfoList {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	int status;
	int count;
	
	/**
	 * readObject appends to this list and never clears it, so reading twice into the same object
	 * keeps the records from both reads.
	 */
	private List<StructEavsAlarmInfo> listEavsAlarmInfo = new ArrayList<StructEavsAlarmInfo>();
	
	public List<StructEavsAlarmInfo> getListEavsAlarmInfo() {
		return listEavsAlarmInfo;
	}
	
	/**
	 * @Title: readObject 
	 * @param : @param dataIn
	 * @param : @throws IOException
	 * @return void
	 */
	public void readObject(DataInput dataIn) throws IOException {
		status = dataIn.readInt();
		count = dataIn.readInt();
		Log.d(TAG, "Recv :" + toString());

		// A count of 0 or less reads no records. The count is not checked against the data
		// available, so a count that is too large keeps reading until the DataInput throws.
		for (int i = 0; i < count; ++i) {
			StructEavsAlarmInfo item = new StructEavsAlarmInfo();
			item.readObject(dataIn);
			listEavsAlarmInfo.add(item);
		}
	}

	/**
	 * @Title: toString 
	 * @param : @return
	 * @return String
	 */
	@Override
	public String toString() {
		// Shows only status and count, not the records.
		return "{" + ", status = " + status + ", count =" + count + '}';
	}
	
}
