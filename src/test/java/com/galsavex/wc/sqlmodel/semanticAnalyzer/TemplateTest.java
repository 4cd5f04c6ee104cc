/*
 * Parses a template pair, a pattern and its replacement with placeholders, and lets
 * SemanticAnalyzer rewrite a parsed query through a new SQLRoot. The query object is then
 * regenerated to SQL and compared. setTemplate(true) and setTemplates are both called before
 * execute.
 */
package com.galsavex.wc.sqlmodel.semanticAnalyzer;

import com.galsavex.wc.jdbc.BaseSQLParser;
import com.galsavex.wc.jdbc.Template;
import com.galsavex.wc.jdbc.standard.StandardSQLGenerator;
import com.galsavex.wc.jdbc.standard.StandardSQLParser;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLElement;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A DBMS template, written as the DBMS settings write them, applied to a query by the analyser.
 */
class TemplateTest {

    @Test
    void aSubqueryPatternTakesTheSubqueryIntoTheReplacement() throws Exception {
        // The test expects $s1 to match the parenthesised subquery and $e2 the constant 0. Both
        // are carried unchanged into COALESCE in the same places.
        Template template = new Template(
                (SQLElement) new StandardSQLParser().parse("geeNvl($s1, $e2)", BaseSQLParser.ELEMENT),
                (SQLElement) new StandardSQLParser().parse("COALESCE($s1, $e2)", BaseSQLParser.ELEMENT));
        SQLQuery query = new StandardSQLParser().parseQuery("SELECT a FROM t WHERE x = geeNvl((SELECT MAX(b) FROM u), 0)");
        SemanticAnalyzer analyzer = new SemanticAnalyzer();
        analyzer.setTemplate(true);
        analyzer.setTemplates(Collections.singletonList(template));
        analyzer.execute(new SQLRoot(query));
        // The original query object is regenerated, so the rewrite must happen in place and not on
        // a copy.
        assertEquals("SELECT a FROM t WHERE x = COALESCE((SELECT MAX(b) FROM u), 0)", new StandardSQLGenerator().generate(query));
    }
}
