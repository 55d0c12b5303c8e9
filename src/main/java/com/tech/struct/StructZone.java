package com.tech.struct;

/**
 * Zone row of AdapterZone: name, wireless id and status ("1" = on).
 */
public class StructZone {
	private String m_strName;
	private String m_strWlId;
	private String m_strZoneStatus;

	public String getName() {
		return m_strName;
	}

	public String getWlId() {
		return m_strWlId;
	}

	public String getZoneStatus() {
		return m_strZoneStatus;
	}
}
