package com.galsavex.wc.procedure.rt;

/**
 * Отчет по шаблону электронной таблицы ODF (.ods): те же аргументы и заполнение, что у
 * {@link GcReportOdt}; строки таблицы-образцы - строки листа с ${столбец} запроса.
 */
public class GcReportOds extends GcReportOdt {
}
