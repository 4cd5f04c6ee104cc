package com.galsavex.wc.report.element.snr;

/**
 * The Superclass element single search info.<br> The class may be used by any
 * superclass elements, such as page, arrays, tables and etc.<br> The superclass
 * may save main information about the child element position or any other
 * information. The current search element must be defined via single child
 * element info.
 *
 */
public class SuperSearchInfo extends SearchInfo {

	/**
	 * May itself be a SuperSearchInfo, so nested containers form a chain that is unwrapped one
	 * level per getChildInfo call. Stored as given, without a null check.
	 */
	private final SearchInfo childInfo;

	/**
	 * The constructor.
	 *
	 * @param owner The owner - usually any superclass element (once again, page
	 * and arrays are the most popular).
	 * @param info The single matched element search info. May be a non empty
	 * type of {@link SuperSearchInfo} as well.
	 */
	public SuperSearchInfo(SnrElement owner, SearchInfo info) {
		super(owner);
		this.childInfo = info;
	}

	/**
	 * Gets single (sub) element match info.
	 *
	 * @return The info to get the foundMatch selection rectangle.
	 *
	*/
	public SearchInfo getChildInfo() {
		return childInfo;
	}
}
