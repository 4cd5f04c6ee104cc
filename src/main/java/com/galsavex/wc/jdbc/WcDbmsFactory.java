/*
 * Loads dbms.properties once, groups its "dbms.NAME.KEY" entries into a map of settings per DBMS
 * name, and fills gaps from a "sameAs" DBMS. getDbms builds a DBMS on first request by reflection,
 * passing it its settings and its templates parsed by the standard SQL parser, and caches the
 * result. getXmlParser and getXmlGenerator wrap the standard SQL text in, and unwrap it from, a
 * single <sql> element, so the metamodel can store queries as XML. The factory is a lazily created
 * singleton, and both creation paths are synchronized.
 */
package com.galsavex.wc.jdbc;

import com.galsavex.wc.jdbc.exceptions.DbmsErrors;
import com.galsavex.wc.jdbc.exceptions.DbmsException;
import com.galsavex.wc.jdbc.exceptions.SQLGenerateException;
import com.galsavex.wc.jdbc.exceptions.SQLParseException;
import com.galsavex.wc.jdbc.standard.StandardSQLParser;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.errors.SQLModelErrors;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The DBMSs by name, as the settings file dbms.properties beside this class lists them:
 * "dbms.NAME.class" is the class (a constructor of (Map, List&lt;Template&gt;)), every other
 * "dbms.NAME.KEY" is a setting KEY of that DBMS; "dbms.NAME.sameAs=OTHER" takes the settings of
 * OTHER that NAME does not set itself. Settings "template.N.pattern" and
 * "template.N.replacement" are SQL expressions of the standard SQL that make its templates.
 * Each DBMS is made once. The factory also hands out the parser and generator of the XML form in
 * which the metamodel stores queries: &lt;sql&gt; holding the standard SQL text.
 */
public class WcDbmsFactory {
    private static final String SETTINGS = "dbms.properties";
    private static final String PREFIX = "dbms.";
    private static final String CLASS = "class";
    private static final String SAME_AS = "sameAs";
    private static final String XML_ELEMENT = "sql";

    /**
     * Set on the first getInstance call; a failing constructor leaves it null, so the next call
     * tries again.
     */
    private static WcDbmsFactory instance;

    /**
     * A TreeMap so that names come out sorted, both in getDbmsNameSet and in the order of the
     * sameAs pass.
     */
    private final Map<String, Map<String, String>> settings = new TreeMap<String, Map<String, String>>();
    /**
     * Holds only DBMSs that were built successfully, so a failed build is retried on the next
     * request.
     */
    private final Map<String, WcDbms> dbmss = new HashMap<String, WcDbms>();

    public static synchronized WcDbmsFactory getInstance() {
        if (instance == null) {
            instance = new WcDbmsFactory();
        }
        return instance;
    }

    private WcDbmsFactory() {
        Properties p = new Properties();
        try (InputStream is = WcDbmsFactory.class.getResourceAsStream(SETTINGS)) {
            // getResourceAsStream returns null when the resource is missing. That case is turned
            // into an error here, because an empty settings set would otherwise make every getDbms
            // call fail with NOT_DBMS_TYPE.
            if (is == null) {
                throw new IllegalStateException(SETTINGS + " not found beside " + WcDbmsFactory.class.getName());
            }
            p.load(is);
        } catch (IOException e) {
            throw new IllegalStateException(SETTINGS, e);
        }
        // Keys outside the "dbms." prefix are ignored.
        for (String key : p.stringPropertyNames()) {
            if (!key.startsWith(PREFIX)) {
                continue;
            }
            String rest = key.substring(PREFIX.length());
            // The name ends at the first dot. "dbms.pg.template.0.pattern" gives name "pg" and
            // setting "template.0.pattern". "dbms.x" (no dot, -1) and "dbms..a" (dot at 0) are
            // skipped.
            int dot = rest.indexOf('.');
            if (dot <= 0) {
                continue;
            }
            String name = rest.substring(0, dot);
            Map<String, String> map = settings.get(name);
            if (map == null) {
                map = new HashMap<String, String>();
                settings.put(name, map);
            }
            // Values are trimmed, so trailing spaces in the file never reach class names or SQL. A
            // repeated key within a DBMS keeps the last put.
            map.put(rest.substring(dot + 1), p.getProperty(key).trim());
        }
        // "sameAs" takes the settings of another DBMS; the DBMS's own settings win
        for (Map<String, String> map : settings.values()) {
            // A sameAs that names an unknown DBMS adds nothing. Only one level is copied: A takes
            // B's settings as they are when A is visited in name order, so whatever B gets from
            // its own sameAs reaches A only if B sorts before A.
            Map<String, String> same = map.containsKey(SAME_AS) ? settings.get(map.get(SAME_AS)) : null;
            if (same != null) {
                for (Map.Entry<String, String> e : same.entrySet()) {
                    if (!map.containsKey(e.getKey())) {
                        map.put(e.getKey(), e.getValue());
                    }
                }
            }
        }
    }

    /**
     * @return names of the DBMSs the settings list.
     */
    public Set<String> getDbmsNameSet() {
        // A read-only live view of the settings' names, including names that have no "class"
        // setting and so fail in getDbms.
        return Collections.unmodifiableSet(settings.keySet());
    }

    @NotNull
    public synchronized WcDbms getDbms(String name) throws DbmsException {
        WcDbms dbms = dbmss.get(name);
        if (dbms != null) {
            return dbms;
        }
        // A null name, a name missing from the settings, or a name with no "class" (even after
        // sameAs) all end in NOT_DBMS_TYPE.
        Map<String, String> map = name == null ? null : settings.get(name);
        if (map == null || map.get(CLASS) == null) {
            throw new DbmsException("DBMS: " + name, DbmsErrors.NOT_DBMS_TYPE);
        }
        try {
            // The constructor must take exactly (Map, List). The map is read-only. The templates
            // are parsed inside this try, so a template whose parse returns something other than
            // an SQLElement ends in the ClassCastException branch.
            dbms = (WcDbms) Class.forName(map.get(CLASS)).getConstructor(Map.class, List.class)
                    .newInstance(Collections.unmodifiableMap(map), getTemplates(map));
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new DbmsException("DBMS: " + name, DbmsErrors.DBMS_ERROR, e);
        } catch (SQLParseException e) {
            throw new DbmsException("Templates of DBMS: " + name, DbmsErrors.DBMS_ERROR, e);
        }
        dbmss.put(name, dbms);
        return dbms;
    }

    /**
     * Reads template.0, template.1 and so on, stopping at the first index without a pattern. With
     * indexes 0, 1 and 3 present, only 0 and 1 are used. A DBMS inherits the templates of its
     * sameAs DBMS unless it sets the same indexes itself.
     */
    private static List<Template> getTemplates(Map<String, String> map) throws SQLParseException {
        List<Template> templates = new ArrayList<Template>();
        for (int i = 0; map.containsKey("template." + i + ".pattern"); i++) {
            StandardSQLParser parser = new StandardSQLParser();
            SQLElement pattern = (SQLElement) parser.parse(map.get("template." + i + ".pattern"), BaseSQLParser.ELEMENT);
            SQLElement replacement = (SQLElement) parser.parse(map.get("template." + i + ".replacement"), BaseSQLParser.ELEMENT);
            templates.add(new Template(pattern, replacement));
        }
        return templates;
    }

    /**
     * Parser of the XML form of queries.
     */
    public BaseSQLParser getXmlParser() {
        // Each call returns a new anonymous parser. It checks the XML and hands the text inside
        // <sql> to the standard SQL parser.
        return new StandardSQLParser() {
            @Override
            public Object parse(String xml, int mode) throws SQLParseException {
                try {
                    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                    // Any document with a DOCTYPE declaration fails to parse, so no DTD or entity
                    // declarations are processed.
                    f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    DocumentBuilder builder = f.newDocumentBuilder();
                    // errors are thrown, not printed
                    builder.setErrorHandler(new DefaultHandler());
                    Document doc = builder.parse(new InputSource(new StringReader(xml)));
                    Element root = doc.getDocumentElement();
                    // A well-formed document whose root is not <sql>, such as <query>, is refused
                    // here, before any SQL parsing.
                    if (!XML_ELEMENT.equals(root.getTagName())) {
                        throw new SQLParseException("Not a query: <" + root.getTagName() + ">", SQLModelErrors.ERROR_CODE_NOT_DEFINED);
                    }
                    // getTextContent joins the text of all descendants, so text inside nested
                    // elements becomes part of the SQL.
                    return super.parse(root.getTextContent(), mode);
                } catch (SQLParseException e) {
                    // Rethrown unchanged so that the root-name error and SQL syntax errors keep
                    // their own codes; every other failure is wrapped under "XML of query".
                    throw e;
                } catch (Exception e) {
                    throw new SQLParseException("XML of query", SQLModelErrors.ERROR_CODE_NOT_DEFINED, e);
                }
            }
        };
    }

    /**
     * Generator of the XML form of queries.
     */
    public BaseSQLGenerator getXmlGenerator() {
        return new BaseSQLGenerator() {
            @Override
            protected boolean isWriteMultiBank() {
                return true;
            }

            @Override
            public String generate(SQLQuery query, TableAccessInterface tableAccess) throws SQLGenerateException {
                // The tableAccess argument is not used; the base generator is given null.
                String sql = super.generate(query, null);
                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                    Element root = doc.createElement(XML_ELEMENT);
                    // The SQL is stored as text, so the transformer escapes markup characters: "a
                    // < b" is written as "a &lt; b", and getXmlParser reads it back as "a < b".
                    root.setTextContent(sql);
                    doc.appendChild(root);
                    // The identity transformer writes the document as it is, with an XML
                    // declaration naming UTF-8, into a String.
                    Transformer t = TransformerFactory.newInstance().newTransformer();
                    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                    StringWriter w = new StringWriter();
                    t.transform(new DOMSource(doc), new StreamResult(w));
                    return w.toString();
                } catch (Exception e) {
                    throw new SQLGenerateException("XML of query", e);
                }
            }
        };
    }
}
