/*
 * Fills an Excel binary template, given as a hex string, and returns it as a .xls workbook through
 * the ODT report flow. fill scans every sheet from its last row up. Rows whose string cells name a
 * query column are expanded into one row per record, shifting the rows below down, and all other
 * rows get variable substitution. Copied rows keep cell styles and heights, and relative formula
 * references move with them.
 */
package com.galsavex.wc.procedure.rt;

import com.galsavex.wc.procedure.context.ProcedureContext;
import com.galsavex.wc.util.io.HexStringInputStream;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import bsh.CallStack;
import bsh.Interpreter;

import org.apache.poi.hssf.model.HSSFFormulaParser;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.formula.ptg.AreaPtgBase;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.RefPtgBase;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Отчет по шаблону Excel (.xlt): аргументы {имя SQL-запроса, имя шаблона}, как их пишет конвертер
 * отчетов в код процедуры GcReportXlt("SQLn", "имя.xlt"). Шаблон хранится шестнадцатеричной
 * строкой; в текстовых ячейках ${имя} заменяется значением, строка листа с ${столбец} запроса
 * повторяется для каждой записи. Клиент получает книгу .xls.
 */
public class GcReportXlt extends GcReportOdt {

    /** Вызов из кода процедуры командой BeanShell. */
    public static Object invoke(Interpreter interpreter, CallStack callStack, String sqlName, String templateName)
            throws Exception {
        return new GcReportXlt().execute((ProcedureContext) interpreter.get("ctx"),
                new Object[]{sqlName, templateName});
    }

    @Override
    protected String getFileName(String templateName) {
        int dot = templateName.lastIndexOf('.');
        // report.xlt gives report.xls, a.b.xlt gives a.b.xls, and a name with no dot just gets
        // .xls appended.
        return (dot < 0 ? templateName : templateName.substring(0, dot)) + ".xls";
    }

    @Override
    protected byte[] fill(String template, Map<String, Object> variables, List<String> columns,
            List<Map<String, Object>> rows) throws Exception {
        HSSFWorkbook book = new HSSFWorkbook(new HexStringInputStream(template));
        for (int s = 0; s < book.getNumberOfSheets(); s++) {
            Sheet sheet = book.getSheetAt(s);
            // Walking bottom-up means shifting the rows below a template row never moves a row not
            // yet visited.
            for (int r = sheet.getLastRowNum(); r >= sheet.getFirstRowNum(); r--) {
                Row row = sheet.getRow(r);
                if (row == null || !isRowTemplate(rowText(row), columns)) {
                    fillRow(row, variables);
                    continue;
                }
                // With n records the rows below move down n-1 to make room, e.g. a template at
                // index 4 with 3 records pushes index 5 to 7; a last row or a single record needs
                // no shift.
                if (rows.size() > 1 && r < sheet.getLastRowNum()) {
                    sheet.shiftRows(r + 1, sheet.getLastRowNum(), rows.size() - 1);
                }
                for (int i = rows.size() - 1; i >= 0; i--) {
                    // The template row itself takes the first record. The loop runs in reverse so
                    // every copy is built from the template before it is filled, and the template
                    // is filled last.
                    Row target = i == 0 ? row : copyRow(sheet, row, r + i);
                    fillRow(target, rows.get(i));
                }
                // With no records the template row is removed, but the rows below are not pulled
                // up, leaving a blank row.
                if (rows.isEmpty()) {
                    sheet.removeRow(row);
                }
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        book.write(bos);
        return bos.toByteArray();
    }

    private static String rowText(Row row) {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : row) {
            if (cell.getCellTypeEnum() == CellType.STRING) {
                sb.append(cell.getStringCellValue());
            }
        }
        return sb.toString();
    }

    private static Row copyRow(Sheet sheet, Row source, int index) {
        Row target = sheet.createRow(index);
        target.setHeight(source.getHeight());
        for (Cell cell : source) {
            // Only string, numeric, boolean and formula values are copied; other cells keep just
            // the style.
            Cell copy = target.createCell(cell.getColumnIndex());
            copy.setCellStyle(cell.getCellStyle());
            if (cell.getCellTypeEnum() == CellType.STRING) {
                copy.setCellValue(cell.getStringCellValue());
            } else if (cell.getCellTypeEnum() == CellType.NUMERIC) {
                copy.setCellValue(cell.getNumericCellValue());
            } else if (cell.getCellTypeEnum() == CellType.BOOLEAN) {
                copy.setCellValue(cell.getBooleanCellValue());
            } else if (cell.getCellTypeEnum() == CellType.FORMULA) {
                copy.setCellFormula(shiftFormula((HSSFWorkbook) sheet.getWorkbook(), cell.getCellFormula(),
                        index - source.getRowNum()));
            }
        }
        return target;
    }

    private static String shiftFormula(HSSFWorkbook book, String formula, int offset) {
        Ptg[] ptgs = HSSFFormulaParser.parse(formula, book);
        for (Ptg ptg : ptgs) {
            // Only row-relative parts move: copying B5*2 from index 4 to 6 (offset 2) gives B7*2,
            // while B$5 stays; each area end moves separately by the same rule.
            if (ptg instanceof RefPtgBase && ((RefPtgBase) ptg).isRowRelative()) {
                ((RefPtgBase) ptg).setRow(((RefPtgBase) ptg).getRow() + offset);
            } else if (ptg instanceof AreaPtgBase) {
                AreaPtgBase area = (AreaPtgBase) ptg;
                if (area.isFirstRowRelative()) {
                    area.setFirstRow(area.getFirstRow() + offset);
                }
                if (area.isLastRowRelative()) {
                    area.setLastRow(area.getLastRow() + offset);
                }
            }
        }
        return HSSFFormulaParser.toFormulaString(book, ptgs);
    }

    /** Ячейка, целиком занятая ${имя} с числом, получает число, остальные - текст с подстановкой. */
    private static void fillRow(Row row, Map<String, Object> values) {
        if (row == null) {
            return;
        }
        for (Cell cell : row) {
            if (cell.getCellTypeEnum() != CellType.STRING) {
                continue;
            }
            String text = cell.getStringCellValue();
            // A cell holding exactly one placeholder whose value is a Number becomes numeric, e.g.
            // ${SUM} with 12.5. ${A}${B} also passes the ends test but looks up the key A}${B,
            // finds no Number and falls to text substitution.
            if (text.startsWith("${") && text.endsWith("}")
                    && values.get(text.substring(2, text.length() - 1)) instanceof Number) {
                cell.setCellValue(((Number) values.get(text.substring(2, text.length() - 1))).doubleValue());
            } else if (text.contains("${")) {
                cell.setCellValue(substitute(text, values));
            }
        }
    }
}
