package com.seldeto.api;

/** Test access to the in-memory devices and registration server of the NetCore stand-in. */
public final class World {
	public static void reset() {
		SimWorld.reset();
	}

	/** A device raises an alarm (Contact ID event code) on a zone. */
	public static void alarm(String did, String cid, int zone) {
		NetCore.alarm(did, cid, zone);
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
}
