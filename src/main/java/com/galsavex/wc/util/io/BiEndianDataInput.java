/*
 * Reads DataInput values from a stream whose numeric byte order can be switched between reads.
 * Every read goes to one DataInputStream on the same stream. Multi-byte numbers are read
 * big-endian and, in little-endian mode, byte-swapped afterwards. Bytes, booleans, lines and UTF
 * strings ignore the mode.
 */
package com.galsavex.wc.util.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DataInput с переключаемым порядком байт чисел. По умолчанию - big endian (как DataInputStream).
 */
public class BiEndianDataInput extends FilterInputStream implements DataInput {
	/**
	 * Reads go straight to the wrapped stream, not through this filter's own read methods.
	 */
	private final DataInputStream din;
	private boolean bigEndian = true;

	public BiEndianDataInput(InputStream in) {
		super(in);
		din = new DataInputStream(in);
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

	public void readFully(byte[] b) throws IOException {
		din.readFully(b);
	}

	public void readFully(byte[] b, int off, int len) throws IOException {
		din.readFully(b, off, len);
	}

	public int skipBytes(int n) throws IOException {
		return din.skipBytes(n);
	}

	public boolean readBoolean() throws IOException {
		return din.readBoolean();
	}

	public byte readByte() throws IOException {
		return din.readByte();
	}

	public int readUnsignedByte() throws IOException {
		return din.readUnsignedByte();
	}

	public short readShort() throws IOException {
		short v = din.readShort();
		return bigEndian ? v : Short.reverseBytes(v);
	}

	public int readUnsignedShort() throws IOException {
		// The mask widens the swapped short without sign extension: bytes 00 FF read little-endian
		// become short 0xFF00 (-256), and the mask turns that into 65280.
		return readShort() & 0xFFFF;
	}

	public char readChar() throws IOException {
		return (char) readShort();
	}

	public int readInt() throws IOException {
		int v = din.readInt();
		return bigEndian ? v : Integer.reverseBytes(v);
	}

	public long readLong() throws IOException {
		long v = din.readLong();
		return bigEndian ? v : Long.reverseBytes(v);
	}

	public float readFloat() throws IOException {
		// Floats and doubles reuse the int and long paths, so they follow the same byte order.
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	@SuppressWarnings("deprecation")
	public String readLine() throws IOException {
		return din.readLine();
	}

	public String readUTF() throws IOException {
		return din.readUTF();
	}
}
