/*
 * Covers the SQL model round trip and the DBMS factory: a query with a bank prefix is parsed,
 * stored as XML and read back through DbmsClientBean, the XML parser refuses input that is not in
 * its format, and getDbms returns one cached standard DBMS while unknown names fail.
 */
package com.galsavex.wc.jdbc;

import com.galsavex.wc.jdbc.exceptions.DbmsException;
import com.galsavex.wc.jdbc.exceptions.SQLParseException;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientBean;
import com.galsavex.wc.sqlmodel.FormatType;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WcDbmsFactoryTest {

    @Test
    void queryStoredAsXmlReadsBackTheSame() throws Exception {
        // as the SQL editor stores a query and reads it back, through the DBMS client bean
        String sql = "{ALLBANKS} SELECT a, b FROM t WHERE a < 3 AND b = 'x < y & z' ORDER BY a";
        // parseSql then generateXml is the storing path; parseXml then generateSql below is the
        // loading path.
        DbmsClientBean client = new DbmsClientBean();
        String xml = client.generateXml(client.parseSql(sql));
        // The literal holds < and &, so the XML must escape them and the raw text "x < y" must not
        // appear.
        assertTrue(xml.contains("<sql>") && !xml.contains("x < y"), xml);
        SQLRoot back = client.parseXml(xml);
        // The {ALLBANKS} prefix comes back as the select's multi-bank setting.
        assertEquals(SQLSelect.MultiBankParam.ALLBANKS, ((SQLSelect) back.sqlQueryList.get(0)).getMultiBank());
        // the banks are kept in the stored form only, not in the SQL
        assertEquals(sql.substring("{ALLBANKS} ".length()), client.generateSql(back, FormatType.NoFormat));
    }

    @Test
    void xmlOfAnotherKindIsRejected() {
        // Both an XML document with another root element and plain SQL that is not XML at all
        // raise SQLParseException.
        assertThrows(SQLParseException.class,
                () -> WcDbmsFactory.getInstance().getXmlParser().parseQuery("<query>SELECT a FROM t</query>"));
        assertThrows(SQLParseException.class,
                () -> WcDbmsFactory.getInstance().getXmlParser().parseQuery("SELECT a FROM t"));
    }

    @Test
    void standardDbmsIsMadeOnceAndUnknownNamesFail() throws Exception {
        WcDbmsFactory factory = WcDbmsFactory.getInstance();
        WcDbms dbms = factory.getDbms("Standard");
        // assertSame shows that the second lookup returns the same object, not a new one.
        assertSame(dbms, factory.getDbms("Standard"));
        assertThrows(DbmsException.class, () -> factory.getDbms("NoSuchDbms"));
    }

}
