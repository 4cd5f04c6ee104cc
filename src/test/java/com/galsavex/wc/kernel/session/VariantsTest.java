/*
 * Checks that a holder's put returns a new holder instead of changing the one it was called on:
 * the empty sub-name stores the value that get(null) reads, and the shared holder never gains the
 * later entry.
 */
package com.galsavex.wc.kernel.session;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class VariantsTest {
    @Test
    void theEmptySubNameIsThePropertysOwnValueAndSharedHoldersStay() {
        Variants.Holder licence = Variants.getDefaultHolderForSize(1).put("", "10");
        assertEquals("10", licence.get(null));

        Variants.Holder user = licence.put("scale", "500");
        assertEquals("500", user.get("scale"));
        assertEquals("10", user.get(null));
        // the licence's holder, shared by the session's maps, is not changed
        assertNull(licence.get("scale"));
    }
}
