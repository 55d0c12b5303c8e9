package com.seldeto.api;

/** Test access to the in-memory devices and registration server of the NetCore stand-in. */
public final class World {
	public static void reset() {
		SimWorld.reset();
		NetCore.resetPlayers();
	}

	/** A device raises an alarm (Contact ID event code) on a zone. */
	public static void alarm(String did, String cid, int zone) {
		NetCore.alarm(did, cid, zone);
	}

	/** The panel is set to a state (0 arm, 1 disarm, 2 stay, 3 clear) at its own keypad. */
	public static void keypad(String did, int status) {
		SimWorld.device(did).keypad(status);
	}

	/** False once the account turned its pushes off (Reg/Sync with PushEn F). */
	public static boolean pushEn(String strAccount) {
		return SimWorld.pushEn(strAccount);
	}

	/** A device's stored value after '|' by path ("Client/SysPara/EntryDelay"; "L1" is the second list item), or null. */
	public static String val(String did, String path) {
		String[] s = path.split("/");
		SimNode n = SimWorld.device(did).node(s[0]);
		for (int i = 1; i < s.length && n != null; i++)
			n = s[i].matches("L\\d+") ? n.items().get(Integer.parseInt(s[i].substring(1))) : n.get(s[i]);
		return n == null ? null : SimNode.after(n.m_strVal);
	}

	/** Sets a device's stored typed value ("S32,0,255|9") at a path as val reads it. */
	public static void set(String did, String path, String typed) {
		String[] s = path.split("/");
		SimNode n = SimWorld.device(did).node(s[0]);
		for (int i = 1; i < s.length - 1; i++)
			n = s[i].matches("L\\d+") ? n.items().get(Integer.parseInt(s[i].substring(1))) : n.get(s[i]);
		n.put(s[s.length - 1], typed);
	}

	/** Number of items of a device's list section ("Client/Zone"). */
	public static int count(String did, String path) {
		return SimWorld.device(did).node(path).items().size();
	}

	/** The SMS code the registration server sent to an account name. */
	public static String smsCode(String name) {
		return SimWorld.s_hmCode.get(name);
	}

	/** True when the data file lists this device id (any other id is offline). */
	public static boolean exists(String did) {
		return SimWorld.device(did) != null;
	}

	/** The device answers nothing until the returned Runnable runs (a slow link: the screen goes on meanwhile). */
	public static Runnable hold(String did) {
		final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
		SimWorld.device(did).m_exec.execute(() -> {
			try {
				latch.await(5, java.util.concurrent.TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		return latch::countDown;
	}

	/**
	 * What a device now holds under a path of its state, as compact XML ("" when absent); a segment Key=Value
	 * picks the list item with that value ("Home/DevList/DevNo=3/S0": point 0 of device 3).
	 */
	public static String state(String did, String path) {
		String[] parts = path.split("/");
		SimNode n = SimWorld.device(did).node(parts[0]);
		for (String s : java.util.Arrays.copyOfRange(parts, 1, parts.length)) {
			String[] kv = s.split("=");
			n = n == null ? null : kv.length == 2 ? n.item(kv[0], kv[1]) : n.get(s);
		}
		StringBuilder sb = new StringBuilder();
		if (n != null)
			n.xml(sb);
		return sb.toString();
	}
}
