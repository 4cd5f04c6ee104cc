package com.galsavex.wc.report.element.snr;

/**
 * Defines methods for the search and replace 'engine'.<br> It would be excessive
 * to make this interface extend {@link SnrElement} due to the interface
 * simplicity.
 *
 */
public interface SnrTarget {

	/**
	 * Finds match of the text.
	 *
	 * @param searchText The search text.
	 * @param matchCase Whether the case must be enforced.
	 * @param wrapAround Whether the implementation should wrap around on
	 * finding the last match (optional, not required).
	 *
	 * @return True if a match was found, otherwise false.
	 *
	 */
	public boolean search(String searchText, boolean matchCase, boolean wrapAround);

	/**
	 * Replaces previously matched text.
	 *
	 * @param replaceText The replacement text.
	 *
	 */
	public void replace(String replaceText);

	/**
	 * Indicate whether search() was called on the selected element / section /
	 * page.
	 *
	 * @return True if search() was called, otherwise false.
	 *
	*/
	public boolean hasSearched();

	/**
	 * If the implementation uses search highlighting, it must be cleared since
	 * the search field has no text, or the find was canceled (optional, may do
	 * nothing).
	 *
	*/
	public void clearSearch();
}
