/*
 * Writes the reader's rows as tab-separated text lines, with a header line first, through a writer
 * that uses the platform's default charset. setColumnNames must be called once before any rows.
 * finish flushes and closes the stream.
 */
package com.galsavex.wc.sqleditor.io;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.wcexception.CommonErrors;
import com.galsavex.wc.wcexception.WCException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

public class TextWriter implements SqlReaderListener {
	private Writer writer;
	private int columnCount;

	public TextWriter(OutputStream os) {
		writer = new OutputStreamWriter(os);
	}

	public void addDataSet(DataSet dataSet, String bankName) throws WCException {
		if (columnCount == 0) throw new WCException(CommonErrors.SYSTEM_AGREEMENTS, "columns not specified");
		try {
			do {
				String delimeter = "";
				// With a bank name, the name fills the first column, so one fewer data field is
				// read from the data set.
				int columnNumber = columnCount;
				if (bankName != null) {
					writer.write(bankName);
					delimeter = "\t";
					columnNumber--;
				}
				for (int i = 0; i < columnNumber; i++) {
					writer.write(delimeter);
					Object field = dataSet.getField(i);
					// A null field writes nothing, leaving an empty value between two tabs.
					if (field != null) {
						int type = FieldTypes.getTypeByClass(field.getClass());
						writer.write(FieldTypes.getStringValue(field, type));
					}
					delimeter = "\t";
				}
				writer.write('\n');
			} while (dataSet.next());
		} catch (IOException e) {
			throw new WCException(CommonErrors.UNHANDLED_EXCEPTION, e);
		}
	}

	public void setColumnNames(List<String> columnNames) throws WCException {
		if (columnCount != 0) throw new WCException(CommonErrors.SYSTEM_AGREEMENTS, "columns already specified");
		try {
			columnCount = columnNames.size();
			// The delimiter starts empty, so tabs go only between names; names A and B give A, a
			// tab, B, then a newline.
			String delimeter = "";
			for (String string : columnNames) {
				writer.write(delimeter);
				writer.write(string);
				delimeter = "\t";
			}
			writer.write('\n');
		} catch (IOException e) {
			throw new WCException(CommonErrors.UNHANDLED_EXCEPTION, e);
		}
	}

	public void finish() throws WCException {
		try {
			writer.flush();
			writer.close();
		} catch (IOException e) {
			throw new WCException(CommonErrors.UNHANDLED_EXCEPTION, e);
		}
	}
}
