/*
 * Holds a file's name and path, kept apart, plus two independent flags. Both flags start false and
 * change only through their setters.
 */
package com.tech.struct;

/**
 * Local recording/snapshot file entry with its selected and locked marks.
 */
public class StructFile {
	private String m_strFileName;
	private String m_strFilePath;
	/**
	 * Selection mark, separate from the locked mark.
	 */
	private boolean m_bSeleted;
	private boolean m_bLocked;

	public String getFileName() {
		return m_strFileName;
	}

	public void setFileName(String fileName) {
		m_strFileName = fileName;
	}

	public String getFilePath() {
		return m_strFilePath;
	}

	public void setFilePath(String filePath) {
		m_strFilePath = filePath;
	}

	public boolean isSeleted() {
		return m_bSeleted;
	}

	public void setSeleted(boolean seleted) {
		m_bSeleted = seleted;
	}

	public boolean isLocked() {
		return m_bLocked;
	}

	public void setIsLocked(boolean locked) {
		m_bLocked = locked;
	}
}
