/*
 * Carries the fact description id, bank id and selected-record condition from the search dialog
 * back to its caller.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.factmodel.AddSqlValue;

import java.io.Serializable;

public class FindPaymentsParams implements Serializable{
    private Object factDscrId;// идентификатор открываемого класса//
    private Object bankId;// идентификатор банка//
    private AddSqlValue sqlValue;

    /**
     * All three values are set together, once a row has been chosen.
     */
    public void setOpenPk(Object factDscrId, Object bankId, AddSqlValue sqlValue) {
        this.factDscrId = factDscrId;
        this.bankId = bankId;
        this.sqlValue = sqlValue;
    }

    public Object getFactDscrId() {
        return factDscrId;
    }    

    public Object getBankId() {
        return bankId;
    }

    public AddSqlValue getSqlValue() {
        return sqlValue;
    }    
    
}
