package com.galsavex.wc.jdbc;

import com.galsavex.wc.jdbc.exceptions.DbmsException;
import com.galsavex.wc.jdbc.exceptions.SQLParseException;
import com.galsavex.wc.jdbc.standard.StandardSQLGenerator;
import com.galsavex.wc.jdbc.standard.StandardSQLParser;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLElementPattern;
import com.galsavex.wc.sqlmodel.elements.SQLFunc;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.util.constants.WcDbmsSupports;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WcDbmsFactoryTest {

    @Test
    void queryStoredAsXmlReadsBackTheSame() throws Exception {
        String sql = "{ALLBANKS} SELECT a, b FROM t WHERE a < 3 AND b = 'x < y & z' ORDER BY a";
        SQLQuery q = new StandardSQLParser().parseQuery(sql);
        String xml = WcDbmsFactory.getInstance().getXmlGenerator().generate(q);
        assertTrue(xml.contains("<sql>") && !xml.contains("x < y"), xml);
        SQLQuery back = WcDbmsFactory.getInstance().getXmlParser().parseQuery(xml);
        assertEquals(SQLSelect.MultiBankParam.ALLBANKS, ((SQLSelect) back).getMultiBank());
        // the banks are kept in the stored form only, not in the SQL
        assertEquals(sql.substring("{ALLBANKS} ".length()), new StandardSQLGenerator().generate(back));
    }

    @Test
    void xmlOfAnotherKindIsRejected() {
        assertThrows(SQLParseException.class,
                () -> WcDbmsFactory.getInstance().getXmlParser().parseQuery("<query>SELECT a FROM t</query>"));
        assertThrows(SQLParseException.class,
                () -> WcDbmsFactory.getInstance().getXmlParser().parseQuery("SELECT a FROM t"));
    }

    @Test
    void standardDbmsIsMadeOnceAndUnknownNamesFail() throws Exception {
        WcDbmsFactory factory = WcDbmsFactory.getInstance();
        WcDbms dbms = factory.getDbms("Standard");
        assertSame(dbms, factory.getDbms("Standard"));
        assertTrue(dbms.isMethodSupported(WcDbmsSupports.Generator));
        assertTrue(dbms.isMethodSupported(WcDbmsSupports.GraphicDao));
        assertThrows(DbmsException.class, () -> factory.getDbms("NoSuchDbms"));
    }

    @Test
    void templatesTurnGeeFunctionsIntoPostgresqlAndOracleSharesThem() throws Exception {
        WcDbmsFactory factory = WcDbmsFactory.getInstance();
        Template equals = factory.getDbms("Standard").getStd2specialTemplates().get(0);
        assertEquals("geeEquals", ((SQLFunc) equals.getPattern()).getName());
        assertTrue(((SQLFunc) equals.getPattern()).getArgs().get(0) instanceof SQLElementPattern);
        assertEquals(factory.getDbms("Standard").getStd2specialTemplates().size(),
                factory.getDbms("Oracle").getStd2specialTemplates().size());
        assertTrue(factory.getDbms("Oracle").isMethodSupported(WcDbmsSupports.Parser));
    }
}
