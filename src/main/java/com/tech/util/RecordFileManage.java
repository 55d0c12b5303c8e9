/*
 * Manages the local .264 recording files in the app's video folder. It lists them newest first,
 * marks some as locked through a database table of file paths, and frees room by deleting the
 * oldest unlocked files. A path counts as locked when it has a row in the record-file table.
 * getStFileLockMark and getLockedFilePathSet also remove table rows whose files are no longer on
 * disk. checkRecordMemory drives cleanup: it caps the file count at MAX_RECORD_FILE_NUM and, when
 * free space is at or below MEM_SIZE, deletes old unlocked files until space rises above it. Each
 * database helper opens its own MaDataBase and creates the table if it is missing.
 */
package com.tech.util;

import android.database.Cursor;

import com.database.MaDataBase;
import com.belmemex.MaApplication;
import com.tech.struct.StructFile;
import com.util.MaSystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class RecordFileManage {
	/**
	 * 本地视频文件夹下，视频文件个数上限
	 */
	public static int MAX_RECORD_FILE_NUM = 2;

	/**
	 * 10 M
	 */
	public static final long MEM_SIZE = 10 * 1024 * 1024;
	private static RecordFileManage m_singleton;

	/**
	 * Double-checked lazy creation. The instance is only used to build FileComparator, which is an
	 * inner class and needs an enclosing object.
	 */
	public static RecordFileManage getSingleton() {
		if (null == m_singleton) {
			synchronized (RecordFileManage.class) {
				if (null == m_singleton) {
					m_singleton = new RecordFileManage();
				}
			}
		}

		return m_singleton;
	}

	/**
	 * 返回本地视频目录下，视频文件列表
	 */
	public static ArrayList<String> getRecordFilePathArray() {
		String path = MaApplication.getLocalVideoPath();
		File file = new File(path);
		// listFiles returns null when the folder is missing or unreadable, and the method then
		// returns null rather than an empty list.
		File[] subFile = file.listFiles();
		if (subFile != null) {
			ArrayList<File> fileArray = new ArrayList<File>();
			for (int i = 0; i < subFile.length; i++) {
				fileArray.add(subFile[i]);
			}
			// Sorted newest first, so the oldest files sit at the end, where both reduce methods
			// start.
			Collections.sort(fileArray, getSingleton().new FileComparator());
			ArrayList<String> filelist = new ArrayList<String>();
			for (int i = 0; i < fileArray.size(); i++) {
				File temp = fileArray.get(i);
				// Only names ending in .264 are kept; other entries are sorted and then dropped.
				if (temp.getName().toString() != null
						&& temp.getName().toString().endsWith(".264")) {
					filelist.add(temp.getPath().toString());
				}
			}
			return filelist;
		}
		return null;
	}

	/**
	 * 返回本地视频目录下，视频文件列表
	 */
	public static ArrayList<String> getRecordFileNameArray() {
		String path = MaApplication.getLocalVideoPath();
		File file = new File(path);
		File[] subFile = file.listFiles();
		if (subFile != null) {
			ArrayList<File> fileArray = new ArrayList<File>();
			for (int i = 0; i < subFile.length; i++) {
				fileArray.add(subFile[i]);
			}
			// This uses the same sort and filter as getRecordFilePathArray, so index i names the
			// same file in both lists as long as the folder does not change between the two scans.
			Collections.sort(fileArray, getSingleton().new FileComparator());

			ArrayList<String> filelist = new ArrayList<String>();
			for (int i = 0; i < fileArray.size(); i++) {
				File temp = fileArray.get(i);
				if (temp.getName().toString() != null
						&& temp.getName().toString().endsWith(".264")) {
					filelist.add(temp.getName().toString());
				}
			}
			return filelist;
		}
		return null;
	}

	/**
	 * 返回本地视频目录下，视频文件列表
	 */
	public static Set<String> getRecordFilePathSet() {
		String path = MaApplication.getLocalVideoPath();
		File file = new File(path);
		File[] subFile = file.listFiles();
		if (subFile != null) {
			// An unordered set, used only for membership tests against paths stored in the
			// database.
			Set<String> filelist = new HashSet<String>();
			for (int i = 0; i < subFile.length; i++) {
				File temp = subFile[i];
				if (temp.getName().toString() != null
						&& temp.getName().toString().endsWith(".264")) {
					filelist.add(temp.getPath().toString());
				}
			}
			return filelist;
		}
		return null;
	}

	/**
	 * 返回本地视频目录下的文件列表
	 */
	public static ArrayList<StructFile> getStFile() {
		ArrayList<StructFile> stFiles = new ArrayList<StructFile>();
		ArrayList<String> filelist = getRecordFilePathArray();
		ArrayList<String> fileNamelist = getRecordFileNameArray();
		// The two lists come from separate folder scans. If either is null or their sizes differ,
		// an empty list is returned instead of pairing entries that do not match.
		if (fileNamelist == null || filelist == null
				|| filelist.size() != fileNamelist.size()) {
			return stFiles;
		}
		for (int i = 0; i < filelist.size(); i++) {
			StructFile stFile = new StructFile();
			stFile.setFileName(fileNamelist.get(i));
			stFile.setFilePath(filelist.get(i));
			stFile.setSeleted(false);
			stFile.setIsLocked(false);
			stFiles.add(stFile);
		}
		return stFiles;
	}
	/**
	 * 返回本地视频目录下的文件列表以及标记出其中已经上锁的文件
	 */
	public static ArrayList<StructFile> getStFileLockMark() {
		MaDataBase database = new MaDataBase(MaApplication.getContext());
		database.selectRecordFileTable(MaDataBase.TABLE_RECORD_FILE);
		if (!database.isTableExist(MaDataBase.TABLE_RECORD_FILE)) {
			database.createTable();
		}
		
		Set<String> localFiles = getRecordFilePathSet();
		Set<String> lockFiles = new HashSet<String>();
		Set<String> deleteFiles = new HashSet<String>();
		Cursor cursor = database.fetchRecordFiles();
		if (cursor != null && cursor.getCount() >= 0) {
			while (cursor.moveToNext()) {
				String filePath = cursor.getString(cursor
						.getColumnIndex(MaDataBase.KEY_FILE_PATH));
				// A stored path whose file still exists counts as locked. A stored path with no
				// file is queued for removal, and so is every row when the folder listing returned
				// null.
				if (localFiles != null && localFiles.contains(filePath)) {
					lockFiles.add(filePath);
				} else {
					deleteFiles.add(filePath);
				}
			}
			cursor.close();
			deleteFilePathSet(deleteFiles);
		}
		
		ArrayList<StructFile> stFiles = getStFile();
		// When nothing is locked, every entry keeps the false set by getStFile.
		if (lockFiles.size() > 0) {
			for (int i = 0; i < stFiles.size(); i++) {
				StructFile stFile = stFiles.get(i);
				if (lockFiles.contains(stFile.getFilePath())) {
					stFile.setIsLocked(true);
				} else {
					stFile.setIsLocked(false);
				}
			}
		}
		return stFiles;
	}

	/**
	 * 获得本地视频目录里文件为锁定文件的地址
	 * @return 本地视频目录里已锁定的文件地址
	 */
	public static Set<String> getLockedFilePathSet() {
		MaDataBase database = new MaDataBase(MaApplication.getContext());
		database.selectRecordFileTable(MaDataBase.TABLE_RECORD_FILE);
		if (!database.isTableExist(MaDataBase.TABLE_RECORD_FILE)) {
			database.createTable();
		}
		Set<String> localFiles = getRecordFilePathSet();
		Set<String> storageFiles = new HashSet<String>();
		Set<String> deleteFiles = new HashSet<String>();
		Cursor cursor = database.fetchRecordFiles();
		if (cursor != null && cursor.getCount() >= 0) {
			while (cursor.moveToNext()) {
				String filePath = cursor.getString(cursor
						.getColumnIndex(MaDataBase.KEY_FILE_PATH));
				// Same pruning as getStFileLockMark: only rows whose files still exist are
				// returned, and the others are deleted from the table.
				if (localFiles != null && localFiles.contains(filePath)) {
					storageFiles.add(filePath);
				} else {
					deleteFiles.add(filePath);
				}
			}
			cursor.close();
			deleteFilePathSet(deleteFiles);
		}
		return storageFiles;
	}

	/**
	 * 删除数据库中filePathSet集合中的所有数据
	 * @param filePathSet
	 */
	public static void deleteFilePathSet(Set<String> filePathSet) {
		// A null or empty set returns before any database is opened.
		if (filePathSet == null || filePathSet.size() <= 0) {
			return;
		}
		MaDataBase database = new MaDataBase(MaApplication.getContext());
		database.selectRecordFileTable(MaDataBase.TABLE_RECORD_FILE);
		if (!database.isTableExist(MaDataBase.TABLE_RECORD_FILE)) {
			database.createTable();
		}
		// The deletes run between largeDataWriteBegin and largeDataWriteEnd. An exception stops
		// the loop early and is ignored, and largeDataWriteEnd still runs.
		database.largeDataWriteBegin();
		try {
			for (String filePath : filePathSet) {
				database.deleteRecordFile(filePath);
			}
		} catch (Exception e) {

		}
		database.largeDataWriteEnd();
	}

	public void getRcordFileFromDbWithDelete() {
	}

	/**
	 * 在数据库中为列表里的文件加锁或解锁
	 * @param filelist 要处理的文件地址
	 * @param flag true 加锁，false 解锁
	 */
	public static void markLockFile(ArrayList<String> filelist, boolean flag) {
		
		MaDataBase database = new MaDataBase(MaApplication.getContext());
		database.selectRecordFileTable(MaDataBase.TABLE_RECORD_FILE);
		if (!database.isTableExist(MaDataBase.TABLE_RECORD_FILE)) {
			database.createTable();
		}
		database.largeDataWriteBegin();
		try {
			// Locking inserts the path with value 1, and unlocking deletes its row, which matches
			// the rule that any row marks a file as locked.
			for (int i = 0; i < filelist.size(); i++) {
				if (flag) {
					database.insertRecordFileData(filelist.get(i), 1);
				} else {
					database.deleteRecordFile(filelist.get(i));
				}
			}
		} catch (Exception e) {
			
		}
		database.largeDataWriteEnd();
	}

	/**
	 * 检测存储空间。
	 * 如果可用空间大于10M，则继续录制；否则，删除时间最早的录像文件，并继续录制
	 */
	public static boolean checkRecordMemory() {
		// A value of -1 means no external storage, so internal free space is used, and
		// reduceFileMemory is later told to measure internal storage.
		long memsize = MaSystemUtil.getAvailableExternalMemorySize();

		boolean externSDCardIsAvaliable = true;
		if (-1 == memsize) {
			externSDCardIsAvaliable = false;
			memsize = MaSystemUtil.getAvailableInternalMemorySize();
		}

		// 空间大于10M，只限制文件数量
		if (memsize > MEM_SIZE) {
			ArrayList<String> filepathlist = RecordFileManage
					.getRecordFilePathArray();
			if (filepathlist == null) {
				filepathlist = new ArrayList<String>();
			}
			if (filepathlist.size() > RecordFileManage.MAX_RECORD_FILE_NUM) {
				RecordFileManage.reduceFileMax(filepathlist);
			}
		} else {
			ArrayList<String> filepathlist = RecordFileManage
					.getRecordFilePathArray();
			if (filepathlist == null) {
				filepathlist = new ArrayList<String>();
			}
			if (filepathlist.size() > RecordFileManage.MAX_RECORD_FILE_NUM) {
				RecordFileManage.reduceFileMax(filepathlist);
			}
			// Tells reduceFileMemory which storage to re-measure after each deletion.
			if (externSDCardIsAvaliable) {
				RecordFileManage.reduceFileMemory(filepathlist, true);
			} else {
				RecordFileManage.reduceFileMemory(filepathlist, false);
			}
		}
		
		// Measured again after cleanup. For example, 12 MB free returns true and recording goes
		// on, while 8 MB free returns false.
		memsize = MaSystemUtil.getAvailableExternalMemorySize();
		if (-1 == memsize) {
			memsize = MaSystemUtil.getAvailableInternalMemorySize();
		}

		return memsize > MEM_SIZE;
	}
	
	/**
	 * 此时是本地文件超出最大文件数量，需要减少
	 */
	public static void reduceFileMax(ArrayList<String> filelist) {
		int deleteNum = 0;
		int currentNum = 0;
		Set<String> lockFilePathSet = getLockedFilePathSet();
		// Example: six files with a cap of 2 give deleteNum 4. The loop walks from the oldest end
		// and deletes the first four unlocked files it meets, so fewer go when too many are
		// locked.
		deleteNum = filelist.size() - MAX_RECORD_FILE_NUM;
		// 删除最老的文件
		for (int i = filelist.size() - 1; i >= 0; i--) {
			if (deleteNum <= currentNum) {
				break;
			}
			if (!lockFilePathSet.contains(filelist.get(i))) {
				File file = new File(filelist.get(i));
				FileUtil.deleteFile(file);
				currentNum++;
			}
		}
	}

	/**
	 * 此时是本地文件内存空间不足，需要减少
	 */
	public static void reduceFileMemory(ArrayList<String> filelist, boolean externSDCardIsAvaliable) {
		long memsize = externSDCardIsAvaliable ? MaSystemUtil.getAvailableExternalMemorySize()
				: MaSystemUtil.getAvailableInternalMemorySize();
		long currentMemsize = memsize;
		Set<String> lockFilePathSet = getLockedFilePathSet();
		
		// 删除最老的文件
		for (int i = filelist.size() - 1; i >= 0;) {
			if (currentMemsize > MEM_SIZE) {
				break;
			}
			if (!lockFilePathSet.contains(filelist.get(i))) {
				File file = new File(filelist.get(i));
				FileUtil.deleteFile(file);
			}
			if (externSDCardIsAvaliable) {
				currentMemsize = MaSystemUtil.getAvailableExternalMemorySize();
			} else {
				currentMemsize = MaSystemUtil.getAvailableInternalMemorySize();
			}
			i--;
		}
	}

	/**
	 * 按修改时间排序
	 */
	public class FileComparator implements Comparator<File> {
		/**
		 * Orders newer files first: a larger lastModified returns -1, so that file sorts ahead.
		 */
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return -1;
			} else if (arg0.lastModified() < arg1.lastModified()) {
				return 1;
			} else {
				return 0;
			}
		}

	}

}
