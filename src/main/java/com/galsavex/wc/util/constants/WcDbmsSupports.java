/*
 * Lists eleven constants that carry no fields or methods of their own.
 */
package com.galsavex.wc.util.constants;

public enum WcDbmsSupports
{
    Parser,
    Generator,
    BankDb,
    MetaDb,
    GraphicDao,
    TestTableDao,
    ArchGraphicDao,
    BankStruct,
    GraphicStruct,
    CrsCalculator,
    StructDB
}
