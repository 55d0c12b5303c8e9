/*
 * Stand-in for the native SDK com.seldeto.api.PushCore, the link to the push server (in memory, see SimWorld).
 * XPSetXmlInfo registers an account (Reg/Push: Account, Psw) or one device (Reg/Alive: Did); when the link runs
 * the server answers the registration (Err 00 or 01) through XPCallBack. Alarms reach XPCallBack only when a
 * device raises one (NetCore.alarm, a test hook) and the registration covers that device (an account's only while
 * the account has pushes on, Reg/Sync PushEn).
 */
package com.seldeto.api;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PushCore {
	private static final class Xp {
		Object m_objCb;
		volatile boolean m_bRun;
		SimNode m_reg;
	}

	private static final Map<Long, Xp> s_hmHandle = new ConcurrentHashMap<Long, Xp>();
	private static final AtomicLong s_s64Next = new AtomicLong(0x70000);

	public static long XPOpenHandle() {
		long h = s_s64Next.incrementAndGet();
		s_hmHandle.put(h, new Xp());
		return h;
	}

	public static void XPSetCallBack(long h, Object obj) {
		Xp x = s_hmHandle.get(h);
		if (x != null)
			x.m_objCb = obj;
	}

	public static void XPSetNetInfo(long h, byte[] by, int s32Len) {
	}

	public static void XPSetXmlInfo(long h, byte[] by, int s32Len) {
		Xp x = s_hmHandle.get(h);
		SimNode root = SimNode.parse(by, s32Len);
		if (x == null || root == null || root.first() == null)
			return;
		x.m_reg = root.first().first();
		if (x.m_bRun)
			answer(x);
	}

	public static void XPStartRun(long h) {
		Xp x = s_hmHandle.get(h);
		if (x != null && !x.m_bRun) {
			x.m_bRun = true;
			answer(x);
		}
	}

	public static void XPStopRun(long h) {
		Xp x = s_hmHandle.get(h);
		if (x != null)
			x.m_bRun = false;
	}

	public static void XPCloseHandle(long h) {
		s_hmHandle.remove(h);
	}

	private static boolean covers(Xp x, String strDid) {
		SimNode q = x.m_reg;
		if (q == null)
			return false;
		if (q.m_strName.equals("Alive"))
			return strDid == null ? SimWorld.device(q.pay("Did")) != null : strDid.equals(q.pay("Did"));
		return strDid == null ? SimWorld.login(q.pay("Account"), q.pay("Psw"))
				: SimWorld.hasDev(q.pay("Account"), q.pay("Psw"), strDid) && SimWorld.pushEn(q.pay("Account"));
	}

	private static void answer(Xp x) {
		if (x.m_reg == null)
			return;
		SimNode r = new SimNode(x.m_reg.m_strName, null);
		for (String s : new String[] { "Account", "Did" })
			if (x.m_reg.val(s) != null)
				r.put(s, x.m_reg.val(s));
		r.put("Err", covers(x, null) ? "ERR|00" : "ERR|01");
		send(x, r.doc("Reg"));
	}

	private static void send(final Xp x, final String strXml) {
		NetCore.s_exec.execute(new Runnable() {
			public void run() {
				if (x.m_bRun)
					NetCore.call(x.m_objCb, "XPCallBack", new Class<?>[] { byte[].class }, (Object) strXml.getBytes(Charset.forName("UTF-8")));
			}
		});
	}

	/** An alarm from a device, to every running link whose registration covers it. */
	static void deliver(String strDid, String strXml) {
		for (Xp x : s_hmHandle.values())
			if (x.m_bRun && covers(x, strDid))
				send(x, strXml);
	}
}
