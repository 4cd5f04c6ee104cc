/*
 * Checks that StandaloneFactDscrValue looks up its attributes by alias, and that
 * ScriptObject.setAttrToScript puts the name of the chosen attribute, in brackets, into the
 * script's template.
 */
package com.galsavex.wc.graphicmodel.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;

import org.junit.jupiter.api.Test;

/**
 * The attributes of a standalone layer's captions, looked up by alias.
 */
class StandaloneFactDscrValueTest
{
	@Test
	void theCaptionTakesTheAttributeOfItsAlias()
	{
		StandaloneFactDscrValue fact = new StandaloneFactDscrValue();
		// Before any attribute is added, the lookup of the alias name gives null.
		assertNull(fact.getFactDscrAttrByAlias("name"));
		fact.addFactDscrAttr(new FactDscrAttrValue(-1, "Номер", false, false, "num", -1, false));
		// Two attributes with the aliases num and name, so the lookup has to choose by alias.
		fact.addFactDscrAttr(new FactDscrAttrValue(-1, "Наименование", false, false, "name", -1, false));
		ScriptObject script = new ScriptObject(fact, null);
		script.setAttrToScript("name");
		// The template holds the attribute's name and not its alias, wrapped in square brackets.
		assertEquals("[Наименование]", script.template);
	}
}
