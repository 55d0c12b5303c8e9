package com.util;

import android.os.Environment;
import android.os.StatFs;

/** Free storage sizes in bytes. */
public class MaSystemUtil {
	/** Free bytes on the external storage, or -1 when it is not mounted. */
	public static long getAvailableExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return -1;
		}
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	public static long getAvailableInternalMemorySize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}
}
