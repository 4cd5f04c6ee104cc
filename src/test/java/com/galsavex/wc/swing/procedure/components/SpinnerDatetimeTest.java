/*
 * Builds a UserParameterPanel holding one date SpinnerParameter whose default lies in the middle
 * of its range. It checks that the panel's validation passes and that getRes returns that default
 * under the parameter's name.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.jms.parameters.SpinnerParameter;
import com.galsavex.wc.swing.procedure.InputUserParametersDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SpinnerDatetimeTest {

    @Test
    void dateSpinnerPassesAndGivesItsDate() {
        Date day = new Date(1_600_000_000_000L);
        // The bounds are the default minus and plus 86 400 000 ms, one day each way, so the
        // default is inside the range.
        SpinnerParameter param = new SpinnerParameter("day", "День", 6, Calendar.DAY_OF_MONTH,
                new Date(day.getTime() - 86_400_000L), new Date(day.getTime() + 86_400_000L));
        param.setDefaultValue(day);
        InputUserParametersDialog.UserParameterPanel panel = new InputUserParametersDialog.UserParameterPanel(
                Collections.<ProcParameter>singletonList(param), null);
        // getErrorMessage is the assertion message, so a failure shows the panel's own reason.
        assertTrue(panel.testCorrect(), panel.getErrorMessage());
        assertEquals(day, panel.getRes().get("day"));
    }
}
