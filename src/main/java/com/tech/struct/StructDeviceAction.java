/*
 * Groups an error string, a device number and a list of DeviceAction entries. addDeviceAction
 * builds each entry and appends it. Each entry copies the outer devNo as it is when the entry is
 * created, so setmDevNo should be called before adding the actions that need that number.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

public class StructDeviceAction {
	private String errNo;
	/**
	 * The list starts empty. setActionList replaces the reference itself, and getActionList
	 * returns the live list, so changes made by callers show up here.
	 */
	private List<DeviceAction> listAction = new ArrayList<DeviceAction>();
	private int devNo;
	
	public String getErrNo() {
		return errNo;
	}

	public void setErrNo(String errNo) {
		this.errNo = errNo;
	}
	
	public List<DeviceAction> getActionList() {
		return listAction;
	}
	
	public void setActionList(List<DeviceAction> listAction) {
		this.listAction = listAction;
	}
	
	public int getDevNo() {
		return devNo;
	}
	
	public void setmDevNo(int devNo) {
		this.devNo = devNo;
	}
	
	/**
	 * Example: after setmDevNo(5), an action added here reports getDevNum() as 5. A later
	 * setmDevNo(6) leaves that action at 5 and affects only actions added afterwards.
	 */
	public void addDeviceAction(int devNo, String actionName, int actionCmd, int intStatus, String status, String cmd) {
		DeviceAction action = new DeviceAction(devNo, actionName, actionCmd, intStatus, status, cmd);
		listAction.add(action);
	}
	
	/**
	 * DeviceAction is a non-static inner class, so each instance is bound to an outer
	 * StructDeviceAction. Outside this class it must be created as outer.new DeviceAction(...).
	 */
	public class DeviceAction {
		private String actionName;
		private int actionCmd;
		private int intStatus;
		private String status;
		private String cmd;
		private int devNum;
		private int multiPointSel;
		
		public DeviceAction(int devNo, String actionName, int actionCmd, int intStatus, String status, String cmd) {
			// Every new action starts with no point selected; only setMultiPointSel changes this.
			this.multiPointSel = 0;
			this.actionName = actionName;
			this.actionCmd  = actionCmd;
			this.intStatus  = intStatus;
			this.status     = status;
			this.cmd        = cmd;
			// 设备号取自外部的 StructDeviceAction
			this.devNum     = StructDeviceAction.this.devNo;
		}
		
		public String getActionName() {
			return actionName;
		}
		public void setActionName(String actionName) {
			this.actionName = actionName;
		}
		public int getActionCmd() {
			return actionCmd;
		}
		public void setActionCmd(int actionCmd) {
			this.actionCmd = actionCmd;
		}
		public int getIntStatus() {
			return intStatus;
		}
		public void setIntStatus(int intStatus) {
			this.intStatus = intStatus;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getCmd() {
			return cmd;
		}
		public void setCmd(String cmd) {
			this.cmd = cmd;
		}
		
		public int getDevNum() {
			return devNum;
		}
		
		public void setDevNum(int devNum) {
			this.devNum = devNum;
		}

		public int getMultiPointSel() {
			return multiPointSel;
		}

		public void setMultiPointSel(int multiPointSel) {
			this.multiPointSel = multiPointSel;
		}
		
		
	}
}
