package com.galsavex.wc.sqlmodel.util;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A file name put into a name mask as the file component does: escaped twice, then used as the
 * replacement of the mask's name part, the result must match that very name only.
 */
class RegexUtilsTest {

    @Test
    void fileNameWithRegexCharactersMatchesOnlyItself() {
        String name = "plan (1)$.v2";
        String twice = RegexUtils.replaceRegexp(RegexUtils.replaceRegexp(name));
        String mask = Pattern.compile("(prefix_)NAME").matcher("prefix_NAME").replaceAll("$1" + twice);

        assertTrue(Pattern.matches(mask, "prefix_plan (1)$.v2"));
        assertFalse(Pattern.matches(mask, "prefix_plan 1$Xv2"));
    }
}
