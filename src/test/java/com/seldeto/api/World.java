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

	/** The SMS code the registration server sent to an account name. */
	public static String smsCode(String name) {
		return SimWorld.s_hmCode.get(name);
	}
}
