/*
 * Checks that the Excel exporter, driven through the common Exporter calls, writes a workbook
 * whose sheet is named by the block. The sheet must hold a header row of the field names followed
 * by one row per exported record. The bytes go to a memory stream and are read back with POI's
 * HSSF.
 */
package com.galsavex.wc.jdbc.importexport.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galsavex.wc.jdbc.importexport.Exporter;
import com.galsavex.wc.jdbc.importexport.ImportExportFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

class ExporterExcelTest
{
	@Test
	void workbookHoldsTheDataRows() throws Exception
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Exporter exporter = ImportExportFactory.newExporterExcel(os);
		exporter.init(Collections.singletonList(ImportExportFactory.newBlockStructure(null, null, null, "Дома", null, null,
				Collections.<String, String>emptyMap(), Arrays.asList("Наименование", "Код"), Arrays.asList(1, 0))));
		// Two records in field order, name then code.
		List<List<Object>> rows = Arrays.asList(Arrays.<Object>asList("Дом 1", 7), Arrays.<Object>asList("Дом 2", 8));
		// as the callers drive every exporter
		while (exporter.nextIteration())
		{
			// Block 0 is the only block given to init.
			exporter.nextBlock(0);
			for (List<Object> row : rows)
				exporter.export(null, row);
		}
		// The stream is read only after close.
		exporter.close();

		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(os.toByteArray())).getSheet("Дома");
		// Row numbers start at 0, so a last row of 2 means the header plus the two records.
		assertEquals(2, sheet.getLastRowNum());
		assertEquals("Код", sheet.getRow(0).getCell(1).getStringCellValue());
		assertEquals("Дом 2", sheet.getRow(2).getCell(0).getStringCellValue());
		// The integer code 8 is read back as the numeric 8.0.
		assertEquals(8.0, sheet.getRow(2).getCell(1).getNumericCellValue());
	}
}
