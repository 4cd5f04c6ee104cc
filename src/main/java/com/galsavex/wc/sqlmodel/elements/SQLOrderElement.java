/*
 * Models one ORDER BY term as an SQL element paired with an ascending or descending flag. toString
 * appends ASC or DESC to the element's text, clone copies the element deeply, and equals and
 * hashCode combine the flag with the element.
 */
package com.galsavex.wc.sqlmodel.elements;

public class SQLOrderElement extends SQLElement {
	private static final long serialVersionUID = 6149474168114724167L;

	/**
	 * Values for the asc flag, so callers can pass ASC or DESC instead of a bare true or false.
	 */
	public static final boolean ASC = true;
	public static final boolean DESC = false;

	private boolean asc;
	private SQLElement element;

	protected SQLOrderElement() {
		this.elementID = 6;
	}

	public SQLOrderElement(boolean asc, SQLElement element) {
		this();

		setAsc(asc);
		setElement(element);
	}

	public boolean isAsc() {
		return this.asc;
	}

	public void setAsc(boolean asc) {
		this.asc = asc;
	}

	public SQLElement getElement() {
		return this.element;
	}

	public void setElement(SQLElement element) {
		this.element = element;
	}

	public SQLElement clone() throws CloneNotSupportedException {
		SQLOrderElement oe = (SQLOrderElement) super.clone();

		if (getElement() != null) {
			// super.clone shares the element, so the copy gets the element's own clone and edits
			// to one leave the other alone.
			oe.setElement(this.element.clone());
		}

		return oe;
	}

	public String toString() {
		// element must be non-null, or this call throws NullPointerException. An element rendering
		// as x with asc false gives "x DESC".
		String name = getElement().toString();

		if (!isAsc()) {
			name += " DESC";
		} else {
			name += " ASC";
		}

		return name;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (!(o instanceof SQLOrderElement)) {
			return false;
		}

		SQLOrderElement oe = (SQLOrderElement) o;

		if (isAsc() != oe.isAsc()) {
			return false;
		}

		if (getElement() != null ? !getElement().equals(oe.getElement()) : oe
				.getElement() != null) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		int result = 0;

		// asc true with a null element gives (0*29+1)*29+0 = 29.
		result = 29 * result + (isAsc() ? 1 : 0);
		result = 29 * result
				+ (getElement() != null ? getElement().hashCode() : 0);

		return result;
	}
}
