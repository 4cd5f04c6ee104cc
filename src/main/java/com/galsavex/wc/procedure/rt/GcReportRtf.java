/*
 * Fills an RTF template held as plain text, reusing the ODT report flow but replacing fill. fill
 * walks the text one table row at a time, from \trowd to the \row after its first \cell. Rows with
 * a column placeholder are written once per record, everything else once with the variables, and
 * every substituted value is escaped for RTF first. invoke lets procedure code call it, taking the
 * context from the interpreter variable ctx.
 */
package com.galsavex.wc.procedure.rt;

import com.galsavex.wc.procedure.context.ProcedureContext;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import bsh.CallStack;
import bsh.Interpreter;

/**
 * Отчет по шаблону RTF: аргументы {имя SQL-запроса, имя шаблона}, как их пишет конвертер отчетов
 * в код процедуры GcReportRtf("SQLn", "имя.rtf"). Шаблон хранится текстом; ${имя} в нем
 * заменяется значением, строка таблицы (от \trowd до \row) с ${столбец} запроса повторяется для
 * каждой записи.
 */
public class GcReportRtf extends GcReportOdt {

    /** Вызов из кода процедуры командой BeanShell. */
    public static Object invoke(Interpreter interpreter, CallStack callStack, String sqlName, String templateName)
            throws Exception {
        return new GcReportRtf().execute((ProcedureContext) interpreter.get("ctx"),
                new Object[]{sqlName, templateName});
    }

    @Override
    protected byte[] fill(String template, Map<String, Object> variables, List<String> columns,
            List<Map<String, Object>> rows) {
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        // Each pass appends the text before the row and the row itself, then moves pos past \row;
        // a \trowd with no later \cell and \row ends the loop, and the rest is treated as plain
        // text.
        for (int start = template.indexOf("\\trowd"); start >= 0; start = template.indexOf("\\trowd", pos)) {
            int cell = template.indexOf("\\cell", start);
            int end = cell < 0 ? -1 : template.indexOf("\\row", cell);
            if (end < 0) {
                break;
            }
            end += "\\row".length();
            sb.append(fillText(template.substring(pos, start), variables));
            String row = template.substring(start, end);
            if (isRowTemplate(row, columns)) {
                // Record rows get only the record's values, so a ${variable} inside such a row
                // stays as written; with no records the row is dropped.
                for (Map<String, Object> values : rows) {
                    sb.append(fillText(row, values));
                }
            } else {
                sb.append(fillText(row, variables));
            }
            pos = end;
        }
        sb.append(fillText(template.substring(pos), variables));
        // Шаблон был прочитан из файла в кодировке платформы, так же он и возвращается в файл.
        return sb.toString().getBytes(Charset.defaultCharset());
    }

    /** Подстановка со значениями, записанными по правилам RTF. */
    private static String fillText(String text, Map<String, Object> values) {
        if (text.indexOf("${") < 0) {
            return text;
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String key = "${" + e.getKey() + "}";
            if (text.contains(key)) {
                text = text.replace(key, escape(e.getValue() == null ? "" : String.valueOf(e.getValue())));
            }
        }
        return text;
    }

    private static String escape(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '{' || c == '}') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\line ");
            } else if (c > 127) {
                sb.append("\\u").append((int) (short) c).append('?');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
