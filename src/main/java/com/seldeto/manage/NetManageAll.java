/*
 * Wraps one native networking handle from NetCore in a lazily created singleton: lifecycle calls
 * open, start, stop and close it, and request methods send XML to a device or a server through it.
 * NetCore reports back through NACallBack. That callback reads a device id and an XML body,
 * updates the tracked device records, the cached status fields and SmartDeviceManage, then posts
 * CMD_XML messages to whichever Handler was stored last. Devices are tracked twice, in an ordered
 * list and in a map keyed by DID, and addDevInfo and delDevInfo keep the two in step. Outside
 * init, isConnected is the only native call not guarded by a nonzero handle, so other calls made
 * before init, or after destroy, are silently dropped.
 */
package com.seldeto.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.database.MsgDefined;
import com.seldeto.api.NetCore;
import com.belmemex.MaApplication;
import com.belmemex.R;
import com.tech.io.ReverseDataInput;
import com.tech.other.UuidFactory;
import com.tech.struct.StructArea;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDocument;
import com.tech.struct.StructListData;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;
import com.tech.xml.XmlDevList;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class NetManageAll {

	/**
	 * Native handle from NAOpenHandle; 0 means no handle is open, and nearly every method checks
	 * it before calling NetCore.
	 */
	long m_s64NetManageBase = 0;

	/**
	 * Receiver for every posted message. Many request methods overwrite it with their own
	 * argument, so replies go to the most recent caller; while it is null, messages are dropped.
	 */
	Handler m_handler;
	Context m_context;

	int m_s32P2pLocalPort = 8800;

	int m_s32PushServerPort = 0;
	int m_s32PushServerType = 0;

	/**
	 * List and map hold the same StructP2pDevInfo objects. The list gives positions for
	 * index-based access, and the map gives DID lookup for callbacks and login processing.
	 */
	List<StructP2pDevInfo> m_listP2pDevInfo;
	HashMap<String, StructP2pDevInfo> m_hmP2pDevInfo;

	/**
	 * Status values shared across all devices, last written by setLoginInfo, setDevStatus, or a
	 * CurrentStatus or SetAlarmStatus event from any device.
	 */
	int m_s32DevStatus;
	int m_s32DevType;
	int m_s32Version;
	int m_s32Ch;
	int m_s32VideoStatus;

	private static NetManageAll m_singleton = null;

	private NetManageAll() {
		m_listP2pDevInfo = new ArrayList<StructP2pDevInfo>();
		m_hmP2pDevInfo = new HashMap<String, StructP2pDevInfo>();
	}

	/**
	 * Creates the instance on first use, checking again under the class lock so two racing first
	 * calls do not build two instances.
	 */
	public static NetManageAll getSingleton() {
		if (m_singleton == null) {
			synchronized (NetManageAll.class) {
				if (m_singleton == null) {
					m_singleton = new NetManageAll();
				}
			}
		}
		return m_singleton;
	}

	public void registerHandler(Handler handler) {
		m_handler = handler;
	}

	public void unRegisterHandler() {
		m_handler = null;
	}

	/**
	 * Posts msg only when a handler is given; a null handler drops it.
	 */
	void sendMessage(Handler handler, Message msg) {
		if (handler != null)
			handler.sendMessage(msg);
	}

	/**
	 * Serializes the net info to bytes and passes them with their length. Nothing is sent without
	 * a handle, and a serialization IOException is only printed.
	 */
	public void setNetInfo(StructNetInfo structNetInfo) {
		if (m_s64NetManageBase == 0)
			return;
		try {
			ByteArrayOutputStream byteArrayOutPutStream = structNetInfo.getByteArrayOutputStream();
			NetCore.NASetNetInfo(m_s64NetManageBase, byteArrayOutPutStream.toByteArray(), byteArrayOutPutStream.size());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens a handle with argument 4 and registers this object as the callback target before
	 * NAInit, so NACallBack receives events for this handle. A second call while a handle exists
	 * only logs.
	 */
	public void init() {
		if (m_s64NetManageBase == 0) {
			m_s64NetManageBase = NetCore.NAOpenHandle(4);
			NetCore.NASetCallBack(m_s64NetManageBase, this);
			NetCore.NAInit(m_s64NetManageBase);
		}else{
			LogUtil.d("m_s64NetManageBase != 0");
		}
	}

	public void setServer(String server){
		if (m_s64NetManageBase != 0) {
			NetCore.NASetServer(m_s64NetManageBase, server);
		}
	}

	/**
	 * Initializes lazily when no handle exists. If NAOpenHandle still yields 0, the run call is
	 * skipped.
	 */
	public void startRun() {
		if (m_s64NetManageBase != 0) {
			NetCore.NAStartRun(m_s64NetManageBase);
		} else {
			init();
			if (m_s64NetManageBase != 0)
				NetCore.NAStartRun(m_s64NetManageBase);
		}
	}

	/**
	 * Stops only a handle that reports itself running.
	 */
	public void stopRun() {
		if (m_s64NetManageBase != 0 && NetCore.NAIsRunning(m_s64NetManageBase)) {
			NetCore.NAStopRun(m_s64NetManageBase);
		}
	}

	public boolean isRunning() {
		if (m_s64NetManageBase != 0)
			return NetCore.NAIsRunning(m_s64NetManageBase);
		return false;
	}

	/**
	 * NAUnInit is only reached while the handle reports running, so after stopRun this call does
	 * nothing.
	 */
	public void unInit() {
		if (m_s64NetManageBase != 0 && NetCore.NAIsRunning(m_s64NetManageBase)) {
			NetCore.NAUnInit(m_s64NetManageBase);
		}
	}

	/**
	 * Closes the handle and zeroes the field, so a later init opens a new one.
	 */
	public void destroy() {
		if (m_s64NetManageBase != 0) {
			NetCore.NACloseHandle(m_s64NetManageBase);
		}
		m_s64NetManageBase = 0;
	}

	public synchronized long getManageAll() {
		return m_s64NetManageBase;
	}

	public void resetList() {
		m_listP2pDevInfo.clear();
		m_hmP2pDevInfo.clear();
	}

	/**
	 * Zeroes the field without calling NACloseHandle, so later calls behave as before init and
	 * init opens a fresh handle.
	 */
	public void resetManageAll() {
		m_s64NetManageBase = 0;
	}

	public boolean isConnected(String strUserId){
		return NetCore.NAIsConnected(m_s64NetManageBase,strUserId);
	}

	/**
	 * Stores the handler even when no handle exists; returns -1 in that case, otherwise NetCore's
	 * result.
	 */
	public int setDownLoadPath(Handler handler,String strPath,String strTmePath){
		m_handler = handler;
		if (m_s64NetManageBase != 0){
			return NetCore.NASetDownloadPath(m_s64NetManageBase,strPath,strTmePath);
		}
		return -1;
	}

	public void delDev(String strUserId){
		if(m_s64NetManageBase != 0){
			NetCore.NADelDev(m_s64NetManageBase, strUserId);
		}
	}

	/**
	 * The handler is replaced before the null check, so a null device id still redirects replies.
	 * byXml must be non-null whenever a handle exists, since its length is read.
	 */
	public void reqDeviceXml(Handler handler, String strDeviceID, byte[] byXml) {
		m_handler = handler;
		if (strDeviceID == null)
			return;
		if (m_s64NetManageBase != 0)
			NetCore.NAReqDeviceXml(m_s64NetManageBase, strDeviceID, byXml, byXml.length);
	}

	/**
	 * The string array from resourceId gives the key list that setSimplePara uses to build the
	 * parent/label XML from map.
	 */
	public void ReqSimpleSet(Handler handler, String userId, String parentLabel, String strLabel, HashMap<String, String> map, int resourceId) {
		byte[] xml = XmlDevice.setSimplePara(parentLabel, strLabel, map,
				MaApplication.getContext().getResources().getStringArray(resourceId));
		reqDeviceXml(handler, userId, xml);
	}

	public void ReqSimpleSet(Handler handler, String userId, String parentLabel, String strLabel, HashMap<String, String> map, String[] arrayKey) {
		byte[] xml = XmlDevice.setSimplePara(parentLabel, strLabel, map, arrayKey);
		reqDeviceXml(handler, userId, xml);
	}

	/**
	 * Serializes the DOM to bytes and sends it as a device request to strTarget.
	 */
	public void sendDocXmlRequest(Handler handler, String strTarget, Document docXml){
		byte[] xml = XmlDevice.docToBytes(docXml);
		reqDeviceXml(handler, strTarget, xml);
	}

	/**
	 * Search results arrive through NACallBack and go to the handler stored here.
	 */
	public void startSearchInfo(Handler handler) {

		m_handler = handler;
		if (m_s64NetManageBase != 0) {
			NetCore.NAStartSearchInfo(m_s64NetManageBase);
		}

	}

	public void stopSearchInfo() {

		if (m_s64NetManageBase != 0) {
			NetCore.NAStopSearchInfo(m_s64NetManageBase);
		}

	}

	public void startSearchDid(Handler handler, String strDid) {
		m_handler = handler;
		if (m_s64NetManageBase != 0) {
			NetCore.NAStartSearchDid(m_s64NetManageBase, strDid);
		}
	}

	public void stopSearchDid() {
		if (m_s64NetManageBase != 0) {
			NetCore.NAStopSearchDid(m_s64NetManageBase);
		}
	}


	// JNI回调函数
	public void NACallBack(byte[] nJniEvent) {

		// Event layout: the device id fills the first 32 bytes, and any bytes after that are an
		// XML document.
		LogUtil.d("NACallBack data = " + nJniEvent.length);

		ByteArrayInputStream in = new ByteArrayInputStream(nJniEvent);

		try {
			new String(nJniEvent, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The readers wrap `in` itself, so after the id is read, parseInStreamToDoc(in) continues
		// from the first XML byte.
		ReverseDataInput dataInput = new ReverseDataInput(new DataInputStream(in));
		try {
			String deviceId = StreamUtil.readStringGbk(dataInput, 32);
			Message msg = new Message();
			// Events carrying this fixed id take a separate path. A bare 32-byte event becomes
			// CMD_P2P_INIT_FINISHED, but only when the version type is 1; a longer one is parsed
			// and forwarded as XML.
			if (deviceId.equals("0000-000000-00000")) {
				if (nJniEvent.length == 32) {
					if (MaApplication.getVersionType() == 1) {
						msg.what = MsgDefined.CMD_P2P_INIT_FINISHED;
						if (m_handler != null)
							m_handler.sendMessage(msg);
					}
				} else if (nJniEvent.length > 32) {
					Document document = XmlDevice.parseInStreamToDoc(in);
					String[] arrayLabels = XmlDevice.getXmlLabel(document);
					if (arrayLabels == null || document == null) {
						LogUtil.e("Wrong null 0000-000000-00000");
						return;
					}
					// The message label is the deepest non-null of the first three labels. For
					// example, {Root, Client, Login} gives "Login", and {Root, Client, null} gives
					// "Client".
					if (arrayLabels.length >= 3) {
						StructDocument structDocument = new StructDocument();
						structDocument.setDocument(document);
						structDocument.setArrayLabes(arrayLabels);
						if (arrayLabels[2] != null)
							structDocument.setLabel(arrayLabels[2]);
						else if (arrayLabels[1] != null)
							structDocument.setLabel(arrayLabels[1]);
						else if (arrayLabels[0] != null)
							structDocument.setLabel(arrayLabels[0]);
						msg.what = MsgDefined.CMD_XML;
						msg.obj = structDocument;
						if (m_handler != null)
							m_handler.sendMessage(msg);
						else
							LogUtil.d("m_handler = null");
					}

				}
			} else {
				// Device events: the label path decides whether to reply, update state, or forward
				// the document.
				Document docNow = XmlDevice.parseInStreamToDoc(in);
				String[] arrayLabels = XmlDevice.getXmlLabel(docNow);
				if (arrayLabels == null || docNow == null) {
					LogUtil.e("Wrong null document arrayLabels");
					return;
				}

				// A keep-alive from the device is answered with the bare root XML, sent back to
				// the same device id.
				if (arrayLabels[0] != null && arrayLabels[0].equals("Alive")) {
					byte[] byAlive = XmlDevice.root();
					if (m_s64NetManageBase != 0)
						NetCore.NAReqDeviceXml(m_s64NetManageBase, deviceId, byAlive, byAlive.length);
					LogUtil.i("req a alive to server");
				} else if (arrayLabels[0] != null && arrayLabels[0].equals("NmxOnline")) {
					// online notification needs no handling
				} else if (arrayLabels[0] != null && arrayLabels[0].equals("NmxOffline")) {
					// Offline sets the run flag to 1; processDevLogin sets it back to 0 on a
					// successful login.
					updateDevOnlineStatus(deviceId, 1);
				} else if (arrayLabels[0] != null && arrayLabels[0].equals("Root") && arrayLabels[1] == null) {
					LogUtil.i("Recv a alive from server");
				} else if (arrayLabels[1] != null && arrayLabels[1].equals("Alarm") && arrayLabels[2] != null && arrayLabels[2].equals("Info")) {
					// Alarm
					StructDocument structDocument = new StructDocument();
					structDocument.setDocument(docNow);

				} else if (arrayLabels.length >= 3) {
					StructDocument structDocument = new StructDocument();
					structDocument.setDocument(docNow);

					// The label array is attached only when a third label exists; otherwise the
					// message carries just the second or first label.
					if (arrayLabels[2] != null) {
						structDocument.setLabel(arrayLabels[2]);
						structDocument.setArrayLabes(arrayLabels);
						LogUtil.i("strLabel = " + arrayLabels[2]);
						// On Login the device is marked for keep-alive before its login fields are
						// applied to its record.
						if (arrayLabels[2] != null && arrayLabels[2].equals("Login")) {
							if (m_s64NetManageBase != 0)
								NetCore.NAKeepAlive(m_s64NetManageBase, deviceId, true);
							HashMap<String, String> paraData = XmlDevice.parseThird(structDocument.getDocument());
							processDevLogin(paraData, deviceId);
						} else if (arrayLabels[2] != null && arrayLabels[2].equals("CurrentStatus")) {
							HashMap<String, String> subData = XmlDevice.parseThird(structDocument.getDocument());
							String strTempValue;
							// An unparsable DevStatus keeps the previous value. updateDevStatus
							// then posts its own CurrentStatus message, in addition to the CMD_XML
							// message posted at the end.
							if (subData.containsKey("DevStatus")) {
								strTempValue = XmlDevice.getLabelResult(subData.get("DevStatus"));
								try {
									m_s32DevStatus = Integer.parseInt(strTempValue);
								} catch (Exception e) {
								}
							}
							if (subData.containsKey("VideoStatus"))
								m_s32VideoStatus = Integer.parseInt(XmlDevice.getLabelResult(subData.get("VideoStatus")));
							updateDevStatus(deviceId, m_s32DevStatus); // 更新设备的状态
						} else if (arrayLabels[2] != null && arrayLabels[2].equals("SetAlarmStatus")) {
							HashMap<String, String> subData = XmlDevice.parseThird(structDocument.getDocument());
							// Err "00" counts as success; only then is the returned DevStatus
							// stored and announced.
							if (XmlDevice.getLabelResult(subData.get("Err")) != null
									&& XmlDevice.getLabelResult(subData.get("Err")).equals("00")) {
								if (subData.containsKey("DevStatus")) {
									m_s32DevStatus = Integer.parseInt(XmlDevice.getLabelResult(subData.get("DevStatus")));
									updateDevStatus(deviceId, m_s32DevStatus); // 更新设备的状态
								}
							}
						} else if (arrayLabels[2] != null && arrayLabels[2].equals("AreaList")) {
							XmlDevice.parseLnList(structDocument.getDocument(), arrayLabels);//update ln list
							// Each list element is cast to StructArea and the whole area list in
							// SmartDeviceManage is replaced.
							StructListData structAreaList = XmlDevice.parseAreaList(structDocument.getDocument());
							List<StructArea> listArea = new ArrayList<>();
							for (int i = 0; i < structAreaList.getListData().size(); i++) {
								listArea.add((StructArea) structAreaList.getListData().get(i));
							}
							SmartDeviceManage.getSingleton().setAreaList(listArea);
						} else if (structDocument.getLabel().equals("AddArea")) {
							StructArea structArea = XmlDevice.getAddArea(structDocument.getDocument());
							if (structArea != null) {
								SmartDeviceManage.getSingleton().addArea(structArea);
							} else {
								// arg1 = -1 tells the handler that the added area could not be
								// read; otherwise arg1 keeps the Message default of 0.
								msg.arg1 = -1;
							}
						} else if (structDocument.getLabel().equals("DevList")) {
							String strKey = "DevNo";
							//先更新map
							HashMap<String, Object> mapDev = XmlDevice.parseLnSnList(structDocument.getDocument(), structDocument.getArrayLabels(), strKey);
							// The DevNo-keyed map is replaced before the device list, so list
							// consumers can already find each device's map entry.
							SmartDeviceManage.getSingleton().setDevMap(mapDev);

							//更新dev list
							StructListData strcDevList = XmlDevice.parseDeviceList(structDocument.getDocument());
							List<StructDevice> listStrcDev = new ArrayList<>();
							for (int i = 0; i < strcDevList.getListData().size(); i++) {
								listStrcDev.add((StructDevice) strcDevList.getListData().get(i));
							}
							SmartDeviceManage.getSingleton().setDeviceList(listStrcDev);
						} else if (structDocument.getLabel().equals("AddDev")) {
							StructDevice structDevice = XmlDevice.getAddDev(structDocument.getDocument());
							SmartDeviceManage.getSingleton().addDev(structDevice);

						} else if (structDocument.getLabel().equals("UpdateDevStatus")) {
							// Finds the device's inner map by DevNo and stores the event's Ln
							// value under "Sn".
							HashMap<String, String> map = (HashMap) XmlDevice.parseLnList(structDocument.getDocument(), structDocument.getArrayLabels());
							String userId = XmlDevice.getStrResult(map.get("DevNo"));
							HashMap<String, Object> devMap = SmartDeviceManage.getSingleton().getDevMap();
							HashMap<String, Object> innerMap = (HashMap<String, Object>) devMap.get(userId);
							innerMap.put("Sn", map.get("Ln"));
						} else if (structDocument.getLabel().equals("GetDoorBell")) {
							HashMap<String, String> map = XmlDevice.parseThird(structDocument.getDocument());
							// Example: ChStatus 4 (binary 100) shifts twice before bit 0 is set,
							// so channel 2. A value of 0 never matches and leaves -1. Because the
							// shift is arithmetic, a value with only bit 31 set gives 31.
							int s32ChStatus = XmlDevice.getS32Value(map.get("ChStatus"));
							LogUtil.i("s32ChStatus = " + s32ChStatus);
							int s32Ch = -1;
							// index of the lowest set channel bit
							for (int i = 0; i < 32; i++) {
								if ((s32ChStatus & 0x01) == 0x01) {
									s32Ch = i;
									LogUtil.i("s32ChStatus i = " + i);
									break;
								}
								s32ChStatus >>= 1;
							}
							MaApplication.setDoorBellCh(s32Ch);

						}

					} else if (arrayLabels[1] != null)
						structDocument.setLabel(arrayLabels[1]);
					else if (arrayLabels[0] != null)
						structDocument.setLabel(arrayLabels[0]);

					// Every document reaching this point is posted, including those already
					// handled above, so the UI also sees Login, AreaList and similar replies.
					msg.what = MsgDefined.CMD_XML;
					msg.obj = structDocument;
					if (m_handler != null)
						m_handler.sendMessage(msg);
					else
						LogUtil.i("m_handler == null");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			LogUtil.e("NACallBack Exception:" + e.toString());
		}

		LogUtil.d("NACallBack finish");
	}

	/**
	 * Posts a CurrentStatus message with no document attached; the handler is expected to read the
	 * new value through getDevStatus.
	 */
	public void setDevStatus(int devStatus){
		StructDocument structDocument = new StructDocument();
		structDocument.setLabel("CurrentStatus");
		m_s32DevStatus = devStatus;
		Message msg = new Message();
		msg.what = MsgDefined.CMD_XML;
		msg.obj = structDocument;
		if (m_handler != null)
			m_handler.sendMessage(msg);
	}

	/**
	 * Only stores the values; nothing is posted.
	 */
	public void setLoginInfo(int devStatus, int devType, int version, int ch, int videoStatus) {
		m_s32DevStatus = devStatus;
		m_s32DevType = devType;
		m_s32Version = version;
		m_s32Ch = ch;
		m_s32VideoStatus = videoStatus;
	}

	public int getDevType() {
		return m_s32DevType;
	}

	public int getDevStatus() {
		return m_s32DevStatus;
	}

	public int getCh() {
		return m_s32Ch;
	}

	public int getVideoStatus() {
		return m_s32VideoStatus;
	}

	public int getVideoListSize() {
		return m_listP2pDevInfo.size();
	}

	/**
	 * Replaces the list entry only, so getP2pDevInfo(String) keeps returning the object stored by
	 * addDevInfo. Returns -1 when position is past the end.
	 */
	public int updateP2pDevInfo(int position, StructP2pDevInfo structIpcInfo) {
		if (position < m_listP2pDevInfo.size()) {
			m_listP2pDevInfo.set(position, structIpcInfo);
			return 0;
		}
		return -1;
	}

	public StructP2pDevInfo getP2pDevInfo(int position) {
		if (position < m_listP2pDevInfo.size()) {
			return m_listP2pDevInfo.get(position);
		}
		return null;

	}

	/**
	 * Linear scan returning the first position whose DID matches; entries with a null DID are
	 * skipped, and -1 means no match.
	 */
	public int getP2pDevInfoPosition(String strDevid) {
		for (int i = 0; i < m_listP2pDevInfo.size(); i++) {
			StructP2pDevInfo info = m_listP2pDevInfo.get(i);
			if (info.getDid() == null || strDevid == null)
				continue;
			if (strDevid.equals(info.getDid())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Map lookup by DID; returns null for a null or unknown id.
	 */
	public StructP2pDevInfo getP2pDevInfo(String strDevid) {
		if (strDevid == null)
			return null;
		if (m_hmP2pDevInfo.containsKey(strDevid))
			return m_hmP2pDevInfo.get(strDevid);
		return null;
	}

	/**
	 * Tells NetCore to delete each known DID, then empties both the list and the map.
	 */
	public void clearAllDev() {
		if (m_listP2pDevInfo != null) {
			for (int i = 0; i < m_listP2pDevInfo.size(); i++) {
				StructP2pDevInfo structIpcInfo = m_listP2pDevInfo.get(i);
				if (structIpcInfo != null && structIpcInfo.getDid() != null) {
					if (m_s64NetManageBase != 0) {
						NetCore.NADelDev(m_s64NetManageBase, structIpcInfo.getDid());
					}
				}
			}
			m_listP2pDevInfo.clear();
		}
		if (m_hmP2pDevInfo != null)
			m_hmP2pDevInfo.clear();
	}

	/**
	 * Applies a Login reply to the matching device record. Any field missing from the reply
	 * defaults to 0, or null for the name. Nothing changes unless Err is "00" and the device was
	 * registered through addDevInfo.
	 */
	private void processDevLogin(HashMap<String, String> paraData, String strID) {
		int s32DevStatus, s32DevType, s32Version, s32Ch, s32VideoStatus;
		String strDevName;
		int s32DNum;
		int s32WlType = 0;

		if (XmlDevice.getLabelResult(paraData.get("Err")).equals("00") == false)
			return;

		s32DevStatus = 0;
		s32DevType = 0;
		s32Version = 0;
		s32Ch = 0;
		s32VideoStatus = 0;
		strDevName = null;
		s32DNum = 0;

		if (paraData.containsKey("DevStatus")) {
			s32DevStatus = XmlDevice.getS32Value(paraData.get("DevStatus"));
		}
		if (paraData.containsKey("DevType")) {
			s32DevType = XmlDevice.getS32Value(paraData.get("DevType"));
		}
		if (paraData.containsKey("Version")) {
			s32Version = XmlDevice.getS32Value(paraData.get("Version"));
		}
		if (paraData.containsKey("Ch")) {
			s32Ch = XmlDevice.getS32Value(paraData.get("Ch"));
		}

		if (paraData.containsKey("VideoStatus")) {
			s32VideoStatus = XmlDevice.getS32Value(paraData.get("VideoStatus"));
		}

		if (paraData.containsKey("DevName") && paraData.get("DevName") != null) {
			strDevName = XmlDevice.getStrResult(paraData.get("DevName"));
		}

		if (paraData.containsKey("UserNo") && paraData.get("UserNo") != null) {
			s32DNum = XmlDevice.getS32Value(paraData.get("UserNo"));
		}

		if (paraData.containsKey("WlType") && paraData.get("WlType") != null) {
			s32WlType = XmlDevice.getS32Value(paraData.get("WlType"));
		}

		StructP2pDevInfo structP2pDevInfo = getP2pDevInfo(strID);
		if (structP2pDevInfo != null) {
			structP2pDevInfo.setDevStatus(s32DevStatus);
			structP2pDevInfo.setDevType(s32DevType);
			structP2pDevInfo.setVersion(s32Version);
			structP2pDevInfo.setVideoCh(s32Ch);
			structP2pDevInfo.setVideoStatus(s32VideoStatus);
			structP2pDevInfo.setRunFlag(0);
			structP2pDevInfo.setName(strDevName);
			structP2pDevInfo.setDevNum(s32DNum);
			structP2pDevInfo.setWlType(s32WlType);
		}
	}

	/**
	 * Updates the record and posts a CurrentStatus message only when the device is known; unknown
	 * ids are ignored.
	 */
	public void updateDevStatus(String userId, int devStatus) {
		StructP2pDevInfo structIpcInfo = getP2pDevInfo(userId);
		if (structIpcInfo != null) {
			structIpcInfo.setDevStatus(devStatus);
			Message msg = new Message();
			StructDocument structDocument = new StructDocument();
			structDocument.setLabel("CurrentStatus");
			msg.what = MsgDefined.CMD_XML;
			msg.obj = structDocument;
			if (m_handler != null)
				m_handler.sendMessage(msg);
		}
	}

	private void updateDevOnlineStatus(String userId, int onlineStatus) {
		StructP2pDevInfo structIpcInfo = getP2pDevInfo(userId);
		if (structIpcInfo != null) {
			structIpcInfo.setRunFlag(onlineStatus);
		}
	}

	/**
	 * Builds a Reg/Client document listing the DIDs of the in-memory devices. Values use the form
	 * "STR,<byte length>|<text>"; for example, "android" becomes "STR,7|android", and the uuid's
	 * length is its byte count in the platform charset.
	 */
	public Document regDevsToPushServ() {
		HashMap<String, String> paraLabels = new HashMap<String, String>();

		paraLabels.clear();
		paraLabels.put("Type", "STR,7|android");
		paraLabels.put("Pem", "STR,72|1");
		UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
		String uuid = uuidFactory.getDeviceUuid();

		paraLabels.put("Uuid", "STR," + uuid.getBytes().length + "|" + uuid);
		Document document = XmlDevice.createThreeNodeWithPara("Reg", "Client", paraLabels, R.array.RegClientServLabel);

		List<HashMap<String, String>> listValueName = new ArrayList<HashMap<String, String>>();

		if (m_listP2pDevInfo != null) {
			LogUtil.d("listIpcInfo.size() = " + m_listP2pDevInfo.size());
			for (StructP2pDevInfo structIpcInfo : m_listP2pDevInfo) {
				if (structIpcInfo != null) {
					HashMap<String, String> mapTmep = new HashMap<String, String>();
					mapTmep.put("Value", structIpcInfo.getDid());
					listValueName.add(mapTmep);
				}
			}
		}

		XmlDevice.addXmlNodeWithList(document, "Client", listValueName, -1);

		return document;
	}

	/**
	 * Same Reg/Client document as regDevsToPushServ, but the DIDs come from the saved device list
	 * file instead of memory.
	 */
	public Document regDeviceToPushServ() {
		HashMap<String, String> paraLabels = new HashMap<String, String>();

		paraLabels.clear();
		paraLabels.put("Type", "STR,7|android");
		paraLabels.put("Pem", "STR,72|1");
		UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
		String uuid = uuidFactory.getDeviceUuid();

		paraLabels.put("Uuid", "STR," + uuid.getBytes().length + "|" + uuid);
		Document document = XmlDevice.createThreeNodeWithPara("Reg", "Client", paraLabels, R.array.RegClientServLabel);

		List<HashMap<String, String>> listValueName = new ArrayList<HashMap<String, String>>();

		List<StructP2pDevInfo> listIpcInfo = XmlDevList.parseDevList(XmlDevList.readDevListXmlFile());
		if (listIpcInfo != null) {
			for (StructP2pDevInfo structIpcInfo : listIpcInfo) {
				if (structIpcInfo != null) {
					HashMap<String, String> mapTmep = new HashMap<String, String>();
					mapTmep.put("Value", structIpcInfo.getDid());
					listValueName.add(mapTmep);
				}
			}
		}

		XmlDevice.addXmlNodeWithList(document, "Client", listValueName, -1);

		return document;
	}

	/**
	 * Builds a Reg/Push document carrying only the uuid as a parameter, plus the deduplicated DIDs
	 * from the saved device list file.
	 */
	public Document pushDevsToPushServ() {
		HashMap<String, String> paraLabels = new HashMap<String, String>();

		paraLabels.clear();

		UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
		String uuid = uuidFactory.getDeviceUuid();

		paraLabels.put("Uuid", "STR," + uuid.getBytes().length + "|" + uuid);
		Document document = XmlDevice.createThreeNodeWithPara("Reg", "Push", paraLabels, R.array.RegPushServLabel);

		List<HashMap<String, String>> listValueName = new ArrayList<HashMap<String, String>>();

		List<StructP2pDevInfo> listIpcInfo = XmlDevList.parseDevList(XmlDevList.readDevListXmlFile());
		if (listIpcInfo != null) {
			List<StructP2pDevInfo> listIpcFiltered = filterDevice(listIpcInfo);
			for (StructP2pDevInfo structIpcInfo : listIpcFiltered) {
				if (structIpcInfo != null) {
					HashMap<String, String> mapTmep = new HashMap<String, String>();
					mapTmep.put("Value", structIpcInfo.getDid());
					listValueName.add(mapTmep);
				}
			}
		}

		XmlDevice.addXmlNodeWithList(document, "Push", listValueName, -1);

		return document;
	}

	/**
	 * Keeps the first entry for each DID in source order and drops null entries and null DIDs. For
	 * example, [A, B, A] gives [A, B].
	 */
	private List<StructP2pDevInfo> filterDevice(List<StructP2pDevInfo> listSrcDev) {
		List<StructP2pDevInfo> listFilterDev = new ArrayList<StructP2pDevInfo>();
		HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
		if (listSrcDev != null) {
			for (int i = 0; i < listSrcDev.size(); i++) {
				StructP2pDevInfo structIpcInfo = listSrcDev.get(i);
				if (structIpcInfo == null || structIpcInfo.getDid() == null)
					continue;
				if (!hashMap.containsKey(structIpcInfo.getDid())) {
					listFilterDev.add(structIpcInfo);
					hashMap.put(structIpcInfo.getDid(), i);
				}
			}
		}
		return listFilterDev;
	}

	/**
	 * Returns the index of the first entry whose DID equals strDid, or -1 for null arguments or no
	 * match.
	 */
	private int findDevice(List<StructP2pDevInfo> listSrcDev, String strDid) {
		if (listSrcDev == null || strDid == null)
			return -1;
		for (int i = 0; i < listSrcDev.size(); i++) {
			StructP2pDevInfo structIpcInfo = listSrcDev.get(i);
			if (structIpcInfo == null)
				continue;
			if (structIpcInfo.getDid() == null)
				continue;

			if (strDid.equals(structIpcInfo.getDid())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Stores the handler, then sends the XML to the server; byXml must be non-null when a handle
	 * exists.
	 */
	public void reqServerXml(Handler handler, byte[] byXml) {
		m_handler = handler;

		if (m_s64NetManageBase != 0)
			NetCore.NAReqServerXml(m_s64NetManageBase, byXml, byXml.length);
	}

	/**
	 * Registers the DID with NetCore through a StructNetInfo holding only the DID. Returns
	 * NetCore's result, or -1 when there is no handle or serialization fails.
	 */
	public int addDev(String strUserId) {
		LogUtil.d("addDevice strUserId:" + strUserId);
		StructNetInfo structNetInfo = new StructNetInfo();
		structNetInfo.setDid(strUserId);

		try {
			ByteArrayOutputStream byteArrayOutputStream = structNetInfo.getByteArrayOutputStream();
			if (m_s64NetManageBase != 0)
				return NetCore.NAAddDev(m_s64NetManageBase, byteArrayOutputStream.toByteArray(), byteArrayOutputStream.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;

	}

	/**
	 * Ignores a null DID and DIDs already present. A new device goes into the map and the list, is
	 * registered with NetCore, and then gets a login request.
	 */
	public void addDevInfo(StructP2pDevInfo info) {
		if (info.getDid() != null && !m_hmP2pDevInfo.containsKey(info.getDid())) {
			m_hmP2pDevInfo.put(info.getDid(), info);
			m_listP2pDevInfo.add(info);
			addDev(info.getDid());
			reqLogin(info.getDid(), info.getUserId(), info.getPsw());
		}
	}

	/**
	 * Removes the same object from the list and the map, then deletes it from NetCore; unknown or
	 * null DIDs are ignored.
	 */
	public void delDevInfo(String strDid) {
		if (strDid != null && m_hmP2pDevInfo.containsKey(strDid)) {
			StructP2pDevInfo info = getP2pDevInfo(strDid);
			m_listP2pDevInfo.remove(info);
			m_hmP2pDevInfo.remove(strDid);
			delDev(strDid);
		}
	}


	/**
	 * Builds and sends the login on a new thread. The handle is read when the thread runs, so a
	 * destroy before that point skips the send; the Login reply comes back through NACallBack.
	 */
	public void reqLogin(final String strDid, final String strUserId, final String strPsw) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				mapLabel.put("UserId", XmlDevice.setStrXmlValue(strUserId));
				mapLabel.put("UserPsw", XmlDevice.setPwdXmlValue(strPsw));
				LogUtil.d("mapLabel:" + mapLabel.keySet());
				byte[] byReq = XmlDevice.setSimplePara("Client","Login", mapLabel, R.array.LoginLabel);
				if (m_s64NetManageBase != 0)
					NetCore.NAReqDeviceXmlLogin(m_s64NetManageBase, strDid,byReq, byReq.length);
			}
		}).start();
	}

	/**
	 * Re-registers the DID with NetCore, stores the new password on the tracked record and logs in
	 * again. The DID must already be in the map, because its record is dereferenced.
	 */
	public void editDevInfo(String strDid, String strPsw){
		if(m_s64NetManageBase !=0){
			NetCore.NADelDev(m_s64NetManageBase, strDid);
		}

		addDev(strDid);

		StructP2pDevInfo info = getSingleton().getP2pDevInfo(strDid);

		info.setPsw(strPsw);

		reqLogin(info.getDid(), info.getUserId(), info.getPsw());
	}

}
