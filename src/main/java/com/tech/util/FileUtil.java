package com.tech.util;

import java.io.File;

/**
 * File deletion helpers for local recordings and snapshots.
 */
public class FileUtil {
	public static boolean deleteFile(File file) {
		return file.delete();
	}

	// deletes a file, or a folder with everything in it
	public static void deleteFoder(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFoder(f);
			}
		}
		file.delete();
	}
}
