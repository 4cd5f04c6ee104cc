/*
 * Checks SqlFilter against one SQLValue. Every condition added with addCondition must hold, so one
 * failing condition makes filter return false. Conditions keep the order they were added in and
 * are read and removed by that position.
 */
package com.galsavex.wc.sqleditor.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsavex.wc.kernel.dbmsclient.DbmsClientBean;
import com.galsavex.wc.metamodel.valueobject.SQLValue;

import java.util.Locale;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/**
 * The constructor's tree search: a filter of two string conditions joined by AND.
 */
class SqlFilterTest
{
	/**
	 * Builds a new filter on each call, so the two conditions of one call never mix with those of
	 * another. The result is whatever filter returns for mo.
	 */
	private static boolean matches(SQLValue mo, String nameStart, String descrPart) throws Exception
	{
		SqlFilter filter = new SqlFilter(new DefaultMutableTreeNode(), Locale.ENGLISH);
		filter.addCondition(new Condition(mo, Condition.BEGINSTRING, nameStart, 1, Locale.ENGLISH));
		filter.addCondition(new Condition(mo, Condition.ANYPARTSTRING, descrPart, 3, Locale.ENGLISH));
		return filter.filter(mo, new DbmsClientBean());
	}

	@Test
	void twoLikeConditionsJoinedByAnd() throws Exception
	{
		SQLValue mo = new SQLValue("Parcel_sql", "Parcel", null, 1);
		assertTrue(matches(mo, "Par", "arc"));
		// This call keeps the matching prefix but uses a part that neither "Parcel_sql" nor
		// "Parcel" contains, so the AND turns false.
		assertFalse(matches(mo, "Par", "lot"));
	}

	@Test
	void conditionAfterTheFirstFoundAndRemovedByPosition() throws Exception
	{
		SQLValue mo = new SQLValue("Parcel_sql", "Parcel", null, 1);
		SqlFilter filter = new SqlFilter(new DefaultMutableTreeNode(), Locale.ENGLISH);
		Condition first = new Condition(mo, Condition.BEGINSTRING, "Par", 1, Locale.ENGLISH);
		Condition second = new Condition(mo, Condition.ANYPARTSTRING, "arc", 3, Locale.ENGLISH);
		filter.addCondition(first);
		filter.addCondition(second);
		// Positions follow the order of addition, so index 1 is the second condition. Removing it
		// leaves the first condition at index 0 in a list of size one.
		assertSame(second, filter.getCondition(1));
		filter.removeCondition(1);
		assertEquals(1, filter.getConditions().size());
		assertSame(first, filter.getCondition(0));
	}
}
