package com.galsavex.wc.report.actions.opensave;

import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Общая логика работы с шаблонами отчетов в формах SA
 */
class TemplateSaCommons {

    /** Запрет на создание */
    private TemplateSaCommons() {
    }

    /**
     * Возвращает файл отчета по имени и ид
     *
     * @param reportId ид
     * @param userReport Имя файла
     * @return Файл отчета
     */
    static File getFileName(Object reportId, String userReport) {
        // The file is "<id> <name>.lrt" in the template directory, e.g. id 3 and name "Sales" give
        // "3 Sales.lrt"; the dialog's list relies on the same prefix.
        return new File(ReportApplet.getInstance().options.templateDir, reportId.toString() + ' ' + userReport + ".lrt");
    }

    /**
     * Возвращает поток отчета по ид
     *
     * @param reportId ид
     * @return Поток отчета
     */
    static InputStream getReportXmlStream(Object reportId) {
        // Built-in descriptions are class-path resources numbered from 1; the dialog stops
        // scanning at the first missing number.
        return TemplateSaCommons.class.getResourceAsStream("/com/galsavex/wc/report/functions/report" + reportId + ".xml");
    }

    /**
     * Возвращает xml описание отчета по ид
     *
     * @param reportId ид
     * @return Xml описание отчета
     * @throws ReportException ошибка чтения описания отчета (UTF-16)
     */
    static String getReportXml(Object reportId) throws ReportException {
        try {
            InputStream is = getReportXmlStream(reportId);
            // Descriptions are stored as UTF-16 text.
            InputStreamReader reader = new InputStreamReader(is, "UTF-16");
            StringBuilder sbuf = new StringBuilder();
            int octet;
            while ((octet = reader.read()) != -1) {
                sbuf.append((char) octet);
            }
            reader.close();
            return sbuf.toString();
        } catch (IOException e) {
            // Any read error is wrapped as a ReportException with code 5403.
            throw new ReportException(ReportErrors.CANT_READ_FILE, e);
        }
    }
}
