/*
 * Pairs a Command with an optional map of Param-keyed values in one serializable object; the
 * command is set at construction and can be replaced, while the values stay null until setValues
 * is called.
 */
package com.galsavex.wc.procedure.spr.ui;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class AdditionData implements Serializable {
    private Map<Param, Object> values;
    private Command command;

    public AdditionData(Command command) {
        this.command = command;
    }

    /**
     * Returns the stored map itself, not a copy, and null if it was never set or was set to null.
     */
    public Map<Param, Object> getValues() {
        return values;
    }

    public void setValues(@Nullable Map<Param, Object> values) {
        this.values = values;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public Command getCommand() {
        return command;
    }

    @Override
    public String toString() {
        return command + " values = " + values;
    }
}
