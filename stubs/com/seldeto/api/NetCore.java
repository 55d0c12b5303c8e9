/*
 * Stand-in for the native SDK com.seldeto.api.NetCore (a device and the registration server, in memory; see
 * SimWorld, SimDevice and devices.xml). Handles are numbers in a table. NA handles carry device sessions and
 * the registration server link; VP/VS/VD/SS/TB/SK handles are players that keep their state and report it,
 * like the native side, from background threads through the public callback method of the object handed
 * to *SetCallBack (looked up by name and signature on that object). Rendering (*OnNdk*) draws nothing.
 */
package com.seldeto.api;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class NetCore {
	/** One device as seen from one NA handle. */
	static final class Ses {
		volatile boolean m_bLogin;
		String m_strUser = "", m_strDir;
		ScheduledFuture<?> m_future;
		int m_s32Start, m_s32Len, m_s32Per;
	}

	static final class Na {
		Object m_objCb;
		volatile boolean m_bRun;
		final Map<String, Ses> m_hmSes = new ConcurrentHashMap<String, Ses>();
		ScheduledFuture<?> m_futSearch;

		Ses ses(String strDid, boolean bCreate) {
			Ses s = m_hmSes.get(strDid);
			if (s == null && bCreate)
				m_hmSes.put(strDid, s = new Ses());
			return s;
		}
	}

	/** A player handle (VP, VS, VD, SS, TB, SK). */
	static final class Pl {
		final String m_strCb;
		Object m_objCb;
		long m_s64Na;
		String m_strDid = "";
		int m_s32Ch, m_s32Pos, m_s32End;
		volatile boolean m_bPlay, m_bPause, m_bAudio, m_bFast, m_bCircle = true, m_bExpand;
		boolean m_bTime;
		List<int[]> m_listSeg;
		File m_fileRec;
		long m_lRecStart;
		ScheduledFuture<?> m_fut, m_futDown;
		final List<Long> m_listScreen = new CopyOnWriteArrayList<Long>();

		Pl(String strCb) {
			m_strCb = strCb;
		}
	}

	private static final Map<Long, Object> s_hmHandle = new ConcurrentHashMap<Long, Object>();
	private static final AtomicLong s_s64Next = new AtomicLong(0x10000);
	private static final Class<?>[] II = { int.class, int.class }, IB = { int.class, byte[].class };
	/**
	 * Every live frame and snapshot here is a fixed 64 by 36 grey picture, not the camera's image.
	 */
	private static final int W = 64, H = 36;
	static final ScheduledExecutorService s_exec = executor("NetCore");

	static ScheduledExecutorService executor(final String strName) {
		return Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, strName);
				t.setDaemon(true);
				return t;
			}
		});
	}

	/** Calls obj.strName(args) if obj has that public method; false when it has not. */
	static boolean call(Object obj, String strName, Class<?>[] types, Object... args) {
		try {
			if (obj != null)
				obj.getClass().getMethod(strName, types).invoke(obj, args);
			return obj != null;
		} catch (NoSuchMethodException e) {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/** NACallBack: 32-byte GBK id, then the UTF-8 XML (none for the bare start event). */
	static void post(Na na, String strDid, String strXml) {
		if (!na.m_bRun)
			return;
		byte[] id = strDid.getBytes(Charset.forName("GBK"));
		byte[] xml = strXml == null ? new byte[0] : strXml.getBytes(Charset.forName("UTF-8"));
		byte[] by = Arrays.copyOf(id, 32 + xml.length);
		Arrays.fill(by, Math.min(id.length, 32), 32, (byte) 0);
		System.arraycopy(xml, 0, by, 32, xml.length);
		call(na.m_objCb, "NACallBack", new Class<?>[] { byte[].class }, (Object) by);
	}

	/** To every NA handle where the device is logged in. */
	static void broadcast(String strDid, String strXml) {
		for (Object o : s_hmHandle.values()) {
			Ses s = o instanceof Na ? ((Na) o).m_hmSes.get(strDid) : null;
			if (s != null && s.m_bLogin)
				post((Na) o, strDid, strXml);
		}
	}

	/** Test hook: device strDid raises an alarm (CID strCid, zone s32Zone); it logs it and pushes it. */
	static void alarm(String strDid, String strCid, int s32Zone) {
		SimDevice dev = SimWorld.device(strDid);
		if (dev != null)
			dev.alarm(strCid, s32Zone);
	}

	/** Test hook behind World.reset: every player stops and is dropped silently, so none reports into a later test. */
	static void resetPlayers() {
		for (Map.Entry<Long, Object> e : s_hmHandle.entrySet()) {
			if (e.getValue() instanceof Pl) {
				Pl p = (Pl) e.getValue();
				p.m_objCb = null;
				if (p.m_fut != null)
					p.m_fut.cancel(false);
				if (p.m_futDown != null)
					p.m_futDown.cancel(false);
				p.m_bPlay = false;
				s_hmHandle.remove(e.getKey());
			}
		}
	}

	private static long open(Object o) {
		long h = s_s64Next.incrementAndGet();
		s_hmHandle.put(h, o);
		return h;
	}

	private static Na na(long h) {
		Object o = s_hmHandle.get(h);
		return o instanceof Na ? (Na) o : null;
	}

	private static Pl pl(long h) {
		Object o = s_hmHandle.get(h);
		return o instanceof Pl ? (Pl) o : null;
	}

	private static Ses ses(long h, String strDid) {
		Na n = na(h);
		return n == null || strDid == null ? null : n.m_hmSes.get(strDid);
	}

	/** StructNetInfo: did at 212 (32 bytes), channel at 260. */
	private static String did(byte[] by) {
		return by == null || by.length < 244 ? "" : new String(by, 212, 32, Charset.forName("ISO-8859-1")).trim();
	}

	private static void netInfo(long h, byte[] by) {
		Pl p = pl(h);
		if (p != null) {
			p.m_strDid = did(by);
			p.m_s32Ch = by != null && by.length > 260 ? by[260] & 0xff : 0;
		}
	}

	// ---------------------------------------------------------------- NA: sessions and the registration server
	public static long NAOpenHandle(int s32Type) { return open(new Na()); }

	public static void NASetCallBack(long h, Object obj) {
		Na n = na(h);
		if (n != null)
			n.m_objCb = obj;
	}

	public static void NAInit(long h) { }

	public static void NAStartRun(long h) {
		final Na n = na(h);
		if (n == null || n.m_bRun)
			return;
		n.m_bRun = true;
		s_exec.execute(new Runnable() {
			public void run() {
				post(n, SimWorld.SERVER_ID, null);
			}
		});
	}

	public static void NAStopRun(long h) {
		Na n = na(h);
		if (n != null) {
			n.m_bRun = false;
			n.m_hmSes.clear();
		}
	}

	public static boolean NAIsRunning(long h) {
		Na n = na(h);
		return n != null && n.m_bRun;
	}

	public static void NAUnInit(long h) { NAStopRun(h); }

	public static void NACloseHandle(long h) {
		NAStopRun(h);
		s_hmHandle.remove(h);
	}

	/**
	 * Both settings are ignored; every device and server reply comes from SimWorld in memory,
	 * whatever address or net info is set.
	 */
	public static void NASetNetInfo(long h, byte[] by, int s32Len) { }
	public static void NASetServer(long h, String strServer) { }

	public static int NAAddDev(long h, byte[] by, int s32Len) {
		Na n = na(h);
		if (n == null || did(by).isEmpty())
			return -1;
		n.ses(did(by), true);
		return 0;
	}

	public static void NADelDev(long h, String strDid) {
		Na n = na(h);
		if (n != null && strDid != null)
			n.m_hmSes.remove(strDid);
	}

	/** Sessions stay up in memory; nothing to keep alive. */
	public static void NAKeepAlive(long h, String strDid, boolean bKeep) { }

	public static boolean NAIsConnected(long h, String strDid) {
		Ses s = ses(h, strDid);
		return s != null && s.m_bLogin;
	}

	public static void NAReqDeviceXml(long h, final String strDid, byte[] by, int s32Len) {
		final Na n = na(h);
		if (n == null || !n.m_bRun || strDid == null || by == null)
			return;
		// An id that SimWorld does not know gets an NmxOffline reply, posted from the executor
		// thread rather than from any network exchange.
		SimDevice dev = SimWorld.device(strDid);
		if (dev != null)
			dev.request(n, Arrays.copyOf(by, Math.min(s32Len, by.length)));
		else
			s_exec.execute(new Runnable() {
				public void run() {
					post(n, strDid, "<NmxOffline/>");
				}
			});
	}

	public static void NAReqDeviceXmlLogin(long h, String strDid, byte[] by, int s32Len) {
		Na n = na(h);
		if (n != null && strDid != null)
			n.ses(strDid, true);
		NAReqDeviceXml(h, strDid, by, s32Len);
	}

	public static void NAReqServerXml(long h, byte[] by, int s32Len) {
		final Na n = na(h);
		if (n == null || !n.m_bRun || by == null)
			return;
		final SimNode root = SimNode.parse(by, s32Len);
		s_exec.execute(new Runnable() {
			public void run() {
				SimNode sec = root == null ? null : root.first(), q = sec == null ? null : sec.first();
				if (q != null)
					post(n, SimWorld.SERVER_ID, SimWorld.reg(q.m_strName, q).doc(sec.m_strName));
			}
		});
	}

	private static void search(long h, final String strDid) {
		final Na n = na(h);
		if (n == null)
			return;
		NAStopSearchInfo(h);
		// A search answers once, 300 ms after the call, with SimWorld's LAN record, and only if
		// SimWorld has one; a new search cancels the pending one first.
		n.m_futSearch = s_exec.schedule(new Runnable() {
			public void run() {
				SimNode r = SimWorld.lan(strDid);
				if (r != null)
					post(n, SimWorld.SERVER_ID, r.doc("Ndk"));
			}
		}, 300, TimeUnit.MILLISECONDS);
	}

	public static void NAStartSearchInfo(long h) { search(h, null); }

	public static void NAStopSearchInfo(long h) {
		Na n = na(h);
		if (n != null && n.m_futSearch != null)
			n.m_futSearch.cancel(false);
	}

	public static void NAStartSearchDid(long h, String strDid) {
		if (strDid != null)
			search(h, strDid);
	}

	public static void NAStopSearchDid(long h) { NAStopSearchInfo(h); }

	public static int NASetDownloadPath(long h, String strDid, String strDir) {
		Na n = na(h);
		if (n == null || strDid == null)
			return -1;
		n.ses(strDid, true).m_strDir = strDir;
		return 0;
	}

	// ---------------------------------------------------------------- players
	private static void cb(Pl p, int s32What, int s32Arg) {
		call(p.m_objCb, p.m_strCb, II, s32What, s32Arg);
	}

	private static void ev(final Pl p, final int s32What, final int s32Arg) {
		s_exec.execute(new Runnable() {
			public void run() {
				cb(p, s32What, s32Arg);
			}
		});
	}

	/** The device behind a player, when it is logged in on the player's NA handle. */
	private static SimDevice online(Pl p) {
		Ses s = ses(p.m_s64Na, p.m_strDid);
		return s != null && s.m_bLogin ? SimWorld.device(p.m_strDid) : null;
	}

	private static void setCb(long h, Object obj) {
		Pl p = pl(h);
		if (p != null)
			p.m_objCb = obj;
	}

	private static void setNa(long h, long s64Na) {
		Pl p = pl(h);
		if (p != null)
			p.m_s64Na = s64Na;
	}

	/** Flag 0 playing, 1 audio, 2 paused, 3 recording, 4 fast mode, 5 circle view, else first expand. */
	private static boolean is(long h, int s32Flag) {
		Pl p = pl(h);
		return p != null && (s32Flag == 0 ? p.m_bPlay : s32Flag == 1 ? p.m_bAudio : s32Flag == 2 ? p.m_bPause
				: s32Flag == 3 ? p.m_fileRec != null : s32Flag == 4 ? p.m_bFast : s32Flag == 5 ? p.m_bCircle : p.m_bExpand);
	}

	/** Sets flag 1 (audio, only while playing), 2 (paused) or else fast mode. */
	private static void flag(long h, int s32Flag, boolean b) {
		Pl p = pl(h);
		if (p == null)
			return;
		if (s32Flag == 1)
			p.m_bAudio = b && p.m_bPlay;
		else if (s32Flag == 2)
			p.m_bPause = b;
		else
			p.m_bFast = b;
	}

	private static String stamp() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/** A recording file: a short text the local player reads its length from. */
	static void writeRec(File f, String strDid, int s32Ch, int s32Secs) {
		try {
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			// Recordings and downloads hold one text line, such as "SIMREC did 0 12" for channel 0
			// and 12 seconds, not video; readRec takes the fourth word as the length.
			out.write(("SIMREC " + strDid + " " + s32Ch + " " + s32Secs + "\n").getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int readRec(File f) {
		try {
			String[] s = new String(Files.readAllBytes(f.toPath()), "UTF-8").trim().split(" ");
			// A file not starting with SIMREC is given one second per KiB, at least 1: a 5000-byte
			// file plays for 4 s; an unreadable one plays for 1 s.
			return s[0].equals("SIMREC") ? Math.max(1, Integer.parseInt(s[3])) : Math.max(1, (int) (f.length() / 1024));
		} catch (Exception e) {
			return 1;
		}
	}

	/** Live video: −1 when the device is not logged in or has no such channel. */
	private static int live(long h) {
		final Pl p = pl(h);
		final SimDevice dev = p == null ? null : online(p);
		if (dev == null || p.m_s32Ch >= dev.m_s32Ch)
			return -1;
		stop(p);
		p.m_bPlay = true;
		p.m_bPause = false;
		s_exec.execute(new Runnable() {
			public void run() {
				// When the callback object has a public VSCallBack(int, byte[]), it gets the width
				// 64 and height 36 as little-endian byte pairs and one grey ARGB frame, and
				// nothing else; otherwise the int callback gets event 0 and the current second of
				// day, and each attached screen gets event 1.
				if (call(p.m_objCb, "VSCallBack", IB, 8, new byte[] { W & 0xff, W >> 8 })) {
					call(p.m_objCb, "VSCallBack", IB, 9, new byte[] { H & 0xff, H >> 8 });
					byte[] argb = new byte[W * H * 4];
					Arrays.fill(argb, (byte) 0x80);
					call(p.m_objCb, "VSCallBack", IB, 1, argb);
					return;
				}
				cb(p, 0, 0);
				cb(p, 1, LocalTime.now().toSecondOfDay());
				for (long s : p.m_listScreen)
					if (pl(s) != null)
						cb(pl(s), 1, 0);
			}
		});
		return 0;
	}

	private static void stop(Pl p) {
		if (p.m_fut != null)
			p.m_fut.cancel(false);
		stopRec(p);
		p.m_bAudio = false;
		if (p.m_bPlay) {
			p.m_bPlay = false;
			ev(p, 0, 0);
		}
	}

	private static void stop(long h) {
		Pl p = pl(h);
		if (p != null)
			stop(p);
	}

	private static void stopRec(Pl p) {
		if (p.m_fileRec != null)
			writeRec(p.m_fileRec, p.m_strDid, p.m_s32Ch, (int) Math.max(1, (System.currentTimeMillis() - p.m_lRecStart) / 1000));
		p.m_fileRec = null;
	}

	/** Plays a file of s32End seconds from s32Pos, or (bTime) the recording segments from second of day s32Pos. */
	private static void play(final Pl p, int s32Pos, int s32End, boolean bTime) {
		stop(p);
		p.m_s32Pos = s32Pos;
		p.m_s32End = s32End;
		p.m_bTime = bTime;
		p.m_bPlay = true;
		p.m_bPause = false;
		ev(p, 0, 0);
		ev(p, 1, bTime ? s32Pos : 0);
		if (!bTime)
			ev(p, 4, s32End);
		// Each 200 ms tick advances one second, two in fast mode, so playback runs five times
		// faster than real time: a 60-second file ends after about 12 s, or 6 s in fast mode.
		p.m_fut = s_exec.scheduleAtFixedRate(new Runnable() {
			public void run() {
				for (int i = p.m_bFast ? 2 : 1; i > 0 && p.m_bPlay && !p.m_bPause; i--)
					step(p);
			}
		}, 200, 200, TimeUnit.MILLISECONDS);
	}

	private static void step(Pl p) {
		p.m_s32Pos++;
		if (p.m_bTime && p.m_s32Pos >= p.m_s32End) {
			for (int[] seg : p.m_listSeg)
				if (seg[0] >= p.m_s32End) {
					p.m_s32Pos = seg[0];
					p.m_s32End = seg[1];
					break;
				}
		}
		if (p.m_s32Pos >= p.m_s32End) {
			p.m_fut.cancel(false);
			stopRec(p);
			p.m_bPlay = false;
			cb(p, 7, 0);
		} else if (p.m_bTime) {
			cb(p, 1, p.m_s32Pos);
		} else {
			cb(p, 3, p.m_s32Pos);
			cb(p, 6, p.m_s32Pos * 100 / p.m_s32End);
		}
	}

	/** Remote playback: Client/Playback (FileName, Offset) or Client/PlaybackTime (Ch, DateTime). */
	private static void playback(long h, byte[] by, int s32Len, boolean bStart) {
		Pl p = pl(h);
		SimDevice dev = p == null ? null : online(p);
		SimNode root = SimNode.parse(by, s32Len), q = root == null || root.first() == null ? null : root.first().first();
		if (dev == null || q == null || !bStart || q.num("Ctrl", 0) != 0) {
			if (p != null)
				stop(p);
			return;
		}
		if (q.m_strName.equals("Playback")) {
			int s32End = dev.fileLength(q.pay("FileName"));
			if (s32End > 0)
				play(p, Math.min(q.num("Offset", 0), s32End - 1), s32End, false);
			return;
		}
		String[] t = String.valueOf(q.pay("DateTime")).split("\\.");
		// DateTime is split on dots and fields 3 to 5 give the second of day, so a time part
		// 10.30.05 gives 37805; with fewer than six fields the start is second 0 and the day key
		// is empty.
		int s32Sec = t.length < 6 ? 0 : Integer.parseInt(t[3]) * 3600 + Integer.parseInt(t[4]) * 60 + Integer.parseInt(t[5]);
		p.m_listSeg = dev.segments(q.num("Ch", p.m_s32Ch), t.length < 6 ? "" : t[0] + "." + t[1] + "." + t[2]);
		for (int[] seg : p.m_listSeg)
			if (seg[1] > s32Sec) {
				play(p, Math.max(s32Sec, seg[0]), seg[1], true);
				return;
			}
		stop(p);
		ev(p, 7, 0);
	}

	private static int playFile(long h, String strPath) {
		Pl p = pl(h);
		File f = strPath == null ? null : new File(strPath);
		if (p == null || f == null || !f.isFile())
			return -1;
		play(p, 0, readRec(f), false);
		return 0;
	}

	private static int record(long h, String strDir) {
		Pl p = pl(h);
		if (p == null || !p.m_bPlay || strDir == null)
			return -1;
		stopRec(p);
		p.m_fileRec = new File(strDir, stamp() + "_" + p.m_strDid + "_" + p.m_s32Ch + ".264");
		p.m_lRecStart = System.currentTimeMillis();
		writeRec(p.m_fileRec, p.m_strDid, p.m_s32Ch, 0);
		return 0;
	}

	private static void stopRecord(long h) {
		Pl p = pl(h);
		if (p != null)
			stopRec(p);
	}

	/** A snapshot: a small JPEG of the current (grey) frame. */
	private static int shot(long h, String strDir) {
		Pl p = pl(h);
		if (p == null || !p.m_bPlay || strDir == null)
			return -1;
		try {
			// The snapshot is always a uniform grey 64 by 36 JPEG, whatever the player shows.
			BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < W; x++)
				for (int y = 0; y < H; y++)
					img.setRGB(x, y, 0x808080);
			File f = new File(strDir, stamp() + "_" + p.m_strDid + "_" + p.m_s32Ch + ".jpg");
			f.getParentFile().mkdirs();
			return ImageIO.write(img, "jpg", f) ? 0 : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/** Downloads the current recording into strPath; reports 3 when the file is written. */
	private static int download(long h, final int s32Ch, final String strPath) {
		final Pl p = pl(h);
		if (p == null || online(p) == null || strPath == null)
			return -1;
		// The download is a text recording written after 500 ms, with the player's end position as
		// length or 10 s when none is set; there are no progress events, only 3 when done.
		p.m_futDown = s_exec.schedule(new Runnable() {
			public void run() {
				writeRec(new File(strPath), p.m_strDid, s32Ch, p.m_s32End > 0 ? p.m_s32End : 10);
				cb(p, 3, 0);
			}
		}, 500, TimeUnit.MILLISECONDS);
		return 0;
	}

	private static void stopDownload(long h) {
		Pl p = pl(h);
		if (p != null && p.m_futDown != null)
			p.m_futDown.cancel(false);
	}

	private static int close(long h) {
		stop(h);
		stopDownload(h);
		return s_hmHandle.remove(h) != null ? 0 : -1;
	}

	// ---------------------------------------------------------------- VP: video player
	public static long VPOpenHandle(int s32Type) { return open(new Pl("VPCallBack")); }
	public static void VPSetCallBack(long h, Object obj) { setCb(h, obj); }
	public static void VPSetNetManageAll(long h, long s64Na) { setNa(h, s64Na); }
	public static void VPSetNetInfo(long h, byte[] by, int s32Len) { netInfo(h, by); }
	public static int VPStartPlayReal(long h) { return live(h); }
	public static void VPStopPlayReal(long h) { stop(h); }
	public static boolean VPIsPlay(long h) { return is(h, 0); }
	public static boolean VPIsAudio(long h) { return is(h, 1); }
	public static boolean VPIsPause(long h) { return is(h, 2); }
	public static boolean VPIsRecord(long h) { return is(h, 3); }
	public static boolean VPIsFastMode(long h) { return is(h, 4); }
	public static int VPStartPlayLocalFile(long h, String strPath) { return playFile(h, strPath); }
	public static void VPStopPlayLocalFile(long h) { stop(h); }
	public static void VPPausePlay(long h) { flag(h, 2, true); }
	public static void VPContinuePlay(long h) { flag(h, 2, false); }
	public static void VPReqXmlPausePlayback(long h) { flag(h, 2, !is(h, 2)); }
	public static void VPReqXmlStartPlayback(long h, byte[] by, int s32Len) { playback(h, by, s32Len, true); }
	public static void VPReqXmlStopPlayback(long h, byte[] by, int s32Len) { playback(h, by, s32Len, false); }
	public static int VPStartDownLoadVideoFile(long h, int s32Ch, String strPath) { return download(h, s32Ch, strPath); }
	public static void VPStartDownLoadCloudVideoFile(long h, int s32Ch, String strPath) { download(h, s32Ch, strPath); }
	public static void VPStopDownLoadVideoFile(long h) { stopDownload(h); }
	public static int VPStartRecordVideo(long h, String strDir) { return record(h, strDir); }
	public static void VPStopRecordVideo(long h) { stopRecord(h); }
	public static int VPShotScreen(long h, String strDir) { return shot(h, strDir); }
	public static void VPStartAudio(long h) { flag(h, 1, true); }
	public static void VPStartAudioEx(long h, int s32Mode) { flag(h, 1, true); }
	public static void VPStopAudio(long h) { flag(h, 1, false); }
	/**
	 * Silence and PTZ commands are accepted and ignored here; nothing is sent to a device.
	 */
	public static void VPSetSilent(long h, boolean bSilent) { }
	public static void VPSetPtz(long h, int s32Cmd) { }
	public static void VPSetPtzEx(long h, int s32Cmd, int s32Value) { }
	public static void VPSetFastMode(long h) { flag(h, 4, true); }
	public static void VPSetNormalMode(long h) { flag(h, 4, false); }
	public static void VPOnNdkDrawFrame(long h) { }
	public static void VPOnNdkSurfaceChanged(long h, int s32Width, int s32Height) { }
	public static void VPOnNdkSurfaceCreated(long h) { }
	public static int VPCloseHandle(long h) { return close(h); }

	// ---------------------------------------------------------------- VS: fisheye player surface
	public static long VSOpenHandle() { return open(new Pl("VPCallBack")); }
	public static void VSSetCallBack(long h, Object obj) { setCb(h, obj); }
	public static void VSSetNetManageAll(long h, long s64Na) { setNa(h, s64Na); }
	public static void VSSetNetInfo(long h, byte[] by, int s32Len) { netInfo(h, by); }
	public static int VSStartPlayRealMain(long h) { return live(h); }
	public static void VSStopPlayReal(long h) { stop(h); }
	public static boolean VSIsPlay(long h) { return is(h, 0); }
	public static boolean VSIsAudio(long h) { return is(h, 1); }
	public static boolean VSIsPause(long h) { return is(h, 2); }
	public static boolean VSIsRecord(long h) { return is(h, 3); }
	public static boolean VSIsFastMode(long h) { return is(h, 4); }
	public static int VSStartPlayLocalFile(long h, String strPath) { return playFile(h, strPath); }
	public static void VSStopPlayLocalFile(long h) { stop(h); }
	public static void VSPausePlay(long h) { flag(h, 2, true); }
	public static void VSContinuePlay(long h) { flag(h, 2, false); }
	public static void VSReqXmlPausePlayback(long h) { flag(h, 2, !is(h, 2)); }
	public static void VSReqXmlStartPlayback(long h, byte[] by, int s32Len) { playback(h, by, s32Len, true); }
	public static void VSReqXmlStopPlayback(long h, byte[] by, int s32Len) { playback(h, by, s32Len, false); }
	public static int VSStartDownLoadVideoFile(long h, int s32Ch, String strPath) { return download(h, s32Ch, strPath); }
	public static void VSStartDownLoadCloudVideoFile(long h, int s32Ch, String strPath) { download(h, s32Ch, strPath); }
	public static void VSStopDownLoadVideoFile(long h) { stopDownload(h); }
	public static int VSStartRecordVideo(long h, String strDir) { return record(h, strDir); }
	public static void VSStopRecordVideo(long h) { stopRecord(h); }
	public static int VSShotScreen(long h, String strDir) { return shot(h, strDir); }
	public static void VSStartAudio(long h) { flag(h, 1, true); }
	public static void VSStartAudioEx(long h, int s32Mode) { flag(h, 1, true); }
	public static void VSStopAudio(long h) { flag(h, 1, false); }
	public static void VSSetSilent(long h, boolean bSilent) { }
	public static void VSSetPtz(long h, int s32Cmd) { }
	public static void VSSetPtzEx(long h, int s32Cmd, int s32Value) { }
	public static void VSSetFastMode(long h) { flag(h, 4, true); }
	public static void VSSetNormalMode(long h) { flag(h, 4, false); }
	/**
	 * Fisheye view gestures change no state here, so later queries report the same view as before.
	 */
	public static void VSTransByPoint(long h, float fX, float fY) { }
	public static void VSRotateByPoint(long h, int s32X, float fRotate) { }
	public static void VSScaleByFloat(long h, float fScale) { }
	public static void VSOnNdkDrawFrame(long h) { }
	public static void VSOnNdkSurfaceChanged(long h, int s32Width, int s32Height) { }
	public static void VSOnNdkSurfaceCreatedFishEye(long h) { }
	public static int VSCloseHandle(long h) { return close(h); }

	// ---------------------------------------------------------------- VD: fisheye decoder feeding SS panes
	public static long VDOpenHandle() { return open(new Pl("VDCallBack")); }
	public static void VDSetCallBack(long h, Object obj) { setCb(h, obj); }
	public static void VDSetNetInfo(long h, byte[] by, int s32Len) { netInfo(h, by); }
	public static void VDSetNetManage(long h, long s64Na) { setNa(h, s64Na); }
	public static void VDSetNetManageAll(long h, long s64Na) { setNa(h, s64Na); }

	public static void VDAddScreen(long h, long s64Screen) {
		Pl p = pl(h), s = pl(s64Screen);
		if (p != null && s != null && !p.m_listScreen.contains(s64Screen)) {
			p.m_listScreen.add(s64Screen);
			if (p.m_bPlay)
				ev(s, 1, 0);
		}
	}

	public static void VDDelScreen(long h, long s64Screen) {
		Pl p = pl(h);
		if (p != null)
			p.m_listScreen.remove(s64Screen);
	}

	public static void VDStartPlayReal(long h) { live(h); }
	public static void VDStartPlayRealMain(long h) { live(h); }
	public static void VDStopPlayReal(long h) { stop(h); }
	public static boolean VDIsPlay(long h) { return is(h, 0); }
	public static void VDStartAudio(long h) { flag(h, 1, true); }
	public static void VDStopAudio(long h) { flag(h, 1, false); }
	public static int VDStartRecordVideo(long h, String strDir) { return record(h, strDir); }
	public static void VDStopRecordVideo(long h) { stopRecord(h); }
	public static boolean VDIsRecord(long h) { return is(h, 3); }
	public static int VDShotScreenJpeg(long h, String strDir) { return shot(h, strDir); }
	public static void VDCloseHandle(long h) { close(h); }

	// ---------------------------------------------------------------- SS: one dewarp pane
	public static long SSOpenHandle() { return open(new Pl("VPCallBack")); }
	public static void SSSetCallBack(long h, Object obj) { setCb(h, obj); }

	public static void SSStartPlay(long h) {
		Pl p = pl(h);
		if (p != null)
			p.m_bPlay = true;
	}

	/** 0 reset, 1 expand the circle, 2 shrink it, 9 return, 13 mode (0 is the circle view); the pane redraws (14). */
	public static void SSProcessCmd(long h, int s32Cmd, int s32Param, float fValue) {
		Pl p = pl(h);
		if (p == null)
			return;
		if (s32Cmd == 0 || s32Cmd == 2 || s32Cmd == 13) {
			p.m_bCircle = s32Cmd != 13 || s32Param == 0;
			p.m_bExpand = false;
		} else if (s32Cmd == 1) {
			p.m_bCircle = false;
			p.m_bExpand = true;
		} else if (s32Cmd == 9) {
			p.m_bExpand = false;
		}
		ev(p, 14, 0);
	}

	public static boolean SSIsCircle(long h) { return is(h, 5); }
	public static boolean SSIsFirstExpand(long h) { return is(h, 7); }
	public static void SSOnNdkDrawFrame(long h) { }
	public static void SSOnNdkSurfaceChanged(long h, int s32Width, int s32Height) { }
	public static void SSOnNdkSurfaceCreatedFishEye(long h) { }
	public static void SSCloseHandle(long h) { s_hmHandle.remove(h); }

	// ---------------------------------------------------------------- TB: two-way talk
	public static long TBOpenHandle(int s32Type) { return open(new Pl("TBCallBack")); }
	public static void TBSetCallBack(long h, Object obj) { setCb(h, obj); }
	public static void TBSetNetManageAll(long h, long s64Na) { setNa(h, s64Na); }
	public static void TBSetNetInfo(long h, byte[] by, int s32Len) { netInfo(h, by); }

	/** 10 open, 11 failed (device not logged in), 1 occupied (another talk to the device is open). */
	public static void TBStartPlay(long h) {
		final Pl p = pl(h);
		if (p == null)
			return;
		int s32Ret = online(p) == null ? 11 : 10;
		for (Object o : s_hmHandle.values())
			if (o != p && o instanceof Pl && ((Pl) o).m_strCb.equals(p.m_strCb) && ((Pl) o).m_bPlay
					&& ((Pl) o).m_strDid.equals(p.m_strDid) && s32Ret == 10)
				s32Ret = 1;
		p.m_bPlay = s32Ret == 10;
		final int s32Res = s32Ret;
		// the device answers after a round trip, as a real one does (the caller shows "opening" first)
		s_exec.schedule(new Runnable() {
			public void run() {
				cb(p, s32Res, 0);
			}
		}, 100, TimeUnit.MILLISECONDS);
	}

	public static void TBStartPlayEx(long h, int s32Mode) { TBStartPlay(h); }

	public static void TBStopPlay(long h) {
		Pl p = pl(h);
		if (p != null)
			p.m_bPlay = false;
	}

	public static boolean TBIsPlay(long h) { return is(h, 0); }

	public static int TBSetSilent(long h, boolean bSilent) { return pl(h) != null ? 0 : -1; }

	public static void TBCloseHandle(long h) {
		TBStopPlay(h);
		s_hmHandle.remove(h);
	}

	// ---------------------------------------------------------------- SK: microphone to the device
	public static long SKOpenHandle(int s32Type) { return open(new Pl("SKCallBack")); }
	public static void SKSetCallBack(long h, Object obj) { setCb(h, obj); }
	public static void SKSetNetManageAll(long h, long s64Na) { setNa(h, s64Na); }
	public static void SKSetNetInfo(long h, byte[] by, int s32Len) { netInfo(h, by); }

	public static void SKStartPlay(long h) {
		Pl p = pl(h);
		// No event is reported to the callback; playing only reflects whether the device is logged
		// in on the player's NA handle.
		if (p != null)
			p.m_bPlay = online(p) != null;
	}

	public static void SKStopPlay(long h) {
		Pl p = pl(h);
		if (p != null)
			p.m_bPlay = false;
	}

	public static void SKSetSilent(long h, boolean bSilent) { }

	/** The device plays what it gets; nothing comes back. */
	public static void SKSendDataToQueue(long h, byte[] by, int s32Len) { }
	public static void SKCloseHandle(long h) { s_hmHandle.remove(h); }
}
