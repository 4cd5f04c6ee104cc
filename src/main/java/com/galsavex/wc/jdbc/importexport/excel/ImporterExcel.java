/*
 * Reads semantics from the first sheet of an xls workbook through the AbstractImporter fields,
 * types and values. readHeader takes the field names from row 0 and sets each field's type from
 * the first non-blank cell below it. next then steps through rows 1 to the last row, converting
 * each cell by its column type. The workbook is loaded lazily on first use, and errors from
 * reading the header are held back until next.
 */
package com.galsavex.wc.jdbc.importexport.excel;

import com.galsavex.wc.jdbc.importexport.AbstractImporter;
import com.galsavex.wc.jdbc.importexport.ImportException;
import com.galsavex.wc.jdbc.importexport.ImportExportErrors;
import com.galsavex.wc.util.FieldTypes;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Imports semantics from the first sheet of an Excel (xls) workbook, as ExporterExcel writes it:
 * the field names in the first row, an object a row. A field's type is that of its first
 * non-empty cell. No graphics are read.
 */
public class ImporterExcel extends AbstractImporter {
    /**
     * The importer reads the stream into the workbook and closes it in close.
     */
    private final InputStream is;
    private Sheet sheet;
    private int rowNum;
    private ImportException error;

    public ImporterExcel(InputStream is) {
        this.is = is;
    }

    /**
     * A failed load leaves sheet null, so every later call tries to read the stream again.
     */
    private Sheet getSheet() throws ImportException {
        if (sheet == null) {
            try {
                sheet = new HSSFWorkbook(is).getSheetAt(0);
            } catch (IOException | RuntimeException e) {
                throw new ImportException("Excel", ImportExportErrors.IMPORT_ERROR, e);
            }
        }
        return sheet;
    }

    /**
     * readHeader cannot throw ImportException, so a load failure is stored and thrown by next.
     */
    @Override
    protected void readHeader() {
        fields = new ArrayList<String>();
        types = new ArrayList<Integer>();
        try {
            Row header = getSheet().getRow(0);
            // getLastCellNum is one past the last cell index, or -1 when the row has no cells, so
            // the bound covers every column. A missing header row gives no fields.
            for (int i = 0; header != null && i < header.getLastCellNum(); i++) {
                Cell c = header.getCell(i);
                // A missing header cell keeps its column with an empty name, so the value
                // positions stay aligned.
                fields.add(c == null ? "" : c.toString());
                types.add(columnType(i));
            }
        } catch (ImportException e) {
            error = e;
        }
    }

    private int columnType(int column) throws ImportException {
        // Scans down the column until the first cell that is not blank. A column whose row 1 is
        // blank and whose row 2 holds 12.5 gets DOUBLE; a date-formatted number gives DATETIME;
        // formula, error and text cells give STRING.
        for (int r = 1; r <= getSheet().getLastRowNum(); r++) {
            Row row = getSheet().getRow(r);
            Cell c = row == null ? null : row.getCell(column);
            if (c == null || c.getCellTypeEnum() == CellType.BLANK) {
                continue;
            }
            switch (c.getCellTypeEnum()) {
                case NUMERIC:
                    return DateUtil.isCellDateFormatted(c) ? FieldTypes.DATETIME : FieldTypes.DOUBLE;
                case BOOLEAN:
                    return FieldTypes.BOOLEAN;
                default:
                    return FieldTypes.STRING;
            }
        }
        // A column with no non-blank cell, or a sheet with only the header, defaults to STRING.
        return FieldTypes.STRING;
    }

    @Override
    public boolean next() throws ImportException {
        getFields();
        // The stored header error is thrown on every call, not only the first.
        if (error != null) {
            throw error;
        }
        // rowNum starts at 0, the header. With getLastRowNum 3, rows 1 to 3 are returned and the
        // fourth call clears values and returns false.
        if (rowNum >= getSheet().getLastRowNum()) {
            values = null;
            return false;
        }
        rowNum++;
        // A row absent from the sheet yields a list of nulls, one per field, instead of ending the
        // import.
        Row row = getSheet().getRow(rowNum);
        values = new ArrayList<Object>(fields.size());
        for (int i = 0; i < fields.size(); i++) {
            Cell c = row == null ? null : row.getCell(i);
            // Values follow the cell's own kind, and the column type only chooses Date over
            // double. A number in a STRING column still comes back as a Double.
            values.add(c == null ? null : value(c, types.get(i)));
        }
        return true;
    }

    private Object value(Cell c, int type) {
        switch (c.getCellTypeEnum()) {
            case NUMERIC:
                return type == FieldTypes.DATETIME ? c.getDateCellValue() : (Object) c.getNumericCellValue();
            case BOOLEAN:
                return c.getBooleanCellValue();
            case BLANK:
                return null;
            default:
                return c.toString();
        }
    }

    @Override
    public void close() throws ImportException {
        // Closes only the input stream; the workbook read from it is dropped without being closed.
        try {
            is.close();
        } catch (IOException e) {
            throw new ImportException("Excel", ImportExportErrors.IMPORT_ERROR, e);
        }
    }
}
