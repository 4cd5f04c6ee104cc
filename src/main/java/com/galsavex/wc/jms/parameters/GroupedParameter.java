package com.galsavex.wc.jms.parameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Базовый класс для обозначения группового параметра, который позволяет включать в <br/>
 * свой состав другие параметры. <br/> <br/>
 *
 * Может быть включен флажок группового исполнения или нет.
 */
public class GroupedParameter extends ProcParameter {
    private List<ProcParameter> params;

    /**
     * Конструктор класса
     * @param name имя группы
     * @param description описание группы параметров
     * @param params список параметров группы
     *
     * @exception IllegalArgumentException name или description являются некорретными
     */
    protected GroupedParameter(String name, String description, List<ProcParameter> params) throws IllegalArgumentException {
        super(ParameterType.GROUP, name, description);
        // Wraps the given list in a read-only view. The group cannot change it, but later changes
        // to the original list show through, and a null list throws NullPointerException.
        this.params = Collections.unmodifiableList(params);
        // The default is true, in line with the Boolean-only check in isCorrectValue.
        this.setDefaultValue(true);
    }

    public List<ProcParameter> getParams() {
        return params;
    }

    @Override
    public boolean isCorrectValue(Object obj) {
        if (obj == null) return isNullable();
        return obj instanceof Boolean;
    }

    public GroupedParameter clone() {
        GroupedParameter par = (GroupedParameter) super.clone();
        // The clone gets its own ArrayList copy, not the read-only view.
        if (params != null) {
            par.params = new ArrayList(params);
        }

        return par;
    }
}
