/*
 * Stand-in for the native SDK (com.seldeto.api): one simulated device in memory. It answers the XML requests
 * NetCore hands it on its own thread, in order, from its state (a copy of the data file's State): Login checks
 * the user list, Get answers the stored section (or the requested labels with defaults), Set merges into it,
 * lists page by Offset, Add/Del/Edit change lists by their key, and state changes are pushed to every session;
 * a Reboot is logged as a system reset (Contact ID 1305). A phone item's number (Tel; "Num" in the older
 * SetPhone) is also its text, the flat list form the older GetPhone readers take.
 */
package com.seldeto.api;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class SimDevice {
	private static final String[] ARM = { "ARM", "DISARM", "STAY", "CLEAR" };
	private static final String[] ARM_CID = { "3401", "1401", "3441", "1406" };
	private static final int PAGE = 10;
	private static final String EMPTY = "000000000000000";
	final String m_strDid;
	final int m_s32Type, m_s32Ch;
	private final SimNode m_init;
	private SimNode m_state;
	final ScheduledExecutorService m_exec;
	private long m_lClock;
	/** Pushes to every session, sent right after the current reply. */
	private final List<String> m_listPush = new ArrayList<String>();
	private int m_s32Aid;

	SimDevice(SimNode dev, SimNode tmpl) {
		m_strDid = dev.val("Did");
		m_s32Type = Integer.parseInt(dev.val("Type"));
		m_s32Ch = Integer.parseInt(dev.val("Ch"));
		m_state = tmpl.copy();
		for (SimNode sec : dev.m_list)
			for (SimNode c : sec.m_list)
				make(sec.m_strName).m_list.remove(node(sec.m_strName + "/" + c.m_strName));
		for (SimNode sec : dev.m_list)
			if (!sec.m_list.isEmpty())
				make(sec.m_strName).m_list.addAll(sec.copy().m_list);
		node("Client/Login").put("DevType", "S32,0,255|" + m_s32Type);
		node("Client/Login").put("Ch", "S32,0,16|" + m_s32Ch);
		node("Client/CurrentStatus").put("VideoStatus", "S32,0,255|" + ((1 << m_s32Ch) - 1));
		node("Client/DevName").put("Name", typed(node("Client/DevName").val("Name"), SimWorld.str(dev.val("Name"))));
		node("Client/UserList").items().get(0).put("UserPwd", typed(node("Client/UserList").items().get(0).val("UserPwd"), pwd(dev.val("Psw"))));
		node("Client/P2pDevInfo").put("Did", SimWorld.str(m_strDid));
		node("Client/P2pDevInfo").put("DevName", SimWorld.str(dev.val("Name")));
		node("Client/P2pDevInfo").put("DevType", "S32,0,255|" + m_s32Type);
		m_init = m_state.copy();
		m_exec = NetCore.executor(m_strDid);
	}

	/** The device is replaced (world reset): its pending replies, pushes and downloads are dropped. */
	void close() {
		m_exec.shutdownNow();
	}

	private static String pwd(String s) {
		return "PWD," + s.getBytes().length + "|" + s;
	}

	SimNode node(String strPath) {
		SimNode n = m_state;
		for (String s : strPath.split("/"))
			n = n == null ? null : n.get(s);
		return n;
	}

	private SimNode make(String strPath) {
		SimNode n = m_state;
		for (String s : strPath.split("/"))
			n = n.get(s) != null ? n.get(s) : n.put(s, null);
		return n;
	}

	private String now(String strFmt) {
		return new SimpleDateFormat(strFmt, Locale.US).format(new Date(System.currentTimeMillis() + m_lClock));
	}

	/** A request from a NetCore session; the reply and any follow-ups are posted from the device thread. */
	void request(final NetCore.Na na, final byte[] by) {
		m_exec.execute(new Runnable() {
			public void run() {
				try {
					SimNode root = SimNode.parse(by, by.length);
					SimNode sec = root == null ? null : root.first(), q = sec == null ? null : sec.first();
					if (q == null)
						return;
					NetCore.Ses ses = na.ses(m_strDid, q.m_strName.equals("Login"));
					SimNode r;
					m_listPush.clear();
					if (q.m_strName.equals("Login"))
						r = login(ses, q);
					else if (ses == null || !ses.m_bLogin) {
						NetCore.post(na, m_strDid, "<NmxOffline/>");
						return;
					} else
						r = op(na, ses, sec.m_strName, q);
					if (r != null)
						NetCore.post(na, m_strDid, r.doc(sec.m_strName));
					for (String strXml : m_listPush)
						NetCore.broadcast(m_strDid, strXml);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private SimNode login(NetCore.Ses ses, SimNode q) {
		SimNode r = new SimNode("Login", null), u = null;
		for (SimNode it : node("Client/UserList").items())
			if (SimWorld.eq(it.pay("UserId"), q.pay("UserId")) && SimWorld.eq(it.pay("UserPwd"), q.pay("UserPsw"))
					&& !"0".equals(it.pay("UserStatus")))
				u = it;
		ses.m_bLogin = u != null;
		if (u != null) {
			ses.m_strUser = u.pay("UserId");
			r.m_list.addAll(node("Client/Login").copy().m_list);
			r.put("DevStatus", node("Client/CurrentStatus").val("DevStatus"));
			r.put("VideoStatus", node("Client/CurrentStatus").val("VideoStatus"));
			r.put("DevName", node("Client/DevName").val("Name"));
			r.put("UserNo", u.val("UserNo"));
		}
		r.put("Err", u != null ? "ERR|00" : "ERR|01");
		return r;
	}

	private static boolean meta(String s) {
		return s.matches("Err|Pos|Offset|Total|Ln|ListN|OldPwd|NewPwd|NewPwdAgain|L\\d+");
	}

	/** Adds the request's labels the reply lacks: the sent value, or (bDef) an empty string value. */
	private static void fill(SimNode r, SimNode q, boolean bDef) {
		for (SimNode c : q.m_list)
			if (!meta(c.m_strName) && r.get(c.m_strName) == null && (c.m_strVal != null || bDef))
				r.put(c.m_strName, c.m_strVal != null ? c.m_strVal : "STR,32|");
	}

	/** A text value keeps the field's own type (STR/PWD and its maximum byte length); the client sends the text's length. */
	static String typed(String strOld, String strNew) {
		String h = strOld == null || strOld.indexOf('|') < 0 ? "" : strOld.substring(0, strOld.indexOf('|'));
		return h.matches("(STR|PWD),\\d+") && strNew.startsWith(h.substring(0, 4)) ? h + "|" + SimNode.after(strNew) : strNew;
	}

	/** Stores the request's values (and its L0.. items) into t, leaving out strSkip. */
	private static void merge(SimNode t, SimNode q, String strSkip) {
		boolean bItems = false;
		if ("0".equals(q.pay("Ln")))
			t.m_list.removeAll(t.items());
		for (SimNode c : q.m_list) {
			if (c.m_strName.matches("L\\d+")) {
				if (!bItems)
					t.m_list.removeAll(t.items());
				bItems = t.m_bList = true;
				SimNode it = c.copy();
				it.m_strName = "L";
				t.m_list.add(it);
			} else if (!meta(c.m_strName) && !c.m_strName.equals(strSkip) && c.m_strVal != null)
				t.put(c.m_strName, typed(t.val(c.m_strName), c.m_strVal));
		}
	}

	/** A copy of an item with its own L items numbered, as the parsers read them (a phone number also as its text). */
	private static SimNode render(SimNode it) {
		SimNode r = it.copy();
		if (r.get("Tel") != null)
			r.m_strVal = r.val("Tel");
		if (r.m_bList) {
			List<SimNode> list = r.items();
			r.m_list.removeAll(list);
			page(r, list, 0, list.size(), "Ln", "L");
		}
		return r;
	}

	private static void page(SimNode r, List<SimNode> list, int s32Off, int s32Max, String strCount, String strItem) {
		int s32N = Math.max(0, Math.min(list.size() - s32Off, s32Max));
		r.put("Total", "S32,0,65535|" + list.size());
		r.put("Offset", "S32,0,65535|" + s32Off);
		r.put(strCount, "S32,0,65535|" + s32N);
		for (int i = 0; i < s32N; i++) {
			SimNode c = render(list.get(s32Off + i));
			c.m_strName = strItem + i;
			r.m_list.add(c);
		}
	}

	/** Items matching the request's values (TimeS/TimeE bound Time; "TYP,ALL" matches all). */
	private static List<SimNode> filter(List<SimNode> items, SimNode q) {
		List<SimNode> list = new ArrayList<SimNode>();
		next: for (SimNode it : items) {
			for (SimNode c : q.m_list) {
				String p = SimNode.after(c.m_strVal), n = c.m_strName;
				String v = it.pay(n.equals("TimeS") || n.equals("TimeE") ? "Time" : n);
				if (p == null || p.isEmpty() || v == null || meta(n) || c.m_strVal.startsWith("TYP,ALL"))
					continue;
				if (n.equals("TimeS") ? v.compareTo(p) < 0 : n.equals("TimeE") ? v.compareTo(p) > 0 : !v.equals(p))
					continue next;
			}
			list.add(it);
		}
		return list;
	}

	private int next(SimNode list, String strKey) {
		int s32Max = 0;
		for (SimNode it : list.items())
			s32Max = Math.max(s32Max, it.num(strKey, 0));
		return s32Max + 1;
	}

	private SimNode op(NetCore.Na na, NetCore.Ses ses, String strSec, SimNode q) {
		String strOp = q.m_strName;
		SimNode rule = SimWorld.rule(strOp), r = new SimNode(strOp, null);
		String a = rule != null ? rule.val("A") : strOp.startsWith("Get") || strOp.endsWith("List") ? "get" : "set";
		String strPath = rule != null ? rule.val("S") : strSec + "/" + (strOp.matches("(Get|Set)[A-Z].*") ? strOp.substring(3) : strOp);
		String strKey = rule == null ? null : rule.val("K"), strChk = rule == null ? null : rule.val("C");
		String k = strKey == null ? null : q.pay(strKey), strErr = "00";
		SimNode t = node(strPath);
		if (strOp.equals("SetAlarmStatus"))
			return arm(ses, q);
		if (strOp.equals("CtrlDev"))
			return ctrl(q);
		if (strOp.equals("CtrlScence"))
			return scene(q);
		if (strOp.equals("FormatHardDisk"))
			return format(q);
		if (strOp.equals("GetDevStatus") || strOp.equals("GetDevActList"))
			return status(q);
		if (strOp.startsWith("IrEncode"))
			return ir(q);
		if (strOp.equals("Download"))
			return download(na, ses, q);
		if (strOp.equals("AddZone") || strOp.equals("DelZone"))
			return zone(strSec, q);
		if (strOp.equals("InCode")) {
			learn(na, strSec, q);
			return null;
		}
		if (strOp.equals("DevSearch") || strOp.equals("OnvifSearch"))
			search(na, strSec, q, strOp.equals("DevSearch") ? "Nearby" : "Onvif", strOp.equals("DevSearch") ? "NewDev" : "OnvifNewDevice");
		if (strOp.equals("Update"))
			return upgrade();
		if (strOp.equals("LoadDefault"))
			reset("T".equals(q.pay("ClrWlsDev")));
		if (strOp.equals("SetPhone") && q.get("Num") != null)
			q.get("Num").m_strName = "Tel";
		if (strOp.equals("Reboot"))
			log(2, "1305", ses.m_strUser, 0, "");
		if (a.equals("get")) {
			if (t != null && t.m_bList && k != null && !k.isEmpty()) {
				SimNode it = t.item(strKey, k);
				if (it == null)
					strErr = "01";
				else
					r.m_list.addAll(render(it).m_list);
			} else if (t != null && t.m_bList || t == null && q.get("Offset") != null) {
				for (SimNode c : t == null ? new ArrayList<SimNode>() : t.m_list)
					if (!c.m_strName.equals("L"))
						r.m_list.add(c.copy());
				fill(r, q, false);
				boolean bFiles = strOp.equals("GetPlaybackList");
				page(r, t == null ? new ArrayList<SimNode>() : filter(t.items(), q), q.num("Offset", 0),
						q.get("Offset") != null && !strSec.equals("Home") ? PAGE : Integer.MAX_VALUE, bFiles ? "ListN" : "Ln", bFiles ? "List" : "L");
			} else if (t != null) {
				for (SimNode c : t.m_list) {
					r.m_list.add(c = c.copy());
					if (c.m_strVal != null && c.m_strVal.startsWith("DTA") && strPath.equals("Client/McuTime"))
						c.m_strVal = "DTA,19|" + now("yyyy.MM.dd.HH.mm.ss");
				}
			}
			fill(r, q, true);
		} else {
			if (t == null) {
				t = make(strPath);
				t.m_bList = !a.equals("set");
			}
			SimNode it = t;
			int s32Pos = q.num("Pos", -1);
			if (t.m_bList) {
				List<SimNode> items = t.items();
				it = s32Pos >= 0 ? (s32Pos < items.size() ? items.get(s32Pos) : null)
						: k != null && !k.isEmpty() ? t.item(strKey, k) : a.equals("set") && strKey == null ? t : null;
				if (it == null && a.equals("set") && k != null && !k.isEmpty())
					t.m_list.add(it = new SimNode("L", null));
			}
			if (a.equals("add")) {
				it = new SimNode("L", null);
				merge(it, q, null);
				if (k == null || k.isEmpty() || t.item(strKey, k) != null || it.num(strKey, -1) < 0)
					it.put(strKey, "S32,0,255|" + next(t, strKey));
				if (!"F".equals(q.pay("AcceptEn"))) {
					adopt(strSec, it, strPath.equals("Home/DevList"));
					t.m_list.add(it);
				}
				r.m_list.addAll(render(it).m_list);
			} else if (it == null || strChk != null && !SimWorld.eq(q.pay(strChk), it.pay(strChk))) {
				strErr = "01";
			} else if (a.equals("del")) {
				t.m_list.remove(it);
			} else if (q.pay("NewPwd") != null && !q.pay("NewPwd").isEmpty()) {
				String f = it.get("UserPwd") != null ? "UserPwd" : "Pwd", o = q.pay("OldPwd");
				if (o != null && !o.isEmpty() && !o.equals(it.pay(f)))
					strErr = "01";
				else {
					merge(it, q, strChk);
					it.put(f, typed(it.val(f), pwd(q.pay("NewPwd"))));
				}
			} else if (strPath.equals("Home/ScenceTriggerList") && node("Home/DevList").item("DevNo", k) == null) {
				t.m_list.remove(it);
				strErr = "01";
			} else {
				merge(it, q, strChk);
				if (strPath.equals("Home/ScenceTriggerList")) {
					it.put("Name", node("Home/DevList").item("DevNo", k).val("Name"));
					it.put("DevType", "TYP,DEV|" + node("Home/DevList").item("DevNo", k).pay("DevType"));
				}
				for (SimNode c : strPath.equals("Client/McuTime") ? it.m_list : new ArrayList<SimNode>())
					if (c.m_strVal != null && c.m_strVal.startsWith("DTA"))
						m_lClock = parse(SimNode.after(c.m_strVal)) - System.currentTimeMillis();
			}
			fill(r, q, false);
		}
		r.put("Err", "ERR|" + strErr);
		return r;
	}

	/** Client/Update: installs the offered firmware (its version becomes the device's); Err 01 when none is offered. */
	private SimNode upgrade() {
		SimNode r = new SimNode("Update", null), up = node("Client/Upgrade");
		boolean bNew = "T".equals(up.pay("Update"));
		if (bNew) {
			node("Client/Version").put("SwVer", up.val("SwVer"));
			node("Client/P2pDevInfo").put("Version", up.val("SwVer"));
			up.put("Update", "BOL|F");
		}
		r.put("Err", bNew ? "ERR|00" : "ERR|01");
		return r;
	}

	private static long parse(String strTime) {
		try {
			return new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss", Locale.US).parse(strTime).getTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	/** Factory defaults; the wireless detectors stay unless bClear. */
	private void reset(boolean bClear) {
		SimNode all = node("Client/AllDev");
		m_state = m_init.copy();
		if (!bClear)
			node("Client").m_list.set(node("Client").m_list.indexOf(node("Client/AllDev")), all);
		else
			for (SimNode it : node("Client/AllDev").items())
				slot(it, null);
	}

	/** A device of the Nearby list that was added: its fields fill the new item's empty ones and it leaves the list. */
	private void adopt(String strSec, SimNode it, boolean bDev) {
		SimNode nb = node(strSec + "/Nearby"), found = null;
		for (SimNode n : nb == null ? new ArrayList<SimNode>() : nb.items())
			for (String f : new String[] { "WlId", "ZgbAddr", "Mac" })
				if (found == null && n.pay(f) != null && n.pay(f).equals(it.pay(f)))
					found = n;
		for (SimNode c : found == null ? new ArrayList<SimNode>() : found.m_list)
			if (it.pay(c.m_strName) == null || it.pay(c.m_strName).isEmpty())
				it.put(c.m_strName, c.m_strVal);
		if (found != null)
			nb.m_list.remove(found);
		if (bDev && it.get("Sn") == null) {
			it.put("Online", "S32,0,1|1");
			it.put("Status", "STR,8|0");
			it.put("Sn", "S32,0,8|1");
			SimNode s = it.put("S0", null);
			s.put("Fun", "STR,16|OnOff");
			s.put("StatusInt", "S32,0,255|0");
			s.put("OnOffStatus", "S32,0,2|1");
		}
	}

	private void log(int s32Type, String strCid, String strOperator, int s32Zone, String strZone) {
		SimNode l = new SimNode("L", null), list = node("Client/Log");
		l.put("Time", "DTA,19|" + now("yyyy.MM.dd.HH.mm.ss"));
		l.put("Type", "S32,0,3|" + s32Type);
		l.put("Cid", "STR,4|" + strCid);
		l.put("Num", "S32,0,255|" + s32Zone);
		l.put("OptCode", "S32,0,255|0");
		l.put("OptType", "S32,0,255|" + s32Type);
		l.put("Operator", SimWorld.str(strOperator));
		l.put("Event", "S32,0,255|0");
		l.put("DevName", node("Client/DevName").val("Name"));
		l.put("AreaName", SimWorld.str(strZone));
		list.m_list.add(0, l);
		if (list.m_list.size() > 200)
			list.m_list.remove(200);
	}

	private SimNode arm(NetCore.Ses ses, SimNode q) {
		SimNode r = new SimNode("SetAlarmStatus", null), cs = node("Client/CurrentStatus");
		int s32Status = q.num("DevStatus", -1);
		if (s32Status >= 0 && s32Status < 3)
			cs.put("DevStatus", "TYP," + ARM[s32Status] + "|" + s32Status);
		if (s32Status >= 0 && s32Status <= 3)
			log(1, ARM_CID[s32Status], ses.m_strUser, 0, "");
		r.put("DevStatus", cs.val("DevStatus"));
		r.put("Err", s32Status >= 0 && s32Status <= 3 ? "ERR|00" : "ERR|01");
		SimNode push = cs.copy();
		push.m_strName = "CurrentStatus";
		push.put("Err", "ERR|00");
		m_listPush.add(push.doc("Client"));
		return r;
	}

	/** Sends strXml to na s32Ms after the current reply. */
	private void later(int s32Ms, final NetCore.Na na, final String strXml) {
		m_exec.schedule(new Runnable() {
			public void run() {
				NetCore.post(na, m_strDid, strXml);
			}
		}, s32Ms, TimeUnit.MILLISECONDS);
	}

	private List<SimNode> points(SimNode dev) {
		List<SimNode> list = new ArrayList<SimNode>();
		for (int i = 0; dev != null && dev.get("S" + i) != null; i++)
			list.add(dev.get("S" + i));
		return list;
	}

	/** Stores the payload of strVal under strName, in the type the field already has. */
	private static void keep(SimNode t, String strName, String strVal) {
		String o = t.val(strName);
		t.put(strName, o != null && o.indexOf('|') > 0 ? o.substring(0, o.indexOf('|') + 1) + SimNode.after(strVal) : strVal);
	}

	/** The actions of the device's type (Home/ActList). */
	private List<SimNode> actions(SimNode dev) {
		List<SimNode> list = new ArrayList<SimNode>();
		for (SimNode a : dev == null ? list : node("Home/ActList").items())
			if (SimWorld.eq(a.pay("DevType"), dev.pay("DevType")))
				list.add(a);
		return list;
	}

	/**
	 * Control of point Index: Ctrl runs the action of that number (its Set fields go to the point, or to the point
	 * named Pt), or is the value itself for types without actions; an IR remote (Keys) sends only learned keys; a
	 * point with a Pwd needs it; named status fields (OnOffStatus, LockStatus, ...) and the L0.. {Fun, StatusInt}
	 * values are stored. The reply reports the point's resulting state.
	 */
	private SimNode ctrl(SimNode q) {
		SimNode r = new SimNode("CtrlDev", null), list = node("Home/DevList");
		SimNode dev = list == null ? null : list.item("DevNo", q.pay("DevNo")), s = dev == null ? null : dev.get("S" + q.num("Index", 0));
		String c = q.pay("Ctrl"), v = null;
		fill(r, q, false);
		SimNode a = null;
		for (SimNode x : s == null || c == null ? new ArrayList<SimNode>() : actions(dev))
			a = SimWorld.eq(x.pay("DevActionNo"), c) ? x : a;
		boolean bOk = s != null && (c == null || a != null || actions(dev).isEmpty())
				&& (s.get("Keys") == null || c != null && ("," + s.pay("Keys") + ",").contains("," + c + ","))
				&& (s.get("Pwd") == null || SimWorld.eq(s.pay("Pwd"), q.pay("Pwd")));
		if (bOk && a != null && a.get("Set") != null) {
			SimNode t = a.get("Set").get("Pt") == null ? s : null;
			for (SimNode p : t == null ? points(dev) : new ArrayList<SimNode>())
				t = SimWorld.eq(p.pay("Fun"), a.get("Set").val("Pt")) ? p : t;
			for (SimNode f : a.get("Set").m_list)
				if (t != null && !f.m_strName.equals("Pt"))
					t.put(f.m_strName, f.m_strVal);
		} else if (bOk && a == null && c != null)
			v = c;
		for (SimNode f : bOk ? q.m_list : new ArrayList<SimNode>()) {
			if (f.m_strName.matches("L\\d+") && f.pay("Fun") != null)
				keep(s, f.pay("Fun"), f.val("StatusInt"));
			else if (f.m_strVal != null && !meta(f.m_strName) && !f.m_strName.matches("DevNo|Index|Ctrl|CtrlEn|Pwd"))
				keep(s, f.m_strName, f.m_strVal);
			v = f.m_strVal != null && f.m_strName.endsWith("Status") ? SimNode.after(f.m_strVal) : v;
		}
		bOk &= a != null || v != null || q.get("L0") != null;
		r.m_list.remove(r.get("Pwd"));
		if (bOk) {
			if (v != null)
				s.put("StatusInt", "S32,0,65535|" + v);
			for (SimNode f : r.m_list)
				if (s.get(f.m_strName) != null && !f.m_strName.equals("Pwd"))
					f.m_strVal = s.val(f.m_strName);
			r.put("Ctrl", "S32,0,65535|" + s.pay("StatusInt"));
			if (q.pay("OnOffStatus") != null)
				r.put("CtrlEn", "1".equals(s.pay("OnOffStatus")) ? "TYP,OPEN|0" : "TYP,CLOSE|1");
			SimNode push = new SimNode("UpdateDevStatus", null);
			push.put("DevNo", dev.val("DevNo"));
			page(push, points(dev), 0, Integer.MAX_VALUE, "Ln", "L");
			m_listPush.add(push.doc("Home"));
		}
		r.put("Err", bOk ? "ERR|00" : "ERR|01");
		return r;
	}

	/** Runs a scene: each of its actions is a CtrlDev of its device, DevActionNo as the value, on the points SubDevSel marks (point 0 when none). */
	private SimNode scene(SimNode q) {
		SimNode r = new SimNode("CtrlScence", null), list = node("Home/ScenceList");
		SimNode sc = list == null ? null : list.item("ScenceNo", q.pay("ScenceNo"));
		fill(r, q, false);
		for (SimNode act : sc == null ? new ArrayList<SimNode>() : sc.items()) {
			int s32Sel = Math.max(1, act.num("SubDevSel", 0));
			for (int i = 0; i < 8; i++) {
				if ((s32Sel >> i & 1) == 0)
					continue;
				SimNode c = new SimNode("CtrlDev", null);
				c.put("DevNo", act.val("DevNo"));
				c.put("Index", "S32,0,8|" + i);
				c.put("Ctrl", act.val("DevActionNo"));
				ctrl(c);
			}
		}
		r.put("Err", sc != null ? "ERR|00" : "ERR|01");
		return r;
	}

	/** Formats the disk at Pos: all of it unused, status normal. */
	private SimNode format(SimNode q) {
		SimNode r = new SimNode("FormatHardDisk", null);
		List<SimNode> disks = node("Client/HardDiskList").items();
		int s32Pos = q.num("Pos", -1);
		fill(r, q, false);
		if (s32Pos >= 0 && s32Pos < disks.size()) {
			disks.get(s32Pos).put("UnusedVol", disks.get(s32Pos).val("TotalVol"));
			disks.get(s32Pos).put("Status", "S32,0,3|0");
		}
		r.put("Err", s32Pos >= 0 && s32Pos < disks.size() ? "ERR|00" : "ERR|01");
		return r;
	}

	/** GetDevStatus: the device's points; GetDevActList: the actions of its type (its points when it has none). */
	private SimNode status(SimNode q) {
		SimNode r = new SimNode(q.m_strName, null), list = node("Home/DevList");
		SimNode dev = list == null ? null : list.item("DevNo", q.pay("DevNo"));
		r.put("DevNo", q.val("DevNo"));
		List<SimNode> points = points(dev), acts = q.m_strName.equals("GetDevActList") ? actions(dev) : new ArrayList<SimNode>();
		r.put("Ln", "S32,0,255|" + (acts.isEmpty() ? points : acts).size());
		for (int i = 0; i < (acts.isEmpty() ? points : acts).size(); i++) {
			SimNode c = new SimNode("L" + i, null);
			if (acts.isEmpty()) {
				c = points.get(i).copy();
				c.m_strName = "L" + i;
				c.m_list.remove(c.get("Pwd"));
				c.put("DevActionNo", "S32,0,255|" + i);
			} else {
				c.put("Fun", acts.get(i).val("Fun"));
				c.put("DevActionNo", acts.get(i).val("DevActionNo"));
			}
			r.m_list.add(c);
		}
		r.put("Err", dev != null ? "ERR|00" : "ERR|01");
		return r;
	}

	/** IR learning on a remote (a device whose point has Keys): IrEncode hears the key, IrEncodeTest sends it, IrEncodeSave keeps it. */
	private SimNode ir(SimNode q) {
		SimNode r = new SimNode(q.m_strName, null), list = node("Home/DevList");
		SimNode dev = list == null ? null : list.item("DevNo", q.pay("DevNo")), s = dev == null ? null : dev.get("S0");
		String k = q.pay("KeyValue");
		boolean bOk = s != null && s.get("Keys") != null && k != null && k.matches("\\d+");
		fill(r, q, false);
		if (bOk && q.m_strName.equals("IrEncodeSave") && !("," + s.pay("Keys") + ",").contains("," + k + ",")) {
			String strKeys = s.pay("Keys").isEmpty() ? k : s.pay("Keys") + "," + k;
			s.put("Keys", SimWorld.str(strKeys));
		}
		r.put("Err", bOk ? "ERR|00" : "ERR|01");
		return r;
	}

	/** Searching: each device of the list (of the requested wireless type) reports itself (strPush) to the searcher. */
	private void search(NetCore.Na na, String strSec, SimNode q, String strList, String strPush) {
		SimNode nb = node(strSec + "/" + strList);
		String w = q.pay("WlType");
		int i = 0;
		if (nb != null && q.num("Status", 1) == 0)
			for (SimNode n : nb.items())
				if (w == null || w.isEmpty() || w.equals(n.pay("WlType"))) {
					SimNode r = n.copy();
					r.m_strName = strPush;
					r.put("Err", "ERR|00");
					later(300 * ++i, na, r.doc(strSec));
				}
	}

	/** Wireless zones are a table of slots (ZoneNum 0..): AddZone fills a slot with the detector heard, DelZone empties it. */
	private SimNode zone(String strSec, SimNode q) {
		SimNode r = new SimNode(q.m_strName, null), it = node("Client/AllDev").item("ZoneNum", q.pay("ZoneNum"));
		boolean bAdd = q.m_strName.equals("AddZone"), bOk = it != null && (bAdd || SimWorld.eq(q.pay("WlId"), it.pay("WlId")));
		if (bOk && (!bAdd || !"F".equals(q.pay("AcceptEn"))))
			slot(it, bAdd ? q : null);
		if (bOk && bAdd && !"F".equals(q.pay("AcceptEn"))) {
			adopt(strSec, it, false);
			if (it.get("DevID") == null)
				it.put("DevID", it.val("WlId"));
		}
		fill(r, q, false);
		r.put("Err", bOk ? "ERR|00" : "ERR|01");
		return r;
	}

	/** Empties a zone slot (ids all zeros), or fills it with the request's values. */
	private static void slot(SimNode it, SimNode q) {
		SimNode n = it.get("ZoneNum");
		it.m_list.clear();
		it.m_list.add(n);
		if (q != null)
			merge(it, q, "ZoneNum");
		else {
			it.put("DevID", "STR,15|" + EMPTY);
			it.put("WlId", "STR,15|" + EMPTY);
		}
	}

	/** Code learning: the first Nearby wireless detector is heard and reported with the first free zone slot. */
	private void learn(NetCore.Na na, String strSec, SimNode q) {
		SimNode nb = node(strSec + "/Nearby"), all = node("Client/AllDev");
		if (!"T".equals(q.pay("ScanEn")) || nb == null)
			return;
		for (SimNode n : nb.items()) {
			if ("0".equals(n.pay("WlType")) && n.pay("WlId") != null) {
				SimNode r = n.copy();
				r.m_strName = "InCode";
				SimNode free = all == null ? null : all.item("DevID", EMPTY);
				if (free != null)
					r.put("ZoneNum", free.val("ZoneNum"));
				r.put("Err", "ERR|00");
				later(500, na, r.doc(strSec));
				return;
			}
		}
	}

	private static int sec(String strTime) {
		String[] s = (strTime == null ? "" : strTime).split("\\.");
		return s.length < 6 ? 0 : Integer.parseInt(s[3]) * 3600 + Integer.parseInt(s[4]) * 60 + Integer.parseInt(s[5]);
	}

	private void nm(NetCore.Na na, int s32Type, String strLabel, String strVal) {
		SimNode r = new SimNode("NmDownload", null);
		r.put("Type", "S32,0,3|" + s32Type);
		if (strLabel != null)
			r.put(strLabel, strVal);
		NetCore.post(na, m_strDid, r.doc("Client"));
	}

	/** Recording download into the folder NASetDownloadPath named: NmDownload Type 0 (Name), 1 (Per), 2 done, 3 stopped (Offset). */
	private SimNode download(final NetCore.Na na, final NetCore.Ses ses, SimNode q) {
		SimNode r = new SimNode("Download", null);
		fill(r, q, false);
		boolean bRun = ses.m_future != null && !ses.m_future.isDone();
		if (bRun)
			ses.m_future.cancel(false);
		if (q.num("Ctrl", 0) != 0) {
			if (bRun)
				nm(na, 3, "Offset", "S32,0,86399|" + (ses.m_s32Start + ses.m_s32Len * ses.m_s32Per / 100));
		} else if (ses.m_strDir != null) {
			String s = SimNode.after(q.val("DateTimeS"));
			ses.m_s32Start = sec(s);
			ses.m_s32Len = Math.max(1, sec(q.pay("DateTimeE")) - ses.m_s32Start);
			ses.m_s32Per = 0;
			final int s32Ch = q.num("Ch", 0);
			final String strName = "ch" + s32Ch + "_" + (s == null ? now("yyyyMMddHHmmss") : s.replace(".", "")) + ".264";
			ses.m_future = m_exec.scheduleAtFixedRate(new Runnable() {
				public void run() {
					if (ses.m_s32Per == 0)
						nm(na, 0, "Name", SimWorld.str(strName));
					ses.m_s32Per += 20;
					if (ses.m_s32Per < 100) {
						nm(na, 1, "Per", "S32,0,100|" + ses.m_s32Per);
					} else {
						NetCore.writeRec(new File(ses.m_strDir, strName), m_strDid, s32Ch, ses.m_s32Len);
						nm(na, 2, null, null);
						ses.m_future.cancel(false);
					}
				}
			}, 100, 200, TimeUnit.MILLISECONDS);
		}
		r.put("Err", q.num("Ctrl", 0) != 0 || ses.m_strDir != null ? "ERR|00" : "ERR|01");
		return r;
	}

	/** Test hook: the panel is set to a state (0 arm, 1 disarm, 2 stay, 3 clear) at its own keypad; every session hears CurrentStatus. */
	void keypad(final int s32Status) {
		m_exec.execute(new Runnable() {
			public void run() {
				SimNode q = new SimNode("SetAlarmStatus", null);
				q.put("DevStatus", "TYP," + ARM[s32Status] + "|" + s32Status);
				NetCore.Ses ses = new NetCore.Ses();
				ses.m_strUser = "keypad";
				m_listPush.clear();
				arm(ses, q);
				for (String strXml : m_listPush)
					NetCore.broadcast(m_strDid, strXml);
			}
		});
	}

	/** Test hook behind NetCore.alarm: an alarm on a zone, logged, sent to the sessions and to the push server. */
	void alarm(final String strCid, final int s32Zone) {
		m_exec.execute(new Runnable() {
			public void run() {
				List<SimNode> zones = node("Client/Zone").items();
				String strZone = s32Zone > 0 && s32Zone <= zones.size() ? zones.get(s32Zone - 1).pay("Name") : "";
				log(0, strCid, "", s32Zone, strZone);
				SimNode i = new SimNode("Info", null);
				i.put("Aid", SimWorld.str(m_strDid + "-" + System.currentTimeMillis() + "-" + ++m_s32Aid));
				i.put("DevName", node("Client/DevName").val("Name"));
				i.put("AreaName", SimWorld.str(strZone));
				i.put("Did", SimWorld.str(m_strDid));
				i.put("Cid", "STR,4|" + strCid);
				i.put("Zone", "S32,0,255|" + s32Zone);
				i.put("ZoneName", SimWorld.str(strZone));
				i.put("DevType", "S32,0,255|" + m_s32Type);
				i.put("Ch", "S32,0,16|0");
				i.put("Time", "DTA,19|" + now("yyyy.MM.dd.HH.mm.ss"));
				i.put("OptType", "S32,0,255|0");
				i.put("Operator", "STR,0|");
				String strXml = i.doc("Alarm");
				NetCore.broadcast(m_strDid, strXml);
				PushCore.deliver(m_strDid, strXml);
			}
		});
	}

	/** Time-bar playback: the recording segments of a channel on a day (yyyy.MM.dd), as {start, end} seconds of the day, in order. */
	List<int[]> segments(int s32Ch, String strDate) {
		List<int[]> list = new ArrayList<int[]>();
		for (SimNode it : node("Client/PlaybackTime").items())
			if (it.num("Ch", 0) == s32Ch && SimWorld.eq(it.pay("Date"), strDate))
				list.add(new int[] { it.num("Ts", 0), it.num("Te", 0) });
		Collections.sort(list, new Comparator<int[]>() {
			public int compare(int[] a, int[] b) {
				return a[0] - b[0];
			}
		});
		return list;
	}

	/** Length in seconds of a stored recording file, or -1 when the device has no such file. */
	int fileLength(String strName) {
		for (SimNode it : node("Client/PlaybackList").items())
			if (strName != null && strName.equals(it.pay("FileName")))
				return Math.max(1, sec(it.pay("TimeE")) - sec(it.pay("TimeS")));
		return -1;
	}
}
