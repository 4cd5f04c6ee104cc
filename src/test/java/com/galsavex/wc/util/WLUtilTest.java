/*
 * Checks that WLUtil writes a complex field's value with every attribute id in brackets replaced
 * by the attribute's alias, taken from a proxied MetaModelManager.
 */
package com.galsavex.wc.util;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class WLUtilTest {
	/** Each attribute id of a complex field becomes its own alias, also where one id is part of another. */
	@Test
	void complexFieldNamesEachAttributeByItsAlias() throws Exception {
		// A get call with two arguments returns an attribute whose alias is "AREA" when the second
		// argument is 1, else "PRICE"; every other call returns null.
		MetaModelManager mmm = (MetaModelManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{MetaModelManager.class}, (proxy, method, args) -> {
					if (method.getName().equals("get") && args.length == 2)
						return new FactDscrAttrValue(5, "a", true, true, args[1].equals(1) ? "AREA" : "PRICE", null, false);
					return null;
				});
		WLField field = new WLField(1);
		field.setName("cost");
		// Ids 1 and 12: the first must become AREA and the second PRICE, giving "[Area
		// (AREA)]*[Price (PRICE)]".
		field.setValue("[Area (1)]*[Price (12)]");
		String xml = new WLUtil().writeShortFindGraphicXml(mmm, Collections.singletonList(field), 1);
		assertTrue(xml.contains("f_value=\"[Area (AREA)]*[Price (PRICE)]\""), xml);
	}
}
