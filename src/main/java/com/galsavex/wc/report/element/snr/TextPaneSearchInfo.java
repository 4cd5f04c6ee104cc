package com.galsavex.wc.report.element.snr;

/**
 * The text pane element search info.<br>
 * Represents character indexes in word processing context (paragraphs and word
 * elements).<br> The element does not usually save the information, besides the
 * owner element.
 *
 */
public class TextPaneSearchInfo extends SearchInfo {

	/**
	 * The search start paragraph index.
	 *
	 */
	private final int paraBegin;
	/**
	 * The search start element index in the paragraph. Note that the paragraph
	 * does not store the character index as well.
	 *
	 */
	private final int elementBegin;
	/**
	 * The search stop paragraph index.
	 *
	 */
	private final int paraEnd;
	/**
	 * The search stop element index in the paragraph. Note that the paragraph
	 * does not store the character index as well.
	 *
	 */
	private final int elementEnd;

	/**
	 * Instantiates a new word processing search info.
	 *
	 * @param owner The owner.
	 * @param paraBegin The search start paragraph index.
	 * @param elementBegin The search start element index in the paragraph.
	 * @param paraEnd The search stop paragraph index.
	 * @param elementEnd The search stop element index in the paragraph.
	 */
	public TextPaneSearchInfo(SnrElement owner, int paraBegin, int elementBegin,
			int paraEnd, int elementEnd) {
		// Positions are element indexes within paragraphs, not character offsets; e.g. (2, 3, 2,
		// 5) marks a match from element 3 to element 5 of paragraph 2.
		super(owner);
		// Values are stored as given; nothing checks that begin precedes end or that indexes are
		// non-negative.
		this.paraBegin = paraBegin;
		this.elementBegin = elementBegin;
		this.paraEnd = paraEnd;
		this.elementEnd = elementEnd;
	}

	/**
	 * @return the paraBegin
	 */
	public int getParaBegin() {
		return paraBegin;
	}

	/**
	 * @return the elementBegin
	 */
	public int getElementBegin() {
		return elementBegin;
	}

	/**
	 * @return the paraEnd
	 */
	public int getParaEnd() {
		return paraEnd;
	}

	/**
	 * @return the elementEnd
	 */
	public int getElementEnd() {
		return elementEnd;
	}

}
