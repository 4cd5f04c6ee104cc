/*
 * Serves as a stateful session EJB that answers questions about the DBMSs known to a shared
 * factory and converts queries between SQL text, XML text and the SQLRoot/SQLQuery model. Each
 * DBMS-specific call resolves a name through the private getDbms lookup and then hands off to that
 * DBMS's parser, generator or properties, while the XML paths use the factory's XML parser and
 * generator instead. Overloads without a DBMS name fall back to the name from getDbmsStandardName.
 * The bean keeps no state besides the injected session context, so its methods can be called in
 * any order.
 */
package com.galsavex.wc.kernel.dbmsclient;

import com.galsavex.wc.jdbc.BaseSQLGenerator;
import com.galsavex.wc.jdbc.DbmsProperties;
import com.galsavex.wc.jdbc.WcDbms;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.jdbc.standard.StandardSQLGenerator;
import com.galsavex.wc.sqlmodel.FormatType;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.util.constants.WcDbmsSupports;
import com.galsavex.wc.wcexception.WCException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;

import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.ejb.SerializedConcurrentAccess;
import org.jboss.annotation.security.SecurityDomain;
import org.jetbrains.annotations.NotNull;

/**
 * The DbmsClient bean class.
 *
 * Clients of this bean can use it to obtain info about the available DBMSs,
 * and to parse and generate query strings.
 *
 */
@SuppressWarnings({"UnusedDeclaration"})
@Stateful
@SerializedConcurrentAccess
@Remote(DbmsClientEjbRemoteInterface.class)
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/DbmsClient/remote", clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@Local(DbmsClientEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/DbmsClient/local")
@SecurityDomain("galsavex")
@RolesAllowed({"geeuser"})
@AspectDomain(value = "LongPassivation Stateful Bean")
public class DbmsClientBean implements DbmsClientEjbInterface {
    // Injected by the container and used only to hand out proxy references to this session.
    @Resource
    private SessionContext sessionContext;

    // Nothing to initialise, because the bean holds no fields of its own to set up.
    @Override
    public void create() throws CreateException {
    }

    // Ending the session is also open to the geeanonymous role, while every other method keeps the
    // class-level geeuser restriction.
    @Override
    @Remove
    @RolesAllowed({"geeuser", "geeanonymous"})
    public void remove() {
    }

    // Returns the container's remote business proxy for this same session rather than this, so
    // calls made through it still pass the container's security and serialized-access handling.
    @Override
    public DbmsClientEjbInterface getRemoteObject() {
        return (DbmsClientEjbInterface) sessionContext.getBusinessObject(DbmsClientEjbRemoteInterface.class);
    }

    // Local-interface counterpart of getRemoteObject.
    public DbmsClientEjbInterface getLocalObject() {
        return (DbmsClientEjbInterface) sessionContext.getBusinessObject(DbmsClientEjbLocalInterface.class);
    }

    public boolean isMethodSupported(String dbms, WcDbmsSupports method) throws WCException {
        return getDbms(dbms).isMethodSupported(method);
    }

    // Copies the factory's DBMS names into a new list, drops each one whose DBMS lacks the given
    // method, sorts the rest alphabetically and then moves the standard name to the front. For
    // example, supported names Oracle, Standard and DB2 sort to DB2, Oracle, Standard; the
    // standard name sits at index 2, so it is moved and the result is Standard, DB2, Oracle.
    public List<String> getDbmsNames(WcDbmsSupports method) throws WCException {
        List<String> added = new ArrayList<String>(WcDbmsFactory.getInstance().getDbmsNameSet());
        // An explicit iterator is used because removing from the list inside a for-each loop would
        // throw ConcurrentModificationException.
        for (Iterator<String> iter = added.iterator(); iter.hasNext();) {
            String dbms = iter.next();
            if (!getDbms(dbms).isMethodSupported(method)) {
                iter.remove();
            }
        }

        Collections.sort(added);
        int st = added.indexOf(getDbmsStandardName());
        // Index 0 means the standard name is already first, and -1 means it was filtered out or
        // never present, so only a positive index needs the move.
        if (st > 0) {
            added.remove(getDbmsStandardName());
            added.add(0, getDbmsStandardName());
        }
        return added;
    }

    // Every overload without a DBMS argument uses this name, and getDbmsNames pins it to the front
    // of its list.
    public String getDbmsStandardName() {
        return "Standard";
    }

    /**
     * An empty text is an empty root, as the SQL editor's views take it (parseSql the same).
     */
    @Override
    public SQLRoot parseXml(String query) throws WCException {
        if (isEmpty(query)) {
            return new SQLRoot();
        }
        return new SQLRoot(WcDbmsFactory.getInstance().getXmlParser().parseQuery(query));
    }

    // Whitespace-only text counts as empty, so a text of three spaces gives an empty root instead
    // of reaching a parser.
    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * The XML of the root's first query; an empty text for an empty root.
     */
    public String generateXml(SQLRoot root) throws WCException {
        return root.sqlQueryList.isEmpty() ? "" : generateXml(root.sqlQueryList.get(0));
    }

    public SQLRoot parseSql(String sql, String dbms) throws WCException {
        // Blank text returns before the DBMS name is looked up, so no parser is resolved for it;
        // any other text goes through parseQuery with the named DBMS.
        return isEmpty(sql) ? new SQLRoot() : new SQLRoot(parseQuery(dbms, sql));
    }

    public SQLRoot parseSql(String sql) throws WCException {
        return parseSql(sql, getDbmsStandardName());
    }

    /**
     * The SQL text of the root's first query in the DBMS's dialect; an empty text for an empty root.
     */
    public String generateSql(String dbms, SQLRoot root, FormatType formatting) throws WCException {
        return root.sqlQueryList.isEmpty() ? "" : generateQuery(dbms, root.sqlQueryList.get(0), formatting);
    }

    public String generateSql(SQLRoot root, FormatType formatting) throws WCException {
        return generateSql(getDbmsStandardName(), root, formatting);
    }

    public String generateXml(SQLQuery query) throws WCException {
        return WcDbmsFactory.getInstance().getXmlGenerator().generate(query);
    }

    public SQLQuery parseQuery(String dbms, String query) throws WCException {
        return getDbms(dbms).getParser().parseQuery(query);
    }

    public SQLQuery parseQuery(String query) throws WCException {
        return parseQuery(getDbmsStandardName(), query);
    }

    // Formatting is set on the DBMS's generator just before generate runs, so the returned text
    // follows the layout passed in this call.
    public String generateQuery(String dbms, SQLQuery query, FormatType formatting) throws WCException {
        BaseSQLGenerator g = getDbms(dbms).getGenerator();
        g.setFormatting(formatting);
        return g.generate(query);
    }

    public String generateQuery(SQLQuery query, FormatType formatting) throws WCException {
        return generateQuery(getDbmsStandardName(), query, formatting);
    }

    // Generates standard SQL for the query and throws the text away, so the only outcome is
    // whether generate throws; a WCException from it reaches the caller. The cast needs the
    // standard DBMS's generator to be a StandardSQLGenerator, or a ClassCastException follows.
    public void testQuery(SQLQuery query) throws WCException {
        StandardSQLGenerator g = (StandardSQLGenerator) WcDbmsFactory.getInstance().getDbms(getDbmsStandardName()).getGenerator();
        // join generation mode used for the test run
        g.setGenerateJoins(3);
        g.generate(query);
    }

    public @NotNull String[] getBankPropertyNames(String dbms) throws WCException {
        DbmsProperties prop = getDbms(dbms).getProperties();
        // A DBMS without properties yields an empty array rather than null, which keeps the
        // @NotNull contract. The other getters below follow the same rule.
        if (prop == null) return new String[0];
        return prop.getBankPropertyNames();
    }

    public @NotNull String[] getBankPropertyDefaults(String dbms) throws WCException {
        DbmsProperties prop = getDbms(dbms).getProperties();
        if (prop == null) return new String[0];
        return prop.getBankPropertyDefaults();
    }

    public @NotNull String[] getGraphicPropertyNames(String dbms) throws WCException {
        DbmsProperties prop = getDbms(dbms).getProperties();
        if (prop == null) return new String[0];
        return prop.getGraphicPropertyNames();
    }

    public @NotNull String[] getGraphicPropertyDefaults(String dbms) throws WCException {
        DbmsProperties prop = getDbms(dbms).getProperties();
        if (prop == null) return new String[0];
        return prop.getGraphicPropertyDefaults();
    }

    public @NotNull String[] getLayerGraphicPropertyNames(String dbms) throws WCException {
        DbmsProperties prop = getDbms(dbms).getProperties();
        if (prop == null) return new String[0];
        return prop.getLayerGraphicPropertyNames();
    }

    public @NotNull String[] getLayerGraphicPropertyDefaults(String dbms) throws WCException {
        DbmsProperties prop = getDbms(dbms).getProperties();
        if (prop == null) return new String[0];
        return prop.getLayerGraphicPropertyDefaults();
    }

    // Unlike the array getters above, the localized name and description, the URL builder and the
    // URL parser all return null when the DBMS has no properties, so callers must check for null.
    public String getLocalizedPropertyName(String dbms, String property, Locale locale) throws WCException {
        DbmsProperties prop = getDbms(dbms).getProperties();
        if (prop == null) return null;
        return prop.getLocalizedPropertyName(property, locale);
    }

    public String getLocalizedPropertyDescription(String dbms, String property, Locale locale) throws WCException {
        DbmsProperties prop = getDbms(dbms).getProperties();
        if (prop == null) return null;
        return prop.getLocalizedPropertyDescription(property, locale);
    }

    public String getConectionUrl(String dbms, String[] properties) throws WCException {
        DbmsProperties prop = getDbms(dbms).getProperties();
        if (prop == null) return null;
        return prop.getURL(properties);
    }

    public String[] parseConnectionUrl(String dbms, String url) throws WCException {
        DbmsProperties prop = getDbms(dbms).getProperties();
        if (prop == null) return null;
        return prop.parseURL(url);
    }

    // Every DBMS-specific method resolves its name here on each call, through the factory
    // singleton, so the bean keeps no DBMS objects between calls.
    private WcDbms getDbms(String dbmsName) throws WCException {
        return WcDbmsFactory.getInstance().getDbms(dbmsName);
    }
}
