/*
 * Opens and closes the file streams that a FileGraphicDAO needs for shapefile import and export.
 * Import opens the .shp file at path and the sibling .shx and .dbf files. It hands all three to a
 * shapefile importer and then calls the superclass. Closing runs the superclass first and then
 * closes the three streams. Export builds an ExporterShapefile and points it at the folder and
 * base name taken from path.
 */
package com.galsavex.wc.jdbc.importexport.shapefile;

import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.jdbc.importexport.FileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.FileOutputFactory;
import com.galsavex.wc.jdbc.importexport.ImportExportFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ArcInfoShapeFileGraphicDAO extends FileGraphicDAO {

	InputStream shp = null;
	InputStream shx = null;
	InputStream dbf = null;

	FileOutputFactory fos;

	public ArcInfoShapeFileGraphicDAO() {
	}

	protected void openImportFile() throws GraphicException {
		try {
			shp = new FileInputStream(path);
			// This assumes path ends in a three-letter extension, so "a/b.shp" becomes "a/b.shx"
			// and "a/b.dbf".
			shx = new FileInputStream(path.substring(0, path.length() - 3) + "shx");
			dbf = new FileInputStream(path.substring(0, path.length() - 3) + "dbf");
		} catch (FileNotFoundException ex) {
			throw new GraphicException(2056, ex);
		}

		importer = ImportExportFactory.newImporterShapefile(shp, shx, dbf);

		super.openImportFile();
	}

	protected void closeImportFile() {
		super.closeImportFile();
		try {
			if (shp != null)
				shp.close();
			if (shx != null)
				shx.close();
			if (dbf != null)
				dbf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	protected void openExportFile() throws GraphicException {
		exporter = new ExporterShapefile();
		// Either separator counts, so "c:\maps/roads.shp" splits at the '/'. With no separator, -1
		// gives an empty folder and the whole path as the file name.
		int lastSlashIndex = Math.max(path.lastIndexOf("\\"), path.lastIndexOf("/"));
		String folder;
		if (lastSlashIndex >= 0)
			folder = path.substring(0, lastSlashIndex + 1);
		else
			folder = "";
		String fileName = path.substring(lastSlashIndex + 1);
		// The name is cut at the first ".shp", so "roads.shp" gives the base "roads". A name
		// without ".shp" is used whole.
		int shpIndex = fileName.indexOf(".shp");
		if (shpIndex > -1)
			fileName = fileName.substring(0, shpIndex);
		((ExporterShapefile) exporter).init(new FileOutputFactory(folder), fileName);
	}

	protected void closeExportFile() throws GraphicException {
		super.closeExportFile();
	}
}
