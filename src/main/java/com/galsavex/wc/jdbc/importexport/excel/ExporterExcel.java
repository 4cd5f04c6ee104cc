/*
 * Writes object semantics to an HSSF (xls) workbook. init(OutputStream) supplies the target
 * stream. init(blockStructures) creates one sheet per block with a header row of field names.
 * nextBlock switches the current sheet, and each export call appends one row to it. Nothing
 * reaches the stream until close, which writes the whole workbook from memory and closes the
 * stream.
 */
package com.galsavex.wc.jdbc.importexport.excel;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.jdbc.importexport.BlockStructure;
import com.galsavex.wc.jdbc.importexport.ExportException;
import com.galsavex.wc.jdbc.importexport.ImportExportErrors;
import com.galsavex.wc.jdbc.importexport.SingleIterationExporter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exports the semantics of objects to an Excel (xls) workbook: a sheet a block, the field names
 * in the first row, a row an object. The workbook is written to the stream on close.
 */
public class ExporterExcel extends SingleIterationExporter {
    private OutputStream os;
    private Workbook workbook;
    private final List<Sheet> sheets = new ArrayList<Sheet>();
    private Sheet sheet;
    private CellStyle dateStyle;

    /**
     * Without this call, close writes nothing and the workbook is lost.
     */
    public void init(@NotNull OutputStream os) {
        this.os = os;
    }

    @Override
    public void init(@NotNull List<BlockStructure> blockStructures) throws ExportException {
        super.init(blockStructures);
        workbook = new HSSFWorkbook();
        // One shared style for all date cells, since each style created counts against the
        // workbook's limit on styles.
        dateStyle = workbook.createCellStyle();
        dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("dd.mm.yyyy hh:mm:ss"));
        for (BlockStructure block : blockStructures) {
            // Sheets are created in block order, so the index passed to nextBlock matches the
            // position in blockStructures.
            Sheet s = workbook.createSheet(sheetName(block.getBlockName(), sheets.size()));
            Row header = s.createRow(0);
            List<String> fields = block.getFields();
            // A block with null fields gets an empty header row.
            for (int i = 0; fields != null && i < fields.size(); i++) {
                header.createCell(i).setCellValue(fields.get(i));
            }
            sheets.add(s);
        }
        // Rows go to the first block until nextBlock is called; with no blocks, export fails.
        sheet = sheets.isEmpty() ? null : sheets.get(0);
    }

    private String sheetName(String blockName, int index) {
        String name = blockName == null || blockName.isEmpty() ? "Sheet" + (index + 1) : blockName;
        // Characters that Excel forbids in sheet names become "_", so "a/b" turns into "a_b". An
        // empty or null block name at index 2 becomes "Sheet3".
        name = name.replaceAll("[\\\\/?*\\[\\]:]", "_");
        if (name.length() > 31) {
            name = name.substring(0, 31);
        }
        // Excel limits sheet names to 31 characters. A second block named "Data" at index 1 is
        // given "2 Data"; the name is cut to 28 characters so that the prefix fits.
        return workbook.getSheet(name) == null ? name : (index + 1) + " " + name.substring(0, Math.min(name.length(), 28));
    }

    @Override
    public void nextBlock(int i) throws ExportException {
        // An index outside the blocks given to init throws IndexOutOfBoundsException.
        sheet = sheets.get(i);
    }

    @Override
    public boolean export(@Nullable GraphicObject go, @Nullable List<Object> values) throws ExportException {
        if (sheet == null) {
            throw new ExportException("Excel exporter is not initialized", ImportExportErrors.EXPORT_ERROR);
        }
        if (values == null) {
            return false;
        }
        // With only the header present, getLastRowNum is 0, so the first object goes to row 1 and
        // later ones follow in order.
        Row row = sheet.createRow(sheet.getLastRowNum() + 1);
        for (int i = 0; i < values.size(); i++) {
            Object v = values.get(i);
            // A null value leaves its cell absent, and the column positions of later values stay
            // aligned with the header.
            if (v == null) {
                continue;
            }
            if (v instanceof Number) {
                // Every Number is written as a double, so a long beyond 2^53 loses precision.
                row.createCell(i).setCellValue(((Number) v).doubleValue());
            } else if (v instanceof Boolean) {
                row.createCell(i).setCellValue((Boolean) v);
            } else if (v instanceof Date) {
                row.createCell(i).setCellValue((Date) v);
                row.getCell(i).setCellStyle(dateStyle);
            } else {
                row.createCell(i).setCellValue(v.toString());
            }
        }
        return true;
    }

    @Override
    public String getName() {
        return "Excel";
    }

    @Override
    public void close() throws ExportException {
        try {
            if (workbook != null && os != null) {
                // Writes and closes only when both the stream and the workbook exist. If writing
                // fails, the IOException is wrapped and super.close is skipped.
                workbook.write(os);
                os.close();
            }
        } catch (IOException e) {
            throw new ExportException("Excel", ImportExportErrors.EXPORT_ERROR, e);
        }
        super.close();
    }

    @Override
    public boolean isSupportSemantic() {
        return true;
    }

    @Override
    public boolean isSupportGraphic() {
        return false;
    }
}
