/*
 * Builds Options with no report source in StandaloneConstructor mode: an unset key returns the
 * given default, and a value set and saved reads back.
 */
package com.galsavex.wc.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The standalone report designer has no report source: its options dialog reads the user's
 * settings and saves them.
 */
class OptionsTest {

    @Test
    void withoutAReportSourceSettingsReadTheirDefaultAndSave() throws Exception {
        Options options = new Options(null, ReportMode.StandaloneConstructor);
        assertEquals("0", options.getOption("rumbFormat", "0"));
        options.setOption("xyDecimal", "2");
        options.save();
        assertEquals("2", options.getOption("xyDecimal", null));
    }
}
