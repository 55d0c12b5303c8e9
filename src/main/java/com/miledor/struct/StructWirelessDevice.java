/*
 * Stores the fields of one wireless device record, with DEV_ZONE, DEV_REMOTE and DEV_SWITCH as
 * values for devType; every member only gets or sets a field.
 */
package com.miledor.struct;

public class StructWirelessDevice
{
	public static final int DEV_ZONE = 0x01;
	public static final int DEV_REMOTE = 0x02;
	public static final int DEV_SWITCH = 0x03;
	
	
	/**
	 * The ID and name fields, devType and the four byte fields have no access modifier, so other
	 * classes in com.miledor.struct can read or write them directly and bypass the setters.
	 */
	String remoteID;
	String zoneID;
	private int s32Position;
	/**
	 * Starts as an empty string, while zoneName, switchName and the ID strings start as null.
	 */
	String remoteName = "";	
	String zoneName;
	String switchName, switchID;
	private int sensorType;
	int devType;
	
	/**
	 * Java bytes are signed, so stored values above 127 read back negative; mask with 0xFF to get
	 * 0 to 255.
	 */
	byte remoteEnable;
	byte zoneEnable;
	byte buzzAndType;
	byte zoneType;

	public String getSwitchName()
	{
		return switchName;
	}

	public void setSwitchName(String switchName)
	{
		this.switchName = switchName;
	}

	public String getSwitchID()
	{
		return switchID;
	}

	public void setSwitchID(String switchID)
	{
		this.switchID = switchID;
	}
	
	
	public int getSensorType()
	{
		return sensorType;
	}

	public void setSensorType(int sensorType)
	{
		this.sensorType = sensorType;
	}

	public int getDevType()
	{
		return devType;
	}

	public void setDevType(int devType)
	{
		this.devType = devType;
	}

	public String getRemoteName()
	{
		return remoteName;
	}

	public void setRemoteName(String remoteName)
	{
		this.remoteName = remoteName;
	}

	public String getZoneName()
	{
		return zoneName;
	}

	public void setZoneName(String zoneName)
	{
		this.zoneName = zoneName;
	}

	public String getRemoteID()
	{
		return remoteID;
	}

	public void setRemoteID(String remoteID)
	{
		this.remoteID = remoteID;
	}

	public String getZoneID()
	{
		return zoneID;
	}

	public void setZoneID(String zoneID)
	{
		this.zoneID = zoneID;
	}

	/**
	 * Reads and writes the s32Position field under the shorter name position.
	 */
	public int getPosition()
	{
		return s32Position;
	}

	public void setPosition(int s32Position)
	{
		this.s32Position = s32Position;
	}

	public byte getRemoteEnable()
	{
		return remoteEnable;
	}

	public void setRemoteEnable(byte remoteEnable)
	{
		this.remoteEnable = remoteEnable;
	}
	
	public byte getZoneEnable()
	{
		return zoneEnable;
	}

	public void setZoneEnable(byte zoneEnable)
	{
		this.zoneEnable = zoneEnable;
	}

	public byte getBuzzAndType()
	{
		return buzzAndType;
	}

	public void setBuzzAndType(byte buzzAndType)
	{
		this.buzzAndType = buzzAndType;
	}

	public byte getZoneType()
	{
		return zoneType;
	}

	public void setZoneType(byte zoneType)
	{
		this.zoneType = zoneType;
	}
}
