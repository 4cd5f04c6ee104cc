/*
 * Builds queries through the model classes' builder methods and checks their text, their query
 * type and the helper lookups on them. Updates and inserts are converted to their simple forms,
 * which succeeds only for an update whose whole condition is the key compared with a constant. The
 * operations a query kind does not support throw UnsupportedOperationException.
 */
package com.galsavex.wc.sqlmodel.querys;

import com.galsavex.wc.jdbc.standard.StandardSQLGenerator;
import com.galsavex.wc.jdbc.standard.StandardSQLParser;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.SQLQueryType;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Queries built the way the beans and procedures build them, and their conversion to the simple
 * forms the data access runs with prepared parameters.
 */
class QueryBuildingTest {

    @Test
    void selectWithConditionsJoinedByAnd() throws Exception {
        SQLSelect select = new SQLSelect();
        select.setTable("Payment", "P");
        select.addSelectField("P", "Sum", "S");
        select.addWhereAnd(GenerateNodes.genFieldEqualConst("P", "State", 1));
        select.addWhereAnd(GenerateNodes.genFieldInConsts("P", "Kind", Arrays.asList(1, 2)));

        String sql = select.toString();
        assertTrue(sql.contains("P.Sum AS S"), sql);
        assertTrue(sql.contains("FROM  Payment AS P"), sql);
        // Constants are written quoted, integers as well, and IN lists the same way; the two
        // conditions are joined by AND in the order they were added.
        assertTrue(sql.contains("WHERE P.State='1' AND P.Kind IN ('1','2')"), sql);
        assertEquals(SQLQueryType.SELECT, select.getQueryType());
        assertEquals("Payment", ExtraFunc.getAnySqlTable(select).getTable());
        // The lookup uses lowercase "p" and still finds the item aliased "P", so alias matching
        // ignores case here.
        assertEquals("Payment", ((SQLField) ExtraFunc.getElementByAlias(select.getFrom(), "p")).getTable());
    }

    @Test
    void selectWithJoinAndOrderReadsBackFromItsText() throws Exception {
        String sql = "SELECT a.x FROM t a INNER JOIN u b ON a.id = b.aid WHERE b.y = 'q' ORDER BY a.x";
        SQLQuery select = new StandardSQLParser().parseQuery(sql);
        // Parses, renders with toString, parses that text again and generates it; the result must
        // equal the original, so toString keeps the join, condition and order.
        assertEquals(sql, new StandardSQLGenerator().generate(new StandardSQLParser().parseQuery(select.toString())));
    }

    @Test
    void updateOfOneRowBecomesSimpleOnlyWithKeyCondition() {
        SQLUpdate update = new SQLUpdate();
        update.setTable("Payment");
        update.addRecord("Sum", 10.5, 3);
        // With no condition set, only the SET part is written, and the double is quoted as '10.5'.
        assertEquals("UPDATE Payment SET Sum='10.5'", update.toString());
        update.setWhere(GenerateNodes.genFieldEqualConst("Payment_ID", 7));

        // The key name is given in lower case and still matches the condition on Payment_ID; the
        // key value 7 is taken from that condition's constant.
        SQLSimpleUpdate simple = SQLSimpleUpdate.tryToConvert(update, "payment_id");
        assertEquals("Payment", simple.getOrigTable());
        assertEquals(7, simple.getPkValue());

        update.addWhereAnd(GenerateNodes.genFieldIsNull("Closed"));
        // With a second condition ANDed on, the condition is no longer the key alone, so
        // conversion gives null.
        assertNull(SQLSimpleUpdate.tryToConvert(update, "Payment_ID"));
    }

    @Test
    void insertBuiltValueByValueInsertsValues() {
        SQLInsert insert = new SQLInsert();
        insert.setTable("Payment");
        insert.addRecord("Sum", 3);
        insert.addRecord("Name", "x");

        assertTrue(insert.toString().contains("(Sum,Name) VALUES ('3','x')"), insert.toString());
        // An insert converts without any condition.
        assertEquals("Payment", SQLSimpleInsert.tryToConvert(insert, "Payment_ID").getOrigTable());
        // Inserts reject a WHERE condition and deletes reject value records.
        assertThrows(UnsupportedOperationException.class, () -> insert.addWhereAnd(GenerateNodes.genFieldIsNull("Name")));
        assertThrows(UnsupportedOperationException.class, () -> new SQLDelete().addRecord("Sum", 1));
    }

    @Test
    void theOperatorTableIsSerializableAsItsClassSays() throws Exception {
        // Passes when writeObject throws nothing for the shared operator table.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(SQLOperator.operators);
    }
}
