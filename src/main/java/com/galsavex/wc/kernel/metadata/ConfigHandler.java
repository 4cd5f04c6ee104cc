/*
 * Collects field definitions from a metadata configuration while a SAX parser walks it. Each FIELD
 * element's XPath is compiled and stored under the field's name, together with its value type and,
 * for list fields, a delimiter. The text inside ROOT becomes the root string. The getters return
 * the live maps, filled in document order, so a repeated field name overwrites the earlier entry.
 */
package com.galsavex.wc.kernel.metadata;

import com.galsavex.wc.meta2.common.XPathFinder.Type;
import com.galsavex.wc.util.HashMapString;

import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigHandler extends DefaultHandler {
	private Map<String, XPathExpression> xpathMap;
	private Map<String, Type> typeMap;
	private Map<String, String> delimMap;
	private String root;
	private XPath xPath = XPathFactory.newInstance().newXPath();
	private StringBuilder rootText;

	private static final String TAG_METADATA = "METADATA";
	private static final String TAG_ROOT = "ROOT";
	private static final String TAG_FIELDS = "FIELDS";
	private static final String TAG_FIELD = "FIELD";

	private static final String ATTR_NAME = "name";
	private static final String ATTR_XPATH = "xpath";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_DELIM = "delim";
	private static final String ATTR_DELIM_DEFAULT = "; ";

	public ConfigHandler() {
		super();
		xpathMap = new HashMapString();
		typeMap = new HashMapString();
		delimMap = new HashMapString();
	}

	public Map<String, XPathExpression> getXpathMap() {
		return xpathMap;
	}

	public Map<String, Type> getTypeMap() {
		return typeMap;
	}

	public Map<String, String> getDelimMap() {
		return delimMap;
	}

	public String getRoot() {
		return root;
	}

	@Override
	public void startElement(
			String uri,
			String localName,
			String qName,
			Attributes attr
	) throws SAXException {

		// Tag names match case-insensitively, but the attribute names below are looked up exactly
		// as written. METADATA and FIELDS only wrap other elements and record nothing, and any tag
		// not listed here aborts the parse.
		if (qName.equalsIgnoreCase(TAG_METADATA)) return;
		if (qName.equalsIgnoreCase(TAG_ROOT)) {
			// A fresh buffer starts collecting text. characters appends only while the buffer is
			// non-null, which is between the ROOT start and end tags.
			rootText = new StringBuilder();
			return;
		}
		if (qName.equalsIgnoreCase(TAG_FIELDS)) return;
		if (qName.equalsIgnoreCase(TAG_FIELD)) {
			String name = attr.getValue(ATTR_NAME);
			String xpath = attr.getValue(ATTR_XPATH);
			String typeName = attr.getValue(ATTR_TYPE);
			if (name == null || xpath == null) {
				throw new SAXException("Requires attribute missing");
			}
			try {
				// One shared XPath instance compiles every field expression, and a compile error
				// aborts the parse as a SAXException.
				xpathMap.put(name, xPath.compile(xpath));
			} catch (XPathExpressionException e) {
				throw new SAXException("XPath comile error", e);
			}
			Type type;
			// A missing type means text, and so does a name that matches no Type constant exactly,
			// because valueOf is case-sensitive. For example, type="List" gives text and no
			// delimiter.
			if (typeName == null) {
				type = Type.text;
			} else try {
				type = Type.valueOf(typeName);
			} catch (IllegalArgumentException e) {
				type = Type.text;
			}
			typeMap.put(name, type);
			if (type == Type.list) {
				String delim = attr.getValue(ATTR_DELIM);
				// Only list fields get a delimiter entry, which defaults to a semicolon followed
				// by a space.
				if (delim == null) delim = ATTR_DELIM_DEFAULT;
				delimMap.put(name, delim);
			}
		} else throw new SAXException("Unknown tag " + qName);
	}

	@Override
	public void characters(
			char[] ch,
			int start,
			int length
	) throws SAXException {
		if (rootText == null) return;
		rootText.append(ch, start, length);
	}

	@Override
	public void endElement(
			String uri,
			String localName,
			String qName
	) throws SAXException {
		if (qName.equalsIgnoreCase(TAG_ROOT)) {
			// Clearing the buffer stops characters from appending text that comes after ROOT.
			root = rootText.toString();
			rootText = null;
		}
	}
}
