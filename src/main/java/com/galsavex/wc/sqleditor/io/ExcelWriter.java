/*
 * Builds a single-sheet Excel workbook in memory from rows pushed by a reader and writes it to the
 * given stream at the end. setColumnNames must come first: it fixes the column count and fills row
 * 0 with headers, and addDataSet refuses rows until then. Each addDataSet call appends every
 * remaining row of the data set below the last sheet row. finish sizes the columns to their
 * content, writes the workbook and closes the stream.
 */
package com.galsavex.wc.sqleditor.io;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.wcexception.CommonErrors;
import com.galsavex.wc.wcexception.WCException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelWriter implements SqlReaderListener {
	/* результат читаем во временный буфер, чтобы автоматом рассчитать ширину */
	private HSSFWorkbook wb;
	private HSSFSheet sheet; /// рабочий лист
	/**
	 * One date style is shared by every date cell instead of creating a style per cell.
	 */
	private HSSFCellStyle dateStyle;
	/**
	 * Zero means no header yet. It is set once by setColumnNames and counts the bank-name column
	 * when there is one.
	 */
	private int columnCount;
	private OutputStream os;

	public ExcelWriter(OutputStream os) {
		this.os = os;
		wb = new HSSFWorkbook();
		sheet = wb.createSheet();
		dateStyle = wb.createCellStyle();
		dateStyle.setDataFormat(wb.createDataFormat().getFormat("dd.mm.yyyy hh:mm:ss"));
	}

	public void addDataSet(DataSet dataSet, String bankName) throws WCException {
		if (columnCount == 0) throw new WCException(CommonErrors.SYSTEM_AGREEMENTS, "columns not specified");
		do {
			/* преобразование dataSet в строки файла */
			/// Устанавливаем следующую строку всегда
			HSSFRow row = sheet.createRow(sheet.getLastRowNum() + 1);
			int fieldIndex = 0;
			if (bankName != null) {
				HSSFCell cell = row.createCell((short)0, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(new HSSFRichTextString(bankName));
				fieldIndex = 1;
			}
			// With a bank name, cell 0 holds it and data fields move one cell right, so one fewer
			// field is read; for example a count of 4 reads fields 0 to 2 into cells 1 to 3.
			for (short i = 0; i < columnCount - fieldIndex; i++) {
				Object field = dataSet.getField(i);
				// Null fields, and values whose type matches none of the cases below, leave the
				// cell absent.
				if (field != null) {
					/// Сверяем полученное значение с типом поля результата, и добавляем новое значение в строку файла
					switch (FieldTypes.getTypeByClass(field.getClass())) {
					case FieldTypes.INTEGER:
					case FieldTypes.DOUBLE:
						HSSFCell cell = row.createCell((short)(i + fieldIndex), HSSFCell.CELL_TYPE_NUMERIC);
						cell.setCellValue(((Number)field).doubleValue());
						break;
					case FieldTypes.BOOLEAN:
						cell = row.createCell((short)(i + fieldIndex), HSSFCell.CELL_TYPE_BOOLEAN);
						cell.setCellValue(Boolean.TRUE.equals(field));
						break;
					case FieldTypes.DATETIME:
						cell = row.createCell((short)(i + fieldIndex), HSSFCell.CELL_TYPE_NUMERIC);
						cell.setCellValue((Date)field);
						cell.setCellStyle(dateStyle);
						break;
					case FieldTypes.STRING:
					case FieldTypes.CLOB:
						cell = row.createCell((short)(i + fieldIndex), HSSFCell.CELL_TYPE_STRING);
						cell.setCellValue(new HSSFRichTextString((String)field));
						break;
					}
				}
			}
		} while (dataSet.next());
	}

	public void setColumnNames(List<String> columnNames) throws WCException {
		if (columnCount != 0) throw new WCException(CommonErrors.SYSTEM_AGREEMENTS, "columns already specified");
		/// Первая строка всегда имена
		columnCount = columnNames.size();
		HSSFRow row = sheet.createRow(0);
		for (short i = 0; i < columnCount; i++) {
			HSSFCell cell = row.createCell(i, HSSFCell.CELL_TYPE_STRING);
			cell.setCellValue(new HSSFRichTextString(columnNames.get(i)));
		}
	}

	public void finish() throws WCException {
		try {
			// Widths are measured over every buffered row. The stream is flushed and closed here,
			// so the writer cannot be used again afterwards.
			for (short i = 0; i < columnCount; i++) sheet.autoSizeColumn(i);
			wb.write(os);
			os.flush();
			os.close();
		} catch (IOException e) {
			throw new WCException(CommonErrors.UNHANDLED_EXCEPTION, e);
		}
	}
}
