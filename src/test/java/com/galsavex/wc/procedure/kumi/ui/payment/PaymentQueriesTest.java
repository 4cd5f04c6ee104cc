/*
 * Parses the payment import's SQL resources for each of the two contract key names. It adds the
 * dialog's conditions to the parsed selects and checks the SQL text that the standard generator
 * produces from them.
 */
package com.galsavex.wc.procedure.kumi.ui.payment;

import com.galsavex.wc.jdbc.standard.StandardSQLGenerator;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The payment import's queries are read as the dialog reads them and take its conditions: the
 * contract's performance lists by the claim's contract key, the linked contract by its pk.
 */
class PaymentQueriesTest {
    /**
     * Classpath folder of the work_ and link_ query files, one pair for each key name.
     */
    private static final String DIR = "/com/galsavex/wc/procedure/kumi/ui/payment/";

    @Test
    void queriesTakeTheDialogsConditions() throws Exception {
        // Each key name has its own pair of files, and every check below runs once for each pair.
        for (String pkName : new String[]{"RentaTerr_ID", "RentaRemedy_ID"}) {
            SQLSelect work = (SQLSelect) PaymentData.parseSelectByResource(DIR + "work_" + pkName + ".sql");
            // The condition is tied to table alias d and is joined with AND to the query's own
            // WHERE, as the expected ending shows.
            work.addWhereAnd(GenerateNodes.genFieldEqualConst("d", pkName, 7));
            String sql = new StandardSQLGenerator().generate(work);
            assertTrue(sql.contains("ClaimsExec_ID") && sql.endsWith("AND d." + pkName + " = 7"), sql);

            // The condition is added to a clone of the parsed link select.
            SQLSelect link = ((SQLSelect) PaymentData.parseSelectByResource(DIR + "link_" + pkName + ".sql")).clone();
            link.addWhereAnd(GenerateNodes.genFieldEqualConst("pk", 7));
            sql = new StandardSQLGenerator().generate(link);
            // The key column must be aliased as pk, and this query has no WHERE of its own, so the
            // pk condition becomes the whole clause.
            assertTrue(sql.contains(pkName + " pk") && sql.endsWith("WHERE pk = 7"), sql);
        }
    }
}
