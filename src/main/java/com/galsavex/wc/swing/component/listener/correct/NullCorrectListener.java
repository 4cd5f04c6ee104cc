/*
 * Fails null and empty values, using the fixed message passed to the base class.
 */
package com.galsavex.wc.swing.component.listener.correct;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * The value must be given: not null, not a blank string, not an empty collection.
 */
public class NullCorrectListener extends AbstractCorrectListener {

    public NullCorrectListener() {
        super("Значение должно быть заполнено");
    }

    @Override
    public boolean isCorrect(@Nullable Object value) {
        if (value == null)
            return false;
        // Strings are trimmed, so a string of blanks fails, while a char array passes with any
        // length above zero, blanks included; any other type, such as the number 0, passes.
        if (value instanceof String)
            return !((String) value).trim().isEmpty();
        if (value instanceof char[])
            return ((char[]) value).length > 0;
        if (value instanceof Collection)
            return !((Collection<?>) value).isEmpty();
        return true;
    }
}
