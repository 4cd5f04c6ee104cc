/*
 * Reads each listed parameter's current value from the ParamDialogConstructor and runs that
 * parameter's tests on it, stopping at the first parameter whose tests all pass.
 */
package com.galsavex.wc.swing.component.listener.correct;

import com.galsavex.wc.swing.ParamDialogConstructor;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Passes when at least one of the parameters passes all its own tests; the values are read from
 * the constructor, so the value handed in is not used.
 */
public class OrPdcCorrectListener<P extends Enum<P>> extends AbstractCorrectListener {

    private final ParamDialogConstructor<P> pdc;
    private final Map<P, List<? extends CorrectListener>> tests;

    public OrPdcCorrectListener(ParamDialogConstructor<P> pdc, Map<P, List<? extends CorrectListener>> tests) {
        super("Должно быть заполнено хотя бы одно из значений");
        this.pdc = pdc;
        this.tests = tests;
    }

    @Override
    public boolean isCorrect(@Nullable Object value) {
        for (Map.Entry<P, List<? extends CorrectListener>> entry : tests.entrySet()) {
            Object paramValue = pdc.getValue(entry.getKey());
            // A parameter with an empty test list counts as passing; an empty map makes the whole
            // test fail.
            boolean all = true;
            for (CorrectListener test : entry.getValue()) {
                // Example: A, tested by NullCorrectListener, holds an empty string and fails; B,
                // tested the same way, holds 12 and passes, so the result is true.
                if (!test.isCorrect(paramValue)) {
                    all = false;
                    break;
                }
            }
            if (all)
                return true;
        }
        return false;
    }
}
