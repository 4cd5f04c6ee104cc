package com.galsavex.wc.report.element.snr;

/**
 * The empty single element search/replace info.<br> The element does not usually
 * save the information, besides the owner element.
 *
 */
public class EmptySearchInfo extends SearchInfo {

	/**
	 * Instantiates a new empty search info.
	 *
	 * @param owner the owner
	 */
	public EmptySearchInfo(SnrElement owner) {
		// Holds only the owner; no match position is stored.
		super(owner);
	}
}
