/*
 * Walks an UPDATE with STW and a BaseModifySTW subclass that swaps its SET assignments for those
 * of another update. The text generated afterwards shows the new value with the WHERE clause left
 * as it was.
 */
package com.galsavex.wc.sqlmodel.util.STW;

import com.galsavex.wc.jdbc.standard.StandardSQLGenerator;
import com.galsavex.wc.jdbc.standard.StandardSQLParser;
import com.galsavex.wc.sqlmodel.SQLNode;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A walk that replaces a part of a query, as the walkers that rewrite a query do.
 */
class STWTest {

    @Test
    void theAssignmentsOfAnUpdateAreReplacedAndItsConditionKept() throws Exception {
        StandardSQLParser parser = new StandardSQLParser();
        SQLUpdate update = (SQLUpdate) parser.parseQuery("UPDATE PARCEL SET NAME = 'a' WHERE ID = 1");
        SQLUpdate other = (SQLUpdate) parser.parseQuery("UPDATE PARCEL SET NAME = 'b'");
        BaseModifySTW base = new BaseModifySTW() {
            // Called for each node the walk reaches. For any node other than the assignments it
            // returns true, which lets the walk go on. For the assignments it marks a change,
            // names the replacement and returns false.
            public boolean InSQLNode(SQLNode node) throws STWException {
                super.InSQLNode(node);
                if (node != update.getAssignments())
                    return true;
                setModify(true);
                setReplaceNode(other.getAssignments());
                return false;
            }
        };
        new STW(base, update, true).execute();
        // Only the assignment changed; the condition ID = 1 was kept.
        assertEquals("UPDATE PARCEL SET NAME = 'b' WHERE ID = 1", new StandardSQLGenerator().generate(update));
    }
}
