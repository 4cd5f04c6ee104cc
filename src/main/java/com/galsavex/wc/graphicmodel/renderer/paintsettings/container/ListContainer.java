/*
 * Wraps a nullable Integer whose unset state reads as 0 through getValue, and bases equals and
 * hashCode on the runtime class plus that value, so the two stay consistent in hashed collections.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

/**
 * Item of a settings combo box that stands for one int choice (a line type, an alignment...).
 * Subclasses set value; two items are equal when of the same class with the same value, so a
 * combo box finds the item of a stored setting.
 */
public class ListContainer
{
	protected Integer value;

	public ListContainer()
	{
	}

	public Integer getValue()
	{
		// An item with no value counts as 0, so it equals an item of the same class set to 0.
		return value != null ? value : Integer.valueOf(0);
	}

	public void setValue(int value)
	{
		this.value = Integer.valueOf(value);
	}

	@Override
	public boolean equals(Object o)
	{
		// Requires the exact same class, not instanceof: two subclasses holding the same number
		// are different items.
		return o != null && o.getClass() == getClass() && ((ListContainer) o).getValue().intValue() == getValue().intValue();
	}

	@Override
	public int hashCode()
	{
		return getClass().hashCode() * 31 + getValue().intValue();
	}

	@Override
	public String toString()
	{
		// Uses the raw field, so an unset item prints "null" although getValue gives 0.
		return String.valueOf(value);
	}
}
