/*
 * Stand-in for the native SDK (com.seldeto.api): the in-memory world behind NetCore and PushCore. It loads
 * devices.xml from the class path, creates the simulated devices on first use (only the ids listed there
 * exist; any other id is offline), and is the registration server: accounts, SMS codes, the P2P server
 * answer and each account's device list, all kept in memory.
 */
package com.seldeto.api;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

final class SimWorld {
	static final String SERVER_ID = "0000-000000-00000";
	private static SimNode s_data, s_server;
	private static final Map<String, SimDevice> s_hmDev = new HashMap<String, SimDevice>();
	/** Codes the server "sent by SMS", by account name. */
	static final Map<String, String> s_hmCode = new HashMap<String, String>();
	private static final Random s_random = new Random();

	static {
		reset();
	}

	/** Test hook: back to the data file's state (devices, accounts, codes); the old devices stop; open handles stay. */
	static synchronized void reset() {
		s_data = SimNode.parse(SimWorld.class.getResourceAsStream("devices.xml"));
		s_server = s_data.get("Server");
		for (SimDevice dev : s_hmDev.values())
			dev.close();
		s_hmDev.clear();
		s_hmCode.clear();
	}

	static String str(String strVal) {
		strVal = strVal == null ? "" : strVal;
		return "STR," + strVal.getBytes().length + "|" + strVal;
	}

	static boolean eq(String a, String b) {
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}

	/** The device with this id, created from the data file on first use; null for ids the file does not list. */
	static synchronized SimDevice device(String strDid) {
		SimDevice dev = s_hmDev.get(strDid);
		if (dev == null)
			for (SimNode n : s_data.m_list)
				if (n.m_strName.equals("Device") && n.val("Did").equals(strDid))
					s_hmDev.put(strDid, dev = new SimDevice(n, s_data.get("State")));
		return dev;
	}

	/** The Op line of the data file for this request label, or null. */
	static synchronized SimNode rule(String strOp) {
		for (SimNode n : s_data.m_list)
			if (n.m_strName.equals("Op") && n.val("N").equals(strOp))
				return n;
		return null;
	}

	/** LAN search: all devices marked Lan (SdOnlineDev), or one id (Search; null when no such device). */
	static SimNode lan(String strDid) {
		if (strDid != null) {
			if (device(strDid) == null)
				return null;
			SimNode r = new SimNode("Search", null);
			r.put("Did", str(strDid));
			r.put("Err", "ERR|00");
			return r;
		}
		SimNode r = new SimNode("SdOnlineDev", null);
		r.put("Total", null);
		r.put("Offset", "S32,0,65535|0");
		int s32N = 0;
		for (SimNode n : s_data.m_list) {
			if (n.m_strName.equals("Device") && "1".equals(n.val("Lan"))) {
				SimDevice dev = device(n.val("Did"));
				SimNode it = new SimNode("L" + s32N++, null);
				it.put("Did", str(dev.m_strDid));
				it.put("DevName", dev.node("Client/DevName").val("Name"));
				it.put("DevType", dev.node("Client/Login").val("DevType"));
				it.put("Ip", dev.node("Client/NetPara").val("Ip"));
				r.m_list.add(it);
			}
		}
		r.put("Total", "S32,0,65535|" + s32N);
		r.m_list.add(2, new SimNode("Ln", "S32,0,65535|" + s32N));
		r.put("Err", "ERR|00");
		return r;
	}

	private static SimNode account(String strName) {
		for (SimNode n : s_server.m_list)
			if (n.m_strName.equals("Account") && n.val("Name").equals(strName))
				return n;
		return null;
	}

	static synchronized boolean login(String strAccount, String strPsw) {
		SimNode a = strAccount == null ? null : account(strAccount);
		return a != null && eq(a.val("Psw"), strPsw);
	}

	/** True when the account and password match and the device is in that account's list. */
	static synchronized boolean hasDev(String strAccount, String strPsw, String strDid) {
		if (!login(strAccount, strPsw))
			return false;
		for (SimNode d : account(strAccount).m_list)
			if (d.m_strName.equals("Dev") && d.val("Did").equals(strDid))
				return true;
		return false;
	}

	private static boolean code(String strName, SimNode q) {
		String strCode = s_hmCode.get(strName);
		return strCode != null && strCode.equals(q.pay("Code"));
	}

	/** True unless the account turned its pushes off (Reg/Sync PushEn F). */
	static synchronized boolean pushEn(String strAccount) {
		SimNode a = strAccount == null ? null : account(strAccount);
		return a == null || !"F".equals(a.val("PushEn"));
	}

	/** Answers one Reg request (Sync keeps the account's PushEn); Err 00 ok, 01 unknown account or wrong password, 02 exists, 03 wrong code, 04 no such device. */
	static synchronized SimNode reg(String strOp, SimNode q) {
		SimNode r = new SimNode(strOp, null);
		for (SimNode c : q.m_list)
			if (c.m_strVal != null && !c.m_strName.equals("Err"))
				r.put(c.m_strName, c.m_strVal);
		String strName = q.pay("Account") != null ? q.pay("Account") : q.pay("Name");
		SimNode a = strName == null ? null : account(strName);
		String strErr = "00";
		if (strOp.equals("Account")) {
			if (a != null || strName == null || strName.isEmpty())
				strErr = "02";
			else if ("1".equals(q.pay("Mode")) && !code(strName, q))
				strErr = "03";
			else {
				a = new SimNode("Account", null);
				a.put("Name", strName);
				a.put("Psw", q.pay("Psw"));
				s_server.m_list.add(a);
				s_hmCode.remove(strName);
			}
		} else if (strOp.equals("CodeRegister") || strOp.equals("CodeForget")) {
			if ((a != null) == strOp.equals("CodeRegister"))
				strErr = a != null ? "02" : "01";
			else
				s_hmCode.put(strName, String.format("%06d", s_random.nextInt(1000000)));
		} else if (strOp.equals("PwdForget")) {
			if (a == null)
				strErr = "01";
			else if (!code(strName, q))
				strErr = "03";
			else {
				a.put("Psw", q.pay("Psw"));
				s_hmCode.remove(strName);
			}
		} else if (strOp.equals("Forget")) {
			strErr = a == null ? "01" : "00";
		} else if (strOp.equals("P2p")) {
			r.put("Addr", str(s_server.val("P2pAddr")));
			r.put("Flag", str(s_server.val("P2pFlag")));
		} else if (a == null || !eq(a.val("Psw"), q.pay("Psw"))) {
			strErr = "01";
		} else if (strOp.equals("Sync")) {
			a.put("PushEn", q.pay("PushEn"));
		} else if (strOp.equals("Login")) {
			r.put("Ip", str(s_server.val("PushIp")));
			r.put("Port", "S32,0,65535|" + s_server.val("PushPort"));
		} else if (strOp.equals("List")) {
			int s32N = 0;
			for (SimNode d : a.m_list) {
				if (d.m_strName.equals("Dev")) {
					SimNode it = new SimNode("L" + s32N++, null);
					it.put("Did", str(d.val("Did")));
					it.put("UserId", str(d.val("UserId")));
					it.put("UserPsw", "PWD," + d.val("UserPsw").getBytes().length + "|" + d.val("UserPsw"));
					r.m_list.add(it);
				}
			}
			r.m_list.add(r.m_list.size() - s32N, new SimNode("Total", "S32,0,65535|" + s32N));
			r.m_list.add(r.m_list.size() - s32N, new SimNode("Offset", "S32,0,65535|0"));
			r.m_list.add(r.m_list.size() - s32N, new SimNode("Ln", "S32,0,65535|" + s32N));
		} else if (strOp.startsWith("List")) {
			SimNode d = null;
			for (Iterator<SimNode> it = a.m_list.iterator(); it.hasNext();) {
				SimNode n = it.next();
				if (n.m_strName.equals("Dev") && n.val("Did").equals(q.pay("Did"))) {
					d = n;
					if (strOp.equals("ListDel"))
						it.remove();
				}
			}
			if (strOp.equals("ListAdd") && d == null && q.pay("Did") != null && !q.pay("Did").isEmpty())
				a.m_list.add(d = new SimNode("Dev", null));
			else if (strOp.equals("ListAdd"))
				strErr = "02";
			if (d == null)
				strErr = strErr.equals("00") ? "04" : strErr;
			else if (strErr.equals("00") && !strOp.equals("ListDel"))
				for (String s : new String[] { "Did", "UserId", "UserPsw" })
					if (q.pay(s) != null)
						d.put(s, q.pay(s));
		}
		r.put("Err", "ERR|" + strErr);
		return r;
	}
}
