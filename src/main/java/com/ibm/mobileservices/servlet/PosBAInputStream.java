package com.ibm.mobileservices.servlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A ByteArrayInputStream that tells its position and reads big-endian ints and shorts.
 */
class PosBAInputStream extends ByteArrayInputStream {

	PosBAInputStream(byte[] data) {
		super(data);
	}

	int getPos() {
		return pos;
	}

	int readInt() throws IOException {
		return (readShort() << 16) | (readShort() & 0xffff);
	}

	short readShort() throws IOException {
		int a = read(), b = read();
		if ((a | b) < 0) throw new IOException("end of message");
		return (short) ((a << 8) | b);
	}
}
