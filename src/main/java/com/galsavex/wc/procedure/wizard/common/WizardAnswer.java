/*
 * Holds a wizard page's answer as a field-value map or null. A map means go forward and null means
 * go back, so exactly one of moveNext and movePrev returns true.
 */
package com.galsavex.wc.procedure.wizard.common;

import java.io.Serializable;
import java.util.Map;

public class WizardAnswer implements Serializable{
    private Map<String, Object> values;

    public WizardAnswer() {
        // With no map, this answer always steps back.
        this.values = null;
    }

    public WizardAnswer(Map<String, Object> values) {
        this.values = values;
    }

    public boolean moveNext() {
        return (values != null) ? true : false;
    }

    public boolean movePrev() {
        return (values == null) ? true : false;
    }

    public Map<String, Object>getValues() {
        return values;
    }
}
