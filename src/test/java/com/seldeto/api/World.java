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

	/** The SMS code the registration server sent to an account name. */
	public static String smsCode(String name) {
		return SimWorld.s_hmCode.get(name);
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
