package com.galsavex.wc.report.element.snr;

/**
 * Saves the image page selection information.<br> The element does not usually
 * save the information, besides the paint element owner.
 *
 */
public abstract class SearchInfo {

	/**
	 * Set once by the constructor and never reassigned; no null check is made.
	 */
	private final SnrElement owner;

	/**
	 * Instantiates a new search info.
	 *
	 * @param owner Usually the paint element.
	 */
	protected SearchInfo(SnrElement owner) {
		this.owner = owner;
	}

	/**
	 * Gets the search info owner.<br> Usually the paint element (if this is
	 * not, it must be in the documentation and in the code).
	 *
	 * @return the owner
	 */
	public SnrElement getOwner() {
		return owner;
	}
}
