/*
 * Looks up a field's value in a DOM document using three configuration maps keyed by field name:
 * the compiled expression, the field type and the list delimiter. List fields are evaluated as
 * node sets and other fields as strings, and "nothing found" becomes null. The maps are kept as
 * given and only read.
 */
package com.galsavex.wc.meta2.common;

import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Finds the values of a metadata document's fields by the XPath expressions of the
 * configuration: a text field takes the expression's text, a list field joins the texts of all
 * nodes found with the field's delimiter.
 */
public class XPathFinder {
    /**
     * Code of the error: the configuration names no expression for the field.
     */
    public static final int ERROR_NO_FIELD = 13010;

    public enum Type {
        text,
        list
    }

    private final Map<String, XPathExpression> xpathMap;
    /**
     * A field missing from this map is treated as text.
     */
    private final Map<String, Type> typeMap;
    private final Map<String, String> delimMap;

    public XPathFinder(Map<String, XPathExpression> xpathMap, Map<String, Type> typeMap, Map<String, String> delimMap) {
        this.xpathMap = xpathMap;
        this.typeMap = typeMap;
        this.delimMap = delimMap;
    }

    /**
     * The field's value in the document, null when the document holds none.
     */
    @Nullable
    public String getFieldValue(Document doc, String fieldName) throws MetadataException {
        final XPathExpression expr = xpathMap.get(fieldName);
        if (expr == null) {
            throw new MetadataException(ERROR_NO_FIELD, new Object[]{fieldName});
        }
        try {
            if (typeMap.get(fieldName) == Type.list) {
                final NodeList nodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
                final StringBuilder sb = new StringBuilder();
                for (int i = 0; i < nodes.getLength(); i++) {
                    if (i > 0) {
                        // The delimiter goes between values, not after the last one: texts "a",
                        // "b", "c" with ";" give "a;b;c".
                        sb.append(delimMap.get(fieldName));
                    }
                    sb.append(nodes.item(i).getTextContent());
                }
                // No node found gives null rather than the empty string.
                return nodes.getLength() == 0 ? null : sb.toString();
            }
            final String value = (String) expr.evaluate(doc, XPathConstants.STRING);
            // XPath yields the empty string when nothing matches, so an empty text is reported as
            // null too.
            return value == null || value.isEmpty() ? null : value;
        } catch (XPathExpressionException e) {
            // Evaluation failures keep the XPath error as the cause.
            throw new MetadataException(45, e);
        }
    }
}
