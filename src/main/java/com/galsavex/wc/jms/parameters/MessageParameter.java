/*
 * Describes a message-only parameter: it is made nullable and accepts any value, null included.
 */
package com.galsavex.wc.jms.parameters;

public class MessageParameter extends ProcParameter {

    public MessageParameter(String name, String description) {
        super(ParameterType.MESSAGE, name, description);
        this.setNullable(true);
    }

    @Override
    public boolean isCorrectValue(Object obj) {
        return true;
    }
}
