/*
 * Reads and writes fixed-width binary fields over DataInput and DataOutput: ints as single bytes,
 * and strings as byte blocks of a set length in the platform, ISO-8859-1 or GBK charset. Each int
 * goes out as its low 8 bits and comes back as 0 to 255, so an array round-trips only when its
 * values lie in that range. On write, strings are zero-padded or cut to the field length. On read,
 * the ISO-8859-1 and GBK readers trim the decoded text.
 */
package com.tech.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StreamUtil {

	public static void writeIntToByte(DataOutput in, int[] srcDataArray) throws IOException {
		for(int i=0; i<srcDataArray.length; i++) {
			int value = srcDataArray[i];
			// writeByte keeps only the low 8 bits: 300 is written as 44, and -1 as 0xFF.
			in.writeByte(value);
		}
	}
	
	public static void writeIntIntToByte(DataOutput in, int[][] srcDataArray) throws IOException {
		for(int i=0; i<srcDataArray.length; i++) {
			// Rows are written in order with no length marker, so the reader must already know
			// each row's width.
			for(int j=0; j<srcDataArray[i].length; j++) {
				int value = srcDataArray[i][j];
				in.writeByte(value);
			}
		}
	}
	
	//每个byte读作一个无符号int
	public static int[] readByteToInt(DataInput in, int byteToIntSumLength) throws IOException{
		int[] destDataArray = new int[byteToIntSumLength];
		for(int i=0;i<byteToIntSumLength;i++){
			// Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 becomes 255.
			destDataArray[i] = in.readByte()&0xFF;
		}
		return destDataArray;
	}
	
	//每个byte读作一个无符号int
	public static int[][] readByteToIntInt(DataInput in, int byteToIntSumLength1,int byteToIntSumLength2) throws IOException{
		// The reader assumes a rectangle of byteToIntSumLength1 rows, each byteToIntSumLength2
		// bytes wide.
		int[][] destDataArray = new int[byteToIntSumLength1][byteToIntSumLength2];
		for(int i=0;i<byteToIntSumLength1;i++){
			for(int j = 0;j<byteToIntSumLength2;j++){
				destDataArray[i][j] = in.readByte()&0xFF;
			}
		}
		return destDataArray;
	}
	
	/**
	 * 从输入流中读取ISO-8859-1字符串
	 * 
	 * @param in
	 *            输入流
	 * @return 字符串
	 * @throws IOException
	 */
	public static String readString8859(DataInput in, int length)
			throws IOException {
		String serverIp = readString(in, length, "ISO-8859-1");
		// trim drops the trailing zero bytes that the writers pad short strings with, along with
		// spaces and other control characters at either end.
		return serverIp.trim();
	}

	/**
	 * 从输入流中读取字符串
	 * 
	 * @param in
	 *            输入流
	 * @return 字符串
	 * @throws IOException
	 */
	public static String readStringGbk(DataInput in, int length)
			throws IOException {
		String serverIp = readString(in, length, "gbk");
		return serverIp.trim();
	}

	public static String readString(DataInput in, int length, String encoding)
			throws IOException {
		byte[] ips = new byte[length];
		// readFully blocks until length bytes have arrived and throws EOFException if the stream
		// ends first.
		in.readFully(ips);
		return new String(ips, encoding);
	}
	
	
	/**
	 * 像输出流中写入字符串
	 * @param out 输出流
	 * @param str 字符串
	 * @param length 字符串长度
	 * @throws IOException
	 */
	public static void writeString(DataOutput out, String str, int length) throws IOException {
		byte[] request = new byte[length];
		// getBytes with no argument uses the platform default charset.
		byte[] ips = str.getBytes();
		// Example: a 3-byte string in a 16-byte field fills bytes 0 to 2 and leaves 13 zero bytes;
		// a longer string is cut at length.
		System.arraycopy(ips, 0, request, 0, Math.min(ips.length, length));
		out.write(request);
	}
	
	/**
	 * 像输出流中写入字符串
	 * @param out 输出流
	 * @param str 字符串
	 * @param length 字符串长度
	 * @throws IOException
	 */
	public static void writeString8859(DataOutput out, String str, int length) throws IOException {
		byte[] request = new byte[length];
		byte[] ips = str.getBytes("ISO-8859-1");
		System.arraycopy(ips, 0, request, 0, Math.min(ips.length, length));
		out.write(request);
	}
	
	/**
	 * 像输出流中写入字符串
	 * @param out 输出流
	 * @param str 字符串
	 * @param length 字符串长度
	 * @throws IOException
	 */
	public static void writeStringGbk(DataOutput out, String str, int length) throws IOException {
		byte[] request = new byte[length];
		byte[] ips = str.getBytes("gbk");
		// Cutting at length can split a two-byte GBK character, leaving half of it at the end of
		// the field.
		System.arraycopy(ips, 0, request, 0, Math.min(ips.length, length));
		out.write(request);
	}
}
