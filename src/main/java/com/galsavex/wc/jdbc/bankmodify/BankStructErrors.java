/*
 * Error codes for changing a data bank's structure: creating, altering and dropping tables,
 * sequences, triggers, indexes and key constraints, reading the existing structure, checking
 * fields and managing grants. Each code is unique within this interface and lies between 9020 and
 * 9059. The codes inherited from DDAErrors are added to them.
 */
package com.galsavex.wc.jdbc.bankmodify;

import com.galsavex.wc.dda.DDAErrors;

public interface BankStructErrors extends DDAErrors {
    int CHECK_ERROR = 9020;
    int CREATE_ERROR = 9021;
    int CORRECT_ERROR = 9022;

    int INIT_ERROR = 9023;
    int STOP_BANK_STRUCT = 9030;
    int ACCESS_PRIVILEGES = 9031;
    int USER_PASSWORD = 9032;
    int CREATE_TABLE = 9033;
    int CREATE_SEQUENCE = 9034;
    int CREATE_TRIGGER = 9035;
    int CREATE_INDEX = 9036;
    int CREATE_PK_CONSTRAINT = 9037;
    int ALTER_ADD_FIELDS = 9038;
    int ALTER_FIELD = 9039;
    int DROP_TABLE = 9040;
    int DROP_FIELD = 9041;
    int DROP_PK = 9042;
    int GET_ALL_TABLES = 9043;
    int GET_ALL_SEQUENCES = 9044;
    int GET_ALL_TRIGGERS = 9045;
    int GET_ALL_TABLE_FIELDS = 9046;
    int GET_ALL_INDEXES = 9047;
    int GET_PK_FIELDS = 9048;
    int CONTAIN_INDEX = 9049;
    int CHECK_GRAPHIC_LAYER = 9050;
    int CREATE_GRAPHIC = 9051;
    int NO_SUCH_FIELD = 9052;
    int PK_CONSTRAINT = 9053;
    int PRECISION_INT = 9054;
    int PRECISION_STRING = 9055;
    int FIELD_DESCRIPTION = 9056;
    /**
     * The value 9024 breaks the order of the lines: it fills the gap after INIT_ERROR, while 9025
     * to 9029 stay unused in this interface. A new constant must check both ranges so that it gets
     * a free value.
     */
    int UNKNOWN_FIELD_TYPE = 9024;
    int GRANT_TABLE = 9057;

    int IS_GRANTED_OBJECT = 9058;
    int REMOVE_GRANT_OBJECT = 9059;

}
