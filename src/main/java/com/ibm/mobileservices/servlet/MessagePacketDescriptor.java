/*
 * Immutable record of one packet: its number, and either an offset and size into some larger
 * buffer, or a command number with its own data bytes.
 */
package com.ibm.mobileservices.servlet;

/**
 * MessagePacketDescriptor
 * Data packet descriptor
 */
class MessagePacketDescriptor {
	private int packetNumber;
	private int offset;
	private int commandNumber;
	private int size;
	private byte[] data;

	/**
	 * In this form, data stays null and commandNumber stays 0.
	 */
	public MessagePacketDescriptor( int packetNumber, int offset, int size) {

		this.packetNumber = packetNumber;
		this.offset = offset;
		this.size = size;

	}

	/**
	 * Size comes from data.length and offset is fixed at 0. Passing null data throws a
	 * NullPointerException.
	 */
	public MessagePacketDescriptor( int packetNumber, int commandNumber, byte[] data) {

		this.packetNumber = packetNumber;
		this.offset = 0;
		this.commandNumber = commandNumber;
		this.size = data.length;
		this.data = data;

	}
	public int getPacketNumber() {

		return packetNumber;
	}
	public int getOffset() {

		return offset;
	}
	public int getCommandNumber() {

		return commandNumber;
	}
	public int getSize() {

		return size;
	}
	public byte[] getData() {
		return data;
	}
}
