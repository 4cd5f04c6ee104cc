/*
 * Produces a filled report file from a stored template and the records of a query. execute loads
 * the template, runs the query through readRows, which also collects the column names, and passes
 * template, variables, columns and records to fill. Subclasses override fill and getFileName for
 * other template formats, reusing this flow and the shared substitute, isRowTemplate and read
 * helpers. Here fill copies the template zip and rewrites only content.xml: rows holding a column
 * placeholder become one copy per record, then variables are substituted across the whole
 * document.
 */
package com.galsavex.wc.procedure.rt;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.metamodel.valueobject.XmlValue;
import com.galsavex.wc.procedure.ErrorProcedureException;
import com.galsavex.wc.procedure.context.ProcedureContext;
import com.galsavex.wc.util.io.HexStringInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Отчет по шаблону текстового документа ODF (.odt): аргументы {имя SQL-запроса или null - запрос
 * процедуры, имя шаблона, переменные}. Шаблон - CLOB шаблонов процедур с этим именем (байты zip
 * шестнадцатеричной строкой). В тексте шаблона ${имя} заменяется значением переменной; строка таблицы,
 * в которой есть ${столбец} запроса, повторяется для каждой записи запроса. Готовый файл уходит
 * клиенту пост-обработкой сохранения.
 */
public class GcReportOdt {

    public Object execute(ProcedureContext ctx, Object[] args) throws Exception {
        String templateName = (String) args[1];
        @SuppressWarnings("unchecked")
        Map<String, Object> variables = args.length > 2 && args[2] != null
                ? (Map<String, Object>) args[2] : new HashMap<String, Object>();
        XmlValue template = XmlValue.getXmlByNameAndType(templateName, ClobType.ProcedureTemplate, ctx.getMmm());
        if (template == null) {
            throw new ErrorProcedureException("Не найден шаблон отчета \"" + templateName + "\"");
        }
        List<String> columns = new ArrayList<String>();
        List<Map<String, Object>> rows = readRows(ctx, (String) args[0], variables, columns);
        String fileName = getFileName(templateName);
        byte[] document = fill(template.getXmlData(), variables, columns, rows);
        // The extension is what follows the last dot: report.odt gives odt, while a name with no
        // dot gives the whole name, since lastIndexOf returns -1.
        ctx.getMessages().addPostProcessSaveFile(fileName, document,
                new String[]{fileName.substring(fileName.lastIndexOf('.') + 1)}, fileName);
        return null;
    }

    /** Имя готового файла. */
    protected String getFileName(String templateName) {
        return templateName;
    }

    /**
     * Записи запроса (по имени, а без имени - запроса процедуры) с переменными как параметрами, в
     * пределах фильтра данных процедуры; имена столбцов добавляются в columns.
     */
    private static List<Map<String, Object>> readRows(ProcedureContext ctx, String sqlName,
            Map<String, Object> variables, List<String> columns) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        DataAccessInterface dai = ctx.getSessionInstance().getDataAccessLocal(ctx.getBankId());
        try {
            if (sqlName != null) {
                dai.setQuery(sqlName, SqlLogicalType.Procedure);
            } else {
                dai.setQuery(ctx.getProcedureSqlId());
            }
            // The same variables map serves as query parameters here and as placeholder values
            // later.
            dai.setQueryParams(variables);
            dai.setQueryRestrictions(ctx.getFilter());
            dai.execute();
            DataSet ds = dai.next(-1);
            columns.addAll(Arrays.asList(ds.getColumnNames()));
            while (ds.next()) {
                Map<String, Object> row = new HashMap<String, Object>();
                // Values are keyed by column name in column order; if two columns share a name,
                // the later one's value wins in the map.
                for (int i = 0; i < columns.size(); i++) {
                    row.put(columns.get(i), ds.getField(i));
                }
                rows.add(row);
            }
        } finally {
            // Closed in finally, so the data access is released even when the query fails.
            ctx.getSessionInstance().closeDataAccess(dai);
        }
        return rows;
    }

    /**
     * Заполняет шаблон: копия zip, в которой content.xml заполнен; mimetype остается первым и
     * несжатым, как требует ODF.
     */
    protected byte[] fill(String template, Map<String, Object> variables, List<String> columns,
            List<Map<String, Object>> rows) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipInputStream zis = new ZipInputStream(new HexStringInputStream(template));
             ZipOutputStream zos = new ZipOutputStream(bos)) {
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                // Each entry is read whole before writing, since content.xml must be parsed as a
                // unit; other entries pass through unchanged.
                byte[] data = read(zis);
                if ("content.xml".equals(entry.getName())) {
                    data = fillContent(data, variables, columns, rows);
                }
                // A fresh entry carries only the name, so the source entry's size and method are
                // not reused and every entry but mimetype is written deflated, the ZipOutputStream
                // default.
                ZipEntry out = new ZipEntry(entry.getName());
                // A STORED entry must have its size and CRC set before putNextEntry or
                // ZipOutputStream rejects it; mimetype stays first only because entries are copied
                // in template order.
                if ("mimetype".equals(entry.getName())) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    out.setMethod(ZipEntry.STORED);
                    out.setSize(data.length);
                    out.setCrc(crc.getValue());
                }
                zos.putNextEntry(out);
                zos.write(data);
                zos.closeEntry();
            }
        }
        return bos.toByteArray();
    }

    private static byte[] fillContent(byte[] xml, Map<String, Object> variables, List<String> columns,
            List<Map<String, Object>> rows) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for getElementsByTagNameNS to match the table namespace;
        // without it the lookup finds no rows.
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        NodeList tableRows = doc.getElementsByTagNameNS("urn:oasis:names:tc:opendocument:xmlns:table:1.0", "table-row");
        // Template rows are gathered first because the NodeList is live: inserting copies while
        // iterating it would make the loop visit the copies too.
        List<Element> templateRows = new ArrayList<Element>();
        for (int i = 0; i < tableRows.getLength(); i++) {
            Element row = (Element) tableRows.item(i);
            if (isRowTemplate(row.getTextContent(), columns)) {
                templateRows.add(row);
            }
        }
        for (Element row : templateRows) {
            for (Map<String, Object> values : rows) {
                Node copy = row.cloneNode(true);
                replaceText(copy, values);
                // Each copy goes before the template row, so records keep query order; with no
                // records the template row simply disappears.
                row.getParentNode().insertBefore(copy, row);
            }
            row.getParentNode().removeChild(row);
        }
        // Variables are applied last over the whole document, so they also fill any ${name} left
        // in record rows after the column values are in.
        replaceText(doc.getDocumentElement(), variables);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(bos));
        return bos.toByteArray();
    }

    /** Строка-образец записи: в ней есть ${столбец} запроса. */
    protected static boolean isRowTemplate(String text, List<String> columns) {
        // Only query columns make a template row; a row holding only variable placeholders is kept
        // once.
        for (String name : columns) {
            if (text.contains("${" + name + "}")) {
                return true;
            }
        }
        return false;
    }

    private static void replaceText(Node node, Map<String, Object> values) {
        // Only text nodes change; attribute values and element names are left as written.
        if (node.getNodeType() == Node.TEXT_NODE) {
            node.setNodeValue(substitute(node.getNodeValue(), values));
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            replaceText(child, values);
        }
    }

    /** Заменяет ${имя} значениями; null - пустая строка. */
    protected static String substitute(String text, Map<String, Object> values) {
        // Text without ${ returns unchanged. Each key replaces all its occurrences, and
        // placeholders with no matching key stay, e.g. ${A}-${B} with only A=1 gives 1-${B}.
        if (text.indexOf("${") < 0) {
            return text;
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String key = "${" + e.getKey() + "}";
            if (text.contains(key)) {
                text = text.replace(key, e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        return text;
    }

    protected static byte[] read(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until -1; on a ZipInputStream that is the end of the current entry, not of the
        // archive.
        for (int n = is.read(buf); n != -1; n = is.read(buf)) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
