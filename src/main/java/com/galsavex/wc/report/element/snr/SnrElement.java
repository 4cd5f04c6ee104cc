package com.galsavex.wc.report.element.snr;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * This interface defines that implementing element has the search and replace
 * possibility.<br> Note, that 'super elements' (arrays as the most common)
 * usually does not store any 'search information' by themselves, due to its
 * nature and generic implementation.
 *
 */
public interface SnrElement {

	/**
	 * Finds match of the text.
	 *
	 * @param prevInfo Previous search results. May be null, in which case the
	 * subsequent element match will be returned.
	 * @param searchText The search text.
	 * @param matchCase Whether the case must be enforced.
	 * @param wrapAround Whether the implementation should wrap around on
	 * finding the last match (optional, not required).
	 *
	 * @return The match info.
	 *
	 */
	public SearchInfo search(SearchInfo prevInfo, String searchText,
			boolean matchCase, boolean wrapAround);

	/**
	 * Replaces previously matched text.
	 *
	 * @param prevInfo Previous search results for the subsequent replace.
	 * @param replaceText The replacement text.
	 *
	 * @return The subsequent element search match.
	 *
	 */
	public SearchInfo replace(SearchInfo prevInfo, String replaceText);

	/**
	 * Gets the subsequent found match selection rectangle.
	 *
	 * @param prevInfo The match info to get the selection for.
	 * @param gr Used for calculations.
	 *
	 * @return The drawing selection rectangle.
	 *
	 */
	public Rectangle2D getSelectionRect(SearchInfo prevInfo, Graphics2D gr);
}
