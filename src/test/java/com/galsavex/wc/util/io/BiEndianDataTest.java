/*
 * Writes a record that switches from big-endian to little-endian part way through, as shapefile
 * headers do. It checks the raw bytes, then reads the record back while OffsetInputStream counts
 * the bytes consumed. A second test round-trips bytes through the hex string streams and makes an
 * invalid digit fail.
 */
package com.galsavex.wc.util.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class BiEndianDataTest {
	@Test
	void mixedEndianRecordRoundTripsAndCountsOffset() throws IOException {
		DirectBAOS bytes = new DirectBAOS();
		BiEndianDataOutput out = new BiEndianDataOutput(bytes);
		out.writeInt(9994); // shapefile header: big endian file code
		out.setLittleEndian();
		out.writeInt(1000);
		out.writeDouble(-12.5);
		out.close();
		// 9994 is 0x270A, written high byte first, and 1000 is 0x03E8, written low byte first.
		// Only the first 8 bytes of the internal buffer are compared, because the buffer may be
		// longer than what was written.
		assertArrayEquals(new byte[]{0, 0, 0x27, 0x0A, (byte) 0xE8, 0x03, 0, 0}, java.util.Arrays.copyOf(bytes.getInternalBuf(), 8));

		OffsetInputStream ois = new OffsetInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		BiEndianDataInput in = new BiEndianDataInput(ois);
		assertEquals(9994, in.readInt());
		in.setLittleEndian();
		assertEquals(1000, in.readInt());
		// Two ints make 8 bytes, and the double adds 8 more for 16.
		assertEquals(8, ois.offset());
		assertEquals(-12.5, in.readDouble());
		assertEquals(16, ois.offset());
	}

	@Test
	void hexStreamsRoundTripAndRejectBadText() throws IOException {
		HexStringOutputStream hex = new HexStringOutputStream();
		hex.write(new byte[]{66, 77, (byte) 0xFF}, 0, 3);
		// Each byte becomes two upper-case hex digits, so 0xFF is written as FF and not as a
		// signed value.
		assertEquals("424DFF", hex.toString());

		// Lower-case digits are accepted on input.
		HexStringInputStream in = new HexStringInputStream("424dff");
		assertEquals(66, in.read());
		assertEquals(77, in.read());
		assertEquals(255, in.read());
		// -1 marks the end of the text, as InputStream.read requires.
		assertEquals(-1, in.read());
		// G is not a hex digit, so read fails with an IOException rather than returning a value.
		assertThrows(IOException.class, () -> new HexStringInputStream("4G").read());
	}
}
