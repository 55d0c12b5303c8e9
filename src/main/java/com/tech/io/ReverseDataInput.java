/*
 * Reads little-endian data by letting DataInputStream read the big-endian value and then reversing
 * its bytes. Single-byte reads, skips, readFully and readLine pass straight through. Float and
 * double are rebuilt from the reversed int and long bit patterns. readUTF hands this object to
 * DataInputStream.readUTF, which reads the length through this class's readUnsignedShort, so the
 * length is taken little-endian.
 */
package com.tech.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * DataInput over a DataInputStream in little-endian byte order (the byte order of the native SDK's structs).
 */
public class ReverseDataInput implements DataInput {
	private DataInputStream m_in;

	public ReverseDataInput(DataInputStream in) {
		m_in = in;
	}

	public void readFully(byte[] b) throws IOException {
		m_in.readFully(b);
	}

	public void readFully(byte[] b, int off, int len) throws IOException {
		m_in.readFully(b, off, len);
	}

	public int skipBytes(int n) throws IOException {
		return m_in.skipBytes(n);
	}

	public boolean readBoolean() throws IOException {
		return m_in.readBoolean();
	}

	public byte readByte() throws IOException {
		return m_in.readByte();
	}

	public int readUnsignedByte() throws IOException {
		return m_in.readUnsignedByte();
	}

	public short readShort() throws IOException {
		return Short.reverseBytes(m_in.readShort());
	}

	public int readUnsignedShort() throws IOException {
		// Masking gives 0 to 65535: bytes 00 80 reverse to the short -32768, which becomes 32768.
		return readShort() & 0xFFFF;
	}

	public char readChar() throws IOException {
		return Character.reverseBytes(m_in.readChar());
	}

	public int readInt() throws IOException {
		return Integer.reverseBytes(m_in.readInt());
	}

	public long readLong() throws IOException {
		return Long.reverseBytes(m_in.readLong());
	}

	public float readFloat() throws IOException {
		// Example: bytes 00 00 80 3F give the int 0x3F800000, which is 1.0f.
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	@SuppressWarnings("deprecation")
	public String readLine() throws IOException {
		return m_in.readLine();
	}

	public String readUTF() throws IOException {
		// modified UTF-8 with a little-endian length
		return DataInputStream.readUTF(this);
	}
}
