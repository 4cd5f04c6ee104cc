/*
 * Describes the data a procedure runs over as a serializable value sent from client to server.
 * getFactDscr is nullable because a resolving manager need not be present. Implementations decide
 * where the fact description id comes from.
 */
package com.galsavex.wc.procedure.context.common;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Данные, над которыми запускается процедура: модель, банк, описание факта и фильтр записей.
 * Передается с клиента на сервер, поэтому Serializable.
 */
public interface DataContext extends Serializable {
    Object getModelId();

    Object getBankId();

    Object getFactDscrId();

    /**
     * Описание факта; доступно, пока контексту известен менеджер метамодели.
     */
    @Nullable
    FactDscrValue getFactDscr();

    boolean isForRecord();

    void setForRecord(boolean forRecord);

    AddSqlValue getFilter();

    void setFilter(AddSqlValue filter);
}
