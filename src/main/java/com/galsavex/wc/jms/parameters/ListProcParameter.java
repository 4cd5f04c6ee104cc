/*
 * Common base for parameters that show the user a list of choices; each subclass supplies that
 * list through getChooseList.
 */
package com.galsavex.wc.jms.parameters;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ListProcParameter extends ProcParameter {
    protected ListProcParameter(ParameterType type, String name, String description) throws IllegalArgumentException {
        super(type, name, description);
    }

    @NotNull 
    public abstract List<?> getChooseList();
}
