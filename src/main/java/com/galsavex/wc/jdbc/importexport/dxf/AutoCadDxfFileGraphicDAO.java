/*
 * Opens the file at path as a reader and wraps it in a DXF importer before the superclass open
 * step runs. On close it runs the superclass close step first, then closes that reader.
 */
package com.galsavex.wc.jdbc.importexport.dxf;

import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.jdbc.importexport.FileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.ImportExportFactory;
import com.galsavex.wc.util.ShowDialogPrint;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Класс позволяет проимпортировать файл сохраненный в формете AutoCAD Dxf
 */
public class AutoCadDxfFileGraphicDAO extends FileGraphicDAO {
	Reader dxf = null;

	@Override
	protected void openImportFile() throws GraphicException {
		try {
			dxf = new FileReader(path);
		} catch (FileNotFoundException e) {
			// A file that cannot be opened becomes GraphicException 2056, and no importer is
			// created.
			throw new GraphicException(2056, e);
		}
		importer = ImportExportFactory.newImporterDxf(dxf, new ShowDialogPrint());
		super.openImportFile();
	}

	@Override
	protected void closeImportFile() {
		super.closeImportFile();
		try {
			// dxf stays null when the open failed, so there is nothing to close.
			if (dxf != null) {
				dxf.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void openExportFile() throws GraphicException {
	}
}
