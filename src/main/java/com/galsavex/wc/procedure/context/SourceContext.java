/*
 * Extends the process context with a DBMS client, a list of server components opened through the
 * context, and a cleanup call. getUsedBeans and cleanContext both work over what the context
 * itself opened.
 */
package com.galsavex.wc.procedure.context;

import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.procedure.ProcedureException;

import java.util.List;

import javax.ejb.CreateException;

/**
 * Контекст источника данных отчета или процедуры: разбор SQL и серверные компоненты, взятые
 * процессом.
 */
public interface SourceContext extends ProcessContext {
    DbmsClientInterface getDbmsClient() throws CreateException;

    /** Компоненты, открытые через контекст и еще не закрытые. */
    List getUsedBeans();

    /** Закрыть все, что открыто через контекст. */
    void cleanContext() throws ProcedureException;
}
