/*
 * Stores a bookmark as the hex text returned by buryBookmark and reads it back by decoding that
 * hex as UTF-8, as the map window does at start. A name containing Cyrillic letters and the field
 * separator "|" must come back whole, and the other fields must stay unchanged.
 */
package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.util.Math2;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A bookmark stored in the user properties (buryBookmark) and read back as the map window does
 * when it starts, whatever the platform's charset.
 */
class BookmarkTest {

    /**
     * Names UTF-8 explicitly, so the result does not depend on the platform's default charset.
     */
    private static Bookmark readBack(Bookmark b) {
        return new Bookmark(new String(Math2.hexStringToBytes(b.buryBookmark()), StandardCharsets.UTF_8));
    }

    @Test
    void nameAndViewSurviveStoring() {
        Bookmark b = new Bookmark("3|L|12|55.75|37.61|0.0025|x");
        b.setName("Москва | центр");
        Bookmark back = readBack(b);
        assertEquals("Москва | центр", back.getName());
        // the same model, bank (of the same kind), centre and scale
        assertEquals(b.buryBookmark(), back.buryBookmark());
        // The name takes the place of the last field "x" and keeps its own "|" characters, which
        // reading back did not split.
        assertEquals("3|L|12|55.75|37.61|0.0025|Москва | центр",
                new String(Math2.hexStringToBytes(back.buryBookmark()), StandardCharsets.UTF_8));
    }
}
