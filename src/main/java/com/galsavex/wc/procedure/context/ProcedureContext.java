/*
 * Declares what a server-side procedure sees as its context: the session, the data it runs over,
 * messages to the client, dialogs, calls to other procedures, data sources and resources. An
 * implementation is bound to a BeanShell interpreter by setInterpreter, after which the script
 * reaches these methods through the variable ctx. The id getters that declare ProcedureException
 * fail when the context was started without the matching data, while getModelId and getBankId
 * declare none.
 */
package com.galsavex.wc.procedure.context;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.context.common.DataContext;

import java.io.Serializable;
import java.net.URL;

import bsh.Interpreter;

/**
 * Контекст пользовательской процедуры на сервере. Скрипт процедуры видит его как переменную ctx.
 */
public interface ProcedureContext extends SourceContext {
    SessionInstanceInterface getSessionInstance();

    DataContext getDataContext();

    /** Привязать контекст к интерпретатору скрипта (переменная ctx). */
    void setInterpreter(Interpreter interpreter) throws ProcedureException;

    /** Вызвать процедуру по имени. */
    Object invoke(String procName, Object[] params) throws Exception;

    /**
     * The message server of this process. Building it can fail, hence the checked exception.
     */
    ProcParametersMessagesServer getMessages() throws ProcedureException;

    /**
     * Показать пользователю диалог процедуры (класс ComponentUIDialog клиента) с данными data и
     * дождаться его закрытия.
     *
     * @return статус закрытия и данные диалога (getAdditionData) или null, если диалог отменен
     */
    Object[] showDialog(String dialogClass, Serializable data) throws ProcedureException;

    /** Закрыть источники данных процедуры. */
    void closeDsm();

    /** Ресурс name внутри архива jarName из пути классов; null, если его нет. */
    URL getResource(String name, String jarName);

    MetaModelClientManager getMmm();

    Object getModelId();

    Object getBankId();

    Object getFactDscrId() throws ProcedureException;

    FactDscrValue getFactDscr() throws ProcedureException;

    AddSqlValue getFilter() throws ProcedureException;

    Object getProcedureSqlId() throws ProcedureException;
}
