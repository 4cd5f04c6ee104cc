/*
 * Int-backed file id that can be built only through the static factories, as the constructor is
 * private.
 */
package com.galsavex.wc.kernel.xfiles;

import com.galsavex.wc.util.id.IntObjectId;

import org.jetbrains.annotations.NotNull;

public class XFileId extends IntObjectId {

	private static final long serialVersionUID = -7538996078756344721L;

	private XFileId(int fileId) {
		super(fileId);
	}

	/**
	 * Every instance reports itself as set.
	 */
	@Override
	public boolean isSet() {
		return true;
	}

	public static XFileId newInstance(int id) {
		return new XFileId(id);
	}

	/**
	 * A non-integer number is cut by intValue, so 3.7 gives id 3.
	 */
	public static XFileId newInstance(@NotNull Number id) {
		return newInstance(id.intValue());
	}
}
