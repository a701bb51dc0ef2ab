package com.ibm.mobileservices.servlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The reply to a MIDP device, written by the sync thread while the request thread waits on this
 * object. Commands go to dout, which writes into baout; flush ends the message with
 * PROTOCOL_END and wakes the waiting threads, after which getData returns the bytes. Commands
 * below zero carry a two-byte length and their data.
 */
public class Message {

	private int transferMax;
	private DataOutput dout;
	private ByteArrayOutputStream baout;
	private int cmdNo;
	private Log log;
	private boolean done = false;

	public Message(int transferMax, DataOutput dout, ByteArrayOutputStream baout, int cmdNo, Log log) {
		this.transferMax = transferMax;
		this.dout = dout;
		this.baout = baout;
		this.cmdNo = cmdNo;
		this.log = log;
	}

	public synchronized void writeCmd(byte cmd) throws IOException {
		dout.writeByte(cmd);
		cmdNo++;
	}

	public synchronized void writeCmd(byte cmd, String value) throws IOException {
		writeCmd(cmd);
		dout.writeUTF(value);
	}

	public synchronized void writeCmd(byte cmd, int value) throws IOException {
		writeCmd(cmd);
		dout.writeShort(4);
		dout.writeInt(value);
	}

	public synchronized void writeCmd(byte cmd, short value) throws IOException {
		writeCmd(cmd);
		dout.writeShort(2);
		dout.writeShort(value);
	}

	public void write(byte cmd, byte[] data) throws IOException {
		write(cmd, data, data.length);
	}

	public synchronized void write(byte cmd, byte[] data, int len) throws IOException {
		writeCmd(cmd);
		dout.writeShort(len);
		dout.write(data, 0, len);
	}

	public synchronized void writeError(byte cmd, int code, String text) throws IOException {
		writeCmd(cmd);
		dout.writeInt(code);
		dout.writeUTF(text == null ? "" : text);
	}

	/**
	 * Ends the message; an exception is written as an ERROR command carrying rc first.
	 */
	public synchronized void flush(int rc, Exception e) throws IOException {
		try {
			if (e != null) writeError((byte) 0xf1, rc, e.toString());
			writeCmd((byte) 0x78);
		} finally {
			done = true;
			notifyAll();
		}
	}

	/**
	 * Returns null until the message is ended, then the whole message (packet 0).
	 */
	public synchronized byte[] getData(int packet) {
		if (!done || packet != 0) return null;
		return baout.toByteArray();
	}
}
