/*
 * Opens a TCP connection and exchanges framed byte messages over it. start creates the socket with
 * keep-alive and a 120-second read timeout, wraps its streams in buffered streams and then in
 * ReverseDataInput and ReverseDataOutput, and sets the running flag; stop closes the socket and
 * clears the flag. writeBuffer sends raw bytes and flushes them only while running. readXmlBuffer
 * reads one 16-byte header, whose second 4-byte field is a decimal length in text, then that many
 * payload bytes. start must run before readXmlBuffer, because m_dataIn stays null until start
 * assigns it.
 */
package com.tech.net;

import android.util.Log;

import com.tech.io.ReverseDataInput;
import com.tech.io.ReverseDataOutput;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class NetClient {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	// IO流
	private Socket m_socket;
	private InputStream m_inStream;
	private OutputStream m_outStream;
	private DataInput m_dataIn;
	private DataOutput m_dataOut;

	/**
	 * Only writeBuffer checks this flag; readXmlBuffer reads whether or not the client is running.
	 */
	private boolean m_bIsRunning = false;


	public NetClient() {
		m_bIsRunning = false;
	}

	/**
	 * @Title: start 
	 * @param : @param ip
	 * @param : @param port
	 * @param : @return void
	 */
	public void start(String ip, int port) throws IOException {
		Log.d(TAG, "Start ip:" + ip + ", port:" + port);
		m_socket = new Socket(ip, port);
		m_socket.setKeepAlive(true);
		// A read that waits 120 seconds without data throws an IOException, which readXmlBuffer
		// turns into a null result.
		m_socket.setSoTimeout(1000 * 120); // Input 读取数据超时 120秒
		
		m_inStream = new BufferedInputStream(m_socket.getInputStream());
		// Output is buffered, so written bytes reach the socket only when writeBuffer flushes this
		// stream.
		m_outStream = new BufferedOutputStream(m_socket.getOutputStream());

		m_dataIn = new ReverseDataInput(new DataInputStream(m_inStream));
		m_dataOut = new ReverseDataOutput(new DataOutputStream(m_outStream));

		m_bIsRunning = true;
	}

	public void stop() {
		if (m_socket != null) {
			try {
				// Closing the socket also closes the streams taken from it, so any later read or
				// write on them fails.
				m_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		m_bIsRunning = false;
	}

	/**
	 * @Title: writeBuffer 发送数据
	 * @param : @param buffer
	 * @param : @return
	 * @return boolean
	 */
	public boolean writeBuffer(byte[] buffer) {
		// A null buffer or a failed write or flush gives false. Any other buffer returns true,
		// even when stopped.
		if (buffer == null) {
			return false;
		}

		if (m_bIsRunning) {
			if (m_dataOut != null) {
				try {
					m_dataOut.write(buffer);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}

			// The flush pushes the bytes held by the BufferedOutputStream onto the socket; without
			// it a short message could wait in the buffer.
			if (m_outStream != null) {
				try {
					m_outStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * @Title: readXmlBuffer 读取数据
	 * @param : @return
	 * @return byte[]
	 */
	public byte[] readXmlBuffer() {
		try {
			// One 4-byte array is reused for all four header fields: skip 4 bytes, read the length
			// as 4 ISO-8859-1 digits, skip 8 more bytes, then read the payload. For example,
			// length bytes "0128" give len 128 and a 128-byte payload, while "12ab" fails parseInt
			// and ends in null.
			byte[] buffer_temp = new byte[4];

			m_dataIn.readFully(buffer_temp);	//跳过4个字节

			/* 消息头的四个字节表示数据长度 */
			m_dataIn.readFully(buffer_temp);	
			// ISO-8859-1 maps each byte to exactly one char, so the string always has four
			// characters for parseInt.
			String strTemp = new String(buffer_temp, "ISO-8859-1");
			int len;
			try {
				len = Integer.parseInt(strTemp);
			} catch (NumberFormatException e) {
				throw new IOException("Invalid length field: " + strTemp);
			}
			// parseInt accepts a leading sign, so a field such as "-001" parses; this check
			// rejects it.
			if (len < 0) {
				throw new IOException("Invalid length field: " + strTemp);
			}

			m_dataIn.readFully(buffer_temp);	//跳过4个字节
			m_dataIn.readFully(buffer_temp);	//跳过4个字节

			/* 存储获取服务器的返回信息进行解码 */
			byte[] buffer = new byte[len];	
			m_dataIn.readFully(buffer);

			return buffer;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
