/*
 * Checks that the app's native structs are written as little-endian bytes at fixed offsets, and
 * that ReverseDataInput reads them back in the same order. A second set of checks covers each
 * DataOutput and DataInput primitive, including negative and multi-byte values.
 */
package com.tech.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tech.struct.StructNetInfo;
import com.tech.struct.StructReplayReq;
import com.tech.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native layer's structs as the app writes them: little-endian, read back by ReverseDataInput. */
@RunWith(RobolectricTestRunner.class)
public class ReverseDataTest {

	static ReverseDataInput in(byte[] by) {
		return new ReverseDataInput(new DataInputStream(new ByteArrayInputStream(by)));
	}

	/**
	 * Copies len bytes starting at off; copyOfRange's end index is exclusive.
	 */
	static byte[] bytes(byte[] by, int off, int len) {
		return Arrays.copyOfRange(by, off, off + len);
	}

	/** StructNetInfo: name[32] domain[128] port(int32) id[32] psw[16] did[32] uuid[16] ch(u8) type(u8) = 262 bytes. */
	@Test
	public void netInfoLayout() throws Exception {
		StructNetInfo info = new StructNetInfo();
		info.setDomain("127.0.0.1");
		info.setPort(0x12345678);
		info.setId("admin");
		info.setPsw("123456");
		info.setDid("FOUS-000002-ALARM");
		info.setCh(300);
		info.setType(StructNetInfo.TYPE_LOCAL);
		byte[] by = info.getByteArrayOutputStream().toByteArray();
		assertEquals(262, by.length);
		// The port sits at offset 160, after name[32] and domain[128], and 0x12345678 is written
		// low byte first as 78 56 34 12.
		assertArrayEquals(new byte[] { 0x78, 0x56, 0x34, 0x12 }, bytes(by, 160, 4));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		info.writeObject(new ReverseDataOutput(new DataOutputStream(os)));
		// Writing the struct through a new ReverseDataOutput must give exactly the same 262 bytes.
		assertArrayEquals(by, os.toByteArray());

		ReverseDataInput in = in(by);
		// The name field holds IPC even though no setter was called for it.
		assertEquals("IPC", StreamUtil.readString8859(in, 32).trim());
		assertEquals("127.0.0.1", StreamUtil.readString8859(in, 128).trim());
		assertEquals(0x12345678, in.readInt());
		assertEquals("admin", StreamUtil.readString8859(in, 32).trim());
		assertEquals("123456", StreamUtil.readString8859(in, 16).trim());
		assertEquals("FOUS-000002-ALARM", StreamUtil.readString8859(in, 32).trim());
		assertEquals("", StreamUtil.readString8859(in, 16).trim());
		// The channel is kept in one byte, so 300 comes back as 300 - 256 = 44.
		assertEquals(300 & 0xff, in.readUnsignedByte());
		assertEquals(StructNetInfo.TYPE_LOCAL, in.readUnsignedByte());
	}

	/** StructReplayReq: priority(int32) year(int16) mon day hour(int16) min sec len(int32) = 16 bytes. */
	@Test
	public void replayReqLayoutAndPrimitives() throws Exception {
		StructReplayReq req = new StructReplayReq();
		req.setPriority(1);
		req.setYear((short) 2024);
		req.setMon((byte) 12);
		req.setDay((byte) 31);
		req.setHour((short) 23);
		req.setMin((byte) 59);
		req.setSec((byte) 58);
		req.setLen(86400);
		byte[] by = req.getByteArrayOutputStream().toByteArray();
		// 2024 is 0x07E8, written as E8 07. The int16 hour 23 is written as 23 0. 86400 is
		// 0x015180, written as 80 51 01 00. The sizes add up to 4+2+1+1+2+1+1+4 = 16 bytes.
		assertArrayEquals(new byte[] { 1, 0, 0, 0, (byte) 0xE8, 0x07, 12, 31, 23, 0, 59, 58, (byte) 0x80, 0x51, 0x01, 0 }, by);
		ReverseDataInput in = in(by);
		assertEquals(1, in.readInt());
		assertEquals(2024, in.readShort());
		assertEquals(12, in.readByte());
		assertEquals(31, in.readByte());
		assertEquals(23, in.readUnsignedShort());
		assertEquals(59, in.readByte());
		assertEquals(58, in.readByte());
		assertEquals(86400, in.readInt());

		// every other DataOutput / DataInput member keeps the same order, negative and wide values included
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ReverseDataOutput out = new ReverseDataOutput(new DataOutputStream(os));
		// Both -2 and 0xFFFE become FE FF; only the read method decides whether the value is
		// signed.
		out.writeShort(-2);
		out.writeShort(0xFFFE);
		out.writeChar('\u4e2d');
		out.writeLong(0x0102030405060708L);
		out.writeFloat(1.5f);
		out.writeDouble(-0.25);
		out.writeBoolean(true);
		out.writeUTF("Did\u4e2d");
		out.writeChars("ab");
		by = os.toByteArray();
		assertArrayEquals(new byte[] { (byte) 0xFE, (byte) 0xFF, (byte) 0xFE, (byte) 0xFF, 0x2d, 0x4e, 8, 7, 6, 5, 4, 3, 2, 1 },
				bytes(by, 0, 14));
		// The UTF string starts at byte 27 (2+2+2+8 for short, short, char and long, plus 4+8+1
		// for float, double and boolean). Its length prefix 6, counting three ASCII bytes and
		// three for the CJK char, is also written low byte first.
		assertArrayEquals(new byte[] { 6, 0, 'D', 'i', 'd' }, bytes(by, 27, 5));
		in = in(by);
		assertEquals(-2, in.readShort());
		assertEquals(0xFFFE, in.readUnsignedShort());
		assertEquals('\u4e2d', in.readChar());
		assertEquals(0x0102030405060708L, in.readLong());
		assertEquals(1.5f, in.readFloat(), 0);
		assertEquals(-0.25, in.readDouble(), 0);
		assertEquals(true, in.readBoolean());
		assertEquals("Did\u4e2d", in.readUTF());
		// writeChars writes each char as two bytes without a length prefix, so each one is read
		// back with readChar.
		assertEquals('a', in.readChar());
		assertEquals('b', in.readChar());
	}
}
