/*
 * Parses queries that contain parameter markers and fills them through
 * STWFacade.replaceSQLParameters from a map of answers keyed by parameter name. The call rewrites
 * the query in place, and the result is checked by generating its SQL again.
 */
package com.galsavex.wc.sqlmodel.util.STW;

import com.galsavex.wc.jdbc.standard.StandardSQLGenerator;
import com.galsavex.wc.jdbc.standard.StandardSQLParser;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.errors.STWException;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * A query's parameters filled in with the user's answers, as the data access bean fills them
 * before it runs the query.
 */
class ReplaceParametersTest {

    @Test
    void aRangeOfTwoParametersOfOneTypeTakesBothAnswers() throws Exception {
        // Each marker carries a type in braces and a name after ~~. The answers map is keyed by
        // those names, From and To.
        SQLQuery query = new StandardSQLParser().parseQuery("SELECT a FROM t WHERE n BETWEEN ?{INT}~~From? AND ?{INT}~~To?");
        Map<String, Object> answers = new HashMap<String, Object>();
        answers.put("From", 1);
        answers.put("To", 5);
        STWFacade.replaceSQLParameters(query, answers);
        // Both integer answers appear unquoted, 1 and 5 in place of the two markers.
        assertEquals("SELECT a FROM t WHERE n BETWEEN 1 AND 5", new StandardSQLGenerator().generate(query));
    }

    @Test
    void aParameterWithoutAnAnswerIsReportedAsAWalkError() throws Exception {
        SQLQuery query = new StandardSQLParser().parseQuery("SELECT a FROM t WHERE n = ?n?");
        // With an empty map ?n? has no answer, so the call fails with STWException and no SQL is
        // produced.
        assertThrows(STWException.class, () -> STWFacade.replaceSQLParameters(query, new HashMap<String, Object>()));
    }
}
