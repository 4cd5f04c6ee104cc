/*
 * Binds a path parameter to the inherited file component. The constructor passes the parameter's
 * extension, description, dialog type and mask to init, and putValues files whatever the parent's
 * getValue returns under the parameter's name. The component never stretches, and its error text
 * is the parameter's description.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.PathParameter;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathFileComponent extends FileComponent implements ParameterComponent {

    private PathParameter param;

    public PathFileComponent(SessionInstanceInterface sii, PathParameter param) {
        super();
        this.param = param;
        // super() builds the parent with no settings; this call supplies all of them, from the
        // session and the parameter, before the component is used.
        init(sii, param.getExt(), param.getDescription(),
                       param.getDialogType(), param.getMask());
    }

    @NotNull
    public PathParameter getProcParameter() {
        return this.param;
    }

    @Override
    public void putValues(@NotNull Map<String, Object> values) {
        values.put(param.getName(), getValue());
    }

    @Override
    public boolean isStretchy() {
        return false;
    }

    @Nullable
    @Override
    public String getErrorDescription() {
        return getProcParameter().getDescription();
    }
}
