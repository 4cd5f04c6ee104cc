package com.galsavex.wc.jdbc.bankmodify;

/**
 * Changes the structure of a bank's database (WcDbmsSupports.BankStruct).
 */
public interface BankStructInterface {
}
