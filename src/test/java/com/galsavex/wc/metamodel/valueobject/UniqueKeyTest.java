/*
 * Checks how UniqueKey splits a key into its table key, the alter type after "!" and the name
 * after "@", and what it does when either part is missing.
 */
package com.galsavex.wc.metamodel.valueobject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Unique keys "PK!type@name" as lookUpByPK receives them.
 */
class UniqueKeyTest {

    @Test
    void splitsKeyAlterTypeAndName() {
        UniqueKey key = new UniqueKey("ROAD_ID!2@Roads");
        assertEquals("ROAD_ID", key.getTableKey());
        assertEquals(2, key.getAlterType());
        assertEquals("Roads", key.getName());

        // With no "!" part, the alter type defaults to 0.
        UniqueKey plain = new UniqueKey("ROAD_ID@Roads");
        assertEquals("ROAD_ID", plain.getTableKey());
        assertEquals(0, plain.getAlterType());

        // With no "@" part, the name stays null.
        UniqueKey typed = new UniqueKey("ROAD_ID!3");
        assertEquals(3, typed.getAlterType());
        assertNull(typed.getName());
    }

}
