/*
 * Moves report definitions from an old model database, reached through a JDBC connection and a
 * schema name, into the metamodel manager. It carries over XML report forms read from disk, their
 * SQL queries, template and code procedures, and the links from each new report to the facts of
 * the target model. The caller sets the schema with setModelPaths, then calls init to count the
 * work for the progress range, then runs execute directly or through run as a thread. execute
 * walks the old print rows, then rewrites subreport ids inside the converted forms using the
 * old-to-new id map built on the way, then converts the calculations left over. Each conversion
 * path ends in linkReportToFact, and most failures are logged through debug while the loops go on
 * with the next row.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.userprocedure.ProcedureSourceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.LinkFDtoRepValue;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.ReportExecType;
import com.galsavex.wc.metamodel.valueobject.ReportLogicalType;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.XmlValue;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.ReportModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.XMLParser;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.util.htmltoxml.HtmlToXml;
import com.galsavex.wc.util.io.HexStringOutputStream;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Перенос XML-форм отчётов и их SQL-запросов, связывание отчётов и расчётов с фактами<br>
 */
public class ConvertReportXML extends Thread {
    /**
     * Connection to the old model database. Every query in the class runs on it, with table names
     * prefixed by the bracketed schema in modelPath.
     */
    private Connection connOld = null;
    /**
     * maxNum is the progress range estimated by init. currentNum is the progress position, raised
     * by one per print row in the first pass of execute and per form in the subreport pass, and
     * passed to the controller after each step.
     */
    private int maxNum, currentNum;
    private MetaModelManager mmm;
    /**
     * Controller taken from the kernel in init. Its conditionConvertProcess answer decides whether
     * execute goes on, so init must run before execute.
     */
    private ConvertController mediator = null;
    /**
     * Target model whose fact descriptions are looked up by name when reports are linked.
     */
    private ModelValue model;

    private BufferedWriter debugWriter;
    /**
     * reportPath is the folder of XML forms and their images, and procedurePath is the folder of
     * template files. init stores both trimmed, or as empty strings when null. modelPath is the
     * schema name placed into every query.
     */
    private String reportPath = null, procedurePath = null, modelPath;
    /**
     * Query texts built by setModelPaths. Each takes the old print or calc id as its single
     * parameter.
     */
    private String selectReportLink, selectCalc, selectCalcLink;

    /**
     * Logs the parameters, stores the paths and the controller, and counts the work for the
     * progress bar. setModelPaths must be called first, because the count queries embed modelPath.
     * A failing count is only logged, and maxNum keeps whatever was summed up to that point.
     */
    public void init(MetaModelManager mmm, Connection connection, String reportPath,
                     String procedurePath, ModelValue model) {

        debug("=========================================================================================");
        debug("                Перенос XML-форм отчётов и их SQL-запросов, связывание с фактами");
        debug("=========================================================================================");
        debug(new StringBuilder("\n")
                .append("  Параметры: путь к формам - <").append(reportPath).append('>')
                .append("\n                 ИД модели - ").append(model.getId())
                .append("\n                имя модели - ").append(model.getName())
                .toString());

        this.mmm = mmm;
        this.model = model;
        if (reportPath == null) {
            this.reportPath = "";
        } else {
            this.reportPath = reportPath.trim();
        }
        if (procedurePath == null) {
            this.procedurePath = "";
        } else {
            this.procedurePath = procedurePath.trim();
        }
        mediator = Kernel.getInstance().getConvertController();
        connOld = connection;
        try {
            // Only prints whose SystemStatus is -1 are counted here; execute walks the print rows
            // without that filter.
            PreparedStatement ps = connOld.prepareStatement("SELECT COUNT(*) FROM [" + modelPath + "].cps_cad_print p WHERE p.SystemStatus = -1");
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                maxNum = rs.getInt(1);
            }
            rs.close();
            ps.close();
            ps = connOld.prepareStatement("SELECT COUNT(*) FROM [" + modelPath + "].cps_cad_calc");
            rs = ps.executeQuery();
            if (rs.next()) {
                maxNum += rs.getInt(1);
            }
            rs.close();
            ps.close();
            // Adds 50 steps, then the number of reports already in the metamodel plus another 50.
            // With 10 such prints, 5 calculations and 3 existing reports the total is 10 + 5 + 50
            // + 3 + 50 = 118.
            maxNum = maxNum + 50;
            maxNum = maxNum + ReportValue.getAllReports(mmm).size() + 50;

        } catch (Exception up) {
            debug("Ошибка инициализации: " + up.getMessage());
            up.printStackTrace();
        }
    }

    /**
     * Builds the three per-id queries for the given schema. The report link query keeps only
     * prints with SystemStatus -1 and returns the fact display name and the ForRecord flag in
     * op.Ord order. The calc link query returns the constant -1 in place of that flag.
     */
    public void setModelPaths(final String modelPath) {
        this.modelPath = modelPath;
        selectReportLink = "SELECT o.DispName, op.ForRecord FROM [" + modelPath + "].cps_cad_print p INNER JOIN ([" + modelPath + "].cps_cad_object o INNER JOIN [" + modelPath + "].cps_cad_object_print op ON o.Disp_ID = op.Disp_ID) ON p.Prn_ID = op.Prn_ID WHERE p.Prn_ID=? AND p.SystemStatus=-1 ORDER BY op.Ord";
        selectCalcLink = "SELECT o.DispName, -1           FROM [" + modelPath + "].cps_cad_calc p  INNER JOIN ([" + modelPath + "].cps_cad_object o INNER JOIN [" + modelPath + "].cps_cad_object_calc op  ON o.Disp_ID = op.Disp_ID) ON p.calc_ID=op.calc_ID WHERE p.calc_ID=? ORDER BY op.Ord";
        selectCalc = "SELECT t.CalcEval, t.Calc_ID, t.CalcName FROM [" + modelPath + "].cps_cad_calc AS t WHERE t.Calc_ID=?";
    }

    /**
     * Log target for debug; when it is null, messages go to standard output.
     */
    public void setDebugWriter(BufferedWriter newDeb) {
        debugWriter = newDeb;
    }

    /**
     * Lets the controller set the starting progress position before execute adds to it.
     */
    public void setCurrent(int current) {
        currentNum = current;
    }

    public int getCurrent() {
        return currentNum;
    }

    /**
     * Thread entry point. execute can also be called directly to run the migration on the caller's
     * thread.
     */
    public void run() {
        execute();
    }

    /**
     * Runs three passes in order: convert every old print row, fix subreport ids in the converted
     * forms, then convert the calculations not reached through a print. The second pass needs the
     * old-to-new id map filled by the first, and the third needs the set of calc ids the first
     * already handled. Returning early when the controller refuses a step skips all later passes.
     */
    public void execute() {
        debug("  Старт...");
        // Maps the old Prn_ID, boxed as an Integer, to the new report id returned by the
        // metamodel. convertReport fills it.
        Map<Object, Object> subReportIds = new HashMap<>();
        // Ids of new reports whose forms contain subreport tags, so their ids must be rewritten.
        List<Object> graphicReports = new ArrayList<>();
        // Calc ids already converted through an "=" print row. The third pass skips these.
        Set<Integer> convertedCalcs = new HashSet<>();
        Statement statement = null;

        // перенос отчётов
        try {
            statement = connOld.createStatement();
            ResultSet rs = statement.executeQuery("SELECT Prn_ID, PrnName, PrnReport FROM [" + modelPath + "].cps_cad_print");
            DbmsClientInterface dbms = Kernel.getInstance().getDbmsClient();

            while (rs.next()) {
                try {
                    int prn_ID = rs.getInt(1);
                    String reportName = rs.getString(2);
                    String prn_report = rs.getString(3);
                    debug("\nСоздаем отчет...");
                    // A PrnReport starting with "=" refers to a calculation by id, so "=12" means
                    // Calc_ID 12. Anything else is converted from the XML form named after the
                    // print id. A null PrnReport throws here and is logged by the per-row catch.
                    if (!prn_report.startsWith("=")) {
                        convertReport(subReportIds, graphicReports, dbms, prn_ID, reportName);
                    } else {
                        int calcId = Integer.parseInt(prn_report.substring(1));
                        PreparedStatement ps = null;
                        try {
                            ps = connOld.prepareStatement(selectCalc);
                            ps.setInt(1, calcId);
                            ResultSet rs2 = ps.executeQuery();
                            if (rs2.next()) {
                                String calcEval = rs2.getString(1);
                                Integer ref = new Integer(rs2.getInt(2));
                                String calcName = rs2.getString(3);
                                // Recorded before converting, so the third pass skips this
                                // calculation even if its conversion fails.
                                convertedCalcs.add(ref);
                                // Converted with isCalc false, so it links through the print link
                                // query using the print's own id.
                                convertProcedure(prn_ID, reportName, calcName, calcEval, false);
                            }
                        } finally {
                            if (ps != null) {
                                ps.close();
                            }
                        }
                    }
                    // Progress advances once per print row, whichever branch ran. A false answer
                    // from the controller ends the whole migration, including the later passes.
                    if (!mediator.conditionConvertProcess(++currentNum)) {
                        return;
                    }
                } catch (Exception e) {
                    debug("Ошибка конвертации отчета. " + e.getMessage());
                }
            }
        } catch (Exception se) {
            debug("Не удалось получить список отчётов. " + se.getMessage());
            se.printStackTrace();
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        // изменение ИД субоотчетов
        int size = graphicReports.size();
        // Corrects the controller's step count by the number of forms to fix less 50; with 8 forms
        // the correction is -42.
        mediator.correctStepProgress(size - 50);
        debug("=== Modifing SubReport! Size=" + size);
        for (int i = 0; i < size; i++) {
            try {
                if (!mediator.conditionConvertProcess(++currentNum)) {
                    return;
                }
                ReportValue subReport = ReportValue.getReport(graphicReports.get(i), mmm);
                if (subReport != null) {
                    XmlValue xmlValue = subReport.getXmlValue();
                    String data = xmlValue.getXmlData();

                    int startIndex = 0;
                    // Visits each subreport tag in turn and replaces the quoted value after id="
                    // with the new report id. If print 7 became report 42, id="7" becomes id="42".
                    // startIndex moves past the replaced value so the same tag is not matched
                    // again.
                    while (data.indexOf("<subreport ", startIndex) != -1) {
                        int subReportStart = data.indexOf("<subreport ", startIndex);
                        // The +4 skips the four characters of id=" so idStart lands on the first
                        // character of the value.
                        int idStart = data.indexOf("id=\"", subReportStart) + 4;
                        int idEnd = data.indexOf("\"", idStart);
                        String idStr = data.substring(idStart, idEnd);
                        try {
                            Integer newID = (Integer) subReportIds.get(new Integer(idStr));
                            if (newID == null) {
                                // A missing mapping goes to the same handler as an id that does
                                // not parse as an integer.
                                throw new NullPointerException();
                            }
                            data = data.substring(0, idStart) + newID + data.substring(idEnd);
                            startIndex = idEnd;
                        } catch (Exception nf) {
                            // помечаем отчёт как невалидный
                            debug("Не удалось найти новый ИД субоотчёта для отчёта " + subReport.getName() + '.' + '\n' + nf.getMessage());
                            // The report is marked invalid and scanning stops, but the text with
                            // the ids replaced so far is still saved below.
                            subReport.setValid(false);
                            mmm.update(subReport);
                            break;
                        }
                    }
                    // The XML record is written back even when no tag was changed.
                    xmlValue.setXmlData(data);
                    mmm.update(xmlValue);
                } else {
                    debug("Не удалось получить отчёт. ID = " + graphicReports.get(i));
                }
            } catch (Exception e) {
                debug("Не удалось обновить ИД субоотчёта для отчёта ID = " + graphicReports.get(i) + '.' + '\n' + e.getMessage());
            }
        }

        // перенос процедур
        try {
            // Third pass: each calculation not already converted through a print becomes a
            // procedure with isCalc true. Calc_ID serves as the old id and CalcName as the name,
            // so it links through the calc link query.
            PreparedStatement ps = connOld.prepareStatement("SELECT CalcEval, Calc_ID, CalcName FROM [" + modelPath + "].cps_cad_calc");
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                try {
                    String calcEval = rs.getString(1);
                    Integer ref = new Integer(rs.getInt(2));
                    String calcName = rs.getString(3);
                    if (!convertedCalcs.contains(ref)) {
                        convertProcedure(ref, calcName, calcName, calcEval, true);
                    }
                } catch (Exception nf) {
                    debug("Не удалось сконвертировать процедуру" + nf.getMessage());
                }
            }
        } catch (Exception se) {
            debug("Не удалось сконвертировать процедуру" + se.getMessage());
        }
    }

    /**
     * Перенос XML-формы отчёта
     *
     * @param subReportIds   хранит замены ИД субоотчётов
     * @param graphicReports список отчётов, в которых есть субоотчёты
     * @param dbms           клиент БД
     * @param printId        ИД отчёта в старой модели
     * @param reportName     имя отчёта
     * @throws Exception -
     */
    private void convertReport(Map<Object, Object> subReportIds, List<Object> graphicReports, DbmsClientInterface dbms, int printId, String reportName) throws Exception {
        // перенос XML-шаблона
        String xmlName = printId + ".xml";
        // Reads <printId>.xml from reportPath. A missing or unreadable file skips the print
        // without creating anything.
        String xmlForm = readXML(xmlName);
        if (xmlForm == null) {
            debug(" Форму XML прочитать не удалось. Пропускаем!");
            return;
        }

        // The lower-cased copy is taken before images are inlined. The source mode and subreport
        // checks below use it.
        String xmlFormLowercase = xmlForm.toLowerCase();
        int beginIndex = 0;

        // запись в поток стандартного изображения
        while (true) {
            // Inlines each image referenced as "< file>name< /file>", written with the space that
            // this search uses. 7 and 8 are the lengths of the opening and closing tags.
            int startIndex = xmlForm.indexOf("< file>", beginIndex);
            if (startIndex == -1) {
                break;
            }
            int endIndex = xmlForm.indexOf("< /file>", startIndex);
            if (endIndex == -1) {
                break;
            }
            String picName = xmlForm.substring(startIndex + 7, endIndex);
            debug("  Найдена ссылка на файл изображения " + picName);

            FileInputStream fis;
            // Image files are read from reportPath. A missing file throws out of convertReport,
            // and the whole print is skipped.
            fis = new FileInputStream(new File(reportPath, picName));
            HexStringOutputStream stringBuilder = new HexStringOutputStream();
            try {
                // Skips bytes until the pair 66 then 77, which the log calls the bitmap marker.
                // That pair is written as the first bytes of the hex output.
                while (true) {
                    int read = fis.read();
                    if (read == -1) {
                        debug("    Маркер битмапа не найден");
                        break;
                    }
                    if (read == 66) {
                        read = fis.read();
                        if (read == -1) {
                            debug("    Маркер битмапа не найден");
                            break;
                        }
                        if (read == 77) {
                            stringBuilder.write(66);
                            stringBuilder.write(77);
                            break;
                        }
                    }
                }
                // If the marker was found, the rest of the file is appended as hex and the tag
                // pair is replaced with <SER>hex</SER>. If it was not found, the builder is still
                // empty and the tag pair is cut out.
                if (stringBuilder.getStringBuilder().length() != 0) {
                    byte[] buf = new byte[512];
                    while (true) {
                        int read = fis.read(buf);
                        if (read == -1) {
                            break;
                        }
                        stringBuilder.write(buf, 0, read);
                    }
                    xmlForm = xmlForm.substring(0, startIndex) + "<SER>" + stringBuilder.toString() + "</SER>" + xmlForm.substring(endIndex + 8);
                    debug("    Прочитано и заменено");
                } else {
                    xmlForm = xmlForm.substring(0, startIndex) + xmlForm.substring(endIndex + 8);
                    debug("    Вырезано");
                }
            } finally {
                fis.close();
            }
            // The search resumes at the replaced position, since the text there no longer starts
            // with the opening tag.
            beginIndex = startIndex;
        }

        // создание отчёта
        Object xmlId = mmm.create(new XmlValue(reportName + " REP", ClobType.Report, xmlForm));
        Object reportId = mmm.create(new ReportValue(reportName, ReportExecType.Report, ReportLogicalType.Report, xmlId, null, false, 0, true));

        ReportValue report = ReportValue.getReport(reportId, mmm);
        if (report == null) { // этого не должно произойти :)
            debug("Не удалось найти свежесозданный отчет! reportId=" + reportId);
            return;
        }

        // перенос SQL-запросов
        // есть ли у отчёта источник данных, которому нужен запрос
        if (xmlFormLowercase.contains("srcmode=\"2\"") ||
                xmlFormLowercase.contains("srcmode=\"3\"") ||
                xmlFormLowercase.contains("srcmode=\"4\"")) {
            debug("Отчёт имеет источник данных.");
            // получение текста запроса
            PreparedStatement psGetSQL = connOld.prepareStatement("SELECT SqlText, Notes FROM [" + modelPath + "].cps_cad_sql WHERE Sql_ID=? AND SqlVers=1 AND SqlObj=2");
            String sqlText = null;
            String notes = null;
            try {
                psGetSQL.setInt(1, printId);
                ResultSet rsGetSQL = psGetSQL.executeQuery();
                if (rsGetSQL.next()) {
                    sqlText = rsGetSQL.getString(1);
                    notes = rsGetSQL.getString(2);
                }
            } finally {
                psGetSQL.close();
            }
            // Returning here, or after a parse failure below, leaves the report out of the
            // subreport map and list and without fact links.
            if (sqlText == null || sqlText.trim().length() == 0) {
                debug("  Но запроса для него нету");
                return;
            }
            Object sqlId = null;
            // A type-2 query already named "<name> RPT<reportId>" is reused instead of creating a
            // new one.
            SQLValue v = SQLValue.getSqlByNameAndType(reportName + " RPT" + reportId, 2, mmm);
            if (v != null) {
                sqlId = v.getObjectId();
            } else {
                // конвертация SQL-запроса
                String sql = ConvertMetaData.testSqlOnSimple(sqlText, connOld, modelPath);
                if (sql != null) {
                    SQLRoot sqlRoot;
                    try {
                        // The text is parsed with the Oracle dialect and stored, as type 2, in the
                        // XML generated from the parse tree.
                        sqlRoot = dbms.parseSql("Oracle", sql);
                    } catch (Exception se) {
                        debug(sql + se.getMessage());
                        se.printStackTrace();
                        return;
                    }

                    String xml = dbms.generateXml(sqlRoot);

                    // создание нового запроса в соответствии с его типом
                    sqlId = mmm.create(new SQLValue(reportName + " RPT" + reportId, notes, xml, new Integer(2)));
                }
            }
            report.setSqlId(sqlId);
            mmm.update(report);
        } else {
            if (xmlFormLowercase.contains("srcmode=\"-1\"")) {
                debug("Отчёт не имеет подходящего источника данных.");
                report.setValid(false);
                mmm.update(report);
            } else {
                debug("Отчёт не имеет источника данных.");
            }
        }
        // Forms with subreport tags are queued for the id rewrite in execute.
        if (xmlFormLowercase.contains("<subreport ")) {
            debug("=== SubReport found! ReportID=" + reportId);
            graphicReports.add(report.getObjectId());
        }
        // Records the old print id against the new report id, which is used when rewriting
        // subreport tags in other forms.
        subReportIds.put(new Integer(printId), reportId);

        // связывание отчёта с фактами
        linkReportToFact(reportId, printId, null, selectReportLink);
    }

    /**
     * Чтение файла по имени из папки-источника
     *
     * @param name имя файла
     * @return содержимое файла в виде строки
     */

    private String readXML(final String name) {
        debug("Чтение формы " + name);
        FileInputStream fis;
        try {
            fis = new FileInputStream(new File(reportPath, name));
        } catch (Exception fnf) {
            debug("   Ошибка открытия файла." + fnf.getMessage());
            return null;
        }
        debug("   Поток получен.");

        try {
            // available() only sets the initial capacity; the loop reads until the end of the
            // stream.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(fis.available());

            byte rbuf[] = new byte[512];
            while (true) {
                int nRead = fis.read(rbuf);
                if (nRead < 0) {
                    break;
                }
                bos.write(rbuf, 0, nRead);
            }
            return bos.toString();
        } catch (IOException e) {
            debug("Ошибка чтения файла. Не удалось прочитать файл.\n" + e.getMessage());
            return null;
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Перенос процедур
     *
     * @param prn_ID       ИД отчёта/расчёта в старой модели
     * @param name         имя
     * @param procedureRef имя, используемое, если name не задано
     * @param prn_report   текст вызова процедуры
     * @param isCalc       расчёт или отчёт?
     */
    private void convertProcedure(int prn_ID, String name, String procedureRef, String prn_report, boolean isCalc) {

        // Splits the call text into the name before the first "(" and the parameters up to the
        // last ")", then picks a converter by name, ignoring case. Text without brackets throws
        // and is only logged. In every branch except the plan one, a null name falls back to
        // procedureRef.
        try {
            // Calculations link through the calc query and reports through the print query, both
            // keyed by prn_ID.
            String selectConnectLink = isCalc ? selectCalcLink : selectReportLink;
            int openBracket = prn_report.indexOf("(");
            int closeBracket = prn_report.lastIndexOf(")");
            String procName = prn_report.substring(0, openBracket).trim();
            String params = prn_report.substring(openBracket + 1, closeBracket);

            // создание новой процедуры в соответствии с её типом
            if (procName.equalsIgnoreCase("wr_print")) { // RTF-отчёт
                Boolean isRtf = null;
                StringTokenizer paramTokenizer = new StringTokenizer(params);
                // Parameters are split on commas: first the SQL id, then a quoted file name cut at
                // the first dot after the quote. So 5,"Form.rtf" gives sqlID 5 and nameXml Form.
                // Any third parameter sets the override to false, which makes every fact link
                // non-for-record.
                int sqlID = Integer.parseInt(paramTokenizer.nextToken(","));
                String longNameXml = paramTokenizer.nextToken(",");
                int quoteIndex = longNameXml.indexOf("\"");
                String nameXml = longNameXml.substring(quoteIndex + 1, longNameXml.indexOf(".", quoteIndex));
                if (paramTokenizer.hasMoreTokens()) {
                    isRtf = Boolean.FALSE;
                }

                if (name == null) {
                    name = procedureRef;
                }
                convertTemplate(prn_ID, sqlID, name, nameXml, "rtf", "GcReportRtf", isRtf, false, selectConnectLink);

            } else if (procName.equalsIgnoreCase("excel_WriteTableCur")) {

                // Here the quoted file name comes first and the SQL id second. The template is
                // stored as a hex string.
                StringTokenizer paramTokenizer = new StringTokenizer(params);
                String longNameXml = paramTokenizer.nextToken(",");
                int quoteIndex = longNameXml.indexOf("\"");
                String nameXml = longNameXml.substring(quoteIndex + 1, longNameXml.indexOf(".", quoteIndex));
                String sqlID = paramTokenizer.nextToken(",").trim();

                if (name == null) {
                    name = procedureRef;
                }
                convertTemplate(prn_ID, Integer.parseInt(sqlID), name, nameXml, "xlt", "GcReportXlt", null, true, selectConnectLink);

            } else if (procName.equalsIgnoreCase("java_plan")) { // перенос планов
                // className is the first quoted string. id is the first integer after the text
                // wc_sa.jar, which is 9 characters long, or 0 if none follows. For "p.Plan",
                // "wc_sa.jar", 17 this gives p.Plan and 17.
                int nameStart = params.indexOf('\"') + 1;
                int nameEnd = params.indexOf('\"', nameStart);
                String className = params.substring(nameStart, nameEnd);
                int id = 0;
                int paramStart = params.indexOf("wc_sa.jar") + 9;
                for (int i = paramStart; i < params.length(); i++) {
                    if (Character.isDigit(params.charAt(i))) {
                        id = NumberFormat.getIntegerInstance().parse(params, new ParsePosition(i)).intValue();
                        break;
                    }
                }
                convertJavaPlan(name, prn_ID, selectConnectLink, className, id);
                return;

            } else { // перенос кастомных процедур
                // Any other name is treated as a custom procedure. The name is camel-cased and
                // checked against the procedure source, whose answer becomes the report's enabled
                // flag, and the source is closed before conversion.
                Kernel kernel = Kernel.getInstance();
                SessionInstanceInterface sessionManager = kernel.getSessionInstance();
                ProcedureSourceInterface procedureSource = sessionManager.getProcedureSourceRemote();
                procName = processProcName(procName);
                boolean enabled = procedureSource.hasProcedure(procName);
                sessionManager.closeProcedureSource(procedureSource);
                if (name == null) {
                    name = procedureRef;
                }
                // The stored call text keeps the original parameters with the converted name, so
                // calc_sum(1) becomes calcSum(1).
                convertCustomProc(prn_ID, name, procName + '(' + params + ')', enabled, isCalc, selectConnectLink);
            }
        } catch (Exception e) {
            debug("Ошибка конвертации процедуры. " + e.getMessage());
        }
    }

    /**
     * Removes each underscore that has a following character and upper-cases that character, so
     * "calc_total_sum" gives "calcTotalSum". A trailing underscore is kept and other characters
     * are unchanged, so "A_b" gives "AB".
     */
    private String processProcName(final String procName) {
        final int length = procName.length();
        final StringBuilder result = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            if (procName.charAt(i) == '_' && i < (length - 1)) {
                result.append(Character.toUpperCase(procName.charAt(++i)));
            } else {
                result.append(procName.charAt(i));
            }
        }
        return result.toString();
    }

    /**
     * Перенос кастомных процедур
     *
     * @param prn_ID  ИД процедуры/расчёта в старой модели
     * @param name    имя
     * @param params  текст вызова процедуры
     * @param enabled наличие класса реализации процедуры
     * @param isCalc  расчёт или процедура?
     */
    private void convertCustomProc(int prn_ID, String name, String params, boolean enabled,
                                   boolean isCalc, String selectConnectLink) {

        try {
            Object procId = mmm.create(new XmlValue(name + " PROC", ClobType.ProcedureCode, params));
            linkReportToFact(mmm.create(new ReportValue(name, ReportExecType.Procedure, isCalc ? ReportLogicalType.Procedure : ReportLogicalType.Report, procId, null, Boolean.FALSE, new Integer(0), enabled)), prn_ID, null, selectConnectLink);
        } catch (Exception up) {
            debug("Ошибка конвертации процедуры. " + up.getMessage());
        }
    }

    /**
     * Перенос XHTML-процедур
     *
     * @param prn_ID            ИД процедуры/расчёта в старой модели
     * @param xhtmlTemplateID   ID XHTML-шаблона
     * @param name              имя
     * @param nameXSLT          XSLT-шаблон
     * @param selectConnectLink запрос для связывания с фактами
     */
    @SuppressWarnings("unused")
    private void convertXhtml(int prn_ID, int xhtmlTemplateID, String name, String nameXSLT, String selectConnectLink) {
        try {
            String xsltName = nameXSLT + ".html";
            debug("Чтение формы " + xsltName);
            FileInputStream xsltFis;
            try {
                xsltFis = new FileInputStream(new File(procedurePath, xsltName));
            } catch (Exception fnf) {
                debug("   Ошибка открытия файла." + fnf.getMessage());

                return;
            }
            debug("   Поток получен.");

            String xml;
            try {
                HtmlToXml conv = new HtmlToXml();
                xml = conv.convert(xsltFis);
            } finally {
                xsltFis.close();
            }

            Object xmlId = mmm.create(new XmlValue(name + " xml", ClobType.ProcedureTemplate, xml));
            Integer sqlId = null;
            SQLValue v = SQLValue.getSqlByNameAndType("SQL" + xhtmlTemplateID, 0, mmm);
            if (v != null) { // Создана ли sql-обёртка?
                sqlId = v.getObjectId();
            }

            Object procId = mmm.create(
                    new ReportValue(name,
                            ReportExecType.ProcedureXml,
                            ReportLogicalType.Report,
                            xmlId,
                            sqlId,
                            Boolean.FALSE,
                            new Integer(0),
                            Boolean.TRUE));
            linkReportToFact(procId, prn_ID, null, selectConnectLink);
        } catch (Exception up) {
            debug("Ошибка конвертации процедуры. " + up.getMessage());
        }
    }

    /**
     * Перенос процедур-шаблонов
     *
     * @param prn_ID             ИД процедуры/расчёта в старой модели
     * @param sqlId              ИД SQL-запроса
     * @param name               имя
     * @param nameXML            имя файла шаблона
     * @param sType              тип
     * @param procRef            ссылка на процедуру
     * @param isHTML             значение признака связи с фактом вместо прочитанного из БД
     * @param useHexOutputStream true, если шаблон сохраняется шестнадцатеричной строкой
     * @param selectConnectLink  запрос для связывания с фактами
     */
    private void convertTemplate(int prn_ID, int sqlId, String name, String nameXML,
                                 String sType, String procRef, Boolean isHTML, boolean useHexOutputStream,
                                 final String selectConnectLink) {
        try {
            String xlsName = nameXML + '.' + sType;
            debug("Чтение шаблона " + xlsName);

            FileInputStream xslFis;
            try {
                xslFis = new FileInputStream(new File(procedurePath, xlsName));
            } catch (Exception fnf) {
                debug("   Ошибка открытия файла." + fnf.getMessage());

                return;
            }
            debug("   Поток получен.");

            OutputStream os;
            // Hex output keeps binary templates as text. The other path decodes the bytes with the
            // default charset.
            if (useHexOutputStream) {
                os = new HexStringOutputStream();
            } else {
                os = new ByteArrayOutputStream();
            }
            try {
                byte rbuf[] = new byte[512];
                while (true) {
                    int nRead = xslFis.read(rbuf);
                    if (nRead == -1) {
                        break;
                    }
                    os.write(rbuf, 0, nRead);
                }
            } finally {
                xslFis.close();
            }

            String xls = os.toString();
            String templateName = name + '.' + sType;
            mmm.create(new XmlValue(templateName, ClobType.ProcedureTemplate, xls));
            String procParams = '\"' + "SQL" + sqlId + '\"' + ',' + '\"' + templateName + "\"\n)";
            Object procId = mmm.create(new XmlValue(name + " PROC", ClobType.ProcedureCode, procRef + '(' + procParams));
            // The new report is linked with isHTML as the ForRecord override when it is not null.
            linkReportToFact(mmm.create(new ReportValue(name, ReportExecType.Procedure, ReportLogicalType.Report, procId, null, Boolean.FALSE, new Integer(0), Boolean.TRUE)), prn_ID, isHTML, selectConnectLink);
        } catch (Exception up) {
            debug("Ошибка конвертации процедуры. " + up.getMessage());
        }
    }

    /**
     * Подключение шаблона Logic Report вместо отчёта
     *
     * @param name              имя отчёта
     * @param prn_ID            ИД отчёта/расчёта в старой модели
     * @param selectConnectLink запрос для связывания с фактами
     * @param className         параметры источника графики
     * @param id                номер шаблона Logic Reports
     */
    private void convertJavaPlan(final String name, final int prn_ID, final String selectConnectLink, final String className, final int id) {
        InputStream input = getClass().getResourceAsStream("/com/galsavex/wc/report/functions/report" + id + ".xml");
        if (input == null) {
            debug("Отчет " + id + " не найден в шаблонах Logic Reports");
            return;
        }
        XMLParser parser = new XMLParser();

        ReportModel model;
        try {
            model = parser.readDocument(input);
        } catch (ReportException re) {
            re.printStackTrace();
            debug("Не могу распарсить XML шаблона. " + re.getMessage());

            return;
        }
        // Switches the report's source mode to Frm.
        model.setStyle(Style.ReportSourceMode, Style.ReportSourceModeList.Frm);

        // Only the first pane returned by the map's iterator is reconfigured.
        Map paneMap = model.getElementManager().getAll(GraphicPaneModel.class);
        if (paneMap != null) {
            Map.Entry entry = (Map.Entry) paneMap.entrySet().iterator().next();
            GraphicPaneModel pane = (GraphicPaneModel) entry.getValue();
            pane.setMode(4);
            RGPParams xmlParams = pane.getSourceFromXml();

            // Coordinate precision and rounding are kept from the template, while the layer sets
            // come from parsing className.
            RGPParams sourceParams = new RGPParams();
            sourceParams.coordPrec = xmlParams.coordPrec;
            sourceParams.roundCoords = xmlParams.roundCoords;
            sourceParams.parseParams(className, true);
            sourceParams.state = RGPParams.State.Template;

            try {
                PaintSettings store = (PaintSettings) xmlParams.getSettings(true).clone();
                sourceParams.setSettings(store);
                for (RGPParams.GOSet set : (List<RGPParams.GOSet>) (List) sourceParams.sets) {
                    set.layerSourceType = LayerSourceType.MetaModel;
                    // Sets with no table id take the settings of the first template set whose data
                    // type is Object.
                    if (set.tableId == null || set.tableId.length() == 0) {
                        for (RGPParams.GOSet set2 : (List<RGPParams.GOSet>) (List) xmlParams.sets) {
                            if (set2.dataType == RGPParams.GOSet.LayerDataType.Object) {
                                PaintSettings settings = set2.getSettings(false);
                                if (settings != null) {
                                    set.setSettings(((PaintSettings) settings.clone()));
                                }
                                break;
                            }
                        }
                        continue;
                    }
                    // Sets with a table id look up their layer by that key. First choice is a
                    // template set whose table id contains the layer name, compared in lower case;
                    // second is the first template set without "!" in its table id and with the
                    // same data type. A set that matches nothing keeps the settings parseParams
                    // gave it, and the miss is logged.
                    LayerValue map = LayerValue.getLayerByPKTableFieldNameAndInnerType(set.tableId,
                            0, mmm);
                    if (map != null) {
                        String mapName = map.getName().toLowerCase();
                        boolean found = false;
                        for (RGPParams.GOSet set2 : (List<RGPParams.GOSet>) (List) xmlParams.sets) {
                            if (set2.tableId.toLowerCase().contains(mapName)) {
                                PaintSettings settings = set2.getSettings(false);
                                if (settings != null) {
                                    set.setSettings(((PaintSettings) settings.clone()));
                                }
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            for (RGPParams.GOSet set2 : (List<RGPParams.GOSet>) (List) xmlParams.sets) {
                                if (!set2.tableId.contains("!")) {
                                    if (set2.dataType == set.dataType) {
                                        PaintSettings settings = set2.getSettings(false);
                                        if (settings != null) {
                                            set.setSettings(((PaintSettings) settings.clone()));
                                        }
                                        found = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!found) {
                            debug("Слой по ключу " + set.tableId + " не найден в шаблоне Logic Reports");
                        }
                        continue;
                    } else {
                        debug("Не найден слой по ключу " + set.tableId);
                    }
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                debug("Обалденная ошибка - не поддерживается клонирование. " + e.getMessage());
            }
            pane.setSourceFromXml(sourceParams);
        }

        try {
            String format = parser.writeDocument(model);
            String nameCopy;
            // One exact name is mapped to a fixed replacement. Other names lose the suffix string
            // if they contain it, and the XML record is stored under the result plus " REP".
            if (name.equals("План в Logic Reports")) {
                nameCopy = "План объекта";
            } else {
                nameCopy = name.replace(" в Logic Reports", "");
            }

            Object xmlId = mmm.create(new XmlValue(nameCopy + " REP", ClobType.Report, format));
            Object reportId = mmm.create(new ReportValue(nameCopy, ReportExecType.Report, ReportLogicalType.Report, xmlId, null, false, 0, true));
            linkReportToFact(reportId, prn_ID, null, selectConnectLink);
        } catch (Exception up) {
            up.printStackTrace();
            debug("Ошибка конвертации процедуры. " + up.getMessage());
        }
    }

    /**
     * Связывание отчёта с фактами
     *
     * @param reportId          Ид отчёта
     * @param prn_ID            ИД отчёта в старой модели
     * @param isRtf             значение признака связи вместо прочитанного из БД, если не null
     * @param selectConnectLink запрос для связывания с фактами
     */
    private void linkReportToFact(Object reportId, int prn_ID, Boolean isRtf, String selectConnectLink) {
        PreparedStatement ps1 = null;
        try {
            // связывание
            ps1 = connOld.prepareStatement(selectConnectLink);
            try {
                ps1.setInt(1, prn_ID);
                ResultSet rsConnect = ps1.executeQuery();

                while (rsConnect.next()) {
                    try {
                        String factName = rsConnect.getString(1);
                        boolean forRecord;
                        if (isRtf != null) {
                            forRecord = isRtf;
                        } else {
                            forRecord = (rsConnect.getInt(2) != 0);
                        }
                        debug("Попытка связать отчет/процедуру с фактом " + factName);
                        FactDscrValue fact = model.getFactDscrByName(factName);
                        if (fact != null) {
                            // The fact id is taken from field 0 of the fact's meta object.
                            Object factId = fact.getMetaObjectFieldValue(0);
                            mmm.create(new LinkFDtoRepValue(reportId, factId, forRecord));
                            debug("Удалось связать");
                        } else {
                            debug("Ошибка: Факт не найден.");
                        }
                    } catch (Exception e1) {
                        debug("Ошибка связывания. " + e1.getMessage());
                    }
                }
            } finally {
                ps1.close();
            }
        } catch (Exception e1) {
            debug("Ошибка связывания. " + e1.getMessage());
        }
    }

    /**
     * Writes the message and a newline to the debug writer. It falls back to standard output when
     * there is no writer or the write fails, and the writer is not flushed here.
     */
    private void debug(String message) {
        if (debugWriter != null) {
            try {
                debugWriter.write(message + '\n', 0, message.length() + 1);
            } catch (IOException e) {
                System.out.println(message);
            }
        } else {
            System.out.println(message);
        }
    }

    /**
     * The progress range computed by init, which stays zero until init has run.
     */
    public int getMaxNum() {
        return maxNum;
    }
}
