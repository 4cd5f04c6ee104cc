/*
 * Writes DataOutput values with a switchable byte order, mirroring BiEndianDataInput. In
 * little-endian mode multi-byte numbers are byte-swapped first. One DataOutputStream then writes
 * them big-endian, so they land low byte first. Single bytes, writeBytes and writeUTF ignore the
 * mode.
 */
package com.galsavex.wc.util.io;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * DataOutput с переключаемым порядком байт чисел. По умолчанию - big endian (как DataOutputStream).
 */
public class BiEndianDataOutput extends FilterOutputStream implements DataOutput {
	private final DataOutputStream dout;
	private boolean bigEndian = true;

	public BiEndianDataOutput(OutputStream out) {
		super(out);
		dout = new DataOutputStream(out);
	}

	public void setBigEndian() {
		bigEndian = true;
	}

	public void setLittleEndian() {
		bigEndian = false;
	}

	public boolean isBigEndian() {
		return bigEndian;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Bulk writes skip FilterOutputStream's byte-at-a-time default and go to the wrapped
		// stream directly.
		out.write(b, off, len);
	}

	public void writeBoolean(boolean v) throws IOException {
		dout.writeBoolean(v);
	}

	public void writeByte(int v) throws IOException {
		dout.writeByte(v);
	}

	public void writeShort(int v) throws IOException {
		// The int is cut to a short before swapping: 0x1234 becomes 0x3412, and writeShort then
		// emits bytes 34 12.
		dout.writeShort(bigEndian ? v : Short.reverseBytes((short) v));
	}

	public void writeChar(int v) throws IOException {
		writeShort(v);
	}

	public void writeInt(int v) throws IOException {
		dout.writeInt(bigEndian ? v : Integer.reverseBytes(v));
	}

	public void writeLong(long v) throws IOException {
		dout.writeLong(bigEndian ? v : Long.reverseBytes(v));
	}

	public void writeFloat(float v) throws IOException {
		writeInt(Float.floatToIntBits(v));
	}

	public void writeDouble(double v) throws IOException {
		writeLong(Double.doubleToLongBits(v));
	}

	public void writeBytes(String s) throws IOException {
		dout.writeBytes(s);
	}

	public void writeChars(String s) throws IOException {
		// Each char goes through writeChar, so in little-endian mode chars are written low byte
		// first.
		for (int i = 0; i < s.length(); i++)
			writeChar(s.charAt(i));
	}

	public void writeUTF(String s) throws IOException {
		dout.writeUTF(s);
	}
}
