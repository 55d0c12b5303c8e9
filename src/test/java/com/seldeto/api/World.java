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
}
