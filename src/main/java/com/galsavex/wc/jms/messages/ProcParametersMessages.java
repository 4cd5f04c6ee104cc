/*
 * Narrow view for code that only collects parameters and asks for their values: it adds
 * parameters, calls askParameters, and reads a map keyed by parameter name, or null when input was
 * cancelled.
 */
package com.galsavex.wc.jms.messages;

import com.galsavex.wc.jms.parameters.ProcParameter;

import java.util.Map;

import javax.jms.JMSException;

import org.jetbrains.annotations.NotNull;

/**
 * Запрос значений параметров у пользователя: параметры накапливаются и спрашиваются одним разом.
 */
public interface ProcParametersMessages {
    void addProcParameter(@NotNull ProcParameter parameter);

    void clearParametersList();

    /**
     * @return значения по именам параметров, null - ввод отменен
     */
    Map<String, Object> askParameters() throws JMSException;
}
