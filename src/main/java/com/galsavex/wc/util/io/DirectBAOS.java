/*
 * Byte buffer stream that hands out its internal array; bytes past size() are leftovers or zero
 * and must not be read.
 */
package com.galsavex.wc.util.io;

import java.io.ByteArrayOutputStream;

/**
 * ByteArrayOutputStream с доступом к внутреннему буферу без копирования. Действительны только
 * первые {@link #size()} байт буфера.
 */
public class DirectBAOS extends ByteArrayOutputStream {
	public DirectBAOS() {
		super();
	}

	public DirectBAOS(int size) {
		super(size);
	}

	/** Внутренний буфер (не копия) */
	public byte[] getInternalBuf() {
		return buf;
	}
}
