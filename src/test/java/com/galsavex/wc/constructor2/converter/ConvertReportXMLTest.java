/*
 * Tests that converting a report form replaces its picture tag with the picture's data. It writes
 * form 42 and a picture file into a temp directory. The converter gets a proxy manager that
 * collects the created XmlValue objects. The test sets the converter's private fields and calls
 * its private convertReport by reflection, then checks the stored XML.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.XmlValue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConvertReportXMLTest {

	/** A picture tag of a report form is replaced by the picture's data, with no bracket left over. */
	@Test
	void pictureTagBecomesSerData(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("42.xml"), "<form>< file>pic.bmp< /file><end/></form>".getBytes(StandardCharsets.US_ASCII));
		// The picture named between the tags is written beside the form in the same directory.
		Files.write(dir.resolve("pic.bmp"), new byte[]{1, 2, 'B', 'M', 7});
		List<XmlValue> stored = new ArrayList<XmlValue>();
		MetaModelManager mmm = (MetaModelManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{MetaModelManager.class}, (proxy, method, args) -> {
					if (method.getName().equals("create")) {
						if (args[0] instanceof XmlValue)
							stored.add((XmlValue) args[0]);
						// Each create returns the current count of stored values as its id, so the
						// first XmlValue gets 1.
						return Integer.valueOf(stored.size());
					}
					return null;
				});
		ConvertReportXML converter = new ConvertReportXML();
		set(converter, "mmm", mmm);
		set(converter, "reportPath", dir.toString());
		Method convert = ConvertReportXML.class.getDeclaredMethod("convertReport", Map.class, List.class,
				DbmsClientInterface.class, int.class, String.class);
		convert.setAccessible(true);
		// The arguments are an empty map, an empty list, no DBMS client, form id 42 and the name
		// "R".
		convert.invoke(converter, new HashMap<Object, Object>(), new ArrayList<Object>(), null, 42, "R");

		String xml = stored.get(0).getXmlData();
		assertTrue(xml.startsWith("<form><SER>"), xml);
		assertTrue(xml.endsWith("</SER><end/></form>"), xml);
		// No ">>" means the tag's closing bracket was consumed along with the tag.
		assertEquals(-1, xml.indexOf(">>"), xml);
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field field = ConvertReportXML.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
