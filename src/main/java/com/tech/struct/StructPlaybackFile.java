package com.tech.struct;

/**
 * Remote playback file: name, size and start/end time strings as the device reports them.
 */
public class StructPlaybackFile {
	private String m_strFileName;
	private String m_strSize;
	private String m_strTimeS;
	private String m_strTimeE;

	public String getFileName() {
		return m_strFileName;
	}

	public void setFileName(String fileName) {
		m_strFileName = fileName;
	}

	public void setSize(String size) {
		m_strSize = size;
	}

	public void setTimeS(String timeS) {
		m_strTimeS = timeS;
	}

	public void setTimeE(String timeE) {
		m_strTimeE = timeE;
	}
}
