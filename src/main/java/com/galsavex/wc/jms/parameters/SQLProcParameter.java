/*
 * Declares the accessors a parameter must offer: description, parameter type, mask, default value
 * and name.
 */
package com.galsavex.wc.jms.parameters;

public interface SQLProcParameter {

    String getDescription ();

    ProcParameter.ParameterType getType ();

    String getMask ();

    void setDefaultValue (Object obj);

    Object getDefaultValue ();

    void setName (String name);

    void setDescription (String description);
}
