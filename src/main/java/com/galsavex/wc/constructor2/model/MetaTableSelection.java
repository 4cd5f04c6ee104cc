package com.galsavex.wc.constructor2.model;

import com.galsavex.wc.report.element.ReportSelection;

/**
 * Содержимое буфера обмена для ячеек таблиц метамодели: данные по DataFlavor,
 * хранение и выдача - как у ReportSelection.
 */
public class MetaTableSelection extends ReportSelection
{
}
